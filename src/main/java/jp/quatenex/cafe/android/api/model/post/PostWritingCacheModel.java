/*
 * Keeps the state of a post being written so it can be saved and restored through a Parcel or Java
 * serialization. That state is the text, caret position, location, attached media, attach mode and
 * a temporary camera file path.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.activity.post.MediaAttachMode;
import jp.quatenex.cafe.android.api.model.MediaModel;

public class PostWritingCacheModel implements Serializable, Parcelable {

    private static final long serialVersionUID = 6206067741475131238L;

    public static final Creator<PostWritingCacheModel> CREATOR = new Creator<PostWritingCacheModel>() {
        @Override
        public PostWritingCacheModel createFromParcel(Parcel source) {
            return new PostWritingCacheModel(source);
        }

        @Override
        public PostWritingCacheModel[] newArray(int size) {
            return new PostWritingCacheModel[size];
        }
    };

    private String text;
    private int textCursorPosition;
    private LocationModel location;
    private List<MediaModel> mediaList = new ArrayList<MediaModel>();
    private MediaAttachMode attachMode;
    private String tempCameraPath;
    /**
     * Transient, so Java serialization skips it, and a deserialized instance holds false because
     * field initializers do not run then. It is also not parceled, so an instance rebuilt from a
     * Parcel starts at true.
     */
    private transient boolean isValid = true;

    public PostWritingCacheModel() {
    }

    /**
     * Field order must mirror writeToParcel. A null or empty media array leaves mediaList as its
     * initial empty list. attachMode is rebuilt from its ordinal, so the MediaAttachMode constants
     * must keep the same order on both sides.
     */
    public PostWritingCacheModel(Parcel in) {
        this.text = in.readString();
        this.textCursorPosition = in.readInt();
        this.location = (LocationModel) in.readParcelable(getClass().getClassLoader());
        Parcelable[] arr = in.readParcelableArray(getClass().getClassLoader());
        if (arr != null && arr.length > 0) {
            for (Parcelable p : arr) {
                mediaList.add((MediaModel) p);
            }
        }
        this.attachMode = MediaAttachMode.values()[in.readInt()];
        this.tempCameraPath = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextCursorPosition() {
        return textCursorPosition;
    }

    public void setTextCursorPosition(int textCursorPosition) {
        this.textCursorPosition = textCursorPosition;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public List<MediaModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaModel> mediaList) {
        this.mediaList = mediaList;
    }

    public MediaAttachMode getAttachMode() {
        return attachMode;
    }

    public void setAttachMode(MediaAttachMode attachMode) {
        this.attachMode = attachMode;
    }

    public String getTempCameraPath() {
        return tempCameraPath;
    }

    public void setTempCameraPath(String tempCameraPath) {
        this.tempCameraPath = tempCameraPath;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.textCursorPosition);
        dest.writeParcelable(this.location, flags);
        // A null media list is replaced on this object itself with an empty one, so an empty array
        // gets written.
        if (this.mediaList == null) {
            this.mediaList = new ArrayList<MediaModel>();
        }
        dest.writeParcelableArray(this.mediaList.toArray(new MediaModel[this.mediaList.size()]), flags);
        // Writes the ordinal, so attachMode must be non-null before parceling.
        dest.writeInt(this.attachMode.ordinal());
        dest.writeString(this.tempCameraPath);
    }
}
