/*
 * Models one membership request to a cafe: who asked, for which cafe, the request and processing
 * messages, its status, membership type and timestamps. valueOf builds a default instance and
 * populate fills it from a JSON object, sending nested objects to parseObject and scalars to
 * parseValue, and skipping arrays. The same model is written to and rebuilt from a Parcel. There,
 * nested models go through writeValue and readValue and the two enums travel as ordinals, so both
 * sides must keep the same field order and enum declarations.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.api.model.cafe.ActivityCafeModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.enums.ApprovalStatus;
import jp.quatenex.cafe.android.enums.MembershipType;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ApprovalUserModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {

	private static final long serialVersionUID = -6477514486258376934L;


	private long id;
	private String applyMessage;
	private CafeItemModel approvalCafe;	// 유저가 가입 신청한 Cafe 정보
	private ApprovalStatus approvalType;
	private UserModel requester;	// 유저 정보
	private long created;
	private long modified;
	private ActivityCafeModel userActivityCafe;
	private String processMessage;
	private MembershipType membershipType;


	/********************************************************************************************************
	 * Parcelable 습니다.
	 ********************************************************************************************************/
	public ApprovalUserModel() {
		// Defaults give every reference field a non-null value, so a model whose JSON lacks a key
		// still returns an object or empty string from its getter; approvalType starts as APPROVED
		// and membershipType as NONE.
		id = 0;
		applyMessage = "";
		approvalCafe = new CafeItemModel();
		approvalType = ApprovalStatus.APPROVED;
		requester = new UserModel();
		created = 0;
		modified = 0;
		userActivityCafe = new ActivityCafeModel();
		processMessage = "";
		membershipType = MembershipType.NONE;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(id);
		dest.writeString(applyMessage);
		// writeValue records the runtime type of each nested model so readValue can rebuild it;
		// these classes must be types Parcel.writeValue accepts, such as Parcelable.
		dest.writeValue(approvalCafe);
		// Enums are stored by ordinal, so reordering or inserting constants in ApprovalStatus or
		// MembershipType changes what an existing parcel decodes to.
		dest.writeInt(approvalType.ordinal());
		dest.writeValue(requester);
		dest.writeLong(created);
		dest.writeLong(modified);
		dest.writeValue(userActivityCafe);
		dest.writeString(processMessage);
		dest.writeInt(membershipType.ordinal());
	}

	public static final Parcelable.Creator<ApprovalUserModel> CREATOR = new Parcelable.Creator<ApprovalUserModel>() {
		@Override
		public ApprovalUserModel createFromParcel(Parcel source) {
			return new ApprovalUserModel(source);
		}

		@Override
		public ApprovalUserModel[] newArray(int size) {
			return new ApprovalUserModel[size];
		}
	};


	// 내부 변환 생성자
	public ApprovalUserModel(Parcel in) {

		// Does not call the default constructor: every field is assigned here, in the same order
		// writeToParcel wrote them.
		id = in.readLong();
		applyMessage = in.readString();
		// Class.cast throws ClassCastException if the parcel holds a different type at this
		// position, as happens when write and read orders drift apart.
		approvalCafe = CafeItemModel.class.cast(in.readValue(CafeItemModel.class.getClassLoader()));
		// An ordinal outside values() throws ArrayIndexOutOfBoundsException.
		approvalType = ApprovalStatus.values()[in.readInt()];
		requester = UserModel.class.cast(in.readValue(UserModel.class.getClassLoader()));
		created = in.readLong();
		modified = in.readLong();
		userActivityCafe = ActivityCafeModel.class.cast(in.readValue(ActivityCafeModel.class.getClassLoader()));
		processMessage = in.readString();
		membershipType = MembershipType.values()[in.readInt()];
	}

	/********************************************************************************************************
	 * Getter/Setter 습니다.
	 ********************************************************************************************************/
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getApplyMessage() {
		return applyMessage;
	}
	public void setApplyMessage(String applyMessage) {
		this.applyMessage = applyMessage;
	}
	public CafeItemModel getApprovalCafe() {
		return approvalCafe;
	}
	public void setApprovalCafe(CafeItemModel approvalCafe) {
		this.approvalCafe = approvalCafe;
	}
	public ApprovalStatus getApprovalType() {
		return approvalType;
	}
	public void setApprovalType(ApprovalStatus approvalType) {
		this.approvalType = approvalType;
	}
	public UserModel getRequester() {
		return requester;
	}
	public void setRequester(UserModel requester) {
		this.requester = requester;
	}
	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
	}
	public long getModified() {
		return modified;
	}
	public void setModified(long modified) {
		this.modified = modified;
	}
	public ActivityCafeModel getUserActivityCafe() {
		return userActivityCafe;
	}
	public void setUserActivityCafe(ActivityCafeModel userActivityCafe) {
		this.userActivityCafe = userActivityCafe;
	}
	public String getProcessMessage() {
		return processMessage;
	}
	public void setProcessMessage(String processMessage) {
		this.processMessage = processMessage;
	}
	public MembershipType getMembershipType() {
		return membershipType;
	}
	public void setMembershipType(MembershipType membershipType) {
		this.membershipType = membershipType;
	}



	/********************************************************************************************************
	 * Populatable 습니다.
	 ********************************************************************************************************/
	@Override
	public void populate(JsonParser jp) throws JsonParseException, IOException {
		// Expects the parser on START_OBJECT; the field name is taken before advancing to its
		// value, and the loop stops at the matching END_OBJECT.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();

			jp.nextToken();
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				parseObject(jp, key);
			} else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				// Arrays carry nothing this model keeps, so they are skipped whole.
				jp.skipChildren();
			} else {
				parseValue(jp, key);
			}
		}
	}

	private void parseObject(JsonParser jp, String key) throws JsonParseException, IOException {
		// Each nested valueOf is handed the parser on the nested START_OBJECT, and its result
		// replaces the default model set by the constructor.
		if (key.equals("approvalCafe")) setApprovalCafe(CafeItemModel.valueOf(jp));
		else if (key.equals("requester")) setRequester(UserModel.valueOf(jp));
		else if (key.equals("userActivityCafe")) setUserActivityCafe(ActivityCafeModel.valueOf(jp));
		else {
			// Unknown nested objects are skipped so their fields are not read as this object's
			// keys.
			jp.skipChildren();
		}
	}

	private void parseValue(JsonParser jp, String key) throws IOException, JsonParseException {
		// Unknown scalar keys fall through with no action, which is enough because a scalar is a
		// single token; the status is looked up by name via byName and the membership type by code
		// via byCode.
		if (key.equals("id")) setId(NumericUtils.valueOfLong(jp.getText()));
		else if (key.equals("applyMessage")) setApplyMessage(jp.getText());
		else if (key.equals("approvalType")) setApprovalType(ApprovalStatus.byName(jp.getText()));
		else if (key.equals("created")) setCreated(NumericUtils.valueOfLong(jp.getText()));
		else if (key.equals("modified")) setModified(NumericUtils.valueOfLong(jp.getText()));
		else if (key.equals("processMessage")) setProcessMessage(jp.getText());
		else if (key.equals("membershipType")) setMembershipType(MembershipType.byCode(jp.getText()));
	}

	public static ApprovalUserModel valueOf(JsonParser jp) throws JsonParseException, IOException {
		ApprovalUserModel item = new ApprovalUserModel();
		item.populate(jp);
		return item;
	}


	@Override
	public boolean isEmpty() {
		// Uses the timestamps as the marker of real data: a model whose JSON gave an id but no
		// created or modified value still reports empty.
		return (0 == created && 0 == modified);
	}


}
