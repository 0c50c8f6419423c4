/*
 * Represents one board (its id, name, ordering position, type and timestamps, plus nested
 * authorization, configuration, cafe and owner models) and fills it from org.json, a Jackson
 * stream or a Parcel. The Jackson path walks the input field by field: nested objects go to
 * parseObject, which delegates to each nested model's valueOf, and scalars go to parseValue. The
 * org.json path reads keys directly and is stricter about some of them. Identity rests on id
 * alone, because isEmpty, equals and hashCode look only at it.
 */
package jp.quatenex.cafe.android.api.model.board;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.BoardType;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.LongUtils;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable {

	private static final long serialVersionUID = -6163558450951184632L;
	
	private String name = "";

	private long id = 0; // int64

	private int position = 0;

	/**
	 * Starts as UNDEFINED. The org.json path replaces it with MIX when no type key is present,
	 * while the Jackson path leaves it as it is.
	 */
	private BoardType boardType = BoardType.UNDEFINED;

	private long lastPosted = 0L;
	
	private long lastModified = 0L;

	/**
	 * Nested models start as empty instances rather than null, so their getters return non-null
	 * until a setter or Parcel read stores something else.
	 */
	private AuthorizationModel authorization = new AuthorizationModel();

	private ConfigurationModel configuration = new ConfigurationModel();
	
	private CafeItemModel cafe = new CafeItemModel();
	
	private UserModel owner = new UserModel();
	
	public final static Parcelable.Creator<BoardModel> CREATOR = new Parcelable.Creator<BoardModel>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public BoardModel createFromParcel(Parcel source) {
			return new BoardModel(source);
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public BoardModel[] newArray(int size) {
			return new BoardModel[size];
		}
	};

	/**
	 * Default constructor.
	 */
	public BoardModel() {
		super();
	}

	public BoardModel(Parcel in) {
		// Superclass state comes first because writeToParcel writes it first; every field after it
		// must then be read in the same order it was written.
		super(in);
		name = in.readString();
		id = in.readLong();
		position = in.readInt();
		// BoardType travels as its string value and is turned back into a type with fromValue.
		boardType = BoardType.fromValue(in.readString());
		lastPosted = in.readLong();
		lastModified = in.readLong();
		// readValue rebuilds the nested Parcelable written by writeValue, using the class loader
		// of the expected type; each cast depends on the matching write order.
		authorization = (AuthorizationModel) in.readValue(AuthorizationModel.class.getClassLoader());
		configuration = (ConfigurationModel) in.readValue(ConfigurationModel.class.getClassLoader());
		cafe = (CafeItemModel) in.readValue(CafeItemModel.class.getClassLoader());
		owner= (UserModel) in.readValue(UserModel.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeLong(id);
		dest.writeInt(position);
		dest.writeString(boardType.getValue());
		dest.writeLong(lastPosted);
		dest.writeLong(lastModified);
		dest.writeValue(authorization);
		dest.writeValue(configuration);
		dest.writeValue(cafe);
		dest.writeValue(owner);
	}

	@Override
	public boolean isEmpty() {
		// An id of 0 counts as no board, whatever the other fields hold.
		return (0 == id);
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param boardType
	 */
	public void setBoardType(BoardType boardType) {
		this.boardType = boardType;
	}

	/**
	 * @return boardType
	 */
	public BoardType getBoardType() {
		return boardType;
	}

	public void setLastPosted(long lastPosted) {
		this.lastPosted = lastPosted;
	}

	public long getLastPosted() {
		return lastPosted;
	}

	/**
	 * @param authorization
	 */
	public void setAuthorization(AuthorizationModel authorization) {
		this.authorization = authorization;
	}

	/**
	 * @return authorization
	 */
	public AuthorizationModel getAuthorization() {
		return authorization;
	}

	/**
	 * @param configuration
	 */
	public void setConfiguration(ConfigurationModel configuration) {
		this.configuration = configuration;
	}

	/**
	 * @return configuration
	 */
	public ConfigurationModel getConfiguration() {
		return configuration;
	}

	/**
   * @param owner : owner to set
   */
  public void setOwner(UserModel owner) {
    this.owner = owner;
  }

  /**
   * @return owner
   */
  public UserModel getOwner() {
    return owner;
  }

  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  public long getLastModified() {
    return lastModified;
  }

  /**
	 * @return cafe
	 */
	public CafeItemModel getCafe() {
		return cafe;
	}

	/**
	 * @param cafe cafe to set
	 */
	public void setCafe(CafeItemModel cafe) {
		this.cafe = cafe;
	}

	// - PARSING -------------------------------------------------------------

	@Override
	public void populate(JsonParser parser) throws JsonParseException, IOException {
		// Uses the same loop as the nested models: the parser starts on this object's START_OBJECT
		// and stops after its END_OBJECT, and arrays are skipped whole.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			// current token is now pointing on field name
			String fieldName = parser.getCurrentName();

			// assign next token to get a value of the field
			parser.nextToken();

			// is the value an object?
			if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
				parseObject(parser, fieldName);
			} else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				// get rid of arrays
				parser.skipChildren();
			} else {
				// parse into fields
				parseValue(parser, fieldName);
			}
		}
	}
	
	/**
	 * Each nested valueOf consumes its object up to and including its END_OBJECT, so the outer
	 * loop resumes at the next field name. Unknown objects are skipped with skipChildren to keep
	 * that position correct.
	 */
	private void parseObject(JsonParser parser, String fieldName) throws JsonParseException, IOException {
		if (fieldName.equals("cafe")) {
			setCafe(CafeItemModel.valueOf(parser));
		} else if (fieldName.equals("configuration")) {
			setConfiguration(ConfigurationModel.valueOf(parser));
		} else if (fieldName.equals("authorization")) {
			setAuthorization(AuthorizationModel.valueOf(parser));
		} else if (fieldName.equals("owner")) {
		  setOwner(UserModel.valueOf(parser));
		} else {
			parser.skipChildren();
		}
	}
	
	/**
	 * 
	 * @param parser
	 * @param fieldName
	 * @throws IOException
	 * @throws JsonParseException
	 */
	private void parseValue(JsonParser parser, String fieldName) throws IOException, JsonParseException {
		// Numeric fields are read as text with getText and then converted, while position uses
		// getIntValue and so expects a JSON number. Both "boardType" and "type" set the type, and
		// if both appear, the later one in the stream wins. Unknown names are ignored.
		if (fieldName.equals("id")) {
			setId(NumericUtils.valueOfLong(parser.getText()));
		} else if (fieldName.equals("name")) {
			setName(parser.getText());
		} else if (fieldName.equals("lastModified")) {
	    setLastModified(NumericUtils.valueOfLong(parser.getText()));
		} else if (fieldName.equals("position")) {
			setPosition(parser.getIntValue());
		} else if (fieldName.equals("boardType")) {
			setBoardType(BoardType.fromValue(parser.getText()));
		} else if (fieldName.equals("type")) {
			setBoardType(BoardType.fromValue(parser.getText()));
		} else if (fieldName.equals("lastPosted")) {
	    setLastPosted(NumericUtils.valueOfLong(parser.getText()));
		} else if (fieldName.equals("status")) {
			setStatus(CafeObjectStatus.valueOf(parser.getText()));
		} else if (fieldName.equals("created")) {
			setCreated(NumericUtils.valueOfLong(parser.getText()));
		} else if (fieldName.equals("modified")) {
			setModified(NumericUtils.valueOfLong(parser.getText()));
		}
	}


	/**
	 * A null object leaves the model unchanged. position is read with getInt, so a missing or
	 * non-integer position throws JSONException; the other scalars go through optString and
	 * tolerate a missing key.
	 */
	public void populate(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		setName(json.optString("name"));
		setId(LongUtils.valueOf(json.optString("id")));
		// lastModified and lastPosted default to "0" when missing. By contrast, id, created and
		// modified pass on whatever optString returns, which is an empty string for a missing key.
		setLastModified(LongUtils.valueOf(json.optString("lastModified", "0")));
		setPosition(json.getInt("position"));
		// "boardType" takes priority over "type" here, unlike the Jackson path where field order
		// decides. With neither key present, MIX is forced and logged.
		if (json.has("boardType")) {
			setBoardType(BoardType.fromValue(json.optString("boardType")));	
		} else if (json.has("type")) {
			setBoardType(BoardType.fromValue(json.optString("type")));	
		} else {
			Logger.d("Board type info. is missing - coercing to default value (MIX)");
			setBoardType(BoardType.MIX);
		}
		setLastPosted(LongUtils.valueOf(json.optString("lastPosted", "0")));

		setStatus(CafeObjectStatus.valueOf(json.optString("status")));
		setCreated(LongUtils.valueOf(json.optString("created")));
		setModified(LongUtils.valueOf(json.optString("modified")));

		// Nested objects are replaced only when their key exists; otherwise the defaults built at
		// construction stay.
		if (json.has("configuration")) {
			setConfiguration(ConfigurationModel.valueOf(json.getJSONObject("configuration")));
		}

		if (json.has("cafe")) {
			setCafe(CafeItemModel.valueOf(json.getJSONObject("cafe")));
		}

		if (json.has("authorization")) {
			setAuthorization(AuthorizationModel.valueOf(json.getJSONObject("authorization")));
		}

		if (json.has("owner")) {
		  setOwner(UserModel.valueOf(json.getJSONObject("owner")));
		}
	}

	public static BoardModel valueOf(JsonParser parser) throws JsonParseException, IOException {
		BoardModel item = new BoardModel();
		item.populate(parser);
		return item;
	}

	public static BoardModel valueOf(JSONObject json) throws JSONException {
		BoardModel item = new BoardModel();
		item.populate(json);
		return item;
	}

	@Override
	public boolean equals(Object object) {
		// Only id is compared, which keeps equals consistent with hashCode, since hashCode also
		// uses only id.
		return (object instanceof BoardModel) && (this.id == ((BoardModel) object).getId());
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, the same mix Long.hashCode uses. For example,
		// id 4294967297 (0x100000001) gives 0x100000001 ^ 0x1 = 0x100000000, which casts to the
		// int 0.
		return (int) (id ^ (id >>> 32));
	}

}
