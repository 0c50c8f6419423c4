/*
 * Receives messages from Google's cloud messaging and routes them by action. Registration replies
 * go to handleRegistration, which passes an error, an unregistration or a new token to
 * ArtistPushService. Push messages go to handleMessage. It either unregisters a device token or
 * shows a status-bar notification. If the screen is off, it also wakes the screen and opens
 * NotificationDialogActivity. Tapping the notification broadcasts STATUS_ACTION to
 * ArtistNotificationReceiver.
 */
package jp.quatenex.android.artist.ygfamily.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.ui.NotificationDialogActivity;

/**
* GCM 관련 응답 BroadcastReceiver.
*/

public class ArtistPushReceiver extends BroadcastReceiver {
	
    private static final String TAG= "ArtistPushReceiver";
    private static final String TITLE= "YGFamily";
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String CONTENT = "content";
    private static final String DEVICE_TOKEN = "dt";

	@Override
    public void onReceive(Context context, Intent intent) {
		ExceptionHandler.showLog("get Message from google");
		
     // Registration ID 응답
     if (intent.getAction().equals(REGISTRATION)) {
    	 handleRegistration(context, intent);
     }
     // Push Message 응답
     else if (intent.getAction().equals(MESSAGE)) {
         handleMessage(context, intent);
     }
     else {
    	 ExceptionHandler.printException(TAG, "nonidentified message", intent.toString());
     }
	}
	
	private void handleMessage(Context context, Intent intent) {
		// The dt token is checked first. When ArtistPushService says it needs unregistering, it is
		// removed from the server and nothing is shown.
		String dtNumber = intent.getExtras().getString(DEVICE_TOKEN);
		if(ArtistPushService.getInstance().needToUnregisterDeviceToken(dtNumber))
			ArtistPushService.getInstance().unregisterFromServer(dtNumber, true);
		else {
			
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	
			int icon = R.drawable.icon_status;        
			CharSequence tickerText = TITLE;
			long when = System.currentTimeMillis();

			//notification 에 표시되는 아이콘, 메시지, 시간
			Notification notification;

			Context contentContext = context;
			CharSequence contentTitle = TITLE;
			// The visible text comes from the content extra; the title and ticker are always the
			// fixed app title.
			CharSequence contentText =intent.getExtras().getString(CONTENT);
			Intent notificationIntent = new Intent();

			notificationIntent.setAction(ArtistNotificationReceiver.STATUS_ACTION).setPackage(context.getPackageName());
			// Request code 0 with only the immutable flag means every push reuses the same
			// PendingIntent, which broadcasts STATUS_ACTION on tap.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			notification = new Notification.Builder(contentContext).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
					.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
			// AUTO_CANCEL removes the notification once it is tapped. The fixed id 1000 makes each
			// new push replace the last one instead of stacking.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(1000, notification);
			
			//Start Dialog when screen off
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The dialog appears only when the screen is dark; otherwise the status-bar
			// notification alone is shown.
			if (!pm.isScreenOn()) {
				// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and the 1000 ms timeout
				// releases the lock by itself, so no explicit release follows.
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
				if (!wakeLock.isHeld()) {
					wakeLock.acquire(1000);
					ExceptionHandler.printLog(TAG, "wakeLock.acquire(1000) - weak lock");					
					// The dialog gets the same text as the notification. NEW_TASK is required from
					// a receiver context, and EXCLUDE_FROM_RECENTS keeps the dialog out of the
					// recents list.
					Intent dialgIntent = new Intent(context, NotificationDialogActivity.class);
					dialgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					dialgIntent.putExtra(CONTENT, contentText == null ? null : contentText.toString());
					ExceptionHandler.printLog(TAG, "wakeLock.release() - contentText: " + contentText);
					context.startActivity(dialgIntent);
				}
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		// This local REGISTRATION hides the action constant and names the extra that holds the
		// registration id.
		String REGISTRATION="registration_id";
		String registration = intent.getStringExtra(REGISTRATION);
        // An error extra takes precedence, then an unregistered extra. Only then is a registration
        // id sent to the server.
        if (intent.getStringExtra("error") != null) {
        	ExceptionHandler.showLog("error from google "	+ intent.getStringExtra("error"));
       	 ArtistPushService.getInstance().showError(intent);
        } else if (intent.getStringExtra("unregistered") != null) {
       	    ExceptionHandler.printLog(TAG, "unregister push");
       	    ArtistPushService.getInstance().unregisterFromServer();
        } 
        else if (registration != null) {
       	    ExceptionHandler.printLog(TAG, registration);
       	    ExceptionHandler.showLog("register to acme server");
       	    ArtistPushService.getInstance().registerToServer(registration, null);
        }
	}
}
