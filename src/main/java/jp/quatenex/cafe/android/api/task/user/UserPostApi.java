/*
 * Declares read-only lookups of a user's profile, posts and cafe activity, paged by cursor and
 * fetchSize. UserPostApiImpl implements it, and its short overloads supply the defaults.
 */
package jp.quatenex.cafe.android.api.task.user;

import jp.quatenex.cafe.android.api.model.cafe.ActivityCafeListModel;
import jp.quatenex.cafe.android.api.model.cafe.ActivityCafeModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.UserActivityType;

public interface UserPostApi {
	public MyInfoModel getMyInfo(String userHash);
	public UserModel getUserInfo(String userHash);
	public UserModel getUserInfoByName(String userName);
	/**
	 * In UserPostApiImpl the shorter getUserPost forms default cafeId and cursor to 0 and
	 * fetchSize to 100, and a zero cafeId or cursor is left out of the request.
	 */
	public PostListModel getUserPost(String userHash);
	public PostListModel getUserPost(String userHash, long cafeId);
	public PostListModel getUserPost(String userHash, long cafeId, long cursor);
	public PostListModel getUserPost(String userHash, long cafeId, long cursor, int fetchSize);

	public ActivityCafeListModel getUserActivityCafeList(String userHash);
	public ActivityCafeListModel getUserActivityCafeList(String userHash, int fetchSize);
	public ActivityCafeListModel getUserActivityCafeList(String userHash, long cursor, int fetchSize);
	public ActivityCafeModel getUserActivityCafeItem(String userHash, long cafeId);
	
	public PostListModel getUserPostsByPostType(String userHash, long cafeId, UserActivityType type, long cursor);
}
