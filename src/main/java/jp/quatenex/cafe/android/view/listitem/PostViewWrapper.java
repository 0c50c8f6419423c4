/*
 * Gives a post list row lazily cached access to its many child views: header, body, location,
 * media strip, like and comment summaries, sample comments and replies, liked-user portraits and
 * spacer views. Every getter searches the wrapped base view by resource id only while its field is
 * null, then reuses the stored reference. Portrait images inside comments, replies and liked-user
 * slots share one id per kind. Their getters therefore first fetch the enclosing container through
 * its own getter and search only within it. None of the getters change a view's visibility or
 * content.
 */
package jp.quatenex.cafe.android.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.view.VisibleChildDetectableHorizontalScrollView;

public class PostViewWrapper extends ViewWrapper {
	TextView submissionTime;
	/**
	 * Typed as the custom horizontal scroll view. getMediaListView casts to it, so a different
	 * widget under media_horizontal_list throws ClassCastException.
	 */
	private VisibleChildDetectableHorizontalScrollView mediaListView;
	
	/* Layouts */
	LinearLayout listTopBodyLayout;
	LinearLayout boardNameLayout;
    LinearLayout bodyLayout;
    LinearLayout locationLayout;
    LinearLayout mediaCountLayout;
    LinearLayout likeLayout;
    LinearLayout commentLayout;
    LinearLayout likeUsersPortraitListLayout;
	LinearLayout likeUsersWrapLayout;
    LinearLayout commentWrapLayout;
	LinearLayout commentDivider;
	LinearLayout moreCommentLayout;
	/**
	 * These are the sample comment and reply containers. Each holds its own view with id
	 * commenterPortraitImageView, so portraits are looked up per container.
	 */
	LinearLayout comment1;
	LinearLayout comment2;
	LinearLayout reply1;
	LinearLayout reply2;
	LinearLayout reply3;
	LinearLayout reply4;
	
	/* Textviews */
	TextView boardName;
	/**
	 * These TextViews are each found from the base view only when first requested, so a row that
	 * never calls a getter never searches for that view.
	 */
	TextView commentCount;
	TextView content;
	TextView likeCount;
	TextView location;
	TextView mediaCount;
	TextView moreCommentTextView;
	TextView postDetailLikeUsersCountTextView;
	TextView commentItemWriterNameTextView;
	TextView commentItemTimeTextView;
	TextView title;
	TextView userName;
	
	/* ImageVIews */
	ImageView commentImage;
	ImageView commenterPortraitImageView;
	ImageView likeImage;
	ImageView userPicture;
	ImageView commentUser1;
    ImageView commentUser2;
    ImageView replyUser1;
    ImageView replyUser2;
    ImageView replyUser3;
    ImageView replyUser4;
	
	/* RelativeLayouts */
    RelativeLayout userPictureLayout;
    /**
     * There are seven fixed liked-user slots, ids likeUser1 to likeUser7. Each wraps a
     * like_profile_imageview found by the matching getLikeUser getter.
     */
    RelativeLayout likeUserLayout1;
    RelativeLayout likeUserLayout2;
    RelativeLayout likeUserLayout3;
    RelativeLayout likeUserLayout4;
    RelativeLayout likeUserLayout5;
    RelativeLayout likeUserLayout6;
    RelativeLayout likeUserLayout7;

    /* Thumbnail Layouts */
    RelativeLayout thumbImage1;
    RelativeLayout thumbImage2;
    RelativeLayout thumbImage3;
    RelativeLayout thumbImage4;
    RelativeLayout thumbImage5;
    RelativeLayout thumbVideo1;
    RelativeLayout thumbVideo2;
    RelativeLayout thumbVideo3;
    RelativeLayout thumbVideo4;
    RelativeLayout thumbVideo5;
    
    /* Like users image files */
    ImageView likeUser1;
    ImageView likeUser2;
    ImageView likeUser3;
    ImageView likeUser4;
    ImageView likeUser5;
    ImageView likeUser6;
    ImageView likeUser7;
    
