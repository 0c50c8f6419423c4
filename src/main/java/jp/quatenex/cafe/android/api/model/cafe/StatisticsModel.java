/*
 * Holds three counters for posts, users and comments, filled from an org.json object or a Jackson
 * stream and parceled as three ints in a fixed order. isEmpty is true only while all three
 * counters are zero. The streaming path reads those three keys, skips nested objects and arrays,
 * and ignores every other scalar. The static valueOf factories create a zeroed instance and
 * populate it.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {
    private static final long serialVersionUID = -3410667689670909412L;
    public static final Parcelable.Creator<StatisticsModel> CREATOR = new Parcelable.Creator<StatisticsModel>() {

        @Override
        public StatisticsModel createFromParcel(final Parcel source) {
            return new StatisticsModel(source);
        }

        @Override
        public StatisticsModel[] newArray(final int size) {
            return new StatisticsModel[size];
        }
    };

    private int postCount;
    private int userCount;
    private int commentCount;

    public StatisticsModel() {
        // All counters start at zero, so a fresh instance reports isEmpty true.
        postCount = 0;
        userCount = 0;
        commentCount = 0;
    }

    /**
     * Reads post, user, then comment count, the same order writeToParcel writes them; changing one
     * order but not the other swaps the counts.
     */
    public StatisticsModel(final Parcel in) {
        postCount = in.readInt();
        userCount = in.readInt();
        commentCount = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(postCount);
        dest.writeInt(userCount);
        dest.writeInt(commentCount);
    }

    @Override
    public boolean isEmpty() {
        return postCount == 0 && userCount == 0 && commentCount == 0;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(final int postCount) {
        this.postCount = postCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(final int userCount) {
        this.userCount = userCount;
    }

    public void setCommentCount(final int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void populate(final JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // optInt returns 0 for a missing key or a value it cannot convert and accepts numeric
            // strings, so this path overwrites all three counters, resetting absent ones to zero.
            setPostCount(jsonObject.optInt("postCount"));
            setUserCount(jsonObject.optInt("userCount"));
            setCommentCount(jsonObject.optInt("commentCount"));
        }
    }

    @Override
    public void populate(final JsonParser parser) throws JsonParseException, IOException {
        // The parser must sit on this object's START_OBJECT; for {"postCount":3,"tags":[1]} the
        // count is set to 3 and the array is skipped whole.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();
            parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY

            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                // nested objects are skipped
                parser.skipChildren();
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                // No counter comes from an array, so arrays are consumed and discarded to keep the
                // loop on this object's fields.
                parser.skipChildren();
            } else {
                parseValue(parser, key);
            }
        }
    }

    /**
     * Keys other than these three are ignored, and a counter absent from the stream keeps its
     * current value, unlike the JSONObject path, which resets it to zero.
     */
    private void parseValue(final JsonParser parser, final String key) throws IOException, JsonParseException {
        if (key.equals("postCount")) {
            setPostCount(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("userCount")) {
            setUserCount(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("commentCount")) {
            setCommentCount(NumericUtils.valueOfInt(parser.getText()));
        }
    }

    /**
     * Expects the parser positioned on the START_OBJECT of the statistics object.
     */
    public static StatisticsModel valueOf(final JsonParser parser) throws JsonParseException, IOException {
        final StatisticsModel item = new StatisticsModel();
        item.populate(parser);
        return item;
    }

    public static StatisticsModel valueOf(final JSONObject jsonObject) throws JSONException {
        final StatisticsModel item = new StatisticsModel();
        item.populate(jsonObject);
        return item;
    }
}
