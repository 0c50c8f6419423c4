package jp.quatenex.cafe.android.api.model;

/**
 * Cursors are strings here, unlike the long cursors of AwareCursor; treat null and empty alike.
 */
public interface INavigableCursorModel {

	/**
	 * previous cursor를 리턴한다. 1번째 페이지이면 null 또는 ""
	 */
	String getPreviousCursor();
	
	/**
	 * next cursor를 리턴한다. 마지막 페이지이면 null 또는 ""
	 */
	String getNextCursor();
}
