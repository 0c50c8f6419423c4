/*
 * Shows the signed-in account's nickname and email, opens the account edit page in
 * AccountWebViewActivity, lets the user join or leave the fan cafe, and logs out. onCreate loads
 * the stored account info and stops setting up the screen if the email or nickname is null.
 * Otherwise it wires the menus and calls initCafeJoinBtn, which asks LoginService for cafe
 * membership through a Handler. changeCafeMemberStatus then keeps the menu subtitle and
 * joinCafeCheckedItem in step, and the join/leave dialog uses that field to preselect its choice.
 */
package jp.quatenex.android.artist.ygfamily.settings.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.common.login.LoginService;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.settings.SettingMenu;
import jp.quatenex.android.common.login.model.PersistentMyAccountInfo;
import jp.quatenex.android.commons.nstat.EventCollector;

public class AccountActivity extends ArtistBaseActivity {
	
	private PersistentMyAccountInfo persistentMyAccountInfo = null;

	/**
	 * 현재는 팬카페에만 가입할 수 있음
	 */
	private SettingMenu joinCafe = null;
	/**
	 * Index of the preselected dialog choice: 0 means member (the "attendee" item) and 1 means not
	 * a member. It starts at 0 until the membership reply arrives.
	 */
	private int joinCafeCheckedItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewWithTitle(R.layout.settings_account);

		initTitleBar(R.drawable.title_account);
		
		persistentMyAccountInfo = new PersistentMyAccountInfo(getApplicationContext());
		persistentMyAccountInfo.load();
		String userEmail = persistentMyAccountInfo.email;
		String userName = persistentMyAccountInfo.nickname;

		// When either value is missing, the views keep their layout defaults and no listeners are
		// set. joinCafe then stays null, so initCafeJoinBtn and changeCafeMemberStatus are never
		// reached.
		if ( userEmail == null || userName == null ) {
			return;
		}

		TextView accountUserName = (TextView)findViewById(R.id.settingAccountUserName);
		accountUserName.setText(userName);

		// email은 null 로 저장되어 있을 수 있다. 
		// 이 경우는 email이 나오지 않도록 함.
		if ( !"null".equals(userEmail) ) {
			TextView accountEmail = (TextView)findViewById(R.id.settingAccountEmail);
			accountEmail.setText(userEmail);
		}

		SettingMenu accountModification = (SettingMenu)findViewById(R.id.settingAccountModification);
		accountModification.setTitle(getString(R.string.setting_account_modification));

		accountModification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				//NClick 로깅 처리
				EventCollector.click(ArtistSession.getInstance(AccountActivity.this), new ArtistEvent("set", "accountsetting"));
				
