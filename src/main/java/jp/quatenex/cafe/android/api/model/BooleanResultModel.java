/*
 * Holds a single yes/no API result that may be unset, and parcels it as one byte.
 */
package jp.quatenex.cafe.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.cafe.android.enums.PseudoBoolean;

public class BooleanResultModel extends AbstractBaseModel implements Parcelable {
	private static final long serialVersionUID = 3775512287430174454L;

	/**
	 * Stays null until setResult is called; null counts as empty and reads as false.
	 */
	private Boolean result;

	public BooleanResultModel() {
	}

	public BooleanResultModel(Parcel in) {
		// Reads back the one byte that writeToParcel writes, so the read and write order and count
		// must match; the inherited timestamp is not carried.
		result = PseudoBoolean.toBoolean(in.readByte());
	}

	public static final Parcelable.Creator<BooleanResultModel> CREATOR = new Parcelable.Creator<BooleanResultModel>() {
		public BooleanResultModel createFromParcel(Parcel source) {
			return new BooleanResultModel(source);
		}

		public BooleanResultModel[] newArray(int size) {
			return new BooleanResultModel[size];
		}
	};

	public void writeToParcel(Parcel dest, int bitMask) {
		dest.writeByte(PseudoBoolean.toByte(result));
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean isResultTrue() {
		return null == result ? false : result.booleanValue();
	}

	@Override
	public boolean isEmpty() {
		return null == result;
	}

}
