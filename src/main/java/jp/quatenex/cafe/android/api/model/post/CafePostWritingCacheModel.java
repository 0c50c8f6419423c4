/*
 * Holds the draft of a cafe post being written or edited, so it can be passed between Android
 * components as a Parcel or saved to and loaded from a file through Java serialization. The base
 * PostWritingCacheModel's fields go into the parcel first, followed by this class's fields in a
 * fixed order. fromPostItemModel turns an existing post into a MODIFY-mode draft.
 * fromFileCacheWithValidation loads a saved draft and marks it valid, and isObjectValid reads that
 * flag back.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import jp.quatenex.cafe.android.activity.post.MediaAttachMode;
import jp.quatenex.cafe.android.activity.post.WritePostActivity;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.helper.SerializedCacheHelper;

public class CafePostWritingCacheModel extends PostWritingCacheModel implements Serializable, Parcelable {

    /**
     * Java serialization checks this value when reading saved drafts, so changing it makes drafts
     * saved earlier fail to load.
     */
    private static final long serialVersionUID = 7594319909446499390L;

    // 작성 모드
    private WritePostActivity.Mode writeMode;
    // 타겟 카페 or 보드
    private BoardModel targetBoard;
    // 수정시 사용하는 콘텐츠 ID
    private long contentId;
    // 입력한 타이틀
    private String title;
    // 공지사항
    private boolean notice;

    public WritePostActivity.Mode getWriteMode() {
        return writeMode;
    }

    public void setWriteMode(WritePostActivity.Mode writeMode) {
        this.writeMode = writeMode;
    }

    public BoardModel getTargetBoard() {
        return targetBoard;
    }

    public void setTargetBoard(BoardModel targetBoard) {
        this.targetBoard = targetBoard;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNotice() {
        return notice;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    public CafePostWritingCacheModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, contentId, targetBoard, mode
     * ordinal, title, notice byte. Any change to one side must be mirrored in the other.
     */
    public CafePostWritingCacheModel(Parcel in) {
        super(in);
        this.contentId = in.readLong();
        this.targetBoard = in.readParcelable(getClass().getClassLoader());
        // The mode travels as an ordinal index into values(), so reordering the enum constants
        // changes what old parcels decode to. A null mode was written as 0 and comes back as the
        // first constant, not as null.
        this.writeMode = WritePostActivity.Mode.values()[in.readInt()];
        this.title = in.readString();
        this.notice = PseudoBoolean.toBoolean(in.readByte());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.contentId);
        dest.writeParcelable(this.targetBoard, flags);
        dest.writeInt(null == this.writeMode ? 0 : this.writeMode.ordinal());
        dest.writeString(this.title);
        // The boolean is stored as a single byte through PseudoBoolean, matching the readByte in
        // the Parcel constructor.
        dest.writeByte(PseudoBoolean.toByte(notice));
    }

    public static final Parcelable.Creator<CafePostWritingCacheModel> CREATOR = new Parcelable.Creator<CafePostWritingCacheModel>() {

        @Override
        public CafePostWritingCacheModel createFromParcel(Parcel source) {
            return new CafePostWritingCacheModel(source);
        }

        @Override
        public CafePostWritingCacheModel[] newArray(int size) {
            return new CafePostWritingCacheModel[size];
        }
    };

    /**
     * 修正のため変換処理
     */
    public static CafePostWritingCacheModel fromPostItemModel(PostItemModel itemModel) {
        CafePostWritingCacheModel model = new CafePostWritingCacheModel();
        model.setWriteMode(WritePostActivity.Mode.MODIFY);
        model.setTitle(itemModel.getTitle());
        model.setContentId(itemModel.getId());
        model.setTargetBoard(itemModel.getBoard());
        model.setNotice(itemModel.isNotice());
        // The media list and location are copied only when present, so otherwise the base class
        // defaults stay in place.
        if (itemModel.getMediaList() != null) {
            model.setMediaList(itemModel.getMediaList());
        }
        if (itemModel.getLocation() != null && !itemModel.getLocation().isEmpty()) {
            model.setLocation(itemModel.getLocation());
        }

        String text = itemModel.getText();

        model.setText(text);
        // Places the cursor after the last character, for example position 3 for "abc". Null or
        // empty text leaves the cursor at its default.
        if (!TextUtils.isEmpty(text)) {
            model.setTextCursorPosition(text.length());
        }

        // Clears any pending attach state, so editing starts without a half-finished camera or
        // media selection.
        model.setAttachMode(MediaAttachMode.UNDEFINED);
        model.setTempCameraPath("");	// カメラから撮影した写真パス

        return model;
    }

    public static CafePostWritingCacheModel fromFileCacheWithValidation(SerializedCacheHelper.CacheType cacheType, String targetId) {
        // The result is used only if the loaded object is a CafePostWritingCacheModel. Null or any
        // other type makes the method return null.
        Object cacheObj = SerializedCacheHelper.loadCacheFromFile(cacheType, targetId);
        CafePostWritingCacheModel model = null;
        if (cacheObj instanceof CafePostWritingCacheModel) {
            model = (CafePostWritingCacheModel) cacheObj;
            // Marking the draft valid on load is what makes isObjectValid return true for it
            // later.
            model.setValid(true);
        }

        return model;
    }

    public static boolean isObjectValid(Object cacheObj) {
        // Gives false for null and for objects of any other type, without throwing.
        if (cacheObj instanceof CafePostWritingCacheModel) {
            return ((CafePostWritingCacheModel) cacheObj).isValid();
        }
        return false;
    }
}