    /* Empty spaces */
    View emptyTop;
    View emptyBottom;
	
	/**
	 * Every getter below reads the base view handed to the superclass here. No view is looked up
	 * at construction time.
	 */
	public PostViewWrapper(View base) {
        super(base);
    }
	
	/* Layouts */
	public LinearLayout getListTopLayout() {
        // The getter name, field name and id all differ: this returns the view under
        // list_body_layout.
        if (listTopBodyLayout == null) {
        	listTopBodyLayout = (LinearLayout) base.findViewById(R.id.list_body_layout);
        }
        return listTopBodyLayout;
    }

	/**
	 * The view is cast to ImageView on first use. A view of another type under user_picture throws
	 * ClassCastException, and a missing one keeps the field null so the search repeats.
	 */
	public ImageView getUserPicture() {
        if(userPicture == null)
        	userPicture = (ImageView) base.findViewById(R.id.user_picture);
        return userPicture;
    }
	
	/**
	 * This container of the author picture is cached separately from the ImageView returned by
	 * getUserPicture. Both are searched from the base view.
	 */
	public RelativeLayout getUserPictureLayout() {
        if(userPictureLayout == null)
        	userPictureLayout = (RelativeLayout) base.findViewById(R.id.user_picture_layout);
        return userPictureLayout;
    }
	
	public TextView getUsername() {
	    	if(userName == null ) 
	    		userName = (TextView) base.findViewById(R.id.user_name);
	    	return userName;
    }
	
	public TextView getSubmissionTime() {
    		if(submissionTime == null) 
    			submissionTime = (TextView) base.findViewById(R.id.submission_time);
    		return submissionTime;
	}

	 /* Layouts */
    public LinearLayout getBoardNameLayout() {
        if(boardNameLayout == null)
            boardNameLayout = (LinearLayout) base.findViewById(R.id.board_name_layout);
        return boardNameLayout;
    }
    
    /**
     * The board name container and its text are separate lookups, each with its own cache field.
     */
    public TextView getBoardName() {
        if (boardName == null ) 
            boardName = (TextView) base.findViewById(R.id.board_name);
        return boardName;
    }

    public LinearLayout getBodyLayout() {
        if(bodyLayout == null)
            bodyLayout = (LinearLayout) base.findViewById(R.id.body_layout);
        return bodyLayout;
    }
    
    public TextView getTitle() {
        if(title == null)
            title = (TextView) base.findViewById(R.id.title);
        return title;
    }
    
    public TextView getContent() {
        if(content == null)
            content = (TextView) base.findViewById(R.id.content);
        return content;
    }

    /**
     * The location container and the location text are separate lookups.
     */
    public LinearLayout getLocationLayout() {
        if(locationLayout == null)
        	locationLayout = (LinearLayout) base.findViewById(R.id.location_layout);
        return locationLayout;
    }

    public TextView getLocation() {
        if(location == null)
            location = (TextView) base.findViewById(R.id.location);
        return location;
    }
    
    public VisibleChildDetectableHorizontalScrollView getMediaListView() {
        if (mediaListView == null) {
        	mediaListView = (VisibleChildDetectableHorizontalScrollView) base.findViewById(R.id.media_horizontal_list);
        }
        return mediaListView;
    }

    public LinearLayout getMediaCountLayout() {
        if (mediaCountLayout == null) {
            mediaCountLayout = (LinearLayout) base.findViewById(R.id.media_count_layout);
        }
        return mediaCountLayout;
    }
    
    public TextView getMediaCount() {
        if (mediaCount == null) {
            mediaCount = (TextView) base.findViewById(R.id.media_count);
        }
        return mediaCount;
    }
    
    /**
     * In the like section, the container, icon and count are three independent lookups, each
     * cached under its own id.
     */
    public LinearLayout getLikeLayout() {
        if (likeLayout == null) {
            likeLayout = (LinearLayout) base.findViewById(R.id.like_layout);
        }
        return likeLayout;
    }
    
