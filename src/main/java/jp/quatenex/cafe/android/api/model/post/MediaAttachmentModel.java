/*
 * Describes a media item chosen for attachment: a path, an optional thumbnail bitmap, MediaModel
 * metadata, a Uri and a flag for local versus remote. It is a plain holder that parcels its fields
 * in a fixed order. The nested AttachmentRule carries limits for images, videos and thumbnails,
 * plus a cache directory. Nothing in this class checks media against those limits.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.enums.PseudoBoolean;

public class MediaAttachmentModel implements Parcelable {

    private String path;

    private Bitmap thumbnail;

    private MediaModel mediaInfo;

    private Uri uri;

    private boolean isLocal;

    /**
     * New attachments count as local by default. mediaInfo starts non-null, while thumbnail and
     * uri stay null until they are set.
     */
    public MediaAttachmentModel() {
        path = "";

        thumbnail = null;

        mediaInfo = new MediaModel();

        uri = null;

        isLocal = true;
    }

    /**
     * Field order must mirror writeToParcel. Each readParcelable uses that class's loader so the
     * parcel can rebuild it. Class.cast passes null through, so a null thumbnail or uri written
     * out comes back null.
     */
    public MediaAttachmentModel(Parcel in) {
        path = in.readString();

        thumbnail = (Bitmap)Bitmap.class.cast(in.readParcelable(Bitmap.class.getClassLoader()));

        mediaInfo = (MediaModel)MediaModel.class.cast(in.readParcelable(MediaModel.class.getClassLoader()));

        uri = (Uri)Uri.class.cast(in.readParcelable(Uri.class.getClassLoader()));

        // The boolean travels as a single byte, converted both ways by PseudoBoolean.
        isLocal = PseudoBoolean.toBoolean(in.readByte());
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setMediaInfo(MediaModel mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaModel getMediaInfo() {
        return mediaInfo;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);

        // The whole Bitmap is written into the parcel, so large thumbnails make the parcel large.
        out.writeParcelable(thumbnail, flags);

        out.writeParcelable(mediaInfo, flags);

        out.writeParcelable(uri, flags);

        out.writeByte(PseudoBoolean.toByte(isLocal));
    }

    public static final Parcelable.Creator<MediaAttachmentModel> CREATOR = new Creator<MediaAttachmentModel>() {
        public MediaAttachmentModel[] newArray(int size) {
            return new MediaAttachmentModel[size];
        }

        public MediaAttachmentModel createFromParcel(Parcel in) {
            return new MediaAttachmentModel(in);
        }
    };

    /**
     * Every limit defaults to zero, and cacheDir stays null until setCacheDir is called. Going by
     * the setter parameters, file sizes are in bytes and the video duration is in milliseconds.
     */
    public static class AttachmentRule {
        private long imageFileSizeLimit;

        private int thumbnailMaxWidth;

        private int thumbnailMaxHeight;

        private long videoFileSizeLimit;

        private long videoDurationLimit;

        /**
         * Set separately from the thumbnail width and height limits; nothing here ties this value
         * to them.
         */
        private int imageMaximumPixels;

        private File cacheDir;

        public AttachmentRule() {
            imageFileSizeLimit = 0;

            thumbnailMaxWidth = 0;

            thumbnailMaxHeight = 0;

            imageMaximumPixels = 0;

            videoFileSizeLimit = 0;

            videoDurationLimit = 0;
        }

        public void setImageFileSizeLimit(long capacityInBytes) {
            imageFileSizeLimit = capacityInBytes;
        }

        public long getImageFileSizeLimit() {
            return imageFileSizeLimit;
        }

        public void setThumbnailMaxWidth(int widthLimit) {
            thumbnailMaxWidth = widthLimit;
        }

        public int getThumbnailMaxWidth() {
            return thumbnailMaxWidth;
        }

        public void setThumbnailMaxHeight(int heightLimit) {
            thumbnailMaxHeight = heightLimit;
        }

        public int getThumbnailMaxHeight() {
            return thumbnailMaxHeight;
        }

        public void setVideoFileSizeLimit(long capacityInBytes) {
            videoFileSizeLimit = capacityInBytes;
        }

        public long getVideoFileSizeLimit() {
            return videoFileSizeLimit;
        }

        public void setVideoDurationLimit(long milliseconds) {
            videoDurationLimit = milliseconds;
        }

        public long getVideoDurationLimit() {
            return videoDurationLimit;
        }

        public void setImageMaximumPixels(int imageMaximumPixels) {
            this.imageMaximumPixels = imageMaximumPixels;
        }

        public int getImageMaximumPixels() {
            return imageMaximumPixels;
        }

        public File getCacheDir() {
            return cacheDir;
        }

        public void setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
        }
    }
}
