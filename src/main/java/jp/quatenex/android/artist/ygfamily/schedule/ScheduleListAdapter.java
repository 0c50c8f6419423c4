/*
 * Supplies rows for the schedule list from ScheduleItems, using two kinds of row: date title rows
 * and schedule rows. Each inflated view's tag holds a Boolean telling which kind it is, so a
 * recycled view is reused only for a matching item. setItem replaces the whole list and addItem
 * appends to it, and both notify the list to redraw.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.model.schedule.ScheduleItems;

public class ScheduleListAdapter extends BaseAdapter {

	private final Context context;
	private List<ScheduleItems> itemList;
	private LayoutInflater mInflater;
	
	/**
	 * With a null list the list is not set, so the adapter reports zero rows until setItem.
	 */
	public ScheduleListAdapter(Context context, List<ScheduleItems> list) {
		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(list != null) {
			this.itemList = list;
		}
	}
	
	public void setItem(List<ScheduleItems> list) {
		itemList = list;
		notifyDataSetChanged();
	}
	/**
	 * This appends into the list object already held, so a list must have been set through the
	 * constructor or setItem first.
	 */
	public void addItem(List<ScheduleItems> list) {
		itemList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * A position outside the list leaves it unchanged, but the list is still told to redraw.
	 */
	public void setItem(int position, ScheduleItems item) {
		if(itemList != null) {
			if(position >= 0 && position < itemList.size()) {
				itemList.set(position, item);
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public ScheduleItems getItem(int position) {
		return (itemList != null && position >= 0 && position < itemList.size()) ? itemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable when items move.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(itemList != null) {
			ScheduleItems item = itemList.get(position);
			if(item != null) {
				view = convertView;
				if(view == null) {
					view = getConvertedView(item.isTitle());
				}

				if(view != null) {
					// The tag that getConvertedView set tells this view's kind. If a recycled view
					// is the other kind, it is thrown away and a new one of the right kind is
					// inflated.
					boolean possibleConvertView = (Boolean) view.getTag();
					if(item.isTitle() != possibleConvertView) {
						view = getConvertedView(item.isTitle());
					}

					TextView title = null;
					if(item.isTitle()) {
						title = (TextView) view.findViewById(R.id.dateTitle);
					} else {
						title = (TextView) view.findViewById(R.id.listTitle);
						TextView date = (TextView) view.findViewById(R.id.listDate);
						String dateTxt;
						// A whole-day item shows its place, or an empty string, where the time
						// would go. Other items show the start time formatted as "h:mm a" in the
						// US locale, for example "7:30 PM".
						boolean wholeDate = item.isWholeDaySchedule();
						if ( wholeDate ) {
							dateTxt = StringUtility.nullSafety(item.getPlace(), "");
						} else {
    						dateTxt = StringUtility.convertDisplayTime(item.getStartSchedule(), "h:mm a", Locale.US);
						}
						
						date.setText(dateTxt);

						ImageView star = (ImageView) view.findViewById(R.id.listStar);
						if (star != null) {
							if (item.isHot()) {
								star.setVisibility(View.VISIBLE);
							} else {
								star.setVisibility(View.INVISIBLE);
							}
						}
					}
					if(title != null) { 
							String titleText = item.getTitle();
							
							// An item that cannot be opened but has an id gets the closed_title
							// string put in front, giving "<closed label> <title>".
							if(!item.isOpenable() && item.getId()!=null){
								titleText = String.format(Locale.ENGLISH, "%1$s %2$s", context.getString(R.string.closed_title),titleText);
							}
							
							title.setText(titleText);
					} 
				}
			}
		}
		return view;
	}

	public View getConvertedView(boolean title) {
		View view;
		if(title) {
			// Views are inflated without a parent, and the row kind is stored as the tag for the
			// reuse check in getView.
			view = mInflater.inflate(R.layout.newinfo_list_title, null);
		} else {
			view = mInflater.inflate(R.layout.schedule_list_row, null);
		}
		view.setTag(title);
		return view;
	}
	
	@Override
	public int getCount() {
		// With no list set, the adapter reports zero rows.
		return (itemList != null) ? itemList.size() : 0;
	}

}
