/*
 * Holds a page of ScheduleItems plus previous and next cursor values. It can return the items
 * interleaved with date header rows, keyed on each item's start value formatted as yyyy.MM.dd. The
 * cursors are read through StringUtility.nullSafety with "0" as its second argument.
 */
package jp.quatenex.android.artist.ygfamily.model.schedule;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class SchedulePostsResult extends Result {

	private static final long serialVersionUID = -6352620406958625L;

	private List<ScheduleItems> items;

	/**
	 * Both start null and have no setter in this class.
	 */
	private String previousCursorDateTime = null;
	private String nextCursorDateTime = null;

	@Override
	public List<ScheduleItems> getItems() {
		return items;
	}

	public void setItems(List<ScheduleItems> items) {
		this.items = items;
	}

	/**
	 * Passes no seed date, so the first dated item always gets a header.
	 */
	public List<ScheduleItems> getItemsArrangedByDate(Context context) {
		return getItemsArrangedByDate(context, null);
	}

	// Inserts a title item before each item whose start date differs from the previous one
	public List<ScheduleItems> getItemsArrangedByDate(Context context, String comparedDate) {
		List<ScheduleItems> itemList = getItems();
		List<ScheduleItems> list = null;
		if (itemList != null) {
			list = new ArrayList<ScheduleItems>();
			int count = 0;

			for (ScheduleItems item : itemList) {
				String regDate = StringUtility
						.convertDisplayTime(item.getStartSchedule(), "yyyy.MM.dd");
				// Undated items get no header. Example: start days A, B, B give header A, item,
				// header B, item, item. Passing B as comparedDate still emits both headers, since
				// a header marks each change of day.
				if (regDate != null && !regDate.equals(comparedDate)) {
					comparedDate = regDate;

					ScheduleItems scheduleItem = new ScheduleItems();
					scheduleItem.setCheckTitle(true);
					scheduleItem.setTitle(StringUtility.getDateTitle(context, comparedDate));
					list.add(scheduleItem);
				}

				list.add(item);
				count++;
			}
		} else {
			// A null list stays null rather than becoming empty.
			list = itemList;
		}

		return list;
	}

	public String getPreviousCursorDateTime(){
		return StringUtility.nullSafety(previousCursorDateTime, "0");
	}

	public String getNextCursorDateTime(){
		return StringUtility.nullSafety(nextCursorDateTime, "0");
	}
}
