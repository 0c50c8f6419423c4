/*
 * Keeps a size-bounded directory of image files, keyed by the MD5 of each URL. index maps each
 * file name to its size in access order, and total is the sum of those sizes; every change to
 * either happens under the object's lock. trim deletes from the least recently used end while
 * total exceeds the limit. setCacheDirIntelligently must run before the other calls, because dir
 * is null until then. download fetches with HttpURLConnection, and put writes into a temporary
 * file that is renamed into place, so a half-written file never carries a cache name.
 */
package jp.quatenex.common.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;

import jp.quatenex.common.android.image.helper.ImageRequestHeaderSetter;

/**
 * Disk cache of downloaded images: one file per URL (named by its MD5) in a subdirectory of the
 * cache root. maxCacheSize is in MB; the least recently used files go beyond it. save() keeps the
 * use order in an index file, which is read back when the directory is set; files written after
 * the last save are taken in as the newest.
 */
public class ImageFileCacherImpl {
    /**
     * File holding the saved use order. Names starting with a dot are never taken in as images, so
     * this file is not indexed.
     */
    static final String INDEX = ".index";

    /**
     * Connect and read timeout of download, in milliseconds.
     */
    static final int TIMEOUT = 15000;

    /** file name → size, least recently used first */
    private final LinkedHashMap<String, Long> index = new LinkedHashMap<String, Long>(64, 0.75f, true);

    private File dir;

    /**
     * Sum of the sizes in index, in bytes, kept in step by add, remove and put.
     */
    private long total;

    /**
     * 10 MB until setMaxCacheSize is called.
     */
    private long maxCacheBytes = 10L << 20;

    private MemoryCacheHandler outOfMemoryHandler;

    private BitmapFactory.Options bitmapOptions;

