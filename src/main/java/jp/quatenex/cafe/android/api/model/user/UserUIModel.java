/*
 * Wraps a UserModel with membership data (membership type, status, creation and modification
 * times) and a UI selection flag. An instance can be filled four ways: by walking a Jackson token
 * stream in populate(JsonParser), by reading an org.json object in populate(JSONObject), by
 * converting an ApprovalUserModel or UserModel, or by rebuilding from a Parcel. The streaming path
 * sends a nested "user" object to UserModel.valueOf and skips arrays. It matches scalar fields by
 * name, storing membership fields on this wrapper and user fields on the held UserModel.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザモデル拡張.<br>
 */
public class UserUIModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, Cloneable {

	private static final long serialVersionUID = -7600140378837609722L;

	private UserModel userModel;
	private String memberShipType;
	private long created;
	private String status;
	private long modified;

	/**
	 * UI-only selection state. It defaults to false and is parcelled as a single byte through
	 * PseudoBoolean.
	 */
	private boolean checked;
	
	public static final String MEMBERSHIP_TYPE_OWNER = "OWNER";

	public UserUIModel() {
		// The UserModel is created up front because parseValue and populate(JSONObject) call
		// getUserModel() setters without a null check.
		checked = false;
		userModel = new UserModel();
		memberShipType = "";
		created = 0;
		status = "";
		modified = 0;
	}

	/**
	 * Android requires this static CREATOR field to recreate the object from a Parcel, and it
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<UserUIModel> CREATOR = new Parcelable.Creator<UserUIModel>() {
		public UserUIModel createFromParcel(Parcel parcel) {
			return new UserUIModel(parcel);
		}

		public UserUIModel[] newArray(int size) {
			return new UserUIModel[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: byte, value, long, long, string. Adding a
	 * field means changing both methods the same way.
	 */
	public UserUIModel(Parcel parcel) {
		checked = PseudoBoolean.toBoolean(parcel.readByte());
		// Uses UserModel's class loader so readValue can rebuild the object written by writeValue.
		userModel = (UserModel) parcel.readValue(UserModel.class.getClassLoader());
		created = parcel.readLong();
		modified = parcel.readLong();
		memberShipType = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(PseudoBoolean.toByte(checked));
		dest.writeValue(userModel);
		dest.writeLong(created);
		dest.writeLong(modified);
		dest.writeString(memberShipType);
	}

