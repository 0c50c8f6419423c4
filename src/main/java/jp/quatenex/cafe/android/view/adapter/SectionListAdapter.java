/*
 * Wraps a SectionLinkableAdapter and inserts a header row before each run of items that share a
 * section, so a list view shows grouped rows. updateSessionCache walks the wrapped adapter and
 * builds two ordered maps from list positions to sections and to wrapped positions; every position
 * lookup goes through these maps. When the wrapped adapter changes, its observer rebuilds the maps
 * and then notifies this adapter's own observers. The from mode picks how sections are compared
 * and drawn: category headers for the category list, and cafe headers otherwise.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.cafe.CategoryItemModel;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.cafe.android.enums.CategoryCodes;
import jp.quatenex.cafe.android.util.DeviceSpecificUtils;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.common.android.widget.SectionListView;

public class SectionListAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener {

	public static final int FROM_CATEGORY_LIST = 0;
	public static final int FROM_PARTICIPATED_CAFE_POST = 1;
	public static final int FROM_ELSE = 2;

	/**
	 * Returned by getNextSectionPostion when no later section exists.
	 */
	public static final int LAST_KEY_VALUE = -1;
	
	protected final LayoutInflater inflater;
	private final SectionLinkableAdapter linkedAdapter;
	private AdapterView.OnItemClickListener linkedListener;
	/**
	 * Registered on the wrapped adapter in the constructor. It notifies through the BaseAdapter
	 * methods because this class's notifyDataSetChanged forwards to the wrapped adapter, so
	 * calling it here would run this observer again without end.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			super.onChanged();
			linkedAdapter.recalculatePostItemList();
			updateSessionCache();
			SectionListAdapter.super.notifyDataSetChanged();
		}
		
		public void onInvalidated() {
			super.onInvalidated();
			SectionListAdapter.super.notifyDataSetInvalidated();
		}
	};

	/**
	 * Both maps are keyed by list position and filled in ascending order, so iterating them visits
	 * positions top to bottom; the lookups below rely on that order.
	 */
	private final Map<Integer, SectionListView.Section> sectionPositions = new LinkedHashMap<Integer, SectionListView.Section>();
	private final Map<Integer, Integer> itemPositions = new LinkedHashMap<Integer, Integer>();
	private int viewTypeCount;
	/**
	 * The wrapped adapter uses types 0 to n-1, so sections take type n, and getViewTypeCount
	 * reports n+1.
	 */
	private int sectionItemViewType = 0;
	private View topSectionView;
	private int from = FROM_ELSE;

	public SectionListAdapter(LayoutInflater inflater, SectionLinkableAdapter linkedAdapter) {
		this(inflater, linkedAdapter, FROM_ELSE);
	}

	public SectionListAdapter(LayoutInflater inflater, SectionLinkableAdapter linkedAdapter, int from) {
		this.linkedAdapter = linkedAdapter;
		sectionItemViewType = linkedAdapter.getViewTypeCount();
		viewTypeCount = linkedAdapter.getViewTypeCount() + 1;
		this.inflater = inflater;
		this.from = from;
		linkedAdapter.registerDataSetObserver(dataSetObserver);
		updateSessionCache();
	}

	/**
	 * A null previous section matches only a null new one; in category mode sections are compared
	 * by category id, otherwise by section id.
	 */
	private boolean isTheSame(final SectionListView.Section previousSection, final SectionListView.Section newSection) {
		if (previousSection == null) {
			return newSection == null;
		} else {
			if (from == SectionListAdapter.FROM_CATEGORY_LIST) {
				return previousSection.getCategory().getId() == newSection.getCategory().getId();
			} else {
				return previousSection.getId() == newSection.getId();
			}
		}
	}

	/**
	 * Example with wrapped items in sections A, A, B: A goes to position 0 and its items to
	 * positions 1 and 2, then B goes to position 3 and its item to position 4, giving 5 rows.
	 * Items with a null section get no header and stay under the previous one.
	 */
	private synchronized void updateSessionCache() {
		Logger.d("[SectionListAdapter.updateSessionCache()] Thread Name = " + Thread.currentThread().getName());
		Logger.d("updateSessionCache++");
		int sectionCounter = 0;
		sectionPositions.clear();
		itemPositions.clear();
		SectionListView.Section currentSection = null;
		final int count = linkedAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final SectionListView.SectionItem item = (SectionListView.SectionItem) linkedAdapter.getItem(i);
			SectionListView.Section itemSection = item.getSection();
			if (itemSection != null && !isTheSame(currentSection, itemSection)) {
				sectionCounter++;
				sectionPositions.put(Integer.valueOf(sectionCounter - 1), itemSection);
				currentSection = itemSection;
			}
			itemPositions.put(Integer.valueOf(sectionCounter), Integer.valueOf(i));
			sectionCounter++;
		}
		Logger.d("--updateSessionCache");
	}

	public synchronized int getCount() {
		// Headers plus items; an empty wrapped adapter gives 0.
		return sectionPositions.size() + itemPositions.size();
	}

	public synchronized int getItemPosition(int position) {
		return getLinkedPosition(position);
	}

	public synchronized Object getItem(int position) {
		// Item positions are translated to wrapped positions; a position that is in neither map
		// yields a null Integer.
		return isSection(position) ? sectionPositions.get(position) : linkedAdapter.getItem(getLinkedPosition(position));
	}

	public synchronized Object getItemByLinkedPosition(int linkedPosition) {
		return linkedAdapter.getItem(linkedPosition);
	}

	public synchronized boolean isSection(int position) {
		return sectionPositions.containsKey(position);
	}

	public synchronized String getSectionName(int position) {
		return isSection(position) ? sectionPositions.get(position).getText() : null;
	}

	public long getItemId(int position) {
		// Headers use the section's hash code as their id.
		return isSection(position) ? sectionPositions.get(position).hashCode() : linkedAdapter.getItemId(getLinkedPosition(position));
	}

	public Integer getLinkedPosition(int position) {
		return itemPositions.get(position);
	}

	/**
	 * Returns the first header position whose section id matches, or -1 when none does.
	 */
	public int findPositionBySectionId(long sectionId) {
		int answer = -1;
		for (Map.Entry<Integer, SectionListView.Section> entry : sectionPositions.entrySet()) {
			int pos = entry.getKey();
			SectionListView.Section section = entry.getValue();
			if (section.getId() == sectionId) {
				answer = pos;
				break;
			}
		}
		return answer;
	}

	public int getItemViewType(int position) {
		return isSection(position) ? sectionItemViewType : linkedAdapter.getItemViewType(getLinkedPosition(position));
	}

	public int getItemViewTypeOfSection() {
		return sectionItemViewType;
	}

	/**
	 * Returns the header position that follows the given one in the map; if the position is not a
	 * header or is the last one, the result is -1.
	 */
	public int getNextSectionPostion(int position) {
		int nextkey = SectionListAdapter.LAST_KEY_VALUE;
		boolean skipCurrentPosition = false;
		for (Map.Entry<Integer, SectionListView.Section> entry : sectionPositions.entrySet()) {
			if (entry.getKey() == position) {
				skipCurrentPosition = true;
				continue;
			} else if (skipCurrentPosition) {
				nextkey = entry.getKey();
				break;
			} // else if
		} // for
		return nextkey;
	}

	/**
	 * A recycled view arrives only for a matching view type, so a non-null convertView is already
	 * a header of this mode.
	 */
	private View getSectionView(View convertView, SectionListView.Section section) {
		View theView = convertView;
		if (theView == null)
			if (from == FROM_CATEGORY_LIST) {
				theView = createCategorySectionView();
			} else
				theView = createNewSectionView();

		updateSectionView(section, theView);

		return theView;
	}

	protected void updateSectionView(SectionListView.Section section, View sectionView) {
		if (from == FROM_CATEGORY_LIST) {
			CategorySectionViewHolder holder = (CategorySectionViewHolder) sectionView.getTag();
			CategoryItemModel category = section.getCategory();

			holder.categoryImageView.setImageResource(CategoryCodes.getCategoryResourceId((int) category.getId()));
			holder.categoryTextView.setText(category.getName());
		} else {
			sectionView.setBackgroundResource(GraphicUtils.getCafeColourBandImageId(section.getType()));
			SectionViewHolder holder = (SectionViewHolder) sectionView.getTag();

			if (holder != null) {
				holder.cafeNameView.setText(section.getText());
				// The lock icon shows only for private cafes; participated-post mode swaps the
				// arrow for the confirm button.
				holder.lockView.setVisibility(section.cafe.getPublicType() == CafePublicType.PRIVATE ? View.VISIBLE : View.GONE);
				if (from == FROM_PARTICIPATED_CAFE_POST) {
					holder.arrowView.setVisibility(View.GONE);
					holder.confirmView.setVisibility(View.VISIBLE);
				} else {
					holder.arrowView.setVisibility(View.VISIBLE);
					holder.confirmView.setVisibility(View.GONE);
				}
			}
		}
	}

	protected View createNewSectionView() {
		View sectionView = inflater.inflate(R.layout.list_item_section, null);
		sectionView.setTag(SectionViewHolder.newHolder(sectionView));
		return sectionView;
	}

	protected View createCategorySectionView() {
		View sectionView = inflater.inflate(R.layout.list_item_category_section_item, null);
		sectionView.setTag(CategorySectionViewHolder.newHolder(sectionView));
		return sectionView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Headers are drawn here, and every other position is delegated to the wrapped adapter at
		// its translated position.
		return isSection(position) ? getSectionView(convertView, sectionPositions.get(position)) : linkedAdapter.getView(getLinkedPosition(position), convertView,
				parent);
	}

	public int getViewTypeCount() {
		return viewTypeCount;
	}

	public boolean hasStableIds() {
		return linkedAdapter.hasStableIds();
	}

	public boolean isEmpty() {
		return linkedAdapter.isEmpty();
	}

	/**
	 * Observers are notified of the linked adapter's change events after the position maps are rebuilt.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

	public boolean areAllItemsEnabled() {
		return linkedAdapter.areAllItemsEnabled();
	}

	public boolean isEnabled(int position) {
		// Headers are always enabled, so clicks on them reach onItemClick.
		return isSection(position) ? true : linkedAdapter.isEnabled(getLinkedPosition(position));
	}

	static class CategorySectionViewHolder {
		private ImageView categoryImageView;
		private TextView categoryTextView;

		static CategorySectionViewHolder newHolder(View v) {
			CategorySectionViewHolder holder = new CategorySectionViewHolder();
			holder.categoryImageView = (ImageView) v.findViewById(R.id.category_image);
			holder.categoryTextView = (TextView) v.findViewById(R.id.category_name);
			return holder;
		}

	}

	static class SectionViewHolder {

		TextView cafeNameView;
		ImageView lockView;
		ImageView arrowView;
		Button confirmView;

		static SectionViewHolder newHolder(View v) {
			SectionViewHolder holder = new SectionViewHolder();
			holder.cafeNameView = (TextView) v.findViewById(R.id.cafeName);
			holder.lockView = (ImageView) v.findViewById(R.id.locked);
			holder.arrowView = (ImageView) v.findViewById(R.id.arrow);
			holder.confirmView = (Button) v.findViewById(R.id.confirmBtn);

			DeviceSpecificUtils.adjustTypeface(holder.cafeNameView);
			return holder;
		}
	}

	protected void sectionClicked(String name) {

	}

	/**
	 * Header clicks go to sectionClicked, which does nothing unless a subclass overrides it; item
	 * clicks reach the linked listener with the wrapped position.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isSection(position)) {
			sectionClicked(getSectionName(position));
		} else {
			if (linkedListener != null) {
				linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
			}
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.linkedListener = listener;
	}

	public synchronized void clear() {
		linkedAdapter.clear();
	}

	public void notifyDataSetChanged() {
		// This runs dataSetObserver, which rebuilds the position maps and then notifies this
		// adapter's observers.
		linkedAdapter.notifyDataSetChanged();
	}

	/**
	 * Created lazily once and reused; it is never placed in the list rows.
	 */
	public synchronized View getTopSectionView() {
		if (topSectionView == null) {
			if (from == FROM_CATEGORY_LIST) {
				topSectionView = createCategorySectionView();
			} else
				topSectionView = createNewSectionView();
		}

		return topSectionView;
	}

	/*
	 * Checking SectionView : If the first visible item is a section-view, make a fake section view to show.
	 */
	public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
		// Applies each header at or above the first visible row in turn, so the top view ends up
		// showing the nearest such section.
		for (Map.Entry<Integer, SectionListView.Section> entry : sectionPositions.entrySet()) {
			if (entry.getKey() <= firstVisibleItem) {
				updateSectionView(entry.getValue(), getTopSectionView());
			} else {
				break;
			}
		}
	}

	public void restoreBitmap() {
		linkedAdapter.restoreBitmap();
	}

	public void releaseBitmap() {
		linkedAdapter.releaseBitmap();
	}
	
	/**
	 * Relies on ascending key order: keeps the last header position not greater than reqPos.
	 */
	public SectionListView.Section findNearestSectionUpward(int reqPos) {
		SectionListView.Section result = null;
		for (int sectionPos : sectionPositions.keySet()) {
			if (sectionPos > reqPos) {
				break;
			} else {
				result = sectionPositions.get(sectionPos);
			}
		}
		
		// When reqPos lies above every header, the first section is used; it stays null only when
		// there are no sections at all.
		if (result == null) {
			if (sectionPositions.isEmpty()) {
				result = null;
			} else {
				result = sectionPositions.values().iterator().next();
			}
		}
		return result;
	}

}