    public synchronized void setCacheDirIntelligently(String subdir) {
        dir = new File(PlatformUtils.getCacheRoot(), "image/" + subdir);
        dir.mkdirs();
        // Reset so the method can be called again for another directory without counting the old
        // entries.
        index.clear();
        total = 0;
        try {
            BufferedReader r = new BufferedReader(new FileReader(new File(dir, INDEX)));
            try {
                // Names are read in saved order, least recent first, so the access order is
                // restored. A name whose file is gone is skipped by add.
                for (String name; (name = r.readLine()) != null;) {
                    add(name);
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            ImageLogger.info("no cache index in " + dir);
        }
        File[] files = dir.listFiles();
        if (files == null) {
            ImageLogger.warn("cannot list the cache directory " + dir);
            files = new File[0];
        }
        // Oldest modification first, so files missing from the index enter it from old to new, and
        // the newest are the last to be trimmed.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            // Temporary files of put left behind by a write that never finished.
            if (f.getName().startsWith(".dl")) {
                f.delete();
            } else if (!f.getName().startsWith(".") && !index.containsKey(f.getName())) {
                add(f.getName());
            }
        }
        // Applies the limit in case the files found exceed maxCacheBytes.
        trim();
    }

    /**
     * Only existing regular files count. A new name goes to the most recently used end of index.
     */
    private void add(String name) {
        File f = new File(dir, name);
        if (f.isFile()) {
            index.put(name, f.length());
            total += f.length();
        }
    }

    public synchronized void setMaxCacheSize(int megaBytes) {
        // The long arithmetic keeps a value such as 4096 MB from overflowing int; trim applies a
        // lowered limit at once.
        maxCacheBytes = megaBytes * 1024L * 1024L;
        trim();
    }

    public void setOutOfMemoryHandler(MemoryCacheHandler outOfMemoryHandler) {
        this.outOfMemoryHandler = outOfMemoryHandler;
    }

    public void setBitmapOptions(BitmapFactory.Options bitmapOptions) {
        this.bitmapOptions = bitmapOptions;
    }

    public synchronized boolean contains(String url) {
        // containsKey does not change the access order, unlike get.
        return index.containsKey(name(url));
    }

    /**
     * Decodes the cached file of url with options (or this cacher's own when null), or returns
     * null when there is none; a file that does not decode is dropped.
     */
    public SafeBitmap get(String url, BitmapFactory.Options options) {
        String name = name(url);
        synchronized (this) {
            // index.get marks the file as recently used, so reading an image protects it from
            // trim.
            if (index.get(name) == null) {
                return null;
            }
        }
        Bitmap bitmap;
        try {
            // Decoded outside the lock, so other threads are not held up by a slow decode.
            bitmap = BitmapFactory.decodeFile(new File(dir, name).getPath(), options != null ? options : bitmapOptions);
        } catch (OutOfMemoryError e) {
            // The handler may shrink its own cache; this call returns null either way.
            if (outOfMemoryHandler != null) {
                outOfMemoryHandler.handleOutOfMemory(e);
            }
            return null;
        }
        if (bitmap == null) {
            ImageLogger.warn("cannot decode " + url);
            synchronized (this) {
                // The undecodable file is deleted, so the next request downloads it again.
                remove(name);
            }
            return null;
        }
        return new SafeBitmap(bitmap, url);
    }

    /**
     * Stores the stream as url's file, then deletes the oldest files over the size limit.
     */
    public void put(String url, InputStream in) throws IOException {
        // The ".dl" prefix is what setCacheDirIntelligently deletes. Creating the file in dir
        // keeps the rename below inside one directory.
        File tmp = File.createTempFile(".dl", null, dir);
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1;) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
            // Only the rename and the index update hold the lock; the copy above runs without it.
            synchronized (this) {
                String name = name(url);
                // Drops an earlier file of the same URL first, so total does not count it twice
                // and the rename target is free.
                remove(name);
                File f = new File(dir, name);
                if (!tmp.renameTo(f)) {
                    throw new IOException("cannot rename to " + f);
                }
                index.put(name, f.length());
                total += f.length();
                // The new file sits at the recent end, so it is deleted last. With a 10 MB limit,
                // 9 MB stored and 3 MB added, the total is 12 MB, and the oldest files go until
                // the total is 10 MB or less.
                trim();
            }
        } finally {
            // After a successful rename tmp no longer exists and delete does nothing; after a
            // failure it removes the partial file.
            tmp.delete();
        }
    }

    /**
     * GETs url with the service headers into the cache; false on any failure.
     */
    public boolean download(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            try {
                // A RuntimeException from setting the headers is tolerated, and the request goes
                // on without them.
                ImageRequestHeaderSetter.addServiceHeader(con);
            } catch (RuntimeException e) {
                // Not logged in yet: the image is asked for without cookies.
                ImageLogger.debug("no service header : " + e);
            }
            // Any status other than 200, redirects included, counts as failure, and nothing is
            // stored.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ImageLogger.warn("download failed (" + con.getResponseCode() + ") : " + url);
                return false;
            }
            InputStream in = con.getInputStream();
            try {
                // An IOException from put falls to the catch below, and download returns false.
                put(url, in);
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            ImageLogger.warn("download failed : " + url, e);
            return false;
        } finally {
            // Runs on every path, including the early return on a bad status.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private void remove(String name) {
        Long size = index.remove(name);
        if (size != null) {
            total -= size;
            new File(dir, name).delete();
        }
    }

    private void trim() {
        // size > 1 keeps at least one file, so a single image larger than the limit stays cached.
        // With a 10 MB limit and files of 4, 4 and 3 MB (11 MB), only the first 4 MB file goes,
        // leaving 7 MB.
        while (total > maxCacheBytes && index.size() > 1) {
            // The first key in iteration order is the least recently used.
            remove(index.keySet().iterator().next());
        }
    }

    public synchronized void save() {
        // Written to a temporary file and then renamed, so a failure while writing leaves the
        // former index whole.
        File tmp = new File(dir, INDEX + ".tmp");
        try {
            PrintWriter w = new PrintWriter(tmp, "UTF-8");
            // Iteration follows the access order, so the file lists names least recent first, the
            // order setCacheDirIntelligently reads back. Sizes are not written; add reads them
            // from the files.
            for (String name : index.keySet()) {
                w.println(name);
            }
            w.close();
            if (!tmp.renameTo(new File(dir, INDEX))) {
                ImageLogger.warn("cannot save the cache index of " + dir);
            }
        } catch (IOException e) {
            ImageLogger.warn("cannot save the cache index of " + dir, e);
        }
    }

    public synchronized void clearCache() {
        while (!index.isEmpty()) {
            remove(index.keySet().iterator().next());
        }
        // The saved order is deleted along with the files.
        new File(dir, INDEX).delete();
    }

    /**
     * Hex of the MD5 of the URL's UTF-8 bytes. %032x pads to 32 digits because BigInteger drops
     * leading zeros. If that fails, the hex of hashCode is used instead.
     */
    static String name(String url) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
