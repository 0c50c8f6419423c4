/*
 * Builds the "see more" row for comments and messages in a post detail list. drawContent picks a
 * background from the row type and from whether the adapter holds a like-portraits row, then fixes
 * the padding. It also stores the cursor, parent comment, position and type code in a map on the
 * row's tag. The adapter is only queried here, never changed.
 */
package jp.quatenex.cafe.android.view.listitem.postdetail;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.enums.PostDetailViewItemTypes;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.MapUtils;
import jp.quatenex.cafe.android.view.adapter.PostDetailAdapter;

public class MoreCommentsViewHolder {
    private final LinearLayout baseView;
    private final LinearLayout commentItemSeeMoreLayout;
    private final ImageView seeMoreArrowImageView;

    private final Activity activityContext;
    private final PostDetailAdapter adapter;

    public MoreCommentsViewHolder(Activity activityContext, PostDetailAdapter adapter) {
        this.activityContext = activityContext;
        this.adapter = adapter;
        baseView = (LinearLayout)activityContext.getLayoutInflater().inflate(R.layout.list_item_post_detail_comment_see_more2, null);
        seeMoreArrowImageView = (ImageView)baseView.findViewById(R.id.seeMoreArrowImageView);
        commentItemSeeMoreLayout = (LinearLayout)baseView.findViewById(R.id.commentItemSeeMoreLayout);
    }

    /**
     * SEE_MORE_COMMENT counts as a parent, SEE_MORE_MESSAGE as both message and parent,
     * SEE_MORE_MESSAGE_REPLY as message only, and any other type as neither.
     */
    public void drawContent(PostDetailViewItemTypes seeMoreType, int position, Map<String, Object> cursorInfo) {

        boolean isMessage = false;
        boolean isParent = false;

        if (PostDetailViewItemTypes.SEE_MORE_MESSAGE_REPLY.equals(seeMoreType) || PostDetailViewItemTypes.SEE_MORE_MESSAGE.equals(seeMoreType)) {
            isMessage = true;
        }


        if (PostDetailViewItemTypes.SEE_MORE_COMMENT.equals(seeMoreType) || PostDetailViewItemTypes.SEE_MORE_MESSAGE.equals(seeMoreType)) {
            isParent = true;
        }


        try {

            Drawable background;
            // Message rows always use the message selector. A SEE_MORE_COMMENT row uses the
            // feed-like selector only when the adapter has no LIKE_USER_PORTRAITS item (index -1);
            // every other case uses the comment selector.
            if (isMessage) {
                background = StateListDrawable.createFromXml(activityContext.getResources(), activityContext.getResources().getXml(R.drawable.selector_post_end_message_thread_bg));
            } else if (adapter.findItemTypeFirstIndex(PostDetailViewItemTypes.LIKE_USER_PORTRAITS) == -1 && PostDetailViewItemTypes.SEE_MORE_COMMENT.equals(seeMoreType)) {
                background = StateListDrawable.createFromXml(activityContext.getResources(), activityContext.getResources().getXml(R.drawable.selector_post_list_item_feed_like));
            } else {
                background = StateListDrawable.createFromXml(activityContext.getResources(), activityContext.getResources().getXml(R.drawable.selector_post_end_comment_bg));
            }
            commentItemSeeMoreLayout.setBackgroundDrawable(background);
            // Padding is set after the background, because setting a background drawable can
            // replace the view's padding with the drawable's own.
            commentItemSeeMoreLayout.setPadding(GraphicUtils.dipsToPixels(11.33f), GraphicUtils.dipsToPixels(9.9f), GraphicUtils.dipsToPixels(9.69f), GraphicUtils.dipsToPixels(9.08f));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // nextCursor and parentComment are read from cursorInfo's "id" and "parentComment"
        // entries, with 0L passed as the fallback for each.
        Map<String, Object> seeMoreInfo = new HashMap<String, Object>();
        seeMoreInfo.put("nextCursor", MapUtils.getLong(cursorInfo, "id", 0L));
        seeMoreInfo.put("parentComment", MapUtils.getLong(cursorInfo, "parentComment", 0L));
        seeMoreInfo.put("position", position);
        seeMoreInfo.put("item", seeMoreType.getTypeCode());

        // Parent rows hide the arrow; reply rows and all other types show it.
        int visibility = isParent ? View.GONE : View.VISIBLE;

        seeMoreArrowImageView.setVisibility(visibility);
        // The new map replaces any earlier tag, so a reused row carries only its latest cursor
        // information.
        commentItemSeeMoreLayout.setTag(seeMoreInfo);


    }

    public LinearLayout getBaseView() {
        return baseView;
    }
}
