/*
 * Holds a page of MixItems and can return them interleaved with date header rows, formatting each
 * item's created value as yyyy.MM.dd through StringUtility.
 */
package jp.quatenex.android.artist.ygfamily.model.mix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class MixPostsResult extends Result {

	private List<MixItems> items;

	@Override
	public List<MixItems> getItems() {
		return items;
	}

	/**
	 * Passes no seed date, so the first dated item always gets a header.
	 */
	public List<MixItems> getItemsArrangedByDate(Context context) {
		return getItemsArrangedByDate(context, null);
	}

	// Inserts a title item before each item whose date differs from the previous one
	public List<MixItems> getItemsArrangedByDate(Context context, String comparedDate) {
		List<MixItems> itemList = getItems();
		List<MixItems> list = null;
		if (itemList != null) {
			list = new ArrayList<MixItems>();
			int count = 0;

			for (MixItems item : itemList) {
				String regDate = StringUtility
						.convertDisplayTime(item.getCreated(), "yyyy.MM.dd");
				// Undated items get no header and stay under the previous one. Example: days A, A,
				// B give header A, item, item, header B, item. Passing A as comparedDate drops the
				// first header.
				if (regDate != null && !regDate.equals(comparedDate)) {
					comparedDate = regDate;

					MixItems mixItem = new MixItems();
					mixItem.setCheckTitle(true);
					mixItem.setTitle(StringUtility.getDateTitle(context, comparedDate));
					list.add(mixItem);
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
}
