/*
 * Handles a tap on a store list row by looking up that row's StoreItems through the list's
 * adapter. If the item has a store URL, it records a click event and opens the URL with an
 * ACTION_VIEW intent. Rows without a URL do nothing.
 */
package jp.quatenex.android.artist.ygfamily.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import jp.quatenex.android.artist.ygfamily.model.store.StoreItems;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

public class StoreItemClickListener implements AdapterView.OnItemClickListener {

    private Context context = null;

    private StoreListView listView = null;
    
    public StoreItemClickListener(Context context, StoreListView listView) {
        super();
        this.context = context;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is taken from the list view rather than held directly, so the position is
        // resolved against whatever the list currently shows, header rows included.
        Adapter adapter = listView.getAdapter();
        Object objItem = adapter.getItem(position);
        if (objItem != null) {
            StoreItems item = (StoreItems) objItem;
            if (item != null) {
                String redirectUrl = item.getStoreUrl();
                // A missing URL means no event is logged and no activity is started, so the tap is
                // silently ignored.
                if (redirectUrl != null) {
                	// The click is counted before the intent is built, so it is logged even if
                	// starting the activity fails.
                	EventCollector.click(ArtistSession.getInstance(context), new ArtistEvent("gli", "item"));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri u = Uri.parse(redirectUrl);
                    i.setData(u);
                    context.startActivity(i);
                }
            }
        }
    }

}
