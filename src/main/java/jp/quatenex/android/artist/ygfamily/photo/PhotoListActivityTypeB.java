/*
 * Screen that shows the photo grid with a dropdown for choosing boards. At start, the grid loads
 * the full board list from the dropdown, and each dropdown choice resets the grid's source and
 * reloads it. Tapping a grid cell opens that post's detail screen, and the options menu can force
 * a refresh.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.BoardStatusService;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.widget.DropdownMenuLayout;
import jp.quatenex.android.commons.nstat.EventCollector;

public class PhotoListActivityTypeB extends ArtistBaseActivity {
	private PhotoGridViewTypeB gv;
	private DropdownMenuLayout dropdownMenu;
	
	private static final int MENU_ID_REFRESH = Menu.FIRST;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentViewWithTitle(R.layout.photo_list_type_b);
		initTitleBar(R.drawable.title_photo, R.drawable.title_button_selector);
		
		gv = (PhotoGridViewTypeB) findViewById(R.id.photoGridView);
		dropdownMenu = showDropdownMenu();
		// A single-board choice and a multi-board choice each replace the grid's source before
		// reloading, so the other mode is cleared.
		dropdownMenu.setOnMenuItemClickListener(new DropdownMenuLayout.OnDropdownMenuItemClickListener() {
			@Override
			public void onItemClick(String menuTitle, String selectedBoardId) {
				gv.setBoardId(selectedBoardId);
				gv.showList();
			}

			@Override
			public void onItemClick(String menuTitle, List<String> selectedBoardIdList) {
				gv.setBoardIdList(selectedBoardIdList);
				gv.showList();
			}
		});
		
		setDropdownMenuItem(dropdownMenu);
		
		// Read only after the menu items have been added above.
		List<String> allBoardIdList = dropdownMenu.getAllApiList();
		gv.setOnItemClickListener(new GridClickListener());
		gv.setBoardIdList(allBoardIdList);
		// Enables pull-to-refresh and paging before the first load, so the first page can already
		// be extended.
		gv.setUseRefreshList();
		gv.setUseMoreList();
		gv.showList();
	}
	
	private void setDropdownMenuItem(DropdownMenuLayout dropdownMenu) {
		if (dropdownMenu != null) {
			dropdownMenu.addMenuItem("BIGBANG", ArtistApplication.getInstance().getAPI("photo_bigbang"));
			dropdownMenu.addMenuItem("2NE1", ArtistApplication.getInstance().getAPI("photo_2ne1"));
			dropdownMenu.addMenuItem("PSY", ArtistApplication.getInstance().getAPI("photo_psy"));
			dropdownMenu.addMenuItem("WINNER", ArtistApplication.getInstance().getAPI("photo_winner"));
			dropdownMenu.addMenuItem("SE7EN", ArtistApplication.getInstance().getAPI("photo_seven"));
			dropdownMenu.addMenuItem("TABLO", ArtistApplication.getInstance().getAPI("photo_tablo"));
			dropdownMenu.addMenuItem("EPIK HIGH", ArtistApplication.getInstance().getAPI("photo_epik_high"));
			dropdownMenu.addMenuItem("LEE HI", ArtistApplication.getInstance().getAPI("photo_lee_hi"));
			dropdownMenu.addMenuItem("AKDONG MUSICIAN", ArtistApplication.getInstance().getAPI("photo_akdong"));
			dropdownMenu.addMenuItem("YG FAMILY", ArtistApplication.getInstance().getAPI("photo_ygfamily"));
			dropdownMenu.addMenuItem("YOO IN NA", ArtistApplication.getInstance().getAPI("photo_yooinha"));
			dropdownMenu.addMenuItem("CHA SEUNG WON", ArtistApplication.getInstance().getAPI("photo_chaseungwon"));
			dropdownMenu.addMenuItem("CHOI JI WOO", ArtistApplication.getInstance().getAPI("photo_choijiwoo"));
			dropdownMenu.addMenuItem("KU HYE SUN", ArtistApplication.getInstance().getAPI("photo_kuhyesun"));
			dropdownMenu.addMenuItem("JUNG HYE YOUNG", ArtistApplication.getInstance().getAPI("photo_junghyeyoung"));
			dropdownMenu.addMenuItem("JANG HYUN SUNG", ArtistApplication.getInstance().getAPI("photo_janghyunsung"));
			dropdownMenu.addMenuItem("IM YE JIN", ArtistApplication.getInstance().getAPI("photo_imyejin"));
			dropdownMenu.addMenuItem("KAL SO WON", ArtistApplication.getInstance().getAPI("photo_kalsowon"));
			dropdownMenu.addMenuItem("KANG SEUNG YOON", ArtistApplication.getInstance().getAPI("photo_kangseungyoon"));
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_REFRESH:
			if (gv != null) {
				if (dropdownMenu != null) {
					dropdownMenu.hideMenuItems();
				}
				gv.showRefreshListFromMenu();
			}
			return true;
		}
		return super.onMenuItemClick(item);
	}
	
	@Override
	protected void onResume() {
		// 각 게시판 간의 최종 업데이트 동기화 호출
		BoardStatusService.getInstance().getBoardsLastModifiedTime();
		
		// The board status call is made before the base class resumes.
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// While the dropdown is open, Back only closes it instead of leaving the screen.
		if (dropdownMenu != null) {
			if (dropdownMenu.isShowMenuItems())
				dropdownMenu.hideMenuItems();
			else
				super.onBackPressed();
		}
	}
	
	// GridClickListener
	private final class GridClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (gv == null)
				return;
			
			// getItemPosition adjusts the adapter position to a row of the grid's own list, which
			// is then bounds-checked against getCount.
			final int listPos = gv.getItemPosition(position);
			
			if ((listPos < 0) || (gv.getCount() <= listPos))
				return;
			
			final int gridPos = gv.getOnItemClickToGridPos(listPos);
			if ((gridPos >= 0) && (gridPos < gv.getGridItemCount())) {
				Intent intent = new Intent(PhotoListActivityTypeB.this, PhotoPostListActivity.class);
				List<MixItems> itemList = gv.getAdapterItemList();
				
				if (itemList.size() > gridPos) {
					MixItems mixItems = itemList.get(gridPos);
					intent.putExtra("id", mixItems.getId());
					
					ShareData shareData = ShareData.getInstance();
					if (shareData != null)
						shareData.setTag(mixItems.getId(), mixItems);
					
					startActivity(intent);
				}
			}
			
			// The click event is logged for every tap, including taps in padding that open
			// nothing.
			EventCollector.click(ArtistSession.getInstance(PhotoListActivityTypeB.this),
					new ArtistEvent("pli", "phototmb"));
		}
	}
}
