/*
 * Implements UserApi by building one request per call. Writes go through JsonApi as PUT or POST
 * with a JSON body taken from the request model, and the reply is turned into a model or a boolean
 * through JSONUtils; any JSONException is rethrown as InvalidResponseException. Deletes and the
 * token check use DeleteApi or GetApi with a BooleanTypeParser. Searches collect NameValuePair
 * parameters and omit a zero cursor, then fix the encoded query in a GetRequestParam. They attach
 * the cafe-id header from the inherited addCafeIdHeader and run a GetApi whose ItemJacksonParser
 * targets the matching list model.
 */
package jp.quatenex.cafe.android.api.task.user;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.cafe.android.api.helper.BooleanTypeParser;
import jp.quatenex.cafe.android.api.helper.DeleteApi;
import jp.quatenex.cafe.android.api.helper.GetApi;
import jp.quatenex.cafe.android.api.helper.GetRequestParam;
import jp.quatenex.cafe.android.api.helper.ItemJacksonParser;
import jp.quatenex.cafe.android.api.helper.JsonApi;
import jp.quatenex.cafe.android.api.model.user.ApprovalUserListModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.model.user.NoteConfigurationModel;
import jp.quatenex.cafe.android.api.model.user.PushSettingModel;
import jp.quatenex.cafe.android.api.model.user.PushSettingRequestModel;
import jp.quatenex.cafe.android.api.model.user.SearchListModel;
import jp.quatenex.cafe.android.api.model.user.SuggestUserListModel;
import jp.quatenex.cafe.android.api.model.user.UserRequestModel;
import jp.quatenex.cafe.android.api.task.ApiRequestTask;
import jp.quatenex.cafe.android.enums.AppUserModeType;
import jp.quatenex.cafe.android.enums.CafeMembershipType;
import jp.quatenex.cafe.android.util.JSONUtils;
import jp.quatenex.cafe.android.util.QueryUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 사용자 관련 API
 */
public class UserApiImpl extends ApiRequestTask implements UserApi {

	/**
	 * PUTs the profile body to /user/{userHash} and parses the reply's result object into a
	 * MyInfoModel. The method declares no checked exception, so InvalidResponseException must be
	 * unchecked and reaches callers uncaught.
	 */
	@Override
	public MyInfoModel writeUserProfile(UserRequestModel content) {
		JsonApi jsonPostApi = new JsonApi();
		
		try {
			return MyInfoModel.valueOf(
					JSONUtils.getResultJSONObject( 
							jsonPostApi.getPutJsonString("/user/" + content.getUserHash(), content.makeProfileRequestBody()) ));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}		
	}

