/*
 * One entry of a slide menu, carrying a type, a display name, an action string, an attached model
 * and a checked flag, and passed between components as a Parcelable. equals looks only at
 * displayname and action, so entries differing only in type, model or checked state count as the
 * same. Parceling writes type name, displayname, action, model and checked byte in that order, and
 * the Parcel constructor reads them back in the same order.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.enums.SlidemenuType;

public class SlidemenuModel implements Parcelable {

    public static final Parcelable.Creator<SlidemenuModel> CREATOR = new Parcelable.Creator<SlidemenuModel>() {
        @Override
        public SlidemenuModel createFromParcel(final Parcel in) {
            return new SlidemenuModel(in);
        }

        @Override
        public SlidemenuModel[] newArray(final int size) {
            return new SlidemenuModel[size];
        }
    };

    private SlidemenuType type;
    private String displayname;
    private String action;
    private AbstractBaseModel model;
    private boolean isChecked;

    public SlidemenuModel() {
        // Fills every field with a non-null default, including an empty CafeListModel, so getters
        // and equals can be used right after construction.
        this(SlidemenuType.UNDEFINED, "", "", new CafeListModel(), false);
    }

    public SlidemenuModel(final SlidemenuType type, final String displayname, final String action, final AbstractBaseModel model, final boolean isChecked) {
        this.type = type;
        this.displayname = displayname;
        this.action = action;
        this.model = model;
        this.isChecked = isChecked;
    }

    public SlidemenuModel(final Parcel in) {
        // Reads back the string written by type.toString(); Enum.valueOf needs it to be the exact
        // constant name or it throws IllegalArgumentException.
        type = SlidemenuType.valueOf(in.readString());
        displayname = in.readString();
        action = in.readString();
        // readValue rebuilds whatever writeValue stored, using this class loader to find its
        // class; Class.cast passes null through and throws ClassCastException for a value that is
        // not an AbstractBaseModel.
        model = AbstractBaseModel.class.cast(in.readValue(AbstractBaseModel.class.getClassLoader()));
        // Turns the byte written by PseudoBoolean.toByte back into the checked flag.
        isChecked = PseudoBoolean.toBoolean(in.readByte());
    }

    public SlidemenuType getType() {
        return type;
    }

    public void setType(final SlidemenuType type) {
        this.type = type;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(final String displayname) {
        this.displayname = displayname;
    }

    /**
     * Writes the same displayname field as setDisplayname but rejects null, which keeps equals
     * from failing on this side.
     */
    public void setCategory(final String category) throws IllegalArgumentException {
        if (category == null) {
            throw new IllegalArgumentException("category must not be null");
        }
        displayname = category;
    }

    public String getAction() {
        return action;
    }

    /**
     * Stores null as "" so getAction stays non-null for equals.
     */
    public void setAction(final String action) {
        if (action == null) {
            this.action = "";
        } else {
            this.action = action;
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(final boolean isChecked) {
        this.isChecked = isChecked;
    }

    public AbstractBaseModel getModel() {
        return model;
    }

    /**
     * Takes only a CafeListModel, even though the field and getModel use the wider
     * AbstractBaseModel.
     */
    public void setModel(final CafeListModel favoriteCafeList) {
        model = favoriteCafeList;
    }

    @Override
    public boolean equals(final Object o) {
        // Starts true and is cleared only in the two mismatch branches.
        boolean ret = true;
        if (this == o) {
            ret = true;
        } else if (!(o instanceof SlidemenuModel)) {
            ret = false;
        } else {
            // Entries with displayname "Favorites" and action "" are equal whatever their type,
            // model or checked state; a null displayname or action on this side throws
            // NullPointerException.
            SlidemenuModel lhs = (SlidemenuModel) o;

            // Compared by displayname and action string.
            if (!getDisplayname().equals(lhs.getDisplayname())
                    || !getAction().equals(lhs.getAction())) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" +
        "displayname=" + displayname +
        ", action=" + action +
        "]";
    }

    // ----[ Implements Parcelable interface ]---------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(type.toString());
        dest.writeString(displayname);
        dest.writeString(action);
        // writeValue records the value's kind along with its data, which is what lets readValue in
        // the Parcel constructor restore the model without knowing its class.
        dest.writeValue(model);
        dest.writeByte(PseudoBoolean.toByte(isChecked));
    }
}
