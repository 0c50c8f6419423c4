/*
 * Holds two per-user counters, posts and cafes, and moves them between JSON responses, Android
 * parcels and callers. The static valueOf factories create a fresh instance and fill it from
 * either an org.json object or a streaming Jackson parser, while CREATOR and writeToParcel carry
 * both counters across process boundaries. Only cafeCount is read from JSON; postCount keeps its
 * zero default unless it is set through its setter or restored from a parcel.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {

    private static final long serialVersionUID = 4243776494921221420L;

    private int postCount = 0;
    private int cafeCount = 0;

    public static final Parcelable.Creator<StatisticsModel> CREATOR = new Parcelable.Creator<StatisticsModel>() {
        @Override
        public StatisticsModel createFromParcel(Parcel source) {
            return new StatisticsModel(source);
        }

        @Override
        public StatisticsModel[] newArray(int size) {
            return new StatisticsModel[size];
        }
    };

    public StatisticsModel() {
    }

    /**
     * Reads the ints in the same order writeToParcel writes them, postCount then cafeCount;
     * changing one order without the other silently swaps the two values.
     */
    public StatisticsModel(Parcel in) {
        postCount = in.readInt();
        cafeCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(postCount);
        out.writeInt(cafeCount);
    }

    @Override
    public boolean isEmpty() {
        // True only when both counters are zero, so a user with 0 posts and 3 cafes is not empty.
        return !(postCount != 0
                || cafeCount != 0);
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getCafeCount() {
        return cafeCount;
    }

    public void setCafeCount(int cafeCount) {
        this.cafeCount = cafeCount;
    }

    public void populate(JSONObject jsonObject) throws JSONException {
        // A null object leaves the model unchanged, while getInt throws JSONException when
        // "cafeCount" is missing or cannot be read as a number.
        if(jsonObject != null) {
            setCafeCount(jsonObject.getInt("cafeCount"));
        }
    }

    /**
     * Expects the parser to sit on the object's START_OBJECT token, so each loop step lands on a
     * field name and then advances to its value; nested objects and arrays are skipped whole so
     * the loop resumes at the next field of this object, and it returns once this object's
     * END_OBJECT is reached.
     */
    @Override
    public void populate(JsonParser jsonParser) throws JsonParseException, IOException {
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                jsonParser.skipChildren();
            } else if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                jsonParser.skipChildren();
            } else {
                parseValue(jsonParser, fieldName);
            }
        }

    }

    private void parseValue(JsonParser jsonParser, String fieldName) throws IOException, JsonParseException {
        // Every other scalar field, including any post count, is ignored here.
        if (fieldName.equals("cafeCount")) {
            setCafeCount(NumericUtils.valueOfInt(jsonParser.getText()));
        }

    }

    public static StatisticsModel valueOf(JsonParser jsonParser) throws JsonParseException, IOException {
        StatisticsModel item = new StatisticsModel();
        item.populate(jsonParser);
        return item;
    }

    public static StatisticsModel valueOf(JSONObject jsonObject) throws JSONException {
        StatisticsModel item = new StatisticsModel();
        item.populate(jsonObject);
        return item;
    }

}
