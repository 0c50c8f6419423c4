/*
 * Shows a list of categories, each with an icon, a name and a selected state. The list given to
 * the constructor is kept as it is, so add, addAll and clear change the caller's list too. getView
 * reuses rows through a holder kept in the row's tag. It takes the name from CategoryCodes for the
 * category id and the icon from the show order, falling back to the category's own name when the
 * show order has no icon of its own. selectedIndex marks one row and can be read back by the
 * caller.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.cafe.CategoryItemModel;
import jp.quatenex.cafe.android.enums.CategoryCodes;

public class CategoryListAdapter extends BaseAdapter {
	private List<CategoryItemModel> items;
	private LayoutInflater inflater;
	/**
	 * It is not set in the constructor, so it starts at Java's default of 0 and the first row is
	 * selected.
	 */
	private int selectedIndex;
	
	public CategoryListAdapter(Context context, List<CategoryItemModel> categories) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, not copied. A null list makes getCount throw a
		// NullPointerException on first use.
		this.items = categories;
	}
	
	/**
	 * Not bounds-checked, and no refresh is triggered here.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public void add(CategoryItemModel item) {
		items.add(item);
	}

	public void addAll(List<CategoryItemModel> items) {
		this.items.addAll(items);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CategoryItemModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View row = convertView;
		CategoryItemViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = this.inflater;
			row = inflater.inflate(R.layout.list_item_category_list, null);
			holder = new CategoryItemViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (CategoryItemViewHolder) row.getTag();
		}
		
		CategoryItemModel category = items.get(position);
		
		// The category id is narrowed to int before the CategoryCodes lookup. The default branch
		// below may overwrite this text.
		holder.getCategoryNameTextView().setText(CategoryCodes.getCategoryStringId((int) (category.getId())));

		// Show orders 1 to 9 map to the icons one number higher, genre02 to genre10. Any other
		// value, including 0, falls to the default branch. That branch also uses genre10 and
		// replaces the code-based name with the category's own name. For example, show order 4
		// gives genre05 with the looked-up name, while show order 12 gives genre10 with getName().
		switch( category.getShowOrder() )
		{
		case 1:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre02);
			break;
		case 2:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre03);
			break;
		case 3:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre04);
			break;
		case 4:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre05);
			break;
		case 5:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre06);
			break;
		case 6:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre07);
			break;
		case 7:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre08);
			break;
		case 8:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre09);
			break;
		case 9:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre10);
			break;
		default:
			holder.getCategoryImage().setImageResource(R.drawable.settings_genre10);
			holder.getCategoryNameTextView().setText(category.getName());
			break;
		}

		// Both branches set the state explicitly, because a recycled row keeps whatever selection
		// it was last bound with.
		if (position == selectedIndex) {
			holder.getCategoryLayout().setSelected(true);
			holder.getCategorySelectButton().setSelected(true);
		} else {
			holder.getCategoryLayout().setSelected(false);
			holder.getCategorySelectButton().setSelected(false);
		}
		// The position is stored on the layout, so the code handling that layout can tell which
		// row it is.
		holder.getCategoryLayout().setTag(position);
		return row;
	}
	
	/**
	 * Each getter looks up its child view once and caches it for later binds of the same row.
	 */
	private class CategoryItemViewHolder {
		private final LinearLayout baseView;
		private LinearLayout categoryLayout;
		private TextView categoryNameTextView;
		private ImageView categorySelectButton;
		private ImageView categoryImage;
		
		public CategoryItemViewHolder(View baseView) {
			this.baseView = (LinearLayout) baseView;
		}
		
		public LinearLayout getCategoryLayout() {
			if (categoryLayout == null) {
				categoryLayout = (LinearLayout) baseView.findViewById(R.id.categoryLayout);
			}
			return categoryLayout;
		}
		
		public TextView getCategoryNameTextView() {
			if (categoryNameTextView == null) {
				categoryNameTextView = (TextView) baseView.findViewById(R.id.categoryNameTextView);
			}
			return categoryNameTextView;
		}
		
		public ImageView getCategorySelectButton() {
			if (categorySelectButton == null) {
				categorySelectButton = (ImageView) baseView.findViewById(R.id.categorySelectRadioButton);
			}
			return categorySelectButton;
		}

		public ImageView getCategoryImage() {
			if (categoryImage == null) {
				categoryImage = (ImageView) baseView.findViewById(R.id.categoryImage);
			}
			return categoryImage;
		}
	}
}