				// The edit page URL goes in as the PARAM_URL extra, which AccountWebViewActivity
				// reads and loads once it has copied the app's login cookies into the WebView.
				Intent intent = new Intent(getApplication(), AccountWebViewActivity.class);
				intent.putExtra(AccountWebViewActivity.PARAM_URL, AccountConstant.MODIFY_ACCOUNT_INFO_URL);
				startActivity(intent);
			}
		});

		joinCafe = (SettingMenu)findViewById(R.id.settingAccountJoinCafe);
		joinCafe.setTitle(getString(R.string.setting_account_join_cafe));
		
		initCafeJoinBtn();
		

		Button settingAccountLogoutBtn = (Button)findViewById(R.id.settingAccountLogoutBtn);

		settingAccountLogoutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//NClick 로깅 처리
				EventCollector.click(ArtistSession.getInstance(AccountActivity.this), new ArtistEvent("set", "logoutbtn"));
				
				// The confirmation dialog appears only when logout returns true. On false the
				// click logs the event and nothing else visible happens.
				boolean isLogout = LoginService.getInstance().logout(AccountActivity.this);
				if ( isLogout ) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(AccountActivity.this);
					dialog.setMessage(R.string.setting_account_logout_successful);
					dialog.setPositiveButton(R.string.setting_account_logout_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// Pressing OK closes this screen after a successful logout.
									finish();
								}
							});
					dialog.show();
				}
			}
		});
	}
	
	@Override
    protected void onResume() {
        super.onResume();

        
    }

	@Override
    protected void onPause() {
        super.onPause();

        
    }
	
	/**
	 * Builds a NetworkHandler with empty hooks just to post one message with what 500 and the
	 * generic error text. Showing that text is left to NetworkHandler's own message handling.
	 */
	private void toastNetworkError() {
		NetworkHandler dummy = new NetworkHandler(this) {
			@Override
			public void postHandleMessage() {
			}

			@Override
			public void handleMessageForSuccess(Message msg) {
			}
			
		};
		
		Message msg = dummy.obtainMessage();
		msg.what = 500;
		msg.obj = ArtistApplication.getInstance().getResources().getString(R.string.toast_error);
		dummy.sendMessage(msg);
	}
	
	// 로그인한 계정의 카페 가입 현황을 받아와 팬카페가 가입되었으면 가입되었다고 표시하고
	// 아직 가입안된상태면 가입안되었다고 표시를 하도록한다.
	private void initCafeJoinBtn() {
		if(joinCafe != null) {
			// The Handler runs on the thread that creates it, here the UI thread in onCreate, so
			// the status views can be updated directly from handleMessage.
			LoginService.getInstance().isCafeMember(true,new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg != null) {
						
						switch(msg.what) {
						case 0: {		// 카페가입여부 받아오는 데 성공
							// On success the reply carries a Boolean in msg.obj. For example, true
							// sets the subtitle to the attendee text and the checked index to 0.
							boolean isCafeMember = ((Boolean)msg.obj).booleanValue();
							changeCafeMemberStatus(isCafeMember);	// 가입 여부 셋팅
						}
						break;
						
						// 가입여부를 받아오는데  실패
						case 4: {
							// On failure the error message is posted, then postGoBack is called
							// with 1000.
							toastNetworkError();
							postGoBack(1000);
						}
						break;						
						
						}
							
					}
					
				}
				
			});
			// The click listener is set right away, without waiting for the membership reply, so
			// until then the dialog preselects index 0.
			setJoinCafeOnClickListener();	// 카페 가입 버튼 클릭 시 동작 셋팅
			
		}
		
	}
	
	// 카페 가입/탈퇴를 선택하는 다이얼로그를 띄운다.
	private void setJoinCafeOnClickListener() {
		joinCafe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Item order must match joinCafeCheckedItem: index 0 means joined, index 1 means
				// not joined.
				final String[] items = {getString(R.string.setting_account_join_cafe_attendee), getString(R.string.setting_account_join_cafe_absentee)};
				AlertDialog.Builder ab = new AlertDialog.Builder(AccountActivity.this);
				ab.setTitle(R.string.setting_account_join_cafe);
				ab.setSingleChoiceItems(items, joinCafeCheckedItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Tapping the already-selected item sends no request and leaves the dialog
						// open. For example, a member (index 0) who taps index 1 triggers
						// setCafeMember(false).
						if (which != joinCafeCheckedItem) {
							Handler handler = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									if (msg != null) {
										switch(msg.what) {
										case 1:	// 탈퇴 성공
											// The UI changes only after the server confirms: code
											// 1 (left) or code 2 (joined).
											changeCafeMemberStatus(false);
											break;
										case 2:	// 가입 성공
											changeCafeMemberStatus(true);
											break;
										case 4:
											// Code 4 skips the error toast that the initial
											// membership query shows and only calls postGoBack
											// with 1000.
											postGoBack(1000);
											break;
										}
									}
									
								}
								
							};
							
							// 선택된 항목이 가입하겠습니다, 항목이면 가입 요청을 보내고, 아니면 취소 요청을 보냄
							if (which == 0) {
								//NClick 로깅 처리
								EventCollector.click(ArtistSession.getInstance(AccountActivity.this), new ArtistEvent("set", "joincafe"));
								LoginService.getInstance().setCafeMember(true, handler);
							} else {
								//NClick 로깅 처리
								EventCollector.click(ArtistSession.getInstance(AccountActivity.this), new ArtistEvent("set", "leavecafe"));
								LoginService.getInstance().setCafeMember(false,handler);
							}
							// The dialog closes as soon as the request is sent; the subtitle
							// updates later, when the handler receives the reply.
							dialog.dismiss();
						}
					}
				});
			
				ab.setNegativeButton(R.string.setting_account_join_cafe_cancel_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				ab.show();
			}
		});
		
	}
	
	
	/**
	 * Both branches write the subtitle and the index together, so the next dialog opens on the
	 * current state.
	 */
	private void changeCafeMemberStatus(boolean isCafeMember) {
		if (joinCafe != null) {
			if (isCafeMember) {
				joinCafe.setSubTitle(getString(R.string.setting_account_join_cafe_attendee));		// 가입한 상태인 경우
				joinCafeCheckedItem = 0;
			} else {
				joinCafe.setSubTitle(getString(R.string.setting_account_join_cafe_absentee));		// 미가입 상태인 경우
				joinCafeCheckedItem = 1;
			}
		}
		
	}
}
