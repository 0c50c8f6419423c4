/*
 * Callback that reports an exception along with a context for showing an alert.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;

public interface DialogShowableOnException {
	
	void onException(Context context, Exception e, String errorMessage);
	
}
