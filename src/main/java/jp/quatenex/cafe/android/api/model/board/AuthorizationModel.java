/*
 * Holds the three membership-type strings that govern reading, writing and commenting on a board,
 * and moves them between three forms: an org.json object, a Jackson streaming parser and an
 * Android Parcel. The static valueOf factories build a fresh instance and hand it to the matching
 * populate method, which fills only the fields it finds. The Parcel constructor and writeToParcel
 * must keep the same field order (readable, then writable, then commentable), or values land in
 * the wrong fields.
 */
package jp.quatenex.cafe.android.api.model.board;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {

	private static final long serialVersionUID = 8530470146048952507L;

	/**
	 * ADMINISTRATOR and MEMBER are membership values the type fields can be compared with; nothing
	 * in this class checks the fields against them.
	 */
	public final static String ADMINISTRATOR = "ADMINISTRATOR";

	public final static String MEMBER = "MEMBER";
	
	/**
	 * An empty string marks a field as not set, and isEmpty relies on all three starting as "".
	 */
	private String readableMembershipType = "";
	
	private String writableMembershipType = "";
	
	private String commentableMembershipType="";
	
	public final static Parcelable.Creator<AuthorizationModel> CREATOR = new Parcelable.Creator<AuthorizationModel>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public AuthorizationModel createFromParcel(Parcel source) {
			return new AuthorizationModel(source);
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public AuthorizationModel[] newArray(int size) {
			return new AuthorizationModel[size];
		}
	};

	/**
	 * Default constructor.
	 */
	public AuthorizationModel() {
		super();
	}

	/**
	 * Reads in the exact order writeToParcel writes, so reordering one means reordering the other.
	 */
	public AuthorizationModel(Parcel in) {
		readableMembershipType = in.readString();
		writableMembershipType = in.readString();
		commentableMembershipType = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(readableMembershipType);
		dest.writeString(writableMembershipType);
		dest.writeString(commentableMembershipType);
	}

	@Override
	public boolean isEmpty() {
		// True only while all three fields are still "". A field read back as null from a Parcel
		// counts as set, because "".equals(null) is false.
		return "".equals(readableMembershipType) && "".equals(writableMembershipType) && "".equals(commentableMembershipType);
	}

	public String getReadableMembershipType() {
		return readableMembershipType;
	}

	public void setReadableMembershipType(String readableMembershipType) {
		this.readableMembershipType = readableMembershipType;
	}

	public String getWritableMembershipType() {
		return writableMembershipType;
	}

	public void setWritableMembershipType(String writableMembershipType) {
		this.writableMembershipType = writableMembershipType;
	}

	public String getCommentableMembershipType() {
		return commentableMembershipType;
	}
	
	public void setCommentableMembershipType(String commentableMembershipType) {
    this.commentableMembershipType = commentableMembershipType;
  }

	/**
	 * A null object leaves the model unchanged. readableMembershipType is skipped when it is
	 * absent or JSON null, and commentableMembershipType only when it is absent.
	 * writableMembershipType is read with getString, which throws JSONException when the key is
	 * missing, so that key is required on this path.
	 */
	public void populate(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return;
		}
		if (!jsonObject.isNull("readableMembershipType")) {
			setReadableMembershipType(jsonObject.getString("readableMembershipType"));
		}
		setWritableMembershipType(jsonObject.getString("writableMembershipType"));
		if (jsonObject.has("commentableMembershipType")) {
		  setCommentableMembershipType(jsonObject.getString("commentableMembershipType"));
		}
		
	}

	@Override
	public void populate(JsonParser parser) throws JsonParseException, IOException {
		// Expects the parser to sit on this object's START_OBJECT. Each pass reads a field name
		// and then its value, and the loop ends after consuming the matching END_OBJECT, which
		// leaves the parser ready for the caller's next token.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			// current token is now pointing on field name
			String fieldName = parser.getCurrentName();

			// assign next token to get a value of the field
			parser.nextToken();

			// is the value an object?
			if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
				// get rid of nested objects
				parser.skipChildren();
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
	 * @param parser
	 * @param fieldName
	 * @throws IOException
	 * @throws JsonParseException
	 */
	private void parseValue(JsonParser parser, String fieldName) throws IOException, JsonParseException {
		// Unknown field names fall through every branch and are ignored, so extra fields in the
		// input do not stop parsing.
		if (fieldName.equals("readableMembershipType")) {
			setReadableMembershipType(parser.getText());
		} else if (fieldName.equals("writableMembershipType")) {
			setWritableMembershipType(parser.getText());
		} else if (fieldName.equals("commentableMembershipType")) {
		  setCommentableMembershipType(parser.getText());
		}
	}

	/**
	 * Returns an instance even when no known field was seen; in that case isEmpty reports true.
	 */
	public static AuthorizationModel valueOf(JsonParser parser) throws JsonParseException, IOException {
		AuthorizationModel item = new AuthorizationModel();
		item.populate(parser);
		return item;
	}

	public static AuthorizationModel valueOf(JSONObject json) throws JSONException {
		AuthorizationModel item = new AuthorizationModel();
		item.populate(json);
		return item;
	}
}
