/*
 * Builds PopupNoticeData objects from a notice XML response through SAX callbacks. startDocument
 * resets the shared buffer, list and error text, and startElement appends a new notice on each
 * "notice" tag. characters accumulates text without line breaks, tabs, backslashes or double
 * quotes, and endElement stores that text in the matching field of the current notice. Type,
 * status and dates are converted there through PopupNoticeType, PopupNoticeStatus and
 * PopupNoticeUtil. Callers read getNoticeList and getErrorMessage after parsing finishes.
 */
package jp.quatenex.common.android.popupnotice;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PopupNoticeXmlHandler extends DefaultHandler {
	
	static final String RESULT 		= "result";
	static final String COUNT  		= "count";
	static final String NOTICE 		= "notice";

	static final String SEQ 		= "seq";
	static final String TYPE 		= "type";
	static final String TITLE 		= "title";
	static final String CONTENT 	= "content";		
	static final String LINKURL 	= "linkURL";	
	static final String UPDATEVERSION 	= "updateVersion";		
	static final String OSVERSION 	= "osVersion";		
	static final String FORCEUPDATE	= "forceUpdate";
	static final String STATUS		= "status";
	static final String OPEN		= "open";
	static final String CLOSE		= "close";	
	static final String DISPLAY_INTERVAL = "displayInterval";
	
	
	static final String ERROR_MESSAGE = "msg";

	/**
	 * Target of every field write in endElement; it stays set until the next notice starts or the
	 * next document begins.
	 */
	private PopupNoticeData mCurrentNotice;

	private ArrayList<PopupNoticeData> mNoticeList;
	private String mErrorMessage = "";
	
    private StringBuilder mBuilder;
    
    protected ArrayList<PopupNoticeData> getNoticeList() {
    	return mNoticeList;
    }
    
    protected String getErrorMessage() {
    	return mErrorMessage;
    }
    
    @Override
    public void startDocument() {
    	// Must run before the other callbacks, since mBuilder and mNoticeList are null until it
    	// does.
    	mBuilder = new StringBuilder();
    	mNoticeList = new ArrayList<PopupNoticeData>();
    	mCurrentNotice = null;
    	mErrorMessage = "";
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
    	super.startElement(uri, localName, name, attributes);
    	
    	// Tag names match ignoring case; the notice is added to the list at once, so its fields
    	// fill in as its child elements end.
    	if (localName.equalsIgnoreCase(NOTICE)) {
    		mCurrentNotice = new PopupNoticeData();
    		
    		mNoticeList.add(mCurrentNotice);
    	}
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
    	// Field tags count only after the first notice has started, and "msg" is only read before
    	// it; once a notice exists, a later "msg" is ignored.
    	if (mCurrentNotice != null) {
    		if (localName.equalsIgnoreCase(SEQ) == true) {
    			mCurrentNotice.setSeq(mBuilder.toString().trim());
    		} else if (localName.equalsIgnoreCase(TYPE)) {
    			mCurrentNotice.setType(PopupNoticeType.convertFromAPIString(mBuilder.toString().trim()));
    		} else if (localName.equalsIgnoreCase(TITLE)) {
    			mCurrentNotice.setTitle(mBuilder.toString().trim());
    		} else if (localName.equalsIgnoreCase(CONTENT)) {
    			mCurrentNotice.setContent(mBuilder.toString().trim());
    		} else if (localName.equalsIgnoreCase(LINKURL)) {
    			mCurrentNotice.setLinkURL(mBuilder.toString().trim());
    		} else if (localName.equalsIgnoreCase(UPDATEVERSION)) {
    			mCurrentNotice.setUpdateVersion(mBuilder.toString().trim());
    		} else if (localName.equalsIgnoreCase(OSVERSION)) {
    			mCurrentNotice.setOsVersion(mBuilder.toString().trim());
    		} else if (localName.equalsIgnoreCase(FORCEUPDATE)) {
    			mCurrentNotice.setForceUpdate(mBuilder.toString().trim());
    		} else if (localName.equalsIgnoreCase(STATUS)) {
    			mCurrentNotice.setStatus(PopupNoticeStatus.convertFromAPIString(mBuilder.toString().trim()));
    		} else if (localName.equalsIgnoreCase(OPEN)) {
    			mCurrentNotice.setStartDate(PopupNoticeUtil.convertAPIDateToTimeMilli(mBuilder.toString().trim()));
    		} else if (localName.equalsIgnoreCase(CLOSE)) {
    			mCurrentNotice.setEndDate(PopupNoticeUtil.convertAPIDateToTimeMilli(mBuilder.toString().trim()));
    		} else if (localName.equalsIgnoreCase(DISPLAY_INTERVAL)) { // display interval.
    			mCurrentNotice.setDisplayInterval(mBuilder.toString().trim());
    		}
    		
    	} else if (localName.equalsIgnoreCase(ERROR_MESSAGE)) {
			mErrorMessage = mBuilder.toString().trim();
    	}
			
		// Clearing after every end tag makes an element's value only the text since the previous
		// end tag, so text from sibling elements never leaks into it.
		mBuilder.setLength(0);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
    	char c; 

    	int len = start + length;
    	for(int i = start; i < len; i++) {
    		c = ch[i];
    		// Dropped characters never reach any field; for example the chunk a\tb"c yields abc.
    		if(c == '\n' || c == '\r' || c == '\\' || c == '\t' || c == '"') {
    			continue;
    		}
    		mBuilder.append(c);
    	}
    }
    
}
