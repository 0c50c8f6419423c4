/*
 * Models one cafe category: name, id, display order, emoji code, status, cafe count, and created
 * and modified timestamps. It is filled from an org.json JSONObject or from a streaming Jackson
 * parser. It passes between Android components as a Parcel, whose field order is fixed jointly by
 * writeToParcel and the Parcel constructor. An id of 0 marks the model as empty.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItemModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {

    private static final long serialVersionUID = 5040013125016562814L;

    private String name;
    private long id;
    /**
     * Only the setter and the Parcel path set cafeCount; neither populate method reads it, so
     * parsed categories keep 0.
     */
    private int cafeCount;
    private int showOrder;
    private int emojiCode;
    private String status;
    /**
     * created and modified stay 0 when the source gives no value for them.
     */
    private long created;
    private long modified;

    public static final Parcelable.Creator<CategoryItemModel> CREATOR = new Parcelable.Creator<CategoryItemModel>() {
        @Override
        public CategoryItemModel createFromParcel(Parcel source) {
            return new CategoryItemModel(source);
        }

        @Override
        public CategoryItemModel[] newArray(int size) {
            return new CategoryItemModel[size];
        }
    };

    // ================================================================
    // Populate
    // ================================================================
    public CategoryItemModel() {
        // The strings start as "" so the getters return non-null before population; the numeric
        // fields default to 0, which isEmpty treats as empty.
        name = "";
        status = "";
    }

    public CategoryItemModel(Parcel in) {

        // Reads exactly the order writeToParcel writes: name, id, cafeCount, showOrder, emojiCode,
        // status, created, modified. A new field must be added at the same position in both.
        name = in.readString();
        id = in.readLong();
        cafeCount = in.readInt();
        showOrder = in.readInt();
        emojiCode = in.readInt();

        status = in.readString();
        created = in.readLong();
        modified = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(id);
        dest.writeInt(cafeCount);
        dest.writeInt(showOrder);
        dest.writeInt(emojiCode);

        dest.writeString(status);
        dest.writeLong(created);
        dest.writeLong(modified);
    }

    @Override
    public boolean isEmpty() {
        // Only the id decides, so a category that has a name but an id of 0 still counts as empty.
        return (0L == id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCafeCount() {
        return cafeCount;
    }

    public void setCafeCount(int cafeCount) {
        this.cafeCount = cafeCount;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public int getEmojiCode() {
        return emojiCode;
    }

    public void setEmojiCode(int emojiCode) {
        this.emojiCode = emojiCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    // ================================================================
    // Mapping Methods
    // ================================================================
    public void populate(JSONObject jsonObject) throws JSONException {
        // Null input leaves the model unchanged. optString gives "" for a missing key, and optInt
        // gives 0 for a missing or non-numeric one, so absent fields become "" or 0 instead of
        // throwing. created and modified are the exception: when their text is empty they keep
        // their previous values.
        if (jsonObject == null) return;

        setName(jsonObject.optString("name"));
        setId(NumericUtils.valueOfLong(jsonObject.optString("id")));
        setShowOrder(jsonObject.optInt("showOrder"));
        setEmojiCode(jsonObject.optInt("emojiCode"));
        setStatus(jsonObject.optString("status"));

        final String created = jsonObject.optString("created");
        if (!NaverCafeStringUtils.isEmpty(created)) setCreated(NumericUtils.valueOfLong(created));

        final String modified = jsonObject.optString("modified");
        if (!NaverCafeStringUtils.isEmpty(modified)) setModified(NumericUtils.valueOfLong(modified));

    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        // The parser must be on the category's START_OBJECT; each pass reads a field name and
        // moves onto its value. Nested objects and arrays are skipped whole, since none of the
        // category fields is structured, and the loop stops at the matching END_OBJECT.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();

            parser.nextToken();
            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parser.skipChildren();
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                parser.skipChildren();
            } else {
                parseValue(parser, key);
            }
        }
    }

    /**
     * Scalar keys not listed here, including cafeCount, are ignored.
     */
    private void parseValue(final JsonParser parser, String key) throws IOException, JsonParseException {
        if (key.equals("name")) {
            setName(parser.getText());
        } else if (key.equals("id")) {
            setId(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("showOrder")) {
            setShowOrder(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("emojiCode")) {
            setEmojiCode(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("status")) {
            setStatus(parser.getText());
        } else if (key.equals("created")) {
            setCreated(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("modified")) {
            setModified(NumericUtils.valueOfLong(parser.getText()));
        }
    }

    /**
     * Starts from a fresh instance so that any field the parser does not set keeps its constructor
     * default.
     */
    public static CategoryItemModel valueOf(final JsonParser parser) throws JsonParseException,	IOException {
        CategoryItemModel item = new CategoryItemModel();
        item.populate(parser);
        return item;
    }

    public static CategoryItemModel valueOf(JSONObject json) throws JSONException {
        CategoryItemModel item = new CategoryItemModel();
        item.populate(json);
        return item;
    }
}
