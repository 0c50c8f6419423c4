/*
 * Default title bar for BBSRootView: a full-width LinearLayout as tall as its content. Its
 * background is an image loaded from an asset path, and it centres one line of white title text
 * taken from the locale-specific resources.
 */
package jp.quatenex.common.android.bbsnotice.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.res.BBSNoticeResources;
import jp.quatenex.common.android.bbsnotice.res.ResourceFactory;

public class TitleView extends LinearLayout {
    public TitleView(Context context, BBSNoticeConfig config) {
    	super(context);
    	initView(config);    	
    }
    
    /**
     * Returns this, but the constructor ignores the result.
     */
    private View initView(BBSNoticeConfig config) {
    	// WRAP_CONTENT height makes the bar as tall as the title text, and the background image is
    	// stretched to that size.
    	LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	Context context = getContext();
    	setLayoutParams(titleLayoutParams);
    	setGravity(Gravity.CENTER);
    	setBackgroundDrawable(BBSNoticeResources.getDrawable(getContext(), "images/bbs_notice_maintitle_bg.9.png"));
        
        // Title Text
        TextView loadingTextView = new TextView(context);
        ViewGroup.LayoutParams loadingTextViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingTextView.setLayoutParams(loadingTextViewLayoutParams);
        loadingTextView.setText(ResourceFactory.getResources(config.getLocaleFlag()).getTitleString());
        loadingTextView.setTextColor(0xffffffff);
        
        addView(loadingTextView);
        
        return this;
    }
    
}
