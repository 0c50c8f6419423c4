/*
 * Inflates one comment or reply row, keeps references to its child views, and redraws them from a
 * RespondModel each time drawContent is called. drawContent branches on status. A NORMAL row gets
 * a downloaded portrait, the name, a relative time, linked HTML text and a background chosen from
 * its position and from which item types the adapter holds. Any other status gets a blank portrait
 * and a grey status message. For normal rows setAppropriateBackground runs last, so its new-item
 * or message-thread look replaces the earlier background.
 */
package jp.quatenex.cafe.android.view.listitem.postdetail;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.RespondModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.PostDetailViewItemTypes;
import jp.quatenex.cafe.android.util.DateUtils;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.JapaneseStringUtils;
import jp.quatenex.cafe.android.view.adapter.PostDetailAdapter;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;

public class CommentAndReplyViewHolder {
    /**
     * Position codes for drawContent. TOP shows the extra top padding view and can pick a
     * first-row background. BOTTOM shows the trailing padding layout. NORMAL selects neither.
     */
    public static final int POSITION_NORMAL = 0;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;
    
    private final Activity activityContext;
    private final LinearLayout baseView;
    /**
     * Bean container shared through BeanContainerImpl.instance(); drawContent fetches the
     * ImageDownloader from it on every call.
     */
    private final BeanContainer container;
    /**
     * Queried in drawContent for whether the list currently holds like-portrait or see-more rows,
     * which decides the top-row background.
     */
    private final PostDetailAdapter adapter;
    
    final ImageView replyArrowImageView;
    private final ImageView commenterPortraitImageView;
    final ImageView commenterPortraitImageEffect;
    final LinearLayout commentItemWriterWrapLayout;
    final TextView commentItemWriterNameTextView;
    final TextView commentItemTimeTextView;
    final TextView commentItemCommentTextView;
    final LinearLayout firstItemExtraBottomPaddingLayout;
    final LinearLayout lastItemExtraPaddingLayout;
    final View postDetailCommentTopPaddingView;
    final LinearLayout commentBGLayout;
    
    /**
     * Fixed at construction; when true, setAppropriateBackground applies the message-thread
     * background and portrait mask to items that are not newly added.
     */
    boolean isMessageThreadMode =false;
    
    /**
	 * Instantiates a new comment and reply view holder.
	 *
	 * @param activityContext the activity context
	 * @param isMessageThreadMode whether the holder is shown in a message thread
	 * @param adapter the post detail adapter
	 */
    public CommentAndReplyViewHolder(Activity activityContext,boolean isMessageThreadMode, PostDetailAdapter adapter) {
        this.activityContext = activityContext;
        this.isMessageThreadMode = isMessageThreadMode;
        container = BeanContainerImpl.instance();
        this.adapter = adapter;
        
        // Inflated without a parent, so the layout params of the XML root are not applied until a
        // caller attaches the view.
        baseView = (LinearLayout)activityContext.getLayoutInflater().inflate(R.layout.list_item_post_detail_comment, null);

        commentBGLayout = (LinearLayout) baseView.findViewById(R.id.commentBGLayout);
        replyArrowImageView = (ImageView) baseView.findViewById(R.id.replyArrowImageView);
        commenterPortraitImageView = (ImageView) baseView.findViewById(R.id.commenterPortraitImageView);
        commenterPortraitImageEffect = (ImageView)baseView.findViewById(R.id.commenterPortraitImageEffect);
        commentItemWriterWrapLayout = (LinearLayout) baseView.findViewById(R.id.commentItemWriterWrapLayout);
        commentItemWriterNameTextView = (TextView) baseView.findViewById(R.id.commentItemWriterNameTextView);
        commentItemTimeTextView = (TextView) baseView.findViewById(R.id.commentItemTimeTextView);
        commentItemCommentTextView = (TextView) baseView.findViewById(R.id.commentItemCommentTextView);
        firstItemExtraBottomPaddingLayout = (LinearLayout) baseView.findViewById(R.id.firstItemExtraBottomPaddingLayout);
        lastItemExtraPaddingLayout = (LinearLayout) baseView.findViewById(R.id.lastItemExtraPaddingLayout);
        postDetailCommentTopPaddingView = (View) baseView.findViewById(R.id.postDetailCommentTopPaddingView);
    }
    
