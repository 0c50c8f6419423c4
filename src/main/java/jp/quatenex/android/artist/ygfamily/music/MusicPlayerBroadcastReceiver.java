/*
 * Pauses the shared MusicPlayer when another app's video playback starts and resumes it when that
 * playback ends. The pauseInterrupt flag marks a pause made here, so only that pause is undone and
 * playback the user paused stays paused.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MusicPlayerBroadcastReceiver extends BroadcastReceiver {
    private static final String CAFE_PLAYER_START = "jp.quatenex.cafe.android.VIDEO_PLAY_START";
    private static final String CAFE_PLAYER_STOP = "jp.quatenex.cafe.android.VIDEO_PLAY_END";
        
    @Override
    public void onReceive(Context context, Intent intent) {
    	if (validIntent(intent)) {
    		// getInstance creates the player if none exists yet.
    		final MusicPlayer musicPlayer = MusicPlayer.getInstance(context);
    		if (musicPlayer != null) {
    			final String action = intent.getAction();
    			if (CAFE_PLAYER_START.equals(action)) {
    				if (musicPlayer.isPlaying()) {
    					musicPlayer.pause();
    					musicPlayer.pauseInterrupt(true);
    				}
    			} else if (CAFE_PLAYER_STOP.equals(action)) {
    				// Resumes only if the start broadcast caused the pause, then clears the flag
    				// so a repeated end broadcast does nothing.
    				if (musicPlayer.isPauseInterrupt()) {
    					musicPlayer.play();
    					musicPlayer.pauseInterrupt(false);
    				}
				}
    		}
    	}
	}
    
    private boolean validIntent(Intent intent) {
    	// Rejects null intents and null or empty actions before any action matching.
    	return (intent != null && intent.getAction() != null && intent.getAction().length() != 0);    	
    }

}
