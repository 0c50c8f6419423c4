/*
 * Paging contract that holds previous, next and folded cursor values, each with a presence check,
 * plus the list of identified items on the current page.
 */
package jp.quatenex.cafe.android.api.model;

import java.util.List;

public interface AwareCursor {

	long getPreviousCursor();
	
	void setPreviousCursor(long previousCursor);
	
	boolean hasPrevious();

	long getNextCursor();
	
	void setNextCursor(long nextCursor);

	boolean hasMore();
	
	long getFoldedCursor();
	
	void setFoldedCursor(long foldedCursor);

	boolean hasFolded();
	
	List<AwareId> getItems();
	
	void setItems(List<AwareId> items);
	
}
