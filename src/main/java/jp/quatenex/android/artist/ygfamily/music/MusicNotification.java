/*
 * Keeps an ongoing status-bar notification in step with music playback. The constructor reads the
 * app label, prepares a launcher intent for IntroActivity and registers with UiManager for UI
 * messages. onUiHandler looks up the song text from the message's album and song, then maps
 * MUSIC_PLAY to ongoing and MUSIC_PAUSE and MUSIC_ERROR to cancel. ongoing and cancel use the same
 * id, 1001, so each play replaces the shown notification and cancel removes it.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.UiManager;
import jp.quatenex.android.artist.ygfamily.dao.MusicDataProvider;
import jp.quatenex.android.artist.ygfamily.main.IntroActivity;

/**
 * ミュージックの通知クラス
 *
 */
public class MusicNotification implements UiManager.OnUiHandlerListener {
    private Context context;
    private Notification notification;
    private PendingIntent contentIntent;
    private String appLabel;
    
    /**
     * コンストラクタ
     * @param context アプリケーションBaseContext
     */
	public MusicNotification(final Context context) {
		this.context = context;
        final PackageManager pm = this.context.getPackageManager();
		final ApplicationInfo ai = ArtistApplication.getInstance().getApplicationInfo();
        this.appLabel = pm.getApplicationLabel(ai).toString();
        // This first Notification only carries the icon; ongoing builds a new one and reuses that
        // icon.
        this.notification = new Notification();
        this.notification.icon = R.drawable.icon_status;
        this.notification.when = 0;
        // Ongoing plus no-clear stop the user from dismissing it, so only cancel removes it.
        this.notification.flags |= (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
        
        //通知を押した時のIntent
        final Intent contentIntent = new Intent(Intent.ACTION_MAIN);
        contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the activity is started from outside any existing activity
        // task.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.setComponent(new ComponentName(this.context, IntroActivity.class));
        // Request code 0 and only the immutable flag, so an equal intent gets back the existing
        // PendingIntent.
        this.contentIntent = PendingIntent.getActivity(this.context, 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);
        // Registration in the constructor means the instance receives playback messages as soon as
        // it exists.
        UiManager.getInstance().registerOnMessageListener(this);
	}
	

	/**
	 * 通知を表示させる
	 * 
	 * @param mediatext 再生中の歌名
	 */
 	public void ongoing(final String mediatext) {
 		this.notification = new Notification.Builder(this.context).setSmallIcon(this.notification.icon).setWhen(0)
 				.setContentTitle(mediatext).setContentText(this.appLabel).setContentIntent(this.contentIntent).build();
 		// The builder makes a fresh Notification, so the ongoing and no-clear flags must be set
 		// again here.
 		this.notification.flags |= (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
 		final NotificationManager nm = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
 		nm.notify(1000 + 1, this.notification);

 	}

 	/**
 	 * 通知を消す
 	 */
 	public void cancel() {
 		final NotificationManager nm = 
            (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
 		nm.cancel(1000 + 1);
 	}

	/**
	 * イベント用ラッパ
	 * 
	 * @param message
	 * @param wparam
	 * @param lparam
	 */
	@Override
	public void onUiHandler(final UiManager.Type message, final int wparam, final Object lparam) {
		String text = "";
		// The cast assumes lparam is a MusicParam for every message type; a null lparam leaves the
		// text empty.
		UiManager.MusicParam playParam = (UiManager.MusicParam) lparam; 
		if(playParam != null) {
			final MusicDataProvider mdp = MusicDataProvider.getInstance(this.context.getApplicationContext());
			text = mdp.getSongText(playParam.album, playParam.song);
		} 
		
		// Only play, pause and error change the notification; other message types are ignored.
		switch(message){
		case MUSIC_PLAY:
			ongoing(text);
			break;
		case MUSIC_PAUSE:
			cancel();
			break;
		case MUSIC_ERROR:
			cancel();
			break;
		default:
			break;
		}
	}
}
