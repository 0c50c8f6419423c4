/*
 * Base fragment activity that builds the hardware options menu, records each menu click as a
 * statistics event, and handles login, refresh, a two-press back exit and a shared progress dialog
 * for its subclasses. Login goes through LoginFacade with request code 1010; on success either the
 * listener callback or onActivityResult calls onLoginSucceeded, which by default calls onRefresh,
 * and starts a profile reload. When running inside another app, a successful login also notifies a
 * container bean, reloads cafe membership state and broadcasts a login intent. onCreate pushes the
 * activity onto the shared ActivityStackManager and onDestroy pops back to it, both under the same
 * condition. The progress field is shared by showProgressBar, hideProgressBar and
 * isProgressBarShow, and subclasses change behaviour by overriding the empty or default hooks.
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
import android.support.v4.app.FragmentActivity;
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
import jp.quatenex.cafe.android.helper.ActivityStackManager;
import jp.quatenex.cafe.android.helper.ContainerHelper;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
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

public abstract class BaseFragmentActivity extends FragmentActivity implements Refreshable, UnAuthorizedExceptionHandler {
    /**
     * Created anew by each showProgressBar call; set back to null by hideProgressBar only when it
     * was showing and the activity is not finishing.
     */
    Dialog progress;

    /**
     * Value 1 equals Activity.RESULT_FIRST_USER, so it cannot be confused with RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_ERROR = 1;

    /**
     * Statistics codes: every click handled in onMenuItemSelected is sent with the area code
     * NSTAT_AREA_CODE_HDM and one of these item codes.
     */
    private static final String NSTAT_ITEM_CODE_HDM_LOGIN = "login";
    private static final String NSTAT_AREA_CODE_HDM = "hdm";
    private static final String NSTAT_ITEM_CODE_HDM_NOTICE = "notice";
    private static final String NSTAT_ITEM_CODE_HDM_MYPOSTS = "myposts";
    private static final String NSTAT_ITEM_CODE_HDM_REFRESH = "refresh";
    private static final String NSTAT_ITEM_CODE_HDM_SETTING = "setting";
    private static final String NSTAT_ITEM_CODE_HDM_HOME = "home";

    /**
     * Shared bean container used to look up the activity stack manager, the image downloader
     * listeners and the other-app login listener.
     */
    protected BeanContainer container = BeanContainerImpl.instance();


    /**
     * Attaches intents to menu items; inside another app the settings and home targets come from
     * OtherAppHelper, otherwise from getHardMenuKeyIntent, whose default null leaves an item
     * without an intent. Which items are visible is decided later in onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        if (OtherAppHelper.isInOtherApp()) {
            MenuItem settingsMenu = menu.findItem(R.id.settings_menu);
            settingsMenu.setIntent(OtherAppHelper.getSettingIntent());

            settingsMenu = menu.findItem(R.id.home_menu);
            settingsMenu.setIntent(OtherAppHelper.getHomeIntent());

            menu.findItem(R.id.refresh_menu);

            menu.findItem(R.id.login_menu);
        } else {

            MenuItem settingsMenu = menu.findItem(R.id.settings_menu);
            settingsMenu.setIntent(getHardMenuKeyIntent(R.id.settings_menu));

            settingsMenu = menu.findItem(R.id.mypost_menu);
            settingsMenu.setIntent(getHardMenuKeyIntent(R.id.mypost_menu));

            settingsMenu = menu.findItem(R.id.notice_menu);
            settingsMenu.setIntent(getHardMenuKeyIntent(R.id.notice_menu));

            menu.findItem(R.id.login_menu);

            settingsMenu = menu.findItem(R.id.home_menu);
            settingsMenu.setIntent(getHardMenuKeyIntent(R.id.home_menu));
        }
        return true;
    }

    /**
     * Hook for subclasses to supply the target of a hardware menu item by its menu id; returning
     * null attaches no intent.
     */
    protected Intent getHardMenuKeyIntent(int hardMenuCode) {
        return null;
    }

    /**
     * Returning false keeps this activity out of ActivityStackManager in both onCreate and
     * onDestroy, so the push and pop stay paired.
     */
    public boolean isNeedActivityStackMgmt() {
        return true;
    }

    public boolean isRefreshable() {
        return true; // by default.
    }

    public void onRefresh() {
    }

    /**
     * Called after every successful login, from both the LoginListener callback and
     * onActivityResult.
     */
    public void onLoginSucceeded() {
        onRefresh();
    }

    /**
     * Refresh is shown only when this and isRefreshable both return true, as checked in
     * onPrepareOptionsMenu.
     */
    public boolean shouldProvideRefreshButton() {
        return true; // by default.
    }
    
    public boolean shouldProvideShortcutButton() {
        return false; // by default.
    }

    /**
     * Follows getParent recursively to the outermost activity; for example a tab child inside a
     * TabActivity yields the TabActivity, which is used as the dialog and login context.
     */
    static Activity getTopParent(Activity activity) {
        return (activity.getParent() != null) ? getTopParent(activity.getParent()) : activity;
    }

    /**
     * When true, onBackPressed requires two presses within FINISH_RESET_TIME to leave.
     */
    boolean containedInMainContainer() {
        return false; // by default
    }
    
    /**
     * Every recognised item is logged first; only login and refresh trigger work here, and all
     * items are still passed to super so attached intents keep their normal handling.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.login_menu) {
            EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NSTAT_AREA_CODE_HDM,
                    NSTAT_ITEM_CODE_HDM_LOGIN));
            doLogin();
        } else if (item.getItemId() == R.id.refresh_menu) {
            EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NSTAT_AREA_CODE_HDM,
                    NSTAT_ITEM_CODE_HDM_REFRESH));
            onRefresh();
        } else if (item.getItemId() == R.id.home_menu) {
            EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NSTAT_AREA_CODE_HDM,
                    NSTAT_ITEM_CODE_HDM_HOME));
        }else if (item.getItemId() == R.id.mypost_menu) {
            EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NSTAT_AREA_CODE_HDM,
                    NSTAT_ITEM_CODE_HDM_MYPOSTS));
        }else if (item.getItemId() == R.id.settings_menu) {
            EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NSTAT_AREA_CODE_HDM,
                    NSTAT_ITEM_CODE_HDM_SETTING));
        }else if (item.getItemId() == R.id.notice_menu) {
            EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NSTAT_AREA_CODE_HDM,
                    NSTAT_ITEM_CODE_HDM_NOTICE));
        }
        return super.onMenuItemSelected(featureId, item);
    }

    // 로그인 필요 확인 팝업 (yes / no)
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1011 is built here; any other id falls back to the framework implementation.
        Dialog dialog;
        switch (id) {

            case 1011:
                // Built on the top parent window and not cancelable, so the user must answer Yes
                // (start login) or No (cancel the dialog).
                CafeDialog.Builder builder = new CafeDialog.Builder(getTopParent(BaseFragmentActivity.this));
                builder.setTitle(R.string.alert_dialog_title_confirm).setMessage(
                        getResources().getString(R.string.a1_alert_dialog_login_required)).setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                doLogin();
                            }

                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Request code 1010 matches the check in onActivityResult, so a login finished by activity
     * result is handled there as well as by this listener.
     */
    protected void doLogin() {
        LoginFacade.login(getTopParent(BaseFragmentActivity.this), 1010, new LoginListener() {
            @Override
            public void onLogin() {
                onLoginSucceeded();
                refreshProfile();
                // Inside another app the login is propagated: the registered login listener bean
                // is told, cafe membership is reloaded, and a login broadcast is sent.
                if (OtherAppHelper.isInOtherApp()) {
                    BaseFragmentActivity.this.container
                            .getBean("OTHER_APP_LOGIN_LISTENER", OtherAppHelper.OtherAppLoginListener.class)
                            .onLoginComplete();
                    loadDataOnlyCafeInfo();
                    Intent intent = new Intent();
                    intent.setAction("jp.quatenex.cafe.android.LOGIN");
                    intent.addCategory(getPackageName());
                    // setPackage limits delivery of the broadcast to receivers in this
                    // application's own package.
                    intent.setPackage(getPackageName());
                    BaseFragmentActivity.this.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Loads the cafe identified by OtherAppHelper.getCafeId(); an id of 0 makes the task fetch
     * nothing.
     */
    private void loadDataOnlyCafeInfo() {
        ProgressAsyncTask asyncTask = new ProgressAsyncTask(BaseFragmentActivity.this,
                new GetOnlyCafeInfoAsyncTask(OtherAppHelper.getCafeId()), false);
        asyncTask.execute();
    }

    /**
     * Fetches the current user's profile in the background and stores it in preferences through
     * LoadUserDataAsyncTask.
     */
    private void refreshProfile() {
        ProgressAsyncTask asyncTask = new ProgressAsyncTask(BaseFragmentActivity.this, new LoadUserDataAsyncTask());
        asyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts both request code 1010 (doLogin) and 1011; only RESULT_OK triggers the
        // post-login steps, and every result is still passed to super.
        if (requestCode == 1010 || requestCode == 1011)
        {
            // result 값에 따라서 event 별도 처리해야 하는 경우 if 문을 추가한다.
            if (resultCode == Activity.RESULT_OK) {
                refreshProfile();
                if (OtherAppHelper.isInOtherApp()) {
                    BaseFragmentActivity.this.container
                            .getBean("OTHER_APP_LOGIN_LISTENER", OtherAppHelper.OtherAppLoginListener.class)
                            .onLoginComplete();
                    loadDataOnlyCafeInfo();
                    Intent intent = new Intent();
                    intent.setAction("jp.quatenex.cafe.android.LOGIN");
                    intent.addCategory(getPackageName());
                    intent.setPackage(getPackageName());
                    BaseFragmentActivity.this.sendBroadcast(intent);
                }
                onLoginSucceeded();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached only from the confirm button of the unauthorized dialog.
     */
    private void doLogout() {
        (new LogoutCommand(BaseFragmentActivity.this)).run();
    }

    /**
     * Runs each time before the menu is shown, so item visibility follows the current login state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem refreshMenu = menu.findItem(R.id.refresh_menu);
        if (shouldProvideRefreshButton()) {
            refreshMenu.setVisible(isRefreshable());
        } else {
            refreshMenu.setVisible(false);
        }
        
        
        MenuItem shortcutMenu = menu.findItem(R.id.shortcut_menu);
        MenuItem settingsMenu = menu.findItem(R.id.settings_menu);
        MenuItem mypostMenu = menu.findItem(R.id.mypost_menu);
        MenuItem noticeMenu = menu.findItem(R.id.notice_menu);
        MenuItem loginMenu = menu.findItem(R.id.login_menu);

        // Inside another app: settings only when logged in, login only when logged out, and my
        // posts, notice and shortcut hidden; otherwise settings always, my posts when logged in,
        // notice and login when logged out, shortcut per shouldProvideShortcutButton.
        boolean isLogined = LoginFacade.isLogined();
        if (OtherAppHelper.isInOtherApp()) {
            settingsMenu.setVisible(isLogined);
                loginMenu.setVisible(!isLogined);
                mypostMenu.setVisible(false);  // other app 에서는 mypost 가 없어요. 
            noticeMenu.setVisible(false);
            shortcutMenu.setVisible(false);
        } else {
            settingsMenu.setVisible(true);
            mypostMenu.setVisible(isLogined);
            noticeMenu.setVisible(!isLogined);
            loginMenu.setVisible(!isLogined);
            
            shortcutMenu.setVisible(shouldProvideShortcutButton());
        }

        return true;
    }

    /**
     * Armed by the first back press in the main container and cleared by a delayed Handler task
     * after FINISH_RESET_TIME ms; for example a press at 0 s shows the toast, a second at 2 s
     * exits, but one at 4 s only shows the toast again.
     */
    boolean readyToFinish = false;
    private final static int FINISH_RESET_TIME = 3000;

    @Override
    public void onBackPressed() {
        if (!containedInMainContainer()) {
            super.onBackPressed();
        } else if (!readyToFinish) {
            // 첫번째 BackKey 가 눌린 후 들어옴.
            CafeToast.makeBottomText(CafeToast.Type.ERROR, R.string.finish_toast).show();
            readyToFinish = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    readyToFinish = false;
                }
            }, FINISH_RESET_TIME); // 3초안에  finish() 되도록 한다.
        } else {
            // Notifies the application of termination before the activity finishes through
            // super.onBackPressed.
            CafeApplication.onTerminated(true);
            // readyToFinish = true 이다.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not tracked when running inside another app; onDestroy applies the same condition.
        if (!OtherAppHelper.isInOtherApp() && isNeedActivityStackMgmt()) {
            container.getBean(ActivityStackManager.class).push(this);
        }
    }

    @Override
    protected void onStart() {
        // Points both the named big-image listener and the default listener at this activity so
        // download callbacks reach the screen being shown; onResume repeats this.
        container.getBean("bigImageDownloaderListener", ImageDownloaderListenerImpl.class).setCurrentContext(this);
        container.getBean(ImageDownloaderListenerImpl.class).setCurrentContext(this);

        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Pending background downloads are cleared before the listeners are bound to this activity
        // again.
        ImageCacheHelper.clearBackgroundImageDownload();
        container.getBean("bigImageDownloaderListener", ImageDownloaderListenerImpl.class).setCurrentContext(this);
        container.getBean(ImageDownloaderListenerImpl.class).setCurrentContext(this);

    }

    /**
     * When true, onPause calls onProgressCancelEvent so running work is cancelled as the screen
     * leaves the foreground.
     */
    protected boolean isNeedProgressCancelOnPause() {
        return true;
    }

    @Override
    protected void onPause() {
        // The memory image cache is cleared on each pause, before the optional progress cancel and
        // before super.onPause.
        ImageCacheHelper.clearMemoryCache(false); // 메모리 캐시를 비운다
        if (isNeedProgressCancelOnPause()) {
            onProgressCancelEvent(); // Do explicitly
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!OtherAppHelper.isInOtherApp() && isNeedActivityStackMgmt()) {

            // Mirrors the push in onCreate under the same condition so the shared stack stays
            // balanced.
            container.getBean(ActivityStackManager.class).popTo(this);
        }
        destroyUI();
        super.onDestroy();
    }

    protected void destroyUI() {
        // Releases view references under topRootView; subclasses may override and are called from
        // onDestroy before super.onDestroy.
        MemoryLeakHelper.unbindReferences(this, R.id.topRootView);
    }

    public void showProgressBar() {
        // Uses the parent activity, when there is one, so the dialog attaches to the window that
        // is actually visible.
        Context ctx = (getParent() == null) ? this : getParent();

        progress = new CafeProgressDialog(ctx);

        progress.setCancelable(true);
        // Cancelling the dialog with the back key routes to onProgressCancelEvent, which
        // subclasses use to stop their work.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                BaseFragmentActivity.this.onProgressCancelEvent();
                Logger.d("execution cancelled");
            }

        });
        try {
            progress.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void hideProgressBar() {
        // Nothing is dismissed while finishing or when no dialog is showing; in those cases the
        // field keeps its value.
        if (!BaseFragmentActivity.this.isFinishing() && progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (IllegalArgumentException ignored) {
                ignored.printStackTrace();
            }
            progress = null;
        }
    }

    /**
     * Reports false when no dialog exists or when isShowing throws.
     */
    public boolean isProgressBarShow() {
        boolean result = false;
        try {
            if (progress != null) {
                result = progress.isShowing();
            }
        } catch (Exception ex) {
            // do nothing
        }

        return result;
    }

    /**
     * Lists at most five failed names joined by ", ": for seven names a to g the loop appends a to
     * e and stops, moreFails becomes 7 - 5 = 2 and the many-failures format is used; for three
     * names it gives "a, b, c" with moreFails 0. Returns the shown dialog, or null for a null or
     * empty array.
     */
    protected Dialog showSummonFailedDialogIfExist(String[] failedUserNames) {
        if (failedUserNames != null && failedUserNames.length != 0) {
            List<String> failArray = new ArrayList<String>();
            for (String s : failedUserNames) {
                failArray.add(s);
            }

            Iterator<String> iter = failArray.iterator();
            StringBuffer users = new StringBuffer();
            // i starts at 1 and is incremented after each append, so the break fires once the
            // fifth name has been added, before any trailing separator.
            int i = 1, moreFails = 0;
            String errMsgFormat = getString(R.string.f20_err_summon_failed);

            while (iter.hasNext()) {
                String user = iter.next();
                users.append(user);
                if (++i > 5) {
                    break;
                }

                if (iter.hasNext()) {
                    users.append(", ");
                }
            }

            if (failArray.size() > 5) {
                moreFails = failArray.size() - 5;
                errMsgFormat = getString(R.string.f20_err_summon_failed_many);
            }

            // MessageFormat fills {0} with the joined names and {1} with the count beyond five.
            return new CafeDialog.Builder(this).setTitle(R.string.information)
                    .setMessage(MessageFormat.format(errMsgFormat, users.toString(), moreFails))
                    .setPositiveButton(R.string.yes, null).setCancelable(false).show();
        }

        return null;
    }

    @Override
    public void onUnauthorizedException() {
        // Any visible progress dialog is hidden first so the unauthorized dialog is not covered by
        // it.
        hideProgressBar();

        Activity act = (getParent() == null) ? this : getParent();
        // Not cancelable, and its only button logs the user out.
        new CafeDialog.Builder(act).setTitle(R.string.information).setMessage(getString(R.string.a4_exception_unauthorized))
                .setPositiveButton(R.string.alert_dialog_title_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Empty hook called when the progress dialog is cancelled and, if isNeedProgressCancelOnPause
     * allows, on every pause.
     */
    public void onProgressCancelEvent() {
    }

    public void createShortcut() {

    }

    public Activity getActivityContext() {
        // Only a TabActivity parent replaces this activity; any other parent is ignored.
        return getParent() instanceof TabActivity ? getParent() : this;
    }

    @Override
    public boolean onSearchRequested() {
        Activity act = getActivityContext();
        // Search requests are forwarded to the TabActivity parent when there is one; otherwise the
        // default handling applies.
        return act == this ? super.onSearchRequested() : act.onSearchRequested();
    }

    /**
     * True as soon as any non-null task is PENDING or RUNNING; a null or empty argument, or only
     * null or finished tasks, gives false.
     */
    protected boolean isAsyncTaskRunning(AsyncTask<?, ?, ?>... tasks) {
        boolean result = false;

        if (tasks == null ? false : tasks.length != 0) {
            for (int i = 0; i < tasks.length; ++i) {
                AsyncTask<?, ?, ?> tmp = tasks[i];
                if (tmp != null && tmp.getStatus() != AsyncTask.Status.FINISHED) {
                    return true;
                }
            }
        }

        return result;
    }

    protected void stopAsyncTaskQuietly(AsyncTask<?, ?, ?> task) {
        try {
            if (task != null) {
                // cancel(true) also interrupts a running background thread; any exception is
                // printed and not rethrown.
                task.cancel(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 현재 포커스된 뷰의 키패드를 숨긴다.
     */
    protected void hideInputMethodIfNeeded() {
        hideInputMethodIfNeeded(BaseFragmentActivity.this);
    }

    protected void hideInputMethodIfNeeded(Activity activity) {
        // Uses the given activity's focused view; when nothing has focus there is no window token
        // and nothing is hidden.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Background command that loads the cafe and the current user's manager flag for one cafe id
     * and stores the staff and joined state in OtherAppHelper.
     */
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
            // An id of 0 skips both calls but still reports success, so onSucceeded runs with
            // cafeApiResult false and a null cafeModel.
            if (cafeId != 0) {
                cafeModel = api.getCafe(cafeId);
                cafeApiResult = api.isCafeManager(cafeId);
            }
            return true;
        }

        @Override
        public void onSucceeded() {

            OtherAppHelper.setStaff(cafeApiResult);
            // cafeId 가 0 이면 cafeModel 은 로드되지 않는다
            if (cafeModel != null) {
                OtherAppHelper.setJoined(cafeModel.isJoined());
            }
            // Change notification is sent after the staff and joined flags are stored; onFinally
            // is then called from here.
            OtherAppHelper.notifyChange(0);

            onFinally();
        }

    }

    /**
     * Background command that fetches the note configuration and the user's own info with the
     * logged-in user hash.
     */
    class LoadUserDataAsyncTask implements HandyAsyncCommand {
        MyInfoModel newUserModel;
        NoteConfigurationModel noteModel;

        @Override
        public boolean executeExceptionSafely() {
            UserApi api = new UserApiImpl();
            noteModel = api.getNoteConfiguration(LoginFacade.getUserHash());

            UserPostApi ua = new UserPostApiImpl();
            newUserModel = ua.getMyInfo(LoginFacade.getUserHash());

            return true;
        }

        @Override
        public void onResult(boolean isSucceeded, Exception ex) {
            // Preferences are written only when both calls returned a model; otherwise the stored
            // profile is left as it was.
            if (newUserModel != null && noteModel != null) {
                PreferenceUtils.setMyInfoPref(BaseFragmentActivity.this, newUserModel);
            }
        }

    }
    
    /**
     * Instance form that delegates to ContainerHelper, separate from the static
     * getTopParent(Activity) used for dialogs and login.
     */
    public Activity getTopParent() {
        return ContainerHelper.getTopParent(this);
    }
}
