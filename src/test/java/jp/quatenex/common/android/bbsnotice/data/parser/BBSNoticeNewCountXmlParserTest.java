/*
 * Feeds small XML replies through BBSNoticeNewCountXmlParser with a plain SAX reader and reads
 * back the parsed new count. A reply with no usable count element yields 0.
 */
package jp.quatenex.common.android.bbsnotice.data.parser;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class BBSNoticeNewCountXmlParserTest {

    /** Parses as BBSNoticeNewCountGetter does: a factory that is not namespace aware. */
    private static int parse(String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        BBSNoticeNewCountXmlParser handler = new BBSNoticeNewCountXmlParser();
        reader.setContentHandler(handler);
        // The handler is also the error handler, so parse errors reach it as well.
        reader.setErrorHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler.getNewCount();
    }

    @Test
    public void readsTheCountOfTheReply() throws Exception {
        // The newlines and spaces around 3 are trimmed, and the other element is ignored.
        assertEquals(3, parse("<result><service>ygfamily</service><count>\n 3 \n</count></result>"));
    }

    @Test
    public void aMissingOrBadCountIsZero() throws Exception {
        // Both an element with another name and a non-numeric count fall back to 0 without an
        // exception.
        assertEquals(0, parse("<result><total>9</total></result>"));
        assertEquals(0, parse("<result><count>many</count></result>"));
    }
}
