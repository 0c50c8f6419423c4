/*
 * Declares the user-side server calls the app makes: updates to profile, language, notification
 * and note settings that return a refreshed MyInfoModel or a success flag, push-token registration
 * and removal, blacklist edits, and paged searches over nicknames, cafe members, approval
 * histories and mention suggestions. UserApiImpl in this package implements it, and its shorter
 * search overloads fill in defaults before delegating to the longer forms.
 */
package jp.quatenex.cafe.android.api.task.user;

import jp.quatenex.cafe.android.api.model.user.ApprovalUserListModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.model.user.NoteConfigurationModel;
import jp.quatenex.cafe.android.api.model.user.PushSettingModel;
import jp.quatenex.cafe.android.api.model.user.PushSettingRequestModel;
import jp.quatenex.cafe.android.api.model.user.SearchListModel;
import jp.quatenex.cafe.android.api.model.user.SuggestUserListModel;
import jp.quatenex.cafe.android.api.model.user.UserRequestModel;
import jp.quatenex.cafe.android.enums.AppUserModeType;
import jp.quatenex.cafe.android.enums.CafeMembershipType;

public interface UserApi {
	public MyInfoModel writeUserProfile(UserRequestModel content);	
	public MyInfoModel setUserLanguages(UserRequestModel content);	
	public MyInfoModel setUserNotification(UserRequestModel content);	
	public NoteConfigurationModel getNoteConfiguration(String userhash);	
	public boolean setNoteConfiguration(UserRequestModel content);
	public MyInfoModel setAppUserModeType(String userHash, AppUserModeType appUserModeType);
	public PushSettingModel setPushSetting(PushSettingRequestModel content);	
	public boolean deletePushSetting(PushSettingRequestModel content);	
	public boolean deletePushDeviceTokenHashSetting(PushSettingRequestModel content);	
	public boolean checkDeviceTokenValid(PushSettingRequestModel content);	
	/**
	 * In UserApiImpl this two-argument form delegates to the four-argument one with fetchSize 20
	 * and cursor 0, so the first page is requested.
	 */
	public SearchListModel searchNickname(String q, long cafeId);
	public SearchListModel searchNickname(String q, long cafeId, int fetchSize, long cursor);
	public boolean setBlacklistUser(String userName);
	public boolean deleteBlacklistUser(String userName);
	/**
	 * In UserApiImpl each shorter searchCafeMember overload, and searchBlockedCafeMember,
	 * delegates to the six-argument form below. It supplies MEMBER or BLOCK, an empty sort type,
	 * and 0 for an omitted inviteCafeId.
	 */
	public SearchListModel searchCafeMember(String q, long cafeId, long cursor);
	public SearchListModel searchCafeMember(String q, long cafeId, long cursor, long inviteCafeId);
	public SearchListModel searchCafeMember(String q, long cafeId, String cafeMemberSortType, long cursor);
	public SearchListModel searchBlockedCafeMember(String q, long cafeId, long cursor);
	public SearchListModel searchCafeMember(String q, long cafeId, CafeMembershipType cafeMembershipType, String cafeMemberSortType, long cursor, long inviteCafeId);
	public ApprovalUserListModel searchApprovalWaitingMember(String q, long cafeId, long cursor);
	public ApprovalUserListModel searchApprovalRejectedMember(String q, long cafeId, long cursor);
	public SuggestUserListModel getSummonSuggestUsers(String q, long cafeId, long boardId, long postId, long parentCommentId);
	public SuggestUserListModel getSummonSuggestNoKeyword(long cafeId, long postId, long parentCommentId);
}
