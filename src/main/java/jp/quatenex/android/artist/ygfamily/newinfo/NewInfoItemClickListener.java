/*
 * Opens a detail screen for a tapped MixItems row. It takes the item from the list's adapter, puts
 * the item's id and the list's parameters in the intent, stores the item in ShareData under its
 * id, logs a click event, and starts the screen with request code 200. The last tapped id and
 * position are kept for later queries.
 */
package jp.quatenex.android.artist.ygfamily.newinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * 목록 클릭 리스너 <br>
 * 
 * 목록중의 각 아이템이 클릭되면 지정된 화면으로 이행한다.
 * 
 */
public class NewInfoItemClickListener implements AdapterView.OnItemClickListener {
    @SuppressWarnings("unused")
    public static final String TAG = "NewInfoItemClickListener";

    private Activity activity = null;
    private Class<?> activityClass = null;
    private CommonListView listView = null;

    private String listId = null;
    private String parameters = null;
    private String nstatCode = null;
    private int position = -1;

    public NewInfoItemClickListener(final Activity activity, final Class<?> activityClass, final CommonListView listView,
            final String parameters, final String nstatCode) {
        this.activity = activity;
        this.activityClass = activityClass;
        this.listView = listView;
        this.parameters = parameters;
        this.nstatCode = nstatCode;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, final View view, final int position, long id) {
        // The position is recorded even when the item is null or has no id, so it can differ from
        // the row that last opened a screen.
        this.position = position;
        final Adapter adapter = listView.getAdapter();
        // The cast requires the list's adapter to hold MixItems.
        final MixItems item = (MixItems) adapter.getItem(position);

        if (item != null) {

            this.listId = item.getId();
            if (this.listId != null) {

                Intent intent = new Intent(this.activity, this.activityClass);
                intent.putExtra("id", this.listId);
                intent.putExtra("parameters", this.parameters);
                ShareData data = ShareData.getInstance();
                if (data != null) {
                    data.setTag(this.listId, item);
                }
                // log.
                this.doNstat();
                this.activity.startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * Nstat 로그 정보를 찍는다. <br>
     */
    private void doNstat() {
        if (this.nstatCode != null) {
            // Splits at the first dot into event type and code: nli.presstab gives type nli and
            // code presstab. A code with no dot logs nothing.
            int idx = this.nstatCode.indexOf(".");
            if (idx != -1) {
                String type = this.nstatCode.substring(0, idx);
                String code = this.nstatCode.substring(idx + 1);
                EventCollector.click(ArtistSession.getInstance(this.activity), new ArtistEvent(type, code));
            }
        }
    }

    /**
     * 마지막으로 클릭한 아이템의 ID값을 반환한다. <br>
     * 
     * @return ID값. 
     */
    public String getLastClickedId() {
        return this.listId;
    }

    public int getLastClickedPosition() {
        return this.position;
    }

}
