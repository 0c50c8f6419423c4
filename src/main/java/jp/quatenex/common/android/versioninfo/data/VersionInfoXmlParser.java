/*
 * SAX handler that turns a version-info XML reply into VersionInfoImpl objects, one for each njapp
 * element. It also captures an error message from a msg element found outside those blocks.
 * startDocument resets all state, the start and end element callbacks collect each child's trimmed
 * text into the current entry, and the caller reads getFirstVersionInfo and getErrorMessage after
 * parsing.
 */
package jp.quatenex.common.android.versioninfo.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionInfoXmlParser extends DefaultHandler {

    public static final String TAG_NJAPP = "njapp";
    public static final String TAG_NONE = "";
    public static final String TAG_ERROR_MSG = "msg";

    public static final String TAG_APP_ID = "appid";
    public static final String TAG_TITLE = "title";
    public static final String TAG_VERSION_NAME = "version";
    public static final String TAG_VERSION_CODE = "versionCode";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_MARKET_LINK = "marketlink";
    public static final String TAG_ICON_URL = "iconurl";
    public static final String TAG_EXTRA_FLAG = "extraflag";

    private ArrayList<VersionInfoImpl> mVersionInfoList;
    private VersionInfoImpl mCurrentVersionInfo;

    private StringBuilder mStringBuilder;
    /**
     * Set to njapp while inside an njapp element. Child text is stored only in that state.
     */
    private String mCurrentParentTag = TAG_NONE;
    private String mErrorMessage = "";

    public ArrayList<VersionInfoImpl> getVersionInfoList() {
        return mVersionInfoList;
    }

    public VersionInfoImpl getFirstVersionInfo() {
        return (mVersionInfoList != null && mVersionInfoList.size() > 0) ? mVersionInfoList.get(0) : null;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public void startDocument() {
        // Resetting here lets one handler instance be reused for another parse.
        mStringBuilder = new StringBuilder();
        mVersionInfoList = new ArrayList<VersionInfoImpl>();
        mCurrentVersionInfo = null;
        mCurrentParentTag = TAG_NONE;
        mErrorMessage = "";
    }

    @Override
    public void endDocument() { }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);

        // The match ignores case, so each start tag such as NJAPP or njapp appends a new entry.
        if (localName.equalsIgnoreCase(TAG_NJAPP)) {
            mCurrentParentTag  = TAG_NJAPP;
            mCurrentVersionInfo = new VersionInfoImpl();
            mVersionInfoList.add(mCurrentVersionInfo);
        }

        // The builder is cleared at every start tag, so it holds only the text since the latest
        // opening tag, which for a leaf element is that element's own text.
        mStringBuilder.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException, NumberFormatException {

        if (localName.equals(TAG_NJAPP)) {
            mCurrentParentTag = TAG_NONE;
        } else {
            String value = mStringBuilder.toString().trim();
            // Each line break becomes <br/>, and CRLF counts as one break. For example, "a\r\nb"
            // becomes "a<br/>b".
            value = value.replaceAll("(\r\n|\r|\n|\n\r)", "<br/>");

            if (mCurrentVersionInfo != null && mCurrentParentTag.equals(TAG_NJAPP)) {
               parseVersionInfo(localName, value);
            } else if (localName.equalsIgnoreCase(TAG_ERROR_MSG)) {
                mErrorMessage = value;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text callbacks that arrive before startDocument has created the builder are dropped
        // here.
        if (mStringBuilder != null) {
            mStringBuilder.append(ch, start, length);
        }
    }

    /**
     * Only the app id, version name, version code and market link are stored. Other child tags are
     * ignored.
     */
    private void parseVersionInfo(String localName, String value) {
        if (localName.equalsIgnoreCase(TAG_APP_ID)) {
            mCurrentVersionInfo.setAppId(value);
        } else if (localName.equalsIgnoreCase(TAG_VERSION_NAME)) {
            mCurrentVersionInfo.setVersionName(value);
        } else if (localName.equalsIgnoreCase(TAG_VERSION_CODE)) {
            try {
                // A non-numeric value such as "abc" is caught here and leaves the code at its
                // earlier value, which is Integer.MIN_VALUE for a fresh entry.
                mCurrentVersionInfo.setVersionCode(Integer.parseInt(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (localName.equalsIgnoreCase(TAG_MARKET_LINK)) {
            mCurrentVersionInfo.setMarketLink(value);
        }
    }

}
