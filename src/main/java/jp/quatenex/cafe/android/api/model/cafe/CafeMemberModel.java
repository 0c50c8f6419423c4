/*
 * Pairs one cafe's item data with a search list model so that both can be handed between Android
 * components as a single Parcelable. writeToParcel writes the cafe item and then the search list
 * with writeValue, and the Parcel constructor reads them back in that order through readValue.
 * Changing the order in one place but not the other would give each field the wrong object.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.cafe.android.api.model.user.SearchListModel;

public class CafeMemberModel implements Parcelable, Cloneable {

    private CafeItemModel cafeItemModel;
    private SearchListModel  searchListModel;

    // ================================================================
    // Populate
    // ================================================================
    public CafeMemberModel() {
        this.cafeItemModel = new CafeItemModel();
        this.searchListModel = new SearchListModel();
    }

    /**
     * Both references are stored as given. A null one is parcelled as a null marker by writeValue
     * and comes back as null from readValue.
     */
    public CafeMemberModel(CafeItemModel cafeItem, SearchListModel searchList) {
        this.cafeItemModel = cafeItem;
        this.searchListModel = searchList;
    }

    public CafeMemberModel(Parcel in) {
        this.cafeItemModel = (CafeItemModel) CafeItemModel.class.cast(in
                .readValue(CafeItemModel.class.getClassLoader()));
        this.searchListModel = (SearchListModel) SearchListModel.class.cast(in
                .readValue(SearchListModel.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int bitMask) {

        dest.writeValue(this.cafeItemModel);
        dest.writeValue(this.searchListModel);
    }

    public static final Parcelable.Creator<CafeMemberModel> CREATOR = new Creator<CafeMemberModel>() {

        @Override
        public CafeMemberModel[] newArray(int size) {
            return new CafeMemberModel[size];
        }

        @Override
        public CafeMemberModel createFromParcel(Parcel source) {
            return new CafeMemberModel(source);
        }
    };

    public CafeItemModel getCafeItem() {
        return this.cafeItemModel;
    }

    public void setCafeItem(CafeItemModel model) {
        this.cafeItemModel = model;
    }

    public SearchListModel getSearchList() {
        return this.searchListModel;
    }

    /**
     * Replaces the model that getSearchList returns.
     */
    public void setItems(SearchListModel model) {
        this.searchListModel = model;
    }

    // ================================================================
    // Clone
    // ================================================================
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies only the two references, so the clone shares its CafeItemModel and
        // SearchListModel with the original.
        CafeMemberModel myObj = (CafeMemberModel) super.clone();
        return myObj;
    }

}
