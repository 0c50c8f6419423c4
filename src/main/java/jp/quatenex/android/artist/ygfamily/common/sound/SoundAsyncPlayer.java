/*
 * Plays a sound URI once on the notification stream through one AsyncPlayer. AsyncPlayer works on
 * its own thread, so a new play replaces the current sound and stop ends it. A null URI is
 * ignored.
 */
package jp.quatenex.android.artist.ygfamily.common.sound;

import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;

public class SoundAsyncPlayer implements SoundPlayer {
    private static final String TAG = "SoundAsyncPlayer";
    private AsyncPlayer asyncPlayer = new AsyncPlayer("SoundAsyncPlayer");


    @Override
    public void play(Uri uri) {
        if(uri != null) {
            asyncPlayer.play(ArtistApplication.getInstance(), uri, false, AudioManager.STREAM_NOTIFICATION);
        }
    }


    @Override
    public void stop() {
        asyncPlayer.stop();
    }
}
