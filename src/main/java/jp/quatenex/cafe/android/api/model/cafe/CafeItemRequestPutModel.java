/*
 * Extends the cafe item with one extra board reference, postDefaultBoard, so a cafe's data can be
 * carried together with a default board. Instances are built empty, copied field by field from an
 * existing CafeItemModel, or rebuilt from a Parcel through CREATOR. writeToParcel appends the
 * board after everything the parent writes, and the Parcel constructor reads it back in that same
 * position after super(in).
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.cafe.android.api.model.board.BoardModel;

public class CafeItemRequestPutModel extends CafeItemModel implements Parcelable, Cloneable {
	private static final long serialVersionUID = -2976144653127570769L;

	private BoardModel postDefaultBoard;

	// ================================================================
	// Populate
	// ================================================================
	public CafeItemRequestPutModel() {
		super();
		this.postDefaultBoard = new BoardModel();
	}

	/**
	 * The implicit no-arg parent constructor runs first, then each listed field is copied through
	 * its setter. postDefaultBoard is not assigned on this path, so it starts as null rather than
	 * as the empty BoardModel the no-arg constructor creates.
	 */
	public CafeItemRequestPutModel(CafeItemModel model){

		setId(model.getId());
		setType(model.getType());
		setCategory(model.getCategory());
		setUrl(model.getUrl());
		setName(model.getName());
		setDescription(model.getDescription());
		setPublicType(model.getPublicType());
		setProfileImage(model.getProfileImage());
		setUserCount(model.getUserCount());
		setPostCount(model.getPostCount());
		setJoined(model.isJoined());
		setDeleted(model.isDeleted());
		setNewFlag(model.isNewFlag());
		setThumbnailUrl(model.getThumbnailUrl());
		setStatistics(model.getStatistics());
		setOwner(model.getOwner());
		setBoards(model.getBoards());
		setAppColorSetType(model.getAppColorSetType());
		setPrimaryLanguageCode(model.getPrimaryLanguageCode());
		setSecondlyLanguageCodes(model.getSecondlyLanguageCodes());
		setOid(model.getOid());
	}

	public CafeItemRequestPutModel(Parcel in) {
		super(in);
		// The board is read last because writeToParcel writes it after the parent's fields;
		// readValue uses BoardModel's class loader to resolve the class that was written.
		this.postDefaultBoard = (BoardModel) BoardModel.class.cast(in
				.readValue(BoardModel.class.getClassLoader()));
	}


	@Override
	public void writeToParcel(Parcel dest, int bitMask) {
		super.writeToParcel(dest, bitMask);
		dest.writeValue(postDefaultBoard);
	}

	public static final Parcelable.Creator<CafeItemRequestPutModel> CREATOR = new Parcelable.Creator<CafeItemRequestPutModel>() {
		@Override
		public CafeItemRequestPutModel createFromParcel(Parcel in) {
			return new CafeItemRequestPutModel(in);
		}

		@Override
		public CafeItemRequestPutModel[] newArray(int size) {
			return new CafeItemRequestPutModel[size];
		}
	};


	// ================================================================
	// Getter/Setter
	// ================================================================
	public BoardModel getPostDefaultBoard() {
		return postDefaultBoard;
	}

	public void setPostDefaultBoard(BoardModel postDefaultBoard) {
		this.postDefaultBoard = postDefaultBoard;
	}
}
