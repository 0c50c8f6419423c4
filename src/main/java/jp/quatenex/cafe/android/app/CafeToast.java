/*
 * Shows custom toasts with a type icon and a message, at screen centre or in the default bottom
 * position. init must run first: it creates the shared Handler and the two Toast objects that
 * every CafeToast wraps. Calls chain through setType, setMessage, setDuration and setGravity, and
 * show posts to the handler, which inflates a fresh view and shows the shared Toast on the
 * handler's thread.
 */
package jp.quatenex.cafe.android.app;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.helper.CafeContextKeeper;

public class CafeToast {

    private Toast toast;
    private CharSequence msg;
    private Type type;
    /**
     * Static and null until init, so show fails before init has been called.
     */
    private static Handler handler;

    /**
     * Holds just two Toast instances, one per position. Duration and gravity set through any
     * CafeToast change that shared Toast for all later toasts of that position.
     */
    static class ToastKeeper {
        static Toast centerToast;
        static Toast bottomToast;

        public static void init(Context context) {
            centerToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            bottomToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            // Only the centre toast gets a gravity; the bottom toast keeps Toast's default
            // placement.
            centerToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    public static void init(Context context) {
        // The no-argument Handler binds to the Looper of the calling thread, so init must be
        // called on a thread that has one; later show calls from any thread then run there.
        handler = new Handler();
        ToastKeeper.init(context);
    }

    public static CafeToast makeCenterText(final Type type, int msgId) {
        return newInstance(ToastKeeper.centerToast).setType(type).setMessage(msgId);
    }

    public static CafeToast makeCenterText(final Type type, CharSequence msg) {
        return newInstance(ToastKeeper.centerToast).setType(type).setMessage(msg);
    }

    public static CafeToast makeBottomText(final Type type, int msgId) {
        return newInstance(ToastKeeper.bottomToast).setType(type).setMessage(msgId);
    }

    public static CafeToast makeBottomText(final Type type, CharSequence msg) {
        return newInstance(ToastKeeper.bottomToast).setType(type).setMessage(msg);
    }

    private static CafeToast newInstance(Toast toast) {
        return new CafeToast(toast);
    }

    private CafeToast(Toast toast) {
        this.toast = toast;
    }

    public void show() {
        // The view is created inside the posted task, so inflation and show happen on the
        // handler's thread. Each show sets a new view on the shared Toast, replacing the previous
        // one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast.setView(createView());
                toast.show();
            }
        });
    }

    public CafeToast setMessage(int messageId) {
        // The text is resolved through CafeContextKeeper's context, not the context given to init.
        setMessage(getContext().getResources().getText(messageId));
        return this;
    }

    public CafeToast setMessage(CharSequence message) {
        msg = message;
        return this;
    }

    public CafeToast setType(Type type) {
        this.type = type;
        return this;
    }

    public CafeToast setDuration(int duration) {
        // Only the two Toast constants are accepted; any other value, such as 3000, becomes
        // LENGTH_SHORT.
        int durationKeeper = (duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT)
                ? duration : Toast.LENGTH_SHORT;
        toast.setDuration(durationKeeper);
        return this;
    }

    public CafeToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    private View createView() {
        // Each call inflates a new layout. type must be set first; the make methods always set it,
        // but a null type makes getIconId throw here.
        View layout = View.inflate(getContext(), R.layout.cafe_toast_normal, null);
        ImageView toastIcon = (ImageView) layout.findViewById(R.id.toast_icon);
        TextView toastText = (TextView) layout.findViewById(R.id.toast_message);
        toastIcon.setImageResource(type.getIconId());
        toastText.setText(msg);

        return layout;
    }

    private static Context getContext() {
        return CafeContextKeeper.getInstance().getContext();
    }

    /**
     * Each type supplies the icon drawable that createView puts beside the message.
     */
    public enum Type {
        ERROR(R.drawable.alert_icon_exclam),
        COMPLETE(R.drawable.alert_icon_check);
        int iconId;

        Type(int iconId) {
            this.iconId = iconId;
        }

        public int getIconId() {
            return iconId;
        }
    }
}
