/*
 * Default error state for BBSRootView: a vertical, centred LinearLayout with an image loaded from
 * an asset path above one line of message text. The message starts as the locale-specific
 * network-error string, and setErrorMessage can replace it later.
 */
package jp.quatenex.common.android.bbsnotice.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.res.BBSNoticeResources;
import jp.quatenex.common.android.bbsnotice.res.ResourceFactory;

public class ErrorView extends LinearLayout {
	/**
	 * Lets setErrorMessage find the text view; it differs from every ID BBSRootView assigns.
	 */
	private final static int ERROR_TEXT_VIEW_ID = 0x6f121231;

	public ErrorView(Context context, BBSNoticeConfig config) {
		super(context);
		
		
		initView(config);
	}

	/**
	 * Works only after initView has added the text view, and the constructor always calls initView
	 * first.
	 */
	public void setErrorMessage(String message) {
		TextView errorTextView = (TextView)findViewById(ERROR_TEXT_VIEW_ID);
		errorTextView.setText(message);
	}
	
	private void initView(BBSNoticeConfig config) {
		Context context = getContext();

    	LayoutParams errorLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	setLayoutParams(errorLayoutParams);
    	setGravity(Gravity.CENTER);
    	setBackgroundColor(0xfff3f4f6);
    	setOrientation(LinearLayout.VERTICAL);
    	
    	ImageView errorImage = new ImageView(context);
    	ViewGroup.LayoutParams imageLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	errorImage.setLayoutParams(imageLayout);
    	errorImage.setImageDrawable(BBSNoticeResources.getDrawable(context, "images/bbs_notice_error_no_post_large.png"));
    	
    	// 화면 메시지
    	TextView errorTextView = new TextView(context);
    	ViewGroup.LayoutParams textMessageLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	errorTextView.setLayoutParams(textMessageLayout);
    	errorTextView.setTextColor(0xff111111);
    	errorTextView.setGravity(Gravity.CENTER);
    	// Top padding is in pixels and gives a small gap between the image and the text.
    	errorTextView.setPadding(0, 6, 0, 0);
    	errorTextView.setId(ERROR_TEXT_VIEW_ID);
    	errorTextView.setText(ResourceFactory.getResources(config.getLocaleFlag()).getNetworkErrorString());
    	// Added in this order, so the vertical layout puts the image above the text.
    	addView(errorImage);
    	addView(errorTextView);
	}

}
