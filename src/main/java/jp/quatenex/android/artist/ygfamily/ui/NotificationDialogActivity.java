/*
 * Shows a push notification's text in a dialog that can appear over the lock screen. Each arrival,
 * whether through onCreate or onNewIntent, first takes a short wake lock to light the screen.
 * createAlertDialog then writes the intent's "content" extra into one reused TextView and either
 * shows the dialog or refreshes its text if it is already up. "Open" finishes the activity and
 * broadcasts an action limited to this app's package, while "Close" only finishes. onDestroy
 * dismisses a still-visible dialog.
 */
package jp.quatenex.android.artist.ygfamily.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;

public class NotificationDialogActivity extends Activity {
    private static final String TAG = "ArtistPushActivity";
    
    private AlertDialog dialog;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wakeUp();
        super.onCreate(savedInstanceState);
        
        // show the dialog over the lock screen and turn the screen on
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } catch (Exception e) {
            // Same flags without FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, applied only if the first
            // addFlags call throws.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        
        setContentView(R.layout.notification_alert);
        
        // Built once and reused for every notification; later arrivals only replace its text.
        textView = new TextView(this);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY));
        textView.setPadding(20, 20, 20, 20);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the back key does not close it; only the Open or Close buttons end
        // the dialog.
        builder.setCancelable(false)
                .setPositiveButton("Open", openListener)
                .setNegativeButton("Close", closeListener)
                .setIcon(R.drawable.icon_status)
                .setTitle("YGFamily")
                .setView(textView);
        dialog = builder.create();
        createAlertDialog(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        wakeUp();
        // Replacing the stored intent makes later getIntent calls return this newest notification
        // rather than the launching one.
        setIntent(intent);
        createAlertDialog(intent);
    }
    
    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would keep a window attached to a
        // dead activity, so it is dismissed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    private void wakeUp() {
        PowerManager powermanager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // briefly after the lock ends.
        PowerManager.WakeLock mWakeLock = powermanager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
        if (!mWakeLock.isHeld()) {
            // The 1000 ms timeout releases the lock automatically, so no release call is needed. A
            // fresh lock is created on each call, so isHeld is false here.
            mWakeLock.acquire(1000);
            ExceptionHandler.printLog(TAG, "wakeLock.acquire(1000) - weak lock");
        }
    }

    /**
     * Dismisses and finishes before broadcasting. setPackage limits delivery to receivers in this
     * app, and the PendingIntent uses request code 0 with FLAG_IMMUTABLE.
     */
    private final DialogInterface.OnClickListener openListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            
            finish();
            
            Intent intent = new Intent();
            intent.setAction("jp.quatenex.android.artist.ygfamily.notification.dialog").setPackage(getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(NotificationDialogActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            try {
                pi.send();
            } catch (Exception e) {
                // A failed send, such as a cancelled PendingIntent, is only logged; the activity
                // has already finished.
                ExceptionHandler.printException(TAG, e);
            }
        }
    };

    private final DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };
    
    private void createAlertDialog(Intent intent) {
        // Both fields are set in onCreate, so a call before they exist does nothing.
        if (dialog != null && textView != null) {
            String notificationMessage = intent.getStringExtra("content");
            if (!StringUtility.isNotNull(notificationMessage)) {
                // Used when StringUtility.isNotNull rejects the extra, for example when "content"
                // is missing.
                notificationMessage = "got notification";
            }
            ExceptionHandler.printLog(TAG, "createAlertDialog() - notificationMessage: " + notificationMessage);
            textView.setText(notificationMessage);
            
            // When the dialog is already visible, a new notification only swaps its text instead
            // of showing it a second time.
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                textView.invalidate();
            }
        }
    }
    
}
