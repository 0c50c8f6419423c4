/*
 * Collects the text of each child element of an "api" element into the caller's map, keyed by the
 * child's local name, as a SAX parser streams the document. The context field moves from -1 to
 * API_CONTEXT when "api" opens, to KEY_CONTEXT when a child opens, and back to API_CONTEXT when
 * any element ends. Characters are recorded only in KEY_CONTEXT.
 */
package jp.quatenex.android.artist.ygfamily.common.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class APIHandler extends DefaultHandler {

    private String key;

    private final StringBuilder text = new StringBuilder();

    /**
     * The counter gives API_CONTEXT 0 and KEY_CONTEXT 1, while context starts at -1 and so matches
     * neither until "api" is seen.
     */
    int constantIndex = 0;

    final int API_CONTEXT = constantIndex++;

    final int KEY_CONTEXT = constantIndex++;

    int context = -1;

    private Map<String, String> dataModel;
    
    public APIHandler(Map<String, String> dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("api".equals(localName)) {
            context = API_CONTEXT;
        } else if (context == API_CONTEXT) {
            context = KEY_CONTEXT;
            key = localName;
            text.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (context == KEY_CONTEXT) {
            context = API_CONTEXT;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (context == KEY_CONTEXT) {
            // The parser may split an element's text across calls, so the chunks are joined
            // before the value is stored.
            text.append(ch, start, length);
            // The map is rewritten on every chunk, so it ends holding the full text; a child with
            // no text never gets an entry, and a repeated child name overwrites the earlier value.
            dataModel.put(key, text.toString());
        }
    }

}
