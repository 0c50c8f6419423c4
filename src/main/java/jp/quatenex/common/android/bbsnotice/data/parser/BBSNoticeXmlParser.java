/*
 * SAX handler that turns a paged notice listing in XML into a list of BBSNoticeData objects plus
 * three paging counts. startDocument allocates the text buffer and the list. startElement clears
 * the buffer and opens a new notice on each document element, and characters gathers text.
 * endElement trims that text and routes it into the open notice through parseNoticeData, or into
 * the total, page and page-size fields. mCurrentParentTag is the shared state that decides whether
 * a value belongs to a notice; the getters are meant to be read after parsing, and before
 * startDocument the list is null.
 */
package jp.quatenex.common.android.bbsnotice.data.parser;

import android.text.Html;

import java.util.ArrayList;

import jp.quatenex.common.android.bbsnotice.data.BBSNoticeData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BBSNoticeXmlParser extends DefaultHandler {
    public static final String TAG_DOCUMENT = "document";

    public static final String TAG_DOCUMENT_ID = "documentId";
    public static final String TAG_SEQ = "seq";
    public static final String TAG_ORIGINAL_DOCUMENT_ID = "originalDocumentId";
    public static final String TAG_USER_NICK = "userNick";
    public static final String TAG_TITLE = "title";
    public static final String TAG_CONTENTS = "contents";
    public static final String TAG_CONTENTS_SNIPPET = "contentsSnippet";
    public static final String TAG_CREATE_TIME = "createTime";
    public static final String TAG_MODIFY_TIME = "modifyTime";
    
    public static final String TAG_TOTAL = "total";
    public static final String TAG_CURRENT_PAGE = "page";
    public static final String TAG_NOTICE_COUNT_PER_PAGE = "pageSize";
    
    public static final String TAG_NONE = "";
    
    private StringBuilder mStringBuilder;
    /**
     * Holds TAG_DOCUMENT only between a document start tag and its end tag; leaf values are copied
     * into mCurrentNotice only in that window.
     */
    private String mCurrentParentTag = TAG_NONE;
    
    /**
     * Paging values stay 0 until a matching element closes with a numeric value; a value that
     * fails to parse leaves the previous one in place.
     */
    private int mTotalNoticeCount;
    private int mCurrentPage;
    private int mNoticeCountPerPage;
    
    private BBSNoticeData mCurrentNotice;
    private ArrayList<BBSNoticeData> mNoticeList;
    
    public ArrayList<BBSNoticeData> getNoticeList() {
    	return mNoticeList;
    }
    
    /**
     * Returns the notice opened by the latest document start tag, which is also the last list
     * entry; it is null if this handler has seen no document element.
     */
    public BBSNoticeData getLastNotice() {
    	return mCurrentNotice;
    }
    
    public int getTotalNoticeCount() {
        return mTotalNoticeCount;
    }
    
    public int getCurrentPage() {
        return mCurrentPage;
    }
    
    public int getNoticeCountPerPage() {
        return mNoticeCountPerPage;
    }
    
    @Override
    public void startDocument() {
    	mStringBuilder = new StringBuilder();
    	mNoticeList = new ArrayList<BBSNoticeData>();
    }

    @Override
    public void endDocument() {}

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes attr) throws SAXException {
        super.startElement(namespaceURI, localName, qName, attr);
        if (localName.equalsIgnoreCase(TAG_DOCUMENT)) {
            mCurrentParentTag = TAG_DOCUMENT;
            mCurrentNotice = new BBSNoticeData();
            // The notice is added at once, so it is in the list even if some or all of its fields
            // never arrive.
            mNoticeList.add(mCurrentNotice);
        }
        // Because the buffer is cleared at every start tag, at a leaf's end tag it holds just that
        // leaf's text.
        mStringBuilder.setLength(0);
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException, NumberFormatException {
    	if (localName.equals(TAG_DOCUMENT)) {
    		mCurrentParentTag = TAG_NONE;
    	} else {
    	    String data = mStringBuilder.toString().trim();
        	// Every value gets this, so line breaks survive Html.fromHtml for contents: "a\r\nb"
        	// becomes "a<br/>b", with the CRLF pair matched as one break.
        	data = data.replaceAll("(\r\n|\r|\n|\n\r)", "<br/>");
            
	    	if (mCurrentNotice != null && mCurrentParentTag.equals(TAG_DOCUMENT)) {// Parse Doccument Data.
	    		parseNoticeData(localName, data);
	    	}
	    	
            // Paging tags are matched whatever their parent, so they are read wherever they appear
            // in the tree.
            try {
            	if (localName.equalsIgnoreCase(TAG_TOTAL)) {
                	mTotalNoticeCount = Integer.parseInt(data);
                } else if (localName.equalsIgnoreCase(TAG_CURRENT_PAGE)) {
                	mCurrentPage = Integer.parseInt(data);
                } else if (localName.equalsIgnoreCase(TAG_NOTICE_COUNT_PER_PAGE)) {
                    mNoticeCountPerPage = Integer.parseInt(data);
                }
            } catch (NumberFormatException nfe) {
            	nfe.printStackTrace();
            }
    	}
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        if (mStringBuilder != null) {
            mStringBuilder.append(ch, start, length);
        }
    }

    /**
     * Tags are matched case-insensitively and unknown tags are ignored. The time fields use
     * Long.parseLong with no catch here, so a non-numeric time throws NumberFormatException out of
     * endElement.
     */
    private void parseNoticeData(String tagName, String data) {
    	if (tagName.equalsIgnoreCase(TAG_DOCUMENT_ID)) {
    		mCurrentNotice.setDoccumentID(data);
    	} else if (tagName.equalsIgnoreCase(TAG_SEQ)) {
    		mCurrentNotice.setSeqID(data);
    	} else if (tagName.equalsIgnoreCase(TAG_ORIGINAL_DOCUMENT_ID)) {
    		mCurrentNotice.setOriginalDocID(data);
    	} else if (tagName.equalsIgnoreCase(TAG_USER_NICK)) {
    		mCurrentNotice.setUserNick(data);
    	} else if (tagName.equalsIgnoreCase(TAG_TITLE)) {
    		mCurrentNotice.setTitle(data);
    	} else if (tagName.equalsIgnoreCase(TAG_CONTENTS_SNIPPET)) {
    		mCurrentNotice.setContentSnippet(data);
    	} else if (tagName.equalsIgnoreCase(TAG_CONTENTS)) {
    		mCurrentNotice.setContents(data);
    		// Contents is kept both as the raw string, with <br/> already inserted, and as styled
    		// text from Html.fromHtml.
    		mCurrentNotice.setContentsHtml(Html.fromHtml(data));
    	} else if (tagName.equalsIgnoreCase(TAG_CREATE_TIME)) {
    	    mCurrentNotice.setCreateTime(Long.parseLong(data));
    	} else if (tagName.equalsIgnoreCase(TAG_MODIFY_TIME)) {
            mCurrentNotice.setModifyTime(Long.parseLong(data));
    	}
    }
}