	/**
	 * Same PUT-and-parse flow as writeUserProfile, but it targets the /language sub-path with the
	 * languages body.
	 */
	@Override
	public MyInfoModel setUserLanguages(UserRequestModel content) {
		JsonApi jsonPostApi = new JsonApi();
		
		try {
			return MyInfoModel.valueOf(
					JSONUtils.getResultJSONObject( 
							jsonPostApi.getPutJsonString("/user/" + content.getUserHash() + "/language", content.makeLanguagesRequestBody()) ));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Same flow again, targeting the configuration/A sub-path with the notification body.
	 */
	@Override
	public MyInfoModel setUserNotification(UserRequestModel content) {
		JsonApi jsonPostApi = new JsonApi();
		
		try {
			return MyInfoModel.valueOf(
					JSONUtils.getResultJSONObject(jsonPostApi.getPutJsonString("/user/" + content.getUserHash() + "/configuration/A", content.makeNotificationRequestBody())));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}		
	}

	/*
	 * 쪽지 수신설정값 가져오기
	 */
	@Override
	public NoteConfigurationModel getNoteConfiguration(String userhash) {
		// No query parameters and no cafe-id header are set, so this GET carries only the path.
		GetApi<NoteConfigurationModel> userApi = new GetApi<NoteConfigurationModel>(new ItemJacksonParser(new NoteConfigurationModel()));
		userApi.setPath("/user/" + userhash + "/noteConfiguration");

		return userApi.execute();
	}

	@Override
	public boolean setNoteConfiguration(UserRequestModel content) {
		JsonApi jsonPostApi = new JsonApi();
		
		try {
			// Unlike the profile writes, the reply is reduced to a boolean by
			// getBooleanResultJSONObject rather than parsed into a model.
			String jsonString = jsonPostApi.getPutJsonString("/user/" + content.getUserHash() + "/noteConfiguration/A", content.makeNoteRequestBody());
			return JSONUtils.getBooleanResultJSONObject(jsonString);
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}		
	}
	
	@Override
	public MyInfoModel setAppUserModeType(String userHash, AppUserModeType appUserModeType) {
		JsonApi jsonPutApi = new JsonApi();
		try {
			// The body is built inline with a single appUserModeTypeNew field holding the enum's
			// code. JSONObject.put can itself throw JSONException, which is caught together with
			// reply-parsing failures.
			JSONObject requestBody = new JSONObject();
			requestBody.put("appUserModeTypeNew", appUserModeType.getCode());
			String jsonString = jsonPutApi.getPutJsonString("/user/" + userHash + "/appMode", requestBody );
			return MyInfoModel.valueOf(JSONUtils.getResultJSONObject(jsonString));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	@Override
	public PushSettingModel setPushSetting(PushSettingRequestModel content) {
		JsonApi jsonPostApi = new JsonApi();
		
		try {
			// The only write here that uses POST rather than PUT; the reply's result is parsed
			// into a PushSettingModel.
			return PushSettingModel.valueOf(
					JSONUtils.getResultJSONObject( 
							jsonPostApi.getPostJsonString("/push/setting", content.makeSettingRequestBody()) ));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}		
	}
	
	@Override
	public boolean deletePushSetting(PushSettingRequestModel content) {
		DeleteApi<Boolean> api = DeleteApi.newInstance();
		api.setParser(new BooleanTypeParser());
		// The userHash is appended as a query string inside the path itself rather than through a
		// GetRequestParam.
		api.setPath("/push/setting/" + content.getDeviceToken() + "/CAFE?userHash=" + content.getUserhash());
		return api.execute();
	}

	@Override
	public boolean deletePushDeviceTokenHashSetting(PushSettingRequestModel content) {
		DeleteApi<Boolean> api = DeleteApi.newInstance();
		api.setParser(new BooleanTypeParser());
		// Differs from deletePushSetting only in the path: the token sits under deviceTokenHash/
		// and no userHash is sent.
		api.setPath("/push/setting/deviceTokenHash/" + content.getDeviceToken() + "/CAFE");
		return api.execute();
	}

	@Override
	public boolean checkDeviceTokenValid(PushSettingRequestModel content) {
		GetApi<Boolean> userApi = GetApi.newInstance();
		userApi.setParser(new BooleanTypeParser());
		// Uses the same path as deletePushSetting, without the userHash query, as a GET.
		userApi.setPath("/push/setting/" + content.getDeviceToken() + "/CAFE");
		return userApi.execute();
	}
	
	@Override
	public SearchListModel searchNickname(String q, long cafeId) {
		// Defaults to the first page of 20 results; the four-argument form drops cursor 0 from the
		// query.
		return searchNickname(q, cafeId, 20, 0);
	}

	@Override
	public SearchListModel searchNickname(String q, long cafeId, int fetchSize, long cursor) {
		// q and cafeId are always sent, while cursor and fetchSize are added only when non-zero.
		// For example, ("ab", 5, 0, 0) yields just q=ab and cafeId=5.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", q));
		params.add(new BasicNameValuePair("cafeId", Long.toString(cafeId)));				
		
		if (0 != cursor) {
			params.add(new BasicNameValuePair("cursor", Long.toString(cursor)));	
		}
		if (fetchSize != 0) {
			params.add(new BasicNameValuePair("fetchSize", Integer.toString(fetchSize)));	
		}
		final String query = QueryUtils.makeQueryString(params);
		GetApi<SearchListModel> userApi = new GetApi<SearchListModel>(new ItemJacksonParser(new SearchListModel()));

		// The query is held in a final local so the anonymous GetRequestParam can return it; it is
		// fixed before execute runs.
		GetRequestParam param = new GetRequestParam() {
			@Override
			public String getQueryString() {
				return query;
			}
		};
		
		userApi.setHeaderMap(addCafeIdHeader(cafeId));
		userApi.setPath("/search/user");

		return userApi.execute(param);
	}

	@Override
	public boolean setBlacklistUser(String userName) {
		JsonApi jsonPostApi = new JsonApi();
		
		// An empty JSON object is sent as the PUT body, and the target user is named only in the
		// path.
		JSONObject json = new JSONObject();
		try {
			String jsonString = jsonPostApi.getPutJsonString("/user/blacklist/" + userName, json);
			return JSONUtils.getBooleanResultJSONObject(jsonString);
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}		
	}

	@Override
	public boolean deleteBlacklistUser(String userName) {
		DeleteApi<Boolean> api = DeleteApi.newInstance();
		api.setParser(new BooleanTypeParser());
		// DELETE on the same path that setBlacklistUser PUTs to.
		api.setPath("/user/blacklist/" + userName);
		return api.execute();
	}
	
	@Override
	public SearchListModel searchCafeMember(String q, long cafeId, long cursor) {
		// All three short overloads and searchBlockedCafeMember land in the six-argument form. The
		// empty sort type and the inviteCafeId of 0 that they pass are both left out of the query
		// there.
		return searchCafeMember(q, cafeId, CafeMembershipType.MEMBER, "", cursor, 0);
	}
	
	@Override
	public SearchListModel searchCafeMember(String q, long cafeId, String sortType, long cursor) {
		return searchCafeMember(q, cafeId, CafeMembershipType.MEMBER, sortType, cursor, 0);
	}
	
	@Override
	public SearchListModel searchCafeMember(String q, long cafeId, long cursor, long inviteCafeId) {
		return searchCafeMember(q, cafeId, CafeMembershipType.MEMBER, "", cursor, inviteCafeId);
	}
		
	@Override
	public SearchListModel searchBlockedCafeMember(String q, long cafeId, long cursor) {
		return searchCafeMember(q, cafeId, CafeMembershipType.BLOCK, "", cursor, 0);
	}
	
	@Override
	public SearchListModel searchCafeMember(String q, long cafeId, CafeMembershipType cafeMembershipType, String cafeMemberSortType, long cursor, long inviteCafeid) {
		// Unlike searchNickname, cafeId is not a query parameter here; it travels in the path and
		// the header. fetchSize is fixed at 50, and the sort type, cursor and inviteCafeId are
		// added only when non-empty or non-zero. For example, ("a", 7, MEMBER, "", 0, 0) sends q,
		// cafeMembershipType and fetchSize=50 to /search/cafemember/7.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", q));
		params.add(new BasicNameValuePair("cafeMembershipType", cafeMembershipType.getCode()));	
		// TextUtils.isEmpty is true for both null and "", so either value leaves the sort
		// parameter out.
		if(!TextUtils.isEmpty(cafeMemberSortType)) {
			params.add(new BasicNameValuePair("cafeMemberSortType", cafeMemberSortType));	
		}
		
		if (0 != cursor) {
			params.add(new BasicNameValuePair("cursor", Long.toString(cursor)));	
		}
		
		params.add(new BasicNameValuePair("fetchSize", Integer.toString(50)));
		
		if (0 != inviteCafeid) {
			params.add(new BasicNameValuePair("inviteCafeId", Long.toString(inviteCafeid)));
		}
		final String query = QueryUtils.makeQueryString(params);
		GetApi<SearchListModel> userApi = new GetApi<SearchListModel>(new ItemJacksonParser(new SearchListModel()));

		GetRequestParam param = new GetRequestParam() {
			@Override
			public String getQueryString() {
				return query;
			}
		};
		
		userApi.setHeaderMap(addCafeIdHeader(cafeId));
		userApi.setPath("/search/cafemember/" + Long.toString(cafeId));

		return userApi.execute(param);
	}

	@Override
	public ApprovalUserListModel searchApprovalWaitingMember(String q, long cafeId, long cursor) {
		// The waiting and rejected searches share searchApprovalMember and differ only in the
		// approvalHistoryType value they pass: W here and R below.
		return searchApprovalMember(q, cafeId, "W", cursor);
	}

	@Override
	public ApprovalUserListModel searchApprovalRejectedMember(String q, long cafeId, long cursor) {
		return searchApprovalMember(q, cafeId, "R", cursor);
	}

	private ApprovalUserListModel searchApprovalMember(String q, long cafeId, String approvalHistoryType, long cursor) {
		// Same query shape as the cafe-member search: fetchSize is fixed at 50, cursor is sent
		// only when non-zero, and cafeId goes in the path and header rather than the query.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", q));
		params.add(new BasicNameValuePair("approvalHistoryType", approvalHistoryType));	
		
		if (0 != cursor) {
			params.add(new BasicNameValuePair("cursor", Long.toString(cursor)));	
		}
		
		params.add(new BasicNameValuePair("fetchSize", Integer.toString(50)));
		
		final String query = QueryUtils.makeQueryString(params);
		GetApi<ApprovalUserListModel> userApi = new GetApi<ApprovalUserListModel>(new ItemJacksonParser(new ApprovalUserListModel()));

		GetRequestParam param = new GetRequestParam() {
			@Override
			public String getQueryString() {
				return query;
			}
		};
		
		userApi.setHeaderMap(addCafeIdHeader(cafeId));
		userApi.setPath("/search/approvalHistories/" + Long.toString(cafeId));

		return userApi.execute(param);
	}

	
	/*
	 * 언급하기 사용자 추천목록(검색어 있는 경우)
	 * @see jp.quatenex.cafe.android.api.task.user.UserApi#getSummonSuggestUsers(java.lang.String, long, long, long, long)
	 */
	@Override
	public SuggestUserListModel getSummonSuggestUsers(String q, long cafeId, long boardId, long postId, long parentCommentId) {
		// Only q is always sent; postId and parentCommentId are added when non-zero. boardId
		// appears only in the path after cafeId, so a boardId of 0 still produces a path segment
		// of 0.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", q));
		if (postId != 0) {
			params.add(new BasicNameValuePair("postId", Long.toString(postId)));	
		}
		if (parentCommentId != 0) {
			params.add(new BasicNameValuePair("parentCommentId", Long.toString(parentCommentId)));	
		}
		final String query = QueryUtils.makeQueryString(params);
		
		GetApi<SuggestUserListModel> getApi = new GetApi<SuggestUserListModel>(new ItemJacksonParser(new SuggestUserListModel()));

		GetRequestParam param = new GetRequestParam() {
			@Override
			public String getQueryString() {
				return query;
			}
		};
		
		getApi.setHeaderMap(addCafeIdHeader(cafeId));
		getApi.setPath("/search/summonSuggest/" + Long.toString(cafeId) + "/" + Long.toString(boardId));

		return getApi.execute(param);
	}

	/*
	 * 언급하기 사용자 추천목록(검색어 없는 경우)
	 * @see jp.quatenex.cafe.android.api.task.user.UserApi#getSummonSuggestNoKeyword(long, long, long)
	 */
	@Override
	public SuggestUserListModel getSummonSuggestNoKeyword(long cafeId, long postId, long parentCommentId) {
		// Same as getSummonSuggestUsers without q and boardId. With postId and parentCommentId
		// both 0, makeQueryString receives an empty parameter list.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if (postId != 0) {
			params.add(new BasicNameValuePair("postId", Long.toString(postId)));	
		}
		if (parentCommentId != 0) {
			params.add(new BasicNameValuePair("parentCommentId", Long.toString(parentCommentId)));	
		}
		
		final String query = QueryUtils.makeQueryString(params);
		
		GetApi<SuggestUserListModel> getApi = new GetApi<SuggestUserListModel>(new ItemJacksonParser(new SuggestUserListModel()));

		GetRequestParam param = new GetRequestParam() {
			@Override
			public String getQueryString() {
				return query;
			}
		};
		
		getApi.setHeaderMap(addCafeIdHeader(cafeId));
		getApi.setPath("/search/summonSuggestNoKeyword/" + Long.toString(cafeId));

		return getApi.execute(param);
	}
	
	
}
