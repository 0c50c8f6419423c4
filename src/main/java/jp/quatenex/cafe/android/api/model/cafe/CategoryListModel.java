/*
 * Holds a list of category items that can be filled from an org.json object or streamed from a
 * Jackson parser, and passed between Android components as a Parcelable. Both populate paths
 * append to the existing items list rather than replacing it, so populating one instance twice
 * keeps the earlier items too. The streaming path reads the "items" array and a "timestamp" value
 * and skips nested objects and other arrays, while the org.json path reads only "items". The
 * parcel carries only the items list.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {
    private static final long serialVersionUID = 3618668516756599000L;
    public static final Parcelable.Creator<CategoryListModel> CREATOR = new Parcelable.Creator<CategoryListModel>() {

        @Override
        public CategoryListModel createFromParcel(final Parcel source) {
            return new CategoryListModel(source);
        }

        @Override
        public CategoryListModel[] newArray(final int size) {
            return new CategoryListModel[size];
        }
    };

    /**
     * Starts as an empty list so populate and the parcel constructor can append at once; setItems
     * must not be given null, since isEmpty and both populate paths call methods on this list.
     */
    private List<CategoryItemModel> items = new ArrayList<CategoryItemModel>();

    public CategoryListModel() {
    }

    public CategoryListModel(final Parcel in) {
        // readTypedList appends into the list created by the field initializer; the read here must
        // mirror writeToParcel, which writes nothing but this list.
        in.readTypedList(items, CategoryItemModel.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(items);
    }

    @Override
    public boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * Returns the live list, not a copy, so caller changes show up in isEmpty and in what gets
     * parceled.
     */
    public List<CategoryItemModel> getItems() {
        return items;
    }

    public void setItems(final List<CategoryItemModel> items) {
        this.items = items;
    }

    public void populate(final JSONObject json) throws JSONException {
        if (json != null) {
            // getJSONArray throws JSONException when "items" is missing or not an array, while a
            // null json leaves the model untouched.
            JSONArray items = json.getJSONArray("items");
            int limit = items.length();
            for (int i = 0; i < limit; i++) {
                getItems().add(CategoryItemModel.valueOf(items.getJSONObject(i)));
            }
        }
    }

    @Override
    public void populate(final JsonParser parser) throws JsonParseException, IOException {
        // The parser must already sit on this object's START_OBJECT; each pass reads a FIELD_NAME,
        // then its value, and nested objects and arrays are consumed whole so the first END_OBJECT
        // seen is this object's own. For {"timestamp":"123","items":[...]} the first pass goes to
        // parseValue and the second to parseArray.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();
            parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY

            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                // nested objects are skipped
                parser.skipChildren();
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                parseArray(parser, key);
            } else {
                parseValue(parser, key);
            }
        }
    }

    private void parseValue(final JsonParser parser, final String key) throws IOException, JsonParseException {
        if (key.equals("timestamp")) {
            // getText gives the token's text for both string and numeric values, so
            // NumericUtils.valueOfLong receives the same form either way.
            setTimestamp(NumericUtils.valueOfLong(parser.getText()));
        }
    }

    private void parseArray(final JsonParser parser, final String key) throws JsonParseException, IOException {
        if (key.equals("items")) {
            // The callback is invoked per array element, each time reading one CategoryItemModel
            // from the shared parser, which is why parser is final here.
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {

                @Override
                public void execute() throws JsonParseException, IOException {
                    getItems().add(CategoryItemModel.valueOf(parser));
                }
            });
        } else {
            // no matching field name = skip
            parser.skipChildren();
        }
    }

    /**
     * Expects the parser positioned on the START_OBJECT of a category list.
     */
    public static CategoryListModel valueOf(final JsonParser parser) throws JsonParseException, IOException {
        final CategoryListModel item = new CategoryListModel();
        item.populate(parser);
        return item;
    }

    public static CategoryListModel valueOf(final JSONObject json) throws JSONException {
        final CategoryListModel item = new CategoryListModel();
        item.populate(json);
        return item;
    }
}
