/*
 * Process-wide registry that broadcasts music playback and loading events to registered listeners.
 * getInstance creates the single instance lazily. releaseInstance clears the listeners and drops
 * the instance, so the next getInstance starts empty. send calls each listener in order of
 * registration.
 */
package jp.quatenex.android.artist.ygfamily.common;

import java.util.ArrayList;

public class UiManager {

	public enum Type {
		MUSIC_PLAY,
		MUSIC_STOP,
		MUSIC_PAUSE,
		MUSIC_PREV,
		MUSIC_NEXT,
		MUSIC_SELECT,
		MUSIC_UPDATING, ///< data fetch
		MUSIC_UPDATED,
		MUSIC_PREPARING, ///< media player prepareAsync
		MUSIC_PREPARED,
		MUSIC_ERROR,
	}
	
	public static class MusicParam {
		public MusicParam(int album, int song) {
			this.album = album;
			this.song = song;
		}
		
		public int album;
		public int song;
	}
	
	private static UiManager mThis = null;
	private UiManager() {}
	public static UiManager getInstance() {
		if (mThis == null) {
			mThis = new UiManager();
		}
		
		return mThis;
	}
	
	public static void releaseInstance() {
		if (mThis != null) {
			mThis.listeners.clear();
			mThis = null;
		}
	}
	
	public interface OnUiHandlerListener {
		public void onUiHandler(Type message, int wparam, Object lparam);
	}
	private final ArrayList<OnUiHandlerListener> listeners = new ArrayList<OnUiHandlerListener>();
	
	/**
	 * Removing first keeps each listener registered only once and moves a re-registered listener
	 * to the end of the call order.
	 */
	public boolean registerOnMessageListener(OnUiHandlerListener listener) {
		listeners.remove(listener);
		return listeners.add(listener);
	}
	public boolean unregisterOnMessageListener(OnUiHandlerListener listener) {
		return listeners.remove(listener);
	}
	
	public void send(Type message, int wparam, Object lparam) {
		for (int i = 0, size = listeners.size(); i < size; ++i) {
			OnUiHandlerListener listener = listeners.get(i);
			listener.onUiHandler(message, wparam, lparam);
		}
	}
}
