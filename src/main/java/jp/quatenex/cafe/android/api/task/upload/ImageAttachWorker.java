/*
 * Turns an image Uri into a local attachment model. A content Uri is resolved through the media
 * store to a file path. When no local path is recorded, the content is downloaded into the cache
 * directory first. Any other Uri is used by its path directly. The model is then built from that
 * path, marked local and reported through the handler, or through dialogs when no handler is
 * given; a cancel raised meanwhile on the shared canceller wins over success.
 */
package jp.quatenex.cafe.android.api.task.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.obs.net.OBSUploader;
import jp.quatenex.cafe.android.util.MediaStoreUtils2;

class ImageAttachWorker extends MediaAttachWorker {

    private static final String TAG = ImageAttachWorker.class.getName();

    public ImageAttachWorker(Activity activityContext) {
        super(activityContext);
    }

    @Override
    public MediaAttachmentModel createMediaAttachmentModel(Uri uri, MediaAttachmentModel.AttachmentRule rule, MediaAttachHandler handler) {

        String path = null;
        MediaAttachmentModel result = null;

        // check Uri vs path
        if(uri != null && "content".equals(uri.getScheme())) {
            ContentResolver cr = activityContext.getContentResolver();
            Cursor c = null;
            try {
                // Only the DATA column is read, and only the first row is used.
                c = cr.query(uri, new String[]{
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.ImageColumns.DATA
                }, null, null, null);
                if(c != null && c.moveToNext()) {
                    path = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    // A missing or web DATA value means there is no readable local file, so the
                    // bytes are copied into the fixed name download.jpg under the rule's cache
                    // directory, replacing any earlier download; the returned path is null if the
                    // copy fails.
                    if(path == null || path.startsWith("http://") || path.startsWith("https://")) {
                        // download path
                        path = downloadFile(uri, rule.getCacheDir());
                    }
                } else {
                    // No cursor or no row for the Uri: report an error and return null without building a
                    // model.
                    notifyError(handler);
                    return null;
                }

            }  catch(OBSUploader.CancelException ce) {
                ce.printStackTrace();
                notifyCancelled(handler);
                return null;

            } finally {
                // Closing in finally releases the cursor on success, on the early return and on a
                // cancel alike.
                if(c != null) {
                    c.close();
                }
            }

        } else {
            path = uri.getPath();
        }

        result = MediaStoreUtils2.imagePathToAttachmentModel(activityContext, path, rule);

        // Checked after the model is built, so a cancel that arrives during download or conversion
        // suppresses the success callback.
        if(canceller.isCanceled()) {
            notifyCancelled(handler);
            return null;
        } else {
            if(result != null) {
                result.setLocal(true);
                result.getMediaInfo().setLocal(true);
            }
            notifySuccess(handler, result);
        }

        return result;
    }


    @Override
    public String downloadFile(Uri uri, File cacheDir) throws OBSUploader.CancelException {
        File destFile = new File(cacheDir, "download.jpg");
        return downloadUriToFile(true, uri, destFile);
    }

}
