/*
 * Runs VersionInfoXmlParser as a namespace-aware SAX handler over small replies. It checks that
 * each njapp element yields one record and that a msg outside any record becomes the error
 * message. It also checks how bad or empty values are reported.
 */
package jp.quatenex.common.android.versioninfo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoXmlParserTest {

    private static VersionInfoXmlParser parse(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness is turned on here, so the handler sees elements as a namespace-aware
        // parser reports them.
        factory.setNamespaceAware(true);
        VersionInfoXmlParser handler = new VersionInfoXmlParser();
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    @Test
    public void readsOneRecordPerAppAndTheErrorMessageOutsideIt() throws Exception {
        // The msg inside the first njapp is not taken as the error message; only the msg directly
        // under result is.
        VersionInfoXmlParser parser = parse("<result><njapp><appid>artist</appid><version>2.1.0</version>"
                + "<versionCode>x</versionCode><marketlink>market://details</marketlink><msg>inside</msg></njapp>"
                + "<njapp><versionCode>7</versionCode></njapp><msg>line1\nline2</msg></result>");

        assertEquals(2, parser.getVersionInfoList().size());
        VersionInfoImpl first = parser.getFirstVersionInfo();
        assertEquals("artist", first.getAppId());
        assertEquals("2.1.0", first.getVersionName());
        // The non-numeric versionCode "x" becomes Integer.MIN_VALUE, unlike the second record's 7.
        assertEquals(Integer.MIN_VALUE, first.getVersionCode());
        assertEquals("market://details", first.getMarketLink());
        assertEquals(7, parser.getVersionInfoList().get(1).getVersionCode());
        // Newlines in the message become "<br/>".
        assertEquals("line1<br/>line2", parser.getErrorMessage());
    }

    @Test
    public void anEmptyReplyHasNoRecord() throws Exception {
        // With no njapp element there is no first record, so null is returned, not an empty
        // object.
        assertNull(parse("<result/>").getFirstVersionInfo());
    }
}
