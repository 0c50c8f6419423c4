/*
 * Wraps one CafeObjectStatus value, filled from a streaming JSON parser, a JSONObject or a Parcel.
 * An unset status counts as empty but reads back as NORMAL. Each static valueOf factory creates an
 * instance and calls the matching populate.
 */
package jp.quatenex.cafe.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class CafeObjectStatusModel extends AbstractBaseModel implements
		Parcelable, JacksonPopulatable {
	private static final long serialVersionUID = 3775512287430174454L;

	private CafeObjectStatus status;

	public CafeObjectStatusModel() {
	}

	public CafeObjectStatusModel(Parcel in) {
		String name = in.readString();
		// The parcel holds the constant's name or null. The round trip relies on status.toString()
		// returning that name, and a name with no matching constant makes Enum.valueOf throw
		// IllegalArgumentException.
		status = null == name ? null : CafeObjectStatus.valueOf(name);
	}

	public static final Parcelable.Creator<CafeObjectStatusModel> CREATOR = new Parcelable.Creator<CafeObjectStatusModel>() {
		public CafeObjectStatusModel createFromParcel(Parcel source) {
			return new CafeObjectStatusModel(source);
		}

		public CafeObjectStatusModel[] newArray(int size) {
			return new CafeObjectStatusModel[size];
		}
	};

	public void writeToParcel(Parcel dest, int bitMask) {
		dest.writeString(null == status ? null : status.toString());
	}

	public void setStatus(CafeObjectStatus result) {
		this.status = result;
	}

	public CafeObjectStatus getStatus() {
		// Null falls back to NORMAL, so use isEmpty to tell an unset status from a real NORMAL.
		return null == status ? CafeObjectStatus.NORMAL : status;
	}

	@Override
	public boolean isEmpty() {
		return null == status;
	}

	@Override
	public void populate(JsonParser jp) throws JsonParseException, IOException {
		// Walks the fields of the current object until END_OBJECT. Nested objects and arrays are
		// skipped whole, and only scalar values reach parseValue.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();

			jp.nextToken();

			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				jp.skipChildren();
			} else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				jp.skipChildren();
			} else {
				parseValue(jp, key);
			}
		}
	}

	public void populate(JSONObject json) throws JSONException {
		if (null != json) {
			// Reads the "result" key, while the streaming path reads "commentable"; a null
			// JSONObject leaves the status unset.
			setStatus(CafeObjectStatus.valueOf(json.optString("result")));
		}
	}

	private void parseValue(JsonParser jp, String key) throws IOException,
			JsonParseException {
		if (key.equals("commentable")) {
			setStatus(CafeObjectStatus.valueOf(jp.getText()));
		}
	}

	public static CafeObjectStatusModel valueOf(JsonParser jp)
			throws JsonParseException, IOException {
		CafeObjectStatusModel item = new CafeObjectStatusModel();
		item.populate(jp);
		return item;
	}

	public static CafeObjectStatusModel valueOf(JSONObject json)
			throws JSONException {
		CafeObjectStatusModel item = new CafeObjectStatusModel();
		item.populate(json);
		return item;
	}

}
