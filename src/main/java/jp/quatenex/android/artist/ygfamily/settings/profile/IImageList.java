/*
 * Declares a parcelable list of IImage entries that is opened against a ContentResolver and closed
 * after use. Implementations map between positions, URIs and images, remove entries by image or by
 * index, give bucket ids as a string map and check thumbnails, which may throw IOException.
 */
package jp.quatenex.android.artist.ygfamily.settings.profile;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;


public abstract interface IImageList extends Parcelable {

	public abstract void open(ContentResolver crIn);

	public abstract void close();

	public abstract int getCount();

	public abstract boolean isEmpty();

	public abstract IImage getImageForUri(Uri imageUri);

	public abstract IImage getImageAt(int position);

	public abstract int getImageIndex(IImage image);

	public abstract HashMap<String, String> getBucketIds();

	public abstract boolean removeImage(IImage image);

	public abstract boolean removeImageAt(int position);

	public abstract void deactivate();

	public abstract void checkThumbnail(int position) throws IOException;
}
