/*
 * Ties one media attachment to the state of its upload: the request for the file, a separate
 * request for its thumbnail, the object info reported by the server and a completion flag. The
 * object ids are stored in the attachment's media info rather than here. renewOid and
 * renewThumbnailOid write a new id there and rebuild any existing request around it, so the id and
 * the request stay in step. Item identity is that oid, which equals compares. The item travels
 * through a Parcel as its five parts, written and read in the same order.
 */
package jp.quatenex.cafe.android.api.model.post.upload;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.obs.OBSObjectIdFactory;
import jp.quatenex.cafe.android.obs.OBSServiceType;
import jp.quatenex.cafe.android.obs.net.OBSRequest;

/**
 * アップロードアイテムモデル.
 */
public class UploadItemModel extends AbstractBaseModel {
    private static final long serialVersionUID = -7445198157605426538L;

    /** Parcelable Creator定義. */
    public static final Parcelable.Creator<UploadItemModel> CREATOR = new Parcelable.Creator<UploadItemModel>() {
        public UploadItemModel createFromParcel(final Parcel source) {
            return new UploadItemModel(source);
        }

        public UploadItemModel[] newArray(final int size) {
            return new UploadItemModel[size];
        }
    };

    /**
     * Fixed for the item's lifetime; the oid lives in its MediaModel, so this item and the
     * attachment share it.
     */
    private final MediaAttachmentModel mediaAttachment;
    /** OBSリクエスト情報. */
    private OBSRequest obsRequest;
    /** OBSリクエスト情報(Thumbnail用). */
    private OBSRequest obsThumbnailRequest;
    /** object情報. */
    private ObjectInfoModel objectInfo;
    /**
     * Changed only through setComplete; UploadListModel splits its items on this flag.
     */
    private boolean isComplete;

    /**
     * Gives the item a fresh oid from OBSObjectIdFactory, overwriting whatever oid the
     * attachment's media info held.
     */
    public UploadItemModel(final MediaAttachmentModel mediaAttachment) {
        this(mediaAttachment, OBSObjectIdFactory.newObjectId());
    }

    public UploadItemModel(final MediaAttachmentModel mediaAttachment, final String oid) {
        this.mediaAttachment = mediaAttachment;
        this.objectInfo = new ObjectInfoModel();
        this.isComplete = false;
        // At this point obsRequest is still null, so renewOid only writes the oid into the media
        // info.
        renewOid(oid);
    }

    /* (非 Javadoc)
     * getter/setter */
    public MediaAttachmentModel getMediaAttachment() {
        return mediaAttachment;
    }
    public OBSRequest getOBSRequest() {
        return obsRequest;
    }
    public void setOBSRequest(final OBSRequest obsRequest) {
        this.obsRequest = obsRequest;
    }
    public OBSRequest getOBSThumbnailRequest() {
        return obsThumbnailRequest;
    }
    public void setOBSThumbnailRequest(final OBSRequest obsThumbnailRequest) {
        this.obsThumbnailRequest = obsThumbnailRequest;
    }
    public ObjectInfoModel getObjectInfo() {
        return objectInfo;
    }
    public void setObjectInfo(final ObjectInfoModel objectInfo) {
        this.objectInfo = objectInfo;
    }
    /**
     * True once objectInfo has a status other than UNKOWN, e.g. after
     * setUploadStatusString("exist").
     */
    public boolean isObjectInfoExists() {
        return !this.objectInfo.isEmpty();
    }
    public boolean isComplete() {
        return this.isComplete;
    }
    public void setComplete(final boolean isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * Delegates to obsRequest, so setOBSRequest must have been called first or this throws
     * NullPointerException.
     */
    public OBSServiceType getOBSServiceType() {
        return this.obsRequest.getOBSServiceType();
    }

    public MediaModel getMediaInfo() {
        return mediaAttachment.getMediaInfo();
    }

    public String getPath() {
        return mediaAttachment.getPath();
    }

    public Bitmap getThumbnail() {
        return mediaAttachment.getThumbnail();
    }

    public String getOid() {
        return getMediaInfo().getOid();
    }
    /**
     * Keeps the media info oid and the upload request in step: the request is replaced by a clone
     * carrying the new oid instead of being changed in place. If no request exists yet, only the
     * media info changes.
     */
    public void renewOid(final String oid) {
        getMediaInfo().setOid(oid);
        if (obsRequest != null) {
            obsRequest = obsRequest.cloneUploadRequestWithNewObjectId(oid);
        }
    }

    public String getThumbnailOid() {
        return getMediaInfo().getThumbnailOid();
    }

    /**
     * Works like renewOid but for the thumbnail oid and thumbnail request; the main oid and
     * request are left untouched.
     */
    public void renewThumbnailOid(final String oid) {
        getMediaInfo().setThumbnailOid(oid);
        if (obsThumbnailRequest != null) {
            obsThumbnailRequest = obsThumbnailRequest.cloneUploadRequestWithNewObjectId(oid);
        }
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows the media info, not objectInfo or the requests.
        return getMediaInfo().isEmpty();
    }


    @Override
    public boolean equals(final Object o) {
        // Two items are equal when they carry the same oid; an item with a null or empty oid never
        // matches, not even itself. UploadListModel.remove relies on this comparison through
        // List.remove.
        boolean isEqual = false;
        if (o instanceof UploadItemModel) {
            final UploadItemModel other = (UploadItemModel) o;
            if (!TextUtils.isEmpty(other.getOid())) {
                isEqual = getOid().equals(other.getOid());
            }
        }
        return isEqual;
    }

    /**
     * Parcelableインターフェース(Reader側).
     * @param in Parcel
     */
    public UploadItemModel(final Parcel in) {
        // Reads values in the order writeToParcel writes them; readValue restores a written null,
        // so either request may come back null.
        this.mediaAttachment = MediaAttachmentModel.class.cast(in.readValue(MediaAttachmentModel.class.getClassLoader()));
        this.obsRequest = OBSRequest.class.cast(in.readValue(OBSRequest.class.getClassLoader()));
        this.obsThumbnailRequest = OBSRequest.class.cast(in.readValue(OBSRequest.class.getClassLoader()));
        this.objectInfo = ObjectInfoModel.class.cast(in.readValue(ObjectInfoModel.class.getClassLoader()));
        // The flag travels as the text "true" or "false"; Boolean.valueOf turns anything else,
        // including null, into false.
        this.isComplete = Boolean.valueOf(in.readString());
    }

    /**
     * Parcelableインターフェース(Writer側).
     * @param dest Parcel
     * @param flags フラグ
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(this.mediaAttachment);
        dest.writeValue(this.obsRequest);
        dest.writeValue(this.obsThumbnailRequest);
        dest.writeValue(this.objectInfo);
        dest.writeString(String.valueOf(this.isComplete));
    }

    /**
     * Goes through the one-argument constructor, so each call assigns a new oid.
     */
    public static UploadItemModel fromMediaAttachmentModel(final MediaAttachmentModel mediaAttachment) {
        return new UploadItemModel(mediaAttachment);
    }

    public static UploadItemModel fromMediaAttachmentModel(final MediaAttachmentModel mediaAttachment, final String oid) {
        return new UploadItemModel(mediaAttachment, oid);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Produces e.g. "[abc / /sdcard/x.jpg]" from the oid and the attachment path.
        sb.append("[").append(getOid()).append(" / ").append(getMediaAttachment().getPath()).append("]");
        return sb.toString();
    }
}
