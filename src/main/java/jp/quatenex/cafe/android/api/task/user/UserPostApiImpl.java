/*
 * Implements UserPostApi with GET requests only. Each method builds a GetApi around an
 * ItemJacksonParser for the expected model and sets a path under /user/. List calls pass a
 * GetRequestParam holding a query string built from NameValuePairs, and a zero cursor is omitted
 * there rather than sent. getUserPostsByPostType chooses its path suffix from the UserActivityType
 * through getUserPostTypeUrlString.
 */
package jp.quatenex.cafe.android.api.task.user;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.GetApi;
import jp.quatenex.cafe.android.api.helper.GetRequestParam;
import jp.quatenex.cafe.android.api.helper.ItemJacksonParser;
import jp.quatenex.cafe.android.api.model.cafe.ActivityCafeListModel;
import jp.quatenex.cafe.android.api.model.cafe.ActivityCafeModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.api.task.ApiRequestTask;
import jp.quatenex.cafe.android.enums.UserActivityType;
import jp.quatenex.cafe.android.util.QueryUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 사용자 관련 API
 */
public class UserPostApiImpl extends ApiRequestTask implements UserPostApi {

	@Override
	public MyInfoModel getMyInfo(String userHash) {
		// getMyInfo and getUserInfo hit the same /user/{userHash} path; they differ only in the
		// model the reply is parsed into, MyInfoModel here and UserModel below.
		GetApi<MyInfoModel> userApi = new GetApi<MyInfoModel>(new ItemJacksonParser(new MyInfoModel()));

		userApi.setPath("/user/" + userHash);

		return userApi.execute();
	}
	
	@Override
	public UserModel getUserInfo(String userHash) {
		GetApi<UserModel> userApi = new GetApi<UserModel>(new ItemJacksonParser(new UserModel()));

		userApi.setPath("/user/" + userHash);

		return userApi.execute();
	}
	
	@Override
	public UserModel getUserInfoByName(String userName) {
		GetApi<UserModel> userApi = new GetApi<UserModel>(new ItemJacksonParser(new UserModel()));
		// Looks the user up by name instead of by hash, under /user/name/.
		userApi.setPath("/user/name/" + userName);
		return userApi.execute();
	}

	@Override
	public PostListModel getUserPost(String userHash) {
		// Passing cafeId 0 means no cafeId parameter is sent, though addCafeIdHeader still
		// receives 0.
		return getUserPost(userHash, 0, 0, 100);
	}

	@Override
	public PostListModel getUserPost(String userHash, long cafeId) {
		return getUserPost(userHash, cafeId, 0, 100);
	}

	@Override
	public PostListModel getUserPost(String userHash, long cafeId, long cursor) {
		return getUserPost(userHash, cafeId, cursor, 100);		
	}

	@Override
	public PostListModel getUserPost(String userHash, long cafeId, long cursor, int fetchSize) {
		// commentCount=2, replyCount=2 and likeCount=7 are sent on every call whatever the
		// arguments. For example, ("h", 0, 0, 100) sends userHash=h, the three counts and
		// fetchSize=100, with no cafeId or cursor.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userHash", userHash));
		
		if (0 != cafeId) {
			params.add(new BasicNameValuePair("cafeId", Long.toString(cafeId)));	
		}
		
		params.add(new BasicNameValuePair("commentCount", "2"));
		params.add(new BasicNameValuePair("replyCount", "2"));
		params.add(new BasicNameValuePair("likeCount", "7"));
		if (0 != cursor) {
			params.add(new BasicNameValuePair("cursor", Long.toString(cursor)));	
		}
		if (fetchSize != 0) {
			params.add(new BasicNameValuePair("fetchSize", Integer.toString(fetchSize)));	
		}
		final String query = QueryUtils.makeQueryString(params);
		GetApi<PostListModel> userApi = new GetApi<PostListModel>(new ItemJacksonParser(new PostListModel()));

		GetRequestParam param = new GetRequestParam() {
			@Override
			public String getQueryString() {
				return query;
			}
		};
		
		userApi.setHeaderMap(addCafeIdHeader(cafeId));
		userApi.setPath("/user/" + userHash + "/posts");

		return userApi.execute(param);
	}