    public ImageView getLikeImage() {
        if (likeImage == null) {
            likeImage = (ImageView) base.findViewById(R.id.like_image);
        }
        return likeImage;
    }
    
    public TextView getLikeCount() {
        if (likeCount == null) {
            likeCount = (TextView) base.findViewById(R.id.like_count);
        }
        return likeCount;
    }
    
    /**
     * The comment section mirrors the like section, using comment_layout, comment_image and
     * comment_count.
     */
    public LinearLayout getCommentLayout() {
        if (commentLayout == null) {
            commentLayout = (LinearLayout) base.findViewById(R.id.comment_layout);
        }
        return commentLayout;
    }
    
    public ImageView getCommentImage() {
        if (commentImage == null) {
            commentImage = (ImageView) base.findViewById(R.id.comment_image);
        }
        return commentImage;
    }
    
    public TextView getCommentCount() {
        if (commentCount == null) {
            commentCount = (TextView) base.findViewById(R.id.comment_count);
        }
        return commentCount;
    }
    
    /**
     * The liked-user slot getters below search the base view directly, not this container.
     */
    public LinearLayout getLikeUserPortraitListLayout() {
        if (likeUsersPortraitListLayout == null) {
            likeUsersPortraitListLayout = (LinearLayout) base.findViewById(R.id.likeUsersPortraitListLayout);
        }
        return likeUsersPortraitListLayout;
    }
    
    /**
     * This wrapper around the liked-users area is separate from likeUsersPortraitListLayout and
     * from the count text. Each has its own id and cache field.
     */
    public LinearLayout getLikeUsersWrapLayout() {
	    if (likeUsersWrapLayout == null) {
	        likeUsersWrapLayout = (LinearLayout) base.findViewById(R.id.likeUsersWrapLayout);
	    }
	    return likeUsersWrapLayout;
	}
	
	public TextView getPostDetailLikeUsersCountTextView() {
		if (postDetailLikeUsersCountTextView == null) {
			postDetailLikeUsersCountTextView = (TextView) base.findViewById(R.id.postDetailLikeUsersCountTextView);
		}
		return postDetailLikeUsersCountTextView;
	}
	
	public LinearLayout getCommentWrapLayout() {
	    if(commentWrapLayout == null) {
	        commentWrapLayout = (LinearLayout) base.findViewById(R.id.commentWrapLayout);
	    }
	    return commentWrapLayout;
	}
	
	/**
	 * This searches the whole row for commenterPortraitImageView, the same id the comment and
	 * reply portrait getters look for inside their own containers. From the base view,
	 * findViewById returns the first match it reaches in the tree, which may sit in any of those
	 * containers. Its cached field is separate from commentUser1 and the others.
	 */
	public ImageView getCommenterPortraitImageView() {
		if (commenterPortraitImageView == null) {
			commenterPortraitImageView = (ImageView) base.findViewById(R.id.commenterPortraitImageView);
		}
		return commenterPortraitImageView;
	}

	public TextView getCommentItemWriterNameTextView() {
		if (commentItemWriterNameTextView == null) {
			commentItemWriterNameTextView = (TextView) base.findViewById(R.id.commentItemWriterNameTextView);
		}
		return commentItemWriterNameTextView;
	}

	/**
	 * Writer name and time are looked up from the base view, not within a comment container, so
	 * each returns whichever matching view the tree search reaches first.
	 */
	public TextView getCommentItemTimeTextView() {
		if (commentItemTimeTextView == null) {
			commentItemTimeTextView = (TextView) base.findViewById(R.id.commentItemTimeTextView);
		}
		return commentItemTimeTextView;
	}
	
	/**
	 * This is the container for the first sample comment; getCommentUser1 depends on it.
	 */
	public LinearLayout getComment1() {
		if (comment1 == null) {
			comment1 = (LinearLayout) base.findViewById(R.id.comment1);
		}
		return comment1;
    }
	
