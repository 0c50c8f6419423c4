/*
 * Format strings and page sizes for schedule post requests. Each template takes its path segments
 * first and a fetch size, and the MORE variants add cursor values so a later page can continue
 * from an earlier one.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

public class ScheduleConstant {
	public static final String LIST_API = "%s/%s/schedule/posts?timestampCursor=4102411584662&directionType=P&fetchSize=%d";
	public static final String LIST_MORE_API = "%s/%s/schedule/posts?cursor=%s&timestampCursor=%s&directionType=P&fetchSize=%d";
	public static final int LIST_COUNT = 20;
	public static final String NEWEST_API = "%s/artist/schedule/posts/fromToday?cursor=%s&fetchSize=%d";
	public static final String NEWEST_MORE_API = "%s/artist/schedule/posts/fromToday?cursor=%s&fetchSize=%d&timestampCursor=%s";
	public static final int NEWEST_LIST_COUNT = 50;
}
