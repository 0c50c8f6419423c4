/*
 * Round-trips models through org.json, the Jackson streaming parser and Parcel, and checks that
 * the shared status and time fields and each model's own fields come back unchanged. throughParcel
 * writes a model, rewinds, reads it back through the model's CREATOR and recycles the Parcel
 * whether or not reading succeeds.
 */
package jp.quatenex.cafe.android.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;

import jp.quatenex.cafe.android.api.model.cafe.CafeHeaderItemModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeListModel;
import jp.quatenex.cafe.android.api.model.post.ReplyItemModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.enums.AppUserModeType;
import jp.quatenex.cafe.android.enums.CafeLanguageType;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractStatusHolderModelTest {

    private static <T> T throughParcel(android.os.Parcelable model, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            model.writeToParcel(parcel, 0);
            // Rewinds to the start; without it, createFromParcel would begin reading at the end of
            // the written data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void statusAndTimesSurviveParcelBeforeTheModelsOwnFields() throws Exception {
        // A new model reports NORMAL, and setting null must still yield NORMAL.
        ReplyItemModel fresh = new ReplyItemModel();
        assertEquals(CafeObjectStatus.NORMAL, fresh.getStatus());
        fresh.setStatus(null);
        assertEquals(CafeObjectStatus.NORMAL, fresh.getStatus());

        // Status, times and id arrive as JSON strings; "1000", "2000" and "77" must come back as
        // the longs checked below.
        ReplyItemModel reply = ReplyItemModel.valueOf(new JSONObject("{\"id\":\"77\",\"text\":\"hi\","
                + "\"owner\":{\"name\":\"ann\",\"userHash\":\"h1\"},\"status\":\"TOP_BLIND\","
                + "\"created\":\"1000\",\"modified\":\"2000\"}"));
        // If the shared fields and the reply's own fields were read back in a different order than
        // written, these values would come back shifted and mismatched.
        ReplyItemModel copy = throughParcel(reply, ReplyItemModel.CREATOR);

        assertEquals(CafeObjectStatus.TOP_BLIND, copy.getStatus());
        assertEquals(1000L, copy.getCreated());
        assertEquals(2000L, copy.getModified());
        assertEquals(77L, copy.getId());
        assertEquals("hi", copy.getText());
        assertEquals("ann", copy.getOwner().getName());
    }

    @Test
    public void languageAndModeCodesRoundTripThroughParsersAndParcel() throws Exception {
        String json = "{\"name\":\"ann\",\"primaryLanguageCode\":\"ko\",\"secondlyLanguageCodes\":[\"ja\",\"zh-TW\",\"xx\"],"
                + "\"appUserModeTypeNew\":\"SIMPLE\"}";
        // The same JSON goes through org.json, then Jackson, and a Parcel copy of the org.json
        // result is added; all three must agree.
        MyInfoModel fromJson = MyInfoModel.valueOf(new JSONObject(json));
        JsonParser parser = new JsonFactory().createJsonParser(json);
        // nextToken moves the parser onto the opening brace before valueOf reads the object.
        parser.nextToken();
        MyInfoModel fromJackson = MyInfoModel.valueOf(parser);

        for (MyInfoModel model : Arrays.asList(fromJson, fromJackson, throughParcel(fromJson, MyInfoModel.CREATOR))) {
            assertEquals(CafeLanguageType.KOREAN, model.getPrimaryLanguageCode());
            // The unknown code "xx" keeps its place in the list as UNDEFINE instead of being
            // dropped.
            assertEquals(Arrays.asList(CafeLanguageType.JAPANESE, CafeLanguageType.CHINESE_TRADITIONAL, CafeLanguageType.UNDEFINE),
                    model.getSecondlyLanguageCodes());
            assertEquals(AppUserModeType.SIMPLE, model.getAppUserModeType());
            assertEquals("ko", model.getPrimaryLanguageCode().getValue());
            assertEquals("SIMPLE", model.getAppUserModeType().getCode());
        }
        // A missing primary language also yields UNDEFINE, compared by identity as enum constants
        // allow.
        assertTrue(MyInfoModel.valueOf(new JSONObject("{}")).getPrimaryLanguageCode() == CafeLanguageType.UNDEFINE);
    }

    @Test
    public void aFavoritesHeaderRowKeepsItsOwnFieldsThroughParcel() throws Exception {
        JsonParser parser = new JsonFactory().createJsonParser("{\"favoriteCafes\":[{\"id\":\"5\",\"name\":\"Fan\"}],\"items\":[]}");
        parser.nextToken();
        // The favoriteCafes key yields a header row at position 0 of the list's items, even though
        // the items array is empty.
        CafeHeaderItemModel header = (CafeHeaderItemModel) CafeListModel.valueOf(parser).getItems().get(0);
        CafeHeaderItemModel copy = throughParcel(header, CafeHeaderItemModel.CREATOR);

        // The copy must keep the id -99998 and the favorite cafes, so the header's own CREATOR
        // restores its own fields.
        assertEquals(-99998L, copy.getId());
        assertEquals("Fan", copy.getFavoriteCafes().getItems().get(0).getName());
    }
}