    public LinearLayout getComment2() {
        if (comment2 == null) {
            comment2 = (LinearLayout) base.findViewById(R.id.comment2);
        }
        return comment2;
    }
    
    public LinearLayout getReply1() {
        if (reply1 == null) {
            reply1 = (LinearLayout) base.findViewById(R.id.reply1);
        }
        return reply1;
    }
    
    public LinearLayout getReply2() {
        if (reply2 == null) {
            reply2 = (LinearLayout) base.findViewById(R.id.reply2);
        }
        return reply2;
    }
    
    public LinearLayout getReply3() {
        if (reply3 == null) {
            reply3 = (LinearLayout) base.findViewById(R.id.reply3);
        }
        return reply3;
    }
    
    public LinearLayout getReply4() {
        if (reply4 == null) {
            reply4 = (LinearLayout) base.findViewById(R.id.reply4);
        }
        return reply4;
    }

    /* Comment User Portrait Images */
    public ImageView getCommentUser1() {
        // This is a two-step lookup: getComment1 supplies the container, which stays cached for
        // later calls, and the portrait is searched only within it. The comment1 container must
        // therefore exist, or this call throws NullPointerException. A search from the base view
        // could instead return the portrait of comment2 or a reply, since they share
        // commenterPortraitImageView.
        if (commentUser1 == null) {
            commentUser1 = (ImageView) getComment1().findViewById(R.id.commenterPortraitImageView);
        }
        return commentUser1;
    }

    /**
     * Uses the same scoped lookup inside comment2. Its cached portrait is independent of
     * commentUser1 even though both use the same id.
     */
    public ImageView getCommentUser2() {
        if (commentUser2 == null) {
            commentUser2 = (ImageView) getComment2().findViewById(R.id.commenterPortraitImageView);
        }
        return commentUser2;
    }

    /* Reply User Portrait Images */
    public ImageView getReplyUser1() {
        // Replies use the same id and the same scoped lookup, so reply1's portrait is taken from
        // inside the reply1 container.
        if (replyUser1 == null) {
            replyUser1 = (ImageView) getReply1().findViewById(R.id.commenterPortraitImageView);
        }
        return replyUser1;
    }

    public ImageView getReplyUser2() {
        if (replyUser2 == null) {
            replyUser2 = (ImageView) getReply2().findViewById(R.id.commenterPortraitImageView);
        }
        return replyUser2;
    }
    
    public ImageView getReplyUser3() {
        if (replyUser3 == null) {
            replyUser3 = (ImageView) getReply3().findViewById(R.id.commenterPortraitImageView);
        }
        return replyUser3;
    }
    
    /**
     * This is the last of the four reply slots; its portrait is searched inside reply4 only.
     */
    public ImageView getReplyUser4() {
        if (replyUser4 == null) {
            replyUser4 = (ImageView) getReply4().findViewById(R.id.commenterPortraitImageView);
        }
        return replyUser4;
    }

    /* Layouts */
    public RelativeLayout getLikeUserLayout1() {
        if (likeUserLayout1 == null) {
            likeUserLayout1 = (RelativeLayout) base.findViewById(R.id.likeUser1);
        }
        return likeUserLayout1;
    }
	
	public RelativeLayout getLikeUserLayout2() {
	    if (likeUserLayout2 == null) {
	        likeUserLayout2 = (RelativeLayout) base.findViewById(R.id.likeUser2);
	    }
	    return likeUserLayout2;
	}
	
	public RelativeLayout getLikeUserLayout3() {
	    if (likeUserLayout3 == null) {
	        likeUserLayout3 = (RelativeLayout) base.findViewById(R.id.likeUser3);
	    }
	    return likeUserLayout3;
	}
	
