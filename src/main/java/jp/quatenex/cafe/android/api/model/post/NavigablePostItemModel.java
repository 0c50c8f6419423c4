/*
 * Holds one post together with its neighbours for sliding between posts. That means previous,
 * current and next PostItemModel instances, a SlideType, notification types for each neighbour,
 * and two paging cursors. It can be filled from an org.json JSONObject or a Jackson stream, and
 * the static valueOf factories create an empty instance and then populate it. Parceling stores the
 * enums through getCode and getValue, while JSON reading maps them by name and type. Emptiness
 * depends only on the current item.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.enums.NotificationType;
import jp.quatenex.cafe.android.enums.SlideType;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigablePostItemModel extends AbstractBaseModel implements JacksonPopulatable {

    private static final long serialVersionUID = 5130095065915622596L;

    private SlideType type;

    private PostItemModel prevItem;

    private PostItemModel item;

    private PostItemModel nextItem;

    private NotificationType prevNotificationType;

    private NotificationType nextNotificationType;

    private long previousCursor;

    private long nextCursor;

    /**
     * All three items start as non-null empty posts and both enums start as UNDEFINED, so getters
     * return usable values before any populate call.
     */
    public NavigablePostItemModel() {
        type = SlideType.UNDEFINED;

        prevItem = new PostItemModel();

        item = new PostItemModel();

        nextItem = new PostItemModel();

        prevNotificationType = NotificationType.UNDEFINED;

        nextNotificationType = NotificationType.UNDEFINED;

        previousCursor = 0;

        nextCursor = 0;
    }

    /**
     * Reads in the order writeToParcel writes. The enums are restored with fromCode and fromValue,
     * matching getCode and getValue on the write side; the JSON mapping is not used here.
     */
    public NavigablePostItemModel(Parcel in) {
        type = SlideType.fromCode(in.readString());

        prevItem = (PostItemModel)PostItemModel.class.cast(in.readParcelable(PostItemModel.class.getClassLoader()));

        item = (PostItemModel)PostItemModel.class.cast(in.readParcelable(PostItemModel.class.getClassLoader()));

        nextItem = (PostItemModel)PostItemModel.class.cast(in.readParcelable(PostItemModel.class.getClassLoader()));

        prevNotificationType = NotificationType.fromValue(in.readString());

        nextNotificationType = NotificationType.fromValue(in.readString());

        previousCursor = in.readLong();

        nextCursor = in.readLong();
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(type.getCode());

        dest.writeParcelable(prevItem, flag);

        dest.writeParcelable(item, flag);

        dest.writeParcelable(nextItem, flag);

        dest.writeString(prevNotificationType.getValue());

        dest.writeString(nextNotificationType.getValue());

        dest.writeLong(previousCursor);

        dest.writeLong(nextCursor);
    }

    @Override
    public boolean isEmpty() {
        // The neighbours are ignored: only a missing or empty current item makes the model empty.
        return item == null || item.isEmpty();
    }

    public SlideType getType() {
        return type;
    }

    public void setType(SlideType type) {
        this.type = type;
    }

    public PostItemModel getPrevItem() {
        return prevItem;
    }

    public void setPrevItem(PostItemModel prevItem) {
        this.prevItem = prevItem;
    }

    public PostItemModel getItem() {
        return item;
    }

    public void setItem(PostItemModel item) {
        this.item = item;
    }

    public PostItemModel getNextItem() {
        return nextItem;
    }

    public void setNextItem(PostItemModel nextItem) {
        this.nextItem = nextItem;
    }

    public long getPreviousCursor() {
        return previousCursor;
    }

    public void setPreviousCursor(long previousCursor) {
        this.previousCursor = previousCursor;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setPrevNotificationType(NotificationType prevNotificationType) {
        this.prevNotificationType = prevNotificationType;
    }

    public NotificationType getPrevNotificationType() {
        return prevNotificationType;
    }

    public void setNextNotificationType(NotificationType nextNotificationType) {
        this.nextNotificationType = nextNotificationType;
    }

    public NotificationType getNextNotificationType() {
        return nextNotificationType;
    }

    /**
     * Uses opt accessors, so absent keys give an empty string or a null object instead of
     * throwing. What each enum factory and PostItemModel.valueOf return for those values decides
     * the resulting field.
     */
    public void populate(JSONObject json) throws JSONException {
        setType(SlideType.fromName(json.optString("type")));

        setPrevItem(PostItemModel.valueOf(json.optJSONObject("prevItem")));

        setItem(PostItemModel.valueOf(json.optJSONObject("item")));

        setNextItem(PostItemModel.valueOf(json.optJSONObject("nextItem")));

        setPrevNotificationType(NotificationType.fromType(json.optString("prevNotificationType")));

        setNextNotificationType(NotificationType.fromType(json.optString("nextNotificationType")));

        // Both cursors arrive as strings and are converted by NumericUtils.valueOfLong.
        setPreviousCursor(NumericUtils.valueOfLong(json.optString("previousCursor")));

        setNextCursor(NumericUtils.valueOfLong(json.optString("nextCursor")));
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        String key;
        // Expects the parser on the object's opening brace. Nested objects go to parseObject,
        // arrays are skipped whole and scalars go to parseValue. The loop then continues from
        // wherever each handler leaves the parser.
        for (; parser.nextToken() != JsonToken.END_OBJECT;) {
            key = parser.getCurrentName();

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
     * Hands the parser to PostItemModel.valueOf while it sits on the nested object's opening
     * brace; that call reads the object for the matching slot. Other objects are skipped so the
     * outer loop stays aligned.
     */
    private void parseObject(JsonParser parser, String key) throws JsonParseException, IOException {
        if (key.equals("item")) {
            setItem(PostItemModel.valueOf(parser));
        } else if (key.equals("prevItem")) {
            setPrevItem(PostItemModel.valueOf(parser));
        } else if (key.equals("nextItem")) {
            setNextItem(PostItemModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    /**
     * Unknown scalar keys are ignored. Enum values go through fromName and fromType, the same
     * mapping as the JSONObject path.
     */
    private void parseValue(JsonParser parser, String key) throws IOException, JsonParseException {
        if (key.equals("type")) {
            setType(SlideType.fromName(parser.getText()));
        } else if (key.equals("prevNotificationType")) {
            setPrevNotificationType(NotificationType.fromType(parser.getText()));
        } else if (key.equals("nextNotificationType")) {
            setNextNotificationType(NotificationType.fromType(parser.getText()));
        } else if (key.equals("previousCursor")) {
            setPreviousCursor(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("nextCursor")) {
            setNextCursor(NumericUtils.valueOfLong(parser.getText()));
        }
    }

    public static NavigablePostItemModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        NavigablePostItemModel item = new NavigablePostItemModel();
        item.populate(parser);
        return item;
    }

    public static NavigablePostItemModel valueOf(JSONObject json) throws JSONException {
        NavigablePostItemModel item = new NavigablePostItemModel();
        item.populate(json);
        return item;
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads in writeToParcel's order.
     */
    public static final Parcelable.Creator<NavigablePostItemModel> CREATOR = new Parcelable.Creator<NavigablePostItemModel>() {
        public NavigablePostItemModel createFromParcel(Parcel in) {
            return new NavigablePostItemModel(in);
        }

        public NavigablePostItemModel[] newArray(int size) {
            return new NavigablePostItemModel[size];
        }
    };
}
