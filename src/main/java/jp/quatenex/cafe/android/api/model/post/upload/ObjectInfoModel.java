/*
 * Holds what the upload server reports about one stored object: an upload status plus offset,
 * creation time, MIME type, name and size. The status arrives as text and byName turns it into the
 * UPLOAD_STATUS enum, falling back to UNKOWN. A model whose status is UNKOWN counts as empty, and
 * the no-argument constructor leaves it in that state. For passing between Android components, it
 * writes its six fields to a Parcel and reads them back in the same fixed order through CREATOR.
 */
package jp.quatenex.cafe.android.api.model.post.upload;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.cafe.android.api.model.AbstractBaseModel;

/**
 * Object情報モデル.
 */
public class ObjectInfoModel extends AbstractBaseModel {
    private static final long serialVersionUID = 6072491856398298394L;

    /** Parcelable Creator定義. */
    public static final Parcelable.Creator<ObjectInfoModel> CREATOR = new Parcelable.Creator<ObjectInfoModel>() {
        public ObjectInfoModel createFromParcel(final Parcel source) {
            return new ObjectInfoModel(source);
        }

        public ObjectInfoModel[] newArray(final int size) {
            return new ObjectInfoModel[size];
        }
    };

    /** アップロードステータス. */
    private UPLOAD_STATUS uploadStatus;
    /** オフセット. */
    private long offset;
    /** 作成日時. */
    private String ctime;
    /** ファイルマイムタイプ. */
    private String mime;
    /** ファイル名. */
    private String name;
    /** ファイルサイズ. */
    private long size;

    /**
     * アップロードステータス.
     */
    public enum UPLOAD_STATUS {
        /**
         * Declaration order fixes each constant's ordinal, which the Parcel form stores, so
         * reordering or inserting constants changes how already written parcels decode.
         */
        EXIST("exist"),
        INCOMPLETED("incompleted"),
        NOTEXIST("notexist"),
        /**
         * UNKOWN is the fallback for any unrecognised string and marks the model as empty; its own
         * wire name "notspecified" also ends up here through the default branch of byName.
         */
        UNKOWN("notspecified"),
        ;
        private String statusName;
        private UPLOAD_STATUS(String statusName) {
            this.statusName = statusName;
        }
        public String getStatusName() {
            return statusName;
        }
        /**
         * Matches the exact, case-sensitive wire name; null or any other text, e.g. "Exist",
         * yields UNKOWN because equals is called on the constant's name, never on the argument.
         */
        public static UPLOAD_STATUS byName(final String statusString) {
            UPLOAD_STATUS status = UNKOWN;
            if (EXIST.getStatusName().equals(statusString)) {
                status = EXIST;
            } else if (INCOMPLETED.getStatusName().equals(statusString)) {
                status = INCOMPLETED;
            } else if (NOTEXIST.getStatusName().equals(statusString)) {
                status = NOTEXIST;
            }
            return status;
        }
    }

    /**
     * コンストラクタ.
     */
    public ObjectInfoModel() {
        // A fresh instance starts with status UNKOWN, so isEmpty returns true until a status is
        // set.
        this.uploadStatus = UPLOAD_STATUS.UNKOWN;
        this.offset = 0;
        this.ctime = "";
        this.mime = "";
        this.name = "";
        this.size = 0;
    }

    /* (非 Javadoc)
     * getter/setter
     */
    public UPLOAD_STATUS getUploadStatus() {
        return uploadStatus;
    }
    public void setUploadStatus(final UPLOAD_STATUS uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
    /**
     * Converts a server status string through byName, so an unknown value becomes UNKOWN rather
     * than failing.
     */
    public void setUploadStatusString(final String uploadStatusString) {
        this.uploadStatus = UPLOAD_STATUS.byName(uploadStatusString);
    }
    public long getOffset() {
        return offset;
    }
    public void setOffset(final long offset) {
        this.offset = offset;
    }
    public String getCtime() {
        return ctime;
    }
    public void setCtime(final String ctime) {
        this.ctime = ctime;
    }
    public String getMime() {
        return mime;
    }
    public void setMime(final String mime) {
        this.mime = mime;
    }
    public String getName() {
        return name;
    }
    public void setName(final String name) {
        this.name = name;
    }
    public long getSize() {
        return size;
    }
    public void setSize(final long size) {
        this.size = size;
    }

    /**
     * すでにサーバーに存在しているかどうか.
     * @return すでに存在する場合にtrue
     */
    public boolean isAlreadyExist() {
        return (this.uploadStatus == UPLOAD_STATUS.EXIST);
    }
    public boolean isIncompleted() {
        return (this.uploadStatus == UPLOAD_STATUS.INCOMPLETED);
    }
    @Override
    public boolean isEmpty() {
        // Empty here means only that no status is known: a model with name and size filled in but
        // status UNKOWN still reports empty.
        return (this.uploadStatus == UPLOAD_STATUS.UNKOWN);
    }

    /**
     * Parcelableインターフェース(Reader側).
     * @param in Parcel
     */
    public ObjectInfoModel(final Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; the status comes back as an
        // index into values(), so an ordinal outside the enum range throws
        // ArrayIndexOutOfBoundsException.
        this.uploadStatus = UPLOAD_STATUS.values()[in.readInt()];
        this.offset = in.readLong();
        this.ctime = in.readString();
        this.mime = in.readString();
        this.name = in.readString();
        this.size = in.readLong();
    }

    /**
     * Parcelableインターフェース(Writer側).
     * @param dest Parcel
     * @param flags フラグ
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        // The status is stored by ordinal, not by wire name, and must be non-null here, which the
        // no-argument constructor ensures.
        dest.writeInt(this.uploadStatus.ordinal());
        dest.writeLong(this.offset);
        dest.writeString(this.ctime);
        dest.writeString(this.mime);
        dest.writeString(this.name);
        dest.writeLong(this.size);
    }
}
