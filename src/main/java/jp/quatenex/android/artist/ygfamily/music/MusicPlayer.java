/*
 * Plays one song at a time through a single shared MediaPlayer, picking tracks from the album and
 * song catalogue held by MusicDataProvider by 1-based album and song indexes. selectSong resets
 * the player and sets its data source, prepareAndPlay starts asynchronous preparation, and
 * onPrepared starts playback unless stop or pause arrived while preparing. onCompletion then moves
 * on through next, which keeps to songs flagged hot while defaultListPlay holds. A background
 * CheckTask pushes the playback position to registered listeners about once a second and schedules
 * a fade-out near the end of each song, and it blocks while nothing plays until directPlay wakes
 * it. State changes are also reported to the UI as UiManager messages.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.UiManager;
import jp.quatenex.android.artist.ygfamily.common.UiManager.Type;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.dao.MusicDataProvider;
import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;
import jp.quatenex.android.artist.ygfamily.model.music.MusicPosts;
import jp.quatenex.android.artist.ygfamily.model.music.MusicSongs;

/**
 * Registers itself as every MediaPlayer callback and as the data provider's update listener, so
 * all player and catalogue events arrive at this one instance.
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MusicDataProvider.OnUpdateCompletedListener {

    private static final String TAG = "MusicPlayer";
    
    /**
     * Lazily created by getInstance and cleared by releaseInstance; getInstance has no
     * synchronization, so callers share it from one thread.
     */
    private static MusicPlayer mThis = null;

    /**
     * Length in milliseconds of the window before a song's end in which the fade-out is scheduled.
     */
    private static final int MILLISEC_FADE_EFFECT_SCOPE = 2000;
    
    /**
     * Durations and positions are in milliseconds and buffering is a percentage; select and stop
     * push 0 to clear the listeners' displays.
     */
    public static interface OnPlayerListener {
        void onDuration(int milliSec);
        void onCurrentPosition(int milliSec);
        void onBufferingUpdate(int percent);
    }
    
    private final Context context;
    private final MediaPlayer player;
    /**
     * register only appends, so a listener added twice receives each callback twice.
     */
    private final ArrayList<OnPlayerListener> playerListeners = new ArrayList<OnPlayerListener>();
    private MusicDataProvider musicDataProvider;
    private final UiManager uiManager;
    private final CheckTask checkTask;
    
    private MusicNotification musicNotification;
    
    /**
     * 1-based indexes into the album list and that album's songs; -1 means nothing selected yet,
     * which the position, buffering, duration and prepare paths check before touching the player.
     */
    private int curAlbum = -1;
    private int curSong = -1;
    private int bufferingUpdatePercent = 0;
    /**
     * While true, next moves only between songs flagged hot; it is cleared once a search finds no
     * hot song.
     */
    private boolean defaultListPlay = true;
    /**
     * Set by the broadcast receiver when it pauses playback for an outside video, so that only
     * that pause is resumed later.
     */
    private boolean pauseInterrupt = false;
    
    
    /**
     * Result of the navigation helpers: a 1-based album index and song index.
     */
    private static class MusicSet {
        int album;
        int song;
        public MusicSet(int album, int song) {
            this.album = album;
            this.song = song;
        }
    }
    
    /**
     * Runs for the life of the singleton, polling the player while it plays and blocking on
     * taskWait while it does not.
     */
    private class CheckTask extends AsyncTask<Void, Void, Void> {
        
        /**
         * Volatile because endOfTask writes it from another thread while the background loop reads
         * it.
         */
        private volatile boolean exitTask = false;
        private final Object taskWait = new Object();
        private VolumeHandler volumeHandler = new VolumeHandler();
        
        @Override
        protected Void doInBackground(Void... params) {
            
            // After a pause or stop the next tick sees isPlaying false and blocks with no timeout
            // until wakeup is called by directPlay or endOfTask.
            while(player != null && !exitTask) {
                if (true == isPlaying()) {
                    // publishProgress hands the position broadcast to onProgressUpdate on the main
                    // thread, so listeners are never called from the background thread.
                    publishProgress((Void) null);
                    volumeHandler.checkVolumeFade();
                    waiting(1000L);
                } else {
                    waiting(-1);
                }
            }
            
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (!exitTask) {
                broadcastCurrentPosition(getCurrentPosition());
            }
        }
        
        /**
         * Sets the flag before notifying so a thread blocked in waiting wakes, sees exitTask and
         * leaves the loop.
         */
        public void endOfTask() {
            exitTask = true;
            wakeup();
        }
        
        public void wakeup() {            
            synchronized (taskWait) {                    
                taskWait.notify();
            }
        }
        
        private void waiting(long millis) {
            synchronized (taskWait) {                        
                try {
                    // -1 means block until notified; any other value is a timeout in milliseconds.
                    // An interrupt is only printed and the loop re-checks its condition.
                    if (-1 == millis) {
                        taskWait.wait();
                    } else {
                        taskWait.wait(millis);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
            
    }
    
    /**
     * Built while CheckTask is constructed in the MusicPlayer constructor, so it binds to the
     * looper of the thread that first called getInstance, and volume changes run there, not on the
     * background thread.
     */
    private class VolumeHandler extends Handler {
        
        private static final int MESSAGE_VOLUME_RESTORE = 1;
        private static final int MESSAGE_VOLUME_RAISE = 2;
        private static final int MESSAGE_VOLUME_LOWER = 3;
        
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        /**
         * checkedLower makes the fade schedule at most once per song; only a RESTORE message
         * clears it.
         */
        private boolean checkedRaise = false;
        private boolean checkedLower = false;
        
        public VolumeHandler() {
            reset();
        }
        
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Clears the flags so the next song can fade too, then sets the stream back to the
            // level read before the fade began.
            case MESSAGE_VOLUME_RESTORE:
                reset();
                final int usedVolume =  msg.arg1;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, usedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                break;
            // Each LOWER message lowers the music stream by one step.
            case MESSAGE_VOLUME_LOWER:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                break;
            default:
                break;
            }
        }
        
        private void reset() {
            checkedRaise = false;
            checkedLower = false;
        }
        
        // Fades the volume out step by step near the end of the song, then restores it.
        private void checkVolumeFade() {            
            final int maxPos = getDuration();
            final int curPos = getCurrentPosition();
            
            // Fires when the position is within the last 2000 ms, e.g. duration 180000 and
            // position 178500.
            if (!checkedLower && maxPos - MILLISEC_FADE_EFFECT_SCOPE < curPos && curPos < maxPos) {
                checkedLower = true;
                final int usedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // At volume 0 no messages are scheduled.
                if (0 < usedVolume) {
                    // Spreads one step per volume level over the remaining time: 1500 ms left at
                    // volume 10 gives lowers at 150, 300 … 1500 ms and the restore at 1650 ms.
                    int stepMillisec = (maxPos - curPos) / usedVolume;
                    int totalMillisec = stepMillisec;
                    for (int i = 0; i < usedVolume; i++) {
                        Message msg = obtainMessage(MESSAGE_VOLUME_LOWER);
                        sendMessageDelayed(msg, totalMillisec);
                        totalMillisec += stepMillisec;
                    }
                    Message msg = obtainMessage(MESSAGE_VOLUME_RESTORE);
                    msg.arg1 = usedVolume;
                    sendMessageDelayed(msg, totalMillisec);
                }
            }
        }
        
    }
    
    /**
     * NONEPREPARE after selectSong, stop or an error, PREPARING between prepareAsync and onPrepared, and
     * PREPARED after that.
     */
    private STATE_PREPARE statePrepare = STATE_PREPARE.NONEPREPARE;
    private static enum STATE_PREPARE {
        NONEPREPARE
        ,PREPARING
        ,PREPARED
    }
    
    /**
     * Set by onError; while set, isPlaying and getCurrentPosition answer without querying the
     * player. The following onCompletion clears it.
     */
    private boolean errorOccured = false;
    /**
     * Set when stop or pause is called during PREPARING so onPrepared skips starting playback;
     * play clears it.
     */
    private boolean haltOnceAfterPreparing = false;
    
    
    private MusicPlayer(Context context) {
        this.context = context;
        player = new MediaPlayer();
        
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        
        // Uses the application context so the provider does not hold on to the caller's context.
        musicDataProvider = MusicDataProvider.getInstance(context.getApplicationContext());
        uiManager = UiManager.getInstance();
        
        checkTask = new CheckTask();
        // AsyncTask.execute must run on the main thread, so the first getInstance call must happen
        // there. The task never ends, so it runs on the pool rather than the serial executor it
        // would block for every later AsyncTask.
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        
        // Created here and cancelled in releaseInstance.
        musicNotification = new MusicNotification(context);
    }
    
    /**
     * The context is used only on the first call; later calls return the existing player whatever
     * context they pass.
     */
    public static MusicPlayer getInstance(Context context) {
        if (mThis == null) {
            mThis = new MusicPlayer(context);
            mThis.initSelect();
            mThis.musicDataProvider.registerUpdateCompletedListener(mThis);
        }
        return mThis;
    }
    
    /**
     * Tears down in order: stop listening for data, cancel the notification, end the polling task,
     * stop, then release the player, and finally drop the instance so the next getInstance builds
     * a new player.
     */
    public static void releaseInstance() {
        if (mThis != null) {
            mThis.musicDataProvider.unregisterUpdateCompletedListener(mThis);
            mThis.musicNotification.cancel();
            mThis.checkTask.endOfTask();
            mThis.stop();
            mThis.player.release();
            mThis = null;
        }
    }
    
    /**
     * Adopts the provider's current instance if it differs from the held one or the catalogue is
     * empty, and starts a fetch only if none is running; the result returns through
     * onUpdateCompleted.
     */
    public void updateMusicDataProviderIfEmpty() {
        final MusicDataProvider newProvider = MusicDataProvider.getInstance(context.getApplicationContext());
        if (newProvider != musicDataProvider 
                || (musicDataProvider == null) 
                || (musicDataProvider.getContainer() == null)
                || (true == musicDataProvider.isEmptyData())) {
            musicDataProvider = newProvider;
            musicDataProvider.registerUpdateCompletedListener(this);
            if (!musicDataProvider.isNowUpdating()) {
                uiManager.send(Type.MUSIC_UPDATING, 0, null);
                musicDataProvider.updateMusicData();
            }
        }
    }
    
    /**
     * Selects without playing: the first album's first song if it is hot, otherwise the first hot
     * song after it in playing order; if none is hot it keeps album 1 song 1 and turns off
     * hot-only play.
     */
    public void initSelect() {
        final MusicPosts musicPosts = musicDataProvider.getContainer();
        if (musicPosts != null && (true != musicDataProvider.isEmptyData())) {
            int album = 1;
            int song = 1;
            defaultListPlay = true;
            MusicItems findAlbum = musicPosts.getResult().getItems().get(0);
            List<MusicSongs> songs = findAlbum.getSongs();
            // An empty first album also goes to the search, since there is no first song to test.
            if (songs.size() == 0 || !songs.get(0).isHot()) {
                MusicSet musicSet = nextDefaultListMusic(musicPosts, album, song);
                if (musicSet == null) {
                    defaultListPlay = false;
                } else {
                    album = musicSet.album;
                    song = musicSet.song;
                }
            }
            selectSong(album, song, false);
        }
    }
    
    public void enableDefaultListPlay(boolean enable) {
        defaultListPlay = enable;
    }
    
    public void registerProgressListener(OnPlayerListener l) {
        playerListeners.add(l);
    }
    
    public void unregisterProgressListener(OnPlayerListener l) {
        playerListeners.remove(l);
    }
    
    private void broadcastDuration(final int duration) {
        final int size = playerListeners.size();
        for (int i = 0; i < size; i++) {
            final OnPlayerListener listener = playerListeners.get(i);
            listener.onDuration(duration);
        }
    }
    
    private void broadcastCurrentPosition(final int currentPosition) {
        final int size = playerListeners.size();
        for (int i = 0; i < size; i++) {
            final OnPlayerListener listener = playerListeners.get(i);
            listener.onCurrentPosition(currentPosition);
        }
    }

    private void broadcastBufferingUpdate(final int percent) {
        // Remembers the last percent so getBufferingUpdate can return it without a callback.
        bufferingUpdatePercent = percent;
        final int size = playerListeners.size();
        for (int i = 0; i < size; i++) {
            final OnPlayerListener listener = playerListeners.get(i);
            listener.onBufferingUpdate(percent);
        }
    }

    
    
    /**
     * Cached duration, refreshed from the player only by getResetDuration when preparation
     * finishes; getDuration and the fade check read this cache.
     */
    int duration = 0;
    public int getDuration() {
        return duration;
    }
    
    /**
     * Queries the player only when a song is selected; otherwise returns 0 and leaves the cache
     * unchanged.
     */
    private int getResetDuration() {
        int duration = 0;
        if (-1 != curAlbum && -1 != curSong) { 
            this.duration = player.getDuration();
            duration = this.duration;
        }
        return duration;
    }
    
    public int getCurrentPosition() {
        // Answers 0 with nothing selected or after an error, so the player is not queried in those
        // states.
        return -1 == curAlbum || -1 == curSong || true == errorOccured ? 0 : player.getCurrentPosition();
    }
    
    public int getBufferingUpdate() {
        return -1 == curAlbum || -1 == curSong ? 0 : bufferingUpdatePercent;
    }

    
    public void pauseInterrupt(boolean pause) {
        pauseInterrupt = pause;
    }
    
    public boolean isPauseInterrupt() {
        return pauseInterrupt;
    }
    
    public boolean isPlaying() {
        return true == errorOccured ? false : player.isPlaying();
    }
    
    /**
     * Starts a catalogue fetch if the data is empty, then acts on the preparation state:
     * NONEPREPARE prepares and onPrepared starts playback, PREPARED starts at once, and PREPARING
     * does nothing here, but clearing the halt flag lets the pending preparation start playback.
     */
    public void play() {
        haltOnceAfterPreparing = false;
        if (true == musicDataProvider.isEmptyData() && !musicDataProvider.isNowUpdating()) {
            uiManager.send(Type.MUSIC_UPDATING, 0, null);
            musicDataProvider.updateMusicData();
        }
        switch (statePrepare) {
        case NONEPREPARE:
            prepareAndPlay();
            break;
        case PREPARED:
            directPlay();
            break;
        }
    }
    
    /**
     * wakeup lets the polling task leave its blocked wait and resume position updates.
     */
    private void directPlay() {
        broadcastDuration(getDuration());
        uiManager.send(Type.MUSIC_PLAY, 0, new UiManager.MusicParam(curAlbum, curSong));
        player.start();
        checkTask.wakeup();
    }
    
    public boolean isPreparing() {
        return (STATE_PREPARE.PREPARING == statePrepare);
    }
    
    /**
     * Clears the listeners' displays first. The player is stopped only while playing; during
     * preparation the stop is deferred through haltOnceAfterPreparing, and a paused player is left
     * paused and prepared.
     */
    public void stop() {
        broadcastCurrentPosition(0);
        broadcastBufferingUpdate(0);
        uiManager.send(Type.MUSIC_STOP, 0, new UiManager.MusicParam(curAlbum, curSong));
        if (true == isPlaying()) {
            player.stop();
            statePrepare = STATE_PREPARE.NONEPREPARE;
        } else if (STATE_PREPARE.PREPARING == statePrepare) {
            haltOnceAfterPreparing = true;
        }
    }
    
    /**
     * As with stop, a pause during preparation is deferred until onPrepared instead of being
     * applied to the player.
     */
    public void pause() {
    	uiManager.send(Type.MUSIC_PAUSE, 0, new UiManager.MusicParam(curAlbum, curSong));
        if (true == isPlaying()) {
            player.pause();
        } else if (STATE_PREPARE.PREPARING == statePrepare) {
            haltOnceAfterPreparing = true;
        }
    }
    
    /**
     * selectSong returns false while preparing, so no MUSIC_PREV is sent and the selection is
     * unchanged.
     */
    public void prev(boolean withPlay) {
        if (true != musicDataProvider.isEmptyData()) {            
            final MusicPosts musicPosts = musicDataProvider.getContainer();
            if (musicPosts != null) {
                MusicSet musicSet = prevMusic(musicPosts, curAlbum, curSong);
                int album = musicSet.album;
                int song = musicSet.song;            
                if (true == selectSong(album, song, withPlay)) {                
                    uiManager.send(Type.MUSIC_PREV, 0, new UiManager.MusicParam(album, song));
                }
            }
        }
    }

    
    /**
     * In hot-only mode, falls back to plain next order and leaves that mode once no hot song is
     * found.
     */
    public void next(boolean withPlay) {
        if (true != musicDataProvider.isEmptyData()) {
            final MusicPosts musicPosts = musicDataProvider.getContainer();
            if (musicPosts != null) {
                MusicSet musicSet = null;
                if (true == defaultListPlay) {
                    musicSet = nextDefaultListMusic(musicPosts, curAlbum, curSong);
                    if (musicSet == null) {
                        defaultListPlay = false;
                        musicSet = nextMusic(musicPosts, curAlbum, curSong);
                    }
                } else {
                    musicSet = nextMusic(musicPosts, curAlbum, curSong);
                }
                int album = musicSet.album;
                int song = musicSet.song;            
                if (true == selectSong(album, song, withPlay)) {                
                    uiManager.send(Type.MUSIC_NEXT, 0, new UiManager.MusicParam(album, song));
                }
            }
        }
    }
    
    
    /**
     * Steps back one song, wrapping to the previous album's last song and from album 1 to the last
     * album: (3,1) gives album 2 with song set to album 2's song count.
     */
    private MusicSet prevMusic(MusicPosts musicPosts, int curAlbum, int curSong) {
        int album = curAlbum;
        int song = curSong;
        if (--song < 1) {
            if (--album < 1) {
                album = musicPosts.getResult().getItems().size();
            }
            final MusicItems albumData = musicPosts.getResult().getItems().get(album - 1);
            song = albumData.getSongs().size();
        }
        return new MusicSet(album, song);
    }
    
    /**
     * Steps forward one song, wrapping to song 1 of the next album and from the last album to
     * album 1; with album sizes 2, 0, 4, position (1,2) yields (3,1). Wrapping to album 1 outside
     * hot-only mode also starts a catalogue refresh.
     */
    private MusicSet nextMusic(MusicPosts musicPosts, int curAlbum, int curSong) {
        int album = curAlbum;
        int song = curSong;
        MusicItems albumData = musicPosts.getResult().getItems().get(album - 1);
        if (albumData == null) {
            albumData = musicPosts.getResult().getItems().get(0);
        }
        int max_song = albumData.getSongs().size();
        if (++song > max_song) {
            song = 1;
            int max_album = musicPosts.getResult().getItems().size();            
            if (++album > max_album) {
                album = 1;
                if (!defaultListPlay) {
                    musicDataProvider.updateMusicData();
                }
            }
            // skip albums without songs
            int loopCount = 0;
            do {
                final MusicItems albumData1 = musicPosts.getResult().getItems().get(album - 1);
                if (albumData1.getSongs().size() == 0) {
                    if (++album > max_album) {
                        album = 1;
                    }
                    loopCount++;
                } else {
                    break;
                }
            } while(loopCount < max_album);
        }
        return new MusicSet(album, song);
    }
    
    /**
     * Advances with nextMusic at most as many times as there are songs in total, stopping at the
     * first hot song, so the starting song is the last one tested; returns null when no hot song
     * turns up.
     */
    private MusicSet nextDefaultListMusic(MusicPosts musicPosts, int curAlbum, int curSong) {
        int album = curAlbum;
        int song = curSong;
        
        int songsCount = 0;
        for (MusicItems tempAlbum : musicPosts.getResult().getItems()) {
            songsCount += tempAlbum.getSongs().size();
        }
        boolean foundNextDefault = false;
        while(songsCount-- > 0) {
            MusicSet musicSet = nextMusic(musicPosts, album, song);
            album = musicSet.album;
            song = musicSet.song;
            final MusicItems findAlbum = musicPosts.getResult().getItems().get(album - 1);
            if (true == findAlbum.getSongs().get(song - 1).isHot()) {
                foundNextDefault = true;
                break;
            }
        }
        MusicSet result = null;
        if (true == foundNextDefault) {
            result = new MusicSet(album, song);
        }
        return result;
    }
    
    /**
     * Refused while preparing, returning false. Otherwise it clears the displays, stores the new
     * indexes, falls back to nextMusic when the album is empty or the song index exceeds its size,
     * then loads the data source. Data-source exceptions are only printed and the method still
     * returns true.
     */
    public boolean selectSong(int album, int song, boolean withPlay) {
        final MusicPosts musicPosts = musicDataProvider.getContainer();
        boolean result = false;
        if (musicPosts != null) {
            
            switch (statePrepare) {            
            case PREPARING:                
                break;
            default:
                
                statePrepare = STATE_PREPARE.NONEPREPARE;
                broadcastDuration(0);
                broadcastCurrentPosition(0);
                broadcastBufferingUpdate(0);
                
                curAlbum = album;
                curSong = song;
                // The album index must lie within the item list; the checks below cover only an
                // empty album or a too-large song index.
                MusicItems albumData = musicPosts.getResult().getItems().get(curAlbum - 1);
                
                MusicSongs songData;
                if (albumData == null || albumData.getSongs().size() == 0 || curSong > albumData.getSongs().size()) {
                    MusicSet musicSet = nextMusic(musicPosts, curAlbum, curSong);
                    curAlbum = musicSet.album;
                    curSong = musicSet.song;
                    final MusicItems albumData1 = musicPosts.getResult().getItems().get(curAlbum - 1);
                    songData = albumData1.getSongs().get(curSong - 1);
                } else {
                    songData = albumData.getSongs().get(curSong - 1);
                }
                
                uiManager.send(Type.MUSIC_SELECT, 0, new UiManager.MusicParam(curAlbum, curSong));
                
                try {
                    // stop reports MUSIC_STOP and clears the displays, and reset returns the
                    // player to the idle state in which setDataSource is accepted.
                    stop();
                    player.reset();
                    
                    // Asset songs are read through a file descriptor with offset and length, since
                    // assets are packed inside the APK; the descriptor is closed once the player
                    // has its own reference.
                    if (true == URLUtil.isAssetUrl(songData.getFileUrl())) {
                        AssetManager am = context.getResources().getAssets();
                        AssetFileDescriptor afd = am.openFd(Utility.getAssetPath(songData.getFileUrl()));
                        if (afd != null) {
                            try {
                                player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                            } finally {
                                afd.close();
                            }
                        }
                    } else {
                        player.setDataSource(songData.getFileUrl());
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                // Without withPlay the state stays NONEPREPARE, so a later play prepares and
                // starts.
                if (true == withPlay) {
                    prepareAndPlay();
                }
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * prepareAsync returns at once and onPrepared finishes the job; the state changes only after
     * the call succeeds, so a throwing call leaves it untouched.
     */
    private void prepareAndPlay() {
        if (-1 != curAlbum && -1 != curSong) {
            try {
                player.prepareAsync();
                statePrepare = STATE_PREPARE.PREPARING;
                uiManager.send(Type.MUSIC_PREPARING, 0, null);
            } catch(Exception e) {
                ExceptionHandler.printException(TAG, e);
            }
        }
    }
    
    public int getCurAlbum() {
        return curAlbum;
    }
    
    public int getCurSong() {
        return curSong;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After onError returns false, MediaPlayer also calls onCompletion; this branch only
        // clears the error because onError has already selected the next song.
        if (true == errorOccured) {
            broadcastCurrentPosition(0);
            broadcastBufferingUpdate(0);
            errorOccured = false; 
        } else {
            // Shows the full position at the end, then advances and plays the next song.
            broadcastCurrentPosition(getDuration());
            broadcastBufferingUpdate(0);
            next(true);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        broadcastBufferingUpdate(percent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        statePrepare = STATE_PREPARE.PREPARED;
        // The duration is cached here, the first point at which the player can report it for the
        // new song.
        broadcastDuration(getResetDuration());
        if (true == haltOnceAfterPreparing) {
            haltOnceAfterPreparing = false;
        } else {
            directPlay();
        }
        uiManager.send(Type.MUSIC_PREPARED, 0, null);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false below makes MediaPlayer call onCompletion afterwards. The next song is
        // selected without playing, and a catalogue refresh starts if none is running.
        errorOccured = true;
        statePrepare = STATE_PREPARE.NONEPREPARE;
        uiManager.send(Type.MUSIC_ERROR, 0, null);
        if(!musicDataProvider.isNowUpdating()) {
            uiManager.send(Type.MUSIC_UPDATING, 0, null);
            musicDataProvider.updateMusicData();
        }
        next(false);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false marks the info as not handled.
        return false;
    }

    @Override
    public void onUpdateCompleted() {
        uiManager.send(Type.MUSIC_UPDATED, 0, null);
        
        // Keeps the current selection when its indexes still fit the refreshed catalogue, e.g.
        // album 2 song 5 survives only if there are at least 2 albums and album 2 has at least 5
        // songs.
        MusicPosts musicPosts = musicDataProvider.getContainer();
        if (musicPosts != null) {
            boolean oldSelAvailable = false;
            int albumCnt = musicPosts.getResult().getItems().size();
            if (curAlbum - 1 >= 0 && curAlbum - 1 < albumCnt) {
                final MusicItems albumData = musicPosts.getResult().getItems().get(curAlbum - 1);
                int songCnt = albumData.getSongs().size();
                if (curSong - 1 >= 0 && curSong - 1 < songCnt) {
                    oldSelAvailable = true;
                }
            }
            // Reselects when no song was chosen yet or the existing selection is out of range for
            // the new data.
            if (true != oldSelAvailable) {
                initSelect();
            }
        }
    }

}
