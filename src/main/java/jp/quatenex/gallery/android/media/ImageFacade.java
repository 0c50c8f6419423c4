/*
 * Queries the MediaStore for photo or video rows and turns each row into a MediaItem, either for a
 * whole collection sorted newest first or for one item's content uri. Both paths go through query,
 * which picks the projection by kind and always closes the cursor.
 */
package jp.quatenex.gallery.android.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;

import java.util.ArrayList;

import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.gallery.android.GalleryApplication;
import jp.quatenex.gallery.android.enums.GalleryMode;

/**
 * Reads photos and videos from the MediaStore.
 */
public class ImageFacade {
	/**
	 * Column order is fixed: query reads these by index 0 to 7, so the entries must not be
	 * reordered.
	 */
	private static final String[] IMAGE_PROJECTION = { MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME,
			MediaColumns.DATE_ADDED, Images.ImageColumns.BUCKET_ID, Images.ImageColumns.BUCKET_DISPLAY_NAME,
			Images.ImageColumns.LATITUDE, Images.ImageColumns.LONGITUDE };
	/**
	 * Same first six columns as the image projection; index 6 is the duration here.
	 */
	private static final String[] VIDEO_PROJECTION = { MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME,
			MediaColumns.DATE_ADDED, Video.VideoColumns.BUCKET_ID, Video.VideoColumns.BUCKET_DISPLAY_NAME,
			Video.VideoColumns.DURATION };

	/**
	 * All photos (or videos), newest first.
	 */
	public static ArrayList<MediaItem> loadItems(Context context, GalleryMode mode) {
		Uri collection = mode == GalleryMode.VIDEO ? Video.Media.EXTERNAL_CONTENT_URI : Images.Media.EXTERNAL_CONTENT_URI;
		// The collection uri serves both as the query target and as the base of each item's
		// content uri.
		return query(context, collection, collection, mode == GalleryMode.VIDEO, MediaColumns.DATE_ADDED + " DESC");
	}

	/**
	 * The item of a content uri such as content://media/external/images/media/5, or null when
	 * nothing matches.
	 */
	public static MediaItem populateItemFromCursor(String contentUri) {
		Context context = GalleryApplication.getAppContext();
		// Returns null before GalleryApplication.init has run, for a null uri, or for a uri
		// without any slash.
		if (context == null || contentUri == null || contentUri.lastIndexOf('/') < 0) {
			return null;
		}
		Uri collection = Uri.parse(contentUri.substring(0, contentUri.lastIndexOf('/')));
		// Querying the item uri returns at most that row; "/video/" in the path selects the video
		// projection.
		ArrayList<MediaItem> items = query(context, Uri.parse(contentUri), collection, contentUri.contains("/video/"), null);
		return items.isEmpty() ? null : items.get(0);
	}

	private static ArrayList<MediaItem> query(Context context, Uri uri, Uri collection, boolean video, String sortOrder) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		Cursor cursor = context.getContentResolver().query(uri, video ? VIDEO_PROJECTION : IMAGE_PROJECTION, null, null, sortOrder);
		if (cursor == null) {
			// A null cursor yields an empty list, which populateItemFromCursor turns into null.
			return items;
		}
		try {
			while (cursor.moveToNext()) {
				MediaItem item = new MediaItem(video ? MediaType.VIDEO : MediaType.IMAGE);
				item.mId = cursor.getLong(0);
				// Built from the collection and the row id, e.g. id 5 appends "/5".
				item.mContentUri = ContentUris.withAppendedId(collection, item.mId).toString();
				item.mFilePath = cursor.getString(1);
				item.mCaption = cursor.getString(2);
				item.mDateAddedInSec = cursor.getLong(3);
				item.mBucketId = cursor.getLong(4);
				item.mBucketName = cursor.getString(5);
				if (video) {
					item.mDurationInSec = cursor.getInt(6);
				} else {
					item.mLatitude = cursor.getDouble(6);
					item.mLongitude = cursor.getDouble(7);
				}
				items.add(item);
			}
		} finally {
			// Closed in finally so a failing getter does not leave the cursor open.
			cursor.close();
		}
		return items;
	}
}
