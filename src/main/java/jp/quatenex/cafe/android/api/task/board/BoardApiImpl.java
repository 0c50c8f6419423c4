/*
 * Sends board create, modify and delete requests under the server path /board for one cafe.
 * Request models become JSON bodies, and responses become a BoardModel or a boolean. Each call
 * builds a fresh request helper and attaches the header map that the inherited addCafeIdHeader
 * builds from the cafe id. It then returns the server's answer directly. Create and modify
 * assemble the same body fields. Modify also sends the board id, both in the body and in the path,
 * and uses PUT where create uses POST.
 */
package jp.quatenex.cafe.android.api.task.board;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.cafe.android.api.helper.DeleteApi;
import jp.quatenex.cafe.android.api.helper.JsonApi;
import jp.quatenex.cafe.android.api.helper.StringTypeParser;
import jp.quatenex.cafe.android.api.model.board.AuthorizationModel;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.board.BoardRequestModel;
import jp.quatenex.cafe.android.api.model.board.ConfigurationModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.task.ApiRequestTask;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardApiImpl extends ApiRequestTask implements BoardApi{
	
	@Override
	public boolean deleteBoard(long cafeId, long boardId){
		
		// A DeleteApi typed to String, paired with StringTypeParser, yields the response as a raw
		// status string rather than a model.
		DeleteApi<String> deleteApi = DeleteApi.<String>newInstance();
		deleteApi.setParser(new StringTypeParser());
		deleteApi.setPath("/board/" + boardId);
		deleteApi.setHeaderMap(addCafeIdHeader(cafeId));
		String status = deleteApi.execute();
		// The status must exactly name a CafeObjectStatus constant, because enum valueOf throws
		// IllegalArgumentException for any other text and NullPointerException for null. Only
		// DELETED and DELETED_BY_CAFE_ADMINISTRATOR count as success; any other known status
		// returns false.
		return CafeObjectStatus.valueOf(status).equals(CafeObjectStatus.DELETED) 
				|| CafeObjectStatus.valueOf(status).equals(CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR);

	}
	
	@Override
	public BoardModel createBoard(BoardRequestModel board){
		// Any JSONException raised while building the body or reading the result is rethrown
		// wrapped in InvalidResponseException, so callers handle one exception type for bad JSON.
		try{
			
			JsonApi jsonPostApi = new JsonApi();
			JSONObject postBody = new JSONObject();
			
			postBody.put("name", board.getName());
			postBody.put("type", board.getBoardType());
			
			// The request must carry non-null configuration, authorization and cafe objects. A
			// null one fails with NullPointerException at its getter, and the catch below does not
			// handle that.
			ConfigurationModel configuration = board.getConfiguration();
			JSONObject config = new JSONObject();
			config.put("postDefault", configuration.isPostDefault());
			config.put("onlyForApp", configuration.isOnlyForApp());
			config.put("publicType", configuration.getPublicType());
			config.put("commentable", configuration.isCommentable());
			config.put("likeable", configuration.isLikeable());
			config.put("pushable", configuration.isPushable());
			config.put("titleUsable", configuration.isTitleUsable());
			config.put("customOrderable", configuration.isCustomOrderable());
			config.put("useType", configuration.getUseType());
			config.put("activityType", configuration.getActivityType());
			postBody.put("configuration", config);
			
			AuthorizationModel authorization = board.getAuthorization();
			JSONObject authConfig = new JSONObject();
			authConfig.put("writableMembershipType", authorization.getWritableMembershipType());
			postBody.put("authorization", authConfig);
			
			JSONObject cafeObj = new JSONObject();
			CafeItemModel cafe = board.getCafe();
			cafeObj.put("id", cafe.getId());
			postBody.put("cafe", cafeObj);
			
			// position is sent as the string "0", not as a number, and is the same for every
			// created board.
			postBody.put("position", "0");
			
			// The header uses the same cafe id that was placed in the body's cafe object, so the
			// two always agree.
			jsonPostApi.setHeaderMap(addCafeIdHeader(cafe.getId()));
			
			// The POST response is first unwrapped by JSONUtils.getResultJSONObject, then
			// BoardModel.valueOf turns the result into the returned model.
			return BoardModel.valueOf(JSONUtils.getResultJSONObject(jsonPostApi.getPostJsonString("/board", postBody)));
			
		}catch(JSONException e){
			throw new InvalidResponseException(e);
		}
	}
	
	@Override
	public BoardModel modifyBoard(BoardRequestModel board){
		
		try{
			JsonApi jsonPostApi = new JsonApi();
			JSONObject postBody = new JSONObject();
			
			postBody.put("name", board.getName());
			postBody.put("type", board.getBoardType());
			// Unlike createBoard, the board id goes into the body, and it is also used in the PUT
			// path below.
			postBody.put("id", board.getId());			
			
			ConfigurationModel configuration = board.getConfiguration();
			JSONObject config = new JSONObject();
			config.put("postDefault", configuration.isPostDefault());
			config.put("onlyForApp", configuration.isOnlyForApp());
			config.put("publicType", configuration.getPublicType());
			config.put("commentable", configuration.isCommentable());
			config.put("likeable", configuration.isLikeable());
			config.put("pushable", configuration.isPushable());
			config.put("titleUsable", configuration.isTitleUsable());
			config.put("customOrderable", configuration.isCustomOrderable());
			config.put("useType", configuration.getUseType());
			config.put("activityType", configuration.getActivityType());
			postBody.put("configuration", config);
			
			AuthorizationModel authorization = board.getAuthorization();
			JSONObject authConfig = new JSONObject();
			authConfig.put("writableMembershipType", authorization.getWritableMembershipType());
			postBody.put("authorization", authConfig);
			
			JSONObject cafeObj = new JSONObject();
			CafeItemModel cafe = board.getCafe();
			cafeObj.put("id", cafe.getId());
			postBody.put("cafe", cafeObj);
			
			// As in createBoard, position is fixed at the string "0", so a modify sends the same
			// value regardless of the board's current position.
			postBody.put("position", "0");
			
			jsonPostApi.setHeaderMap(addCafeIdHeader(cafe.getId()));
			
			// The id from the body forms the path, so board 42 is sent as a PUT to /board/42, and
			// the response is unwrapped the same way as in createBoard.
			return BoardModel.valueOf(JSONUtils.getResultJSONObject(jsonPostApi.getPutJsonString("/board/" + Long.toString(board.getId()), postBody)));
			
		}catch(JSONException e){
			throw new InvalidResponseException(e);
		}
	}

}
