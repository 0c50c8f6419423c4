/*
 * Static shortcuts that build a CafeDialog with a fixed title and yes/no button texts, then show
 * it. Each method returns the dialog even if showing failed, so callers can still dismiss it or
 * keep a reference.
 */
package jp.quatenex.cafe.android.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.quatenex.cafe.R;

public class CafeDialogHelper {

    public static Dialog showInfo(Context activityContext, int resId) {
        return showInfo(activityContext, resId, null);
    }

    public static Dialog showInfo(Context activityContext, CharSequence message) {
        return showInfo(activityContext, message, null);
    }

    /**
     * One positive button and no negative button means initAttr lets an outside touch cancel this
     * dialog, which skips posListener.
     */
    public static Dialog showInfo(Context activityContext, int resId, DialogInterface.OnClickListener posListener) {
        Dialog d = new CafeDialog.Builder(activityContext)
        .setTitle(R.string.information)
        .setPositiveButton(R.string.yes, posListener)
        .setMessage(resId)
        .create();
        showSafely(d);
        return d;
    }

    public static Dialog showInfo(Context activityContext,
            CharSequence message, DialogInterface.OnClickListener posListener) {
        Dialog d = new CafeDialog.Builder(activityContext)
        .setTitle(R.string.information)
        .setPositiveButton(R.string.yes, posListener)
        .setMessage(message)
        .create();
        showSafely(d);
        return d;
    }

    /**
     * The same listener is given to both buttons; it tells them apart by the `which` argument,
     * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. Since both buttons have text, an outside
     * touch does not cancel.
     */
    public static Dialog showSelect(Context activityContext, int resId, DialogInterface.OnClickListener listener) {
        Dialog d = new CafeDialog.Builder(activityContext)
        .setTitle(R.string.alert_dialog_title_confirm)
        .setPositiveButton(R.string.yes, listener)
        .setNegativeButton(R.string.no, listener)
        .setMessage(resId)
        .create();
        showSafely(d);
        return d;
    }

    public static Dialog showSelect(Context activityContext, CharSequence message, DialogInterface.OnClickListener listener) {
        Dialog d = new CafeDialog.Builder(activityContext)
        .setTitle(R.string.alert_dialog_title_confirm)
        .setPositiveButton(R.string.yes, listener)
        .setNegativeButton(R.string.no, listener)
        .setMessage(message)
        .create();
        showSafely(d);
        return d;
    }

    /**
     * Any exception from show is caught and dropped, so a dialog that could not be shown fails
     * silently.
     */
    public static void showSafely(Dialog d) {
        try {
            d.show();
        } catch (Exception e) {
        }
    }
}
