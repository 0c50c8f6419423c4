/*
 * Starts video playback for a URL and pauses the shared music player first. A URL that starts with
 * the stream request prefix is not opened directly: the id after its last '=' is sent to a server
 * lookup on the network thread pool, and JsonApiVideoHandler opens the URL that comes back. Any
 * other URL is opened at once with ACTION_VIEW. The two runnables wrap the launch in the direct
 * path, and they are handed to the handler in the lookup path. pauseMusicPlayer sets an interrupt
 * flag, so playMusicPlayer resumes only music that was paused this way.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.media.MediaResult;
import jp.quatenex.android.artist.ygfamily.model.media.MediaVideo;
import jp.quatenex.android.artist.ygfamily.music.MusicPlayer;

public class VideoUtil {
    /**
     * Prefix that sends a URL through the server lookup instead of opening it directly.
     */
    private static String STREAM_REQ_URL = "http://api.video-stream.example";

	public static void playVideo(final Context context, String videoUrl, Runnable preCallTry, Runnable postCall) {

        // With no context or an empty URL, nothing runs, not even preCallTry or postCall.
        if (context == null || videoUrl == null || videoUrl.length() == 0) {
        	return;
        }
        
        // The second test lowercases the URL, so a URL whose prefix differs only in letter case
        // still takes the lookup path.
        if (true == videoUrl.startsWith(STREAM_REQ_URL) ||
            true == videoUrl.toLowerCase(Locale.ENGLISH).startsWith(STREAM_REQ_URL)) {
            // the video id follows the last '=' of the stream url
            int startIndex =  videoUrl.lastIndexOf('=') + 1;               
            // Example: "...?v=abc" gives startIndex just past the '=' and vid "abc"; with no '='
            // at all, lastIndexOf gives -1, startIndex is 0 and the whole URL becomes vid.
            String vid = (String) videoUrl.subSequence(startIndex, videoUrl.length());
            if (vid != null) {
                String onetimeUrl = ServerApiUtil.getVideoUrl(vid);
                JsonApiVideoHandler handler = new JsonApiVideoHandler(context);
                handler.setPostRunnable(preCallTry, postCall);
                // The response is parsed as MediaVideo and handed to the handler, which launches
                // the player later on success.
                NetworkThread request = new NetworkThread(handler, MediaVideo.class, onetimeUrl);
                NetworkThreadPoolExecutor.runTask(request);
            }
        } else {
        	// In the direct path, preCallTry runs before the music pause and the launch, and
        	// postCall runs after startActivity returns.
        	if (preCallTry != null ) preCallTry.run();
        	
        	pauseMusicPlayer(context);
        	
            Intent showVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            context.startActivity(showVideo);

            if (postCall != null) {
            	postCall.run();
            }            
        }
	}
	   
	/**
	 * Receives the video lookup result: it runs the caller's success runnable, pauses music and
	 * opens the returned URL as video. It reports one specific server failure with a toast.
	 */
	private static class JsonApiVideoHandler extends NetworkHandler {
	    
		/**
		 * Set through setPostRunnable; run first in handleMessageForSuccess.
		 */
		private Runnable success = null;
		/**
		 * Run from postHandleMessage, whatever the result of the request.
		 */
		private Runnable post = null;
		
	    public JsonApiVideoHandler(Context context) {
	        super(context);
	    }

		@Override
		public void postHandleMessage() {
			if (post != null) post.run();
		}

		@Override
		public void handleMessageForSuccess(Message msg) {
			if (success != null) success.run();
			
            // msg.obj holds a MediaVideo because the request was created with MediaVideo.class.
            MediaVideo mediaVideo = (MediaVideo) msg.obj;
            Intent showVideo = new Intent(Intent.ACTION_VIEW);
            MediaResult result = mediaVideo.getResult();
            if (result != null) {
                String videoUrl = result.getVideoUrl();
                if (videoUrl != null) {
                	pauseMusicPlayer(context);
                	showVideo.setDataAndType(Uri.parse(videoUrl), "video/*");
                	context.startActivity(showVideo);
                }
            }			
		}

		@Override
		public void handleMessageForFailure(Message msg) {
			// Only status 500 with arg1 50107 produces feedback (the video_state_encoding string);
			// any other failure shows nothing here.
			if (500 == msg.what) {
			    switch (msg.arg1) {
			        case 50107:
			        	Toast.makeText(context, context.getString(R.string.video_state_encoding), Toast.LENGTH_SHORT).show();
			            break;
			    }
			}
		}
		
		public void setPostRunnable(Runnable success, Runnable post) {
			this.success = success;
			this.post = post;
		}
	}

    /**
     * Pauses only while the player is playing or preparing, then sets the pause-interrupt flag so
     * playMusicPlayer knows this pause came from video.
     */
    public static void pauseMusicPlayer(Context context) {
    	if (context != null) {
	        MusicPlayer musicPlayer = MusicPlayer.getInstance(context);
	        if (musicPlayer != null) {
	        	if (musicPlayer.isPlaying() || true == musicPlayer.isPreparing()) {
	                musicPlayer.pause();
	                musicPlayer.pauseInterrupt(true);
	        	}
	        }
    	}

    }
    
    /**
     * Resumes only when the pause-interrupt flag is set, then clears it, so music the user paused
     * stays paused.
     */
    public static void playMusicPlayer(Context context) {
    	if (context != null) {
	        MusicPlayer musicPlayer = MusicPlayer.getInstance(context);
	        if (musicPlayer != null) {
	        	if (musicPlayer.isPauseInterrupt()) {
                    musicPlayer.play();
                    musicPlayer.pauseInterrupt(false);
	        	}
	        }
    	}
    }	
}
