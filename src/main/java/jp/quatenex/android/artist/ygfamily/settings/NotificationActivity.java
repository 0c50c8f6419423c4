/*
 * Lets the user switch push notifications on or off with a SettingMenu checkbox, and keeps a
 * second "sound" row dimmed or not to match. onCreate inflates the layout, looks up both rows and
 * calls initPushMenu. initPushMenu sets the checkbox from the stored opt-out flag and only then
 * attaches the checked-change listener. Toggling the box calls ArtistPushService pushOn or pushOff
 * with one of the two NetworkHandler fields; their success callbacks write the device token and
 * the login push flag. onResume hides the sound row on every resume.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.common.login.LoginService;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.push.ArtistPushService;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.common.android.login.LoginFacade;

public class NotificationActivity extends ArtistBaseActivity {
	private SettingMenu push = null;
	private SettingMenu sound = null;

	/**
	 * Runs after a successful pushOn. It saves the device token and records "Y" for logged-in
	 * users or "N" for logged-out users in LoginService.
	 */
	Handler registerHandler = new NetworkHandler(this) {
		@Override
		public void postHandleMessage() {
		}
		
		@Override
		public void handleMessageForSuccess(Message msg) {
			ArtistPushService.getInstance().saveDeviceToken();
			if (LoginFacade.isLogined()) {
				LoginService.getInstance().setLoginPush("Y");
			}
			else {
				LoginService.getInstance().setLoginPush("N");
			}
		}
	};
	
	Handler unregisterHandler = new NetworkHandler(this) {
		@Override
		public void postHandleMessage() {
		}
		
		@Override
		public void handleMessageForSuccess(Message msg) {
			LoginService.getInstance().setLoginPush("Y");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewWithTitle(R.layout.settings_notification);
		initTitleBar(R.drawable.title_push);

		push = (SettingMenu) findViewById(R.id.settingPush);
		sound = (SettingMenu) findViewById(R.id.settingSound);

		initPushMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();

		initSoundMenu();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initPushMenu() {
		push.setTitle(getString(R.string.setting_push_check));

		// 레이아웃
		push.showCheckBox();
		// When push handling is unavailable, the row shows a description and the checkbox is
		// disabled and left unchecked, with no row click listener. setChecked(false) comes after
		// enableCheckbox because enableCheckbox also performs a click on the visible box, so this
		// call fixes the final state.
		if(false == Utility.handlePush()){
			push.setDescription(getString(R.string.setting_push_description));
			push.enableCheckbox(false);
			push.setChecked(false);
			dimSound(true);
		}else{
			// 세팅값 가져와서 체크
			push.setChecked(isRecievePush());

			// 클릭 리스너 추가
			push.setOnClickListener(new View.OnClickListener() {
				// Tapping the row goes through enableCheckbox(true), which performs a click on the
				// checkbox, toggles it and so reaches the checked-change listener.
				@Override
				public void onClick(View v) {
					push.enableCheckbox(true);
				}
			});
		}

		// The listener is attached after every setChecked call above, so setting the initial state
		// never triggers pushOn or pushOff.
		dimSound(isRecievePush() ? false : true);

		// 펍 리스너 추가
		setPushOnCheckedChangeListener(push);
	}

	// 사운드 메뉴 일단은 숨김/표시 못 함
	private void initSoundMenu() {
		sound.setVisibility(View.GONE);
	}

	/**
	 * Push counts as on unless retrieveUserPushOff returns exactly "Y"; null or any other value
	 * means on.
	 */
	private boolean isRecievePush() {
		boolean usePush = true;

		if("Y".equals(ArtistPushService.retrieveUserPushOff())) {
			usePush = false;
		}

		return usePush;
	}

	private void setPushOnCheckedChangeListener(SettingMenu push) {
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				ArtistPushService.retrieveDeviceToken();
				
				// Checked registers through registerHandler and enables the sound row; unchecked
				// unregisters through unregisterHandler and dims it. Each branch logs a "psh"
				// click event.
				if (isChecked) {
					ArtistPushService.getInstance().pushOn(registerHandler);
					dimSound(false);
					EventCollector.click(ArtistSession.getInstance(NotificationActivity.this), new ArtistEvent("psh", "on"));
				}
				else {
					ArtistPushService.getInstance().pushOff(unregisterHandler);
					dimSound(true);
					EventCollector.click(ArtistSession.getInstance(NotificationActivity.this), new ArtistEvent("psh", "off"));
				}
			}
		});
	}

	/**
	 * Colours are passed as resource ids and SettingMenu resolves them. The row is enabled or
	 * disabled through allEnable.
	 */
	private void dimSound(boolean dimmed) {
		if(null != sound){
			if (true == dimmed) {
				sound.setTextColor(R.color.setting_menu_title_dimmed);
				sound.setValueColor(R.color.setting_menu_subtitle_dimmed);
				allEnable(sound, false);
			} else {
				sound.setTextColor(R.color.setting_menu_title);
				sound.setValueColor(R.color.setting_menu_subtitle);
				allEnable(sound, true);
			}
		}
	}

	/**
	 * Only the group itself and its direct children that are ViewGroups change state. Leaf
	 * children and deeper descendants keep their enabled flag.
	 */
	private void allEnable(ViewGroup vg, boolean enable) {
		if(null != vg){
			vg.setEnabled(enable);
			for(int i = 0 ; i < vg.getChildCount(); i++ ){
				View view = vg.getChildAt(i);
				if( view instanceof ViewGroup){
					((ViewGroup)view).setEnabled(enable);
				}
			}
		}
	}
}
