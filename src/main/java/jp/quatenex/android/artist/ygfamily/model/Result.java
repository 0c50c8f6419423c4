/*
 * Abstract page of items shared by paged responses, with next and previous cursor strings and a
 * shallow clone.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;
import java.util.List;

public abstract class Result implements Serializable, Cloneable {

	private static final long serialVersionUID = 2116220432419716864L;
	
	/**
	 * Public, unlike previousCursor, so it can be read or written directly as well as through
	 * getNextCursor.
	 */
	public String nextCursor;
	private String previousCursor;

	public abstract List getItems();

	public String getNextCursor() {
		return nextCursor;
	}

	public String getPreviousCursor() {
		return previousCursor;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// shallow clone
		return super.clone();
	}
}