    /**
	 * Draw content.
	 *
	 * @param content the content
	 * @param positionType the position type
	 * @param itemType the item type
	 * @param commentReplyTotalCount the comment reply total count
	 */
    public void drawContent(RespondModel content, int positionType, PostDetailViewItemTypes itemType, int commentReplyTotalCount) {
        String url;
        ImageDownloader imageDownloader= container.getBean(ImageDownloader.class);
        
        // Both branches set the visibility, so a holder drawn as a top row and later as another
        // row does not keep the top padding.
        if(positionType==POSITION_TOP){
        	postDetailCommentTopPaddingView.setVisibility(View.VISIBLE);
        }else{
        	postDetailCommentTopPaddingView.setVisibility(View.GONE);
        }
        
        if (content.getStatus().equals(CafeObjectStatus.NORMAL)) {
            // Clickability, text color and text size are restored here because the placeholder
            // branch below changes all three.
            commenterPortraitImageView.setClickable(true);
            commentItemWriterWrapLayout.setVisibility(View.VISIBLE);
            commentItemCommentTextView.setTextColor(0xff434343);
            commentItemCommentTextView.setTextSize(14);
            
            // Comments and replies draw the same portrait, name and time; only the reply arrow
            // differs, hidden for comments and shown for replies.
            if (content.isComment()) {
                url = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, content.getOwner());
                // The whole RespondModel rides on the portrait as its tag, so whatever handles the
                // portrait can read the model from the view.
                commenterPortraitImageView.setTag(content);
                imageDownloader.download(url, commenterPortraitImageView);
                commentItemWriterNameTextView.setText(content.getOwner().getName());
                commentItemTimeTextView.setText(DateUtils.getRelativeDateString(content.getCreated()));
                replyArrowImageView.setVisibility(View.GONE);
                firstItemExtraBottomPaddingLayout.setVisibility(View.VISIBLE);
            } else {
                url = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, content.getOwner());
                imageDownloader.download(url, commenterPortraitImageView);
                commenterPortraitImageView.setTag(content);
                commentItemWriterNameTextView.setText(content.getOwner().getName());
                commentItemTimeTextView.setText(DateUtils.getRelativeDateString(content.getCreated()));
                replyArrowImageView.setVisibility(View.VISIBLE);
                firstItemExtraBottomPaddingLayout.setVisibility(View.VISIBLE);
            }
            
            // Turns the mentioned users in the text into link markup before the HTML rendering
            // below.
            String comment = JapaneseStringUtils.makeLink(content.getText(), content.getLinkableUsers());
            // 간단한 white space 2개를 &nbsp; 로 둔갑 시키는 처리(Html.fromHtml 에선 white space 를 1개만 보여주기 때문)
            comment = comment.replaceAll("　　", "　&nbsp;").replaceAll("  ", " &nbsp;").replaceAll("　 ", "　&nbsp;").replaceAll(" 　", " &nbsp;");
            // The replacements run left to right without overlap. For example, "a   b" with three
            // ASCII spaces arrives here as "a &nbsp; b", so all three gaps stay visible.
            commentItemCommentTextView.setText(Html.fromHtml(comment));
            
            // 바탕 이미지 세팅
            if ((CommentAndReplyViewHolder.POSITION_TOP == positionType) && adapter.findItemTypeFirstIndex(PostDetailViewItemTypes.LIKE_USER_PORTRAITS) == -1 && adapter.findItemTypeFirstIndex(PostDetailViewItemTypes.SEE_MORE_COMMENT) == -1) {
                // A top row gets this background only when the adapter has neither a
                // like-portraits row nor a see-more row; findItemTypeFirstIndex returns -1 for an
                // absent type.
                commentBGLayout.setBackgroundResource(R.drawable.selector_post_list_item_feed_like);
            } else if ((CommentAndReplyViewHolder.POSITION_TOP == positionType) && adapter.findItemTypeFirstIndex(PostDetailViewItemTypes.LIKE_USER_PORTRAITS) != -1 && adapter.findItemTypeFirstIndex(PostDetailViewItemTypes.SEE_MORE_COMMENT) == -1) {
                // This case and the fallback below set the same end-comment background, so only
                // the top row with neither item type looks different.
                commentBGLayout.setBackgroundResource(R.drawable.selector_post_end_comment_bg);
            } else {
                commentBGLayout.setBackgroundResource(R.drawable.selector_post_end_comment_bg);
            }

            //리스트뷰 세팅하면서 패딩값이 새로했던값으로 사라지는경우 리셋
            commentBGLayout.setPadding(GraphicUtils.dipsToPixels(9.33F), GraphicUtils.dipsToPixels(03.33F),
                						GraphicUtils.dipsToPixels(9.33F), GraphicUtils.dipsToPixels(03.33F));
            
