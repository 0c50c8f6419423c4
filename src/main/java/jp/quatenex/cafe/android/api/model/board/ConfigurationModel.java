/*
 * Holds a board's settings: eight boolean switches plus public, use and activity type enums, each
 * starting from a fixed default in the no-argument constructor. Values come from one of two
 * sources. A streaming Jackson parser goes through populate, which walks the object's fields and
 * hands scalar ones to parseValue. An org.json object is read all at once. The same state passes
 * between Android components through writeToParcel and the Parcel constructor, which must write
 * and read the ten fields in one shared order, and the static valueOf methods build a default
 * instance and then populate it.
 */
package jp.quatenex.cafe.android.api.model.board;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.enums.BoardActivityType;
import jp.quatenex.cafe.android.enums.BoardPublicType;
import jp.quatenex.cafe.android.enums.BoardUseType;
import jp.quatenex.cafe.android.enums.PseudoBoolean;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {
    private static final long serialVersionUID = -5911781630150732007L;

    private boolean commentable;
    private boolean onlyForApp;
    private BoardPublicType publicType;
    private boolean postDefault;
    private boolean likeable;
    private boolean customOrderable;
    private boolean pushable;
    private boolean titleUsable;
    private BoardUseType useType;
    private BoardActivityType activityType;

    /**
     * Defaults are all booleans false, PUBLIC visibility, GENERAL use and ACTIVITY activity type;
     * valueOf starts from these, so on the streaming path any field the input omits keeps its
     * value from here.
     */
    public ConfigurationModel() {
        commentable = false;
        onlyForApp = false;
        publicType = BoardPublicType.PUBLIC;
        postDefault = false;
        likeable = false;
        customOrderable = false;
        pushable = false;
        titleUsable = false;
        useType = BoardUseType.GENERAL;
        activityType = BoardActivityType.ACTIVITY;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two booleans as bytes,
     * publicType as a string, five more bytes, then the useType and activityType strings;
     * reordering either side shifts every later read onto the wrong field.
     */
    public ConfigurationModel(final Parcel in) {
        commentable = PseudoBoolean.toBoolean(in.readByte());
        onlyForApp = PseudoBoolean.toBoolean(in.readByte());
        publicType = BoardPublicType.fromValue(in.readString());
        postDefault = PseudoBoolean.toBoolean(in.readByte());
        likeable = PseudoBoolean.toBoolean(in.readByte());
        customOrderable = PseudoBoolean.toBoolean(in.readByte());
        pushable = PseudoBoolean.toBoolean(in.readByte());
        titleUsable = PseudoBoolean.toBoolean(in.readByte());
        useType = BoardUseType.fromValue(in.readString());
        activityType = BoardActivityType.fromValue(in.readString());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte(PseudoBoolean.toByte(commentable));
        dest.writeByte(PseudoBoolean.toByte(onlyForApp));
        // Enums travel as their getValue string and come back through fromValue, so publicType,
        // useType and activityType must all be non-null when parceling, since getValue is called
        // on each.
        dest.writeString(publicType.getValue());
        dest.writeByte(PseudoBoolean.toByte(postDefault));
        dest.writeByte(PseudoBoolean.toByte(likeable));
        dest.writeByte(PseudoBoolean.toByte(customOrderable));
        dest.writeByte(PseudoBoolean.toByte(pushable));
        dest.writeByte(PseudoBoolean.toByte(titleUsable));
        dest.writeString(useType.getValue());
        dest.writeString(activityType.getValue());
    }

    @Override
    public boolean isEmpty() {
        // True only when the nine fields it checks still match the constructor defaults;
        // activityType is not compared, so a model that differs only there still counts as empty.
        return !commentable && !onlyForApp && BoardPublicType.PUBLIC.equals(publicType) && !postDefault && !likeable && !customOrderable && !pushable && !titleUsable && BoardUseType.GENERAL.equals(useType);
    }

    /**
     * @return the commentable
     */
    public boolean isCommentable() {
        return commentable;
    }

    /**
     * @param commentable the commentable to set
     */
    public void setCommentable(final boolean commentable) {
        this.commentable = commentable;
    }

    /**
     * @return the likeable
     */
    public boolean isLikeable() {
        return likeable;
    }

    /**
     * @param likeable the likeable to set
     */
    public void setLikeable(final boolean likeable) {
        this.likeable = likeable;
    }

    /**
     * @return the onlyForApp
     */
    public boolean isOnlyForApp() {
        return onlyForApp;
    }

    /**
     * @param onlyForApp the onlyForApp to set
     */
    public void setOnlyForApp(final boolean onlyForApp) {
        this.onlyForApp = onlyForApp;
    }

    /**
     * @return the pushable
     */
    public boolean isPushable() {
        return pushable;
    }

    /**
     * @param pushable the pushable to set
     */
    public void setPushable(final boolean pushable) {
        this.pushable = pushable;
    }

    /**
     * @return the titleUsable
     */
    public boolean isTitleUsable() {
        return titleUsable;
    }

    /**
     * @param titleUsable the titleUsable to set
     */
    public void setTitleUsable(final boolean titleUsable) {
        this.titleUsable = titleUsable;
    }

    public void setCustomOrderable(final boolean customSortable) {
        this.customOrderable = customSortable;
    }

    public boolean isCustomOrderable() {
        return customOrderable;
    }

    /**
     * @param publicType the publicType to set
     */
    public void setPublicType(final BoardPublicType publicType) {
        this.publicType = publicType;
    }

    /**
     * @return the publicType
     */
    public BoardPublicType getPublicType() {
        return publicType;
    }

    public void setPostDefault(final boolean postDefault) {
        this.postDefault = postDefault;
    }

    public boolean isPostDefault() {
        return postDefault;
    }

    /**
     * @param useType the useType to set
     */
    public void setUseType(final BoardUseType useType) {
        this.useType = useType;
    }

    /**
     * @return the useType
     */
    public BoardUseType getUseType() {
        return useType;
    }

    /**
     * @param activityType the activityType to set
     */
    public void setActivityType(final BoardActivityType activityType) {
        this.activityType = activityType;
    }

    /**
     * @return the activityType
     */
    public BoardActivityType getActivityType() {
        return activityType;
    }

    @Override
    public void populate(final JsonParser parser) throws JsonParseException, IOException {
        // Each pass expects nextToken to land on a field name, so the parser must already sit on
        // the object's START_OBJECT token; the loop ends at the matching END_OBJECT.
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            final String key = parser.getCurrentName();
            // Moves from the field name to its value token, which the branches below inspect.
            parser.nextToken();
            if(parser.getCurrentToken() == JsonToken.START_OBJECT) {
                // Nested objects and arrays are skipped whole, so only scalar values reach
                // parseValue; skipChildren leaves the parser on the closing token, so the next
                // pass starts at the following field.
                parser.skipChildren();
            }
            else if(parser.getCurrentToken() == JsonToken.START_ARRAY){
                parser.skipChildren();
            }
            else {
                parseValue(parser, key);
            }
        }
    }

    /**
     * Unlike the streaming path, this sets all ten fields whatever keys are present: a missing
     * boolean becomes false through optBoolean, and a missing enum key passes the empty default
     * text to fromValue. A null object leaves the current values untouched.
     */
    public void populate(final JSONObject jsonObject) throws JSONException {
        if(jsonObject != null) {
            setCommentable(jsonObject.optBoolean("commentable"));
            setOnlyForApp(jsonObject.optBoolean("onlyForApp"));
            setPublicType(BoardPublicType.fromValue(jsonObject.optString("publicType", "")));
            setPostDefault(jsonObject.optBoolean("postDefault"));
            setLikeable(jsonObject.optBoolean("likeable"));
            setCustomOrderable(jsonObject.optBoolean("customOrderable"));
            setPushable(jsonObject.optBoolean("pushable"));
            setTitleUsable(jsonObject.optBoolean("titleUsable"));
            setUseType(BoardUseType.fromValue(jsonObject.optString("useType", "")));
            setActivityType(BoardActivityType.fromValue(jsonObject.optString("activityType")));
        }
    }

    /**
     * Matches the field name against the ten known keys, and any other key is ignored, leaving its
     * field as it was. Booleans use getBooleanValue, which needs a JSON true or false token, while
     * enums are looked up from the token text.
     */
    private void parseValue(final JsonParser parser, final String key) throws IOException, JsonParseException {
        if(key.equals("commentable")) {
            setCommentable(parser.getBooleanValue());
        }
        else if(key.equals("onlyForApp")) {
            setOnlyForApp(parser.getBooleanValue());
        }
        else if(key.equals("publicType")) {
            setPublicType(BoardPublicType.fromValue(parser.getText()));
        }
        else if(key.equals("postDefault")) {
            setPostDefault(parser.getBooleanValue());
        }
        else if(key.equals("likeable")) {
            setLikeable(parser.getBooleanValue());
        }
        else if(key.equals("customOrderable")) {
            setCustomOrderable(parser.getBooleanValue());
        }
        else if(key.equals("pushable")) {
            setPushable(parser.getBooleanValue());
        }
        else if(key.equals("titleUsable")) {
            setTitleUsable(parser.getBooleanValue());
        }
        else if(key.equals("useType")) {
            setUseType(BoardUseType.fromValue(parser.getText()));
        }
        else if(key.equals("activityType")) {
            setActivityType(BoardActivityType.fromValue(parser.getText()));
        }
    }

    /**
     * Gives a fresh default instance filled from the stream; fields absent from the JSON keep
     * their constructor defaults.
     */
    public static ConfigurationModel valueOf(final JsonParser parser) throws JsonParseException, IOException {
        final ConfigurationModel item = new ConfigurationModel();
        item.populate(parser);
        return item;
    }

    /**
     * Returns a default instance when jsonObject is null, since populate then changes nothing.
     */
    public static ConfigurationModel valueOf(final JSONObject jsonObject) throws JSONException {
        final ConfigurationModel item = new ConfigurationModel();
        item.populate(jsonObject);
        return item;
    }

    /**
     * Lets Android rebuild the model from a Parcel through the Parcel constructor and allocate
     * typed arrays of it.
     */
    public static final Parcelable.Creator<ConfigurationModel> CREATOR
        = new Parcelable.Creator<ConfigurationModel>() {
            @Override
            public ConfigurationModel createFromParcel(final Parcel source) {
                return new ConfigurationModel(source);
            }
            @Override
            public ConfigurationModel[] newArray(final int size) {
                return new ConfigurationModel[size];
            }
        };
}
