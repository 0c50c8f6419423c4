/*
 * Declares the cafe operations the app can request. These cover listing and searching cafes and
 * categories, reading a cafe's boards, and joining or leaving. They also cover member lists,
 * blacklist and join-approval handling, creating and modifying cafes, and saving board order.
 * Results come back as model objects or as boolean outcomes. Many methods are overloaded, where
 * the longer form adds position arguments such as a URL, cursor, last id, limit or timestamp.
 */
package jp.quatenex.cafe.android.api.task.cafe;

import java.util.HashMap;
import java.util.List;

import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.board.BoardsModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeAndBoardListModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeListModel;
import jp.quatenex.cafe.android.api.model.cafe.CategoryListModel;
import jp.quatenex.cafe.android.api.model.user.ApprovalUserListModel;
import jp.quatenex.cafe.android.api.model.user.ApprovalUserModel;
import jp.quatenex.cafe.android.api.model.user.MemberDetailModel;
import jp.quatenex.cafe.android.api.model.user.SearchListModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafeLanguageType;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.cafe.android.enums.CafeType;
import jp.quatenex.cafe.android.enums.DirectionType;

public interface CafeApi {
	public CafeListModel getFavoriteCafes(String sourceUrl);
	/**
	 * Takes a source URL together with a cafe id and page size, so a caller supplies both a link
	 * and numeric position values.
	 */
	public CafeListModel getParticipatedCafes(String sourceUrl, long cafeId, int pageSize);
	public CafeListModel getNewPostedJoinedCafes();
	public CafeListModel getTsukutaCafes(String nextUrl, long memberId, int pageSize);
	public CafeListModel getHirobaNewCafes();
	public CafeListModel getHirobaHotCafes();
	/**
	 * Two overloads return the same CafeAndBoardListModel, one addressed by a URL string and the
	 * other by a numeric cafe id.
	 */
	public CafeAndBoardListModel getCafeAndBoard(String sourceUrl);
	public CafeAndBoardListModel getCafeAndBoard(long cafeId);
	public CafeListModel getRelatedCafe(long cafeId);
	public CafeListModel getCafeSearchResult(String q);
	/**
	 * The one-argument form carries only the query string; this form adds an int fetch size and a
	 * long cursor.
	 */
	public CafeListModel getCafeSearchResult(String q, int fetchSize, long cursor);
	public CategoryListModel getCategories();
	public CafeListModel getCategoryCafes(long categoryId);
	public CafeListModel getCategoryCafes(long categoryId, int resultCount, long lastId);
	public CafeListModel getCombineCafes(String categoryIds);
	public CafeListModel getRecommendedCafes(long categoryId, int offset, DirectionType direction);
	public boolean isCafeNameValid(String name); 
	public CafeItemModel getCafeByUrl(String url);
	public BoardsModel getBoards(long cafeId);
	public boolean isJoined(long cafeId);
	/**
	 * Same check as the one-argument form, with an extra String nudId passed along.
	 */
	public boolean isJoined(long cafeId, String nudId);
	public boolean join(long cafeId, String joinMessage);
	public boolean leave(long cafeId, String leaveMessage);
	public SearchListModel getCafeMembers(long cafeId, String sourceUrl, long lastFetchFriendId);
	public SearchListModel getCafeMembers(long cafeId, long nextLastId);
	/**
	 * Three overloads return SearchListModel with different position arguments: a source URL plus
	 * an id, a single next id, or an id with a limit and a minimum value.
	 */
	public SearchListModel getCafeMembers(long cafeId, long lastFetchMemberId, int limit, long minVal);
	/**
	 * Blacklist and approval calls identify the member by a String cid, while the cafe is always a
	 * long id.
	 */
	public boolean removeFromBlacklist(long cafeId, String cid);
	public boolean addToBlacklist(long cafeId, String cid);
	public SearchListModel getBlacklistedCafeMembers(long cafeId, long timestamp);
	public SearchListModel getBlacklistedCafeMembers(long cafeId);
	public boolean isApprovalJoinProcessed(long cafeId, String cid);
	public ApprovalUserListModel getCafeApprovalWaitingMembers(long cafeId, long timestamp);
	public ApprovalUserListModel getCafeApprovalRejectedMembers(long cafeId, long timestamp);
	/**
	 * Waiting and rejected approval lists each come in two forms, and the longer form adds an int
	 * limit ahead of the timestamp.
	 */
	public ApprovalUserListModel getCafeApprovalWaitingMembers(long cafeId, int limit, long timestamp);
	public ApprovalUserListModel getCafeApprovalRejectedMembers(long cafeId, int limit, long timestamp);
	public ApprovalUserModel getApprovalMemberDetail(long cafeId, long approvalMemberId);
	/**
	 * Unlike addToBlacklist, which reports a boolean, this call returns a UserModel.
	 */
	public UserModel addUserNameToBlacklist(long cafeId, String cid);
	public boolean approveUserApproval(long cafeId, String cid, String approvalJoinMessage);
	public boolean rejectUserApproval(long cafeId, String cid, String rejectApprovalJoinMessage);
	/**
	 * Every creation setting is a separate argument, including the cafe's language and a list of
	 * moderator languages, and the result is a CafeItemModel.
	 */
	public CafeItemModel createCafe(String url, String categoryId, CafePublicType publicType, long representativeBoardId, CafeType cafeType, String name, String introduction, CafeLanguageType languageType, List<CafeLanguageType> moderatorLanguageTypes);
	public MemberDetailModel getMemberDetail(long cafeId, String cid);
	public boolean setCafeRead(long cafeId);
	public boolean approvalRequest(long cafeId, String nickName);
	public boolean isCafeManager(long cafeId);
	public CafeItemModel getCafe(long cafeId);
    /**
     * Takes the boards as an ordered List together with the cafe id, and reports the outcome as a
     * boolean.
     */
    public boolean saveBoardOrder(List<BoardModel> boards, long cafeId);
    public CafeItemModel modifyCafe(CafeItemModel cafeItemModel);
    /**
     * Same as the one-argument modifyCafe, with a BoardModel passed alongside the cafe model.
     */
    public CafeItemModel modifyCafe(CafeItemModel cafeItemModel, BoardModel boardModel);
    public BoardsModel getWritableBoards(long cafeId);
    /**
     * Accepts a HashMap of String keys to String values; PostApi declares the same signature.
     */
    public void useEtag(HashMap<String, String> etagMap);
	
}
