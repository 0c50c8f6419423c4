/*
 * Describes one member's detail: membership level and type, plus nested user, activity-cafe and
 * approval-history models, with created and modified times held through AbstractStatusHolderModel
 * setters. The Jackson populate loop walks the current object's fields. It sends nested objects to
 * parseObject, skips every array, and passes scalar values to parseValue. In the parcel, the
 * superclass's fields come first, so the Parcel constructor calls super(in) before reading its own
 * fields in the order writeToParcel writes them.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.cafe.ActivityCafeModel;
import jp.quatenex.cafe.android.enums.MembershipType;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MemberDetailModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable {

  private static final long serialVersionUID = -6601405169666253886L;

  public static final Parcelable.Creator<MemberDetailModel> CREATOR = new Parcelable.Creator<MemberDetailModel>() {
    public MemberDetailModel createFromParcel(Parcel source) {
      return new MemberDetailModel(source);
    }

    public MemberDetailModel[] newArray(int size) {
      return new MemberDetailModel[size];
    }
  };

  private int membershipLevel;
  private MembershipType membershipType;

  private UserModel userModel;
  private ActivityCafeModel userActivityCafe;
  private ApprovalUserModel approvalHistory;

  /**
   * Starts every nested model as a fresh instance and the type as NONE, so the getters return
   * non-null values before any population.
   */
  public MemberDetailModel() {
    membershipLevel = 0;
    membershipType = MembershipType.NONE;

    userModel = new UserModel();
    userActivityCafe = new ActivityCafeModel();

    approvalHistory = new ApprovalUserModel();
  }

  /**
   * super(in) must run first because super.writeToParcel writes its fields before this class's
   * fields.
   */
  public MemberDetailModel(Parcel in) {
    super(in);
    membershipLevel = in.readInt();
    // The type is restored by ordinal, so writer and reader need the same MembershipType constant
    // order. An out-of-range value throws ArrayIndexOutOfBoundsException.
    membershipType = MembershipType.values()[in.readInt()];
    // Pairs with writeValue. The model's own class loader is passed so the nested object can be
    // re-created on read, and a null written by writeValue comes back as null.
    userModel = (UserModel) in.readValue(UserModel.class.getClassLoader());
    userActivityCafe = (ActivityCafeModel) in.readValue(ActivityCafeModel.class.getClassLoader());
    approvalHistory = (ApprovalUserModel) in.readValue(ApprovalUserModel.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(membershipLevel);
    dest.writeInt(membershipType.ordinal());
    dest.writeValue(userModel);
    dest.writeValue(userActivityCafe);
    dest.writeValue(approvalHistory);
  }

  public int getMembershipLevel() {
    return membershipLevel;
  }

  public void setMembershipLevel(int membershipLevel) {
    this.membershipLevel = membershipLevel;
  }

  public MembershipType getMembershipType() {
    return membershipType;
  }

  public void setMembershipType(MembershipType membershipType) {
    this.membershipType = membershipType;
  }

  public UserModel getUserModel() {
    return userModel;
  }

  public void setUserModel(UserModel userModel) {
    this.userModel = userModel;
  }

  public ActivityCafeModel getUserActivityCafe() {
    return userActivityCafe;
  }

  public void setUserActivityCafe(ActivityCafeModel userActivityCafe) {
    this.userActivityCafe = userActivityCafe;
  }

  public ApprovalUserModel getApprovalHistory() {
    return approvalHistory;
  }

  public void setApprovalHistory(ApprovalUserModel approvalHistory) {
    this.approvalHistory = approvalHistory;
  }

  public static MemberDetailModel valueOf(JsonParser parser) throws JsonParseException, IOException {
    MemberDetailModel item = new MemberDetailModel();
    item.populate(parser);
    return item;
  }

  /**
   * Unlike the invitation list, this loop skips arrays and routes nested objects to parseObject.
   * Each branch consumes its whole value before the next field name is read.
   */
  public void populate(final JsonParser parser) throws JsonParseException, IOException {
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String key = parser.getCurrentName();
      parser.nextToken();
      if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
        parseObject(parser, key);
      } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
        parser.skipChildren();
      } else {
        parseValue(parser, key);
      }
    }
  }

  /**
   * Unknown object keys are skipped with skipChildren, which keeps the parser at this object's
   * level so the loop sees the next field name.
   */
  private void parseObject(final JsonParser parser, String key) throws JsonParseException, IOException {
    if (key.equals("user")) {
      setUserModel(UserModel.valueOf(parser));
    } else if (key.equals("userActivityCafe")) {
      setUserActivityCafe(ActivityCafeModel.valueOf(parser));
    } else if (key.equals("approvalHistory")) {
      setApprovalHistory(ApprovalUserModel.valueOf(parser));
    } else {
      parser.skipChildren();
    }
  }

  /**
   * Protected so that a subclass can add keys. Both timestamps are parsed as longs and stored
   * through the inherited setters, while membershipType is looked up by code.
   */
  protected void parseValue(final JsonParser parser, String key) throws IOException, JsonParseException {
    if (key.equals("membershipLevel")) {
      this.setMembershipLevel(NumericUtils.valueOfInt(parser.getText()));
    } else if (key.equals("membershipType")) {
      this.setMembershipType(MembershipType.byCode(parser.getText()));
    } else if (key.equals("created")) {
      this.setCreated(NumericUtils.valueOfLong(parser.getText()));
    } else if (key.equals("modified")) {
      this.setModified(NumericUtils.valueOfLong(parser.getText()));
    }
  }
}
