/*
 * Collects element text during SAX parsing and keeps the values found at the code, inKey and
 * playUrl end tags. text is cleared at every start and end tag, so only the text just before a
 * closing tag is taken.
 */
package jp.quatenex.cafe.android.video;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the video service's XML answers (createInKey, videoInfo, play):
 * {@code <result><code>0</code><inKey>..</inKey><playUrl>..</playUrl></result>}.
 * Code 0 is success; an answer without a code (or nothing parsed) reads as -1.
 */
public class VideoUrlHandler extends DefaultHandler {
    private final StringBuilder text = new StringBuilder();

    private int code = -1;
    private String inKey;
    private String playUrl;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The parser may deliver one element's text in several pieces, so each piece is appended
        // rather than assigned.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Without namespace awareness localName can be empty, and the element name is then in
        // qName.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        String value = text.toString().trim();
        if ("code".equals(name)) {
            try {
                code = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // Code text that is not a number counts as failure, the same as a missing code.
                code = -1;
            }
        } else if ("inKey".equals(name)) {
            inKey = value;
        } else if ("playUrl".equals(name)) {
            playUrl = value;
        }
        text.setLength(0);
    }

    public int getCode() {
        return code;
    }

    public String getInKey() {
        return inKey;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
