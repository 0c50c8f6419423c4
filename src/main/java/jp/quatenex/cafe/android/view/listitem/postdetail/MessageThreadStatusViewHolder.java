/*
 * Draws the message-thread status row under a post: a prompt when there are no threads, or a line
 * with an icon and bottom rule otherwise. The constructor caches the three child views.
 * drawContent then sets their text, colour, icon and visibility from the comment count and the
 * message board type.
 */
package jp.quatenex.cafe.android.view.listitem.postdetail;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.enums.MessageBoardType;

public class MessageThreadStatusViewHolder {

    private final LinearLayout baseView;
    private final TextView messageThreadStatusTextView;
    private final ImageView imageView;
    private final ImageView bottomLine;

    public MessageThreadStatusViewHolder(Activity activity) {
        baseView = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.list_item_post_detail_message_see_all, null);
        messageThreadStatusTextView = (TextView) baseView.findViewById(R.id.messageThreadStatusTextView);
        imageView = (ImageView)baseView.findViewById(R.id.image_view);
        bottomLine = (ImageView)baseView.findViewById(R.id.bottom_line);

    }

    public LinearLayout getBaseView() {
        return baseView;
    }

    /**
     * Zero shows the no-threads text in one fixed colour and hides the icon and line. Any other
     * count, negative included, shows both in a second colour.
     */
    public void drawContent(int commentCount, MessageBoardType messageBoardType) {
        if (commentCount == 0) {
            messageThreadStatusTextView.setText(R.string.no_message_threads_yet);
            messageThreadStatusTextView.setTextColor(0xFF828282);

            bottomLine.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);


        } else {
            imageView.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);

            messageThreadStatusTextView.setTextColor(0xFF3C6C96);

            // A null board type is treated like SIMPLE and gets the see-all text and icon; every
            // other type gets the see-simple pair.
            if (messageBoardType == null || messageBoardType == MessageBoardType.SIMPLE) {
                messageThreadStatusTextView.setText(R.string.see_all_message_thread);
                imageView.setImageResource(R.drawable.icon_message_all);
            } else {
                messageThreadStatusTextView.setText(R.string.see_simple_message_thread);
                imageView.setImageResource(R.drawable.icon_message_simple);
            }

        }

    }

}
