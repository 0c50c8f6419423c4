/*
 * Collects the fields of a new post and turns them into the JSON request body, including one entry
 * per media item, an optional location and the target board. fromPostItemModel seeds an instance
 * from an existing post under a board's rules. isIdentical and equals compare two requests by all
 * fields, with or without the unique key. The constructor gives type, media and location non-null
 * defaults, so makeWriteRequestBody can run on a fresh instance.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.enums.BoardUseType;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.enums.PostType;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.UniqueRequestUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritePostRequestModel implements UniqueRequestable {
	private long cafeId;
	private PostType type;
	private String text;
	private String title;
	private List<MediaModel> media;
	private LocationModel location;
	private long boardId;
	private boolean openable;
	private boolean hot;
	private boolean notice;
	/**
	 * Generated per instance; it is sent in the body and swapped out for one call by isIdentical.
	 */
	private String appUniqueKey;

	public WritePostRequestModel() {
		cafeId = 0;
		type = PostType.UNDEFINED;
		text = "";
		title = "";
		media = new ArrayList<MediaModel>();
		// An empty LocationModel, which makeLocation turns into an empty JSON object.
		location = new LocationModel();
		boardId = 0;
		openable = true;
		hot = false;
		notice = false;
		appUniqueKey = UniqueRequestUtil.newKey();
	}
	
	@Override
	public String toString() {
		return NaverCafeStringUtils.reflectionToString(this);
	}
	
	public long getCafeId() {
		return cafeId;
	}
	public void setCafeId(long cafeId) {
		this.cafeId = cafeId;
	}
	public PostType getType() {
		return type;
	}
	public void setType(PostType type) {
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public LocationModel getLocation() {
		return location;
	}
	public void setLocation(LocationModel location) {
		this.location = location;
	}
	public long getBoardId() {
		return boardId;
	}
	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}
	public boolean isOpenable() {
		return openable;
	}
	public void setOpenable(boolean openable) {
		this.openable = openable;
	}
	public boolean isHot() {
		return hot;
	}
	public void setHot(boolean hot) {
		this.hot = hot;
	}
	public boolean isNotice() {
		return notice;
	}
	public void setNotice(boolean notice) {
		this.notice = notice;
	}
	public void setMedia(List<MediaModel> media) {
		this.media = media;
	}
	public List<MediaModel> getMedia() {
		return media;
	}
	public JSONObject makeWriteRequestBody() throws JSONException {
		JSONObject requestBody = new JSONObject();
		// cafeId is not part of the body, and getType must not be null because its value is read
		// directly. With org.json, putting a null value removes the key, so a null text or title
		// is left out rather than sent.
		requestBody.put("type", getType().getValue());            
		requestBody.put("text", getText());
		requestBody.put("title", getTitle());
		requestBody.put("medias", makeMediaJSONArray(this));
		requestBody.put("location", makeLocation(this));
		requestBody.put("board", makeBoard(this));
		requestBody.put("openable", isOpenable());
		requestBody.put("hot", isHot());
		requestBody.put("notice", isNotice());
		requestBody.put("appUniqueKey", appUniqueKey);
		return requestBody;
	}
	
	private JSONArray makeMediaJSONArray(WritePostRequestModel requestModel) throws JSONException {
		JSONArray media = new JSONArray();
		// Each item is routed by its oid. With no oid (null or empty), makeKazeMediaJSON builds a
		// URL-based entry; with an oid set, makeObsMediaJSON builds an oid-based one. The array
		// keeps the list order.
		for (MediaModel mediaModel : requestModel.getMedia()) {
			if (TextUtils.isEmpty(mediaModel.getOid())) {
				media.put(makeKazeMediaJSON(mediaModel));
			} else {
				media.put(makeObsMediaJSON(mediaModel));
			}
		}
		return media;
	}
	
	private JSONObject makeObsMediaJSON(MediaModel mediaModel) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("type", mediaModel.getType().getValue());
		jsonObj.put("oid", mediaModel.getOid());
		// Videos send running time and thumbnail oid; every other media type sends file size and
		// pixel size instead.
		if (mediaModel.getType() == MediaType.VIDEO) {
			jsonObj.put("runningTime", mediaModel.getRunningTime());
			jsonObj.put("thumbnailOid", mediaModel.getThumbnailOid());
		} else {
			jsonObj.put("fileSize", mediaModel.getFileSize());
			jsonObj.put("width", mediaModel.getWidth());
			jsonObj.put("height", mediaModel.getHeight());
		}
		return jsonObj;
	}
	
	private JSONObject makeKazeMediaJSON(MediaModel mediaModel) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("type", mediaModel.getType().getValue());
		jsonObj.put("thumbnailUrl", mediaModel.getThumbnailUrl());
		// thumbnailUrl is sent for every type. Videos add url and running time; other types add
		// source URL, url, file size and dimensions.
		if (mediaModel.getType() == MediaType.VIDEO) {
			jsonObj.put("url", mediaModel.getUrl());
			jsonObj.put("runningTime", mediaModel.getRunningTime());
		} else {
			jsonObj.put("sourceUrl", mediaModel.getSourceUrl());
			jsonObj.put("url", mediaModel.getUrl());
			jsonObj.put("fileSize", mediaModel.getFileSize());
			jsonObj.put("width", mediaModel.getWidth());
			jsonObj.put("height", mediaModel.getHeight());
		}
		return jsonObj;
	}
	
	/**
	 * "location" : {
     *     "address" : "test.png",
     *     "name" : "sticker",
  	 *     "point" : {
     *       "latitude" : 0.0,
     *       "longitude" : 0.0 
	 *     }
	 *   }
	 */
	private JSONObject makeLocation(WritePostRequestModel requestModel) throws JSONException {
		JSONObject location = new JSONObject();
		// An empty location yields {} rather than dropping the key, so the body always has a
		// location object.
		if (!requestModel.getLocation().isEmpty()) {
			location.put("address", requestModel.getLocation().getAddress());
			location.put("name", requestModel.getLocation().getName());
			JSONObject point = new JSONObject();
			point.put("latitude", requestModel.getLocation().getLatitude());
			point.put("longitude", requestModel.getLocation().getLongitude());
			location.put("point", point);
		}
		return location;
	}
	
	private JSONObject makeBoard(WritePostRequestModel requestModel) throws JSONException {
		JSONObject board = new JSONObject();
		// The board goes out as an object holding only its id; the constructor's boardId of 0 is
		// sent as is.
		board.put("id", requestModel.getBoardId());
		return board;
	}

	/**
	 * Copies post content and flags from src, the board id from board and the cafe id from cafe;
	 * the media list returned by src is stored here without copying.
	 */
	public static WritePostRequestModel fromPostItemModel(PostItemModel src, BoardModel board, CafeItemModel cafe) {
		WritePostRequestModel item = new WritePostRequestModel();
		item.setBoardId(board.getId());
		item.setCafeId(cafe.getId());
		item.setHot(src.isHot());
		item.setMedia(src.getMediaList());
		item.setOpenable(src.isOpenable());
		item.setText(src.getText());
		item.setType(src.getType());
		// Titles are copied only for boards whose configuration allows them; otherwise the title
		// stays "".
		if (board.getConfiguration().isTitleUsable()) {
			item.setTitle(src.getTitle());
		}
		// An empty source location leaves the default empty LocationModel in place.
		if (!src.getLocation().isEmpty()) {
			item.setLocation(src.getLocation());
		}
		// Notice survives only on notice boards: a source marked notice on a board whose use type
		// is not NOTICE gives notice false.
		item.setNotice(src.isNotice() && board.getConfiguration().getUseType() == BoardUseType.NOTICE);
		return item;
	}
	
	@Override
	public String getAppUniqueKey() {
		return appUniqueKey;
	}

	@Override
	public void setAppUniqueKey(String appUniqueKey) {
		this.appUniqueKey = appUniqueKey;
	}
	
	@Override
	public String refreshAppUniqueKey() {
		appUniqueKey = UniqueRequestUtil.newKey();
		return appUniqueKey;
	}
	
	@Override
	public boolean isIdentical(UniqueRequestable obj) {
		// Compares every field except the key by borrowing the other request's key for one equals
		// call, then putting its own back.
		String tmp = appUniqueKey;
		appUniqueKey = obj.getAppUniqueKey();
		boolean result = equals(obj);
		appUniqueKey = tmp;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof WritePostRequestModel) {
			WritePostRequestModel m = (WritePostRequestModel) obj;
			// media uses List.equals, so the same items in another order do not match; text,
			// title, media, location and key are compared null-safely.
			return cafeId == m.cafeId
				&& type == m.type
				&& ((text == null) ? m.text == null : text.equals(m.text))
				&& ((title == null) ? m.title == null : title.equals(m.title))
				&& boardId == m.boardId
				&& openable == m.openable
				&& hot == m.hot
				&& notice == m.notice
				&& ((media == null) ? m.media == null : media.equals(m.media))
				&& ((location == null) ? m.location == null : location.equals(m.location))
				&& ((appUniqueKey == null) ? m.appUniqueKey == null : appUniqueKey.equals(m.appUniqueKey));
		} else {
			return false;
		}
	}
}
