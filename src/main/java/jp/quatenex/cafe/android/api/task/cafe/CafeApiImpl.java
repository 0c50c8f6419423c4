/*
 * Implements the cafe, board, member and approval calls of the cafe API client; each method builds
 * a fresh request object (GetApi, PutApi or DeleteApi with a parser, or JsonApi for JSON bodies),
 * sets its path, attaches the header map from the inherited addCafeIdHeader when a cafe id is at
 * hand, and returns the parsed model or boolean directly. Because a new request object is made per
 * call, no request state carries over between methods; the class's one field is the etag map
 * handed in through useEtag. Paged lists treat a cursor of 0 as the first page and leave it out of
 * the query, except the member list, which sends it every time, and approval histories, which send
 * it only when positive. JSON-body calls turn a JSONException into InvalidResponseException, and
 * the approval-processing call does the same for any Exception.
 */
package jp.quatenex.cafe.android.api.task.cafe;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.cafe.android.api.helper.BooleanTypeParser;
import jp.quatenex.cafe.android.api.helper.DeleteApi;
import jp.quatenex.cafe.android.api.helper.GetApi;
import jp.quatenex.cafe.android.api.helper.GetRequestParam;
import jp.quatenex.cafe.android.api.helper.ItemJacksonParser;
import jp.quatenex.cafe.android.api.helper.JsonApi;
import jp.quatenex.cafe.android.api.helper.PutApi;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.board.BoardsModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeAndBoardListModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemRequestPutModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeListModel;
import jp.quatenex.cafe.android.api.model.cafe.CategoryListModel;
import jp.quatenex.cafe.android.api.model.user.ApprovalUserListModel;
import jp.quatenex.cafe.android.api.model.user.ApprovalUserModel;
import jp.quatenex.cafe.android.api.model.user.MemberDetailModel;
import jp.quatenex.cafe.android.api.model.user.SearchListModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.api.task.ApiRequestTask;
import jp.quatenex.cafe.android.enums.ApprovalStatus;
import jp.quatenex.cafe.android.enums.CafeLanguageType;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.cafe.android.enums.CafeType;
import jp.quatenex.cafe.android.enums.DirectionType;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.JSONUtils;
import jp.quatenex.cafe.android.util.QueryUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ApiRequestTask for addCafeIdHeader and implements every CafeApi call as one HTTP request
 * whose path, query and body are built inside the method.
 */
public class CafeApiImpl extends ApiRequestTask implements CafeApi {

	/**
	 * Holds the map given to useEtag, by reference rather than as a copy; it stays null until
	 * useEtag is called.
	 */
	private HashMap<String, String> etagMap;

	/**
	 * Reads one cafe by id from "/cafe/{id}", parsing the response into a CafeItemModel through
	 * the Jackson item parser.
	 */
	@Override
	public CafeItemModel getCafe(long cafeId) {
		GetApi<CafeItemModel> api = new GetApi<CafeItemModel>(new ItemJacksonParser<CafeItemModel>(new CafeItemModel()));
		api.setPath("/cafe/" + Long.toString(cafeId));
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	/**
	 * Looks a cafe up by its URL name; cafeUrl is put into the path as is, without encoding, and
	 * the fixed query "?r=cafe" follows it.
	 */
	@Override
	public CafeItemModel getCafeByUrl(String cafeUrl) {
		GetApi<CafeItemModel> api = new GetApi<CafeItemModel>(new ItemJacksonParser<CafeItemModel>(new CafeItemModel()));
		api.setPath("/cafe/url/" + cafeUrl + "?r=cafe");
		return api.execute();
	}

	/**
	 * Fetches the cafe together with its boards from "/cafe/cafeNboards/{id}" in one request,
	 * parsed into a CafeAndBoardListModel.
	 */
	@Override
	public CafeAndBoardListModel getCafeAndBoard(long cafeId) {
		GetApi<CafeAndBoardListModel> api = new GetApi<CafeAndBoardListModel>(new ItemJacksonParser<CafeAndBoardListModel>(new CafeAndBoardListModel()));
		api.setPath("/cafe/cafeNboards/" + cafeId);
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	/**
	 * Uses the same "/cafe/url/" path as getCafeByUrl but with no "?r=cafe" query and a
	 * CafeAndBoardListModel parser, so the same URL lookup is read as cafe plus boards.
	 */
	@Override
	public CafeAndBoardListModel getCafeAndBoard(String cafeUrl) {
		GetApi<CafeAndBoardListModel> api = new GetApi<CafeAndBoardListModel>(new ItemJacksonParser<CafeAndBoardListModel>(new CafeAndBoardListModel()));
		api.setPath("/cafe/url/" + cafeUrl);
		return api.execute();

	}

	/**
	 * The userHash is placed both in the path and in the query; for example userHash "abc", cursor
	 * 0 and fetchSize 20 request "/abc/cafes?userHash=abc&fetchSize=20", and a non-zero cursor
	 * adds "&cursor=" with its value.
	 */
	@Override
	public CafeListModel getParticipatedCafes(final String userHash, final long cursor, final int fetchSize) {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));

		GetRequestParam param = new GetRequestParam() {

			@Override
			public String getQueryString() {
				if(0 != cursor) {
					return String.format("?userHash=%s&fetchSize=%d&cursor=%s",userHash, fetchSize, Long.toString(cursor));
				} else {
					return String.format("?userHash=%s&fetchSize=%d",userHash, fetchSize);
				}
			}
		};
		api.setPath("/"+userHash+"/cafes");
		return api.execute(param);
	}

