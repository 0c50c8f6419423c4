/*
 * Base class for the app's screens that builds the hardware options menu, runs login, logout and
 * profile refresh, shows progress and notice dialogs, and implements a press-back-twice exit. Menu
 * creation attaches intents to items, menu preparation shows or hides them by login state and by
 * whether the app runs inside another app, and selection records a click event before acting.
 * Login goes through LoginFacade with request code 1010. Success, whether reported by the login
 * listener or by onActivityResult, reloads the profile in a background command; inside another app
 * it also loads cafe info and sends a broadcast limited to this package. Subclasses customise
 * behaviour by overriding hook methods that do nothing or return fixed defaults here.
 */
package jp.quatenex.cafe.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.helper.HandyAsyncCommand;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.CafeApplication;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.model.user.NoteConfigurationModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.api.task.user.UserApi;
import jp.quatenex.cafe.android.api.task.user.UserApiImpl;
import jp.quatenex.cafe.android.api.task.user.UserPostApi;
import jp.quatenex.cafe.android.api.task.user.UserPostApiImpl;
import jp.quatenex.cafe.android.app.CafeDialog;
import jp.quatenex.cafe.android.app.CafeProgressDialog;
import jp.quatenex.cafe.android.app.CafeToast;
import jp.quatenex.cafe.android.helper.ContainerHelper;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.LogoutCommand;
import jp.quatenex.cafe.android.helper.MemoryLeakHelper;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.cafe.android.helper.UnAuthorizedExceptionHandler;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.PreferenceUtils;
import jp.quatenex.common.android.login.LoginFacade;
import jp.quatenex.common.android.login.LoginListener;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

