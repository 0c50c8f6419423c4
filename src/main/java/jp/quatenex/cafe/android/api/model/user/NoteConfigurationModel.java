/*
 * Holds nine on/off notification preferences, one for each pairing of three events (invitation,
 * cafe join request, cafe join response) with three settings (pushable, notifiable, soundable).
 * Values arrive either from an org.json JSONObject or from a Jackson streaming parser. They travel
 * between Android components as a Parcel of nine bytes. The Parcel constructor and writeToParcel
 * must handle the flags in exactly the same order, because the bytes carry no keys. A fresh
 * instance has every flag false, which isEmpty reports as empty.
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

public class NoteConfigurationModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {
    private static final long serialVersionUID = -9070414890335561418L;

    /**
     * All flags start false, so any flag the Jackson path never sees stays off.
     */
    private boolean androidNoteInvitationPushable = false;
    private boolean androidNoteCafeJoinResponsePushable = false;
    private boolean androidNoteCafeJoinRequestPushable = false;
    private boolean noteCafeJoinResponseNotifiable = false;
    private boolean noteInvitationNotifiable = false;
    private boolean noteCafeJoinRequestNotifiable = false;
    private boolean androidNoteCafeJoinResponseSoundable = false;
    private boolean androidNoteInvitationSoundable = false;
    private boolean androidNoteCafeJoinRequestSoundable = false;

    public NoteConfigurationModel() {
    }

    /**
     * Reads the nine bytes in the order writeToParcel writes them, so the first byte must stay
     * androidNoteInvitationPushable. Reordering either side alone would silently swap preferences.
     * Each byte goes through PseudoBoolean.toBoolean, the counterpart of the toByte used when
     * writing.
     */
    public NoteConfigurationModel(Parcel in) {
        androidNoteInvitationPushable = PseudoBoolean.toBoolean(in.readByte());
        androidNoteCafeJoinResponsePushable = PseudoBoolean.toBoolean(in.readByte());
        androidNoteCafeJoinRequestPushable = PseudoBoolean.toBoolean(in.readByte());
        noteCafeJoinResponseNotifiable = PseudoBoolean.toBoolean(in.readByte());
        noteInvitationNotifiable = PseudoBoolean.toBoolean(in.readByte());
        noteCafeJoinRequestNotifiable = PseudoBoolean.toBoolean(in.readByte());
        androidNoteCafeJoinResponseSoundable = PseudoBoolean.toBoolean(in.readByte());
        androidNoteInvitationSoundable = PseudoBoolean.toBoolean(in.readByte());
        androidNoteCafeJoinRequestSoundable = PseudoBoolean.toBoolean(in.readByte());
    }

    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel; createFromParcel hands
     * the whole Parcel to the Parcel constructor.
     */
    public static final Creator<NoteConfigurationModel> CREATOR = new Creator<NoteConfigurationModel>()
    {
        @Override
        public NoteConfigurationModel createFromParcel(Parcel source) {
            return new NoteConfigurationModel(source);
        }

        @Override
        public NoteConfigurationModel[] newArray(int size) {
            return new NoteConfigurationModel[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(PseudoBoolean.toByte(androidNoteInvitationPushable));
        dest.writeByte(PseudoBoolean.toByte(androidNoteCafeJoinResponsePushable));
        dest.writeByte(PseudoBoolean.toByte(androidNoteCafeJoinRequestPushable));
        dest.writeByte(PseudoBoolean.toByte(noteCafeJoinResponseNotifiable));
        dest.writeByte(PseudoBoolean.toByte(noteInvitationNotifiable));
        dest.writeByte(PseudoBoolean.toByte(noteCafeJoinRequestNotifiable));
        dest.writeByte(PseudoBoolean.toByte(androidNoteCafeJoinResponseSoundable));
        dest.writeByte(PseudoBoolean.toByte(androidNoteInvitationSoundable));
        dest.writeByte(PseudoBoolean.toByte(androidNoteCafeJoinRequestSoundable));
    }

    @Override
    public boolean isEmpty() {
        return   (false == androidNoteInvitationPushable)
              && (false == androidNoteCafeJoinResponsePushable)
              && (false == androidNoteCafeJoinRequestPushable)
              && (false == noteCafeJoinResponseNotifiable)
              && (false == noteInvitationNotifiable)
              && (false == noteCafeJoinRequestNotifiable)
              && (false == androidNoteCafeJoinResponseSoundable)
              && (false == androidNoteInvitationSoundable)
              && (false == androidNoteCafeJoinRequestSoundable);
    }

    public boolean isAndroidNoteInvitationPushable() {
        return androidNoteInvitationPushable;
    }

    public void setAndroidNoteInvitationPushable(boolean androidNoteInvitationPushable) {
        this.androidNoteInvitationPushable = androidNoteInvitationPushable;
    }

    public void setAndroidNoteCafeJoinResponsePushable(boolean androidNoteCafeJoinResponsePushable) {
        this.androidNoteCafeJoinResponsePushable = androidNoteCafeJoinResponsePushable;
    }

    public boolean isAndroidNoteCafeJoinResponsePushable() {
        return androidNoteCafeJoinResponsePushable;
    }

    public boolean isAndroidNoteCafeJoinRequestPushable() {
        return androidNoteCafeJoinRequestPushable;
    }

    public void setAndroidNoteCafeJoinRequestPushable(boolean androidNoteCafeJoinRequestPushable) {
        this.androidNoteCafeJoinRequestPushable = androidNoteCafeJoinRequestPushable;
    }

    public boolean isNoteCafeJoinResponseNotifiable() {
        return noteCafeJoinResponseNotifiable;
    }

    public void setNoteCafeJoinResponseNotifiable(boolean noteCafeJoinResponseNotifiable) {
        this.noteCafeJoinResponseNotifiable = noteCafeJoinResponseNotifiable;
    }

    public boolean isNoteInvitationNotifiable() {
        return noteInvitationNotifiable;
    }

    public void setNoteInvitationNotifiable(boolean noteInvitationNotifiable) {
        this.noteInvitationNotifiable = noteInvitationNotifiable;
    }

    public boolean isNoteCafeJoinRequestNotifiable() {
        return noteCafeJoinRequestNotifiable;
    }

    public void setNoteCafeJoinRequestNotifiable(boolean noteCafeJoinRequestNotifiable) {
        this.noteCafeJoinRequestNotifiable = noteCafeJoinRequestNotifiable;
    }

    public boolean isAndroidNoteCafeJoinResponseSoundable() {
        return androidNoteCafeJoinResponseSoundable;
    }

    public void setAndroidNoteCafeJoinResponseSoundable(boolean androidNoteCafeJoinResponseSoundable) {
        this.androidNoteCafeJoinResponseSoundable = androidNoteCafeJoinResponseSoundable;
    }

    public boolean isAndroidNoteInvitationSoundable() {
        return androidNoteInvitationSoundable;
    }

    public void setAndroidNoteInvitationSoundable(boolean androidNoteInvitationSoundable) {
        this.androidNoteInvitationSoundable = androidNoteInvitationSoundable;
    }

    public boolean isAndroidNoteCafeJoinRequestSoundable() {
        return androidNoteCafeJoinRequestSoundable;
    }

    public void setAndroidNoteCafeJoinRequestSoundable(boolean androidNoteCafeJoinRequestSoundable) {
        this.androidNoteCafeJoinRequestSoundable = androidNoteCafeJoinRequestSoundable;
    }


    /**
     * Overwrites every flag, because optBoolean yields false for a missing key, so a JSONObject
     * with only noteInvitationNotifiable true leaves the other eight false. optBoolean also
     * accepts the strings "true" and "false" regardless of case. A null argument leaves all flags
     * as they were.
     */
    public void populate(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            setNoteCafeJoinResponseNotifiable(jsonObject.optBoolean("noteCafeJoinResponseNotifiable"));
            setAndroidNoteCafeJoinResponsePushable(jsonObject.optBoolean("androidNoteCafeJoinResponsePushable"));
            setAndroidNoteCafeJoinResponseSoundable(jsonObject.optBoolean("androidNoteCafeJoinResponseSoundable"));

            setNoteCafeJoinRequestNotifiable(jsonObject.optBoolean("noteCafeJoinRequestNotifiable"));
            setAndroidNoteCafeJoinRequestPushable(jsonObject.optBoolean("androidNoteCafeJoinRequestPushable"));
            setAndroidNoteCafeJoinRequestSoundable(jsonObject.optBoolean("androidNoteCafeJoinRequestSoundable"));

            setNoteInvitationNotifiable(jsonObject.optBoolean("noteInvitationNotifiable"));
            setAndroidNoteInvitationPushable(jsonObject.optBoolean("androidNoteInvitationPushable"));
            setAndroidNoteInvitationSoundable(jsonObject.optBoolean("androidNoteInvitationSoundable"));
        }
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();
            // Advances from the field name to its value; getCurrentName still returns the key
            // while the value token is current.
            parser.nextToken();
            // Nested objects and arrays carry nothing used here; skipChildren moves to their
            // closing token, so the loop resumes at the next field instead of reading inner fields
            // as this object's.
            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parser.skipChildren();
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                parser.skipChildren();
            } else {
                parseValue(parser, key);
            }
        }
    }

    /**
     * Matches the key against the nine JSON names, which equal the field names, and ignores any
     * other key. getBooleanValue accepts only a JSON true or false token and throws
     * JsonParseException for anything else, such as a quoted "true" or a number.
     */
    private void parseValue(JsonParser parser, String key) throws IOException, JsonParseException {
        if (key.equals("noteCafeJoinResponseNotifiable")) {
            setNoteCafeJoinResponseNotifiable(parser.getBooleanValue());
        } else if (key.equals("androidNoteCafeJoinResponsePushable")) {
            setAndroidNoteCafeJoinResponsePushable(parser.getBooleanValue());
        } else if (key.equals("androidNoteCafeJoinResponseSoundable")) {
            setAndroidNoteCafeJoinResponseSoundable(parser.getBooleanValue());

        } else if (key.equals("noteCafeJoinRequestNotifiable")) {
            setNoteCafeJoinRequestNotifiable(parser.getBooleanValue());
        } else if (key.equals("androidNoteCafeJoinRequestPushable")) {
            setAndroidNoteCafeJoinRequestPushable(parser.getBooleanValue());
        } else if (key.equals("androidNoteCafeJoinRequestSoundable")) {
            setAndroidNoteCafeJoinRequestSoundable(parser.getBooleanValue());

        } else if (key.equals("noteInvitationNotifiable")) {
            setNoteInvitationNotifiable(parser.getBooleanValue());
        } else if (key.equals("androidNoteInvitationPushable")) {
            setAndroidNoteInvitationPushable(parser.getBooleanValue());
        } else if (key.equals("androidNoteInvitationSoundable")) {
            setAndroidNoteInvitationSoundable(parser.getBooleanValue());
        }
    }

    /**
     * Builds a default instance and fills it from the parser, so any flag missing from the JSON
     * comes back false; the same parser position rules as populate(JsonParser) apply.
     */
    public static NoteConfigurationModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        NoteConfigurationModel item = new NoteConfigurationModel();
        item.populate(parser);
        return item;
    }

    /**
     * Builds a default instance and fills it from the JSONObject; a null argument yields an
     * instance with every flag false.
     */
    public static NoteConfigurationModel valueOf(JSONObject json) throws JSONException {
        NoteConfigurationModel item = new NoteConfigurationModel();
        item.populate(json);
        return item;
    }
}
