/*
 * Plays short, preloaded sounds on the notification stream through a SoundPool, keyed by URI.
 * addSound must be called for a URI before play, because play ignores URIs that are not in the
 * map. Each play records its stream id so stop can halt it. stop() without an argument halts only
 * the most recently played URI.
 */
package jp.quatenex.android.artist.ygfamily.common.sound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SoundPoolPlayer implements SoundPlayer {
    private static final String TAG = "SoundPlayer";
    private SoundPool soundPool = null;
    private Map<Uri, SoundPoolData> container = new HashMap<Uri, SoundPoolData>();
    private Uri lastUri = null;

    private static class SoundPoolData {
        private int soundId = 0;
        private int streamId = 0;

        public int getSoundId() { return soundId; }
        public void setSoundId(int soundId) { this.soundId = soundId; }

        public int getStreamId() { return streamId; }
        public void setStreamId(int streamId) { this.streamId = streamId; }
    }

    public SoundPoolPlayer(int maxStreams) {
        // maxStreams caps how many sounds can play at once; the source-quality argument is 0.
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_NOTIFICATION, 0);
    }

    public void addSound(Uri uri) {
        if(uri != null) {
            // Loads from the URI's path, so the URI must name a local file. Adding the same URI
            // again replaces its entry with the new sound id.
            int soundId = soundPool.load(uri.getPath(), 1);
            SoundPoolData spd = new SoundPoolData();
            spd.setSoundId(soundId);
            container.put(uri, spd);
        }
    }

    public void play(Uri uri) {
        SoundPoolData spd = container.get(uri);
        if(spd != null) {
            // Plays at full volume on both channels, priority 1, no loop and normal rate. A replay
            // overwrites the stored stream id, so only the latest stream of that URI can be
            // stopped.
            int streamId = soundPool.play(spd.getSoundId(), 1.0f, 1.0f, 1, 0, 1.0f);
            spd.setStreamId(streamId);
            lastUri = uri;
        }
    }

    public void stop() {
        if(lastUri != null) {
            stop(lastUri);
            lastUri = null;
        }
    }

    public void stop(Uri uri) {
        if(uri != null) {
            SoundPoolData spd = container.get(uri);
            if(spd != null) {
                int streamId = spd.getStreamId();
                soundPool.stop(streamId);
                // Resetting to 0 marks that the URI has no playing stream.
                spd.setStreamId(0);
            }
        }
    }

}
