package jp.quatenex.cafe.android.video;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.cafe.android.util.ClassPathUtils;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the whole input inside the constructor, using this object as the SAX content handler.
 * After construction, callers read getResult() and wasError().
 */
public abstract class AbstractCafeXMLParser<T> extends DefaultHandler {
    private boolean wasError = false;

    /**
     * The result object.
     */
    public abstract T getResult();

    protected boolean wasError() { return wasError; }
    /**
     * You can override this method.
     * It is called before parsing starts, so fields used by the handler
     * can be initialized here.
     */
    protected void onCreate(String input) { }

    /**
     * Note that objects used while parsing should be initialized in onCreate(String).
     */
    public AbstractCafeXMLParser(String input) {
        // This runs from the superclass constructor, before subclass field initializers. A
        // subclass field with an initializer is reset after onCreate sets it.
        onCreate(input);

        InputStream is = null;
        try {
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader reader = saxP.getXMLReader();
            // Turning off external entities is best effort. A parser that rejects either feature
            // still parses.
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support these features; parse as before
            }
            reader.setContentHandler(this);
            is = new ByteArrayInputStream(input.getBytes());
            reader.parse(new InputSource(is));
        } catch (SAXException e) {
            e.printStackTrace();
            wasError = true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            wasError = true;
        } catch (IOException e) {
            e.printStackTrace();
            wasError = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            wasError = true;
        } finally {
            ClassPathUtils.closeQuietly(is);
        }
    }
}
