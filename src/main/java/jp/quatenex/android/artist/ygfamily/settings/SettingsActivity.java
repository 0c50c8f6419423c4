/*
 * Main settings screen that rebuilds its layout on every resume according to login state and wires
 * each row to the screen it opens, logging a "set" click event. onResume builds the view and then
 * asks BBSNoticeNewCountManager for the new-notice count; the listener marks the notice row with a
 * new icon, and onPause cancels the request. The notice row is stored in a field the listener
 * reads, so the layout must be built before the request. Login, account, profile and fan club rows
 * are always hidden.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.CommonConstant;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.settings.bbs.BBSMainActivity;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.BBSNoticeNewCountManager;
import jp.quatenex.common.android.login.LoginFacade;

public class SettingsActivity extends ArtistBaseActivity {
	private static final String TAG = "SettingsActivity";

	/**
	 * Assigned by initNoticeMenu on each rebuild; read by noticeNewCountListener.
	 */
	private SettingMenu notice = null;

    /**
     * No layout is set here; onResume builds it, so it reflects a login change made on another
     * screen.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onResume() {

		super.onResume();

		setContentsView();
		
		// Called after setContentsView so that notice already points at the current row when the
		// count arrives.
		requestNewNoticesCount();
    }

    @Override
    protected void onPause() {
        // The count request is cancelled before the base pause runs.
        cancelNewNoticesCount();

        super.onPause();
    }

    public void requestNewNoticesCount(){
        //BBSNOTICE
        BBSNoticeNewCountManager.getBBSNoticeNewCount(this,  new BBSNoticeConfig(this, "ygfamily",  CommonConstant.LANG), noticeNewCountListener);
    }

    private void cancelNewNoticesCount(){
        BBSNoticeNewCountManager.cancel();
    }

    private final BBSNoticeNewCountManager.OnNewCountListener noticeNewCountListener = new BBSNoticeNewCountManager.OnNewCountListener() {
        @Override
        public void onNewCountReceive(int newCount) {
            // A zero or negative count leaves the icon alone. The next resume inflates the layout
            // again, which resets the icon to the layout's default.
            if (newCount > 0 ){
                notice.showNewIcon();
            }
        }
    };


	/**
	 * Picks the login or logout layout from LoginFacade.isLogined, then sets up the title bar once
	 * the content view is in place.
	 */
	private void setContentsView() {
		boolean isLogined = LoginFacade.isLogined();

		if (isLogined) {
			setContentsViewForLoginUser();
		} else {
			setContentsViewForLogoutUser();
		}

		initTitleBar(R.drawable.title_setting, R.drawable.title_button_selector);
	}

	/**
	 * Differs from the login layout only in its first step, which hides the login row instead of
	 * the account and profile rows.
	 */
	private void setContentsViewForLogoutUser() {
		setContentViewWithTitle(R.layout.settings_for_logout_user);
		initLoginMenu();
		initFanclubMenu();
		initPushMenu();
		initNoticeMenu();
		initVersionMenu();
		initCopyRightMenu();
	}

	private void setContentsViewForLoginUser() {
		setContentViewWithTitle(R.layout.settings_for_login_user);
		initAccountMenu();
		initProfileMenu();
		initFanclubMenu();
		initPushMenu();
		initNoticeMenu();
		initVersionMenu();
		initCopyRightMenu();
	}

	private void initLoginMenu() {
		SettingMenu login = (SettingMenu) findViewById(R.id.settingLogin);
		login.setVisibility(View.GONE);
	}

	/**
	 * Only request code 1 with RESULT_OK rebuilds the view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			setContentsView();
		}
	}

	private void initAccountMenu() {
		SettingMenu account = (SettingMenu) findViewById(R.id.settingAccount);
		account.setVisibility(View.GONE);
	}

	private void initProfileMenu() {
		SettingMenu profile = (SettingMenu) findViewById(R.id.settingProfile);
		profile.setVisibility(View.GONE);
	}

	private void initVersionMenu() {
		SettingMenu version = (SettingMenu) findViewById(R.id.settingVersion);
		version.setTitle(getString(R.string.setting_version_info));
		version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventCollector.click(ArtistSession.getInstance(SettingsActivity.this), new ArtistEvent("set", "version"));
				Intent intent = new Intent(getApplicationContext(),	VersionInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initCopyRightMenu() {
		SettingMenu copyright = (SettingMenu) findViewById(R.id.settingCopyright);
		copyright.setTitle(getString(R.string.setting_copyright));
		copyright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventCollector.click(ArtistSession.getInstance(SettingsActivity.this), new ArtistEvent("set", "copyright"));
				
				// The target screen is looked up by the key "imagemap"; when none is registered,
				// the click only logs the event.
				Class<?> c = ArtistApplication.getInstance().getNavigatorClass("imagemap");
				
				if(c != null){
					Intent intent = new Intent(getApplicationContext(),	c);
					intent.putExtra("parameters", "copyright");
					startActivity(intent);
				}
			}
		});
		copyright.setVisibility(View.VISIBLE);
	}

	private void initPushMenu() {
		SettingMenu push = (SettingMenu) findViewById(R.id.settingPush);
		push.setTitle(getString(R.string.setting_push));
		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventCollector.click(ArtistSession.getInstance(SettingsActivity.this), new ArtistEvent("set", "notification"));
				Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initNoticeMenu() {
		notice = (SettingMenu) findViewById(R.id.settingNotice);
		notice.setTitle(getString(R.string.setting_notice));
		notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventCollector.click(ArtistSession.getInstance(SettingsActivity.this), new ArtistEvent("set", "notice"));
				Intent intent = new Intent(getApplicationContext(), BBSMainActivity.class);
				startActivity(intent);
			}
		});
	}
	

	/**
	 * Adds a single home item with id 0, handled by this activity as its menu item click listener.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, 0, 0, getString(R.string.menu_home));
		item.setIcon(R.drawable.icon_home);
		item.setOnMenuItemClickListener(this);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	private void initFanclubMenu() {
		SettingMenu fanclub = (SettingMenu) findViewById(R.id.settingFanclubId);
		fanclub.setVisibility(View.GONE);
	}
}
