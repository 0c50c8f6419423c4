/*
 * Lists the fan cafe's boards and opens a board's post list when one is tapped. On every resume,
 * showList shows any board list CafeApplication already holds and then asks CafeApplication for a
 * new one. The listener then does one of three things: opens the only real board directly,
 * refreshes the list, or, if nothing was ever shown, replaces the list with a retry view.
 * Title-bar progress is switched by messages to progressHandler. The parameters string read in
 * onCreate is reused for the title, item clicks and every request.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.widget.TitleBarLayout;
import jp.quatenex.android.commons.nstat.EventCollector;

public class CafeBoardListActivity extends ArtistBaseActivity {
	private final String NSTAT_AREACODE = "caf_brd";
	private final String NSTAT_ITEMCODE = "board";
	
	private CafeBoardListView listView = null;
	private String params = null;
	/**
	 * Set once a stored list is on screen; onPost then leaves that list in place instead of
	 * showing the fail view.
	 */
	private boolean hasCached = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithTitle(R.layout.cafe_board_list);
        
        params = Utility.getParameters(getIntent(), false);  
        // The title drawable name is the second colon-separated token, e.g.
        // "-1:title_fancafe:cafelist" gives "title_fancafe"; with no such token the default name
        // is used.
        String titleDrawable = StringUtility.nullSafety(CafeUtil.getTitle(params),
        		"title_fancafe");
		initTitleBar(ImageUtil.getDrawableResourceId(this, titleDrawable));
        
		initListView();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to this screen, so the list is re-read and re-requested each time.
		showList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
    

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        // Menu item id 1 reruns the same request that showList makes.
        case 1:
        	refreshCafeBoards();
        	return true;
        default:
            return super.onMenuItemClick(item);
        }
    }
	
	private void initListView() {
		getIntent();
		listView = (CafeBoardListView) findViewById(R.id.cafeBoardListView);
		listView.setOnItemClickListener(listViewOnItemClickListener);
	}
	
	private void showList() {
		CafeApplication cafeApplication = CafeApplication.getInstance();
    	CafeBoards item = cafeApplication.loadCafeBoards();
		if (item != null) {
			hasCached = true;

			List<SimpleBoard> itemList = item.getBoardList();
			listView.showList(itemList);
		}		

		refreshCafeBoards();
	}
	
	private final AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Position 0 is the "All" row that CafeBoards always puts first, so tapping it passes
			// board id "-1".
			SimpleBoard board = (SimpleBoard) listView.getAdapter().getItem(position);
						
			// Uses the board's own name as the title and disables the title button, e.g. board 7
			// "News" gives "7:News:cafelist:title-btn-disable".
			String cafeParams = CafeUtil.getCafeListParameters(board, params, true, true);
			CafeApplication.getInstance().startCafe(CafeBoardListActivity.this, cafeParams);
			
			// NSTAT : 클릭이벤트
			EventCollector.click(ArtistSession.getInstance(CafeBoardListActivity.this), new ArtistEvent(NSTAT_AREACODE, NSTAT_ITEMCODE));
		}

	};

	private void refreshCafeBoards() {
		progressHandler.sendEmptyMessage(SHOW_PROGRESS);
		
		CafeApplication.getInstance().requestBoardList(this, false,
				params, new CafeApplication.RequestListListener() {
					// Set when onCached has shown a list or opened a board; onPost reads it with
					// hasCached.
					boolean isCached = false;

					public void onCached(CafeBoards item) {
						if (item.getBoardList() != null //
								&& item.getBoardList().size() == 1 + 1) { // "All" plus a single board: open it directly
							// Index 1 is the only real board. It opens with this screen's title
							// and the title button enabled, and finish() takes this screen off the
							// back stack.
							SimpleBoard board = item.getBoardList().get(1);
							
							String cafeParams = CafeUtil.getCafeListParameters(board, params, true, false);
							CafeApplication.getInstance().startCafe(CafeBoardListActivity.this, cafeParams);

							isCached = true;
							finish();
							return;
						}
						
						// Removes a fail view left by an earlier failed attempt before the rows
						// return.
						if (listView != null) {
							View faileView = findViewById(R.id.failView);
							if (faileView != null
									&& faileView.getVisibility() == View.VISIBLE) {
								faileView.setVisibility(View.GONE);
							}
							if (listView.getVisibility() == View.GONE) {
								listView.setVisibility(View.VISIBLE);
							}

							listView.showList(item.getBoardList());
							listView.showRefreshList();
							isCached = true;
						}
					};

					public void onPost() {
						progressHandler.sendEmptyMessage(HIDE_PROGRESS);

						// The fail view appears only if no list has been shown on this screen;
						// otherwise the old rows stay.
						if (!hasCached && !isCached) {
							FrameLayout mainForm = (FrameLayout) findViewById(R.id.main_form);
							if (mainForm != null) {
								if (listView != null && listView.getVisibility() == View.VISIBLE) {
									listView.setVisibility(View.GONE);
								}
								
								View failView = findViewById(R.id.failView);
								// The fail layout is inflated into main_form only once; later
								// failures reuse it.
								if (failView == null) {
									failView = LayoutInflater.from(
											CafeBoardListActivity.this).inflate(R.layout.common_fail,
											mainForm, true);
								}
								Button btn = (Button) failView.findViewById(R.id.retryButton);
								if (btn != null) {
									btn.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											refreshCafeBoards();
										}
									});
								}
							}
						}
					}
				});
	}
	
	private static final int SHOW_PROGRESS = 0;
    private static final int HIDE_PROGRESS = -1;

    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped; the isShowProgress
            // checks skip calls that would not change the state.
            if (!isFinishing()) {
            	TitleBarLayout title = getTitleBar();
                switch (msg.what) {
                case HIDE_PROGRESS:
                	if (title.isShowProgress()) {
                		title.setProgress(false);
                	}
                    break;
                case SHOW_PROGRESS:
                	if (!title.isShowProgress()) {
                		title.setProgress(true);
                	}
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    };

}
