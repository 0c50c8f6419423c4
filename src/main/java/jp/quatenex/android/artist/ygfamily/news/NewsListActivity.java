/*
 * News list screen. It takes the parameter string from the "parameters" extra, or else from
 * "param" together with "listnstat". From that string it gets the board id and the title drawable,
 * then sets up a NewsListView with refresh and load-more. A click on a row opens NewsActivity with
 * the same parameters and an nstat id. onResume asks the list to check for changed data, and menu
 * item 1 refreshes it.
 */
package jp.quatenex.android.artist.ygfamily.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoItemClickListener;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoUtil;

/**
 * News一覧ページのActivity
 *
 */

public class NewsListActivity extends ArtistBaseActivity {
    /**
     * 編集完了へ意味のcode
     */
    public static final String TAG_IS_MODIFIED_NEWS_DETAIL_DATA = "checkIsModifiedNewsDetailData";

    private NewsListView listView = null;
    private String boardId = null;
    private String params = null;
    private String listNstat = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitle(R.layout.news_list);

        params = NewInfoUtil.getParameters(getIntent());
        // listNstat is only read in this fallback; when "parameters" is present it stays null.
        if (params == null) {
            final Intent intent = getIntent();

            params = intent.getStringExtra("param");
            listNstat = intent.getStringExtra("listnstat");
        }
        // The board id comes from getAPI applied to the first field of the parameters.
        boardId = NewInfoUtil.getBoardId(params);
        final String titleDrawable = StringUtility.nullSafety(NewInfoUtil.getTitleDrawableName(params), "title_news");

        // The title drawable name falls back to "title_news"; a name with no matching drawable
        // gives resource id 0.
        initTitleBar(getResources().getIdentifier(titleDrawable, "drawable", getPackageName()),
                R.drawable.title_button_selector);
        initListView();
        showList();
    }

    private void initListView() {
        // The "newInfoNstatId" extra takes priority over listNstat, which may itself be null.
        String nstatId = getIntent().getStringExtra("newInfoNstatId");
        if (nstatId == null) {
            nstatId = listNstat;
        }

        listView = (NewsListView) findViewById(R.id.newsListView);
        listView.setBoardId(boardId);
        listView.setUseRefreshList();
        listView.setUseMoreList();
        // The click listener gets the same params and nstat id, so the detail screen reads the
        // title drawable and nstat from the same string.
        listView.setOnItemClickListener(new NewInfoItemClickListener(this,
                NewsActivity.class, listView, params, nstatId));
    }

    private void showList() {
        // The list is only shown when both the list view and the ShareData instance exist.
        if (listView != null) {             // 既にリスト自体が存在する
            final ShareData shareData = ShareData.getInstance();
            if (shareData != null) {
                listView.showList();
            }
        }
    }

    @Override
    protected void onResume() {
        if (listView != null) {
            // The data check runs before the base onResume.
            listView.checkChangingData();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
        // Menu id 1 refreshes the list and is reported as handled; any other id goes to the base
        // class.
        case 1:
            ret = true;
            if (listView != null) {
                listView.showRefreshListFromMenu();
            }
            break;
        default:
            ret = super.onMenuItemClick(item);
            break;
        }
        return ret;
    }
}
