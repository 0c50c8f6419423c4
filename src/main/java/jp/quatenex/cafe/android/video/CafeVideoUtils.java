/*
 * Parses video service XML with a SAX reader into a handler the caller supplies, and reads the vid
 * parameter from a media URL. parseXml closes any non-null stream it receives, so the caller gives
 * up ownership of it.
 */
package jp.quatenex.cafe.android.video;

import android.net.Uri;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.cafe.android.util.ClassPathUtils;
import jp.quatenex.cafe.android.util.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CafeVideoUtils {

    /**
     * Feeds the stream to handler and closes it. A null stream or a parse error leaves the
     * handler as it is (so VideoUrlHandler reports code -1).
     */
    public static void parseXml(InputStream is, DefaultHandler handler) {
        if (is == null) {
            return;
        }
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            try {
                // External entities are turned off so that the document cannot pull in outside
                // files or URLs while it is parsed.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser does not support these features; parse as before
            }
            reader.setContentHandler(handler);
            // The handler's callbacks fire during this call, so the handler already holds its
            // results when parseXml returns.
            reader.parse(new InputSource(is));
        } catch (Exception e) {
            Logger.w("video xml parse failed: " + e);
        } finally {
            ClassPathUtils.closeQuietly(is);
        }
    }

    /**
     * The "vid" query parameter of a video service URL, or null.
     */
    public static String getVid(String mediaUrl) {
        // A URL without a vid parameter gives null from getQueryParameter.
        return mediaUrl == null ? null : Uri.parse(mediaUrl).getQueryParameter("vid");
    }
}
