/*
 * Collects the text of each child element of a "type" element into the caller's map, keyed by the
 * child's local name, while a SAX parser streams the document. The context field starts at -1,
 * becomes TYPE_CONTEXT when "type" opens, ITEM_CONTEXT when a child opens, and returns to
 * TYPE_CONTEXT when any element ends.
 */
package jp.quatenex.android.artist.ygfamily.common.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TypeHandler extends DefaultHandler {

    private String key;

    private final StringBuilder text = new StringBuilder();

    /**
     * The counter makes TYPE_CONTEXT 0 and ITEM_CONTEXT 1; the initial -1 matches neither.
     */
    int constantIndex = 0;

    final int TYPE_CONTEXT = constantIndex++;

    final int ITEM_CONTEXT = constantIndex++;

    int context = -1;

    private Map<String, String> dataModel;
    
    public TypeHandler(Map<String, String> dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("type".equals(localName)) {
            context = TYPE_CONTEXT;
        } else if (context == TYPE_CONTEXT) {
            context = ITEM_CONTEXT;
            key = localName;
            text.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (context == ITEM_CONTEXT) {
            context = TYPE_CONTEXT;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // An empty child triggers no characters call and adds no key, and a later child with the
        // same name replaces the earlier value.
        if (context == ITEM_CONTEXT) {
            // The parser may split an element's text across calls, so the chunks are joined
            // before the value is stored.
            dataModel.put(key, text.append(ch, start, length).toString());
        }
    }

}
