/*
 * Uploads queued items one at a time on its own thread: each item taken from the blocking queue
 * has an optional thumbnail uploaded first and then its main file, and every storage call and
 * check uses one shared MediaUploadCanceller. Start, progress, finish and failure are posted as
 * Messages to a Handler built in the constructor, which passes them on to the registered
 * EventHandler on that Handler's thread. An ITEM cancel skips only the current item, while a LIST
 * cancel, an interrupt, an HTTP error or any other exception ends the loop. The no-argument
 * Handler constructor binds to the constructing thread's Looper, so that thread must have one.
 */
package jp.quatenex.cafe.android.api.task.upload;

import static jp.quatenex.cafe.android.api.task.upload.MediaUploadCanceller.checkCancelled;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import jp.quatenex.cafe.android.api.model.post.upload.ObjectInfoModel;
import jp.quatenex.cafe.android.api.model.post.upload.UploadItemModel;
import jp.quatenex.cafe.android.api.task.upload.MediaUploader.EventHandler;
import jp.quatenex.cafe.android.api.task.upload.MediaUploader.Status;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.obs.OBSObjectIdFactory;
import jp.quatenex.cafe.android.obs.net.OBSRequest;
import jp.quatenex.cafe.android.obs.net.OBSUploader;
import jp.quatenex.cafe.android.obs.net.OBSUploader.CancelException;
import jp.quatenex.cafe.android.obs.net.OBSUploader.ProgressUpdatable;
import jp.quatenex.cafe.android.util.Logger;

import org.apache.http.client.HttpResponseException;

/**
 * アップロードは処理が終わる前に次の Queue を処理することがないのでこのクラスの中には正在処理の UploadModel
 * を保持しておく。
 */
public class MediaUploaderThread extends Thread {

	/** 正在処理中の model */
	private UploadItemModel currentUploadingItem;
	/**
	 * Shared between callers of the cancel methods on other threads and the upload code on this
	 * thread; it is reset before each item.
	 */
	private MediaUploadCanceller mainCanceller;
	/**
	 * May be null; messages that arrive while it is null are dropped by the Handler.
	 */
	private EventHandler eventHandler;

	private BlockingQueue<UploadItemModel> queue;
	private final Handler messageHandler;

	public MediaUploaderThread(BlockingQueue<UploadItemModel> queue) {
		this.queue = queue;
		mainCanceller = MediaUploadCanceller.newCanceller();
		messageHandler = initHandler();
	}

	private Handler initHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// With no listener set, the message is discarded rather than queued for later.
				if (eventHandler == null) {
					return;
				}

