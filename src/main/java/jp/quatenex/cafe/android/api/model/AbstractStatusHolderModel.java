/*
 * Shared state of server objects with a status and two times. It offers a no-argument constructor,
 * a copy constructor and a Parcel constructor that reads back exactly what writeToParcel wrote.
 * The status is kept non-null through its default and setStatus.
 */
package jp.quatenex.cafe.android.api.model;

import android.os.Parcel;

import jp.quatenex.cafe.android.enums.CafeObjectStatus;

/**
 * Base for models that carry a status and creation/modification times. Subclasses write this
 * part first in writeToParcel and read it first through super(in).
 */
public abstract class AbstractStatusHolderModel extends AbstractBaseModel {
	private static final long serialVersionUID = 2317760532264011847L;

	private CafeObjectStatus status = CafeObjectStatus.NORMAL;
	private long created;
	private long modified;

	public AbstractStatusHolderModel() {
	}

	/**
	 * Reads in write order: status name, created, modified. valueOf throws for a name that is not
	 * a constant, and a null name throws as well.
	 */
	public AbstractStatusHolderModel(Parcel in) {
		status = CafeObjectStatus.valueOf(in.readString());
		created = in.readLong();
		modified = in.readLong();
	}

	public AbstractStatusHolderModel(AbstractStatusHolderModel source) {
		this.status = source.getStatus();
		this.created = source.getCreated();
		this.modified = source.getModified();
		// Also carries over the base model's timestamp.
		setTimestamp(source.getTimestamp());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The constant's name is written, so the reading side must have a constant with that exact
		// name.
		dest.writeString(status.name());
		dest.writeLong(created);
		dest.writeLong(modified);
	}

	/**
	 * Never null: an unset or null status reads as NORMAL.
	 */
	public CafeObjectStatus getStatus() {
		return status;
	}

	public void setStatus(CafeObjectStatus status) {
		this.status = null == status ? CafeObjectStatus.NORMAL : status;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	/**
	 * True while neither time has been set, as on a fresh instance.
	 */
	@Override
	public boolean isEmpty() {
		return 0 == created && 0 == modified;
	}
}
