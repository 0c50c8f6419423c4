/*
 * Holds one MediaStore photo or video in public fields that the filling code sets directly, plus a
 * media type fixed at construction. The checks read those fields against their own sentinels: -1
 * for the EXIF date, zero or less for the added date, and 0/0 or out-of-range values for the
 * location. getDownloadUrl hands back the content uri unchanged.
 */
package jp.quatenex.gallery.android.media;

import jp.quatenex.cafe.android.enums.MediaType;

/**
 * One photo or video of the device's MediaStore.
 */
public class MediaItem {
	public long mId;
	public String mContentUri;
	public String mFilePath;
	public String mCaption;
	public long mBucketId;
	public String mBucketName;
	/** -1 = no EXIF date */
	public long mDateTakenInMsFromExif = -1;
	public long mDateAddedInSec;
	public double mLatitude;
	public double mLongitude;
	/** MediaStore's DURATION, which is in milliseconds (the name is kept for its callers). */
	public int mDurationInSec;

	private final MediaType mediaType;

	public MediaItem(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isDateTakenFromExifValid() {
		return mDateTakenInMsFromExif != -1;
	}

	public boolean isDateAddedValid() {
		return mDateAddedInSec > 0;
	}

	/**
	 * MediaStore gives 0/0 (or nothing) for a photo without a location.
	 */
	public boolean isLatLongValid() {
		// Both coordinates zero count as no location, and values beyond ±90 latitude or ±180
		// longitude are rejected: (0, 0) and (10, 200) give false, while (10, 20) gives true.
		return (mLatitude != 0 || mLongitude != 0) && Math.abs(mLatitude) <= 90 && Math.abs(mLongitude) <= 180;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	/**
	 * The item's content uri, which is also what the picker returns.
	 */
	public String getDownloadUrl() {
		return mContentUri;
	}
}
