/*
 * Field-backed AwareId whose id starts at 0 and whose type is GENERAL unless a constructor or
 * setItemType sets another.
 */
package jp.quatenex.cafe.android.api.model;

public class DefaultAwareId implements AwareId {
	
	long id;
	ItemType itemType = ItemType.GENERAL;
	
	public DefaultAwareId() {
	}
	
	public DefaultAwareId(ItemType itemType) {
		this.itemType = itemType;
	}
	
	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public ItemType getItemType() {
		return itemType;
	}

	@Override
	public void setItemType(ItemType type) {
		this.itemType = type;
	}
	
}
