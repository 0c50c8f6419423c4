/*
 * Converts dip values to pixels with the screen density of the given context's resources.
 */
package jp.quatenex.common.android.bbsnotice.util;

import android.content.Context;

public class DensityUtil {
    /**
     * Rounds to the nearest pixel, e.g. 5.945 dip at density 2.0 gives 12.
     */
    public static int dipToPixel(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
