/*
 * Plain field-backed AwareCursor in which a cursor value of 0 means that direction is absent.
 */
package jp.quatenex.cafe.android.api.model;

import java.util.List;

public class DefaultAwareCursor implements AwareCursor {
	
	/**
	 * The fields are package-private and start at 0 and null, and setItems stores the caller's
	 * list by reference.
	 */
	long previousCursor;
	
	long nextCursor;

	long foldedCursor;
	
	List<AwareId> items;

	@Override
	public long getPreviousCursor() {
		return previousCursor;
	}

	@Override
	public void setPreviousCursor(long previousCursor) {
		this.previousCursor = previousCursor;
	}

	@Override
	public boolean hasPrevious() {
		return 0 != previousCursor;
	}
	
	@Override
	public long getNextCursor() {
		return nextCursor;
	}

	@Override
	public void setNextCursor(long nextCursor) {
		this.nextCursor = nextCursor;
	}

	@Override
	public boolean hasMore() {
		// For example, a nextCursor of 0 gives false and a nextCursor of 37 gives true.
		return 0 != nextCursor;
	}

	@Override
	public long getFoldedCursor() {
		return foldedCursor;
	}

	@Override
	public void setFoldedCursor(long foldedCursor) {
		this.foldedCursor = foldedCursor;
	}

	@Override
	public boolean hasFolded() {
		return 0 != foldedCursor;
	}
	
	@Override
	public List<AwareId> getItems() {
		return items;
	}

	@Override
	public void setItems(List<AwareId> items) {
		this.items = items;
	}
}
