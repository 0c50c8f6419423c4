package jp.quatenex.android.common.login;

import jp.quatenex.android.commons.lang.LogObject;

/**
 * 共通ログライブラリAndroid 定数クラス。LOG ID個別定義。
 * 
 * 
 */
public abstract class Const {
	
	public static final String TAG = "login";			// ログインライブラリ用のタグ Android標準の TAGではない点注意！
	/**
	 * This is shared by the login classes, for example BaseLoginActivity.LOG.
	 */
	public final static LogObject LOGIN_LOG = new LogObject(TAG);	// ログインライブラリ用ログオブジェクト
}
