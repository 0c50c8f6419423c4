/*
 * Shows a row of up to seven portraits of users who liked a post, with the total like count, and
 * hides a waiting progress bar once data is drawn. The constructor inflates the layout and fills
 * two parallel lists, one slot layout and one image view per slot, in order from user_iteam_1 to
 * user_iteam_7. drawContent walks those lists by index and binds the first likeUsers entries to
 * them. The Activity is kept so margin dimensions can be read for the message list type.
 */
package jp.quatenex.cafe.android.view.listitem.postdetail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafePostListType;
import jp.quatenex.cafe.android.enums.PostListUIType;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;

public class LikeUsersPortraitViewHolder implements View.OnClickListener {

    private static final String NCLICK_AREA_CODE_PST_FDB = "pst_fdb";
    private static final String NCLICK_ITEM_CODE_LIKEUSER = "likeuser";
    /**
     * Upper bound on the number of portraits drawn; it equals the seven slots wired in the
     * constructor, and the loop also stops at the slot list size.
     */
    static final int MAXIMUM_LIKE_USERS_COUNT = 7;

    private final BeanContainer container = BeanContainerImpl.instance();
    private Activity activity;

    private final LinearLayout baseView;
    private final LinearLayout postDetailLikeUsersLayout;
    private final ProgressBar likeUsersWaitProgressbar;
    private final TextView likeUsersCountTextView;
    /**
     * Parallel to imageViews: index i in both lists refers to the same slot.
     */
    private final List<LinearLayout> userItemLayout;
    private List<ImageView> imageViews;

    private long cafeId;

    public LikeUsersPortraitViewHolder(Activity activity, long cafeId) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        baseView = (LinearLayout)inflater.inflate(R.layout.list_item_post_detail_like_user_portraits, null);
        postDetailLikeUsersLayout = (LinearLayout)baseView.findViewById(R.id.postDetailLikeUsersLayout);
        likeUsersWaitProgressbar = (ProgressBar)baseView.findViewById(R.id.postDetailLikeUsersWaitProgressbar);
        likeUsersCountTextView = (TextView)baseView.findViewById(R.id.postDetailLikeUsersCountTextView);

        userItemLayout = new ArrayList<LinearLayout>();
        imageViews = new ArrayList<ImageView>();
        this.cafeId = cafeId;

        LinearLayout likeUsersPortraitListLayout = (LinearLayout) baseView.findViewById(R.id.postDetailLikeUsersPortraitListLayout);
        initItemViewInfo(likeUsersPortraitListLayout,  R.id.user_iteam_1);
        initItemViewInfo(likeUsersPortraitListLayout,  R.id.user_iteam_2);
        initItemViewInfo(likeUsersPortraitListLayout,  R.id.user_iteam_3);
        initItemViewInfo(likeUsersPortraitListLayout,  R.id.user_iteam_4);
        initItemViewInfo(likeUsersPortraitListLayout,  R.id.user_iteam_5);
        initItemViewInfo(likeUsersPortraitListLayout,  R.id.user_iteam_6);
        initItemViewInfo(likeUsersPortraitListLayout,  R.id.user_iteam_7);
    }

    /**
     * Appends the slot layout and its portrait image together, so the two lists stay aligned by
     * index.
     */
    private void initItemViewInfo(ViewGroup parentViewGroup, int layoutResId){
        LinearLayout itemLayout = (LinearLayout)parentViewGroup.findViewById(layoutResId);
        userItemLayout.add(itemLayout);
        imageViews.add((ImageView)itemLayout.findViewById(R.id.likePortraitImageViewForPostdetail));
    }

    /**
     * Example: 3 likers with likeCount 12 shows slots 0 to 2, hides slots 3 to 6 and writes "12";
     * 10 likers shows only the first seven. Each slot's old bitmap is released before reuse. Shown
     * slots get the user's hash as their tag and this holder as their click listener.
     */
    public void drawContent(List<UserModel> likeUsers, int likeCount, PostListUIType uiType, CafePostListType postListType) {
        ImageDownloader portraitDownloader = container.getBean(ImageDownloader.class);

        for(int i = 0; i < MAXIMUM_LIKE_USERS_COUNT && i < userItemLayout.size(); i++){
            LinearLayout portraitWrapperView = userItemLayout.get(i);
            ImageView portraitImageView = imageViews.get(i);

            ImageCacheHelper.releaseBitmapInImageView(portraitImageView);

            if (i < likeUsers.size()) {
                portraitWrapperView.setVisibility(View.VISIBLE);
                UserModel likeUser = likeUsers.get(i);
                String likeUserPortraitImageUrl = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, likeUser);
                // The user hash on the tag ties each portrait view to the user drawn in it.
                portraitImageView.setTag(likeUser.getUserHash());
                portraitDownloader.download(likeUserPortraitImageUrl, portraitImageView);
                portraitImageView.setOnClickListener(this);
            } else {
                portraitWrapperView.setVisibility(View.GONE);
            }
        }
        // Always hidden here, so calling drawContent is what ends the waiting state.
        likeUsersWaitProgressbar.setVisibility(View.GONE);
        likeUsersCountTextView.setText(Integer.toString(likeCount));
        postDetailLikeUsersLayout.setBackgroundResource(uiType.getFeedLikeLayout());

        // Only the MESSAGE list type rewrites the margins. The current params are copied, given
        // the message left/right and top/bottom dimensions, and set back as LinearLayout params;
        // other types leave the params unchanged.
        if(postListType.equals(CafePostListType.MESSAGE)) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(postDetailLikeUsersLayout.getLayoutParams());
            int leftRightMarginSize = activity.getResources().getDimensionPixelSize(R.dimen.message_end_left_right_margin);
            int topBottomMarginSize = activity.getResources().getDimensionPixelSize(R.dimen.message_margin);
            params.setMargins(leftRightMarginSize, topBottomMarginSize, leftRightMarginSize, topBottomMarginSize);
            postDetailLikeUsersLayout.setLayoutParams(new LinearLayout.LayoutParams(params));
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Returns the holder's own list, not a copy, so changes to it affect later drawContent calls.
     */
    public List<ImageView> getAllImageViews() {
        return imageViews;
    }

    public LinearLayout getBaseView() {
        return baseView;
    }

}
