/*
 * Inflates the message-reload list row with no parent and hands it out through getBaseView; it
 * binds no data.
 */
package jp.quatenex.cafe.android.view.listitem.postdetail;

import android.app.Activity;
import android.widget.LinearLayout;

import jp.quatenex.cafe.R;

public class MessageReloadViewHolder {
    private final LinearLayout baseView;

    public MessageReloadViewHolder(Activity activity) {
        baseView = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.list_item_post_detail_message_reload, null);
    }

    public LinearLayout getBaseView() {
        return baseView;
    }

}
