/*
 * Models one notification entry: its id, read state, type, the users involved with a unique-user
 * count, the related post, and an ItemType. A Jackson streaming parser fills it by routing each
 * field by token kind to parseValue, parseObject or parseArray; an org.json JSONObject fills it in
 * one pass instead. The Parcel form writes superclass state first, then the fields in a fixed
 * order that the Parcel constructor reads back. The created and modified timestamps are set
 * through setters inherited from AbstractStatusHolderModel.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.enums.NotificationType;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.LongUtils;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationItemModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable, Cloneable {
    private static final long serialVersionUID = -8593326865028773800L;

    public enum ItemType {
        GENERAL,
        FOLDED,
        FOLDED_LOADING;
    }

    private ItemType itemType;
    private long                                id;
    private String                              status;
    private boolean                             readStatus;
    private List<NotificationUserItemModel>     notificationUsers;
    private NotificationType                    notificationType;
    private PostItemModel                       post;
    private int                                 uniqueUsersCount;

    /**
     * Gives every field a non-null default, so a fresh instance has an empty list that parsing can
     * append to and a non-null post.
     */
    public NotificationItemModel(){
        itemType = ItemType.GENERAL;
        id = 0;
        status = "";
        readStatus = false;
        notificationUsers = new ArrayList<NotificationUserItemModel>();
        notificationType = NotificationType.UNDEFINED;
        post = new PostItemModel();
        uniqueUsersCount = 0;
    }

    /**
     * Sets only itemType; the other fields keep Java defaults, so notificationUsers, post, status
     * and notificationType are null and id is 0, rather than the values the no-argument
     * constructor assigns.
     */
    public NotificationItemModel(ItemType itemType){
        super();
        this.itemType = itemType;
    }

    /**
     * Reads superclass state first, then each field in writeToParcel's order. itemType is restored
     * by enum name with valueOf, which throws IllegalArgumentException for a name not in ItemType.
     * readValue returns Object, hence the cast; a written null post comes back as null.
     */
    public NotificationItemModel(Parcel in) {
        super(in);

        itemType = ItemType.valueOf(in.readString());
        id = in.readLong();
        status = in.readString();
        readStatus = PseudoBoolean.toBoolean(in.readByte());
        notificationUsers = new ArrayList<NotificationUserItemModel>();
        in.readTypedList(notificationUsers, NotificationUserItemModel.CREATOR);
        notificationType = NotificationType.fromValue(in.readString());
        post = PostItemModel.class.cast(in.readValue(PostItemModel.class.getClassLoader()));
        uniqueUsersCount = in.readInt();
    }

    public static final Creator<NotificationItemModel> CREATOR = new Creator<NotificationItemModel>()
    {
        @Override
        public NotificationItemModel createFromParcel(Parcel source) {
            return new NotificationItemModel(source);
        }

        @Override
        public NotificationItemModel[] newArray(int size) {
            return new NotificationItemModel[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int bitMask) {
        super.writeToParcel(dest, bitMask);

        dest.writeString(itemType.toString());
        dest.writeLong(id);
        dest.writeString(status);
        dest.writeByte(PseudoBoolean.toByte(readStatus));
        dest.writeTypedList(notificationUsers);
        // A null notificationType is written as UNDEFINED.
        dest.writeString((notificationType != null ? notificationType : NotificationType.UNDEFINED).getValue());
        dest.writeValue(post);
        dest.writeInt(uniqueUsersCount);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && (0 == id);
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

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setNotificationUsers(List<NotificationUserItemModel> notificationUsers) {
        this.notificationUsers = notificationUsers;
    }

    public List<NotificationUserItemModel> getNotificationUsers() {
        return notificationUsers;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setPost(PostItemModel post) {
        this.post = post;
    }

    public PostItemModel getPost() {
        return post;
    }

    public void setUniqueUsersCount(int uniqueUsersCount) {
        this.uniqueUsersCount = uniqueUsersCount;
    }

    public int getUniqueUsersCount() {
        return uniqueUsersCount;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        NotificationItemModel myObj = (NotificationItemModel) super.clone();

        return myObj;
    }


    @Override
    public void populate(final JsonParser parser) throws JsonParseException, IOException {
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();
            parser.nextToken();

            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parseObject(parser, key);
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                parseArray(parser, key);
            } else {
                parseValue(parser, key);
            }
        }
    }

    /**
     * Handles scalar fields by key and ignores the rest. id, created, modified and
     * uniqueUsersCount are read as text and converted by NumericUtils, so both a JSON number and a
     * quoted number reach the converter. readStatus needs a real boolean token, and
     * getBooleanValue throws JsonParseException otherwise.
     */
    private void parseValue(JsonParser parser, String key) throws IOException, JsonParseException {
        if (key.equals("id")) {
            setId(NumericUtils.valueOfLong(parser.getText()));
        } else if(key.equals("readStatus")) {
            setReadStatus(parser.getBooleanValue());
        } else if(key.equals("notificationType")) {
            setNotificationType(NotificationType.fromValue(parser.getText()));
        } else if(key.equals("created")) {
            setCreated(NumericUtils.valueOfLong(parser.getText()));
        } else if(key.equals("modified")) {
            setModified(NumericUtils.valueOfLong(parser.getText()));
        } else if(key.equals("uniqueUsersCount")) {
            setUniqueUsersCount(NumericUtils.valueOfInt(parser.getText()));
        }
    }

    /**
     * A post object is handed to PostItemModel.valueOf with the parser on its START_OBJECT. Any
     * other object is skipped to its END_OBJECT, so its fields are not read as this item's.
     */
    private void parseObject(JsonParser parser, String key) throws JsonParseException, IOException {
        if (key.equals("post")) {
            setPost(PostItemModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    /**
     * Each notificationUsers element is parsed and appended to the current list, so entries add to
     * whatever the list already holds; other arrays are skipped whole.
     */
    private void parseArray(final JsonParser parser, String key) throws JsonParseException, IOException {
        if (key.equals("notificationUsers")) {
            JacksonIterater.iterateArray(parser, new  JacksonIterater.IteratorMethod() {

                @Override
                public void execute() throws JsonParseException, IOException {
                    NotificationUserItemModel item = NotificationUserItemModel.valueOf(parser);
                    getNotificationUsers().add(item);

                }
            });
        } else {
            parser.skipChildren();
        }
    }

    /**
     * Unlike the Jackson path, this sets id, readStatus, notificationType, created, modified and
     * uniqueUsersCount on every call, using optString's empty string or optInt's 0 for missing
     * keys. json must be non-null. notificationUsers replaces the list rather than appending, and
     * post changes only when its key exists.
     */
    public void populate(JSONObject json) throws JSONException {
        // Primitive values
        setId(LongUtils.valueOf(json.optString("id")));
        setReadStatus(json.optBoolean("readStatus"));

        // Nested objects
        if (json.has("notificationUsers")) {
            // getJSONArray throws JSONException when the value is not an array, and the cast below
            // throws ClassCastException for any element that is not an object.
            JSONArray notificationUsersArray = json.getJSONArray("notificationUsers");

            List<NotificationUserItemModel> notificationUsers = new ArrayList<NotificationUserItemModel>();

            for (int i = 0, l = notificationUsersArray.length(); i < l; i++) {
                NotificationUserItemModel item = NotificationUserItemModel.valueOf((JSONObject) notificationUsersArray.get(i));
                notificationUsers.add(item);
            }

            setNotificationUsers(notificationUsers);
        }
        if (json.has("post")) {
            setPost(PostItemModel.valueOf(json.getJSONObject("post")));
        }

        // Enum
        setNotificationType(NotificationType.fromValue(json.optString("notificationType")));

        setCreated(LongUtils.valueOf(json.optString("created")));
        setModified(LongUtils.valueOf(json.optString("modified")));

        setUniqueUsersCount(json.optInt("uniqueUsersCount"));
    }

    public static NotificationItemModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        NotificationItemModel item = new NotificationItemModel();
        item.populate(parser);
        return item;
    }

    public static NotificationItemModel valueOf(JSONObject json) throws JSONException {
        NotificationItemModel item = new NotificationItemModel();
        item.populate(json);
        return item;
    }

}
