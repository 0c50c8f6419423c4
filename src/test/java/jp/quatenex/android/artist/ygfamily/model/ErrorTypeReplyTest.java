package jp.quatenex.android.artist.ygfamily.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import jp.quatenex.android.artist.ygfamily.model.media.MediaVideo;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPosts;

/**
 * Replies are parsed with Gson into the models as NetworkThread does; a non-empty errorCode is
 * what marks a reply as a failure.
 */
public class ErrorTypeReplyTest {

    private final Gson gson = new Gson();

    @Test
    public void anErrorReplyCarriesItsCodeAndNoResult() {
        MediaVideo video = gson.fromJson("{\"errorCode\":\"50107\",\"timestamp\":\"1400000000000\"}", MediaVideo.class);

        assertEquals("50107", ((ErrorType) video).getErrorCode());
        assertEquals(50107, Integer.parseInt(video.getErrorCode()));
        assertNull(video.getResult());
        assertEquals("1400000000000", video.getTimestamp());
    }

    @Test
    public void aGoodReplyHasNoCodeAndKeepsItsItems() {
        MixPosts posts = gson.fromJson("{\"timestamp\":\"1\",\"result\":{\"nextCursor\":\"7\",\"items\":[{\"id\":\"p1\","
                + "\"title\":\"t\",\"owner\":{\"name\":\"yg\",\"userHash\":\"h\"},"
                + "\"location\":{\"point\":{\"latitude\":37.5,\"longitude\":127.0},\"address\":\"Seoul\"}}]}}", MixPosts.class);

        assertNull(posts.getErrorCode());
        assertEquals("7", posts.getResult().getNextCursor());
        MixItems item = posts.getResult().getItems().get(0);
        assertEquals("yg", item.getOwner().getName());
        assertEquals("h", item.getOwner().getUserHash());
        assertEquals("Seoul", item.getLocation().getAddress());
        assertEquals(37.5, item.getLocation().getPoint().getLatitude(), 0);
    }
}
