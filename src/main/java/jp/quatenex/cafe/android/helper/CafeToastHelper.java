/*
 * Thin wrapper over CafeToast that shows centered toasts in either the error style or the
 * completion style.
 */
package jp.quatenex.cafe.android.helper;

import jp.quatenex.cafe.android.app.CafeToast;

public class CafeToastHelper {

	/**
	 * Plain show calls use the error style, so they look the same as showError.
	 */
	public static void show(int messageResId) {
		showError(messageResId);
	}
	
	public static void show(CharSequence message) {
		showError(message);
	}
	
	public static void showError(int messageResId) {
		CafeToast.makeCenterText(CafeToast.Type.ERROR, messageResId).show();
	}
	
	public static void showError(CharSequence message) {
		CafeToast.makeCenterText(CafeToast.Type.ERROR, message).show();
	}
	
	public static void showComplete(int messageResId) {
		CafeToast.makeCenterText(CafeToast.Type.COMPLETE, messageResId).show();
	}
	
	public static void showComplete(CharSequence message) {
		CafeToast.makeCenterText(CafeToast.Type.COMPLETE, message).show();
	}
	
}
