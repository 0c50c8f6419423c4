/*
 * Represents a place with an id, coordinates, name, address, objectSrl and distance, readable from
 * org.json or a Jackson stream. Coordinates may arrive as top-level latitude and longitude or
 * nested under point. In the JSONObject path point is applied last and overrides them; in the
 * stream the later key in the document wins. Parceling writes the superclass state first, then
 * this class's fields in a fixed order. isEmpty and equals look only at the coordinates.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable {

    private static final long serialVersionUID = -8039927082957675261L;

    /**
     * Neither populate path sets id; it changes only through setId or a parcel.
     */
    private long id;

    private double latitude;

    private double longitude;

    private String name;

    private String address;

    private String objectSrl;

    private double distance;

    public LocationModel() {
        id = 0;

        latitude = 0;

        longitude = 0;

        name = "";

        address = "";

        objectSrl = "";

        distance = 0;
    }

    /**
     * super(in) must run first because writeToParcel writes the superclass state before these
     * fields.
     */
    public LocationModel(Parcel in) {
        super(in);
        id = in.readLong();

        latitude = in.readDouble();

        longitude = in.readDouble();

        name = in.readString();

        address = in.readString();

        objectSrl = in.readString();

        distance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        dest.writeLong(id);

        dest.writeDouble(latitude);

        dest.writeDouble(longitude);

        dest.writeString(name);

        dest.writeString(address);

        dest.writeString(objectSrl);

        dest.writeDouble(distance);
    }

    @Override
    public boolean isEmpty() {
        // Only an exact (0, 0) pair counts as empty. optDouble gives NaN for a missing key, and
        // NaN never equals 0, so coordinates absent from a JSONObject do not make the model empty.
        return 0 == latitude && 0 == longitude;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setObjectSrl(String objectSrl) {
        this.objectSrl = objectSrl;
    }

    public String getObjectSrl() {
        return this.objectSrl;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * optString returns an empty string and optDouble returns NaN for absent keys, so missing
     * fields do not throw here.
     */
    public void populate(JSONObject json) throws JSONException {
        setAddress(json.optString("address"));

        setName(json.optString("name"));

        setDistance(json.optDouble("distance"));

        setLatitude(json.optDouble("latitude"));

        setLongitude(json.optDouble("longitude"));

        setObjectSrl(json.optString("objectSrl"));

        if (json.has("point")) {
            parsePoint(json.getJSONObject("point"));
        }
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        String key;
        // Expects the parser on the object's opening brace. Nested objects go to parseObject;
        // every other value, arrays included, goes to parseValue.
        for (; parser.nextToken() != JsonToken.END_OBJECT;) {
            key = parser.getCurrentName();

            parser.nextToken();

            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parseObject(parser, key);
            } else {
                parseValue(parser, key);
            }
        }
    }

    private void parseObject(JsonParser parser, String key) throws JsonParseException, IOException {
        if (key.equals("point")) {
            // Walks the point object's name/value pairs until its closing brace. Only latitude and
            // longitude are kept. getDoubleValue throws if either value is not numeric.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String name = parser.getCurrentName();

                parser.nextToken();

                if (name.equals("latitude")) {
                    setLatitude(parser.getDoubleValue());
                } else if (name.equals("longitude")) {
                    setLongitude(parser.getDoubleValue());
                }
            }
        } else {
            parser.skipChildren();
        }
    }

    private void parseValue(JsonParser parser, String key) throws IOException, JsonParseException {
        if (key.equals("name")) {
            setName(parser.getText());
        } else if (key.equals("address")) {
            setAddress(parser.getText());
        } else if (key.equals("distance")) {
            setDistance(parser.getDoubleValue());
        } else if (key.equals("latitude")) {
            setLatitude(parser.getDoubleValue());
        } else if (key.equals("longitude")) {
            setLongitude(parser.getDoubleValue());
        } else if (key.equals("objectSrl")) {
            setObjectSrl(parser.getText());
        } else {
            // Arrays arrive here too, because populate only branches on objects. skipChildren
            // consumes an array whole and does nothing on a scalar.
            parser.skipChildren();
        }
    }

    public static LocationModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        LocationModel item = new LocationModel();
        item.populate(parser);
        return item;
    }

    public static LocationModel valueOf(JSONObject json) throws JSONException {
        LocationModel item = new LocationModel();
        item.populate(json);
        return item;
    }

    /**
     * A point missing either key yields an empty string, which Double.valueOf rejects with
     * NumberFormatException.
     */
    public void parsePoint(JSONObject jsonObject) throws JSONException {
        setLatitude(Double.valueOf(jsonObject.optString("latitude")));

        setLongitude(Double.valueOf(jsonObject.optString("longitude")));
    }

    public static final Parcelable.Creator<LocationModel> CREATOR = new Parcelable.Creator<LocationModel>() {
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Id, name, address and distance are ignored. Two locations are equal when both
        // coordinates match exactly as doubles; null or another type gives false.
        boolean result = false;
        if (o instanceof LocationModel) {
            LocationModel model = (LocationModel)o;
            if (this.latitude == model.latitude && this.longitude == model.longitude) {
                result = true;
            }
        }
        return result;
    }
}
