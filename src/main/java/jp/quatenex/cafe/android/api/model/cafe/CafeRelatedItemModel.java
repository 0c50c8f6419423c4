/*
 * A cafe item that also carries a CafeListModel of related cafes, so that the whole group can sit
 * in a list as one entry. CafeListModel's streaming populate creates one with id -99999 and places
 * it near the front of its items. Parcelling writes the parent's fields first and then appends
 * relatedCafes with writeValue.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

public class CafeRelatedItemModel extends CafeItemModel implements Parcelable {

    private static final long serialVersionUID = 4368699389188924757L;
    private CafeListModel relatedCafes;

    public static final Parcelable.Creator<CafeRelatedItemModel> CREATOR = new Creator<CafeRelatedItemModel>() {

        @Override
        public CafeRelatedItemModel[] newArray(int size) {
            return new CafeRelatedItemModel[size];
        }

        @Override
        public CafeRelatedItemModel createFromParcel(Parcel source) {
            return new CafeRelatedItemModel(source);
        }
    };

    public CafeRelatedItemModel() {
        super();

        relatedCafes = new CafeListModel();
    }

    /**
     * Reads the inherited fields, then relatedCafes, as writeToParcel writes them. The two methods
     * must stay in step.
     */
    public CafeRelatedItemModel(Parcel in) {
        super(in);

        relatedCafes = (CafeListModel) CafeListModel.class.cast(in
                .readValue(CafeListModel.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Because writeValue is used, the nested list goes through CafeListModel's own
        // writeToParcel and is rebuilt through its CREATOR.
        dest.writeValue(relatedCafes);
    }

    public void setRelatedCafes(CafeListModel favoriteCafe) {
        this.relatedCafes = favoriteCafe;
    }

    public CafeListModel getRelatedCafes() {
        return this.relatedCafes;
    }
}
