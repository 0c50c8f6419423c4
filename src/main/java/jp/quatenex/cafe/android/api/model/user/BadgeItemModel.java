/*
 * Holds unread badge counts and their last-modified times for two groups of categories, along with
 * a user name, a device token and a sound flag. The notification group covers comment,
 * joinpost_comment, like and summon; the note group covers invitation, admin operation, cafe join
 * request and cafe join response. Instances are filled from server JSON, either through a
 * streaming Jackson parser or through an org.json object. They are carried between Android
 * components as a Parcel, so the Parcel constructor and writeToParcel must read and write fields
 * in the same order. calcNotificationCount and calcNoteCount each sum one group.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.LongUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeItemModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {

	private static final long serialVersionUID = -1842747247892555541L;

	/**
	 * One count per badge category, filled from the totalCount or count of the matching array
	 * element. A category missing from the input keeps its previous value, which is zero on a
	 * fresh instance.
	 */
	private int commentCount;
	private int joinPostCommentCount;
	private int likeCount;
	private int summonCount;
	private int invitationCount;
	private int noteAdminOperationCount;
	private int noteCafeJoinRequestCount;
	private int noteCafeJoinResponseCount;

	/**
	 * Last-modified time for each category, set together with the count of the same category.
	 */
	private long commentModifiedTime;
	private long joinPostModifiedTime;
	private long likeModifiedTime;
	private long summonModifiedTime;
	private long invitationModifiedTime;
	private long noteAdminOperationModifiedTime;
	private long noteCafeJoinRequestModifiedTime;
	private long noteCafeJoinResponseModifiedTime;

	private String userName;
	/**
	 * Neither populate method sets deviceToken or isSoundable, so they change only through their
	 * setters or the Parcel constructor.
	 */
	private String deviceToken;
	private boolean isSoundable;

	/**
	 * Sets every count and time to zero and both strings to "", so isEmpty returns true for a
	 * newly built instance whatever isSoundable holds.
	 */
	public BadgeItemModel() {

		this.setCommentCount(0);
		this.setJoinPostCommentCount(0);
		this.setLikeCount(0);
		this.setSummonCount(0);
		this.setInvitationCount(0);
		this.setNoteAdminOperationCount(0);
		this.setNoteCafeJoinRequestCount(0);
		this.setNoteCafeJoinResponseCount(0);

		this.setCommentModifiedTime(0);
		this.setJoinPostModifiedTime(0);
		this.setLikeModifiedTime(0);
		this.setSummonModifiedTime(0);
		this.setInvitationModifiedTime(0);
		this.setNoteAdminOperationModifiedTime(0L);
		this.setNoteCafeJoinRequestModifiedTime(0L);
		this.setNoteCafeJoinResponseModifiedTime(0L);

		this.setUserName("");
		this.setDeviceToken("");
		this.setSoundable(false);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: eight ints, eight longs, two
	 * strings and one byte. Adding, removing or reordering a field on only one side shifts every
	 * later read.
	 */
	public BadgeItemModel(Parcel in) {
		this.setCommentCount(in.readInt());
		this.setJoinPostCommentCount(in.readInt());
		this.setLikeCount(in.readInt());
		this.setSummonCount(in.readInt());
		this.setInvitationCount(in.readInt());
		this.setNoteAdminOperationCount(in.readInt());
		this.setNoteCafeJoinRequestCount(in.readInt());
		this.setNoteCafeJoinResponseCount(in.readInt());

		this.setCommentModifiedTime(in.readLong());
		this.setJoinPostModifiedTime(in.readLong());
		this.setLikeModifiedTime(in.readLong());
		this.setSummonModifiedTime(in.readLong());
		this.setInvitationModifiedTime(in.readLong());
		this.setNoteAdminOperationModifiedTime(in.readLong());
		this.setNoteCafeJoinRequestModifiedTime(in.readLong());
		this.setNoteCafeJoinResponseModifiedTime(in.readLong());
		this.setUserName(in.readString());
		this.setDeviceToken(in.readString());
		// Decodes the byte that writeToParcel produced with PseudoBoolean.toByte, so the two
		// conversions must stay paired.
		this.setSoundable(PseudoBoolean.toBoolean(in.readByte()));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(commentCount);
		dest.writeInt(joinPostCommentCount);
		dest.writeInt(likeCount);
		dest.writeInt(summonCount);
		dest.writeInt(invitationCount);
		dest.writeInt(noteAdminOperationCount);
		dest.writeInt(noteCafeJoinRequestCount);
		dest.writeInt(noteCafeJoinResponseCount);

		dest.writeLong(commentModifiedTime);
		dest.writeLong(joinPostModifiedTime);
		dest.writeLong(likeModifiedTime);
		dest.writeLong(summonModifiedTime);
		dest.writeLong(invitationModifiedTime);
		dest.writeLong(noteAdminOperationModifiedTime);
		dest.writeLong(noteCafeJoinRequestModifiedTime);
		dest.writeLong(noteCafeJoinResponseModifiedTime);
		dest.writeString(userName);
		dest.writeString(deviceToken);
		// Written last, so it must also be read last in the Parcel constructor.
		dest.writeByte(PseudoBoolean.toByte(isSoundable));

	}

	@Override
	public boolean isEmpty() {
		// Returns true only when every count and every time is zero and both userName and
		// deviceToken equal "". A null string makes it false, and isSoundable is not checked.
		return this.invitationCount == 0
				&& this.commentCount == 0
				&& this.joinPostCommentCount == 0
				&& this.likeCount == 0
				&& this.summonCount == 0
				&& this.invitationCount == 0
				&& this.noteAdminOperationCount == 0
				&& this.noteCafeJoinRequestCount == 0
				&& this.noteCafeJoinResponseCount == 0
				&& 0 == this.invitationModifiedTime
				&& 0 == this.commentModifiedTime
				&& 0 == this.joinPostModifiedTime
				&& 0 == this.likeModifiedTime
				&& 0 == this.summonModifiedTime
				&& 0 == this.noteAdminOperationModifiedTime
				&& 0 == this.noteCafeJoinResponseModifiedTime
				&& 0 == this.noteCafeJoinRequestModifiedTime
				&& "".equals(this.userName)
				&& "".equals(this.deviceToken);
	}

	/**
	 * Sums the four notification-group counts; for example, comment 2, joinpost_comment 1, like 3
	 * and summon 0 give 6. The note-group counts are not included.
	 */
	public int calcNotificationCount() {
		return getCommentCount() + getJoinPostCommentCount() + getLikeCount() + getSummonCount();
	}

	/**
	 * Sums the four note-group counts, so invitation 1, admin operation 0, join request 2 and join
	 * response 1 give 4.
	 */
	public int calcNoteCount() {
		return getInvitationCount() + getNoteAdminOperationCount() + getNoteCafeJoinRequestCount()
				+ getNoteCafeJoinResponseCount();
	}

	public void setInvitationCount(int invitationCount) {
		this.invitationCount = invitationCount;
	}

	public int getInvitationCount() {
		return invitationCount;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public String getDeviceToken() {
		return this.deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getJoinPostCommentCount() {
		return joinPostCommentCount;
	}

	public void setJoinPostCommentCount(int joinPostCommentCount) {
		this.joinPostCommentCount = joinPostCommentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getSummonCount() {
		return summonCount;
	}

	public void setSummonCount(int summonCount) {
		this.summonCount = summonCount;
	}

	public long getInvitationModifiedTime() {
		return invitationModifiedTime;
	}

	public void setInvitationModifiedTime(long invitationModifiedTime) {
		this.invitationModifiedTime = invitationModifiedTime;
	}

	public long getCommentModifiedTime() {
		return commentModifiedTime;
	}

	public void setCommentModifiedTime(long commentModifiedTime) {
		this.commentModifiedTime = commentModifiedTime;
	}

	public long getJoinPostModifiedTime() {
		return joinPostModifiedTime;
	}

	public void setJoinPostModifiedTime(long joinPostModifiedTime) {
		this.joinPostModifiedTime = joinPostModifiedTime;
	}

	public long getLikeModifiedTime() {
		return likeModifiedTime;
	}

	public void setLikeModifiedTime(long likeModifiedTime) {
		this.likeModifiedTime = likeModifiedTime;
	}

	public long getSummonModifiedTime() {
		return summonModifiedTime;
	}

	public void setSummonModifiedTime(long summonModifiedTime) {
		this.summonModifiedTime = summonModifiedTime;
	}

	public boolean isSoundable() {
		return isSoundable;
	}

	public void setSoundable(boolean isSoundable) {
		this.isSoundable = isSoundable;
	}

	public long getNoteAdminOperationModifiedTime() {
		return noteAdminOperationModifiedTime;
	}

	public void setNoteAdminOperationModifiedTime(long note_adm_operation) {
		this.noteAdminOperationModifiedTime = note_adm_operation;
	}

	public long getNoteCafeJoinRequestModifiedTime() {
		return noteCafeJoinRequestModifiedTime;
	}

	public void setNoteCafeJoinRequestModifiedTime(long note_warn_request_modified_time) {
		this.noteCafeJoinRequestModifiedTime = note_warn_request_modified_time;
	}

	public long getNoteCafeJoinResponseModifiedTime() {
		return noteCafeJoinResponseModifiedTime;
	}

	public void setNoteCafeJoinResponseModifiedTime(long note_warn_request_modified_time) {
		this.noteCafeJoinResponseModifiedTime = note_warn_request_modified_time;
	}

	/**
	 * Required by Parcelable; it rebuilds each instance through the Parcel constructor.
	 */
	public static final Creator<BadgeItemModel> CREATOR = new Creator<BadgeItemModel>() {

		@Override
		public BadgeItemModel createFromParcel(Parcel source) {
			return new BadgeItemModel(source);
		}

		@Override
		public BadgeItemModel[] newArray(int size) {
			return new BadgeItemModel[size];
		}

	};

	@Override
	public void populate(JsonParser parser) throws JsonParseException, IOException {

		String key;

		while ((parser.nextToken()) != JsonToken.END_OBJECT) {
			key = parser.getCurrentName();
			parser.nextToken();
			if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
				parser.skipChildren();
			} else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				parseArray(parser, key);
			} else {
				parseValue(parser, key);
			}
		}
	}

	/**
	 * Only userName is kept; other scalar fields are ignored. A scalar is a single token, so
	 * nothing needs skipping to keep the stream aligned.
	 */
	private void parseValue(JsonParser parser, String key) throws IOException, JsonParseException {
		if (key.equals("userName")) {
			this.setUserName(parser.getText());
		}
	}

	/**
	 * Handles the two badge arrays, mapping each element's type, compared case-insensitively, to
	 * one category. Unknown types are ignored, and a later element of the same type overwrites an
	 * earlier one. Any other array is skipped with skipChildren, which moves to its matching
	 * END_ARRAY so that populate's next nextToken reads the following field name.
	 */
	private void parseArray(final JsonParser parser, String key) throws JsonParseException, IOException {
		if (key.equals("notificationBadgeInfos")) {
			JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {

				@Override
				public void execute() throws JsonParseException, IOException {
					// Builds one element from the parser at the current array element; the
					// variable name begins with a capital letter but is still a local.
					BadgeItemInnerModel BadgeItemInner = BadgeItemInnerModel.valueOf(parser);
					if ("comment".equalsIgnoreCase(BadgeItemInner.getType())) {
						setCommentCount(BadgeItemInner.getCount());
						setCommentModifiedTime(BadgeItemInner.getModifiedTime());
					} else if ("joinpost_comment".equalsIgnoreCase(BadgeItemInner.getType())) {
						setJoinPostCommentCount(BadgeItemInner.getCount());
						setJoinPostModifiedTime(BadgeItemInner.getModifiedTime());
					} else if ("like".equalsIgnoreCase(BadgeItemInner.getType())) {
						setLikeCount(BadgeItemInner.getCount());
						setLikeModifiedTime(BadgeItemInner.getModifiedTime());
					} else if ("summon".equalsIgnoreCase(BadgeItemInner.getType())) {
						setSummonCount(BadgeItemInner.getCount());
						setSummonModifiedTime(BadgeItemInner.getModifiedTime());
					}
				}
			});
		} else if (key.equals("noteBadgeInfos")) {
			// Same pattern as the notification array, but it matches the four note-group types
			// instead.
			JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {

				@Override
				public void execute() throws JsonParseException, IOException {
					BadgeItemInnerModel BadgeItemInner = BadgeItemInnerModel.valueOf(parser);
					if ("note_invitation".equalsIgnoreCase(BadgeItemInner.getType())) {
						setInvitationCount(BadgeItemInner.getCount());
						setInvitationModifiedTime(BadgeItemInner.getModifiedTime());
					} else if ("note_admin_operation".equalsIgnoreCase(BadgeItemInner.getType())) {
						setNoteAdminOperationCount(BadgeItemInner.getCount());
						setNoteAdminOperationModifiedTime(BadgeItemInner.getModifiedTime());
					} else if ("note_cafe_join_request".equalsIgnoreCase(BadgeItemInner.getType())) {
						setNoteCafeJoinRequestCount(BadgeItemInner.getCount());
						setNoteCafeJoinRequestModifiedTime(BadgeItemInner.getModifiedTime());
					} else if ("note_cafe_join_response".equalsIgnoreCase(BadgeItemInner.getType())) {
						setNoteCafeJoinResponseCount(BadgeItemInner.getCount());
						setNoteCafeJoinResponseModifiedTime(BadgeItemInner.getModifiedTime());
					}
				}
			});
		} else {
			// Reached for arrays under any other key.
			parser.skipChildren();
		}
	}

	/**
	 * org.json counterpart of the streaming populate, but it reads element keys notificationType,
	 * totalCount and modifiedTime. Unlike the streaming path, getJSONArray throws JSONException
	 * when either array is absent. A missing type or count falls back to "" or 0 through optString
	 * and optInt, and unmatched types leave fields untouched.
	 */
	public void populate(JSONObject object) throws JSONException {

		JSONArray notificationBadgeInfos = object.getJSONArray("notificationBadgeInfos");
		JSONObject e;
		int length = notificationBadgeInfos.length();
		for (int i = 0; i < length; i++) {
			e = notificationBadgeInfos.getJSONObject(i);
			String type = e.optString("notificationType");
			int totalCount = e.optInt("totalCount");
			// The time arrives as a string and is converted with LongUtils.valueOf.
			long modifiedTime = LongUtils.valueOf(e.optString("modifiedTime"));
			if ("comment".equalsIgnoreCase(type)) {
				setCommentCount(totalCount);
				setCommentModifiedTime(modifiedTime);
			} else if ("joinpost_comment".equalsIgnoreCase(type)) {
				setJoinPostCommentCount(totalCount);
				setJoinPostModifiedTime(modifiedTime);
			} else if ("like".equalsIgnoreCase(type)) {
				setLikeCount(totalCount);
				setLikeModifiedTime(modifiedTime);
			} else if ("summon".equalsIgnoreCase(type)) {
				setSummonCount(totalCount);
				setSummonModifiedTime(modifiedTime);
			}
		}
		// Read only after the notification loop has finished. If this array is missing, the
		// exception leaves the notification-group fields already updated while the note group is
		// unchanged.
		JSONArray noteBadgeInfos = object.getJSONArray("noteBadgeInfos");
		length = noteBadgeInfos.length();
		for (int i = 0; i < length; i++) {
			e = noteBadgeInfos.getJSONObject(i);
			String type = e.optString("notificationType");
			int totalCount = e.optInt("totalCount");
			long modifiedTime = LongUtils.valueOf(e.optString("modifiedTime"));
			if ("note_invitation".equalsIgnoreCase(type)) {
				setInvitationCount(totalCount);
				setInvitationModifiedTime(modifiedTime);
			} else if ("note_admin_operation".equalsIgnoreCase(type)) {
				setNoteAdminOperationCount(totalCount);
				setNoteAdminOperationModifiedTime(modifiedTime);
			} else if ("note_cafe_join_request".equalsIgnoreCase(type)) {
				setNoteCafeJoinRequestCount(totalCount);
				setNoteCafeJoinRequestModifiedTime(modifiedTime);
			} else if ("note_cafe_join_response".equalsIgnoreCase(type)) {
				setNoteCafeJoinResponseCount(totalCount);
				setNoteCafeJoinResponseModifiedTime(modifiedTime);
			}
		}

		// optString returns "" when userName is absent, keeping the empty-string default that
		// isEmpty checks.
		this.setUserName(object.optString("userName"));
	}

	/**
	 * Starts from a default instance, so every category absent from the stream stays zero and
	 * deviceToken stays "".
	 */
	public static BadgeItemModel valueOf(JsonParser parser) throws JsonParseException, IOException {
		BadgeItemModel BadgeItemModel = new BadgeItemModel();
		BadgeItemModel.populate(parser);
		return BadgeItemModel;
	}

	/**
	 * Same as the parser variant, but it propagates JSONException when either badge array is
	 * missing.
	 */
	public static BadgeItemModel valueOf(JSONObject object) throws JSONException {
		BadgeItemModel BadgeItemModel = new BadgeItemModel();
		BadgeItemModel.populate(object);
		return BadgeItemModel;
	}

	public int getNoteAdminOperationCount() {
		return noteAdminOperationCount;
	}

	public void setNoteAdminOperationCount(int note_adm_operation) {
		this.noteAdminOperationCount = note_adm_operation;
	}

	public int getNoteCafeJoinRequestCount() {
		return noteCafeJoinRequestCount;
	}

	public void setNoteCafeJoinRequestCount(int note_warn_request) {
		this.noteCafeJoinRequestCount = note_warn_request;
	}

	public int getNoteCafeJoinResponseCount() {
		return noteCafeJoinResponseCount;
	}

	public void setNoteCafeJoinResponseCount(int note_warn_request) {
		this.noteCafeJoinResponseCount = note_warn_request;
	}
}
