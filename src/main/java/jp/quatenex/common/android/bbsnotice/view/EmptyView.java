/*
 * Shows one centred message over a fixed opaque background; BBSRootView uses it as the default
 * empty-list state. The text comes from the resources that ResourceFactory selects by the config's
 * locale flag.
 */
package jp.quatenex.common.android.bbsnotice.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.res.ResourceFactory;

public class EmptyView extends LinearLayout {
    public EmptyView(Context context, BBSNoticeConfig config) {
    	super(context);
    	initView(config);
    }
    
    private void initView(BBSNoticeConfig config) {
    	
    	// Fills its parent and centres its child, so the message sits in the middle of the area.
    	LayoutParams emptyLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	setLayoutParams(emptyLayoutParams);
    	setGravity(Gravity.CENTER);
    	setBackgroundColor(0xfff3f4f6);
    	setOrientation(LinearLayout.VERTICAL);

    	// 화면 메시지
    	LayoutParams messageLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	TextView textView = new TextView(getContext());
    	textView.setText(ResourceFactory.getResources(config.getLocaleFlag()).getNoNoticesString());
    	addView(textView, messageLayout);
    }
}
