/*
 * Tests the image pipeline: the resize suffixes the proxy URL builder adds, the LRU memory cache
 * freeing the bitmaps it evicts, the size-bounded file cache and its saved index, and
 * ImageDownloaderImpl against a real local HTTP server, both built by hand and as wired by the
 * app's initializer. The download tests poll by sleeping and draining the main looper, because
 * downloads run on worker threads and their results are posted to the main looper.
 */
package jp.quatenex.common.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.helper.ImageDownloaderInitializer;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;
import jp.quatenex.common.android.image.helper.KazeUrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    /**
     * Created by serve and torn down by stopServer, which the long download test also calls itself
     * before its offline part.
     */
    private HttpServer server;

    private ExecutorService serverThreads;

    @Before
    public void setUp() {
        // Gives PlatformUtils the Robolectric application before each test.
        PlatformUtils.setContext(RuntimeEnvironment.getApplication());
    }

    /** Starts a local server on two threads and returns its base URL. */
    private String serve(HttpHandler handler) throws IOException {
        // Port 0 asks for any free port; the port actually bound is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", handler);
        // Two threads, so a /slow request blocked on its latch does not hold up /fast.
        serverThreads = Executors.newFixedThreadPool(2);
        server.setExecutor(serverThreads);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
            // shutdownNow interrupts a handler that may still be blocked on its latch.
            serverThreads.shutdownNow();
            server = null;
        }
    }

    private static byte[] png(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank square PNG; its width later shows which image a view ended up with.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static SafeBitmap bitmap(String uri) {
        // A 1x1 bitmap wrapped with its key, enough to watch when the memory cache frees it.
        return new SafeBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), uri);
    }

    @Test
    public void eachPostListImageSizeAsksTheProxyForItsOwnResize() {
        KazeUrlBuilder kaze = ImageUrlBuilder.getKazeUrlBuilder();
        // Each media size gets its own resize token, so _568x170 and _568x252 request different
        // files.
        assertEquals("p.png/r.580x170", kaze.buildDownloadUrl("p.png", DownloadImageType.Media._568x170));
        assertEquals("p.png/r.580x252", kaze.buildDownloadUrl("p.png", DownloadImageType.Media._568x252));
    }

    @Test
    public void memoryCacheReleasesTheLeastRecentlyUsedBeyondItsCapacity() {
        // Capacity is two entries. The test releases its own reference after each put and each
        // get, so an entry the cache evicts is freed, and getBitmap then returns null.
        ImageMemoryCacherImpl cacher = new ImageMemoryCacherImpl(2);
        SafeBitmap a = bitmap("a"), b = bitmap("b"), c = bitmap("c");
        cacher.put("a", a);
        cacher.put("b", b);
        a.release();
        b.release();
        cacher.get("a").release(); // a is now the most recently used
        // Adding c to the full cache evicts b, the least recently used entry after a was read.
        cacher.put("c", c);
        c.release();

        assertNull(cacher.get("b"));
        assertNull(b.getBitmap());
        SafeBitmap hit = cacher.get("a");
        assertNotNull(hit.getBitmap());
        hit.release();
        // clearCache(false) drops every entry; a and c were released by the test, so both come
        // back freed.
        cacher.clearCache(false);
        assertNull(a.getBitmap());
        assertNull(c.getBitmap());
    }

    @Test
    public void fileCacheDeletesTheOldestBeyondItsSizeAndKeepsItsIndexAfterARestart() throws IOException {
        ImageFileCacherImpl cacher = new ImageFileCacherImpl();
        cacher.setCacheDirIntelligently("test");
        // With the limit set to 1, two 400 KB files fit but three do not, so writing u3 deletes
        // u1, the oldest.
        cacher.setMaxCacheSize(1);
        for (String url : new String[] { "u1", "u2", "u3" }) {
            cacher.put(url, new ByteArrayInputStream(new byte[400 * 1024]));
        }
        assertFalse(cacher.contains("u1"));
        assertTrue(cacher.contains("u2") && cacher.contains("u3"));
        // Saves the index so a new cacher on the same directory still knows u2 and u3; that
        // cacher's next write then deletes u2 as the oldest.
        cacher.save();

        ImageFileCacherImpl restarted = new ImageFileCacherImpl();
        restarted.setCacheDirIntelligently("test");
        restarted.setMaxCacheSize(1);
        assertTrue(restarted.contains("u2") && restarted.contains("u3"));
        restarted.put("u4", new ByteArrayInputStream(new byte[400 * 1024]));
        assertFalse(restarted.contains("u2"));
        assertTrue(restarted.contains("u3") && restarted.contains("u4"));
    }

    /**
     * Records each completion as the image URL or "failed" and counts ended tasks. ended is
     * volatile because the test polls it without draining the looper.
     */
    static class Listener implements ImageDownloader.OnLoadListener {
        final List<String> completed = new ArrayList<String>();

        volatile int ended;

        public void onPreReserved(ImageView iv, String url) {
        }

        public void onPreExecute(ImageView iv) {
        }

        public void onBeginOfTask(ImageView iv, String url) {
        }

        public void onEndOfTask(ImageView iv, String url) {
            ended++;
        }

        public void onLoadCompleted(ImageView iv, boolean result, SafeBitmap safeBitmap) {
            completed.add(result ? safeBitmap.uri : "failed");
        }
    }

    private static void await(Listener l, int completed) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, draining the main looper each round so
        // posted completions run. The final count must be exact, so extra completions also fail.
        for (int i = 0; i < 250 && l.completed.size() < completed; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(completed, l.completed.size());
    }

    private static int shownWidth(ImageView iv) {
        // The shown bitmap's width identifies the PNG: 2 for /slow, 3 for /fast and 4 in the
        // initializer test.
        return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void aReusedViewShowsOnlyItsLatestImageAndCachesServeItAgain() throws Exception {
        final byte[] slow = png(2), fast = png(3);
        final CountDownLatch requested = new CountDownLatch(1), release = new CountDownLatch(1);
        String base = serve(new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // /slow signals that it was requested, then blocks until the test releases it or
                // five seconds pass; every other path answers at once with the 3-pixel image.
                byte[] body = ex.getRequestURI().getPath().equals("/slow") ? slow : fast;
                if (body == slow) {
                    requested.countDown();
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        ImageFileCacherImpl fileCacher = new ImageFileCacherImpl();
        fileCacher.setCacheDirIntelligently("download");
        fileCacher.clearCache();
        Listener listener = new Listener();
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        try {
            ImageDownloaderImpl downloader = new ImageDownloaderImpl();
            downloader.setImageFileCacher(fileCacher);
            downloader.setImageMemoryCacher(new ImageMemoryCacherImpl(5));
            // Two worker threads let /fast run while /slow is blocked.
            downloader.setMaxThreadCount(2);
            downloader.setOnLoadListener(listener);

            // The same ImageView asks for /slow and then /fast, so only the later request may show
            // its image.
            downloader.download(base + "/slow", iv);
            assertTrue(requested.await(5, TimeUnit.SECONDS)); // the first request is on its way
            downloader.download(base + "/fast", iv);
            await(listener, 1);
            // /slow is released only after /fast has completed. Its late result must be dropped as
            // stale: ended reaches 2 while completed keeps a single entry.
            release.countDown();
            for (int i = 0; i < 250 && listener.ended < 2; i++) {
                Thread.sleep(20);
            }
            Thread.sleep(100); // the stale task posts right after onEndOfTask
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, listener.ended);
            assertEquals("[" + base + "/fast]", listener.completed.toString());
            assertEquals(3, shownWidth(iv));
            // The stale image is still written to the file cache even though it was not shown.
            assertTrue(fileCacher.contains(base + "/slow"));

            ImageView again = new ImageView(RuntimeEnvironment.getApplication());
            downloader.download(base + "/slow", again); // memory cache: completes at once
            assertEquals(2, listener.completed.size());
            assertEquals(2, shownWidth(again));
        } finally {
            release.countDown();
            stopServer();
        }

        // The server is stopped by now, so a new downloader sharing only the file cacher must
        // serve /fast from disk; that is the third completion.
        ImageDownloaderImpl restarted = new ImageDownloaderImpl();
        restarted.setImageFileCacher(fileCacher);
        restarted.setImageMemoryCacher(new ImageMemoryCacherImpl(5));
        restarted.setOnLoadListener(listener);
        ImageView fromFile = new ImageView(RuntimeEnvironment.getApplication());
        restarted.download(base + "/fast", fromFile);
        await(listener, 3);
        assertEquals(3, shownWidth(fromFile));
    }

    @Test
    public void theAppsDefaultDownloaderShowsAServerImageAndPrefetchesIntoTheFileCache() throws Exception {
        final byte[] body = png(4);
        String base = serve(new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        // Builds the app's own beans; the listener is given a context before any download starts.
        new ImageDownloaderInitializer().populateImageDownloader(app);
        BeanContainer container = BeanContainerImpl.instance();
        container.getBean(ImageDownloaderListenerImpl.class).setCurrentContext(app);
        ImageFileCacherImpl fileCacher = container.getBean(ImageFileCacherImpl.class);
        fileCacher.clearCache();

        ImageView iv = new ImageView(app);
        container.getBean(ImageDownloader.class).download(base + "/portrait", iv);
        // A reserved background download shows nothing, so it can only be observed through the
        // file cache.
        container.getBean(BackgroundImageDownloader.class).reserveDownload(base + "/prefetched");
        // Waits until both the view's SafeBitmap tag and the prefetched file are present, for up
        // to about five seconds.
        for (int i = 0; i < 250 && (iv.getTag(R.id.safe_bitmap_tag) == null || !fileCacher.contains(base + "/prefetched")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The downloader keeps the shown SafeBitmap on the view under safe_bitmap_tag, and its uri
        // tells which request produced it.
        SafeBitmap shown = (SafeBitmap) iv.getTag(R.id.safe_bitmap_tag);
        assertEquals(base + "/portrait", shown.uri);
        assertEquals(4, shownWidth(iv));
        assertTrue(fileCacher.contains(base + "/prefetched"));
    }
}
