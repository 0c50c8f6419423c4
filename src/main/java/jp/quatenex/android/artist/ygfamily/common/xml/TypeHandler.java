package jp.quatenex.android.artist.ygfamily.common.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that copies each direct child of a "type" element into the map, with the element
 * name as the key and its text as the value.
 */
public class TypeHandler extends DefaultHandler {

    private String key;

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
        // Compares localName, so the parser must report namespace-aware local names for the "type"
        // element to be found.
        if ("type".equals(localName)) {
            context = TYPE_CONTEXT;
        } else if (context == TYPE_CONTEXT) {
            context = ITEM_CONTEXT;
            key = localName;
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
        if (context == ITEM_CONTEXT) {
            // Each call replaces the stored value, so if the parser splits an element's text
            // across calls, only the last chunk is kept.
            dataModel.put(key, new String(ch, start, length));
        }
    }

}
