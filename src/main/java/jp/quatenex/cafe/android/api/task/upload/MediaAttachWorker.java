/*
 * Base for workers that prepare a picked media Uri for attaching. The factory chooses a video or
 * image subclass, which builds the model and may copy remote or content data to a local file using
 * the shared download helpers. Each worker has one AttachCanceller shared by those steps;
 * cancel(), also reached through a dialog's cancel callback, only raises its flag, and the copy
 * loop and the subclasses check it. Outcomes go to a MediaAttachHandler when one is given,
 * otherwise straight to a dialog on the activity.
 */
package jp.quatenex.cafe.android.api.task.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.helper.CafeContextKeeper;
import jp.quatenex.cafe.android.obs.net.OBSUploader;
import jp.quatenex.cafe.android.util.FileUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.UIThreadUtils;

public abstract class MediaAttachWorker implements DialogInterface.OnCancelListener {

    private static final String TAG = MediaAttachWorker.class.getName();

    /**
     * Any type other than VIDEO, null included, gets the image worker.
     */
    public static MediaAttachWorker newInstance(Activity activityContext, MediaType mediaType) {
        MediaAttachWorker worker =
                MediaType.VIDEO == mediaType ? new VideoAttachWorker(activityContext) : new ImageAttachWorker(activityContext);
        return worker;
    }

 	/**
 	 * Flag passed to the copy routine as its cancel source; nothing here clears it once it is set.
 	 */
 	class AttachCanceller implements OBSUploader.Cancelable {
 		
 		boolean isCanceled = false;
 		
 		public void cancel() {
 			isCanceled = true;
 		}

		@Override
		public boolean isCanceled() {
			return isCanceled;
		}
 	}

    protected Activity activityContext;
	protected final AttachCanceller canceller = new AttachCanceller();

	public MediaAttachWorker(Activity activityContext) {
		super();
        this.activityContext = activityContext;
	}

    /**
     * Without a handler, outcomes appear as dialogs, and the model is only returned to the caller.
     */
    public MediaAttachmentModel createMediaAttachmentModelSync(Uri uri, MediaAttachmentModel.AttachmentRule rule) {
        return createMediaAttachmentModel(uri, rule, null);
    }

    public abstract MediaAttachmentModel createMediaAttachmentModel(Uri uri, MediaAttachmentModel.AttachmentRule rule, MediaAttachHandler handler);

	public abstract String downloadFile(Uri uri, File cacheDir) throws OBSUploader.CancelException;
	
	public void cancel() {
		canceller.cancel();
	}
	
	protected void notifySuccess(MediaAttachHandler handler, MediaAttachmentModel model) {
		if(handler != null) {
			handler.notifySuccess(model);
		}
	}

	protected void notifyError(MediaAttachHandler handler) {
        notifyError(handler, "");
	}
     /**
      * An empty or null message selects the generic error: the no-text handler callback, or a
      * temporary-error dialog when there is no handler.
      */
     protected void notifyError(MediaAttachHandler handler, CharSequence errMsg) {
         if(handler != null) {
             if(!TextUtils.isEmpty(errMsg)) {
                 handler.notifyError(errMsg);
             } else {
                 handler.notifyError();
             }
         } else if(!TextUtils.isEmpty(errMsg)) {
             UIThreadUtils.showConfirmCafeDialog(activityContext, errMsg.toString());
         } else {
             UIThreadUtils.showTemporaryErrorCafeDialog(activityContext);
         }
     }

 	protected void notifyCancelled(MediaAttachHandler handler) {
		if(handler != null) {
			handler.notifyCancelled();
		} else {
			UIThreadUtils.showConfirmCafeDialog(activityContext, R.string.media_upload_cancelled);
		}
	}
	
	/**
	 * Copies the stream into destFile and returns its absolute path, or null if creating or
	 * writing the file fails; the partial file is then deleted. A cancel, before or during the
	 * copy, is rethrown. Both streams are closed in every case.
	 */
	protected String downloadFile(boolean isImage, InputStream inputStream, File destFile) throws OBSUploader.CancelException {
		String path = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = inputStream;
			OBSUploader.checkCanceled(canceller);
			try {
				// Recreating the file keeps leftover bytes of an earlier, longer download from
				// remaining.
				if(destFile.exists()) //exist, delete old file
					destFile.delete();
				destFile.createNewFile();
				fos = new FileOutputStream(destFile);
				FileUtils.copy(is, fos, canceller);
			} catch(OBSUploader.CancelException ce) {
				ce.printStackTrace();
				throw ce;
			} catch(Exception e) {
				if(destFile != null) {
					if(destFile.exists()) {
						destFile.delete();
					}
					destFile = null;
				}
			}

			path = destFile == null ? null : destFile.getAbsolutePath();

		}  finally {
			if(is != null) {
				try {
					is.close();
				} catch(IOException ie) {
				}
			}
			if(fos != null) {
				try {
					fos.close();
				} catch(IOException ie) {
				}
			}
		}
		return path;
	}
	
	/**
	 * A malformed URL or a connection error yields null and removes destFile instead of throwing.
	 */
	protected String downloadPathToFile(boolean isImage, String path, File destFile) throws OBSUploader.CancelException {
		try {
			URL url = new URL(path);
			return downloadFile(isImage, url.openStream(), destFile);
		} catch(OBSUploader.CancelException ce) {
			ce.printStackTrace();
			throw ce;
		}  catch(Exception e) {
			if(destFile != null && destFile.exists()) {
				destFile.delete();
			}
			return null;
		}
	}
	
	protected String downloadUriToFile(boolean isImage, Uri uri, File destFile) throws OBSUploader.CancelException {
		// Uses the application context held by the keeper, not the worker's activity.
		Context context = CafeContextKeeper.getInstance().getContext();
		ContentResolver cr = context.getContentResolver();

		try {
			return downloadFile(isImage, cr.openInputStream(uri), destFile);
		} catch(OBSUploader.CancelException ce) {
			ce.printStackTrace();
			throw ce;
		}  catch(Exception e) {
			if(destFile != null && destFile.exists()) {
				destFile.delete();
			}
			return null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.d("onCancel");
		cancel();
	}
}
