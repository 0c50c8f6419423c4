/*
 * Runnable that clears the local login state unless OtherAppHelper reports the app is in its
 * other-app mode. It resets the stored profile to an empty MyInfoModel, marks the square language
 * for server-side change, deletes all caches, logs out, and finishes the owner activity when it is
 * not inside the main container.
 */
package jp.quatenex.cafe.android.helper;

import android.app.Activity;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.cache.CacheAdministrator;
import jp.quatenex.cafe.android.util.PreferenceUtils;
import jp.quatenex.common.android.login.LoginFacade;

public class LogoutCommand implements Runnable {

	BeanContainer container = BeanContainerImpl.instance();

	private Activity owner;
	
	boolean redirectLoginFlag = false;
	
	public LogoutCommand(Activity owner) {
	    this(owner, false);
	}

	public LogoutCommand(Activity owner, boolean redirectLoginFlag) {
		this.owner = owner;
        this.redirectLoginFlag = redirectLoginFlag;
	}


    @Override
    public void run() {
        // ログインアカウントのローカルの内容を全消し
        if(!OtherAppHelper.isInOtherApp()) {
            // デフォルトプロフィールの全情報を初期化する。
            PreferenceUtils.setMyInfoPref(owner, new MyInfoModel());
            PreferenceUtils.setShouldModifySquareLanguageByServer(true);
            CacheAdministrator.getInstance().deleteAllCaches();

            // Called only after the local profile, flag and caches are cleared.
            LoginFacade.logout();

            // Activities inside the main container are left open; only standalone owners are
            // finished.
            if( !ContainerHelper.containedInMainContainer(owner)){
                owner.finish();
            }
            return;
        }
    }


}
