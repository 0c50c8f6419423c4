/*
 * Default loading state for BBSRootView: a centred row holding a spinning progress bar followed by
 * locale-specific loading text, over a fixed opaque background.
 */
package jp.quatenex.common.android.bbsnotice.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.res.ResourceFactory;

public class LoadingView extends LinearLayout {
    public LoadingView(Context context, BBSNoticeConfig config) {
    	super(context);
    	
    	initView(config);
    }
    
    
    
    /**
     * Returns this, but the constructor ignores the result.
     */
    private View initView(BBSNoticeConfig config) {
    	Context context = getContext();
    	
        // RelativeLayout params match the RelativeLayout container that BBSRootView adds this view
        // to.
        RelativeLayout.LayoutParams loadingLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        setLayoutParams(loadingLayoutParam);
        setBackgroundColor(0xfff3f4f6);
        // Orientation stays at the LinearLayout default, horizontal, so the spinner and the text
        // sit side by side in the centre.
        setGravity(Gravity.CENTER);
        
        //Loading bar
        ProgressBar progressBarView = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        ViewGroup.LayoutParams progressBarLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarView.setLayoutParams(progressBarLayoutParams);
        
        // Loading Text
        TextView loadingTextView = new TextView(context);
        ViewGroup.LayoutParams loadingTextViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingTextView.setLayoutParams(loadingTextViewLayoutParams);
        loadingTextView.setText(ResourceFactory.getResources(config.getLocaleFlag()).getLoadingString());
        // The text gets 20 pixels of padding on each side, which keeps it off the spinner.
        loadingTextView.setPadding(20, 0, 20, 0);
        loadingTextView.setTextColor(0xff111111);
        
        addView(progressBarView);
        addView(loadingTextView);
        
        return this;
    }
    
}