public abstract class BaseActivity extends Activity implements Refreshable,
		UnAuthorizedExceptionHandler {

	/**
	 * Public result code that callers can pass to setResult; its value 1 equals
	 * Activity.RESULT_FIRST_USER.
	 */
	public static final int RESULT_ERROR = 1;

	/**
	 * Window in milliseconds, as used by Handler.postDelayed, during which a second back press
	 * exits the app.
	 */
	private static final int FINISH_RESET_TIME = 3000;

	/** CLICKパターン詳細－NSTAT用 領域コード */
	private static final String NSTAT_AREA_CODE_HDM = "hdm";
	/** CLICKパターン詳細－NSTAT用 項目コード（HDM: ログインボタン） */
	private static final String NSTAT_ITEM_CODE_HDM_LOGIN = "login";
	/** CLICKパターン詳細－NSTAT用 項目コード（HDM: 更新ボタン） */
	private static final String NSTAT_ITEM_CODE_HDM_REFRESH = "refresh";
	/** CLICKパターン詳細－NSTAT用 項目コード（HDM: ホームボタン） */
	private static final String NSTAT_ITEM_CODE_HDM_HOME = "home";
	/** CLICKパターン詳細－NSTAT用 項目コード（HDM: My카페글） */
	private static final String NSTAT_ITEM_CODE_HDM_MYPOSTS = "myposts";
	/** CLICKパターン詳細－NSTAT用 項目コード（HDM: 설정） */
	private static final String NSTAT_ITEM_CODE_HDM_SETTING = "setting";
	/** CLICKパターン詳細－NSTAT用 項目コード（HDM: 공지사항） */
	private static final String NSTAT_ITEM_CODE_HDM_NOTICE = "notice";

	/**
	 * Shared bean container, used to look up the image downloader listeners and the other-app
	 * login listener by name or by type.
	 */
	protected BeanContainer container = BeanContainerImpl.instance();

	/**
	 * The progress dialog currently tracked; showProgressBar replaces it and hideProgressBar sets
	 * it back to null after dismissing.
	 */
	Dialog progress;
	/**
	 * Set by the first back press in the main container and reset by a delayed runnable, so that
	 * only a second press inside the window exits.
	 */
	boolean readyToFinish = false;

	/** Menu初期化 In APP Menu **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		MenuItem menuItem;

		// Inside another app, settings and home open that app's intents from OtherAppHelper;
		// otherwise each item takes the intent returned by getHardMenuKeyIntent, which is null
		// unless a subclass overrides it.
		if (OtherAppHelper.isInOtherApp()) {
			menuItem = menu.findItem(R.id.settings_menu);
			menuItem.setIntent(OtherAppHelper.getSettingIntent());

			menuItem = menu.findItem(R.id.home_menu);
			menuItem.setIntent(OtherAppHelper.getHomeIntent());

			menuItem = menu.findItem(R.id.refresh_menu);

			menuItem = menu.findItem(R.id.login_menu);

		} else {

			menuItem = menu.findItem(R.id.settings_menu);
			menuItem.setIntent(getHardMenuKeyIntent(R.id.settings_menu));

			menuItem = menu.findItem(R.id.mypost_menu);
			menuItem.setIntent(getHardMenuKeyIntent(R.id.mypost_menu));

			menuItem = menu.findItem(R.id.notice_menu);
			menuItem.setIntent(getHardMenuKeyIntent(R.id.notice_menu));

			menuItem = menu.findItem(R.id.login_menu);

			menuItem = menu.findItem(R.id.home_menu);
			menuItem.setIntent(getHardMenuKeyIntent(R.id.home_menu));

		}

		return true;
	}

	/**
	 * Hook that supplies the intent for a hardware menu item id; the base returns null, which
	 * leaves the item without an intent.
	 */
	protected Intent getHardMenuKeyIntent(int hardMenuCode) {
		return null;
	}

	/***
	 * Activity Stack 사용 여부
	 * 
	 * true:사용 , false:사용안함
	 * 
	 * 기존 클래스에서 대상 메소드를 Override하여 boolean 값을 Return 하면된다.
	 */
	public boolean isNeedActivityStackMgmt() {
		return true;
	}

	@Override
	public boolean isRefreshable() {
		return true;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoginSucceeded() {
		onRefresh();
	}

	@Override
	public boolean shouldProvideRefreshButton() {
		return true;
	}

	public boolean shouldProvideShortcutButton() {
		return false;
	}

	/**
	 * Walks up getParent until an activity has no parent, so dialogs attach to the outermost
	 * window when this screen is embedded in a container.
	 */
	static Activity getTopParent(Activity activity) {
		if (activity.getParent() != null) {
			return getTopParent(activity.getParent());
		}
		return activity;
	}

	/**
	 * Package-private hook; when it returns true, onBackPressed switches to the
	 * press-twice-to-exit behaviour.
	 */
	boolean containedInMainContainer() {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each known item first records a click event with the "hdm" area code; only login and
		// refresh also act here, and every item still goes on to the superclass result.
		if (item.getItemId() == R.id.login_menu) {
			//NSTAT 집계
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(),
					new CafeEvent(NSTAT_AREA_CODE_HDM, NSTAT_ITEM_CODE_HDM_LOGIN));
			doLogin();
		} else if (item.getItemId() == R.id.refresh_menu) {
			//NSTAT 집계
			EventCollector
					.click(CafeSession.getInstance().getTimeoutSession(),
							new CafeEvent(NSTAT_AREA_CODE_HDM, NSTAT_ITEM_CODE_HDM_REFRESH));
			
			onRefresh();
		} else if (item.getItemId() == R.id.home_menu) {
			//NSTAT 집계
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(),
					new CafeEvent(NSTAT_AREA_CODE_HDM, NSTAT_ITEM_CODE_HDM_HOME));

		} else if (item.getItemId() == R.id.mypost_menu) {
			//NSTAT 집계
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(),
					new CafeEvent(NSTAT_AREA_CODE_HDM, NSTAT_ITEM_CODE_HDM_MYPOSTS));

		} else if (item.getItemId() == R.id.settings_menu) {
			//NSTAT 집계
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(),
					new CafeEvent(NSTAT_AREA_CODE_HDM, NSTAT_ITEM_CODE_HDM_SETTING));

		} else if (item.getItemId() == R.id.notice_menu) {
			//NSTAT 집계
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(),
					new CafeEvent(NSTAT_AREA_CODE_HDM, NSTAT_ITEM_CODE_HDM_NOTICE));

		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		default:
			dialog = super.onCreateDialog(id);
			break;

		// Dialog id 1011 asks the user to log in; it is built on the top parent's window and
		// cannot be dismissed without choosing yes, which starts login, or no, which cancels it.
		case 1011: {
			CafeDialog.Builder builder = new CafeDialog.Builder(
					getTopParent(this));
			builder.setTitle(R.string.alert_dialog_title_confirm)
					.setMessage(
							getResources().getString(
									R.string.a1_alert_dialog_login_required))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									doLogin();
								}
							})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		}
		}

		return dialog;
	}

	protected void doLogin() {
		// Request code 1010 is one of the two codes onActivityResult treats as a login result.
		LoginFacade.login(getTopParent(this), 1010, new LoginListener() {
			@Override
			public void onLogin() {
				// In this listener onLoginSucceeded runs before the profile reload, while
				// onActivityResult runs it last.
				onLoginSucceeded();
				refreshProfile();
				
				if (OtherAppHelper.isInOtherApp()) {
					// The listener bean must be registered under this name in the container;
					// getBean's result is used at once.
					container.getBean("OTHER_APP_LOGIN_LISTENER",
							OtherAppHelper.OtherAppLoginListener.class).onLoginComplete();
					loadDataOnlyCafeInfo();
					// Setting both the category and the package to this app's package name
					// restricts delivery of the LOGIN broadcast to receivers in this package.
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("jp.quatenex.cafe.android.LOGIN");
					broadcastIntent.addCategory(getPackageName());
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				}
			}
		});
	}

	/**
	 * Loads the other-app cafe's details through ProgressAsyncTask; the cafe id comes from
	 * OtherAppHelper at call time.
	 */
	private void loadDataOnlyCafeInfo() {
		ProgressAsyncTask task = new ProgressAsyncTask(BaseActivity.this,
				new GetOnlyCafeInfoAsyncTask(OtherAppHelper.getCafeId()), false);
		task.execute();
	}

	private void refreshProfile() {
		ProgressAsyncTask task = new ProgressAsyncTask(this,
				new LoadUserDataAsyncTask());
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1010 and 1011 are the login request and the login-required dialog id; any other
		// result code, or a non-OK result, falls straight through to the superclass.
		if (requestCode == 1010
				|| requestCode == 1011) {
			if (resultCode == Activity.RESULT_OK) {
				refreshProfile();
				if (OtherAppHelper.isInOtherApp()) {
					container.getBean("OTHER_APP_LOGIN_LISTENER",
							OtherAppHelper.OtherAppLoginListener.class).onLoginComplete();
					loadDataOnlyCafeInfo();
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("jp.quatenex.cafe.android.LOGIN");
					broadcastIntent.addCategory(getPackageName());
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				}
				onLoginSucceeded();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doLogout() {
		// Runs the logout command synchronously on the calling thread; it is reached from the
		// unauthorized dialog's confirm button.
		LogoutCommand logoutCommand = new LogoutCommand(this);
		logoutCommand.run();
	}

	/*
	 * Menu 클릭시 visible 처리
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The refresh item needs shouldProvideRefreshButton and isRefreshable both true to appear.
		MenuItem menuItem = menu.findItem(R.id.refresh_menu);
		if (shouldProvideRefreshButton()) {
			menuItem.setVisible(isRefreshable());
		} else {
			menuItem.setVisible(false);
		}

		MenuItem shortcutMenuItem = menu.findItem(R.id.shortcut_menu);
		MenuItem settingMenuItem = menu.findItem(R.id.settings_menu);
		MenuItem mypostMenuItem = menu.findItem(R.id.mypost_menu);
		MenuItem noticeMenuItem = menu.findItem(R.id.notice_menu);
		MenuItem loginMenuItem = menu.findItem(R.id.login_menu);

		boolean isLogined = LoginFacade.isLogined();

		// Inside another app: settings only when logged in, login only when logged out, others
		// hidden. Otherwise settings always, my posts when logged in, notice and login when logged
		// out, and shortcut per the subclass hook.
		if (OtherAppHelper.isInOtherApp()) {
			settingMenuItem.setVisible(isLogined);
			loginMenuItem.setVisible(!isLogined);
			mypostMenuItem.setVisible(false);
			noticeMenuItem.setVisible(false);
			shortcutMenuItem.setVisible(false);

		} else {
			settingMenuItem.setVisible(true);
			mypostMenuItem.setVisible(isLogined);
			noticeMenuItem.setVisible(!isLogined);
			loginMenuItem.setVisible(!isLogined);
			shortcutMenuItem.setVisible(shouldProvideShortcutButton());

		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Outside the main container back behaves normally; inside it, the first press shows a
		// toast and arms readyToFinish, and a second press within 3000 ms terminates the
		// application before finishing.
		if (!containedInMainContainer()) {
			super.onBackPressed();
		} else if (readyToFinish == false) {
			CafeToast.makeBottomText(CafeToast.Type.ERROR, R.string.finish_toast).show();
			readyToFinish = true;

			// The Handler is created on the calling thread, normally the UI thread, so the reset
			// runs there as well.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					readyToFinish = false;
				}
			}, FINISH_RESET_TIME);
		} else {
			CafeApplication.onTerminated(true);
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!OtherAppHelper.isInOtherApp()) {
			if (isNeedActivityStackMgmt()) {
			}
		}
	}

	@Override
	protected void onStart() {
		// Both the bean registered under the name "bigImageDownloaderListener" and the one looked
		// up by type are pointed at this activity, so image callbacks reach the visible screen.
		container.getBean("bigImageDownloaderListener",
				jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl.class)
				.setCurrentContext(this);
		container.getBean(
				jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl.class)
				.setCurrentContext(this);

		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!OtherAppHelper.isInOtherApp()) {
		}

		// Pending background image downloads are cleared before the listeners are rebound to this
		// activity.
		ImageCacheHelper.clearBackgroundImageDownload();
		container.getBean("bigImageDownloaderListener",
				jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl.class)
				.setCurrentContext(this);
		container.getBean(
				jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl.class)
				.setCurrentContext(this);
	}

	/**
	 * Hook; when true, pausing calls onProgressCancelEvent so subclasses can stop work tied to a
	 * progress dialog.
	 */
	protected boolean isNeedProgressCancelOnPause() {
		return true;
	}

	@Override
	protected void onPause() {
		ImageCacheHelper.clearMemoryCache(false);
		if (isNeedProgressCancelOnPause()) {
			onProgressCancelEvent();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (!OtherAppHelper.isInOtherApp()) {
			if (isNeedActivityStackMgmt()) {
			}
		}
		// Releases references held by the view tree under topRootView before the superclass
		// destroys the activity.
		destroyUI();
		super.onDestroy();
	}

	protected void destroyUI() {
		MemoryLeakHelper.unbindReferences(this, R.id.topRootView);
	}

	public void showProgressBar() {
		// An embedded activity uses its parent as the dialog context; the dialog is cancelable and
		// its cancel routes to onProgressCancelEvent.
		Context context = (getParent() == null) ? this : getParent();
		progress = new CafeProgressDialog(context);
		progress.setCancelable(true);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressCancelEvent();
				Logger.d("execution cancelled");
			}
		});

		// show throws BadTokenException when the window token is no longer valid; it is printed
		// and the field keeps the unshown dialog.
		try {
			progress.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	public void hideProgressBar() {
		// Dismisses only while the activity is not finishing and the dialog is showing; otherwise
		// the field is left as it is.
		if (!isFinishing() && (progress != null)
				&& (progress.isShowing() == true)) {
			// java.lang.IllegalArgumentException: View=com.android.internal.policy.impl.PhoneWindow$DecorView@443fc148
			// not attached to window manager 예외처리.
			try {
				progress.dismiss();
			} catch (IllegalArgumentException e) {
				// 예외 처리.
				e.printStackTrace();
			}
			progress = null;
		}
	}

	/**
	 * @return ProgressBar(progress Circle)가 화면에 Visible Status인지 여부
	 */
	public boolean isProgressBarShow() {
		// Any exception from isShowing is swallowed and reported as not showing.
		boolean retValue = false;
		try {
			if (progress != null) {
				retValue = progress.isShowing();
			}
		} catch (Exception e) {
			// ignore exception
		}
		return retValue;
	}

	/**
	 * 호출에 실패한 사용자가 있으면 최대 5명까지 이름을 보여 주는 다이얼로그
	 */
	protected Dialog showSummonFailedDialogIfExist(String[] failedUsers) {
		// Null or empty input shows nothing and returns null.
		boolean isFailedUsersExist = failedUsers != null
				&& failedUsers.length > 0;
		if (isFailedUsersExist) {

			List<String> failedUsersList = new ArrayList<String>();
			for (String failedUser : failedUsers) {
				failedUsersList.add(failedUser);
			}
			Iterator<String> iter = failedUsersList.iterator();
			StringBuffer userNames = new StringBuffer();
			int omittedNum = 0;

			// The counter starts at 1 and is pre-incremented, so after the fifth name it reaches 6
			// and the loop breaks before a comma is added. Example: seven users give "a, b, c, d,
			// e", omittedNum 2 and the "many" message; three users give "a, b, c" and omittedNum
			// 0.
			int loopCounter = 1;
			String errMsg = getString(R.string.f20_err_summon_failed);
			while (iter.hasNext()) {
				String failedUser = (String) iter.next();
				userNames.append(failedUser);
				if (++loopCounter > 5) {
					break;
				}
				if (iter.hasNext()) {
					userNames.append(", ");
				}
			}

			if (failedUsersList.size() > 5) {
				omittedNum = failedUsersList.size() - 5;
				errMsg = getString(R.string.f20_err_summon_failed_many);
			}

			// The joined names and the omitted count are passed as the first and second
			// MessageFormat arguments; the dialog is shown at once and also returned.
			return new CafeDialog.Builder(this)
					.setTitle(R.string.information)
					.setMessage(
							MessageFormat.format(errMsg, userNames.toString(),
									omittedNum))
					.setPositiveButton(R.string.yes, null).setCancelable(false)
					.show();
		}
		return null;
	}

	@Override
	public void onUnauthorizedException() {
		// The progress dialog is hidden first so the non-cancelable notice is the only dialog;
		// confirming it logs the user out.
		hideProgressBar();

		Activity topParent = (getParent() == null) ? this : getParent();
		new CafeDialog.Builder(topParent)
				.setTitle(R.string.information)
				.setMessage(getString(R.string.a4_exception_unauthorized))
				.setPositiveButton(R.string.alert_dialog_title_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doLogout();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Hook called when the progress dialog is cancelled and, by default, on pause; the base does
	 * nothing.
	 */
	public void onProgressCancelEvent() {
	}

	public void createShortcut() {
	}

	public Activity getActivityContext() {
		// Returns the parent only when it is a TabActivity, so search and similar requests go to
		// the tab host; otherwise this activity.
		Activity context = (getParent() instanceof TabActivity) ? getParent()
				: this;

		return context;
	}

	@Override
	public boolean onSearchRequested() {
		Activity context = getActivityContext();

		// When the context is a tab host the request is delegated to it instead of calling the
		// superclass.
		if (context == this) {
			return super.onSearchRequested();
		} else {
			return context.onSearchRequested();
		}

	}

	/**
	 * Hook called on the UI thread with freshly loaded user info after it has been saved to
	 * preferences.
	 */
	protected void onLoadUserData(MyInfoModel myInfoModel) {
	}

	/**
	 * Background command that fetches the note configuration and the user's info with the
	 * logged-in user hash; executeExceptionSafely always reports true.
	 */
	class LoadUserDataAsyncTask implements HandyAsyncCommand {
		MyInfoModel newUserModel;
		NoteConfigurationModel noteModel;

		@Override
		public boolean executeExceptionSafely() {
			UserApi api = new UserApiImpl();
			noteModel = api.getNoteConfiguration(LoginFacade.getUserHash());

			UserPostApi postApi = new UserPostApiImpl();
			newUserModel = postApi.getMyInfo(LoginFacade.getUserHash());
			return true;
		}

		@Override
		public void onResult(boolean result, Exception e) {
			// The result flag and exception are ignored; preferences are written and the hook
			// called only when both calls returned models.
			if (newUserModel != null && noteModel != null) {
				PreferenceUtils.setMyInfoPref(BaseActivity.this,
						newUserModel);
				onLoadUserData(newUserModel);
			}
		}
	}

	protected boolean isAsyncTaskRunning(AsyncTask<?, ?, ?>... tasks) {
		// A null or empty argument returns false; a task counts as running when it is non-null and
		// not FINISHED, so a PENDING task also counts.
		if (tasks != null && tasks.length != 0) {
			for (int i = 0; i < tasks.length; i++) {
				if (tasks[i] != null
						&& tasks[i].getStatus() != AsyncTask.Status.FINISHED) {
					return true;
				}
			}
		}
		return false;
	}

	protected void stopAsyncTaskQuietly(AsyncTask<?, ?, ?> task) {
		if (task != null) {
			try {
				// cancel(true) may interrupt a task that is running; any exception is printed and
				// not rethrown.
				task.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void hideInputMethodIfNeeded() {
		hideInputMethodIfNeeded(this);
	}

	protected void hideInputMethodIfNeeded(Activity activity) {
		View focusView = activity.getCurrentFocus();
		if (focusView != null) {
			// The focused view is taken from the given activity, but the input method service is
			// this activity's.
			InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imeManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	/**
	 * Instance counterpart of the static getTopParent; it delegates to ContainerHelper instead of
	 * walking the parents here.
	 */
	public Activity getTopParent() {
		return ContainerHelper.getTopParent(this);
	}

	class GetOnlyCafeInfoAsyncTask extends DefaultExtAsyncCommand {

		long cafeId;
		CafeItemModel cafeModel;
		boolean cafeApiResult;

		public GetOnlyCafeInfoAsyncTask(long cafeId) {
			this.cafeId = cafeId;
		}

		@Override
		public boolean executeExceptionSafely() {
			CafeApi api = new CafeApiImpl();
			// A cafe id of 0 skips both API calls, leaving cafeModel null and cafeApiResult false.
			if (cafeId != 0L) {
				cafeModel = api.getCafe(cafeId);
				cafeApiResult = api.isCafeManager(cafeId);
			}
			return true;
		}

		@Override
		public void onSucceeded() {
			// Staff is set, and joined only when the cafe was loaded (cafeId 0 loads nothing),
			// before listeners are notified with 0. onFinally is then called directly.
			OtherAppHelper.setStaff(cafeApiResult);
			if (cafeModel != null) {
				OtherAppHelper.setJoined(cafeModel.isJoined());
			}
			OtherAppHelper.notifyChange(0);
			onFinally();
		}
	}
}
