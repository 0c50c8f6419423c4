/*
 * Chooses the background drawables for a post card from whether the post has likes, comments or
 * media. Each constant holds a type code and three drawable ids, for the top body, the like strip
 * and the comment strip, with 0 meaning that strip has no background. getTypeByPostItemFromList
 * picks among the four list styles and getTypeByPostItemFromEnd among the five detail-end styles.
 * fromValue turns a stored type code back into a constant.
 */
package jp.quatenex.cafe.android.enums;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;

/**
 *  掲示物一覧における、UI種類
 */
public enum PostListUIType {

    TYPE_ONLY_TOP_BODY(1,
                R.drawable.selector_common_contents_bg,
                0,
                0),
    TYPE_BODY_LIKE_USERS(2,
                R.drawable.selector_post_list_item_top,
                R.drawable.selector_post_list_item_feed_like_only,
                0),
    TYPE_BODY_COMMENTS(3,
                R.drawable.selector_post_list_item_top,
                0,
                R.drawable.end_feed_bot_bg),
    TYPE_BODY_LIKES_COMMENTS(4,
                R.drawable.selector_post_list_item_top,
                R.drawable.selector_post_list_item_feed_like,
                R.drawable.end_feed_bot_bg2),

    /**
     * Codes 5 to 9 are returned by getTypeByPostItemFromEnd; only this group tells a media-bearing
     * post apart.
     */
    TYPE_END_ONLY_TOP_BODY(5,
                R.drawable.common_contents_bg,
                0,
                0),
    TYPE_END_TOP_BODY_WITH_MEDIA(6,
                R.drawable.end_contents_top_bg,
                0,
                0),
    TYPE_END_BODY_LIKE_USERS(7,
                R.drawable.end_contents_top_bg,
                R.drawable.selector_post_list_item_feed_like_only,
                0),
    TYPE_END_BODY_COMMENTS(8,
                R.drawable.end_contents_top_bg,
                0,
                R.drawable.end_feed_bot_bg),
    TYPE_END_BODY_LIKES_COMMENTS(9,
                R.drawable.end_contents_top_bg,
                R.drawable.selector_post_list_item_feed_like,
                R.drawable.end_feed_bot_bg2);

    /** 種類コード */
    private final int typeCode;
    /** 上部レイアウト */
    private final int topbodyLayout;
    /** いいねレイアウト */
    private final int feedLikeLayout;
    /** コメントレイアウト */
    private final int feedCommentLayout;

    private PostListUIType(int typeCode, int topBodyLayout, int feedLikeLayout, int feedCommetLayout){
        this.typeCode = typeCode;
        this.topbodyLayout = topBodyLayout;
        this.feedLikeLayout = feedLikeLayout;
        this.feedCommentLayout = feedCommetLayout;

    }

    /**
     * @return the typeCode
     */
    public int getTypeCode() {
        return typeCode;
    }
    /**
     * @return the topBodyLayout
     */
    public int getTopBodyLayout() {
        return topbodyLayout;
    }

    /**
     * @return the feedLikeLayout
     */
    public int getFeedLikeLayout() {
        return feedLikeLayout;
    }

    /**
     * @return the feedCommentsLayout
     */
    public int getFeedCommentsLayout() {
        return feedCommentLayout;
    }

    /**
     * Unknown codes, such as 0 or 10, return TYPE_ONLY_TOP_BODY and never null.
     */
    public static PostListUIType fromValue(int code) {
        for (PostListUIType constant: values()) {
            if(constant.getTypeCode() == code) {
                return constant;
            }
        }
        return TYPE_ONLY_TOP_BODY;
    }

    /**
     * Expects the like-user and comment lists to be non-null, since size() is called on each. For
     * example, 0 likes and 3 comments gives TYPE_BODY_COMMENTS, and 2 likes with 3 comments gives
     * TYPE_BODY_LIKES_COMMENTS.
     */
    public static PostListUIType getTypeByPostItemFromList(PostItemModel postItem){
        boolean hasLikeUsers = postItem.getLikeUsers().size() > 0;
        boolean hasCommentUsers = postItem.getComments().size() > 0;

        if(!hasLikeUsers && !hasCommentUsers){
            return TYPE_ONLY_TOP_BODY;
        } else if(!hasLikeUsers && hasCommentUsers) {
            return TYPE_BODY_COMMENTS;
        } else if(hasLikeUsers && !hasCommentUsers){
            return TYPE_BODY_LIKE_USERS;
        } else {
            return TYPE_BODY_LIKES_COMMENTS;
        }
    }

    /**
     * Media matters only when there are neither likes nor comments. A post with 1 image and no
     * feedback gets TYPE_END_TOP_BODY_WITH_MEDIA, while 1 image plus 1 like gets
     * TYPE_END_BODY_LIKE_USERS whatever the media.
     */
    public static PostListUIType getTypeByPostItemFromEnd(PostItemModel postItem){
    	boolean hasMedias      = postItem.getMediaList().size() > 0;
        boolean hasLikeUsers   = postItem.getLikeUsers().size() > 0;
        boolean hasCommentUsers = postItem.getComments().size() > 0;

        if(!hasLikeUsers && !hasCommentUsers){
        	if(hasMedias){
        		return TYPE_END_TOP_BODY_WITH_MEDIA;
        	}else{
        		return TYPE_END_ONLY_TOP_BODY;
        	}
        } else if(!hasLikeUsers && hasCommentUsers) {
            return TYPE_END_BODY_COMMENTS;
        } else if(hasLikeUsers && !hasCommentUsers){
            return TYPE_END_BODY_LIKE_USERS;
        } else {
            return TYPE_END_BODY_LIKES_COMMENTS;
        }
    }
}
