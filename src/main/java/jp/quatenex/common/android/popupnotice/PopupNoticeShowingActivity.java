/*
 * Shows queued popup notices one at a time, either as AlertDialogs or, for event pages, as a
 * full-screen WebView with a bottom bar. onResume takes the notice list from
 * PopupNoticeCheckLoopThread and calls showNoticesByOrder, which filters the list and presents its
 * first entry through makeDialogBuilder. The close, later, skip, link and cancel handlers of
 * normal, update and event notices record the handled notice with PopupNoticeUtil.addReadNoticeSeq
 * and then call showNoticesByOrder again. The queue advances this way until the filtered list is
 * empty and the activity finishes. Static sIsRunning and sInstance expose the activity's state to
 * other classes of the package.
 */
package jp.quatenex.common.android.popupnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopupNoticeShowingActivity extends Activity {
	
	/**
	 * Intent extra holding the language code passed to the PopupNoticeResources string lookups;
	 * onCreate falls back to "en" when it is absent.
	 */
	public static final String INTENT_PARAM_LNG_CODE = "param_language_code";
	
	/**
	 * Package name compared against each resolved activity in startActivityWithUri, so links this
	 * package can open are sent to it directly.
	 */
	private static final String MARKET_PACKAGE_NAME = "com.android.vending";
	/**
	 * Sizes in dp; each use multiplies by display density and adds 0.5 before truncating to whole
	 * pixels, e.g. at density 1.5 the 13.33 margin gives 19.995 + 0.5 = 20.495, so 20 px.
	 */
	private static final float CHECK_BOX_LEFT_MARGIN = 13.33F;
	private static final float CHECK_BOX_RIGHT_MARGIN = 6.67F;
	private static final float CLOSE_BTN_SIDE_PADDING = 10.0F;
	/**
	 * At density 1.5, 38 * 1.5 + 0.5 = 57.5, truncated to a 57 px bar height.
	 */
	private static final float BOTTOM_BAR_HEIGHT = 38.0F;

    /**
     * Set true in onCreate and onResume and false in onPause; setRunning lets other package
     * classes change it too.
     */
    private static boolean sIsRunning = false;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null once the activity is
     * destroyed.
     */
    private static PopupNoticeShowingActivity sInstance = null;
	
	/**
	 * Notice queue; showNoticesByOrder replaces it with the filtered list on every step and shows
	 * its first element.
	 */
	private ArrayList<PopupNoticeData> mNoticeList;
	/**
	 * Extra update notices that the non-forced update dialog's handlers record together with the
	 * shown update notice.
	 */
	private ArrayList<PopupNoticeData> mRemovedUpdateNotice;
	/**
	 * Becomes true only when onResume finds sIsRunning false; it gates the wake-up in
	 * syncNoticeWithServer. A fresh launch leaves it false because onCreate has just set
	 * sIsRunning.
	 */
	private boolean mIsShowingResumed = false;
	private AlertDialog mCurrentDialog;
	/**
	 * Root of the event page view, created lazily by initEventWebViewIfNotDid; null means the web
	 * view has not been built yet, and VISIBLE means an event page is on screen.
	 */
	private ViewGroup mRootView;
	private WebView mEventWebView;
	/**
	 * Toggled by the bar's check box and passed by the close button to closeEventWebView to choose
	 * interval 0.
	 */
	private boolean mEventWebDontShowAgainChecked = false;
	
	/**
	 * Check box images; they are set only when the view is built in code, so the check box
	 * listener skips the image swap when they are null.
	 */
	private Drawable mCheckBtnChecked;
	private Drawable mCheckBtnNormal;
	
	private String mLngCode;

	/**
	 * Resource IDs for a custom event page layout; a subclass returns one from
	 * onRequestWebViewConfig to have that layout inflated instead of built in code.
	 */
	public static class EventWebViewConfig {
		private int mLayoutID;
		private int mWebViewID;
		private int mCheckBoxID;
		private int mCloseBtnID;
		private int mDontShowAgainLabelID;
		
		public EventWebViewConfig(int layoutID, int webViewID, int checkBoxID, int closeBtnID, int dontShowAgainLabelID) {
			mLayoutID = layoutID;
			mWebViewID = webViewID;
			mCheckBoxID = checkBoxID;
			mCloseBtnID = closeBtnID;
			mDontShowAgainLabelID = dontShowAgainLabelID;			
		}
	}
	
	protected static PopupNoticeShowingActivity getInstance() {
		return sInstance;
	}
	
	protected static boolean isRunning() {
		return sIsRunning;
	}
	
	protected static void setRunning(boolean isRunning) {
		sIsRunning = isRunning;
	}
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        sInstance = this;
        sIsRunning = true;

        mLngCode = getIntent().getStringExtra(INTENT_PARAM_LNG_CODE); 
        
        if (mLngCode == null)
        	mLngCode = "en";
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// onPause clears the flag, so reaching here with it false means the activity is coming
    	// back after a pause; from then on syncNoticeWithServer can wake the loop thread.
    	if (!sIsRunning) {
    		sIsRunning = true;
    		mIsShowingResumed = true;
    	}
    	
    	// Both lists are fetched again on every resume, so a list the loop thread replaced while
    	// the activity was paused is picked up; a null or empty list ends the activity.
    	mNoticeList = PopupNoticeCheckLoopThread.getLastNoticeList();
    	mRemovedUpdateNotice = PopupNoticeCheckLoopThread.getRemovedUpdateNoticeList();
    	
    	if (mNoticeList == null || mNoticeList.isEmpty()) {
    		finish();
    	} else {
    		showNoticesByOrder();
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

    	sIsRunning = false;
    	
    	// Dismissing does not fire the cancel listener, so the dialog's notice is not recorded and
    	// is shown again when onResume runs showNoticesByOrder.
    	if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
        	mCurrentDialog.dismiss();
        }
    	
    	// A visible event page is closed without "don't show again", which records it with its
    	// display interval.
    	if (mRootView != null && mRootView.getVisibility() == View.VISIBLE) {
    		closeEventWebView(false);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	sInstance = null;
    	    	 
		// Releases the WebView before its reference is dropped below.
		if (mEventWebView != null)
			mEventWebView.destroy();

    	mNoticeList = null;
    	
    	mCheckBtnChecked = null;
    	mCheckBtnNormal = null;
    	
    	mRootView = null;
		mEventWebView = null;
		mCurrentDialog = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	
    	switch(keyCode) {
    	// Back is always consumed, so the default handling never finishes the activity; with an
    	// event page visible it closes the page without "don't show again" and shows the next
    	// notice.
    	case KeyEvent.KEYCODE_BACK:
			if (mRootView != null && mRootView.getVisibility() == View.VISIBLE) {
				closeEventWebView(false);
				showNoticesByOrder();
			}
			
			result = true;
    		
    		break;
    	default:	    		
    		result = super.onKeyDown(keyCode, event);	    		
    		break;
    	}
    	
    	return result;
    }
    
    /**
     * Hook for subclasses; returning null, as here, makes initEventWebViewIfNotDid build the
     * layout in code.
     */
    public EventWebViewConfig onRequestWebViewConfig() {
    	return null;
    }
    
    /**
     * Builds the event page view once, either by inflating the layout from onRequestWebViewConfig
     * or by assembling a RelativeLayout in code. It then wires the shared labels, listeners and
     * WebView clients. makeDialogBuilder calls it only while mRootView is null, and it leaves the
     * root hidden so the caller decides when to show it.
     */
    private void initEventWebViewIfNotDid() {    	
    	EventWebViewConfig conf = onRequestWebViewConfig();
    	TextView closeBtn;
    	TextView dontShowAgainLabel;
    	View dontShowAgainCheckbox;
    	
    	if (conf != null) {
    		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	mRootView = (ViewGroup)inflater.inflate(conf.mLayoutID, null);
        	
        	// setContentView installs the inflated root first, so the findViewById calls below
        	// search it.
        	setContentView(mRootView);
    		
    		mEventWebView = (WebView)findViewById(conf.mWebViewID);
        	closeBtn = (TextView)findViewById(conf.mCloseBtnID);
        	dontShowAgainLabel = (TextView)findViewById(conf.mDontShowAgainLabelID);
        	dontShowAgainCheckbox = findViewById(conf.mCheckBoxID);   	
    	} else {
    		float scale = getResources().getDisplayMetrics().density;
    		Drawable bottomBarBg = PopupNoticeResources.getDrawable(this, "images/popup_notice_bottom_bar_bg.9.png");
    		Drawable bottomBarLine = PopupNoticeResources.getDrawable(this, "images/popup_notice_line_bar.png");
    		Drawable buttonBg = PopupNoticeResources.getButtonDrawable(this);
    		mCheckBtnNormal = PopupNoticeResources.getDrawable(this, "images/popup_notice_btn_check.png");
    		mCheckBtnChecked = PopupNoticeResources.getDrawable(this, "images/popup_notice_btn_checked.png");

    		// Code-built layout: a bottom bar holding check box, label, divider image and close
    		// button, with the WebView filling the space above it.
    		mRootView = new RelativeLayout(this);
    		mEventWebView = new WebView(this);
    		
    		LinearLayout bottomBarLayout = new LinearLayout(this);
    		ImageView lineBar = new ImageView(this);
    		dontShowAgainLabel = new TextView(this);
    		closeBtn = new Button(this);
    		dontShowAgainCheckbox = (View)new ImageView(this);
    		
    		// dontShowAgainCheckbox param
    		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		dontShowAgainCheckbox.setBackgroundDrawable(mCheckBtnNormal);
    		layoutParam.setMargins((int)((CHECK_BOX_LEFT_MARGIN * scale) + 0.5F), 0, (int)((CHECK_BOX_RIGHT_MARGIN * scale) + 0.5F), 0);
    		bottomBarLayout.addView(dontShowAgainCheckbox, layoutParam);
    		
        	// dontShowAgainLabel param
        	layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	// Weight 1 gives the label all width left by the check box, divider and close button,
        	// which pushes the close button to the right end.
        	layoutParam.weight = 1.0f;
        	bottomBarLayout.addView(dontShowAgainLabel, layoutParam);

        	// lineBar param
        	lineBar.setImageDrawable(bottomBarLine);
        	bottomBarLayout.addView(lineBar);
    		
        	// closeBtn param
        	layoutParam = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        	int paddingPixel = (int)((CLOSE_BTN_SIDE_PADDING * scale) + 0.5F);
        	closeBtn.setBackgroundDrawable(buttonBg);
        	closeBtn.setPadding(paddingPixel, 0, paddingPixel, 0);
        	layoutParam.gravity = Gravity.CENTER;
        	bottomBarLayout.addView(closeBtn, layoutParam);
        	
        	// bottomBarLayout param
        	bottomBarLayout.setBackgroundDrawable(bottomBarBg);
        	bottomBarLayout.setGravity(Gravity.CENTER);
        	android.widget.RelativeLayout.LayoutParams relativeLayout = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((BOTTOM_BAR_HEIGHT * scale) + 0.5f));
        	relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	mRootView.addView(bottomBarLayout, relativeLayout);
        	// The ABOVE rule below needs the bar's ID; it is set before getId is read, so the
        	// WebView's rule refers to ID 1.
        	bottomBarLayout.setId(1);
        	
        	// mEventWebView param
        	relativeLayout = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        	// Placing the WebView above the bar keeps the page from being drawn under the bar.
        	relativeLayout.addRule(RelativeLayout.ABOVE, bottomBarLayout.getId());
        	mRootView.addView(mEventWebView, relativeLayout);

        	// mRootView param
        	ViewGroup.LayoutParams rootLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	setContentView(mRootView, rootLayoutParam);
    	}
    	
    	closeBtn.setText(PopupNoticeResources.getCloseString(mLngCode));
    	dontShowAgainLabel.setText(PopupNoticeResources.getDontShowAgainString(mLngCode));
    	dontShowAgainCheckbox.setOnClickListener(new DontShowAgainCheckBoxClickListener());
    	closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the current event page with interval 0 when the check box is on,
				// otherwise with its display interval, then shows the next notice.
				closeEventWebView(mEventWebDontShowAgainChecked);
				showNoticesByOrder();
			}
    	});
    	
    	
    	mEventWebView.getSettings().setJavaScriptEnabled(true);
    	mEventWebView.setWebChromeClient(new WebChromeClient());
    	mEventWebView.setWebViewClient(new WebViewClient() {
    		// False while a page is loading and true once it has finished, so navigation during
    		// loading stays in the WebView while link taps on a loaded page leave it.
    		private boolean mWebViewCouldUseExternalLink = true;
    		
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	
            	mWebViewCouldUseExternalLink = false;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	
            	mWebViewCouldUseExternalLink = true;
            }            
             
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
            	super.shouldOverrideUrlLoading(view, url);
            	
            	// During loading the URL is loaded into this WebView; afterwards it is handed to
            	// any app that handles ACTION_VIEW, and URLs of 3 characters or fewer are ignored.
            	// Returning true in every case stops the WebView from loading the URL on its own.
            	if (!mWebViewCouldUseExternalLink) {
            		mEventWebView.loadUrl(url);
            	} else {
            		if (url != null && url.length() > 3) {
                    	Uri uri = Uri.parse(url);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);                        
                        
                        try {
                        	view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        	e.printStackTrace();
                        }
            		}            		
            	}                 
                
                return true;
            } 
          });
    	mEventWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	// Starts hidden; makeDialogBuilder makes it visible for EVENT_PAGE notices.
    	mRootView.setVisibility(View.GONE);
    }

    /**
     * Filters mNoticeList through PopupNoticeUtil.filterNoticeList and finishes when the result is
     * empty; otherwise it hides any event page and presents the first notice. The handlers that
     * move on to the next notice call back into this method. synchronized shares the activity's
     * monitor with closeEventWebView.
     */
    private synchronized void showNoticesByOrder() {
		mNoticeList = PopupNoticeUtil.filterNoticeList(this, mNoticeList);
		
    	if (mNoticeList.isEmpty()) {    		
    		finish();
    	} else {
    		// Hiding first means a dialog notice never sits over a stale event page; EVENT_PAGE
    		// makes the view visible again in makeDialogBuilder.
    		if (mRootView != null)
    			mRootView.setVisibility(View.GONE);
    	    
    	    PopupNoticeData pNotice = null;
    	    try {
    	    	pNotice = mNoticeList.get(0);
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    	finish();
    	    	
    	    	return;
    	    }    	    
    	    
    	    AlertDialog.Builder dialogBuilder = makeDialogBuilder(pNotice);
    		
    		// EVENT_PAGE returns a null builder, so no dialog is created and the WebView alone
    		// shows that notice.
    		if (dialogBuilder != null) {
    			mCurrentDialog = dialogBuilder.create();
    			mCurrentDialog.show();
    		}    		
    	}
	}
	
	/**
	 * Chooses the presentation by notice type; forced updates and maintenance notices also call
	 * syncNoticeWithServer first, which acts only after a resume that followed a pause.
	 */
	private AlertDialog.Builder makeDialogBuilder(PopupNoticeData notice) {
		AlertDialog.Builder builder = null;
		
		PopupNoticeType type = notice.getType();
		switch(type) {
		case NORMAL:
			builder = makeNomalNotice(notice);			
			break;
		case UPDATE:
			if (notice.isForceUpdate())
				syncNoticeWithServer();

			builder = makeUpdateNotice(notice);
			break;
		case EVENT_POPUP:
			builder = makeEventPopupNotice(notice);			
			break;
		case EVENT_PAGE:
			// The web view is built on first use only; later event pages reuse it.
			if (mRootView == null)
				initEventWebViewIfNotDid();
			
			mRootView.setVisibility(View.VISIBLE);
			mEventWebView.loadUrl(notice.getLinkURL());
			break;
		case MAINTENANCE:
			syncNoticeWithServer();
			
			builder = makeMaintenanceNotice(notice);
			break;
		}
		
		return builder;
	}
	
	/**
	 * With a link, the positive button opens it and the negative button closes; without one, a
	 * single confirm button closes. Every path, cancel included, records the notice with its
	 * display interval.
	 */
	private AlertDialog.Builder makeNomalNotice(PopupNoticeData notice) {
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this);
    	
    	dlg.setTitle(notice.getTitle());
    	dlg.setMessage(notice.getContent());
    	dlg.setCancelable(true);
    	
    	String linkURL = notice.getLinkURL();
    	if (linkURL != null && linkURL.length() > 0) {
    		dlg.setPositiveButton(PopupNoticeResources.getNormalLink(mLngCode), new NormalLinkButtonClickListener(notice));
    		dlg.setNegativeButton(PopupNoticeResources.getCancelString(mLngCode), new NormalCloseButtonClickListener(notice));
        } else {
			dlg.setPositiveButton(PopupNoticeResources.getConfirmString(mLngCode), new NormalCloseButtonClickListener(notice));
        }
    	    
    	dlg.setOnCancelListener(new NormalCancelListener(notice));
    	    
    	return dlg;
	}
    	
    /**
     * Optional updates offer update, later and skip: update and later record the notice and every
     * mRemovedUpdateNotice entry with their display intervals, while skip records them all with
     * interval 0. A forced update cannot be cancelled and has only the update button, which
     * records nothing.
     */
    private AlertDialog.Builder makeUpdateNotice(PopupNoticeData notice) {
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		
		dlg.setTitle(notice.getTitle());
		dlg.setMessage(notice.getContent());
		
		if (!notice.isForceUpdate()) {
			dlg.setCancelable(true);
			dlg.setPositiveButton(PopupNoticeResources.getUpdateLinkString(mLngCode), new NormalLinkButtonClickListener(notice, mRemovedUpdateNotice));
			dlg.setNeutralButton(PopupNoticeResources.getLaterString(mLngCode), new NormalCloseButtonClickListener(notice, mRemovedUpdateNotice));
			dlg.setNegativeButton(PopupNoticeResources.getUpdateSkipString(mLngCode), new DontShowAgainButtonListener(notice, mRemovedUpdateNotice));
			dlg.setOnCancelListener(new NormalCancelListener(notice, mRemovedUpdateNotice));
		} else {
			dlg.setCancelable(false);
			dlg.setPositiveButton(PopupNoticeResources.getUpdateLinkString(mLngCode), new ForceUpdateLinkButtonListener(notice));
		}
		
		return dlg;
	}
	
	/**
	 * Event popup: an optional link button, a later button recording the display interval and a
	 * "don't show again" button recording interval 0; cancelling records the display interval.
	 */
	private AlertDialog.Builder makeEventPopupNotice(PopupNoticeData notice) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		
		dlg.setTitle(notice.getTitle());
		dlg.setMessage(notice.getContent());
		dlg.setCancelable(true);
		
		String linkURL = notice.getLinkURL();
		if (linkURL != null && linkURL.length() > 0)
			dlg.setPositiveButton(PopupNoticeResources.getNormalLink(mLngCode), new NormalLinkButtonClickListener(notice));			
		
		dlg.setNeutralButton(PopupNoticeResources.getLaterString(mLngCode), new NormalCloseButtonClickListener(notice));
		dlg.setNegativeButton(PopupNoticeResources.getDontShowAgainString(mLngCode), new DontShowAgainButtonListener(notice));
		
		dlg.setOnCancelListener(new NormalCancelListener(notice));
		
		return dlg;
	}	
	
	/**
	 * No path records a maintenance notice or advances the queue: the link button (only for URLs
	 * longer than 3 characters), the terminate button and cancelling all move the task to the
	 * back.
	 */
	private AlertDialog.Builder makeMaintenanceNotice(PopupNoticeData notice) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		
		dlg.setTitle(notice.getTitle());
		dlg.setMessage(notice.getContent());
		dlg.setCancelable(true);
		
		String linkURL = notice.getLinkURL();
		if (linkURL != null && linkURL.length() > 3)
			dlg.setPositiveButton(PopupNoticeResources.getNormalLink(mLngCode), new LinkAndTerminateButtonClickListener(notice));
		
		dlg.setNegativeButton(PopupNoticeResources.getTerminateString(mLngCode), new TerminateButtonListener());
		dlg.setOnCancelListener(new TerminateCancelListener(notice));
		
		return dlg;
	}
	
	/**
	 * Records the head of mNoticeList, the event page on screen, with interval 0 or its display
	 * interval, then clears and hides the WebView. It does not advance the queue; callers that
	 * want the next notice call showNoticesByOrder afterwards.
	 */
	private synchronized void closeEventWebView(boolean dontShowAgain) {
		PopupNoticeData pNotice = null;
		try {
			pNotice = mNoticeList.get(0);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	finish();
	    	
	    	return;
	    }
		
		if (dontShowAgain)
			PopupNoticeUtil.addReadNoticeSeq(this, pNotice.getSeq(), 0);
		else 
			PopupNoticeUtil.addReadNoticeSeq(this, pNotice.getSeq(), pNotice.getDisplayInterval());
		
    	if (mRootView != null) {
    		mEventWebView.clearView();
    		mRootView.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Sends the whole task to the background instead of finishing any activity.
	 */
	private void forceFinishApplication() {
        // movetask to background.
        moveTaskToBack(true);
    }
    
    /**
     * Wakes the notice check loop thread only after the activity has come back from a pause, as
     * tracked by mIsShowingResumed.
     */
    private void syncNoticeWithServer() {
    	if (mIsShowingResumed) {
    		PopupNoticeCheckLoopThread.getInstance().justWakeUp();
    	}
    }
	
	/**
	 * Flips mEventWebDontShowAgainChecked and swaps the view's image when the code-built images
	 * exist; with an inflated layout only the flag changes.
	 */
	private class DontShowAgainCheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mEventWebDontShowAgainChecked) {
				if (mCheckBtnNormal != null)
					v.setBackgroundDrawable(mCheckBtnNormal);
				
				mEventWebDontShowAgainChecked = false;
			} else {
				if (mCheckBtnChecked != null)
					v.setBackgroundDrawable(mCheckBtnChecked);
				
				mEventWebDontShowAgainChecked = true;
			}
		}
	}
	
	/**
	 * Cancelling a maintenance dialog moves the task to the back without recording the notice.
	 */
	private class TerminateCancelListener implements DialogInterface.OnCancelListener {
		@SuppressWarnings("unused")
		private PopupNoticeData mNotice;
		
		public TerminateCancelListener(PopupNoticeData notice) {
			mNotice = notice;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			forceFinishApplication();
		}
	}
	
	/**
	 * Records the cancelled notice and any additional notices with their display intervals, then
	 * shows the next notice.
	 */
	private class NormalCancelListener implements DialogInterface.OnCancelListener {
		private PopupNoticeData mNotice;
		private ArrayList<PopupNoticeData> mAdditionalNoticeList;
		
		public NormalCancelListener(PopupNoticeData notice) {
			mNotice = notice;
		}
		
		public NormalCancelListener(PopupNoticeData notice, ArrayList<PopupNoticeData> additionalNotice) {
			mNotice = notice;
			mAdditionalNoticeList = additionalNotice;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			PopupNoticeUtil.addReadNoticeSeq(PopupNoticeShowingActivity.this, mNotice.getSeq(), mNotice.getDisplayInterval());
			
			if (mAdditionalNoticeList != null) {
				int count = mAdditionalNoticeList.size();
				for (int i=0; i<count; i++) {
					PopupNoticeData pNotice = mAdditionalNoticeList.get(i);
					PopupNoticeUtil.addReadNoticeSeq(PopupNoticeShowingActivity.this, pNotice.getSeq(), pNotice.getDisplayInterval());
				}
			}
			
			showNoticesByOrder();
		}		
	}
	
	/**
	 * Opens the update link; the queue advances only if starting the activity throws.
	 */
	private class ForceUpdateLinkButtonListener implements DialogInterface.OnClickListener {
		private PopupNoticeData mNotice;
		
		public ForceUpdateLinkButtonListener(PopupNoticeData notice) {
			mNotice = notice;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
	    	Uri uri = Uri.parse(mNotice.getLinkURL());
	    	
	    	if (uri == null)
	    		return;
	    	
	    	try {
	    		startActivityWithUri(PopupNoticeShowingActivity.this, uri);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		
	    		showNoticesByOrder();
	    	}	    	
		}
	}
	
	private class TerminateButtonListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			forceFinishApplication();
		}
	}
	
	/**
	 * Records the notice and any additional notices with interval 0, the same value
	 * closeEventWebView uses for "don't show again", then shows the next notice.
	 */
	private class DontShowAgainButtonListener implements DialogInterface.OnClickListener {
		private PopupNoticeData mNotice;
		private ArrayList<PopupNoticeData> mAdditionalNoticeList;
		
		
		public DontShowAgainButtonListener(PopupNoticeData notice) {
			mNotice = notice;
		}
		
		public DontShowAgainButtonListener(PopupNoticeData notice, ArrayList<PopupNoticeData> additionalNoticeList) {
			mNotice = notice;
			mAdditionalNoticeList = additionalNoticeList;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			PopupNoticeUtil.addReadNoticeSeq(PopupNoticeShowingActivity.this, mNotice.getSeq(), 0);
			
			if (mAdditionalNoticeList != null) {
				int count = mAdditionalNoticeList.size();
				for (int i=0; i<count; i++) {
					PopupNoticeData pNotice = mAdditionalNoticeList.get(i);
					PopupNoticeUtil.addReadNoticeSeq(PopupNoticeShowingActivity.this, pNotice.getSeq(), 0);
				}
			}
			
			showNoticesByOrder();
		}		
	}
	
	/**
	 * The task is moved to the back first, then the link opens in a new task through
	 * startActivityWithUri; the notice is never recorded.
	 */
	private class LinkAndTerminateButtonClickListener implements DialogInterface.OnClickListener {
		private PopupNoticeData mNotice;

		public LinkAndTerminateButtonClickListener(PopupNoticeData notice) {
			mNotice = notice;
		}
		
		// check market then open google play
		@Override
		public void onClick(DialogInterface dialog, int which) {
			forceFinishApplication();
			
	    	Uri uri = Uri.parse(mNotice.getLinkURL());
	    	
	    	if (uri == null)
	    		return;

	    	try {
	    		startActivityWithUri(PopupNoticeShowingActivity.this, uri);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}

	}
	
	/**
	 * Runs the close behaviour first, recording the notice and showing the next one, then launches
	 * the link; a failed launch is only logged because the queue has already advanced.
	 */
	private class NormalLinkButtonClickListener extends NormalCloseButtonClickListener {

		public NormalLinkButtonClickListener(PopupNoticeData notice) {
			super(notice);
		}
		
		public NormalLinkButtonClickListener(PopupNoticeData notice, ArrayList<PopupNoticeData> additionalNoticeList) {
			super(notice, additionalNoticeList);
		}

		// check market then open google play
		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			
	    	Uri uri = Uri.parse(mNotice.getLinkURL());

	    	if (uri == null) {
	    		showNoticesByOrder();
	    		return;
	    	}
	    	
	    	try {
	    		startActivityWithUri(PopupNoticeShowingActivity.this, uri);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}	    	
		}
	}
		
	/**
	 * Dismisses, records the notice and any additional notices with their display intervals, then
	 * shows the next notice. The fields are protected so NormalLinkButtonClickListener can read
	 * mNotice.
	 */
	private class NormalCloseButtonClickListener implements DialogInterface.OnClickListener {
		protected PopupNoticeData mNotice;
		protected ArrayList<PopupNoticeData> mAdditionalNoticeList;

		public NormalCloseButtonClickListener(PopupNoticeData notice) {
			mNotice = notice;
		}
		
		public NormalCloseButtonClickListener(PopupNoticeData notice, ArrayList<PopupNoticeData> additionalNoticeList) {
			mNotice = notice;
			mAdditionalNoticeList = additionalNoticeList;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			
			PopupNoticeUtil.addReadNoticeSeq(PopupNoticeShowingActivity.this, mNotice.getSeq(), mNotice.getDisplayInterval());
			
			if (mAdditionalNoticeList != null) {
				int count = mAdditionalNoticeList.size();
				for (int i=0; i<count; i++) {
					PopupNoticeData pNotice = mAdditionalNoticeList.get(i);
					PopupNoticeUtil.addReadNoticeSeq(PopupNoticeShowingActivity.this, pNotice.getSeq(), pNotice.getDisplayInterval());
				}
			}
			
			showNoticesByOrder();
		}
	}
	
	/**
	 * Opens the URI with ACTION_VIEW; if the market package is among the resolved handlers, the
	 * intent is pinned to it, otherwise normal resolution applies. FLAG_ACTIVITY_NEW_TASK launches
	 * it as a new task, and any exception, such as a missing handler, propagates to the caller.
	 */
	private static void startActivityWithUri(Context context, Uri uri) throws Exception {
		Intent actionViewIntent = new Intent(Intent.ACTION_VIEW, uri);
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(actionViewIntent, 0);
		ResolveInfo info;
		int infoCount = infos.size();
		for (int i=0; i<infoCount; i++) {
			info = infos.get(i);
			
			if (info.activityInfo.packageName != null && info.activityInfo.packageName.equalsIgnoreCase(MARKET_PACKAGE_NAME)) {
				actionViewIntent.setPackage(MARKET_PACKAGE_NAME);
				break;
			}
		}
		
		actionViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(actionViewIntent);
	}
}
