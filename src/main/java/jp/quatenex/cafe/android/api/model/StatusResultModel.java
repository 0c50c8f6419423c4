/*
 * Wraps the single "result" string returned by an API call. It is filled either from an org.json
 * object or by streaming through Jackson, and it travels between components as a Parcel. Each
 * valueOf factory creates an empty instance and delegates to the matching populate method, and
 * parceling carries only result.
 */
package jp.quatenex.cafe.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusResultModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {

    private static final long serialVersionUID = 3775512287430174454L;

    private String result;

    public static final Parcelable.Creator<StatusResultModel> CREATOR = new Parcelable.Creator<StatusResultModel>() {
        @Override
        public StatusResultModel createFromParcel(Parcel source) {
            return new StatusResultModel(source);
        }

        @Override
        public StatusResultModel[] newArray(int size) {
            return new StatusResultModel[size];
        }
    };

    public StatusResultModel() {
        result = "";
    }

    /**
     * Reads only result, mirroring writeToParcel, which writes only result; the two must change
     * together.
     */
    public StatusResultModel(Parcel in) {
        result = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int bitMask) {
        dest.writeString(result);
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return this.result;
    }

    /**
     * Empty while result is still the "" from the default constructor, or when an empty value was
     * received.
     */
    @Override
    public boolean isEmpty() {
        return result.equals("");
    }

    /**
     * Leaves result unchanged when json is null or has no "result" key.
     */
    public void populate(JSONObject json) throws JSONException {
        if (json != null && json.has("result")) {
            setResult(json.getString("result"));
        }
    }

    @Override
    public void populate(JsonParser jp) throws JsonParseException, IOException {
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                jp.skipChildren(); // skip incompatible
                continue;
            } else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                jp.skipChildren(); // skip incompatible
                continue;
            }

            parseValue(jp, key);
        }
    }

    /**
     * Only the "result" key is used; any other scalar key is ignored.
     */
    private void parseValue(JsonParser jp, String key) throws IOException, JsonParseException {
        if (key.equals("result")) {
            setResult(jp.getText());
        }
    }

    public static StatusResultModel valueOf(JsonParser jp) throws JsonParseException, IOException {
        StatusResultModel item = new StatusResultModel();
        item.populate(jp);
        return item;
    }

    public static StatusResultModel valueOf(JSONObject json) throws JSONException {
        StatusResultModel item = new StatusResultModel();
        item.populate(json);
        return item;
    }
}
