/*
 * Shows the video tab: a VideoListView filled from board API ids that a dropdown of artist entries
 * supplies. onCreate sets the content and title bar, builds the dropdown, gives the list view the
 * dropdown's full API list with refresh and load-more turned on, and then shows it. Picking a
 * dropdown entry replaces the list's ids and shows the list again. Resume and pause are passed on
 * to the list view, menu item id 1 refreshes it, and Back closes an open dropdown before leaving.
 */
package jp.quatenex.android.artist.ygfamily.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoUtil;
import jp.quatenex.android.artist.ygfamily.ui.widget.DropdownMenuLayout;

/**
 * YG 패밀리 영상 탭
 * Type A
 */
public class VideoListActivityTypeA extends ArtistBaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "VideoActivityTypeA";

    /**
     * 목차를 보기 위한 DropDownMenu
     */
    private DropdownMenuLayout dropdownMenu;

    /**
     * 비디오 목록 리스트뷰
     */
    private VideoListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitle(R.layout.video_main_type_a);

        Intent startIntent = getIntent();

        String parameters = startIntent.getStringExtra("parameters");

        this.initTitleBar(R.drawable.title_video, R.drawable.title_button_selector);

        if (parameters != null)
        {
            NewInfoUtil.getBoardId(parameters);
        } else {
            String api = startIntent.getStringExtra("api");
            api = ArtistApplication.getInstance().getAPI(api);
        }

        // ListView 등록
        this.listView = (VideoListView) findViewById(R.id.listview_video);

        // Must run before getAllApiList below, because the first board ids come from the entries
        // this method adds; a null dropdown would make the next line throw.
        this.initDropdownMenu();

        final List<String> apiList = this.dropdownMenu.getAllApiList();

        // The layout id and the refresh and more options are set before showList, which comes
        // last.
        this.listView.setBoardIdList(apiList);
        this.listView.setItemLayoutId(R.layout.video_item_type_a);
        this.listView.setUseRefreshList();
        this.listView.setUseMoreList();
        this.listView.showList();
    }

    /**
     * DropDownMenu 초기화
     */
    private DropdownMenuLayout initDropdownMenu() {
        this.dropdownMenu = showDropdownMenu();

        if (this.dropdownMenu != null) {
            this.dropdownMenu.setNstat("vli");
            this.dropdownMenu.setOnMenuItemClickListener(new DropdownMenuLayout.OnDropdownMenuItemClickListener() {
                @Override
                public void onItemClick(final String title, final List<String> apiList) {
                    listView.setBoardIdList(apiList);
                    listView.showList();
                }

                @Override
                public void onItemClick(final String title, final String boardId) {
                    listView.setBoardId(boardId);
                    listView.showList();
                }
            });

            // Each entry pairs a display label with the API value that getAPI returns for its key;
            // the listing order here is the order of the addMenuItem calls.
            this.dropdownMenu.addMenuItem("BIGBANG", ArtistApplication.getInstance().getAPI("video_bigbang"));
            this.dropdownMenu.addMenuItem("2NE1", ArtistApplication.getInstance().getAPI("video_2ne1"));
            this.dropdownMenu.addMenuItem("PSY", ArtistApplication.getInstance().getAPI("video_psy"));
            this.dropdownMenu.addMenuItem("WINNER", ArtistApplication.getInstance().getAPI("video_winner"));
            this.dropdownMenu.addMenuItem("SE7EN", ArtistApplication.getInstance().getAPI("video_seven"));
            this.dropdownMenu.addMenuItem("TABLO", ArtistApplication.getInstance().getAPI("video_tablo"));
            this.dropdownMenu.addMenuItem("EPIK HIGH", ArtistApplication.getInstance().getAPI("video_epik_high"));
            this.dropdownMenu.addMenuItem("LEE HI", ArtistApplication.getInstance().getAPI("video_lee_hi"));
            this.dropdownMenu.addMenuItem("AKDONG MUSICIAN", ArtistApplication.getInstance().getAPI("video_akdong"));
            this.dropdownMenu.addMenuItem("YG FAMILY", ArtistApplication.getInstance().getAPI("video_ygfamily"));
            this.dropdownMenu.addMenuItem("YOO IN NA", ArtistApplication.getInstance().getAPI("video_yooinha"));
            this.dropdownMenu.addMenuItem("CHA SEUNG WON", ArtistApplication.getInstance().getAPI("video_chaseungwon"));
            this.dropdownMenu.addMenuItem("CHOI JI WOO", ArtistApplication.getInstance().getAPI("video_choijiwoo"));
            this.dropdownMenu.addMenuItem("KU HYE SUN", ArtistApplication.getInstance().getAPI("video_kuhyesun"));
            this.dropdownMenu.addMenuItem("JUNG HYE YOUNG", ArtistApplication.getInstance().getAPI("video_junghyeyoung"));
            this.dropdownMenu.addMenuItem("JANG HYUN SUNG", ArtistApplication.getInstance().getAPI("video_janghyunsung"));
            this.dropdownMenu.addMenuItem("IM YE JIN", ArtistApplication.getInstance().getAPI("video_imyejin"));
            this.dropdownMenu.addMenuItem("KAL SO WON", ArtistApplication.getInstance().getAPI("video_kalsowon"));
            this.dropdownMenu.addMenuItem("KANG SEUNG YOON", ArtistApplication.getInstance().getAPI("video_kangseungyoon"));
        }

        return this.dropdownMenu;
    }

    /**
     * onResume callback method
     */
    @Override
    protected void onResume() {
        // Refreshes the data and runs the list's resume hook before the base class resume.
        this.listView.refreshData();
        this.listView.callOnResume();
        super.onResume();
    }


    @Override
    protected void onPause() {
        // Passes the pause to the list view before the base class pause.
        listView.callOnPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        boolean isHandled = true;

        // Id 1 is the refresh entry; any other id goes to the base class, and its result is
        // returned.
        switch(item.getItemId()) {
            case 1: {
                // 메뉴에서 새로고침을 선택한 경우
                listView.showRefreshListFromMenu();
            }
            break;
            default: {
                isHandled = super.onMenuItemClick(item);
            }
            break;
        }

        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // An open dropdown takes the Back press and closes; otherwise the base class handles Back.
        // When dropdownMenu is null neither branch runs, so Back does nothing here.
        if (this.dropdownMenu != null) {
            if (this.dropdownMenu.isShowMenuItems()) {
                this.dropdownMenu.hideMenuItems();
            } else {
                super.onBackPressed();
            }
        }
    }
}
