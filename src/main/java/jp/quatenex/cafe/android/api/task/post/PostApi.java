/*
 * Declares the post-related requests. These cover writing, modifying and deleting posts, comments
 * and replies, and reading post lists from several sources. They also cover likes, slide lookups
 * between posts, reporting, comment threads, likes lists and fetching an image as an Android
 * Bitmap. Writes take request models and return the written item model, while deletes, likes and
 * reports return a boolean.
 */
package jp.quatenex.cafe.android.api.task.post;

import android.graphics.Bitmap;

import java.util.HashMap;

import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.CommentListModel;
import jp.quatenex.cafe.android.api.model.post.LikeListModel;
import jp.quatenex.cafe.android.api.model.post.NavigablePostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.model.post.ReplyItemModel;
import jp.quatenex.cafe.android.api.model.post.ReplyListModel;
import jp.quatenex.cafe.android.api.model.post.WriteCommentRequestModel;
import jp.quatenex.cafe.android.api.model.post.WritePostRequestModel;
import jp.quatenex.cafe.android.api.model.post.WriteReplyRequestModel;
import jp.quatenex.cafe.android.enums.PostFilterType;
import jp.quatenex.cafe.android.enums.SlideType;

public interface PostApi {

	public PostItemModel writePost(WritePostRequestModel postRequest);
	public ReplyItemModel writeReply(WriteReplyRequestModel replyRequest);
	public PostItemModel modifyPost(WritePostRequestModel postRequest, long postId);
	/**
	 * Deletes take the object id first and the cafe id second, the reverse of the argument order
	 * in BoardApi.deleteBoard.
	 */
	public boolean deletePost(long postId, long cafeId);
	public boolean deleteComment(long commentId, long cafeId);
	public boolean deleteReply(long replyId, long cafeId);
	public CommentItemModel writeComment(WriteCommentRequestModel comment);
	public PostListModel getPostsOfEntireBoardInIndividualCafe(long cafeId, long lastFetchPostId, PostFilterType postsType, String nudId);
	public ReplyListModel getReplies(long commentId, long lastFetchReplyId, long limit);
	/**
	 * Same as the four-argument form above, minus the cafe id.
	 */
	public PostListModel getPostsOfEntireBoardInIndividualCafe(long lastFetchPostId, PostFilterType postsType, String nudId);
	public PostListModel getPostsOfParticipatedCafe(String linkUrl);
	public PostListModel getNotice(long cafeId, long lastFetchPostId);
	public PostListModel getPostsByBoardId(long boardId, long cafeId, long nextLastId, PostFilterType postsType, String nudId);
	/**
	 * The shorter overload drops nextLastId and keeps the rest of the arguments in the same order.
	 */
	public PostListModel getPostsByBoardId(long boardId, long cafeId, PostFilterType postsType, String nudId);
	/**
	 * Each of these lists comes in a no-argument form and a form taking a long utcDate and an int
	 * nextPostId.
	 */
	public PostListModel getHotPostsOfHiroba(long utcDate, int nextPostId);
	public PostListModel getHotPostsOfHiroba();
	public PostListModel getNewPostsOfHiroba(long utcDate, int nextPostId);
	public PostListModel getNewPostsOfHiroba();
	public PostListModel getNewPostsOfMinnano(long utcDate, int nextPostId);
	public PostListModel getNewPostsOfMinnano();
	public PostListModel getHotPostsOfMinnano(long utcDate, int nextPostId);
	public PostListModel getHotPostsOfMinnano();
	/**
	 * objectType is a plain long rather than an enum, so the caller must pass the numeric kind
	 * expected for objectId.
	 */
	public boolean doLike(long objectType, long objectId);
	public boolean doUnlike(long objectType, long objectId);
	public NavigablePostItemModel getSlidePost(long postId, long cafeId, char boardCode, long boardId);
	public NavigablePostItemModel getSlidePost(long postId, long cafeId, String nickName, long memberId, SlideType movingStrategy);
	public NavigablePostItemModel getSlidePost(long postId, long cafeId, SlideType movingStrategy, long currentPostAuthorId);
	/**
	 * All four slide lookups return NavigablePostItemModel. They differ in their arguments: a
	 * board code and id, a nickname and member id with a SlideType, or a SlideType with the
	 * current author id.
	 */
	public NavigablePostItemModel getSlidePostAfterWriteComment(long postId, long cafeId, SlideType movingStrategy, long currentPostAuthorId);	
	public boolean reportContents(long articleId, long boardId);
	/**
	 * Returns an android.graphics.Bitmap, which ties this interface to the Android platform
	 * classes.
	 */
	public Bitmap getBitmapFrom(String uri);
	public CommentListModel getFullMessageThreads(long postId, long cafeId, String messageSourceUrl, long commentId, boolean isForward);
	/**
	 * The simple form takes only a post id, a cafe id and a next URL; the full form adds a comment
	 * id and a direction flag.
	 */
	public CommentListModel getSimpleMessageThreads(long postId, long cafeId, String nextUrl);
	public CommentListModel getCommentsAfterCursor(long cursor, long limit, long PostId);
	public LikeListModel getLikes(long postId, long boardId, long lastFetchId, int limit);
	/**
	 * Same signature as CafeApi.useEtag: a HashMap from String to String.
	 */
	public void useEtag(HashMap<String, String> etagMap);
}
