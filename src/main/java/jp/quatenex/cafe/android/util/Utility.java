/*
 * Forwards to GraphicUtils in two static calls: one hands it a context, and the other converts
 * dips to pixels.
 */
package jp.quatenex.cafe.android.util;

import android.content.Context;

/**
 * dp to px through GraphicUtils, which holds the context.
 */
public class Utility {

	public static void initDpiUtil(Context context) {
		GraphicUtils.setContext(context);
	}

	public static int dp2px(float dp) {
		return GraphicUtils.dipsToPixels(dp);
	}
}
