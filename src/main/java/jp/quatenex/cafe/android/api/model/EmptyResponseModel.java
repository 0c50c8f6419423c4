/*
 * Model for a response with no payload: it always reports empty and writes nothing to a Parcel.
 */
package jp.quatenex.cafe.android.api.model;

import android.os.Parcel;

public class EmptyResponseModel extends AbstractBaseModel {

	private static final long serialVersionUID = -5793897211376926331L;

	public EmptyResponseModel() {
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