	public void setChecked(boolean val) {
		checked = val;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setUserModel(UserModel item) {
		userModel = item;
	}

	public UserModel getUserModel() {
		return userModel;
	}

	// メンバーシップタイプ
	public void setMembershipType(String membershipType) {
		memberShipType = membershipType;
	}

	public String getMembershipType() {
		return memberShipType;
	}
	
	/**
	 * ユーザがこのカフェのオーナーかどうかを判定する.
	 * @return カフェのオーナーの場合はtrue, それ以外の場合はfalse
	 */
	public boolean isOwner() {
		// Calling equals on the constant makes a null membership type return false instead of
		// throwing.
		return MEMBERSHIP_TYPE_OWNER.equals(memberShipType);
	}

	// 作成時間
	public void setCreated(long created) {
		this.created = created;
	}

	public long getCreated() {
		return created;
	}

	// 更新時間
	public void setModified(long modified) {
		this.modified = modified;
	}

	public long getModified() {
		return modified;
	}

	// ステータス
	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		UserUIModel myObj = null;
		// Adds no copying beyond super.clone(), so whether userModel is shared with the copy
		// depends on the base class.
		myObj = (UserUIModel) super.clone();
		return myObj;
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * JSONのパース.<br>
	 */
	public void populate(JsonParser jp) throws JsonParseException, IOException {

		// Expects the parser to sit on this object's START_OBJECT, so each nextToken lands on a
		// field name. It stops at the matching END_OBJECT because nested values are fully consumed
		// below.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jp.getCurrentName();
			// Moves from the field name to its value before deciding how to read it.
			jp.nextToken();
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				parseObject(jp, fieldname);
			} else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				// Arrays are not read and are skipped as a whole so the loop stays at this
				// object's depth.
				jp.skipChildren();
			} else {
				parseValue(jp, fieldname);
			}
		}

	}

	private void parseObject(JsonParser jp, String fieldname) throws JsonParseException, IOException {
		// A "user" object replaces the default UserModel. Flat user fields parsed before it are
		// lost, while those after it land on the new model.
		if (fieldname.equals("user")) {
			setUserModel(UserModel.valueOf(jp));
		} else {
			jp.skipChildren();
		}
	}

	private void parseValue(JsonParser jp, String fieldname) throws IOException, JsonParseException {
		if (fieldname.equals("membershipType")) {
			setMembershipType(jp.getText());
		} else if (fieldname.equals("status")) {
			setStatus(jp.getText());
		} else if (fieldname.equals("created")) {
			// Top-level "created" and "modified" set this wrapper's own timestamps through the
			// numeric helper.
			setCreated(NumericUtils.valueOfLong(jp.getText()));
		} else if (fieldname.equals("modified")) {
			setModified(NumericUtils.valueOfLong(jp.getText()));
		} else if (fieldname.equals("name")) {
			getUserModel().setName(jp.getText());
		} else if (fieldname.equals("description")) {
			getUserModel().setDescription(jp.getText());
		} else if (fieldname.equals("userHash")) {
			getUserModel().setUserHash(jp.getText());
		} else if (fieldname.equals("profileImage")) {
			getUserModel().setProfileImage(jp.getText());
		} else if (fieldname.equals("created")) {
			getUserModel().setCreated(NumericUtils.valueOfLong(jp.getText()));
		} else if (fieldname.equals("modified")) {
			getUserModel().setModified(NumericUtils.valueOfLong(jp.getText()));
		} else if (fieldname.equals("thumbnailUrl")) {
			getUserModel().setThumbnailUrl(jp.getText());
		} else if (fieldname.equals("memberships")) {
			getUserModel().setMemberships(jp.getText());
		} else if (fieldname.equals("joined")) {
			// Reads the token as a JSON boolean, not as text as the other fields are read.
			getUserModel().setJoined(jp.getBooleanValue());
		} else if (fieldname.equals("oid")) {
			getUserModel().setOid(jp.getText());
		}else if (fieldname.equals("highlightName")) {
			getUserModel().setHighLightName(jp.getText());
		}else if (fieldname.equals("highlightTags")) {
			getUserModel().setHighLightTags(jp.getText());
		}
	}

	/**
	 * JSONObjectからのpopulate.<br>
	 */
	public void populate(JSONObject json) throws JSONException {
		// A null object leaves every default from the constructor in place.
		if (json != null) {
			
			if (json.has("membershipType")) {
				setMembershipType(json.optString("membershipType"));
			}
			
			if (json.has("created")) {
				// Parses the string form with Long.valueOf, so a non-numeric value throws
				// NumberFormatException.
				setCreated(Long.valueOf(json.optString("created")));
			}
			
			if (json.has("modified")) {
				setModified(Long.valueOf(json.optString("modified")));
			}
			
			if (json.has("status")) {
				setStatus(json.optString("status"));
			}
			
			// Unlike the membership fields, user fields are set even when the key is missing.
			// optString then yields "" and optBoolean yields false, which overwrites any earlier
			// values.
			getUserModel().setName(json.optString("name"));
			getUserModel().setDescription(json.optString("description"));
			getUserModel().setUserHash(json.optString("userHash"));
			getUserModel().setProfileImage(json.optString("profileImage"));
			getUserModel().setThumbnailUrl(json.optString("thumbnailUrl"));
			getUserModel().setMemberships(json.optString("memberships"));
			getUserModel().setOid(json.optString("oid"));
			getUserModel().setJoined(json.optBoolean("joined"));
			
			getUserModel().setHighLightTags(json.optString("highlightTags"));
			getUserModel().setHighLightName(json.optString("highlightName"));
		}

	}

	public static UserUIModel valueOf(JsonParser jp) throws JsonParseException, IOException {
		UserUIModel item = new UserUIModel();
		item.populate(jp);
		return item;
	}

	public static UserUIModel valueOf(JSONObject json) throws JSONException {
		UserUIModel item = new UserUIModel();
		item.populate(json);
		return item;
	}

	/**
	 * コンバート.<br>
	 */
	public static UserUIModel fromApprovalUserModel(ApprovalUserModel from) {
		// Only the timestamps and requester are taken, so membership type and status stay "" from
		// the constructor.
		UserUIModel item = new UserUIModel();

		item.setCreated(from.getCreated());
		item.setModified(from.getModified());

		item.setUserModel(from.getRequester());

		return item;
	}

	public static UserUIModel fromUserModel(UserModel from) {
		UserUIModel item = new UserUIModel();

		item.setCreated(from.getCreated());
		item.setModified(from.getModified());

		// Stores the given instance itself, so later changes to it are visible through
		// getUserModel().
		item.setUserModel(from);

		return item;
	}

}