	public RelativeLayout getLikeUserLayout4() {
	    if (likeUserLayout4 == null) {
	    	likeUserLayout4 = (RelativeLayout) base.findViewById(R.id.likeUser4);
	    }
	    return likeUserLayout4;
	}
	
	public RelativeLayout getLikeUserLayout5() {
	    if (likeUserLayout5 == null) {
	        likeUserLayout5 = (RelativeLayout) base.findViewById(R.id.likeUser5);
	    }
	    return likeUserLayout5;
	}
	
	public RelativeLayout getLikeUserLayout6() {
        if (likeUserLayout6 == null) {
            likeUserLayout6 = (RelativeLayout) base.findViewById(R.id.likeUser6);
        }
        return likeUserLayout6;
    }

    public RelativeLayout getLikeUserLayout7() {
        if (likeUserLayout7 == null) {
            likeUserLayout7 = (RelativeLayout) base.findViewById(R.id.likeUser7);
        }
        return likeUserLayout7;
    }

	/* Like users image files */
    public ImageView getLikeUser1() {
        // Searches inside liked-user slot 1 for like_profile_imageview, an id that all seven slots
        // share, so scoping by slot picks this slot's portrait. A missing likeUser1 layout makes
        // this throw NullPointerException.
        if(likeUser1 == null) {
            likeUser1 = (ImageView) getLikeUserLayout1().findViewById(R.id.like_profile_imageview);
        }
        return likeUser1;
    }

    public ImageView getLikeUser2() {
        if(likeUser2 == null) {
            likeUser2 = (ImageView) getLikeUserLayout2().findViewById(R.id.like_profile_imageview);
        }
        return likeUser2;
    }

    public ImageView getLikeUser3() {
        if(likeUser3 == null) {
            likeUser3 = (ImageView) getLikeUserLayout3().findViewById(R.id.like_profile_imageview);
        }
        return likeUser3;
    }

    public ImageView getLikeUser4() {
        if(likeUser4 == null) {
            likeUser4 = (ImageView) getLikeUserLayout4().findViewById(R.id.like_profile_imageview);
        }
        return likeUser4;
    }

    public ImageView getLikeUser5() {
        if(likeUser5 == null) {
            likeUser5 = (ImageView) getLikeUserLayout5().findViewById(R.id.like_profile_imageview);
        }
        return likeUser5;
    }

    public ImageView getLikeUser6() {
        if(likeUser6 == null) {
            likeUser6 = (ImageView) getLikeUserLayout6().findViewById(R.id.like_profile_imageview);
        }
        return likeUser6;
    }

    public ImageView getLikeUser7() {
        // Slot 7 is the last reachable portrait. The wrapper exposes no more than seven liked-user
        // images, so any further liked users have no image view here.
        if(likeUser7 == null) {
            likeUser7 = (ImageView) getLikeUserLayout7().findViewById(R.id.like_profile_imageview);
        }
        return likeUser7;
    }

    /* More comments */
    public LinearLayout getMoreCommentLayout() {
        // These are the views for the more-comments line, found under comment_more_layout and
        // comment_more_text. The field names and ids differ.
        if (moreCommentLayout == null) {
        	moreCommentLayout = (LinearLayout) base.findViewById(R.id.comment_more_layout);
        }
        return moreCommentLayout;
    }
    
    public TextView getMoreCommentTextView() {
        if (moreCommentTextView == null) {
        	moreCommentTextView = (TextView) base.findViewById(R.id.comment_more_text);
        }
        return moreCommentTextView;
    }
    
    /* Empty Spaces */
    public View getEmptyTop() {
        // Spacer views are returned as plain View without a cast, so any widget type under
        // emptySpaceTop or emptySpaceBottom works.
        if (emptyTop == null) {
            emptyTop = base.findViewById(R.id.emptySpaceTop);
        }
        return emptyTop;
    }

    public View getEmptyBottom() {
        if (emptyBottom == null) {
            emptyBottom = base.findViewById(R.id.emptySpaceBottom);
        }
        return emptyBottom;
    }

}
