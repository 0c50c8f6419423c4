package jp.quatenex.cafe.android.view.listitem.postdetail;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.enums.CafePostListType;
import jp.quatenex.cafe.android.enums.PostListUIType;

/**
 * postListType is assigned only in the constructor, so the MESSAGE background below is applied
 * once and never changed again.
 */
public class ContentBottomBorderViewHolder {
    private final LinearLayout baseView;
    private final LinearLayout contentExtraBottomLayout;
    private CafePostListType postListType;
    
    /**
	 * Instantiates a new content bottom border view holder.
	 *
	 * @param activityContext the activity context
	 * @param postListType the post list type
	 */
    public ContentBottomBorderViewHolder(Activity activityContext, CafePostListType postListType) {
        this.postListType = postListType;
        baseView = (LinearLayout) activityContext.getLayoutInflater().inflate(R.layout.list_item_post_detail_bottom_border, null);
        contentExtraBottomLayout = (LinearLayout) baseView.findViewById(R.id.contentExtraBottomLayout);
        
        // 쪽지 쓰레드의 하단 디자인 처리
        if (CafePostListType.MESSAGE.equals(postListType)) {
            Drawable bottomDesign = activityContext.getResources().getDrawable(R.drawable.end_contents_message_bg_03);
            contentExtraBottomLayout.setBackgroundDrawable(bottomDesign);
        }
    }
    
    /**
	 * Draw content.
	 *
	 * @param uiType the ui type
	 */
    public void drawContent(PostListUIType uiType) {
        // In MESSAGE lists the extra bottom layout's visibility is never changed and stays as
        // inflated. Other lists show it only for TYPE_END_TOP_BODY_WITH_MEDIA.
        if (!CafePostListType.MESSAGE.equals(postListType)) {
            // 상단의 이미지/동영상 Media 처리
            if (uiType == PostListUIType.TYPE_END_TOP_BODY_WITH_MEDIA) {
                contentExtraBottomLayout.setVisibility(View.VISIBLE);
            } else {
                contentExtraBottomLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
	 * Gets the base view.
	 *
	 * @return the base view
	 */
    public LinearLayout getBaseView() {
        return baseView;
    }
}
