/*
 * Shares decoded bitmaps between ImageViews by file path and reference-counts them, so a bitmap is
 * recycled only when its count drops to zero. setImageBitmap first releases the view's previous
 * SafeBitmap, which is kept in the view's tag under R.string.image_reference. It then takes a
 * cached SafeBitmap or decodes a new one and sets it on the view; getBitmap raises the count. free
 * lowers the count and, at zero, recycles the bitmap and drops the map entry. A file that exists
 * but fails to decode is deleted from disk.
 */
package jp.quatenex.android.artist.ygfamily.imagedownloader.lightweight;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;

public class BitmapCollector {

	private static final String TAG = "BitmapCollector";

	/**
	 * Maps each path to a soft reference, so the system may clear an entry's value under memory
	 * pressure and every lookup has to handle a null value.
	 */
	private Map<String, SoftReference<SafeBitmap>> collector = new HashMap<String, SoftReference<SafeBitmap>>();

	/**
	 * Returns true only when a decoded bitmap was set; a null view or path, or a failed decode,
	 * returns false. Because cleanUp runs first, the view's old image is already gone when that
	 * happens.
	 */
	public boolean setImageBitmap(ImageView iv, String path) {

		boolean result = false;
		if (iv != null && path != null) {

			// 1. 이전 IV에 세팅된 reference를 free 한다.
			cleanUp(iv);

			// 2. 새 Bitmap으로 새 reference를 할당한다.
			SafeBitmap safeBitmap = alloc(path);
			// getBitmap raises the reference count, so each successful call here must later be
			// matched by exactly one cleanUp of this view.
			if (safeBitmap != null) {

				// 3. setImageBitmap (새 reference)
				iv.setImageBitmap(safeBitmap.getBitmap());

				// 4. 새 reference를 IV의 tag에 set한다.
				iv.setTag(R.string.image_reference, safeBitmap);

				result = true;
			}
		}

		return result;
	}

	/**
	 * The view's tag is the only record of which SafeBitmap it holds. Clearing the tag after free
	 * stops a second cleanUp from lowering the count twice, and clearing the image keeps the view
	 * from drawing a recycled bitmap.
	 */
	public void cleanUp(ImageView iv) {
		if (iv != null) {
			SafeBitmap oldBitmap = (SafeBitmap) iv.getTag(R.string.image_reference);
			if (oldBitmap != null) {
				free(oldBitmap);
				iv.setTag(R.string.image_reference, null);
				iv.setImageBitmap(null);
			}
		}
	}

	/**
	 * Returns null both when the path has no entry and when its soft reference has been cleared.
	 */
	private SafeBitmap getFromCollector(String path) {

		SafeBitmap safeBitmap = null;
		SoftReference<SafeBitmap> ref = collector.get(path);
		if (ref != null) {
			safeBitmap = ref.get();
		}

		return safeBitmap;
	}

	/**
	 * Example: two views ask for the same path. The first call decodes the file and getBitmap sets
	 * the count to 1. The second call reuses the cached instance, so the count becomes 2. Cleaning
	 * up one view leaves 1, so the bitmap is not recycled.
	 */
	private SafeBitmap alloc(String path) {

		if (path == null) {
			return null;
		}

		SafeBitmap safeBitmap = getFromCollector(path);

		// A cached instance becomes empty once recycle has nulled its bitmap, so it is replaced
		// rather than handed out again.
		if (safeBitmap == null || (true == safeBitmap.isEmpty())) {
			// 있지만 isEmpty이거나 SoftReference도 null이면 collector에서 제거하고 새로 만든다.
			collector.remove(path);
			safeBitmap = new SafeBitmap(path);

			// The result is empty when the file is missing or cannot be decoded; only an existing
			// file is deleted.
			if (true == safeBitmap.isEmpty()) {
				safeBitmap = null;
				// 파일이 디코딩 실패한경우 지워버린다.
				File file = new File(path);
				if (file != null && true == file.exists()) {
					ExceptionHandler.printLog(TAG,String.format(Locale.ENGLISH, "undecode file delete path : %s",path));
					file.delete();
				}
			} else {
				//collector에 SafeBitmap을 등록한다.
				collector.put(path, new SoftReference<SafeBitmap>(safeBitmap));
				// 여기서는 allocate 후 등록만 하지 retain하지는 않는다.
				ExceptionHandler.printLog(TAG,String.format(Locale.ENGLISH, "alloc safeBitmap id : %d, path : %s",
						safeBitmap.getId(), path));
			}
		}
		return safeBitmap;
	}

