/*
 * Handles a tap on a store list row by opening StoreActivityTypeC for that item instead of an
 * external URL. Only items with a non-null id are handled. For those, it first records a click
 * event under a stat key taken from the launch parameters, then starts the activity. The item id
 * and the same parameters string travel as intent extras, and the whole StoreItems object is
 * parked in the ShareData singleton under that id for the next screen to find.
 */
package jp.quatenex.android.artist.ygfamily.store;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.model.store.StoreItems;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoUtil;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * store list의 item click listener
 * 상세한 정보를 보여주는 view 사용.
 */
public class StoreItemClickListenerTypeC implements AdapterView.OnItemClickListener {

    /**
     * Stat key used when NewInfoUtil finds no group-specific id in params.
     */
    public static final String DEFAULT_END_NSTAT_ID = "gli";

	private Context context = null;
    
    private StoreListView listView = null;
    
    /**
     * Raw parameters string, passed on unchanged as the "parameters" extra and used to derive the
     * stat key.
     */
    private String params = null;
    
    public StoreItemClickListenerTypeC(Context context, StoreListView listView, String params) {
        super();
        this.context = context;
        this.listView = listView;
        this.params = params;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Adapter adapter = listView.getAdapter();
        Object objItem = adapter.getItem(position);
        if (objItem != null) {
            StoreItems item = (StoreItems) objItem;
            if (item != null) {
                String itemID = item.getId();
                if (itemID != null) {
                	// 그룹별 엔드 정보 수집용 id 조회
                	String statKey = StringUtility.nullSafety(NewInfoUtil.getNstatId(params), DEFAULT_END_NSTAT_ID);
                	EventCollector.click(ArtistSession.getInstance(context), new ArtistEvent(statKey, "itm"));
                    
                    Intent intent = new Intent(context, StoreActivityTypeC.class);
                    // The id extra and the ShareData tag key are the same string, which lets a
                    // reader of the extra fetch the item object under that key.
                    intent.putExtra("id", itemID);
                    intent.putExtra("parameters", params);
                    ShareData shareData = ShareData.getInstance();
                    // If ShareData has no instance, the activity still starts, but no item is
                    // stored for it to look up.
                    if (shareData != null) {
                    	shareData.setTag(itemID, item);
                    }
                    context.startActivity(intent);
                }
            }
        }
    }


}
