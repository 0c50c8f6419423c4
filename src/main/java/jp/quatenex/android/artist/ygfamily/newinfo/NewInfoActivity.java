/*
 * Hosts three news board lists as tabs, each one a list screen started by an intent that carries
 * that board's parameter string, under a custom title bar whose right button opens a popup menu.
 * Each tab has an image button that selects the tab, recomputes the new-badge images of all
 * buttons and logs a click event. The buttons' tags hold the parameter strings that the badge
 * check reads back. A non-cancelled result for request code 100 or 200, or a new intent, refreshes
 * the list in the current tab.
 */
package jp.quatenex.android.artist.ygfamily.newinfo;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.BoardStatusService;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;
import jp.quatenex.android.artist.ygfamily.ui.widget.TitleBarLayout;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * NEWS (NEW INFORMATION) tab screen.
 */
public class NewInfoActivity extends TabActivity {

    private static final String TAG = "NewInfoActivity";

    private TabHost tabHost;
    private Intent newsIntent;
    private Intent scheduleIntent;
    private Intent snsIntent;

    /**
     * Buttons in tab order. Index i must match tab i in tabHost and drawable suffix i+1, so
     * buttons are added in the same order as their tabs.
     */
    private final List<ImageButton> imageButtonList = new ArrayList<ImageButton>();
    private LinearLayout wrapingLayout = null;

    private TitleBarLayout titleBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initTitleBar, because the title bar that initTitleBar uses is created
        // here.
        setContentViewWithTitle(R.layout.newinfo);
        initTitleBar(getResources().getIdentifier("title_news", "drawable", getPackageName()),
                R.drawable.title_button_selector);
        tabHost = getTabHost();
        // /// PRESS
        ImageButton btnNewsTab1 = (ImageButton) findViewById(R.id.btnNewInfoTab1);
        // A colon-separated parameter string. checkNewBadge reads it back from the tag, and
        // NewInfoUtil is given the same string to get the board id and the statistics id.
        btnNewsTab1.setTag("ygpress:title_ygpress:presstab");
        boolean isBoardTab1 = BoardStatusService.getInstance().getNewBadge(
                NewInfoUtil.getBoardId("ygpress:title_ygpress:presstab"));
        // A board with new posts starts out with the new variant of its tab image.
        if (isBoardTab1) {
            btnNewsTab1.setImageResource(R.drawable.selector_button_newinfo_tab1_text_new);
        }
        newsIntent = new Intent(this, ArtistApplication.getInstance().getNavigatorClass("newslist"));
        newsIntent.putExtra("parameters", "ygpress:title_ygpress:presstab");
        newsIntent.putExtra("from", "newinfo");
        // The extra is nli, a dot and the board's statistics id, which is a type.code pair.
        newsIntent.putExtra(NewInfoConstant.NEWINFO_NSTAT_ID_INTENT_KEY, "nli."
                + NewInfoUtil.getNstatId("ygpress:title_ygpress:presstab"));

        btnNewsTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the selected state, recomputes every button's badge from
                // BoardStatusService, then switches tabs by index.
                clickButton(0);
                checkNewBadge(0);
                tabHost.setCurrentTab(0);
                EventCollector.click(ArtistSession.getInstance(NewInfoActivity.this),
                        new ArtistEvent("nli", "presstab"));
            }
        });

        // The tag and indicator strings are only labels here; the image buttons switch tabs by
        // index.
        tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator("list0").setContent(newsIntent));
        imageButtonList.add(btnNewsTab1);

        // /// NOTICE
        ImageButton btnNewsTab2 = (ImageButton) findViewById(R.id.btnNewInfoTab2);
        btnNewsTab2.setTag("ygnotice:title_ygnotice:noticetab");
        boolean isBoardTab2 = BoardStatusService.getInstance().getNewBadge(
                NewInfoUtil.getBoardId("ygnotice:title_ygnotice:noticetab"));
        if (isBoardTab2) {
            btnNewsTab2.setImageResource(R.drawable.selector_button_newinfo_tab2_text_new);
        }
        scheduleIntent = new Intent(this, ArtistApplication.getInstance().getNavigatorClass("newslist"));
        scheduleIntent.putExtra("parameters", "ygnotice:title_ygnotice:noticetab");
        scheduleIntent.putExtra("from", "newinfo");
        scheduleIntent.putExtra(NewInfoConstant.NEWINFO_NSTAT_ID_INTENT_KEY, "nli."
                + NewInfoUtil.getNstatId("ygnotice:title_ygnotice:noticetab"));
        btnNewsTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton(1);
                checkNewBadge(1);
                tabHost.setCurrentTab(1);
                EventCollector.click(ArtistSession.getInstance(NewInfoActivity.this),
                        new ArtistEvent("nli", "noticetab"));
            }
        });
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("list1").setContent(scheduleIntent));
        imageButtonList.add(btnNewsTab2);

        // /// YG LIFE
        ImageButton btnNewsTab3 = (ImageButton) findViewById(R.id.btnNewInfoTab3);
        btnNewsTab3.setTag("yglife:title_yglife:yglifetab");
        boolean isBoardTab3 = BoardStatusService.getInstance().getNewBadge(
                NewInfoUtil.getBoardId("yglife:title_yglife:yglifetab"));
        if (isBoardTab3) {
            btnNewsTab3.setImageResource(R.drawable.selector_button_newinfo_tab3_text_new);
        }
        snsIntent = new Intent(this, ArtistApplication.getInstance().getNavigatorClass("newslist"));
        snsIntent.putExtra("parameters", "yglife:title_yglife:yglifetab");
        snsIntent.putExtra("from", "newinfo");
        snsIntent.putExtra(NewInfoConstant.NEWINFO_NSTAT_ID_INTENT_KEY, "nli."
                + NewInfoUtil.getNstatId("yglife:title_yglife:yglifetab"));
        btnNewsTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton(2);
                checkNewBadge(2);
                tabHost.setCurrentTab(2);
                EventCollector.click(ArtistSession.getInstance(NewInfoActivity.this), new ArtistEvent("nli",
                        "yglifetab"));
            }
        });
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("list2").setContent(snsIntent));
        imageButtonList.add(btnNewsTab3);

        // Marks the first button as selected, matching TabHost's initial tab 0.
        clickButton(0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        ExceptionHandler.printLog(TAG, "onActivityResult() - requestCode: " + requestCode);
        // Request codes 100 and 200 are handled the same way; 100 is the popup started from the
        // title bar. Every code is passed on to the superclass afterwards.
        switch (requestCode) {
        case 100:
        case 200: {
            ExceptionHandler.printLog(TAG, "onActivityResult() - got popup menu result, code: " + resultCode);
            // A result code of 0 (RESULT_CANCELED) skips the refresh; any other code refreshes the
            // list.
            if (resultCode != 0) {
                // check refresh
                final TabHost tabHost = getTabHost();
                // if current view is list view,
                final View listViewHolder = tabHost.getCurrentView();
                // The list is found inside the current tab's content by its scrolltotop tag. Tabs
                // with no CommonListView carrying that tag are left alone.
                final View view = listViewHolder.findViewWithTag("scrolltotop");
                // do refresh.
                if (view != null && view instanceof CommonListView) {
                    final CommonListView listview = (CommonListView) view;
                    listview.showRefreshList();
                }
            }
            break;
        }
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Bringing the activity back with a new intent refreshes the current tab's list in the
        // same way as a non-cancelled menu result.
        ExceptionHandler.printLog(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        final TabHost tabHost = getTabHost();
        // if current view is list view,
        final View listViewHolder = tabHost.getCurrentView();
        final View view = listViewHolder.findViewWithTag("scrolltotop");
        // do refresh.
        if (view != null && view instanceof CommonListView) {
            final CommonListView listview = (CommonListView) view;
            listview.showRefreshList();
        }
    }

    /**
     * Inflates the screen layout and puts it at index 0 of the title bar's main_form frame, so it
     * is drawn beneath later children. The background image is fitted to the screen width and
     * aligned to the top, and the title bar becomes the whole content view.
     */
    public void setContentViewWithTitle(int layoutResID) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layoutView = layoutInflater.inflate(layoutResID, null);

        this.titleBarLayout = new TitleBarLayout(this);
        final ImageView mainBgImageView = (ImageView) this.titleBarLayout.findViewById(R.id.main_background);
        ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, mainBgImageView, ArtistApplication.getInstance()
                .getWidth(), ArtistApplication.getInstance().getHeight(true));
        ((FrameLayout) this.titleBarLayout.findViewById(R.id.main_form)).addView(layoutView, 0);
        super.setContentView(titleBarLayout);
    }

    public TitleBarLayout getTitleBar() {
        return this.titleBarLayout;
    }

    /**
     * Sets the centre title image, hides the right button and makes the title shadow transparent.
     * getTitleBar is null until setContentViewWithTitle has run.
     */
    public void initTitleBar(int nTitleResId) {
        TitleBarLayout sidebar = getTitleBar();
        sidebar.getCenterImage().setBackgroundResource(nTitleResId);
        sidebar.getRightButton().setVisibility(View.INVISIBLE);

        ImageView shadow = (ImageView) sidebar.findViewById(R.id.title_gradation_shadow);
        shadow.setBackgroundColor(Color.TRANSPARENT);
    }

    public void initTitleBar(int nTitleResId, final int nButtonSelector) {
        initTitleBar(nTitleResId);
        TitleBarLayout sidebar = getTitleBar();
        if (sidebar != null) {
            ImageView image = sidebar.getRightImgBtnImage();
            if (image != null) {
                image.setImageResource(nButtonSelector);
            }
            sidebar.getRightImgBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title_button array must hold exactly four entries: target screen key,
                    // optional parameters, and two statistics event parts. Any other length makes
                    // the tap do nothing, and so does a key that maps to no class.
                    String[] arr = getResources().getStringArray(R.array.title_button);

                    if (arr == null || arr.length != 4) {
                        return;
                    }

                    String target = arr[0];
                    Class<?> clazz = ArtistApplication.getInstance().getNavigatorClass(target);
                    if (clazz != null) {
                        Intent intent = new Intent(NewInfoActivity.this, clazz);
                        // Passes the caller's simple class name and its own parameters extra,
                        // which is null if this activity was started without one.
                        intent.putExtra("fromActivity", NewInfoActivity.this.getClass().getSimpleName());
                        intent.putExtra("fromParams",
                                NewInfoActivity.this.getIntent().getStringExtra("parameters"));

                        String params = arr[1];
                        if (params != null && params.length() > 0) {
                            intent.putExtra("parameters", params);
                        }

                        String nstat1 = arr[2];
                        String nstat2 = arr[3];
                        if (nstat1 != null && nstat2 != null) {
                            EventCollector.click(ArtistSession.getInstance(NewInfoActivity.this), new ArtistEvent(
                                    nstat1, nstat2));
                        }
                        // Request code 100 brings the popup's result back through
                        // onActivityResult, where it can trigger a list refresh.
                        startActivityForResult(intent, 100);
                        overridePendingTransition(R.anim.popupmenu_anim_in, 0);
                    }
                }
            });
            sidebar.enableRightImageButton();
        }
    }

    /**
     * Selects the button at position and deselects the others. A negative position changes
     * nothing, and a position past the end deselects every button.
     */
    public void clickButton(int position) {

        if (position >= 0) {
            for (int i = 0; i < imageButtonList.size(); i++) {
                ImageButton btn = imageButtonList.get(i);
                if (position == i) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
            }
        }
    }

    /**
     * Re-reads each tab's new flag from BoardStatusService using the string in the button's tag,
     * and swaps the image by name; at index 1 the names are selector_button_newinfo_tab2_text and
     * selector_button_newinfo_tab2_text_new. A negative position skips the update; otherwise the
     * value is not used.
     */
    public void checkNewBadge(int position) {
        if (position >= 0) {
            BoardStatusService boardStatusService = BoardStatusService.getInstance();

            for (int i = 0; i < imageButtonList.size(); i++) {
                ImageButton btn = imageButtonList.get(i);
                String boardId = (String) btn.getTag();
                boolean isBoard = boardStatusService.getNewBadge(NewInfoUtil.getBoardId(boardId));
                if (isBoard) {
                    // new badge 붙이기
                    String resourceName = String.format("%s%d%s", "selector_button_newinfo_tab", (i + 1), "_text_new");
                    int resourceId = ImageUtil.getDrawableResourceId(this, resourceName);
                    btn.setImageResource(resourceId);
                } else {
                    // new badge 떼기
                    String resourceName = String.format("%s%d%s", "selector_button_newinfo_tab", (i + 1), "_text");
                    int resourceId = ImageUtil.getDrawableResourceId(this, resourceName);
                    btn.setImageResource(resourceId);
                }
            }

        }
    }
}