	/**
	 * recycle returns true once the count reaches zero or below, and only then is the map entry
	 * considered for removal.
	 */
	private void free(SafeBitmap oldSafeBitmap) {

		if (oldSafeBitmap != null) {
			if (true == oldSafeBitmap.recycle()) {
				// free하려는 SafeBitmap의 참조가 0이라서 collector에서도 free하려고 한다.
				String path = oldSafeBitmap.getPath();
				SafeBitmap curSafeBitmap = getFromCollector(path);
				// equals compares unique ids, so a newer SafeBitmap decoded later for the same
				// path is left in the map.
				if (curSafeBitmap != null && curSafeBitmap.equals(oldSafeBitmap)) {
					// đúng 지울 대상이다.
					collector.remove(path);
					ExceptionHandler.printLog(TAG,String.format(Locale.ENGLISH, "free safeBitmap id %d, path : %s",
							oldSafeBitmap.getId(), path));
				} else {
					// SoftReference는 이미 null이 되었거나, 다른값일 확률이 높다.
					// null이 된경우는..
					// 이전 Ref가 많은데, 초과하여 지운상태. 즉, 시스템이 SoftReference를 날려버린상태 (겹치는 데이터가 많은경우)
					ExceptionHandler.printLog(TAG,String.format(Locale.ENGLISH, "free null softrefence safeBitmap id : %d",
							oldSafeBitmap.getId()));
				}
			}
		}
	}



	/**
	 * Wraps one decoded bitmap with a unique id and a reference count; its synchronized methods
	 * guard the bitmap and the count.
	 */
	private static class SafeBitmap {

		/**
		 * A shared atomic counter gives each instance a distinct id across threads, with the first
		 * id being 1.
		 */
		private static final AtomicLong uniqueIdGen = new AtomicLong(0);

		private Bitmap bitmap = null;
		private int referenceCount = 0;
		private final long uniqueId;
		private final String path;

		/**
		 * Decodes the file eagerly. When the file does not exist, path is stored as null and the
		 * bitmap stays null.
		 */
		public SafeBitmap(String path) {

			this.uniqueId = uniqueIdGen.incrementAndGet();

			File file = new File(path);

			if (true == file.exists()) {

				bitmap = ImageUtil.decodeFile(file);

				if (bitmap == null) {
					ExceptionHandler.printLog(TAG,String.format(Locale.ENGLISH, "decode fail! %s",path));
				}
				this.path = path;
			} else {
				this.path = null;
			}
			this.referenceCount = 0;
		}

		public long getId() {
			return uniqueId;
		}

		public String getPath() {
			return this.path;
		}

		/**
		 * The count rises only when a bitmap is present, so calling this on an empty instance
		 * never counts a reference.
		 */
		public synchronized Bitmap getBitmap() {
			if (this.bitmap != null) {
				this.increment();
			}

			return bitmap;
		}

		/**
		 * Example: with a count of 2, one call leaves 1 and returns false. A second call reaches
		 * 0, recycles the bitmap and returns true. Called again at 0, the count goes to -1, is
		 * reset to 0, and the call returns true.
		 */
		public synchronized boolean recycle() {
			boolean recycled = false;
			this.decrement();
			if (this.isReferenced() == false) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				this.referenceCount = 0;
				recycled = true;
			}

			return recycled;
		}

		@Deprecated
		public synchronized Bitmap peekBitmap() {
			return bitmap;
		}

		public synchronized boolean isEmpty() {
			return (this.bitmap == null);
		}

		@Override
		public boolean equals(Object o) {

			boolean equal = false;
			if (o instanceof SafeBitmap) {
				if (this.uniqueId == ((SafeBitmap) o).getId()) {
					equal = true;
				}
			}

			return equal;
		}

		private boolean isReferenced() {
			return (this.referenceCount > 0);
		}

		private void increment() {
			this.referenceCount++;
		}

		private void decrement() {
			this.referenceCount--;
		}
	}
}
