/*
 * Gathers the text of each element, and when an element named count closes, parses that text into
 * the count that getNewCount returns. The buffer is emptied at every start tag, so only the text
 * after the last opening tag is parsed. mNewCount is never reset, so a reused instance keeps the
 * previous count when a new document has none.
 */
package jp.quatenex.common.android.bbsnotice.data.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the new-notice count reply, e.g. "<result><count>3</count></result>". The
 * element "count" matches case-insensitively; a missing or non-numeric count leaves 0.
 */
public class BBSNoticeNewCountXmlParser extends DefaultHandler {
    public static final String TAG_COUNT = "count";

    private final StringBuilder mStringBuilder = new StringBuilder();
    private int mNewCount;

    public int getNewCount() {
        return mNewCount;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes attr) throws SAXException {
        // Cleared at each start tag so the text of an outer element does not prefix the count. In
        // "<result>\n<count>3" the newline is dropped at <count>, and only "3" is buffered.
        mStringBuilder.setLength(0);
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
        // localName is empty when the parser is not namespace aware, so qName is used then.
        String name = (localName == null || localName.length() == 0) ? qName : localName;
        if (name.equalsIgnoreCase(TAG_COUNT)) {
            try {
                // trim drops surrounding whitespace, so " 12 " gives 12. A failed parse keeps the
                // earlier value, which is 0 at first.
                mNewCount = Integer.parseInt(mStringBuilder.toString().trim());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        // SAX may split one text node over several calls, so the pieces are appended.
        mStringBuilder.append(ch, start, length);
    }
}
