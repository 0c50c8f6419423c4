/*
 * A lightweight cafe summary with id, name, thumbnail url, color set type, public type, selection
 * flag and load status, built from a CafeItemModel by fromCafeItemModel. Identity rests on cafeId
 * alone: equals and hashCode use only it, so two instances with the same id but different names or
 * states are equal and share a slot in sets and maps. It also tells image loading which storage to
 * use, based on whether oid is empty, and gives the thumbnail url as the base url for every image
 * type.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.text.TextUtils;

import jp.quatenex.cafe.android.api.model.StorageTypeDetectable;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.StorageType;

public class LightCafeModel implements StorageTypeDetectable {
    public  enum LoadStatus {
        NOT_LOADED,
        LOADING,
        LOADED
    }

    /**
     * Defaults to 0, so any instances whose id was never set compare equal to one another.
     */
    long cafeId  = 0L;
    String cafeName = "";
    String cafeThumbnailUrl;
    int appColorSetType;
    CafePublicType publicType;
    /**
     * Begins as NOT_LOADED; fromCafeItemModel sets neither this nor isSelected, so copies start
     * unloaded and unselected.
     */
    LoadStatus loadStatus = LoadStatus.NOT_LOADED;
    boolean isSelected;
    String oid;

    public long getCafeId() {
        return cafeId;
    }

    public void setCafeId(final long cafeId) {
        this.cafeId = cafeId;
    }

    public String getCafeName() {
        return cafeName;
    }

    public void setCafeName(final String cafeName) {
        this.cafeName = cafeName;
    }

    public String getCafeThumbnailUrl() {
        return cafeThumbnailUrl;
    }

    public void setCafeThumbnailUrl(final String cafeThumbnailUrl) {
        this.cafeThumbnailUrl = cafeThumbnailUrl;
    }

    public int getAppColorSetType() {
        return appColorSetType;
    }

    public void setAppColorSetType(final int appColorSetType) {
        this.appColorSetType = appColorSetType;
    }

    public CafePublicType getPublicType() {
        return publicType;
    }

    public void setPublicType(final CafePublicType publicType) {
        this.publicType = publicType;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(final LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(final boolean selected) {
        isSelected = selected;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(final String oid) {
        this.oid = oid;
    }


    @Override
    public boolean equals(final Object o) {
        // ID should be uniq.
        return (o instanceof LightCafeModel)
                && cafeId == ((LightCafeModel) o).getCafeId();

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, keeping it consistent
        // with the id-only equals: id 5 gives 5, and id 1L << 32 gives 1.
        return (int) (cafeId ^ (cafeId >>> 32));
    }

    /**
     * Copies fields straight from cafeItem, which must not be null; the name and url are taken as
     * given, so a null name replaces the "" default.
     */
    public static LightCafeModel fromCafeItemModel(final CafeItemModel cafeItem) {
        LightCafeModel lCafe = new LightCafeModel();
        lCafe.cafeId = cafeItem.getId();
        lCafe.cafeName = cafeItem.getName();
        lCafe.cafeThumbnailUrl = cafeItem.getProfileImage();
        lCafe.oid = cafeItem.getOid();
        lCafe.publicType = cafeItem.getPublicType();
        lCafe.appColorSetType = cafeItem.getAppColorSetType();

        return lCafe;
    }

    @Override
    public StorageType getImageStorageType() {
        // TextUtils.isEmpty treats null and "" alike, so an unset oid selects KAZE and any
        // non-empty oid selects OBS.
        return TextUtils.isEmpty(getOid()) ? StorageType.KAZE : StorageType.OBS;
    }

    @Override
    public String getImageBaseUrl(final DownloadImageType type) {
        // The requested image type is ignored; every type resolves to the same thumbnail url.
        return cafeThumbnailUrl;
    }
}
