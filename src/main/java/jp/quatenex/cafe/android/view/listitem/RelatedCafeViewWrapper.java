/*
 * Gives a related-cafe list row lazy access to its child views, looking each one up in the wrapped
 * base view on first use and caching it in a field so later calls skip the search.
 */
package jp.quatenex.cafe.android.view.listitem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.cafe.R;

public class RelatedCafeViewWrapper extends ViewWrapper {
    TextView relatedCafeTitle;
    RelativeLayout  moreLayout;
    LinearLayout relatedCafeList;
    TextView modifiedTime;
    public RelatedCafeViewWrapper(View base) {
        super(base);
    }
	
    public TextView getRelatedCafeTitle() {
        // A null lookup result is not cached, so if the id is absent from the inflated layout
        // every call searches again and returns null.
        if (relatedCafeTitle == null) relatedCafeTitle = (TextView) base.findViewById(R.id.related_cafe_title);
        return relatedCafeTitle;
    }
    public RelativeLayout getMoreLayout() {
        if (moreLayout == null) moreLayout = (RelativeLayout) base.findViewById(R.id.more_layout);
        return moreLayout;
    }
    
    public LinearLayout getRelatedCafeList() {
        if (relatedCafeList == null) relatedCafeList = (LinearLayout) base.findViewById(R.id.related_cafe_list);
        return relatedCafeList;
    }
    public TextView getModifiedTime() {
        if (modifiedTime == null) modifiedTime = (TextView) base.findViewById(R.id.modified_time);
        return modifiedTime;
    }
}
