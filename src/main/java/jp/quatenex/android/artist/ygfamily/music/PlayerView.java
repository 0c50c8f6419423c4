/*
 * A mini player bar that mirrors the shared MusicPlayer. It shows the current song title, the
 * play/pause state, the elapsed time, a playback stroke and a buffering stroke, and it sends play,
 * pause and next taps to the player. UiManager messages drive the title, the button icon and the
 * busy spinner, while the player's progress callbacks drive the time and the strokes. The host
 * must call callOnResume and callOnPause in pairs, because the bar only listens between them. Each
 * resume replays the player's current state through the same handlers.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.UiManager;
import jp.quatenex.android.artist.ygfamily.dao.MusicDataProvider;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

public class PlayerView extends FrameLayout implements View.OnClickListener, UiManager.OnUiHandlerListener, MusicPlayer.OnPlayerListener {
	
	private static final String TAG = "PlayerView";
	
	private final MusicPlayer player;
	private final ProgressBar updateProgressBar;
	private final Button btnPlay;
	private final Button btnNext;

	private final TextView songTitle;
	private final ProgressStrokeView imageSeekbar;
	private final ProgressStrokeView imageBuffering;
	private final TextView songTime;
	
	/**
	 * Track length in milliseconds from onDuration. It is 0 until a duration arrives, which makes
	 * onCurrentPosition report 0 percent instead of dividing by zero.
	 */
	private int songTimeMillisec = 0;
	
	/**
	 * The spinner replaces the play button while either flag is set, so an update and a prepare
	 * can overlap without one's end hiding the spinner for the other.
	 */
	private boolean showUpdating = false;
	private boolean showPreparing = false;
	
	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		final View view = LayoutInflater.from(context).inflate(R.layout.music_player, null);
		
		player = MusicPlayer.getInstance(context.getApplicationContext());
		
		updateProgressBar = (ProgressBar)view.findViewById(R.id.btn_update_progress);
		btnPlay = (Button)view.findViewById(R.id.btn_play);
		btnNext = (Button)view.findViewById(R.id.btn_next);
		
		songTitle = (TextView)view.findViewById(R.id.song_title);
		imageSeekbar = (ProgressStrokeView)view.findViewById(R.id.image_seekbar);
		imageBuffering = (ProgressStrokeView)view.findViewById(R.id.image_buffering);
		songTime = (TextView)view.findViewById(R.id.song_time);
		
		btnPlay.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
		addView(view);
	}
	
	public PlayerView(Context context) {
		this(context, null);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private boolean isShowProgress() {
		return (showUpdating || showPreparing);
	}
	
	public void callOnResume() {
		player.registerProgressListener(this);
		UiManager.getInstance().registerOnMessageListener(this);
		
		// Posted so the replay runs later on the UI thread rather than inside this call. Duration
		// is pushed before position because onCurrentPosition needs songTimeMillisec to compute
		// its percentage.
		post(new Runnable() {
			@Override
			public void run() {
				if (true == player.isPlaying()) {
					onUiHandler(UiManager.Type.MUSIC_PLAY, 0, new UiManager.MusicParam(player.getCurAlbum(), player.getCurSong()));
				}
				else {
					onUiHandler(UiManager.Type.MUSIC_STOP, 0, new UiManager.MusicParam(player.getCurAlbum(), player.getCurSong()));
				}
				
				onDuration(player.getDuration());
				onCurrentPosition(player.getCurrentPosition());
				onBufferingUpdate(player.getBufferingUpdate());
			}
		});
	}
	
	/**
	 * Removes both listeners added in callOnResume; without this the bar keeps receiving player
	 * and UI events while paused.
	 */
	public void callOnPause() {
		player.unregisterProgressListener(this);
		UiManager.getInstance().unregisterOnMessageListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play:
			if (true == player.isPlaying()) {
				songTitle.setSelected(true);
				player.pause();
				EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "pause")); // Music list pause button click.
			}
			else {
				songTitle.setSelected(false);
				player.play();
				EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "play")); // Music list play button click.
			}
			break;
		case R.id.btn_next:
			songTitle.setSelected(true);
			player.next(player.isPlaying());
			EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "next")); // Music list next button click.
			break;
		}
	}

	@Override
	public void onUiHandler(UiManager.Type message, int wparam, Object lparam) {
		// A message may carry a MusicParam or null; when one is present, the title is refreshed
		// from the data provider before the type-specific handling.
		UiManager.MusicParam param = (UiManager.MusicParam)lparam;
		
		if (null != param && null != player) {
			songTitle.setText(MusicDataProvider.getInstance(getContext().getApplicationContext()).getSongText(param.album, param.song));
		}
		
		switch (message) {
		case MUSIC_UPDATING:
			showUpdating = true;
			if (true == isShowProgress()) {
				updateProgressBar.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.INVISIBLE);
			}
			break;
		case MUSIC_UPDATED:
			showUpdating = false;
			// Example: after PREPARING then UPDATED, showPreparing is still true, so the spinner
			// stays until PREPARED also arrives.
			if (false == isShowProgress()) {
				updateProgressBar.setVisibility(View.INVISIBLE);
				btnPlay.setVisibility(View.VISIBLE);
			}
			break;
		case MUSIC_PREPARING:
			showPreparing = true;
			if (true == isShowProgress()) {
				updateProgressBar.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.INVISIBLE);
			}
			break;
		case MUSIC_PREPARED:
			showPreparing = false;
			if (false == isShowProgress()) {
				updateProgressBar.setVisibility(View.INVISIBLE);
				btnPlay.setVisibility(View.VISIBLE);
			}
			break;
		// An error clears both flags and restores the play button whatever was pending.
		case MUSIC_ERROR:
			showUpdating = false;
			showPreparing = false;
			updateProgressBar.setVisibility(View.INVISIBLE);
			btnPlay.setVisibility(View.VISIBLE);
			break;
		// No break here: PLAY sets the pause icon, then falls through to select the title like
		// NEXT, PREV and SELECT.
		case MUSIC_PLAY:
			btnPlay.setBackgroundResource(R.drawable.music_miniplayer_btn_puase_selector);
		case MUSIC_NEXT:
		case MUSIC_PREV:
		case MUSIC_SELECT:
			songTitle.setSelected(true);
			break;
		case MUSIC_PAUSE:
		case MUSIC_STOP:
			btnPlay.setBackgroundResource(R.drawable.music_miniplayer_btn_play_selector);
			songTitle.setSelected(false);
			break;
		}
	}
	
	/**
	 * Treats the value as a span from the epoch and prints minutes and seconds in UTC, e.g. 83,000
	 * ms gives "01:23". Hours are not printed, so 3,723,000 ms shows "02:03".
	 */
	private String getDisplayTime(int millisec) {
		final DateFormat formatter = new SimpleDateFormat("mm:ss");
		// Format the elapsed time, not a wall-clock time in the local zone
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millisec);
		return formatter.format(cal.getTime());
	}

	@Override
	public void onDuration(int millisec) {
		songTimeMillisec = millisec;
		
		// A new duration resets the shown time to 00:00, since the label shows the elapsed
		// position, not the length.
		songTime.setText(getDisplayTime(0));
	}

	@Override
	public void onCurrentPosition(int millisec) {
		// Truncated percent played: 30,000 ms of 120,000 ms gives 25.
		int tmp = 0;
		if (0 != songTimeMillisec) {
			tmp = (millisec * 100) / songTimeMillisec; 
		}

		imageSeekbar.setProgressStroke(tmp);
		
		// Negative positions display as 00:00.
		if (millisec >= 0) {
			songTime.setText(getDisplayTime(millisec));
		}
		else {
			songTime.setText(getDisplayTime(0));
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
		imageBuffering.setProgressStroke(percent);
	}
}