				final MediaUploader.Status status = MediaUploader.Status.fromCode(msg.what);
				switch (status) {

					// 開始
					case TRANSMISSION_INITIATED: {
						final long bytesTotal = msg.arg1;

						Logger.d("[UPLOAD] INIT: " + bytesTotal);
						if (eventHandler != null) eventHandler.onUploadStart((UploadItemModel) msg.obj, bytesTotal);
						break;
					}

					// 処理中
					case TRANSMISSION_PROGRESS: {
						final long bytesSent = msg.arg1;
						final long currentTotal = msg.arg2;

						Logger.d("[UPLOAD] PROGRESS: " + bytesSent);
						if (eventHandler != null) eventHandler.onUploadProgress((UploadItemModel) msg.obj, bytesSent, currentTotal);
						break;
					}

					// 完了
					case TRANSMISSION_FINISHED: {
						Logger.d("[UPLOAD] FINISHED: true");
						if (eventHandler != null) eventHandler.onUploadFinished((UploadItemModel) msg.obj);
						break;
					}

					// 失敗
					case TRANSMISSION_FAILED: {
						// The failure messages posted by this class carry no obj, so this normally
						// logs an empty text.
						String message = (String) msg.obj;
						if (NaverCafeStringUtils.isEmpty(message)) {
							message = "";
						}
						Logger.d("[UPLOAD] FAILURE: " + message);
						if (eventHandler != null) eventHandler.onUploadFailed();
						break;
					}

					default: {
						Logger.d("[UPLOAD] Uncaught message: " + msg.what + " | "
								+ msg.arg1 + ", " + msg.arg2 + " | " + msg.obj);
					}
				}
			}
		};
	}

	/**
	 * Marks only the current item as cancelled; run catches the resulting CancelException and
	 * moves on to the next queued item.
	 */
	public void cancelCurrentItem() {
		mainCanceller.cancel(MediaUploadCanceller.OBJECT.ITEM);
	}

	/**
	 * A LIST cancel makes run rethrow the CancelException and end the thread.
	 */
	public void cancelAll() {
		mainCanceller.cancel(MediaUploadCanceller.OBJECT.LIST);
	}

	public UploadItemModel getCurrentUploadingItem() {
		return currentUploadingItem;
	}

	/**
	 * Cancelling the list first stops an upload in progress, and the interrupt wakes a thread
	 * blocked in queue.take(), which then ends through InterruptedException.
	 */
	@Override
	public void interrupt() {
		Logger.d("[UPLOAD] cancelling All...");
		mainCanceller.cancel(MediaUploadCanceller.OBJECT.LIST);
		super.interrupt();
	}

	public void setEventHandler(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public void run() {
		try {

			while (true) {
				// Blocks until an item is available; this is the thread's idle point.
				UploadItemModel item = queue.take();
				// Items already marked complete, for example ones queued again after success, are
				// skipped without any message.
				if (item.isComplete()) {
					Logger.d("[UPLOAD] already uploaded : " + item.toString());
					continue;
				}

				try {
					onUploadStart(item);
					// The canceller is reset for each item, and the returned canceller is the one
					// every check in upload uses.
					upload(item, mainCanceller.reset());

				} catch (final CancelException e) {
					// The exception message carries the cancel kind by enum name: ITEM continues
					// with the next item, LIST ends the thread, and any other value is logged and
					// the loop still goes on.
					if (MediaUploadCanceller.OBJECT.ITEM.name().equals(e.getMessage())) {
						Logger.d("[UPLOAD] skipped item");
						continue;

					} else if (MediaUploadCanceller.OBJECT.LIST.name().equals(e.getMessage())) {
						Logger.d("[UPLOAD] cancell all");
						throw e;

					} else {
						Logger.d("[UPLOAD] unknown cancel. finish uploading.");
					}
				} catch (final HttpResponseException e) {
					// After an HTTP error, one failure message is posted and the remaining queued
					// items are left unprocessed.
					onHttpResponseException(e);
					return;
				} catch (final Exception e) {
					onException(e);
					return;
				}
			}

		} catch (InterruptedException e) {
			onInterrupted();
		} catch (CancelException e) {
			onCancelled();
		}
	}

	/**
	 * Requests object info and, while the server reports the object id as already existing, gives
	 * the item a fresh id and asks again; it then uploads against the free id and returns the
	 * response code.
	 */
	protected int doUpload(UploadItemModel uploadItem, MediaUploadCanceller cancelable, ProgressUpdatable progressUpdatable) throws IOException,
			CancelException {
		Logger.d("[UPLOAD] doUpload()");
		OBSRequest request = uploadItem.getOBSRequest();
		final OBSUploader uploader = OBSUploader.getInstance(request.getOBSServiceType());

		while (true) {
			final ObjectInfoModel objectInfo = getObjectInfoFromServer(request, cancelable);

			if (objectInfo.isAlreadyExist()) {
				// 같은 object id 가 이미 있으면 새 id 로 다시 시도
				uploadItem.renewOid(OBSObjectIdFactory.newObjectId());
				request = uploadItem.getOBSRequest();
				continue;
			}

			// OBS에 바로 upload
			return uploader.uploadWithObjectInfo(request, objectInfo, progressUpdatable, cancelable);
		}

	}

	protected int doThumbnailUpload(UploadItemModel uploadItem, MediaUploadCanceller cancelable, ProgressUpdatable progressUpdatable)
			throws IOException, CancelException {
		Logger.d("[UPLOAD] doThumbnailUpload()");
		OBSRequest request = uploadItem.getOBSThumbnailRequest();
		final OBSUploader uploader = OBSUploader.getInstance(request.getOBSServiceType());

		while (true) {
			final ObjectInfoModel objectInfo = getObjectInfoFromServer(request, cancelable);

			if (objectInfo.isAlreadyExist()) {
				uploadItem.renewThumbnailOid(OBSObjectIdFactory.newObjectId());
				request = uploadItem.getOBSThumbnailRequest();
				continue;
			}

			return uploader.uploadWithObjectInfo(request, objectInfo, progressUpdatable, cancelable);
		}
	}

	/**
	 * An empty answer is turned into an IOException, which run reports as a failure.
	 */
	private ObjectInfoModel getObjectInfoFromServer(OBSRequest request, MediaUploadCanceller canceller) throws IOException, CancelException {
		final OBSUploader uploader = OBSUploader.getInstance(request.getOBSServiceType());
		final ObjectInfoModel info = uploader.requestObjectInfo(request, canceller);

		Logger.d("[UPLOAD] getObjectInfoFromServer() : " + info.toString());

		if (info.isEmpty()) {
			throw new IOException("couldn't get object info");
		}
		return info;
	}

	private void upload(UploadItemModel item, MediaUploadCanceller cancelable) throws CancelException,
			InterruptedException, HttpResponseException, IOException {

		Logger.d("[UPLOAD] Start Uploading : " + item.toString());

		int responseCode = 200;
		// Stays set after a cancel or failure; it is cleared only when the item completes.
		currentUploadingItem = item;

		final boolean needThumbnailUpload = isNeedThumbnailUpload(item);

		checkCancelled(cancelable);

		if (needThumbnailUpload) {
			// The video's object info is queried first to learn whether an earlier attempt left
			// the video partly uploaded.
			final ObjectInfoModel videoObjectInfo = getObjectInfoFromServer(item.getOBSRequest(), cancelable);
			checkCancelled(cancelable);

			if (videoObjectInfo.isIncompleted()) {
				Logger.d("[UPLOAD] !!! continue video uploading !!!");
				// thumbnail 은 업로드 되어있지만, mp4 업로드는 미완료시 listener 에 progress 지정
				onThumbnailUploadSuccess(item);

			} else if (needThumbnailUpload) {
				// The thumbnail is uploaded without a progress callback, and its id is saved to
				// the media info only after a 201.
				responseCode = doThumbnailUpload(item, cancelable, null);
				checkCancelled(cancelable);
				checkResponseCode(responseCode);

				item.getMediaInfo().setThumbnailOid(item.getOBSThumbnailRequest().getObjectId());
				onThumbnailUploadSuccess(item);
			}
		}

		// Progress ints are scaled so that, with a thumbnail, the video's share starts at 10% of
		// the bar.
		responseCode = doUpload(item, cancelable, new ProgressUpdatable() {

			@Override
			public void updateProgress(long totalBytesWritten, long totalBytesExpectedToWrite) {
				onUploadProgress(item, (int) totalBytesWritten, (int) totalBytesExpectedToWrite, needThumbnailUpload);
			}
		});
		checkCancelled(cancelable);
		checkResponseCode(responseCode);

		// Marked complete only after the main file returned 201, so a later take() of the same
		// item skips it.
		item.setComplete(true);
		currentUploadingItem = null;

		Logger.d("[UPLOAD] Finish Uploading : " + item.toString());
		onUploadSuccess(item); // 성공 메시지 던지고
	}

	private boolean isNeedThumbnailUpload(UploadItemModel item) {
		return item.getOBSThumbnailRequest() != null;
	}

	private void checkResponseCode(int responseCode) throws HttpResponseException {
		// Only 201 counts as success; a 200, for instance, raises HttpResponseException and ends
		// the thread.
		if (201 != responseCode) {
			throw new HttpResponseException(responseCode, String.valueOf(responseCode));
		}
	}

	private void onUploadStart(UploadItemModel item) {
		final File currentFile = new File(item.getPath());
		// File.length() is 0 when the path does not exist, so the start event then reports a total
		// of 0.
		final long currentFilelength = currentFile.length();

		Message.obtain(messageHandler, Status.TRANSMISSION_INITIATED.getCode(), (int) currentFilelength, 0, item).sendToTarget();
	}

	private void onUploadProgress(UploadItemModel item, int progress, int size, boolean thumbnailUploaded) {
		// total 중 thumbnail upload 의 progress 계산
		final int combinedProgress = (thumbnailUploaded) ? (int) (progress * 0.9 + size * 0.10) : progress;
		Message.obtain(messageHandler, Status.TRANSMISSION_PROGRESS.getCode(), combinedProgress, size, item).sendToTarget();
	}

	private void onThumbnailUploadSuccess(UploadItemModel item) {
		final int videoFileLength = item.getMediaInfo().getFileSize();
		// Reports the thumbnail as the first 10% of the video's recorded file size, matching the
		// starting point of the combined progress.
		Message.obtain(messageHandler, Status.TRANSMISSION_PROGRESS.getCode(), (int) (videoFileLength * 0.10), videoFileLength, item).sendToTarget();
	}

	private void onUploadSuccess(UploadItemModel item) {
		Logger.d("[UPLOAD] upload succeeded");
		Message.obtain(messageHandler, Status.TRANSMISSION_FINISHED.getCode(), item).sendToTarget();
	}

	private void onHttpResponseException(HttpResponseException e) {
		Logger.d("[UPLOAD] HttpResponseException");
		e.printStackTrace();
		Message.obtain(messageHandler, Status.TRANSMISSION_FAILED.getCode()).sendToTarget();
	}

	private void onException(Exception e) {
		Logger.d("[UPLOAD] Exception : " + e.getClass().getName());
		e.printStackTrace();
		Message.obtain(messageHandler, Status.TRANSMISSION_FAILED.getCode()).sendToTarget();
	}

	/**
	 * Only logs, so an interrupt or LIST cancel sends the EventHandler no event.
	 */
	private void onInterrupted() {
		Logger.d("[UPLOAD] interrupted !!!");
	}

	private void onCancelled() {
		Logger.d("[UPLOAD] cancelled uploading");
	}
}
