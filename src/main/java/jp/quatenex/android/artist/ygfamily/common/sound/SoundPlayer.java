/*
 * Play and stop contract shared by the AsyncPlayer-based and SoundPool-based players.
 */
package jp.quatenex.android.artist.ygfamily.common.sound;

import android.net.Uri;

public interface SoundPlayer {
    void play(Uri uri);
    void stop();
}
