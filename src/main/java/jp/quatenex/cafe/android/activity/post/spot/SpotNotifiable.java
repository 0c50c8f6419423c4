/*
 * Callback through which a location, its address and its kind reach the map screen, plus the enum
 * of those kinds.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import jp.quatenex.cafe.R;

public interface SpotNotifiable {
	/**
	 * 位置情報通知
	 * @param location
	 * @param Address
	 * @param locationType
	 */
	public void notifyLocationChanged(Location location, Address Address, LocationType locationType);

	/**
	 * 位置情報のタイプ
	 */
	public enum LocationType {
	    HERE(R.string.current_location)
	    , DROPPED(R.string.dropped_location)
	   ;
	   
	   int textResId;
	   
	   private LocationType(int textResid) {
	       this.textResId = textResid;
	   }
	   /**
	    * Resolves the label from string resources; SpotMapAttachActivity compares pin titles with
	    * these labels to tell located or dropped pins from search results.
	    */
	   public String toString(Context context) {
	       return context.getString(textResId);
	    }
	}
}