	@Override
	public ActivityCafeListModel getUserActivityCafeList(String userHash) {
		// Integer.MAX_VALUE is non-zero, so it is always sent as fetchSize.
		return getUserActivityCafeList(userHash, 0, Integer.MAX_VALUE);
	}

	@Override
	public ActivityCafeListModel getUserActivityCafeList(String userHash, int fetchSize) {
		return getUserActivityCafeList(userHash, 0, fetchSize);
	}
	
	@Override
	public ActivityCafeListModel getUserActivityCafeList(String userHash, long cursor, int fetchSize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userHash", userHash));
		
		if (0 != cursor) {
			params.add(new BasicNameValuePair("cursor", Long.toString(cursor)));	
		}
		if (fetchSize != 0) {
			params.add(new BasicNameValuePair("fetchSize", Integer.toString(fetchSize)));	
		}
		final String query = QueryUtils.makeQueryString(params);
		GetApi<ActivityCafeListModel> userApi = new GetApi<ActivityCafeListModel>(new ItemJacksonParser(new ActivityCafeListModel()));

		GetRequestParam param = new GetRequestParam() {
			@Override
			public String getQueryString() {
				return query;
			}
		};
		
		// Unlike the post queries, no cafe-id header is set, since this call takes no cafeId.
		userApi.setPath("/user/" + userHash + "/activityCafes");

		return userApi.execute(param);
	}

	@Override
	public ActivityCafeModel getUserActivityCafeItem(String userHash, long cafeId) {
		GetApi<ActivityCafeModel> userApi = new GetApi<ActivityCafeModel>(new ItemJacksonParser(new ActivityCafeModel()));

		userApi.setHeaderMap(addCafeIdHeader(cafeId));
		// cafeId serves both as the last path segment and as the header value.
		userApi.setPath("/user/" + userHash + "/activity/" + String.valueOf(cafeId));

		return userApi.execute();
	}

	@Override
	public PostListModel getUserPostsByPostType(String userHash, long cafeId, UserActivityType type, long cursor) {
		PostListModel postListModel = null;
	
		// A null userHash or a zero cafeId returns a new, empty PostListModel without sending any
		// request.
		if(userHash == null || cafeId == 0) {
			postListModel = new PostListModel();
			return postListModel;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userHash", userHash));
		params.add(new BasicNameValuePair("cafeId", Long.toString(cafeId)));
		// Uses the same fixed counts as getUserPost, but fetchSize is fixed at 20. cafeId is
		// always present because zero was rejected above.
		params.add(new BasicNameValuePair("commentCount", Integer.toString(2)));
		params.add(new BasicNameValuePair("replyCount", Integer.toString(2)));
		params.add(new BasicNameValuePair("likeCount", Integer.toString(7)));
		params.add(new BasicNameValuePair("fetchSize", Integer.toString(20)));
		if (cursor != 0) {
			params.add(new BasicNameValuePair("cursor", Long.toString(cursor)));	
		}
		
		final String query = QueryUtils.makeQueryString(params);
		GetApi<PostListModel> userApi = new GetApi<PostListModel>(new ItemJacksonParser(new PostListModel()));
		
		GetRequestParam param = new GetRequestParam() {
			@Override
			public String getQueryString() {
				return query;
			}
		};

		userApi.setHeaderMap(addCafeIdHeader(cafeId));
		userApi.setPath("/user/" + userHash + getUserPostTypeUrlString(type));
		
		postListModel = userApi.execute(param);
		return postListModel;
	}


	/**
	 * Maps COMMENT to /commentedposts and LIKE to /likedposts; any other constant keeps the /posts
	 * default. A null type throws NullPointerException at the switch.
	 */
	private String getUserPostTypeUrlString(UserActivityType type) {
		String result = "/posts";
		switch(type) {
			case COMMENT :
				result = "/commentedposts";
				break;
			case LIKE :
				result = "/likedposts";
				break;
		}
		return result;
	}
}
