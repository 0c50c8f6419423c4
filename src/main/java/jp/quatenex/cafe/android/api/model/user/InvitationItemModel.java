/*
 * Holds a record tying a CafeItemModel to two UserModel participants, host and invitee, along with
 * a key, a message, read and success flags, and creation, modification and joined times. It
 * converts from org.json objects and from a Jackson stream, building the nested models through
 * their own valueOf factories. It also converts to and from an Android Parcel, writing superclass
 * state first and then its own fields in a fixed order. An instance counts as empty while its id
 * is 0.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.LongUtils;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationItemModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable, Cloneable {
    private static final long serialVersionUID = 7253924137832800780L;

    /**
     * Only the default constructor sets GENERAL; other values come from the one-argument
     * constructor or setItemType. The value is parcelled by its name().
     */
    public enum ItemType { GENERAL, FOLDED, FOLDED_LOADING }

    private ItemType itemType;
    private long id;
    private long created;
    private long modified;

    private CafeItemModel cafe;
    private long joined;
    private UserModel host;
    private UserModel invitee;
    private String invitationKey;
    private String message;
    private String status;
    private boolean readStatus;
    private boolean success;

    /**
     * Fills every field with a non-null placeholder (empty nested models, empty strings, zeros,
     * false), so getters don't return null before populating; both valueOf factories start from
     * this state.
     */
    public InvitationItemModel() {
        this.itemType = ItemType.GENERAL;
        this.id = 0L;
        this.cafe = new CafeItemModel();
        this.joined = 0L;
        this.host = new UserModel();
        this.invitee = new UserModel();
        this.invitationKey = "";
        this.message = "";
        this.status = "";
        this.readStatus = false;
        this.success = false;
        this.created = 0L;
        this.modified = 0L;
    }

    /**
     * Sets only itemType, so cafe, host, invitee and the strings stay null, the numbers stay 0,
     * and isEmpty is true.
     */
    public InvitationItemModel(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * Reads in exactly the order writeToParcel writes: superclass state through super(in), then
     * itemType as a name turned back into a constant with Enum.valueOf, then the remaining fields.
     * Nested models are read with their own class loaders and cast.
     */
    public InvitationItemModel(Parcel in) {
        super(in);
        this.itemType = Enum.valueOf(ItemType.class, in.readString());
        this.id = in.readLong();
        this.cafe = (CafeItemModel) in.readValue(CafeItemModel.class.getClassLoader());
        this.joined = in.readLong();
        this.host = (UserModel) in.readValue(UserModel.class.getClassLoader());
        this.invitee = (UserModel) in.readValue(UserModel.class.getClassLoader());
        this.invitationKey = in.readString();
        this.message = in.readString();
        this.status = in.readString();
        this.readStatus = PseudoBoolean.toBoolean(in.readByte());
        this.success = PseudoBoolean.toBoolean(in.readByte());
        this.created = in.readLong();
        this.modified = in.readLong();
    }

    /**
     * Any change of field order or type here must be mirrored in the Parcel constructor, or later
     * fields are read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int bitMask) {
        super.writeToParcel(dest, bitMask);
        // itemType is read back first by the Parcel constructor
        dest.writeString(itemType != null ? itemType.name() : null);
        dest.writeLong(id);
        dest.writeValue(cafe);
        dest.writeLong(joined);
        dest.writeValue(host);
        dest.writeValue(invitee);
        dest.writeString(invitationKey);
        dest.writeString(message);
        dest.writeString(status);
        dest.writeByte(PseudoBoolean.toByte(readStatus));
        dest.writeByte(PseudoBoolean.toByte(success));
        dest.writeLong(created);
        dest.writeLong(modified);
    }

    /**
     * Empty depends on the id alone, regardless of other fields; for example, a stream object
     * without an "id" key leaves id at 0.
     */
    @Override
    public boolean isEmpty() {
        return 0L == id;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public void setCreated(long created) {
        this.created = created;
    }

    @Override
    public long getCreated() {
        return created;
    }

    @Override
    public void setModified(long modified) {
        this.modified = modified;
    }

    @Override
    public long getModified() {
        return modified;
    }


    public void setCafe(CafeItemModel cafe) {
        this.cafe = cafe;
    }

    public CafeItemModel getCafe() {
        return cafe;
    }

    public void setJoined(long joined) {
        this.joined = joined;
    }

    public long getJoined() {
        return joined;
    }

    public void setHost(UserModel host) {
        this.host = host;
    }

    public UserModel getHost() {
        return host;
    }

    public void setInvitee(UserModel invitee) {
        this.invitee = invitee;
    }

    public UserModel getInvitee() {
        return invitee;
    }

    public void setInvitationKey(String invitationKey) {
        this.invitationKey = invitationKey;
    }

    public String getInvitationKey() {
        return invitationKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Adds no copying of its own to what super.clone() returns.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        InvitationItemModel myObj = (InvitationItemModel)super.clone();
        return myObj;
    }

    /**
     * Uses the same streaming loop as the other models: it starts on START_OBJECT and ends on its
     * END_OBJECT. Absent keys keep the constructor's placeholders.
     */
    @Override
    public void populate(JsonParser jp) throws JsonParseException, IOException {
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            jp.nextToken();
            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                parseObject(jp, key);
            }
            else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                jp.skipChildren();
            }
            else {
                parseValue(jp, key);
            }
        }
    }

    /**
     * Numeric fields pass getText() to NumericUtils.valueOfLong, so a number and the same number
     * in quotes go through the same text conversion. getBooleanValue throws for non-boolean
     * tokens.
     */
    private void parseValue(JsonParser jp, String key) throws IOException, JsonParseException {
        if (key.equals("id")) {
            setId(NumericUtils.valueOfLong(jp.getText()));
        }
        else if (key.equals("readStatus")) {
            setReadStatus(jp.getBooleanValue());
        }
        else if (key.equals("invitationKey")) {
            setInvitationKey(jp.getText());
        }
        else if (key.equals("created")) {
            setCreated(NumericUtils.valueOfLong(jp.getText()));
        }
        else if (key.equals("modified")) {
            setModified(NumericUtils.valueOfLong(jp.getText()));
        }
        else if (key.equals("joined")) {
            setJoined(NumericUtils.valueOfLong(jp.getText()));
        }
        else if (key.equals("message")) {
            setMessage(jp.getText());
        }
        else if (key.equals("success")) {
            setSuccess(jp.getBooleanValue());
        }
    }

    /**
     * Any nested object other than host, invitee or cafe is skipped whole, so the outer loop
     * resumes at the next field name.
     */
    private void parseObject(JsonParser jp, String key) throws JsonParseException, IOException {
        if (key.equals("host")) {
            setHost(UserModel.valueOf(jp));
        }
        else if (key.equals("invitee")) {
            setInvitee(UserModel.valueOf(jp));
        }
        else if (key.equals("cafe")) {
            setCafe(CafeItemModel.valueOf(jp));
        }
        else {
            jp.skipChildren();
        }
    }

    /**
     * Unlike the streaming path, this requires the cafe, host and invitee keys: getJSONObject
     * throws JSONException when one is missing or not an object, after id (and any earlier fields)
     * have already changed. The other keys use optString or optBoolean, which give "" and false
     * when absent. A null json throws NullPointerException.
     */
    public void populate(JSONObject json) throws JSONException {
        setId(LongUtils.valueOf(json.optString("id")));
        setCafe(CafeItemModel.valueOf(json.getJSONObject("cafe")));
        setJoined(LongUtils.valueOf(json.optString("joined")));
        setHost(UserModel.valueOf(json.getJSONObject("host")));
        setInvitee(UserModel.valueOf(json.getJSONObject("invitee")));
        setReadStatus(json.optBoolean("readStatus"));
        setInvitationKey(json.optString("invitationKey"));
        setMessage(json.optString("message"));
        setSuccess(json.optBoolean("success"));
        setCreated(LongUtils.valueOf(json.optString("created")));
        setModified(LongUtils.valueOf(json.optString("modified")));
    }

    public static InvitationItemModel valueOf(JsonParser jp) throws JsonParseException, IOException {
        InvitationItemModel item = new InvitationItemModel();
        item.populate(jp);
        return item;
    }

    /**
     * A JSONException from populate propagates, so no partly filled model is returned.
     */
    public static InvitationItemModel valueOf(JSONObject json) throws JSONException {
        InvitationItemModel item = new InvitationItemModel();
        item.populate(json);
        return item;
    }

    /**
     * Android recreates instances through this field, and createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<InvitationItemModel> CREATOR = new Parcelable.Creator<InvitationItemModel>() {
        public InvitationItemModel createFromParcel(Parcel in) {
            return new InvitationItemModel(in);
        }

        public InvitationItemModel[] newArray(int size) {
            return new InvitationItemModel[size];
        }
    };
}
