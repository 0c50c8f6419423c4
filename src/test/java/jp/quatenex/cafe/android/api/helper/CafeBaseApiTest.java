/*
 * Each API test makes one real call, checks the parsed model together with what the server
 * received or stored, and then repeats the call with an unknown id to check the raised error. The
 * last test feeds the parser directly to show that a null errorCode is not treated as an error.
 */
package jp.quatenex.cafe.android.api.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.api.task.user.UserApiImpl;
import jp.quatenex.cafe.android.enums.AppUserModeType;
import jp.quatenex.cafe.android.enums.PostFilterType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInServerRule;

/**
 * The board library's request path: GetApi and PutApi through CafeBaseApi, and JsonApi, against
 * the stand-in server, with the {"errorCode","errorMessage"} envelope becoming the exception.
 */
@RunWith(RobolectricTestRunner.class)
public class CafeBaseApiTest {

    /**
     * Provides the server whose received log and store the assertions read; received.get(0) is
     * each test's first request.
     */
    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    /**
     * Passes only when the call throws InvalidStatusCodeException carrying the envelope's
     * errorCode as actualCode and its errorMessage as the message. fail() throws AssertionError,
     * which this catch does not take, so a call that returns normally fails the test.
     */
    private static void assertErrorEnvelope(int code, String message, Runnable call) {
        try {
            call.run();
            fail();
        } catch (InvalidStatusCodeException e) {
            assertEquals(code, e.actualCode);
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void getApiReadsABoardsPosts() {
        // 10001 is sent as the X-CAFE header and 1001 as the board in the path, as the assertions
        // below check.
        PostListModel page = new PostApiImpl().getPostsByBoardId(10001, 1001, PostFilterType.NEWPOST, null);

        List<String> titles = new ArrayList<String>();
        for (PostItemModel post : page.getItems()) {
            titles.add(post.getId() + " " + post.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("3 New single"));
        StandInServer.Req req = rule.server().received.get(0);
        assertEquals("/api/1001/posts", req.path);
        assertEquals("10001", req.header("X-CAFE"));

        assertErrorEnvelope(40404, "board not found",
                () -> new PostApiImpl().getPostsByBoardId(10001, 9999, PostFilterType.NEWPOST, null));
    }

    @Test
    public void putApiMarksTheCafeRead() {
        assertTrue(new CafeApiImpl().setCafeRead(10001));
        // After the call, exactly one cafeReads record with that cafe id must exist, and the
        // request must have been a PUT.
        assertEquals(1, rule.server().store.where("cafeReads", "cafeId", "10001").size());
        assertEquals("PUT", rule.server().received.get(0).method);

        assertErrorEnvelope(30404, "cafe not found", () -> new CafeApiImpl().setCafeRead(777));
    }

    @Test
    public void jsonApiPutsTheBodyAndReadsTheResult() {
        MyInfoModel me = new UserApiImpl().setAppUserModeType("u-ken", AppUserModeType.EXPERT);

        assertEquals(AppUserModeType.EXPERT, me.getAppUserModeType());
        // The request body must be exactly the new mode under appUserModeTypeNew, and the stored
        // user with that hash must match it.
        assertEquals("{\"appUserModeTypeNew\":\"EXPERT\"}", rule.server().received.get(0).body());
        assertEquals("EXPERT", rule.server().store.find("users", "userHash", "u-ken").get("appUserModeTypeNew").getAsString());

        assertErrorEnvelope(40401, "user not found",
                () -> new UserApiImpl().setAppUserModeType("u-nobody", AppUserModeType.SIMPLE));
    }

    @Test
    public void aNullErrorCodeIsNoError() {
        // The parser fills the empty model it is given. An explicit null errorCode must not raise,
        // and result's name must land in the model.
        ItemJacksonParser<MyInfoModel> parser = new ItemJacksonParser<MyInfoModel>(new MyInfoModel());
        parser.setInputString("{\"errorCode\":null,\"result\":{\"name\":\"ann\"}}");
        parser.parse();

        assertEquals("ann", parser.getResult().getName());
    }
}
