/*
 * Represents one reply: its id, text, owner, summon result and linkable users, plus the status and
 * timestamps kept by the AbstractStatusHolderModel parent. It is filled from an org.json
 * JSONObject or by streaming a Jackson JsonParser. The nested owner and summonResult objects and
 * the linkableUsers array are handed to those models' own valueOf methods. It implements
 * RespondModel and reports isComment as false. As a Parcelable it writes the parent's fields
 * before its own.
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
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 댓글
 */
public class ReplyItemModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable, RespondModel {

    private static final long serialVersionUID = 4685702169799356236L;

    public static final Parcelable.Creator<ReplyItemModel> CREATOR = new Parcelable.Creator<ReplyItemModel>() {
        @Override
        public ReplyItemModel createFromParcel(Parcel source) {
            return new ReplyItemModel(source);
        }

        @Override
        public ReplyItemModel[] newArray(int size) {
            return new ReplyItemModel[size];
        }
    };

    /**
     * An id of zero marks an empty reply, which is what isEmpty checks.
     */
    private long id = 0L;
    private String text = "";
    private UserModel owner = new UserModel();
    private SummonResultModel summonResult = new SummonResultModel();
    private List<UserModel> linkableUsers = new ArrayList<UserModel>();

    /**
     * Client-side flag only. Neither populate method nor the Parcel reads or writes it, so it is
     * false after either.
     */
    private boolean newlyAdded = false;

    public ReplyItemModel() {

    }

    /**
     * super(in) must run first because writeToParcel writes the parent's fields before this
     * class's fields. owner and summonResult go through readValue, which returns null if null was
     * written.
     */
    public ReplyItemModel(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.text = in.readString();
        this.owner = UserModel.class.cast(in.readValue(UserModel.class.getClassLoader()));
        this.summonResult = SummonResultModel.class.cast(in.readValue(SummonResultModel.class.getClassLoader()));
        this.linkableUsers = new ArrayList<UserModel>();
        in.readTypedList(this.linkableUsers, UserModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.text);
        dest.writeValue(this.owner);
        dest.writeValue(this.summonResult);
        dest.writeTypedList(this.linkableUsers);
    }

    @Override
    public boolean isEmpty() {
        return 0L == id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public void setOwner(UserModel owner) {
        this.owner = owner;
    }

    @Override
    public UserModel getOwner() {
        return this.owner;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public boolean isComment() {
        return false;
    }

    public void setSummonResult(SummonResultModel summonResult) {
        this.summonResult = summonResult;
    }

    public SummonResultModel getSummonResult() {
        return summonResult;
    }

    @Override
    public List<UserModel> getLinkableUsers() {
        return linkableUsers;
    }

    public void setLinkableUsers(List<UserModel> linkableUsers) {
        this.linkableUsers = linkableUsers;
    }

    @Override
    public boolean isNewlyAdded() {
        return newlyAdded;
    }

    @Override
    public void setNewlyAdded(boolean flag) {
        newlyAdded = flag;
    }

    public void populate(JSONObject json) throws JSONException {
        if (json != null) {
            // id, text, owner, status, created and modified are required. getString and
            // getJSONObject throw JSONException when a key is missing, and
            // CafeObjectStatus.valueOf throws IllegalArgumentException for a name that is not one
            // of its constants.
            setId(NumericUtils.valueOfLong(json.getString("id")));
            setText(json.getString("text"));
            setOwner(UserModel.valueOf(json.getJSONObject("owner")));
            setStatus(CafeObjectStatus.valueOf(json.getString("status")));
            setCreated(NumericUtils.valueOfLong(json.getString("created")));
            setModified(NumericUtils.valueOfLong(json.getString("modified")));
            // summonResult and linkableUsers are optional. When either is absent, the field
            // initializer defaults stay. Linkable users are appended to any already in the list.
            if (json.has("summonResult")) {
                setSummonResult(SummonResultModel.valueOf(json.optJSONObject("summonResult")));
            }
            if (json.has("linkableUsers")) {
                JSONArray array = json.optJSONArray("linkableUsers");
                int limit = array.length();
                for (int i=0; i<limit; i++) {
                    getLinkableUsers().add(UserModel.valueOf(array.optJSONObject(i)));
                }
            }
        }
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        // The parser must already be on START_OBJECT. Each pass reads a field name, steps to its
        // value and dispatches on whether that value is an object, an array or a scalar.
        while( parser.nextToken() != JsonToken.END_OBJECT ){
            String key = parser.getCurrentName();
            parser.nextToken();
            if(parser.getCurrentToken() == JsonToken.START_OBJECT){
                parseObject(parser, key);
            }
            else if(parser.getCurrentToken() == JsonToken.START_ARRAY){
                parseArray(parser, key);
            }
            else{
                parseValue(parser, key);
            }
        }
    }

    private void parseObject(JsonParser parser, String key) throws JsonParseException, IOException {
        // The parser sits on the nested START_OBJECT and is passed unchanged to UserModel.valueOf
        // or SummonResultModel.valueOf. Unknown objects are skipped so the walk stays aligned.
        if (key.equals("owner")) {
            setOwner(UserModel.valueOf(parser));
        } else if (key.equals("summonResult")) {
            setSummonResult(SummonResultModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    private void parseArray(final JsonParser parser, String key)
            throws JsonParseException, IOException {
        if(key.equals("linkableUsers")){
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    getLinkableUsers().add(UserModel.valueOf(parser));
                }
            });
        }
        else{
            parser.skipChildren();
        }
    }

    private void parseValue(JsonParser parser, String key) throws IOException, JsonParseException {
        // Only these five keys are applied, and any other scalar is dropped. created and modified
        // are converted from text with NumericUtils.valueOfLong, the same way as id.
        if(key.equals("id"))
            setId(NumericUtils.valueOfLong(parser.getText()) );
        else if(key.equals("text"))
            setText( parser.getText() );
        else if(key.equals("status"))
            setStatus(CafeObjectStatus.valueOf(parser.getText()));
        else if(key.equals("created"))
            setCreated(NumericUtils.valueOfLong(parser.getText()) );
        else if(key.equals("modified"))
            setModified(NumericUtils.valueOfLong(parser.getText()) );
    }

    /**
     * Creates a new reply and fills it from the parser, which must be positioned on the reply
     * object's START_OBJECT.
     */
    public static ReplyItemModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        ReplyItemModel item = new ReplyItemModel();
        item.populate(parser);
        return item;
    }

    public static ReplyItemModel valueOf(JSONObject json) throws JSONException {
        ReplyItemModel item = new ReplyItemModel();
        item.populate(json);
        return item;
    }
}
