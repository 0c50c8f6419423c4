/*
 * Keeps the ordered list of upload items for a post, built from an attachment adapter's local
 * items or added one at a time. Callers track progress through each item's completion flag. The
 * list can be split into completed and incomplete items, and it counts as complete when none
 * remain incomplete. Items are looked up and removed by oid with a linear first-match search. The
 * list is parceled as a typed list of UploadItemModel and can be turned into the plain list of
 * media info objects.
 */
package jp.quatenex.cafe.android.api.model.post.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.view.adapter.AttachmentThumbnailImageAdapter;

/**
 * アップロードアイテムリストモデル.
 */
public class UploadListModel extends AbstractBaseModel {
    private static final long serialVersionUID = -3731736320995619856L;

    /** Parcelable Creator定義. */
    public static final Parcelable.Creator<UploadListModel> CREATOR = new Parcelable.Creator<UploadListModel>() {
        public UploadListModel createFromParcel(final Parcel source) {
            return new UploadListModel(source);
        }

        public UploadListModel[] newArray(final int size) {
            return new UploadListModel[size];
        }
    };

    /** アップロードアイテム */
    private List<UploadItemModel> items = new ArrayList<UploadItemModel>();

    public UploadListModel() {
    }

    /* (非 Javadoc)
     * getter/setter */
    public List<UploadItemModel> getItems() {
        // Returns the live list, so changes made through it alter this model directly.
        return items;
    }

    /**
     * Builds a new list on each call holding the same item objects whose flag is set, in list
     * order; getIncompletedItems is its complement.
     */
    public List<UploadItemModel> getCompletedItems() {
        final List<UploadItemModel> completed = new ArrayList<UploadItemModel>();
        for (final UploadItemModel item : items) {
            if (item.isComplete()) {
                completed.add(item);
            }
        }
        return completed;
    }

    public List<UploadItemModel> getIncompletedItems() {
        final List<UploadItemModel> incompleted = new ArrayList<UploadItemModel>();
        for (final UploadItemModel item : items) {
            if (!item.isComplete()) {
                incompleted.add(item);
            }
        }
        return incompleted;
    }

    public void setItems(final List<UploadItemModel> items) {
        this.items = items;
    }

    /**
     * True when no item is incomplete, which includes an empty list.
     */
    public boolean isComplete() {
        return getIncompletedItems().isEmpty();
    }

    /**
     * A null or empty oid returns null without scanning; otherwise the first match wins, e.g. with
     * oids [a, b, a], findItemByOid("a") returns the item at index 0.
     */
    public UploadItemModel findItemByOid(final String oid) {
        if (!TextUtils.isEmpty(oid)) {
            int targetIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                if (oid.equals(items.get(i).getOid())) {
                    targetIndex = i;
                    break;
                }
            }
            return (targetIndex >= 0) ? items.get(targetIndex) : null;
        }
        return null;
    }

    public void add(final UploadItemModel uploadItem) {
        items.add(uploadItem);
    }

    /**
     * Only items whose media info reports local are added; others are dropped without notice.
     */
    public void addIfAppropriate(final UploadItemModel uploadItem) {
        if (uploadItem.getMediaInfo().isLocal()) {
            add(uploadItem);
        }
    }

    public void remove(final UploadItemModel uploadItem) {
        // List.remove calls UploadItemModel.equals, so this removes the first element with the
        // same non-empty oid, which need not be this exact object.
        items.remove(uploadItem);
    }

    /**
     * Uses the same search as findItemByOid and removes only the first match; an empty oid or no
     * match leaves the list unchanged.
     */
    public void removeByOid(final String targetOid) {
        if (!TextUtils.isEmpty(targetOid)) {
            int targetIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                if (targetOid.equals(items.get(i).getOid())) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex >= 0) {
                items.remove(targetIndex);
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Parcelableインターフェース(Reader側).
     * @param in Parcel
     */
    public UploadListModel(final Parcel in) {
        // Fills the list created by the field initializer, which runs before this constructor
        // body; each entry is rebuilt through UploadItemModel.CREATOR in the order it was written.
        in.readTypedList(this.items, UploadItemModel.CREATOR);
    }

    /**
     * Parcelableインターフェース(Writer側).
     * @param dest Parcel
     * @param flags フラグ
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this.items);
    }

    public static UploadListModel fromAttachmentThumbnailImageAdapter(
        final AttachmentThumbnailImageAdapter attachmentAdapter) {
        final UploadListModel uploadListModel = new UploadListModel();
        // Each local attachment becomes an item with a new oid; items are added directly,
        // bypassing addIfAppropriate.
        for (final MediaAttachmentModel mediaAttachment : attachmentAdapter.getLocalItems()) {
            uploadListModel.getItems().add(UploadItemModel.fromMediaAttachmentModel(mediaAttachment));
        }
        return uploadListModel;
    }

    /**
     * @return Item内のメディア情報リストへ移し替え
     */
    public ArrayList<MediaModel> toMediaList() {
        // Collects each item's media info in list order, so the result has exactly getCount()
        // entries.
        final ArrayList<MediaModel> mediaList = new ArrayList<MediaModel>();
        for (final UploadItemModel uploadItem : getItems()) {
            mediaList.add(uploadItem.getMediaInfo());
        }
        return mediaList;
    }
}
