/*
 * Builds and launches an intent that captures or picks an image or video, and remembers where a
 * captured image is to be written. A subclass supplies the intent action through getAction, which
 * the constructor calls. Callers must call setActivity before start, because start uses that
 * activity both for the content resolver and for startActivityForResult. For camera image capture,
 * start prepares an output location. That is either a cache file or a new media store entry, with
 * per-device workarounds keyed on Build.PRODUCT. It keeps the location for getTempMediaUri and
 * puts it in EXTRA_OUTPUT.
 */
package jp.quatenex.cafe.android.activity.post;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.MediaStoreUtils2;
import jp.quatenex.common.android.image.PlatformUtils;

public abstract class AbstractCallMediaAction {
	private final static int HIGH_VIDEO_QUALITY = 1;
	private final static int LOW_VIDEO_QUALITY = 0;
	private final static String MEDIA_TITLE = "NAVER Cafe";
	private final static String MEDIA_DESCRIPTION = "Image taken by NAVER Cafe App";
	
	private final MediaCaptureActionType mediaType;
	private Activity activity;
	/**
	 * Set only in the image-capture branch of start; other branches leave whatever value it
	 * already holds.
	 */
	private Uri tempMediaUri;
	protected Intent intent;
	
	public AbstractCallMediaAction(MediaCaptureActionType mediaType) {
		this.mediaType = mediaType;
		// Calls the subclass's getAction during construction, so mediaType must be assigned first:
		// ActionCallMediaCapture reads it there.
		intent = new Intent(getAction());
	}
	
	public MediaCaptureActionType getMediaType() {
		return mediaType;
	}

	/**
	 * <p>SET_MEDIA_TITLE ( values )</p>
	 * <p>SET_MEDIA_DESCRIPTION ( values ) </p>
	 * <p>SET_MEDIA_TEMP_URI - BeforeImage Uri</p>
	 * <p>SET_MEDIA_INTENT</p>
	 * 
	 */
	public boolean start () {
		// These title and description values are used only by the media store insert in the
		// image-capture branch.
		ContentValues values = new ContentValues(2);
		
		values.put(mediaType.getTitleType(), MEDIA_TITLE);
		values.put(mediaType.getDescriptionType(), MEDIA_DESCRIPTION);
		
		// Pickers skip all setup and go straight to the launch; only capture actions get an output
		// location or a video quality.
		if(!( this instanceof ActionCallMediaCapture)) {
			// Goes out.
		} else if (MediaCaptureActionType.IMAGE == mediaType) {
			if(Build.PRODUCT.equals("SH12C") || Build.PRODUCT.equals("SBM003SH")) {
				/*
				 * Uses a file:/// URI in the cache directory
				 * instead of a content:// media URI.
				 */
				Uri tempUri;
				File tmpFile = new File(PlatformUtils.getCacheDirIntelligently().getAbsolutePath(), "tmp_" + System.currentTimeMillis() + ".jpg");
				tempUri = Uri.fromFile(tmpFile);
				Logger.d("Writing temporary file to: " + tempUri);
				setTempMediaUri(tempUri);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
				
			} else {
				Uri tempUri;
				try {
					// Inserts a new media entry carrying MEDIA_TITLE and MEDIA_DESCRIPTION; the
					// returned URI is the location the camera app is told to write into.
					tempUri = getActivity().getContentResolver().insert(mediaType.getContentUri(), values);
				} catch (UnsupportedOperationException e) {
					// Returning false means nothing was launched.
					return false;
				}
				
					setTempMediaUri(tempUri);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
					
				// On these products the new entry's file and the entry itself are deleted and
				// EXTRA_OUTPUT is removed, so the camera app picks its own output location.
				if(Build.PRODUCT.equals("SO-01B_1233-7397") || Build.PRODUCT.equals("htc_ace") || Build.PRODUCT.equals("htc_bravo")) {
					cleanGarbage(tempUri, true);
				} else if (Build.PRODUCT.equals("SHW-M110S") || Build.PRODUCT.equals("SC-02B")) {
					// Here only the entry's file is deleted. The entry is kept and pointed at a
					// fresh empty cache file, and EXTRA_OUTPUT is put back.
					cleanGarbage(tempUri, false);
					File tmpFile = new File(String.format( PlatformUtils.getCacheDirIntelligently().getAbsolutePath() + "/" + System.nanoTime() + ".jpg"));
					try {
						tmpFile.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
						return false;
					}
					
					// Point the media entry at the newly created cache file
					ContentValues newValues = new ContentValues();
					newValues.put(MediaStore.Images.Media.DATA, tmpFile.getAbsolutePath());
					int affectedRows = getActivity().getContentResolver().update(tempUri, newValues, null, null);
					// Exactly one row must change; any other count abandons the launch with false.
					if (1 != affectedRows) {
						Logger.w("Affected rows: " + affectedRows);
						return false;
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
				}
			}
		} else {
			// High quality is the default; tg03 overwrites the same extra with low quality.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, HIGH_VIDEO_QUALITY);
			if(Build.PRODUCT.equals("tg03")) {
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, LOW_VIDEO_QUALITY);
			}
		}
		
		try {
			// The result comes back to the activity's onActivityResult under the media type's
			// request code.
			getActivity().startActivityForResult(intent, mediaType.getRequestCode());
		} catch (android.content.ActivityNotFoundException e) {
			AlertHelper.showTemporalError();
		}
		// true means a launch was attempted; when no app handles the intent, an error is shown and
		// true is still returned.
		return true;
	};
    
    public void setActivity(Activity activity) {
		this.activity = activity;
	}
    
    public Activity getActivity() {
		return activity;
	}
    
    public Uri getTempMediaUri() {
		return tempMediaUri;
	}
    
    protected final void setTempMediaUri(Uri tempMediaUri) {
		this.tempMediaUri = tempMediaUri;
	}
    
	/**
	 * Deletes the file behind the entry when its path resolves, deletes the entry itself only when
	 * asked, and always strips EXTRA_OUTPUT from the intent.
	 */
	private void cleanGarbage(Uri tempUri, boolean deleteUri) {
		String contentUriPath = MediaStoreUtils2.getImagePathFromUri(getActivity(), tempUri);
		if (null != contentUriPath) {
			new File(contentUriPath).delete();
		}
		if(deleteUri) {
			getActivity().getContentResolver().delete(tempUri, null, null);
		}
		intent.removeExtra(MediaStore.EXTRA_OUTPUT);
	}
	
	public Intent getIntent() {
		return intent;
	}
	
	protected abstract String getAction();
	
}
