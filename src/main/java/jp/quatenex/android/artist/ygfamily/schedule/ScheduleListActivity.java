/*
 * Builds the schedule list screen from the parameters in its intent. It sets up the title bar,
 * adds a dropdown of artist boards, and points the ScheduleListView at every board's API before
 * the first load. Picking a dropdown entry replaces the list view's source and reloads it. The
 * order in onCreate matters: initListView creates the dropdown and list view that showList and the
 * menu callbacks use. Resuming asks the list to check for changed data, and the back key first
 * closes an open dropdown.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoItemClickListener;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoUtil;
import jp.quatenex.android.artist.ygfamily.ui.widget.DropdownMenuLayout;

public class ScheduleListActivity extends ArtistBaseActivity {
	private DropdownMenuLayout dropdownMenu = null;
	private ScheduleListView listView = null;
	private String boardId = null;
	private String params = null;

	public static final String TAG_IS_MODIFIED_SCHEDULE_DETAIL_DATA = "checkIsModifiedScheduleDetailData";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTitle(R.layout.schedule_list);

		// initialize the need variable
		params = NewInfoUtil.getParameters(getIntent());
		boardId = NewInfoUtil.getBoardId(params);
		// When the parameters name no title drawable, "title_schedule" is used; getIdentifier
		// turns the name into a drawable resource id at runtime, and gives 0 if no such drawable
		// exists.
		String titleDrawableName = StringUtility.nullSafety(NewInfoUtil.getTitleDrawableName(params), "title_schedule");
		initTitleBar(getResources().getIdentifier(titleDrawableName, "drawable", getPackageName()), R.drawable.title_button_selector);
		initListView();

		showList();
	}

	private void initListView() {
		// This id comes straight from the intent extra and is passed on unchanged to the item
		// click listener below.
		String nstatId = getIntent().getStringExtra("newInfoNstatId");
		listView = (ScheduleListView) findViewById(R.id.scheduleListView);
		// The dropdown has to be built before the next line, because the initial API list is read
		// from the menu items it holds, so the first load covers every board added there.
		initDropdownMenu();
		List<String> apiList = dropdownMenu.getAllApiList();
		listView.setBoardIdList(apiList);
		// Pull-to-refresh and load-more are turned on once here, before any data is shown.
		listView.setUseRefreshList();
		listView.setUseMoreList();
		listView.setOnItemClickListener(new NewInfoItemClickListener(this, ScheduleActivity.class, listView, params, nstatId));
	}

    private DropdownMenuLayout initDropdownMenu() {
		// The dropdown comes from the base activity; when it returns null, no listener or menu
		// items are set up.
		dropdownMenu = showDropdownMenu();
        if(dropdownMenu == null) {
        	return null;
        }
        dropdownMenu.setNstat("sli");
		// There are two callbacks, one for an entry that carries a list of APIs and one for an
		// entry with a single API. Each replaces the list view's source and then reloads it.
		dropdownMenu.setOnMenuItemClickListener(new DropdownMenuLayout.OnDropdownMenuItemClickListener() {
			@Override
			public void onItemClick(String title, List<String> apiList) {
				listView.setBoardIdList(apiList);
				listView.showList();
			}
			@Override
			public void onItemClick(String title, String api) {
				listView.setBoardId(api);
				listView.showList();
			}
		});

		// Each entry pairs a label with an API value looked up from the application by key, and
		// the entries are added in this order.
		ArtistApplication app = ArtistApplication.getInstance();
		dropdownMenu.addMenuItem("BIGBANG", app.getAPI("schedule_bigbang"));
		dropdownMenu.addMenuItem("2NE1", app.getAPI("schedule_2ne1"));
		dropdownMenu.addMenuItem("PSY", app.getAPI("schedule_psy"));
		dropdownMenu.addMenuItem("WINNER", app.getAPI("schedule_winner"));
		dropdownMenu.addMenuItem("SE7EN", app.getAPI("schedule_seven"));
		dropdownMenu.addMenuItem("TABLO", app.getAPI("schedule_tablo"));
		dropdownMenu.addMenuItem("EPIK HIGH", app.getAPI("schedule_epik_high"));
		dropdownMenu.addMenuItem("LEE HI", app.getAPI("schedule_lee_hi"));
		dropdownMenu.addMenuItem("AKDONG MUSICIAN", app.getAPI("schedule_akdong"));
		dropdownMenu.addMenuItem("YG FAMILY", app.getAPI("schedule_ygfamily"));
		dropdownMenu.addMenuItem("YOO IN NA", app.getAPI("schedule_yooinha"));
		dropdownMenu.addMenuItem("CHA SEUNG WON", app.getAPI("schedule_chaseungwon"));
		dropdownMenu.addMenuItem("CHOI JI WOO", app.getAPI("schedule_choijiwoo"));
		dropdownMenu.addMenuItem("KU HYE SUN", app.getAPI("schedule_kuhyesun"));
		dropdownMenu.addMenuItem("JUNG HYE YOUNG", app.getAPI("schedule_junghyeyoung"));
		
		dropdownMenu.addMenuItem("JANG HYUN SUNG", app.getAPI("schedule_janghyunsung"));
		dropdownMenu.addMenuItem("IM YE JIN", app.getAPI("schedule_imyejin"));
		dropdownMenu.addMenuItem("KAL SO WON", app.getAPI("schedule_kalsowon"));
		dropdownMenu.addMenuItem("KANG SEUNG YOON", app.getAPI("schedule_kangseungyoon"));
		return dropdownMenu;
	}
	
	/**
	 * Loading happens only once the list view exists and the ShareData singleton is available.
	 */
	private void showList() {
		if(listView != null) {
			ShareData shareData = ShareData.getInstance();
			if(shareData != null) {
				listView.showList();
			}
		}
	}

	@Override
	protected void onResume() {
		// Every time the activity comes back to the foreground, the list view is asked to check
		// for changed data, and this happens before the base class resumes.
		if(listView != null) {
			listView.checkChangingData();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
			// Menu item id 1 refreshes the list; any other id is handled by the base activity, and
			// its result is returned.
			case 1:
				if(listView != null) {
					listView.showRefreshListFromMenu();
				}
				break;
			default:
				returnValue = super.onMenuItemClick(item);
				break;
		}
	    return returnValue;
	}
	
	@Override
	public void onBackPressed() {
		if(dropdownMenu != null)
		{
			// Back closes an open dropdown and leaves the activity open, and it only navigates
			// back once the menu is hidden.
			if(dropdownMenu.isShowMenuItems()) {
				dropdownMenu.hideMenuItems();
			} else {
				super.onBackPressed();
			}
		}
	}
}