	/**
	 * Same query rules as getParticipatedCafes, sent to the "/{userHash}/cafes/tsukuta" path
	 * instead.
	 */
	@Override
	public CafeListModel getTsukutaCafes(final String userHash, final long cursor, final int fetchSize) {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));

		GetRequestParam param = new GetRequestParam() {

			@Override
			public String getQueryString() {
				if(0 != cursor) {
					return String.format("?userHash=%s&fetchSize=%d&cursor=%s",userHash, fetchSize, Long.toString(cursor));
				} else {
					return String.format("?userHash=%s&fetchSize=%d",userHash, fetchSize);
				}
			}
		};
		api.setPath("/"+userHash+"/cafes/tsukuta");
		return api.execute(param);
	}

	/**
	 * Lists all boards of a cafe; getWritableBoards below differs only by the "/writable" path
	 * suffix.
	 */
	@Override
	public BoardsModel getBoards(long cafeId) {
		GetApi<BoardsModel> api = new GetApi<BoardsModel>(new ItemJacksonParser<BoardsModel>(new BoardsModel()));
		api.setPath("/" + cafeId + "/boards");
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	@Override
	public BoardsModel getWritableBoards(long cafeId) {
		GetApi<BoardsModel> api = new GetApi<BoardsModel>(new ItemJacksonParser<BoardsModel>(new BoardsModel()));
		api.setPath("/" + cafeId + "/boards/writable");
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	/**
	 * Builds the query eagerly, before the request exists, from pairs in the order fetchSize,
	 * cursor (only when non-zero) and directionType.
	 */
	@Override
	public CafeListModel getRecommendedCafes(long cursor, int fetchSize, DirectionType type) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("fetchSize", Integer.toString(fetchSize)));
		if (cursor != 0) {
			param.add(new BasicNameValuePair("cursor", Long.toString(cursor)));
		}

		// A null direction falls back to DirectionType.NEGATIVE, so directionType is present in
		// every request.
		param.add(new BasicNameValuePair("directionType",  type == null ? DirectionType.NEGATIVE.getValue() : type.getValue()));

		// getLanguageInfoAdded returns the list it receives, so the query holds exactly the pairs
		// added above.
		final String query = QueryUtils.makeQueryString(getLanguageInfoAdded(param));

		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));
		GetRequestParam p = new GetRequestParam() {

			@Override
			public String getQueryString() {
				return query;
			}
		};
		api.setPath("/cafes/osusume");
		return api.execute(p);

	}

	/**
	 * Asks the server whether a cafe name is acceptable and returns the value parsed by
	 * BooleanTypeParser.
	 */
	@Override
	public boolean isCafeNameValid(String name) {
		GetApi<Boolean> api = GetApi.newInstance();
		api.setParser(new BooleanTypeParser());

		try {
			// URLEncoder form-encodes the name, so "my cafe" is sent as "my+cafe"; UTF-8 is a
			// charset every Java platform must support.
			api.setPath("/cafe/validate/name?value=" + URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return api.execute();
	}

	/**
	 * The query is built inside getQueryString, at request time, from an empty pair list, so it
	 * carries no pairs of its own.
	 */
	@Override
	public CafeListModel getCombineCafes(String userHash) {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));
		api.setPath("/" + userHash +"/cafes/combine");

		GetRequestParam param = new GetRequestParam() {

			@Override
			public String getQueryString() {
				List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
				final String query = QueryUtils.makeQueryString(getLanguageInfoAdded(nameValues));
				return query;
			}
		};
		return api.execute(param);
	}

	/**
	 * Requests "/cafes/favorite" with no cafe-id header and no query string.
	 */
	@Override
	public CafeListModel getFavoriteCafes(String userHash) {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));
		api.setPath("/cafes/favorite");

		return api.execute();
	}


	/**
	 * Posts an empty JSON object to join the cafe; when an invitation is given it is appended to
	 * the path as the invitation query value without encoding, and a null invitation drops the
	 * query entirely.
	 */
	@Override
	public boolean join(long cafeId, String invitation) {
		try {
			JsonApi api = new JsonApi();
			JSONObject jsonObject = new JSONObject();
			api.setHeaderMap(addCafeIdHeader(cafeId));

			String result;
			if(invitation != null){
				result = api.getPostJsonString("/cafe/" + cafeId + "/member?invitation=" + invitation, jsonObject);
			} else{
				result = api.getPostJsonString("/cafe/" + cafeId + "/member", jsonObject);
			}
			// The boolean comes from JSONUtils reading the result of the JSON response; a
			// malformed response surfaces as InvalidResponseException instead of a checked
			// JSONException.
			return JSONUtils.getBooleanResultJSONObject(result);
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Sends a join request that needs approval, as a body of the form {"applyMessage":…,
	 * "approvalCafe":{"id":cafeId}, "approvalType":"WAIT"} posted to
	 * "/cafe/approvalHistory/request".
	 */
	@Override
	public boolean approvalRequest(long cafeId, String message) {

		try {
			JsonApi api = new JsonApi();
			JSONObject object = new JSONObject();
			object.put("applyMessage", message);

			JSONObject cafeObject = new JSONObject();
			cafeObject.put("id", cafeId);
			object.put("approvalCafe", cafeObject);

			object.put("approvalType", "WAIT");
			api.setHeaderMap(addCafeIdHeader(cafeId));
			String result = api.getPostJsonString("/cafe/approvalHistory/request", object);
			return JSONUtils.getBooleanResultJSONObject(result);
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}

	}

	/**
	 * Removes the given user from the cafe with a DELETE on the member path, returning the parsed
	 * boolean.
	 */
	@Override
	public boolean leave(long cafeId, String userHash) {
		DeleteApi<Boolean> api = DeleteApi.newInstance();
		api.setParser(new BooleanTypeParser());
		api.setPath("/cafe/" + cafeId + "/member/" + userHash);
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	/**
	 * Each board's position is its index in boardList, so the list order alone defines the new
	 * order; boards with ids 7 and 3 give
	 * {"boards":[{"id":7,"position":0},{"id":3,"position":1}]}, and an empty list sends an empty
	 * array.
	 */
	@Override
	public boolean saveBoardOrder(List<BoardModel> boardList, long cafeId) {
		JsonApi api = new JsonApi();

		try {
			JSONObject parentObject = new JSONObject();
			JSONArray boardsArray = new JSONArray();

			for (int i = 0; i < boardList.size(); i++) {
				BoardModel boardModel = boardList.get(i);
				JSONObject object = new JSONObject();
				object.put("id", boardModel.getId());
				object.put("position", i);
				// Puts each object at index i, matching the position value written just above.
				boardsArray.put(i, object);
			}

			parentObject.put("boards", boardsArray);

			api.setHeaderMap(addCafeIdHeader(cafeId));
			String string = api.getPutJsonString("/cafe/" + cafeId + "/boardorder", parentObject);

			return JSONUtils.getBooleanResultJSONObject(string);
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	@Override
	public CategoryListModel getCategories() {
		GetApi<CategoryListModel> api = new GetApi<CategoryListModel>(new ItemJacksonParser<CategoryListModel>(new CategoryListModel()));
		api.setPath("/categories");
		return api.execute();
	}

	/**
	 * Delegates with a null board, so no postDefaultBoard entry is sent.
	 */
	@Override
	public CafeItemModel modifyCafe(CafeItemModel model) {
		return modifyCafe(model, null);
	}

	/**
	 * Copies the editable fields of model into a JSON object and PUTs it to "/cafe/{id}", then
	 * parses the result object into a new CafeItemModel.
	 */
	@Override
	public CafeItemModel modifyCafe(CafeItemModel model, BoardModel boardModel) {
		// The request model wraps the cafe model and carries the default post board; the path id
		// and the category id written below are read from this wrapper.
		CafeItemRequestPutModel cafeModel = new CafeItemRequestPutModel(model);
		cafeModel.setPostDefaultBoard(boardModel);

		JsonApi api = new JsonApi();
		try {
			JSONObject postObject = new JSONObject();
			postObject.put("id", model.getId());
			postObject.put("name", model.getName());
			// With org.json, putting a null value removes the key, so a null description,
			// thumbnailUrl or oid is left out of the body rather than sent as null.
			postObject.put("description", model.getDescription());

			// A default board is sent only when one was given and its id is non-zero, as a nested
			// {"id":…} object.
			if(null != cafeModel.getPostDefaultBoard() && cafeModel.getPostDefaultBoard().getId() != 0) {
				JSONObject defaultPostBoardObj = new JSONObject();
				defaultPostBoardObj.put("id", cafeModel.getPostDefaultBoard().getId());
				postObject.put("postDefaultBoard", defaultPostBoardObj);
			}

			// getType, getPublicType, getPrimaryLanguageCode and getCategory are dereferenced
			// without null checks, so the model must have all four set.
			postObject.put("type", model.getType().getValue());
			postObject.put("publicType", model.getPublicType().getValue());

			// A null, empty or whitespace-only welcome message is left out of the body.
			if(!NaverCafeStringUtils.isBlank(model.getWelcomMessage())) {
				postObject.put("welcomeMessage", model.getWelcomMessage());
			}

			postObject.put("primaryLanguageCode", model.getPrimaryLanguageCode().getValue());

			// Secondary languages are sent as an array of their values only when the list is
			// non-null and non-empty.
			if(null != model.getSecondlyLanguageCodes() && model.getSecondlyLanguageCodes().size() > 0) {
				JSONArray secondLanguageArray = new JSONArray();
				for (CafeLanguageType codeType : model.getSecondlyLanguageCodes()) {
					secondLanguageArray.put(codeType.getValue());
				}
				postObject.put("secondlyLanguageCodes", secondLanguageArray);
			}
			// A category id of 0 leaves the category key out; otherwise it is sent as a nested
			// object with a numeric id.
			if(model.getCategory().getId() != 0) {
				JSONObject categoryObject = new JSONObject();
				categoryObject.put("id", cafeModel.getCategory().getId());
				postObject.put("category", categoryObject);
			}

			postObject.put("thumbnailUrl", model.getThumbnailUrl());
			postObject.put("oid", model.getOid());

			api.setHeaderMap(addCafeIdHeader(model.getId()));

			String resultJSONString = api.getPutJsonString("/cafe/" + cafeModel.getId(), postObject);
			return CafeItemModel.valueOf(JSONUtils.getResultJSONObject(resultJSONString));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Posts a new cafe to "/cafe" and returns the created cafe parsed from the result object; no
	 * header map is set, as no cafe id is known before creation.
	 */
	@Override
	public CafeItemModel createCafe(String cafeName, String oid, CafePublicType publicType, long category, CafeType cafeType, String cafeIntroduction, String welcomeMessage,
			CafeLanguageType firstLanguage, List<CafeLanguageType> secondLanguages) {
		JsonApi api = new JsonApi();
		try {
			JSONObject postObject = new JSONObject();
			postObject.put("name", cafeName);
			// The cafe name is also sent as its url value.
			postObject.put("url", cafeName);
			postObject.put("publicType", publicType.getValue());
			// oid is skipped only when empty, while description and welcome message below are
			// skipped when blank, so a whitespace-only oid is still sent.
			if(!NaverCafeStringUtils.isEmpty(oid)) {
				postObject.put("oid", oid);
			}
			postObject.put("type", cafeType.getValue());

			if(!NaverCafeStringUtils.isBlank(cafeIntroduction)) {
				postObject.put("description", cafeIntroduction);
			}

			if(!NaverCafeStringUtils.isBlank(welcomeMessage)) {
				postObject.put("welcomeMessage", welcomeMessage);
			}

			postObject.put("primaryLanguageCode", firstLanguage.getValue());

			if(null != secondLanguages && secondLanguages.size() > 0) {
				JSONArray secondLanguageArray = new JSONArray();
				for (CafeLanguageType codeType : secondLanguages) {
					secondLanguageArray.put(codeType.getValue());
				}
				postObject.put("secondlyLanguageCodes", secondLanguageArray);
			}

			JSONObject categoryObject = new JSONObject();
			// Category 0 leaves the key out; a non-zero id is sent as a string, e.g. 12 becomes
			// {"id":"12"}, unlike modifyCafe's numeric id.
			if(category != 0) {
				categoryObject.put("id", Long.toString(category));
				postObject.put("category", categoryObject);
			}

			String jsonString = api.getPostJsonString("/cafe", postObject);
			return CafeItemModel.valueOf(JSONUtils.getResultJSONObject(jsonString));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * The public overloads fill the missing arguments with fetchSize 50, no invite cafe (0) and an
	 * empty sort, then share the private builder.
	 */
	@Override
	public SearchListModel getCafeMembers(long cafeId, long cursor) {
		return getCafeMembers(cafeId, 0, "", 50, cursor);
	}

	@Override
	public SearchListModel getCafeMembers(long cafeId, String sortType, long cursor) {
		return getCafeMembers(cafeId, 0, sortType, 50, cursor);
	}

	@Override
	public SearchListModel getCafeMembers(long cafeId, long inviteCafeId, int fetchSize, long cursor) {
		return getCafeMembers(cafeId, inviteCafeId, "", fetchSize, cursor);
	}

	/**
	 * Unlike the other paged lists, cursor is always written, so cursor 0 with fetchSize 50 gives
	 * "?fetchSize=50&cursor=0"; a non-zero inviteCafeId adds "&inviteCafeId=…", and a sortType
	 * that is neither null nor empty adds "&sort=…" without encoding.
	 */
	private SearchListModel getCafeMembers(long cafeId, final long inviteCafeId, final String sortType,
			final int fetchSize, final long cursor) {
		GetApi<SearchListModel> api = new GetApi<SearchListModel>(new ItemJacksonParser<SearchListModel>(new SearchListModel()));

		GetRequestParam param = new GetRequestParam() {

			@Override
			public String getQueryString() {
				StringBuilder query = new StringBuilder();
				query.append(String.format("?fetchSize=%d&cursor=%s", fetchSize, Long.toString(cursor)));

				if(0 != inviteCafeId) {
					query.append(String.format("&inviteCafeId=%s", Long.toString(inviteCafeId)));
				}

				if(!TextUtils.isEmpty(sortType)) {
					query.append(String.format("&sort=%s", sortType));
				}
				return query.toString();
			}
		};

		api.setHeaderMap(addCafeIdHeader(cafeId));
		api.setPath("/cafe/" + cafeId + "/members" );
		return api.execute(param);
	}

	/**
	 * The waiting and rejected approval lists default to fetchSize 50 and differ only in the
	 * ApprovalStatus passed on.
	 */
	@Override
	public ApprovalUserListModel getCafeApprovalWaitingMembers(long cafeId, long cursor) {
		return getCafeApprovalWaitingMembers(cafeId, 50, cursor);
	}

	@Override
	public ApprovalUserListModel getCafeApprovalWaitingMembers(long cafeId, int fetchSize, long cursor) {
		return getCafeApprovalHistories(ApprovalStatus.WAIT, cafeId, fetchSize, cursor);
	}

	@Override
	public ApprovalUserListModel getCafeApprovalRejectedMembers(long cafeId, long cursor) {
		return getCafeApprovalRejectedMembers(cafeId, 50, cursor);
	}

	@Override
	public ApprovalUserListModel getCafeApprovalRejectedMembers(long cafeId, int fetchSize, long cursor) {
		return getCafeApprovalHistories(ApprovalStatus.REJECT, cafeId, fetchSize, cursor);

	}

    /**
     * The status code of type becomes the last path segment, e.g. "/{cafeId}/approvalHistories/"
     * followed by the code of ApprovalStatus.WAIT.
     */
    private ApprovalUserListModel getCafeApprovalHistories(final ApprovalStatus type, long cafeId, final int fetchSize, final long cursor) {
        GetApi<ApprovalUserListModel> api = new GetApi<ApprovalUserListModel>(
                new ItemJacksonParser<ApprovalUserListModel>(new ApprovalUserListModel()));

        GetRequestParam param = new GetRequestParam() {
            @Override
            public String getQueryString() {
                // Only a positive cursor is sent, so both 0 and negative values start from the
                // first page. It goes out as timestampCursor, not cursor. For example, fetchSize
                // 50 and cursor 1700 give "?fetchSize=50&timestampCursor=1700".
                return  cursor > 0 ?
                        String.format("?fetchSize=%d&timestampCursor=%s", fetchSize, Long.toString(cursor)) :
                        String.format("?fetchSize=%d", fetchSize);
            }
        };

        api.setHeaderMap(addCafeIdHeader(cafeId));
        api.setPath("/" + cafeId + "/approvalHistories/" + type.getCode());
        return api.execute(param);
    }

	@Override
	public SearchListModel getBlacklistedCafeMembers(long cafeId) {
		return getBlacklistedCafeMembers(cafeId, 0);
	}

	/**
	 * The fetch size is fixed at 50 here; cursor 0 omits the cursor and asks for the first page.
	 */
	@Override
	public SearchListModel getBlacklistedCafeMembers(long cafeId, final long cursor) {
		GetApi<SearchListModel> api = new GetApi<SearchListModel>(new ItemJacksonParser<SearchListModel>(new SearchListModel()));

		GetRequestParam param = new GetRequestParam() {

			@Override
			public String getQueryString() {
				if(0 != cursor) {
					return String.format("?fetchSize=%d&cursor=%s", 50, Long.toString(cursor));
				} else {
					return String.format("?fetchSize=%d", 50);
				}
			}
		};
		api.setPath("/cafe/" + cafeId + "/members/black");
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute(param);
	}

	/**
	 * Blacklists a user by hash with a PUT; removeFromBlacklist below uses a DELETE on the same
	 * path to undo it.
	 */
	@Override
	public boolean addToBlacklist(long cafeId, String userHash) {
		PutApi<Boolean> api = PutApi.newInstance();
		api.setParser(new BooleanTypeParser());
		api.setPath("/cafe/" + cafeId + "/member/blacklist/" + userHash);
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	@Override
	public boolean removeFromBlacklist(long cafeId, String userHash) {
		DeleteApi<Boolean> api = DeleteApi.newInstance();
		api.setParser(new BooleanTypeParser());
		api.setPath("/cafe/" + cafeId + "/member/blacklist/" + userHash);
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	@Override
	public boolean isJoined(long cafeId) {
		return isJoined(cafeId, null);
	}

	/**
	 * A null or empty userId checks the calling user through ".../member/joined"; otherwise the
	 * user id goes into ".../member/{userId}/joined".
	 */
	@Override
	public boolean isJoined(long cafeId, String userId) {
		GetApi<Boolean> api = GetApi.newInstance();
		api.setParser(new BooleanTypeParser());
		if(NaverCafeStringUtils.isEmpty(userId)) {
			api.setPath("/cafe/" + cafeId + "/member/" + "joined");
		} else {
			api.setPath("/cafe/" + cafeId + "/member/" + userId + "/joined");
		}

		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	/**
	 * Asks whether the calling user manages the cafe, using the ".../member/manager" path with no
	 * user segment.
	 */
	@Override
	public boolean isCafeManager(long cafeId) {
		GetApi<Boolean> api = GetApi.newInstance();
		api.setParser(new BooleanTypeParser());
		api.setPath("/cafe/" + cafeId + "/member/" + "manager");
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}



	/**
	 * Blacklists by user name rather than hash: an empty JSON object is PUT to a path ending in
	 * the unencoded userName, and the result object is parsed into the affected UserModel.
	 */
	@Override
	public UserModel addUserNameToBlacklist(long cafeId, String userName) {
		JsonApi api = new JsonApi();
		try {
			final JSONObject postData = new JSONObject();
			api.setHeaderMap(addCafeIdHeader(cafeId));
			String result = api.getPutJsonString("/cafe/" + cafeId + "/member/blacklist/user/" +
					userName, postData);
			return UserModel.valueOf(JSONUtils.getResultJSONObject(result));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}

	}

	@Override
	public CafeListModel getRelatedCafe(long cafeId) {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));
		api.setPath("/cafes/related/" + cafeId);
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	/**
	 * Defaults to a first page of 20 results.
	 */
	@Override
	public CafeListModel getCafeSearchResult(final String q) {
		return getCafeSearchResult(q, 20, 0);
	}

	@Override
	public CafeListModel getCafeSearchResult(final String q, final int fetchSize, final long cursor) {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));

		GetRequestParam param = new GetRequestParam() {

			@Override
			public String getQueryString() {
				// If encoding were to fail, the raw query text is kept and sent as is.
				String encodedQ = q;
				try {
					encodedQ = URLEncoder.encode(q, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(0 != cursor) {
					// q is URL-encoded before it is inserted into the query.
					return String.format("?fetchSize=%d&cursor=%s&q=%s", fetchSize, Long.toString(cursor), encodedQ);
				} else {
					return String.format("?fetchSize=%d&q=%s", fetchSize, encodedQ);
				}
			}
		};
		api.setPath("/search/cafe");
		return api.execute(param);
	}

	/**
	 * Defaults to a first page of 20 cafes.
	 */
	@Override
	public CafeListModel getCategoryCafes(long categoryId) {
		return getCategoryCafes(categoryId, 20, 0);
	}

	/**
	 * categoryId is sent both in the path and as a query pair, followed by fetchSize and, when
	 * non-zero, cursor; the query is fixed before the request object is made.
	 */
	@Override
	public CafeListModel getCategoryCafes(long categoryId, int fetchSize, long cursor) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("categoryId", Long.toString(categoryId)));
		param.add(new BasicNameValuePair("fetchSize", Integer.toString(fetchSize)));
		if (cursor != 0) {
			param.add(new BasicNameValuePair("cursor", Long.toString(cursor)));
		}

		final String query = QueryUtils.makeQueryString(getLanguageInfoAdded(param));

		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));

		GetRequestParam p = new GetRequestParam() {

			@Override
			public String getQueryString() {
				return query;
			}
		};
		api.setPath("/category/"+ Long.toString(categoryId) + "/cafes");
		return api.execute(p);
	}

	/**
	 * Like getCombineCafes, builds its query at request time from an empty pair list;
	 * getHirobaNewCafes below differs only in its path.
	 */
	@Override
	public CafeListModel getHirobaHotCafes() {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));
		api.setPath("/hiroba/cafes/hot");

		GetRequestParam param = new GetRequestParam() {

			@Override
			public String getQueryString() {
				List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
				final String query = QueryUtils.makeQueryString(getLanguageInfoAdded(nameValues));
				return query;
			}
		};
		return api.execute(param);

	}

	@Override
	public CafeListModel getHirobaNewCafes() {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));
		api.setPath("/hiroba/cafes/new");

		GetRequestParam param = new GetRequestParam() {

			@Override
			public String getQueryString() {
				List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
				final String query = QueryUtils.makeQueryString(getLanguageInfoAdded(nameValues));
				return query;
			}
		};
		return api.execute(param);
	}

	/**
	 * Requests "/cafes/joined/newposted" with no query and no cafe-id header.
	 */
	@Override
	public CafeListModel getNewPostedJoinedCafes() {
		GetApi<CafeListModel> api = new GetApi<CafeListModel>(new ItemJacksonParser<CafeListModel>(new CafeListModel()));
		api.setPath("/cafes/joined/newposted");
		return api.execute();
	}

	/**
	 * Marks the cafe as read with a PUT and no body set here, returning the parsed boolean.
	 */
	@Override
	public boolean setCafeRead(long cafeId) {
		PutApi<Boolean> api = PutApi.newInstance();
		api.setParser(new BooleanTypeParser());
		api.setPath("/cafe/" + cafeId + "/read");
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	/**
	 * Same request shape as join, an empty JSON object with an optional unencoded invitation
	 * query, posted to the approvalHistory/member path instead of the member path.
	 */
	@Override
	public boolean isApprovalJoinProcessed(long cafeId, String invitation) {
		try {
			JsonApi api = new JsonApi();
			JSONObject jsonObject = new JSONObject();
			api.setHeaderMap(addCafeIdHeader(cafeId));

			String result;
			if(invitation != null){
				result = api.getPostJsonString("/cafe/" + cafeId + "/approvalHistory/member?invitation=" + invitation, jsonObject);
			} else{
				result = api.getPostJsonString("/cafe/" + cafeId + "/approvalHistory/member", jsonObject);
			}
			return JSONUtils.getBooleanResultJSONObject(result);
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}

	}

	/**
	 * Reads one member's details by user hash from the ".../member/{userHash}/detail" path.
	 */
	@Override
	public MemberDetailModel getMemberDetail(long cafeId, String userHash) {
		GetApi<MemberDetailModel> api = new GetApi<MemberDetailModel>(new ItemJacksonParser<MemberDetailModel>(new MemberDetailModel()));
		api.setPath("/cafe/" + String.valueOf(cafeId) + "/member/" + userHash + "/detail");
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	/**
	 * Reads one approval history entry by its id.
	 */
	@Override
	public ApprovalUserModel getApprovalMemberDetail(long cafeId, long approvalHistoryId) {
		GetApi<ApprovalUserModel> api = new GetApi<ApprovalUserModel>(new ItemJacksonParser<ApprovalUserModel>(new ApprovalUserModel()));
		api.setPath("/cafe/" + String.valueOf(cafeId) + "/approvalHistory/detail/" + String.valueOf(approvalHistoryId));
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	@Override
	public boolean rejectUserApproval(long cafeId, String processMessage, String requestedUserHash) {
		return processUserApproval("REJECT", cafeId, processMessage, requestedUserHash);
	}

	@Override
	public boolean approveUserApproval(long cafeId, String processMessage, String requestedUserHash) {
		return processUserApproval("APPROVED", cafeId, processMessage, requestedUserHash);
	}

	/**
	 * Builds {"approvalCafe":{"id":"<cafeId>"}, "approvalType":…, "processMessage":…,
	 * "requester":{"userHash":…}} with the cafe id as a string; the two public callers pass
	 * "REJECT" or "APPROVED".
	 */
	private boolean processUserApproval(String approvalType, long cafeId, String processMessage, String requestedUserHash) {
		try {
			JSONObject reqObj = new JSONObject();
			JSONObject approvalCafeIdObj = new JSONObject();
			approvalCafeIdObj.put("id", String.valueOf(cafeId));
			JSONObject requestedUserIdObj = new JSONObject();
			requestedUserIdObj.put("userHash", requestedUserHash);
			reqObj.put("approvalCafe", approvalCafeIdObj);
			reqObj.put("approvalType", approvalType);
			reqObj.put("processMessage", processMessage);
			reqObj.put("requester", requestedUserIdObj);

			JsonApi api = new JsonApi();
			api.setHeaderMap(addCafeIdHeader(cafeId));
			String result = api.getPostJsonString("/cafe/approvalHistory/admin/process", reqObj);
			return JSONUtils.getBooleanResultJSONObject(result);
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Replaces the stored etag map with the caller's map object; later changes the caller makes to
	 * that map are visible through the field.
	 */
	@Override
	public void useEtag(HashMap<String, String> etagMap) {
		this.etagMap = etagMap;
	}

	/**
	 * Returns the same list object it is given, unchanged, so callers' queries carry only the
	 * pairs they added themselves.
	 */
	private List<NameValuePair> getLanguageInfoAdded(List<NameValuePair> list) {
		return list;
	}

}