            // Trailing padding appears for the bottom row, or when the total comment and reply
            // count is exactly 1, but never for MESSAGE_THREAD items. For example, NORMAL with
            // count 1 in a post list shows it, while BOTTOM in a message thread hides it.
            if ((CommentAndReplyViewHolder.POSITION_BOTTOM==positionType || (commentReplyTotalCount==1)) && !PostDetailViewItemTypes.MESSAGE_THREAD.equals(itemType)) {
                lastItemExtraPaddingLayout.setVisibility(View.VISIBLE);
            } else {
                lastItemExtraPaddingLayout.setVisibility(View.GONE);
            }
            
            // Runs after the background choice above, so a newly added item or thread mode
            // overrides it; otherwise that background stays.
            setAppropriateBackground(content);
            
        } else {
            // Placeholder rows still show or hide the reply arrow, so a removed reply stays
            // visually indented under its comment.
            if (content.isComment()) {
                replyArrowImageView.setVisibility(View.GONE);
            } else {
                replyArrowImageView.setVisibility(View.VISIBLE);
            }
            
            commentItemWriterWrapLayout.setVisibility(View.GONE);
            // Replaces any previously downloaded portrait, since this holder may have shown a
            // normal item before.
            commenterPortraitImageView.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.list_profile_blank_img_01));
            
            // BLIND shows its own status message; every other non-normal status shows the DELETED
            // message, whatever its actual value.
            if (content.getStatus().equals(CafeObjectStatus.BLIND)) {
                commenterPortraitImageView.setClickable(false);
                commentItemCommentTextView.setText(content.getStatus().getSpecialMessageResource());
            } else {
                commenterPortraitImageView.setClickable(false);
                commentItemCommentTextView.setText(CafeObjectStatus.DELETED.getSpecialMessageResource());
            }
            
            // Grey, smaller text marks the row as a placeholder; the normal branch resets both.
            commentItemCommentTextView.setTextColor(0xff999999);
            commentItemCommentTextView.setTextSize(12);
            
            // Same trailing-padding rule as in the normal branch, so the row ends the same way
            // whatever its status.
            if ((CommentAndReplyViewHolder.POSITION_BOTTOM==positionType || (commentReplyTotalCount==1)) && (!PostDetailViewItemTypes.MESSAGE_THREAD.equals(itemType))) {
                lastItemExtraPaddingLayout.setVisibility(View.VISIBLE);
            } else {
                lastItemExtraPaddingLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
	 * Sets the appropriate background.
	 *
	 * @param content the new appropriate background
	 */
    public void setAppropriateBackground(RespondModel content){
    	
        // 유저레이어 위해 보여지는 이미지 세팅
    	commenterPortraitImageEffect.setImageResource(R.drawable.selector_user_mask_in_list);
    	
    	//새로추가된항모인경우
    	if(content.isNewlyAdded()){
    		// A newly added item takes priority over thread mode. It returns early with the
    		// new-comment background and the list mask set just above.
    		commentBGLayout.setBackgroundResource(R.drawable.selector_post_end_comment_bg_new);
    		//리스트뷰 세팅하면서 패딩값이 새로했던값으로 사라지는경우 리셋
            commentBGLayout.setPadding(GraphicUtils.dipsToPixels(9.33F), GraphicUtils.dipsToPixels(03.33F),
            		 					GraphicUtils.dipsToPixels(9.33F), GraphicUtils.dipsToPixels(03.33F));
            return;
    	}
    	
    	int drawableResource;
    	
    	//쪽지모드인경우
    	if(isMessageThreadMode){
    		// In thread mode the background and the portrait mask both switch to the message
    		// variants.
    		commentBGLayout.setBackgroundResource(R.drawable.selector_post_end_message_thread_bg);
    		//리스트뷰 세팅하면서 패딩값이 새로했던값으로 사라지는경우 리셋
    		commentBGLayout.setPadding(GraphicUtils.dipsToPixels(9.33F), GraphicUtils.dipsToPixels(03.33F),
    				GraphicUtils.dipsToPixels(9.33F), GraphicUtils.dipsToPixels(03.33F));
    		// 쪽지 유저레이어 이미지로 세팅
    		drawableResource = R.drawable.selector_user_mask_in_message;
        	commenterPortraitImageEffect.setImageResource(drawableResource);
        	// When the item is neither new nor in thread mode, the method falls through with only
        	// the list mask applied, leaving drawContent's background in place.
        	return;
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
    
    /**
	 * Gets the commenter portrait image view.
	 *
	 * @return the commenter portrait image view
	 */
    public ImageView getCommenterPortraitImageView() {
        // Same view that drawContent tags with the RespondModel of the last drawn item.
        return commenterPortraitImageView;
    }
}
