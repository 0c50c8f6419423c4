/*
 * Turns a picked video Uri into a MediaAttachmentModel and reports the outcome to a
 * MediaAttachHandler. For content Uris it reads the MediaStore path and size, rejects files over
 * the rule's size limit, and downloads the file into the cache directory when there is no local
 * path. A downloaded file gets a model built here with a generated thumbnail; other videos get
 * their model from MediaStoreUtils2. A cancel seen at the end discards the model and reports
 * cancellation instead of success.
 */
package jp.quatenex.cafe.android.api.task.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.obs.net.OBSUploader;
import jp.quatenex.cafe.android.util.MediaStoreUtils2;

class VideoAttachWorker extends MediaAttachWorker {
	private static final String TAG = VideoAttachWorker.class.getName();
	private MediaScannerConnection connection = null;

	public VideoAttachWorker(Activity activityContext) {
		super(activityContext);
	}

	@Override
	public MediaAttachmentModel createMediaAttachmentModel(Uri data, MediaAttachmentModel.AttachmentRule rule, MediaAttachHandler mediaAttachHandler) {

		String path = null;
		boolean isDownloaded = false;

		// Any other scheme, such as a file Uri, uses the Uri's path directly with no size check.
		if (null != data && "content".equals(data.getScheme())) {
			ContentResolver contentResolver = activityContext.getContentResolver();
			String[] proj = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE };
			Cursor pathCursor = null;

			try {
				pathCursor = contentResolver.query(data, proj, null, null, null);

				// Only the first row is read; an empty cursor is reported as an error.
				if (pathCursor.moveToNext()) {

					String defaultPath = pathCursor.getString(pathCursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					long defaultSize = pathCursor.getLong(pathCursor
							.getColumnIndex(MediaStore.MediaColumns.SIZE));

					// The limit is in bytes but the message shows whole MiB, so a limit of
					// 104857600 prints as 100.
					if (defaultSize > rule.getVideoFileSizeLimit()) {
						final String errorText = String.format(
								activityContext.getString(R.string.f13_err_video_attach_too_large),
								rule.getVideoFileSizeLimit() / (1024 * 1024));
						notifyError(mediaAttachHandler, errorText);
						return null;
					} else {
						// A missing DATA column or a remote http or https location means there is
						// no readable local file, so the content is copied into the cache
						// directory.
						final boolean needDownload = defaultPath == null || defaultPath.startsWith("http://") || defaultPath.startsWith("https://");
						if (needDownload) {
							isDownloaded = true;
							defaultPath = downloadFile(data, rule.getCacheDir());
							final long fileSize = new File(defaultPath).length();
							// An empty path or a zero-length copy counts as a failed download.
							if (TextUtils.isEmpty(defaultPath) || fileSize <= 0) {
								notifyError(mediaAttachHandler);
								return null;
							}
						}

						path = defaultPath;
					}
				} else {
					notifyError(mediaAttachHandler);
					return null;
				}
			} catch (OBSUploader.CancelException e) {
				notifyCancelled(mediaAttachHandler);
				return null;
			} catch (Exception e) {
				notifyError(mediaAttachHandler);
				return null;
			} finally {
				// Runs on every path, including the early returns above.
				if (null != pathCursor) {
					pathCursor.close();
				}
			}
		} else {
			path = data.getPath();
		}

		MediaAttachmentModel model = null;

		// A downloaded copy is not in the MediaStore, so its model is filled in by hand with an
		// empty running time.
		if (isDownloaded) {
			model = new MediaAttachmentModel();
			model.setPath(path);
			model.getMediaInfo().setFileSize((int) new File(path).length());
			model.getMediaInfo().setRunningTime("");
			model.getMediaInfo().setFilePath(path);
			model.getMediaInfo().setType(MediaType.VIDEO);
			Bitmap b = null;
			// The platform thumbnail is tried only above ECLAIR_MR1; otherwise, or when it returns
			// null, the default image is used.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				b = createVideoThumbnailBetter(path, MediaStore.Images.Thumbnails.MICRO_KIND);
			}

			if (null == b) {
				b = MediaStoreUtils2.newDefaultImageThumbnail();
			}

			model.setThumbnail(b);
		} else {
			model = MediaStoreUtils2.videoUriToAttachmentModel(activityContext, data, rule);
		}

		// Checked after all work so that a cancel arriving during a query or copy still prevents a
		// model from being sent.
		if (canceller.isCanceled()) {
			// cancel 상태에서 model 이 null 이 아니면 cancel 파일이 보내지므로
			// null 로 셋팅.
			model = null;
			notifyCancelled(mediaAttachHandler);
			return model;
		}

		if (null != model) {
			model.setLocal(true);
			model.getMediaInfo().setLocal(true);
		}

		notifySuccess(mediaAttachHandler, model);

		return model;
	}

	private Bitmap createVideoThumbnailBetter(String path, int kind) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
	}

	@Override
	public String downloadFile(final Uri data, final File cacheDir) throws OBSUploader.CancelException {
		// The file is named download_ plus a 17-digit millisecond timestamp, with the .mp4
		// extension.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String timestamp = simpleDateFormat.format(Calendar.getInstance().getTime());
		File entryFile = new File(cacheDir, "download_" + timestamp + ".mp4");
		return downloadUriToFile(false, data, entryFile);
	}

	@Override
	public void cancel() {
		// The base class cancel runs first, then any open scanner connection is disconnected.
		super.cancel();

		if (null != connection) {
			connection.disconnect();
		}
	}

}
