/*
 * Holds a user's on/off settings as nineteen boolean flags and converts them between three forms:
 * org.json objects, a streaming Jackson parser, and an Android Parcel. A new instance starts with
 * every flag false. Either populate method, or the matching static valueOf factory, then fills
 * flags from JSON. writeToParcel and the Parcel constructor carry the same flags across component
 * boundaries as one byte each, in a fixed order. isEmpty reports whether every flag is still
 * false, and the two JSON paths treat absent keys differently, as noted on each.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.enums.PseudoBoolean;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {
    private static final long serialVersionUID = -9070414890335561418L;

    /**
     * Every flag defaults to false, so a no-argument instance counts as empty until JSON or a
     * Parcel sets something.
     */
    private boolean postOpenable = false;
    private boolean cafeOpenable = false;
    private boolean pickMultipostable = false;
    private boolean facebookMultipostable = false;
    private boolean twitterMultipostable = false;
    private boolean mixiMultipostable = false;
    private boolean androidSummonPushable = false;
    private boolean androidLikePushable = false;
    private boolean androidJoinPostCommentPushable = false;
    private boolean androidCommentPushable = false;
    private boolean commentNotifiable = false;
    private boolean likeNotifiable = false;
    private boolean summonNotifiable = false;
    private boolean joinPostCommentNotifiable = false;
    private boolean androidCommentSoundable = false;
    private boolean androidLikeSoundable = false;
    private boolean androidSummonSoundable = false;
    private boolean androidJoinPostCommentSoundable = false;
    private boolean lineConnectionable = false;

    /**
     * Leaves all flags false; both valueOf factories start from this state before populating.
     */
    public ConfigurationModel() {
    }

    /**
     * Rebuilds an instance by reading one byte per flag and turning it back into a boolean with
     * PseudoBoolean. The reads must stay in exactly the order writeToParcel writes them: 19 bytes,
     * postOpenable first and lineConnectionable last. Reordering a line on only one side does not
     * fail; it silently moves values into neighbouring flags. Adding a flag means adding it at the
     * same position in both methods.
     */
    public ConfigurationModel(Parcel in) {
        postOpenable = PseudoBoolean.toBoolean(in.readByte());
        cafeOpenable = PseudoBoolean.toBoolean(in.readByte());
        pickMultipostable = PseudoBoolean.toBoolean(in.readByte());
        facebookMultipostable = PseudoBoolean.toBoolean(in.readByte());
        twitterMultipostable =  PseudoBoolean.toBoolean(in.readByte());
        mixiMultipostable = PseudoBoolean.toBoolean(in.readByte());
        androidSummonPushable = PseudoBoolean.toBoolean(in.readByte());
        androidLikePushable = PseudoBoolean.toBoolean(in.readByte());
        androidJoinPostCommentPushable = PseudoBoolean.toBoolean(in.readByte());
        androidCommentPushable = PseudoBoolean.toBoolean(in.readByte());
        commentNotifiable = PseudoBoolean.toBoolean(in.readByte());
        likeNotifiable = PseudoBoolean.toBoolean(in.readByte());
        summonNotifiable = PseudoBoolean.toBoolean(in.readByte());
        joinPostCommentNotifiable = PseudoBoolean.toBoolean(in.readByte());
        androidCommentSoundable = PseudoBoolean.toBoolean(in.readByte());
        androidLikeSoundable = PseudoBoolean.toBoolean(in.readByte());
        androidSummonSoundable = PseudoBoolean.toBoolean(in.readByte());
        androidJoinPostCommentSoundable = PseudoBoolean.toBoolean(in.readByte());
        lineConnectionable = PseudoBoolean.toBoolean(in.readByte());
    }

    /**
     * Writes each flag as a single byte via PseudoBoolean, in the order the Parcel constructor
     * reads them back. The flags argument is not consulted, and nothing else is written, so the
     * parcelled form is exactly 19 bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(PseudoBoolean.toByte(postOpenable));
        dest.writeByte(PseudoBoolean.toByte(cafeOpenable));
        dest.writeByte(PseudoBoolean.toByte(pickMultipostable));
        dest.writeByte(PseudoBoolean.toByte(facebookMultipostable));
        dest.writeByte(PseudoBoolean.toByte(twitterMultipostable));
        dest.writeByte(PseudoBoolean.toByte(mixiMultipostable));
        dest.writeByte(PseudoBoolean.toByte(androidSummonPushable));
        dest.writeByte(PseudoBoolean.toByte(androidLikePushable));
        dest.writeByte(PseudoBoolean.toByte(androidJoinPostCommentPushable));
        dest.writeByte(PseudoBoolean.toByte(androidCommentPushable));
        dest.writeByte(PseudoBoolean.toByte(commentNotifiable));
        dest.writeByte(PseudoBoolean.toByte(likeNotifiable));
        dest.writeByte(PseudoBoolean.toByte(summonNotifiable));
        dest.writeByte(PseudoBoolean.toByte(joinPostCommentNotifiable));
        dest.writeByte(PseudoBoolean.toByte(androidCommentSoundable));
        dest.writeByte(PseudoBoolean.toByte(androidLikeSoundable));
        dest.writeByte(PseudoBoolean.toByte(androidSummonSoundable));
        dest.writeByte(PseudoBoolean.toByte(androidJoinPostCommentSoundable));
        dest.writeByte(PseudoBoolean.toByte(lineConnectionable));
    }

    /**
     * True only when all 19 flags are false, for example a freshly constructed model or one
     * populated from a JSON stream that carries none of the keys. A single true flag makes it
     * non-empty.
     */
    @Override
    public boolean isEmpty() {
        return !postOpenable && !cafeOpenable && !pickMultipostable && !facebookMultipostable &&
            !twitterMultipostable && !mixiMultipostable && !androidSummonPushable && !androidLikePushable &&
            !androidJoinPostCommentPushable && ! androidCommentPushable && !commentNotifiable &&
            !likeNotifiable && !summonNotifiable && !joinPostCommentNotifiable && !androidCommentSoundable &&
            !androidLikeSoundable && !androidSummonSoundable && !androidJoinPostCommentSoundable &&
            !lineConnectionable;
    }

    public boolean isPostOpenable() {
        return postOpenable;
    }

    public void setPostOpenable(boolean postOpenable) {
        this.postOpenable = postOpenable;
    }

    public boolean isCafeOpenable() {
        return cafeOpenable;
    }

    public void setCafeOpenable(boolean cafeOpenable) {
        this.cafeOpenable = cafeOpenable;
    }

    /**
     * NAVERアプリからの池画像の連携投稿ON/OFFを取得します
     * 
     * @return true: ON / false: OFF
     */
    public boolean isPickMultipostable() {
        return pickMultipostable;
    }

    /**
     * NAVERアプリからの池画像の連携投稿ON/OFFを設定します
     * 
     * @param pickMultipostable
     */
    public void setPickMultipostable(boolean pickMultipostable) {
        this.pickMultipostable = pickMultipostable;
    }

    /**
     * Facebookへの投稿ON/OFFを取得します
     * 
     * @return true: ON / false: OFF
     */
    public boolean isFacebookMultipostable() {
        return facebookMultipostable;
    }

    /**
     * Facebookへの投稿ON/OFFを設定します
     * 
     * @param facebookMultipostable
     */
    public void setFacebookMultipostable(boolean facebookMultipostable) {
        this.facebookMultipostable = facebookMultipostable;
    }

    /**
     * Twitterへの投稿ON/OFFを取得します
     * 
     * @return true: ON / false: OFF
     */
    public boolean isTwitterMultipostable() {
        return twitterMultipostable;
    }

    /**
     * Twitterへの投稿ON/OFFを設定します
     * @param twitterMultipostable
     */
    public void setTwitterMultipostable(boolean twitterMultipostable) {
        this.twitterMultipostable = twitterMultipostable;
    }

    /**
     * mixiへの投稿ON/OFFを取得します
     * 
     * @return true: ON / false: OFF
     */
    public boolean isMixiMultipostable() {
        return mixiMultipostable;
    }

    /**
     * mixiへの投稿ON/OFFを設定します
     * 
     * @param mixiMultipostable
     */
    public void setMixiMultipostable(boolean mixiMultipostable) {
        this.mixiMultipostable = mixiMultipostable;
    }

    /**
     * 通知設定 [ 自分宛メッセージ ]
     * NAVERアプリからプッシュON/OFFを取得
     * @return true: ON / false: OFF
     */
    public boolean isAndroidSummonPushable() {
        return androidSummonPushable;
    }

    public void setAndroidSummonPushable(boolean androidSummonPushable) {
        this.androidSummonPushable = androidSummonPushable;
    }

    public void setAndroidLikePushable(boolean androidLikePushable) {
        this.androidLikePushable = androidLikePushable;
    }

    public boolean isAndroidLikePushable() {
        return androidLikePushable;
    }

    public boolean isAndroidJoinPostCommentPushable() {
        return androidJoinPostCommentPushable;
    }

    public void setAndroidJoinPostCommentPushable(boolean androidJoinPostCommentPushable) {
        this.androidJoinPostCommentPushable = androidJoinPostCommentPushable;
    }

    public boolean isAndroidCommentPushable() {
        return androidCommentPushable;
    }

    public void setAndroidCommentPushable(boolean androidCommentPushable) {
        this.androidCommentPushable = androidCommentPushable;
    }

    public boolean isCommentNotifiable() {
        return commentNotifiable;
    }

    public void setCommentNotifiable(boolean commentNotifiable) {
        this.commentNotifiable = commentNotifiable;
    }

    public boolean isLikeNotifiable() {
        return likeNotifiable;
    }

    public void setLikeNotifiable(boolean likeNotifiable) {
        this.likeNotifiable = likeNotifiable;
    }

    public boolean isSummonNotifiable() {
        return summonNotifiable;
    }

    public void setSummonNotifiable(boolean summonNotifiable) {
        this.summonNotifiable = summonNotifiable;
    }

    public boolean isJoinPostCommentNotifiable() {
        return joinPostCommentNotifiable;
    }

    public void setJoinPostCommentNotifiable(boolean joinPostCommentNotifiable) {
        this.joinPostCommentNotifiable = joinPostCommentNotifiable;
    }

    public boolean isAndroidCommentSoundable() {
        return androidCommentSoundable;
    }

    public void setAndroidCommentSoundable(boolean androidCommentSoundable) {
        this.androidCommentSoundable = androidCommentSoundable;
    }

    public boolean isAndroidLikeSoundable() {
        return androidLikeSoundable;
    }

    public void setAndroidLikeSoundable(boolean androidLikeSoundable) {
        this.androidLikeSoundable = androidLikeSoundable;
    }

    public boolean isAndroidSummonSoundable() {
        return androidSummonSoundable;
    }

    public void setAndroidSummonSoundable(boolean androidSummonSoundable) {
        this.androidSummonSoundable = androidSummonSoundable;
    }

    public boolean isAndroidJoinPostCommentSoundable() {
        return androidJoinPostCommentSoundable;
    }

    public void setAndroidJoinPostCommentSoundable(boolean androidJoinPostCommentSoundable) {
        this.androidJoinPostCommentSoundable = androidJoinPostCommentSoundable;
    }

    public void setLineConnectionable(boolean lineConnectionable) {
        this.lineConnectionable = lineConnectionable;
    }

    public boolean getLineConnectionable() {
        return lineConnectionable;
    }

    /**
     * Fills flags from an org.json object; a null object leaves the model untouched.
     */
    public void populate(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // postOpenable and cafeOpenable change only when their key is present, so a partial
            // object keeps their current values.
            if (jsonObject.has("postOpenable")) {
                setPostOpenable(jsonObject.optBoolean("postOpenable"));
            }
            if (jsonObject.has("cafeOpenable")) {
                setCafeOpenable(jsonObject.optBoolean("cafeOpenable"));
            }

            // The remaining flags are assigned unconditionally, and optBoolean yields false for a
            // missing key or a value it can't read as a boolean. Reusing a populated model
            // therefore clears any of these flags the object omits: {"postOpenable":true} applied
            // to a model with twitterMultipostable true sets postOpenable and resets
            // twitterMultipostable to false.
            setPickMultipostable(jsonObject.optBoolean("pickMultipostable"));
            setFacebookMultipostable(jsonObject.optBoolean("facebookMultipostable"));
            setTwitterMultipostable(jsonObject.optBoolean("twitterMultipostable"));
            setMixiMultipostable(jsonObject.optBoolean("mixiMultipostable"));
            setCommentNotifiable(jsonObject.optBoolean("commentNotifiable"));
            setAndroidCommentPushable(jsonObject.optBoolean("androidCommentPushable"));
            setAndroidCommentSoundable(jsonObject.optBoolean("androidCommentSoundable"));
            setLikeNotifiable(jsonObject.optBoolean("likeNotifiable"));
            setAndroidLikePushable(jsonObject.optBoolean("androidLikePushable"));
            setAndroidLikeSoundable(jsonObject.optBoolean("androidLikeSoundable"));
            setJoinPostCommentNotifiable(jsonObject.optBoolean("joinPostCommentNotifiable"));
            setAndroidJoinPostCommentPushable(jsonObject.optBoolean("androidJoinPostCommentPushable"));
            setAndroidJoinPostCommentSoundable(jsonObject.optBoolean("androidJoinPostCommentSoundable"));
            setSummonNotifiable(jsonObject.optBoolean("summonNotifiable"));
            setAndroidSummonPushable(jsonObject.optBoolean("androidSummonPushable"));
            setAndroidSummonSoundable(jsonObject.optBoolean("androidSummonSoundable"));
            setLineConnectionable(jsonObject.optBoolean("lineConnectionable"));
        }
    }

    /**
     * Reads one JSON object from a Jackson stream; the parser must sit on the object's
     * START_OBJECT and stops on the matching END_OBJECT. Each pass advances to a field name,
     * records it, then advances to its value. Unlike the org.json path, keys that don't appear
     * leave their flags unchanged, so repeated calls only overwrite what the stream contains.
     */
    @Override
    public void populate(JsonParser jp) throws JsonParseException, IOException {
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            jp.nextToken();
            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                // skipChildren moves past the whole nested value to its closing token, so inner
                // fields are never mistaken for top-level keys and the next pass starts at the
                // following field name.
                jp.skipChildren();
            } else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                jp.skipChildren();
            } else {
                parseValue(jp, key);
            }
        }
    }

    /**
     * Maps one scalar to its flag by exact, case-sensitive key match, and unknown keys are
     * ignored. getBooleanValue accepts only JSON true or false tokens and throws
     * JsonParseException for anything else, such as 1, "true" or null, which aborts the whole
     * populate call.
     */
    private void parseValue(JsonParser jp, String key) throws IOException, JsonParseException {
        if (key.equals("postOpenable")) {
            setPostOpenable(jp.getBooleanValue());
        }
        else if (key.equals("cafeOpenable")) {
            setCafeOpenable(jp.getBooleanValue());
        }
        else if (key.equals("pickMultipostable")) {
            setPickMultipostable(jp.getBooleanValue());
        }
        else if (key.equals("facebookMultipostable")) {
            setFacebookMultipostable(jp.getBooleanValue());
        }
        else if (key.equals("twitterMultipostable")) {
            setTwitterMultipostable(jp.getBooleanValue());
        }
        else if (key.equals("mixiMultipostable")) {
            setMixiMultipostable(jp.getBooleanValue());
        }
        else if (key.equals("commentNotifiable")) {
            setCommentNotifiable(jp.getBooleanValue());
        }
        else if (key.equals("androidCommentPushable")) {
            setAndroidCommentPushable(jp.getBooleanValue());
        }
        else if (key.equals("androidCommentSoundable")) {
            setAndroidCommentSoundable(jp.getBooleanValue());
        }
        else if (key.equals("likeNotifiable")) {
            setLikeNotifiable(jp.getBooleanValue());
        }
        else if (key.equals("androidLikePushable")) {
            setAndroidLikePushable(jp.getBooleanValue());
        }
        else if (key.equals("androidLikeSoundable")) {
            setAndroidLikeSoundable(jp.getBooleanValue());
        }
        else if (key.equals("joinPostCommentNotifiable")) {
            setJoinPostCommentNotifiable(jp.getBooleanValue());
        }
        else if (key.equals("androidJoinPostCommentPushable")) {
            setAndroidJoinPostCommentPushable(jp.getBooleanValue());
        }
        else if (key.equals("androidJoinPostCommentSoundable")) {
            setAndroidJoinPostCommentSoundable(jp.getBooleanValue());
        }
        else if (key.equals("summonNotifiable")) {
            setSummonNotifiable(jp.getBooleanValue());
        }
        else if (key.equals("androidSummonPushable")) {
            setAndroidSummonPushable(jp.getBooleanValue());
        }
        else if (key.equals("androidSummonSoundable")) {
            setAndroidSummonSoundable(jp.getBooleanValue());
        }
        else if (key.equals("lineConnectionable")) {
            setLineConnectionable(jp.getBooleanValue());
        }
    }


    /**
     * Creates an all-false model and fills it from the stream, under the same parser-position
     * rules as populate(JsonParser).
     */
    public static ConfigurationModel valueOf(JsonParser jp) throws JsonParseException, IOException {
        ConfigurationModel item = new ConfigurationModel();
        item.populate(jp);
        return item;
    }

    /**
     * Creates an all-false model and fills it from an org.json object; a null argument yields an
     * empty model rather than an error.
     */
    public static ConfigurationModel valueOf(JSONObject json) throws JSONException {
        ConfigurationModel item = new ConfigurationModel();
        item.populate(json);
        return item;
    }

    /**
     * Android looks up this static field to recreate instances; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ConfigurationModel> CREATOR = new Parcelable.Creator<ConfigurationModel>() {
        public ConfigurationModel createFromParcel(Parcel in) {
            return new ConfigurationModel(in);
        }

        public ConfigurationModel[] newArray(int size) {
            return new ConfigurationModel[size];
        }
    };
}
