/*
 * Detail screen for one news item. It takes the title drawable and the nstat id from the launching
 * intent's parameter string, falling back to defaults, then loads the item by its id and passes it
 * to the NewsView. The copy-on-long-click handler is attached to the body text after layout.
 */
package jp.quatenex.android.artist.ygfamily.news;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseActivity;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPost;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoUtil;
import jp.quatenex.android.artist.ygfamily.ui.widget.MediaThumbnailView;

/**
 * News詳細ページのActivity
 *
 */
public class NewsActivity extends EndBaseActivity {
    /**
     * デフォルトのNSTAT ID
     */
    public static final String DEFAULT_END_NSTAT_ID = "new";

    @Override
    protected Class getClazz() { return MixPost.class; }

    /**
     * 1件のデータを識別するためのID
     */
    private String id = null;
    private String nstatId = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitle(R.layout.news_detail);

        final String params = NewInfoUtil.getParameters(getIntent());
        // "title_news" is used when the parameters have no second field.
        final String titleDrawable = StringUtility.nullSafety(NewInfoUtil.getTitleDrawableName(params), "title_news");
        // The nstat id falls back to "new" when the parameters have no third field.
        nstatId = StringUtility.nullSafety(NewInfoUtil.getNstatId(params), DEFAULT_END_NSTAT_ID);
        // getIdentifier returns 0 when no drawable has that name.
        initTitleBar(getResources().getIdentifier(titleDrawable, "drawable", getPackageName()));

        id = NewInfoUtil.getId(getIntent());

        if (id != null) {
            // items and view are not declared here; they come from the base activity. If there is
            // no id, or getItem returns null, the layout is left without data.
            items = (MixItems) getItem(id);
            if (items != null) {
                view = (NewsView) findViewById(R.id.newsview);
                view.setItems(items);
                // The body is a list row that exists only after layout, so the copy listener is set then.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // This listener is never removed, so it runs on every layout pass and sets
                        // the copy listener again each time.
                        NewInfoUtil.setLongClickListenerToCopyText(NewsActivity.this, R.id.newsEndContents);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        // The shared MediaThumbnailView hook is called with this activity before the base onResume
        // runs.
        MediaThumbnailView.callOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
