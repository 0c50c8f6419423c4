/*
 * Extends the cafe item model with a list of favorite cafes, which is appended to the parcel after
 * all of the parent's fields.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

public class CafeHeaderItemModel extends CafeItemModel implements Parcelable {


	private static final long serialVersionUID = 4368699389188924757L;
    private CafeListModel favoriteCafes;

	public CafeHeaderItemModel() {
		super();
		favoriteCafes = new CafeListModel();
	}

    /**
     * The inherited fields are read first, as the parent wrote them, then favoriteCafes.
     */
    public CafeHeaderItemModel(Parcel in) {
        super(in);
        // readValue uses CafeListModel's class loader to find the list's creator, and Class.cast
        // rejects any other type at this position.
        favoriteCafes = CafeListModel.class.cast(in.readValue(CafeListModel.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // favoriteCafes follows the parent's fields, in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeValue(favoriteCafes);
    }

    public void setFavoriteCafes(CafeListModel favoriteCafe) {
        this.favoriteCafes = favoriteCafe;
    }

    public CafeListModel getFavoriteCafes() {
        return favoriteCafes;
    }

	/**
	 * Declared here so that Parcel.readValue, which finds CREATOR on the written object's class,
	 * rebuilds a CafeHeaderItemModel with its favorites rather than a plain CafeItemModel.
	 */
	public static final Parcelable.Creator<CafeHeaderItemModel> CREATOR = new Parcelable.Creator<CafeHeaderItemModel>() {
		@Override
		public CafeHeaderItemModel createFromParcel(Parcel source) {
			return new CafeHeaderItemModel(source);
		}

		@Override
		public CafeHeaderItemModel[] newArray(int size) {
			return new CafeHeaderItemModel[size];
		}
	};
}
