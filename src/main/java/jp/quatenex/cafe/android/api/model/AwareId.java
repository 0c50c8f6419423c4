/*
 * Contract for an item with a numeric id and a GENERAL, FOLDED or FOLDED_LOADING kind.
 */
package jp.quatenex.cafe.android.api.model;

public interface AwareId {
	
	long getId();
	void setId(long id);
	
	ItemType getItemType();
	void setItemType(ItemType type);
	
	public enum ItemType {
		GENERAL, FOLDED, FOLDED_LOADING
	}
}
