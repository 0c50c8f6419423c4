/*
 * Reacts to a login broadcast from another app by re-registering the current login with the push
 * service on a background thread.
 */
package jp.quatenex.android.artist.ygfamily.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;

public class ArtistLoginPushReceiver extends BroadcastReceiver {
	private final static String TAG = "ArtistLoginPushReceiver";
	private final static String BROADCAST_ID	= "jp.quatenex.cafe.android.LOGIN";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ExceptionHandler.showLog("get Message from Cafe");
		
		// Any other action is ignored; the network work runs off the main thread because onReceive
		// must return quickly.
		if(intent!=null &&intent.getAction().equals(BROADCAST_ID))
		{
			NetworkThreadPoolExecutor.runTask(new Runnable() {
				
				@Override
				public void run() {
					LoginService.getInstance().sendLoginHashToServer(true);
				}
			});
		}
		
	}
	

}
