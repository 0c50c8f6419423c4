/*
 * Holds the users a summon request failed for, filled either from an org.json JSONObject or by
 * streaming a Jackson parser, and carried across Android parcels. Both populate paths append to
 * failUsers rather than replace it, and each static valueOf wraps a fresh instance around one
 * populate call. On the parcel side, only failUsers is written and read back, in the same
 * typed-list form.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummonResultModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable {
	private static final long serialVersionUID = 1744641261087877608L;
	public static final Parcelable.Creator<SummonResultModel> CREATOR = new Parcelable.Creator<SummonResultModel>() {
		public SummonResultModel createFromParcel(Parcel source) {
			return new SummonResultModel(source);
		}

		public SummonResultModel[] newArray(int size) {
			return new SummonResultModel[size];
		}
	};
	/**
	 * Starts as an empty list so populate and the Parcel constructor can append to it;
	 * setFailUsers replaces the list object.
	 */
	private List<UserModel> failUsers = new ArrayList<UserModel>();

	public SummonResultModel() {
	}

	public SummonResultModel(Parcel in) {
		// The field initializer has already run, so readTypedList fills that empty list in the
		// order writeToParcel wrote it.
		in.readTypedList(failUsers, UserModel.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(failUsers);
	}

	public void setFailUsers(List<UserModel> failUsers) {
		this.failUsers = failUsers;
	}

	public List<UserModel> getFailUsers() {
		return failUsers;
	}

	public void populate(JSONObject json) throws JSONException {
		// optJSONArray gives null when the key is missing or not an array, and the list is then
		// left unchanged.
		JSONArray array = json.optJSONArray("failUsers");
		if (array != null) {
			for (int i = 0; i < array.length(); i ++) {
				getFailUsers().add(UserModel.valueOf(array.optJSONObject(i)));
			}
		}
	}

	@Override
	public void populate(final JsonParser parser) throws JsonParseException, IOException {
		// Expects the parser on this model's START_OBJECT; each pass reads a field name, advances
		// to its value, and the loop stops at the matching END_OBJECT.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String key = parser.getCurrentName();
			parser.nextToken();
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				parseArray(parser, key);
			} else {
				// skipChildren passes over a nested object whole and does nothing for a scalar, so
				// the next pass lands on the next field name.
				parser.skipChildren();
			}
		}
	}

	private void parseArray(final JsonParser parser, String key)	throws JsonParseException, IOException {
		// Arrays under any other key are skipped whole; for failUsers, each element is parsed by
		// UserModel.valueOf and appended in array order.
		if (key.equals("failUsers")) {
			JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
				@Override
				public void execute() throws JsonParseException, IOException {
					getFailUsers().add(UserModel.valueOf(parser));
				}
			});
		} else {
			parser.skipChildren();
		}
	}

	public static SummonResultModel valueOf(JsonParser parser) throws JsonParseException, IOException {
		SummonResultModel item = new SummonResultModel();
		item.populate(parser);
		return item;
	}

	public static SummonResultModel valueOf(JSONObject json) throws JSONException {
		SummonResultModel item = new SummonResultModel();
		item.populate(json);
		return item;
	}
}
