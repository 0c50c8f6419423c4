/*
 * Backs a ListView for one post's detail screen by keeping a single flat list of typed rows: the
 * post header, its media, a bottom border, like-user portraits, "see more" links, comments with
 * their replies, writer message threads with status and reload rows, and loading rows. Mutators
 * find anchor rows by type with findItemTypeFirstIndex and insert or replace entries around them,
 * so they rely on the header being row 0, media following it, and other sections placed relative
 * to CONTENT_BOTTOM_BORDER. getView picks a builder by row type, and each builder reuses the
 * recycled view's holder when its tag matches and creates one otherwise. ImageViews from new
 * holders are collected so releaseBitmap can free their bitmaps together. Only some mutators call
 * notifyDataSetChanged, so callers of the others must notify.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.CommentListModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.ReplyItemModel;
import jp.quatenex.cafe.android.api.model.post.ReplyListModel;
import jp.quatenex.cafe.android.api.model.post.RespondModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.CafePostListType;
import jp.quatenex.cafe.android.enums.MessageBoardType;
import jp.quatenex.cafe.android.enums.PostDetailViewItemTypes;
import jp.quatenex.cafe.android.enums.PostListUIType;
import jp.quatenex.cafe.android.enums.SlideType;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.view.listitem.postdetail.CommentAndReplyViewHolder;
import jp.quatenex.cafe.android.view.listitem.postdetail.ContentBottomBorderViewHolder;
import jp.quatenex.cafe.android.view.listitem.postdetail.ContentMiddleMediaViewHolder;
import jp.quatenex.cafe.android.view.listitem.postdetail.ContentTopViewHolder;
import jp.quatenex.cafe.android.view.listitem.postdetail.LikeUsersPortraitViewHolder;
import jp.quatenex.cafe.android.view.listitem.postdetail.MessageReloadViewHolder;
import jp.quatenex.cafe.android.view.listitem.postdetail.MessageThreadStatusViewHolder;
import jp.quatenex.cafe.android.view.listitem.postdetail.MoreCommentsViewHolder;

public class PostDetailAdapter extends BaseAdapter {

	/**
	 * Reply count above which insertCommentThreads adds a "see more" row for a comment on
	 * non-simple boards; a comment with 21 replies gets one, and one with 20 does not.
	 */
	private static final int COMMENT_COUNT_LIMIT = 20;

	/**
	 * Pairs a row's payload with its row type. The payload depends on the type: PostItemModel for
	 * the header, MediaModel for media, a List<UserModel> for portraits, an Integer for thread
	 * status, a cursor Map for see-more-reply rows, comment and reply models for thread rows, and
	 * a bare Object placeholder for the rest.
	 */
	private static class ViewModel {
		Object obj;
		PostDetailViewItemTypes type;

		static ViewModel newInstance(Object obj, PostDetailViewItemTypes type) {
			ViewModel newInstance = new ViewModel();
			newInstance.obj = obj;
			newInstance.type = type;

			return newInstance;
		}
	}

	private final Activity activityContext;
	/**
	 * Ordered rows shown by the list; every position given to getView, getItem and getItemViewType
	 * indexes this list.
	 */
	private final List<ViewModel> items;
	private final SlideType slideType;

	/**
	 * Post drawn by the header, border, like and comment rows; it is null until setContent when
	 * the three-argument constructor is used, and isDeleted and the row builders dereference it.
	 */
	private PostItemModel content;
	/**
	 * Every ImageView handed out by a newly created holder, kept so releaseBitmap can free them
	 * all; entries are added but never removed.
	 */
	private final Set<ImageView> imageViews;

	/**
	 * Single shared view returned for every LOADING_FOOTER row.
	 */
	private View endlessListFooterView;
	/**
	 * Board type passed to the thread status row; only setMessageThreadStatus assigns it, so it
	 * stays null until then.
	 */
	MessageBoardType messageBoardType;

	private CafePostListType postListType;

	/**
	 * Single shared view for the MESSAGE_THREAD_LOADING row, inflated only for MESSAGE lists;
	 * setContent likewise adds that row only for MESSAGE lists.
	 */
	private View messageThreadLoadingView;

	/**
	 * Leaves content null, so setContent must run before getView draws any row that reads the
	 * post.
	 */
	public PostDetailAdapter(Activity activityContext, SlideType slideType,
			CafePostListType postListType) {
		this(activityContext, null, slideType, postListType);
	}

	public PostDetailAdapter(Activity activityContext, PostItemModel content,
			SlideType slideType, CafePostListType postListType) {
		this.activityContext = activityContext;
		this.items = new ArrayList<ViewModel>();
		this.slideType = slideType;
		this.content = content;

		imageViews = new HashSet<ImageView>();

		endlessListFooterView = activityContext.getLayoutInflater().inflate(
				R.layout.list_item_endless_list_footer, null);

		this.postListType = postListType;

		if (CafePostListType.MESSAGE.equals(postListType)) {
			messageThreadLoadingView = activityContext.getLayoutInflater()
					.inflate(R.layout.list_item_post_detail_message_loading,
							null);
		}

	}

	/**
	 * Appends the footer row at the very end and leaves notifying to the caller.
	 */
	public void showEndlessFooterView() {
		this.items.add(ViewModel.newInstance(new Object(),
				PostDetailViewItemTypes.LOADING_FOOTER));
	}

	/**
	 * Scans from the end so that only the last footer row is removed, then notifies the list.
	 */
	public void hideEndlessFooterView() {
		for (int i = this.items.size() - 1; i >= 0; i--) {
			ViewModel item = this.items.get(i);

			if (PostDetailViewItemTypes.LOADING_FOOTER.equals(item.type)) {
				this.items.remove(i);
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position).obj;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever a row is inserted above.
		return position;
	}

	/**
	 * For a comment row, counts the rows after it until the next comment, a MESSAGE_THREAD_RELOAD
	 * row or the end of the list. Reply rows of type COMMENT_OR_REPLY or MESSAGE_THREAD and
	 * SEE_MORE_REPLY rows each add one, and other types are logged and passed over. Example:
	 * comment, see-more-reply, reply, reply, comment gives 3. A position whose row is not a
	 * comment returns 0.
	 */
	public int getReplyCount(int position) {
		int count = 0;
		ViewModel item = items.get(position);
		if (item.obj instanceof RespondModel
				&& ((RespondModel) item.obj).isComment()) {
			int totalCount = items.size();
			for (int i = position + 1; i < totalCount; i++) {
				if (PostDetailViewItemTypes.COMMENT_OR_REPLY
						.equals(items.get(i).type)
						|| PostDetailViewItemTypes.MESSAGE_THREAD
								.equals(items.get(i).type)) {
					RespondModel respond = (RespondModel) items.get(i).obj;
					if (respond.isComment()) {
						break;
					}

					count++;
				} else if (PostDetailViewItemTypes.MESSAGE_THREAD_RELOAD
						.equals(items.get(i).type)) {
					break;
				} else if (PostDetailViewItemTypes.SEE_MORE_REPLY
						.equals(items.get(i).type)) {
					count++;
				} else {
					Logger.w("WARN: Unexpected item type at " + i);
				}
			}
		}
		return count;
	}

	/**
	 * コメントと返信の一覧を返す
	 */
	public List<RespondModel> getResponds() {
		// Collects only COMMENT_OR_REPLY rows in list order, so message-thread rows are left out.
		List<RespondModel> respondList = new ArrayList<RespondModel>();
		for (ViewModel item : items) {

			if (PostDetailViewItemTypes.COMMENT_OR_REPLY.equals(item.type)) {
				respondList.add((RespondModel) item.obj);
			}
		}
		return respondList;
	}

	/**
	 * Matches by getId rather than identity, so a fresh model with the same id finds the row;
	 * returns -1 when none matches.
	 */
	public int indexOfRespond(RespondModel toFind) {
		int limit = items.size();
		for (int i = 0; i < limit; i++) {
			if (items.get(i).obj instanceof RespondModel
					&& ((RespondModel) items.get(i).obj).getId() == toFind
							.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans from the last row upward, and the loop ends before index 0, so row 0 is never checked.
	 */
	public int lastIndexOfRespond(RespondModel toFind) {
		int i = items.size() - 1;
		int limit = 0;
		for (; i > limit; i--) {
			if (items.get(i).obj instanceof RespondModel
					&& ((RespondModel) items.get(i).obj).getId() == toFind
							.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The post counts as deleted for DELETED, NO_AUTH or DELETED_BY_CAFE_ADMINISTRATOR status;
	 * content must be non-null here.
	 */
	private boolean isDeleted() {
		return CafeObjectStatus.DELETED.equals(content.getStatus())
				|| CafeObjectStatus.NO_AUTH.equals(content.getStatus())
				|| CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR
						.equals(content.getStatus());
	}

	/**
	 * For a visible post, either refreshes the existing header section in place or builds a new
	 * one. A deleted post clears every row instead.
	 */
	public void setContent(PostItemModel topContent) {

		this.content = topContent;

		if (!isDeleted()) {
			int contentStart = -1;
			int contentBorder = -1;

			int limit = items.size();
			// Records the header index and stops at the first border, so a header placed after the
			// first border is not found.
			for (int i = 0; i < limit; i++) {
				PostDetailViewItemTypes type = items.get(i).type;

				if (PostDetailViewItemTypes.CONTENT_TOP_CONTENT.equals(type)) {
					contentStart = i;
				}

				if (PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER.equals(type)) {
					contentBorder = i;
					break;
				}
			}

			if (-1 != contentBorder && -1 != contentStart) { //コンテナの最後尾がある場合はそこに追加、ない場合はコンテナを生成

				// Removing at mediaStart each time shifts the next old media row into that slot,
				// and the loop runs contentBorder - mediaStart times. Example: header at 0 and
				// border at 4 remove the three rows at index 1.
				int mediaStart = contentStart + 1;
				for (int i = mediaStart; i < contentBorder; i++) {
					items.remove(mediaStart);
				}

				// Writes the new post into row 0 rather than contentStart, relying on the header
				// being the first row.
				ViewModel viewObject = items.get(0);
				viewObject.obj = topContent;
				items.set(0, viewObject);

				// Inserts the new media in order directly after the header, pushing the border
				// down by the number of media.
				for (MediaModel media : topContent.getMediaList()) {
					items.add(
							mediaStart,
							ViewModel
									.newInstance(media,
											PostDetailViewItemTypes.CONTENT_MIDDLE_MEDIA_CONTENT));
					mediaStart++;
				}

			} else {
				// Appends the section after any rows already present; on an empty adapter this
				// puts the header at index 0, which getContent and the media index in
				// getContentMediaView depend on.
				ViewModel viewObject = ViewModel.newInstance(topContent,
						PostDetailViewItemTypes.CONTENT_TOP_CONTENT);
				this.items.add(viewObject);

				for (MediaModel media : topContent.getMediaList()) {
					items.add(ViewModel.newInstance(media,
							PostDetailViewItemTypes.CONTENT_MIDDLE_MEDIA_CONTENT));
				}

				// The loading placeholder sits between the media and the border until
				// setWriterCommentThreads or addWriterCommentThreads removes it.
				if (CafePostListType.MESSAGE.equals(postListType)) {
					items.add(ViewModel
							.newInstance(
									new Object(),
									PostDetailViewItemTypes.MESSAGE_THREAD_LOADING));
				}

				this.items.add(ViewModel.newInstance(new Object(),
						PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER));
			}

		} else {
			// A deleted post leaves no rows at all, including comments and footers.
			this.items.clear();
		}

	}

	/**
	 * A null list is ignored. Without a portrait row, a non-empty list is inserted directly below
	 * the first border; with one, an empty list removes it and a non-empty list replaces it with a
	 * new row.
	 */
	public void setLikeUsers(List<UserModel> likeUsers) {
		if (likeUsers != null) {
			int likeUsersIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.LIKE_USER_PORTRAITS);
			if (-1 == likeUsersIndex) {
				if (likeUsers.size() > 0) {
					int postBottomIndex = this
							.findItemTypeFirstIndex(PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER);

					this.items
							.add(postBottomIndex + 1,
									ViewModel
											.newInstance(
													likeUsers,
													PostDetailViewItemTypes.LIKE_USER_PORTRAITS));
				}

			} else {
				if (likeUsers.size() == 0) {
					this.items.remove(likeUsersIndex);
				} else {
					this.items
							.set(likeUsersIndex,
									ViewModel
											.newInstance(
													likeUsers,
													PostDetailViewItemTypes.LIKE_USER_PORTRAITS));
				}
			}
		}
	}

	public void setWriterCommentThreads(List<CommentItemModel> messageList,
			MessageBoardType messageBoardType) {
		// messageThreadLoadingの関係で、add時にindexの変動が起こるため、index取得は順序を守ること！
		int beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.MESSAGE_THREAD_LOADING);
		// The placeholder is removed before any other lookup, so the indexes found afterwards
		// already reflect its removal.
		if (-1 != beginningIndex) {
			this.items.remove(beginningIndex);
		}
		beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.MESSAGE_THREAD_STATUS);
		// コメントデータがない場合は、表示に必要な項目を追加する
		if (beginningIndex == -1) {
			// Status goes at the border's index, which pushes the border down by one, so the
			// threads inserted at contentBorderIndex + 1 land between status and border, and the
			// reload row then lands just above the border. Resulting order: status, threads,
			// reload, border.
			int contentBorderIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER);
			this.items.add(
					contentBorderIndex,
					ViewModel.newInstance(new Integer(messageList.size()),
							PostDetailViewItemTypes.MESSAGE_THREAD_STATUS));
			insertCommentThreads(contentBorderIndex + 1, messageList,
					PostDetailViewItemTypes.MESSAGE_THREAD,
					PostDetailViewItemTypes.SEE_MORE_MESSAGE_REPLY,
					messageBoardType);
			// リロードボタン追加
			beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER);
			this.items.add(
					beginningIndex,
					ViewModel.newInstance(new Object(),
							PostDetailViewItemTypes.MESSAGE_THREAD_RELOAD));
		} else {
			// 既にコメントデータがある場合
			this.items.get(beginningIndex).obj = new Integer(messageList.size());
			beginningIndex += 1;
			if (beginningIndex < this.items.size()
					&& this.items.get(beginningIndex).type == PostDetailViewItemTypes.SEE_MORE_MESSAGE)
				beginningIndex += 1;
			int endIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.MESSAGE_THREAD_RELOAD);
			// Runs endIndex - beginningIndex times, always removing at beginningIndex, which
			// clears the old threads up to the reload row; with no reload row endIndex is -1 and
			// nothing is removed.
			for (int i = beginningIndex; i < endIndex; i++) {
				this.items.remove(beginningIndex);
			}
			insertCommentThreads(beginningIndex, messageList,
					PostDetailViewItemTypes.MESSAGE_THREAD,
					PostDetailViewItemTypes.SEE_MORE_MESSAGE_REPLY,
					messageBoardType);
		}
	}

	/**
	 * Same first-load path as setWriterCommentThreads, where the status row counts only
	 * messageList. Once a status row exists, it shows totalMessageCount, and the new threads are
	 * inserted at the top of the thread block without removing the rows already there.
	 */
	public void addWriterCommentThreads(int totalMessageCount,
			List<CommentItemModel> messageList, MessageBoardType messageBoardType) {
		// messageThreadLoadingの関係で、add時にindexの変動が起こるため、index取得は順序を守ること！
		int beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.MESSAGE_THREAD_LOADING);
		if (-1 != beginningIndex) {
			this.items.remove(beginningIndex);
		}
		beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.MESSAGE_THREAD_STATUS);
		if (beginningIndex == -1) {
			int contentBorderIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER);
			this.items.add(
					contentBorderIndex,
					ViewModel.newInstance(new Integer(messageList.size()),
							PostDetailViewItemTypes.MESSAGE_THREAD_STATUS));
			insertCommentThreads(contentBorderIndex + 1, messageList,
					PostDetailViewItemTypes.MESSAGE_THREAD,
					PostDetailViewItemTypes.SEE_MORE_MESSAGE_REPLY,
					messageBoardType);

			// リロードボタン追加
			beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER);
			this.items.add(
					beginningIndex,
					ViewModel.newInstance(new Object(),
							PostDetailViewItemTypes.MESSAGE_THREAD_RELOAD));
		} else {
			this.items.get(beginningIndex).obj = new Integer(totalMessageCount);
			beginningIndex += 1;
			if (beginningIndex < this.items.size()
					&& this.items.get(beginningIndex).type == PostDetailViewItemTypes.SEE_MORE_MESSAGE)
				beginningIndex += 1;
			insertCommentThreads(beginningIndex, messageList,
					PostDetailViewItemTypes.MESSAGE_THREAD,
					PostDetailViewItemTypes.SEE_MORE_MESSAGE_REPLY,
					messageBoardType);
		}
	}

	public void setComments(CommentListModel commentList) {
		// Inserts below the see-more-comment row, the portrait row or the border, whichever
		// getPossibleCommentTopIndex finds first; FULL means long reply lists get a see-more row.
		// commentList must be non-null.
		insertCommentThreads(getPossibleCommentTopIndex(),
				commentList.getItems(), PostDetailViewItemTypes.COMMENT_OR_REPLY,
				PostDetailViewItemTypes.SEE_MORE_REPLY,
				MessageBoardType.FULL);
	}

	/**
	 * 코멘트와 리플을 목록에 삽입
	 * @param commentList 삽입할 코멘트 목록
	 */
	private void insertCommentThreads(int beginningIndex,
			List<CommentItemModel> commentList,
			PostDetailViewItemTypes itemType, // 답글 또는 코멘트인지
			PostDetailViewItemTypes seeMoreReplyItemType, // 리플이 많을 때 표시되는 더보기 항목
			MessageBoardType messageBoardType) {
		int start = beginningIndex;

		if (commentList.size() > 0) {

			for (CommentItemModel comment : commentList) {

				// 코멘트 추가
				this.items.add(start,
						ViewModel.newInstance(comment, itemType));
				start += 1;

				// 20以上のreplyの場合、seeMoreの項目を追加し、残りをリクエストできるようにする
				// シンプルモードの場合は追加しない
				if (!MessageBoardType.SIMPLE.equals(messageBoardType)
						&& comment.getReplyCount() > COMMENT_COUNT_LIMIT) {
					// The first reply in the returned list seeds the cursor that addReplies later
					// replaces; an empty reply list here throws.
					ReplyItemModel reply = comment.getReplies().get(0);
					Map<String, Object> cursorInfo = new HashMap<String, Object>();
					cursorInfo.put("parentComment", comment.getId()); // ID
					cursorInfo.put("id", reply.getId()); // 다음 리플을 가져오기 위한 커서
					// add the show more setting to the adapter
					this.items
							.add(start,
									ViewModel.newInstance(cursorInfo,
											seeMoreReplyItemType));
					start += 1;
				}
				// 리플 추가
				for (ReplyItemModel reply : comment.getReplies()) {

					this.items.add(start,
							ViewModel.newInstance(reply, itemType));
					start += 1;
				}
			}

		}
	}

	/**
	 * Adds at the very end of the list, below any row already there, including a loading footer.
	 */
	public void appendComment(CommentItemModel comment) {
		this.items.add(ViewModel.newInstance(comment,
				PostDetailViewItemTypes.COMMENT_OR_REPLY));
	}

	/**
	 * The caller supplies the position, usually derived from getReplyCount; no notify is made.
	 */
	public void insertReply(int position, ReplyItemModel reply) {
		this.items.add(position,
				ViewModel.newInstance(reply,
						PostDetailViewItemTypes.COMMENT_OR_REPLY));
	}

	public void insertMessageReply(int position, ReplyItemModel reply) {
		this.items.add(position,
				ViewModel.newInstance(reply,
						PostDetailViewItemTypes.MESSAGE_THREAD));
	}

	/**
	 * position must hold a see-more-reply row whose payload is the cursor map. The page's replies
	 * go right below it in order; a non-zero previous cursor becomes the next "id", and a zero
	 * cursor removes the see-more row. Any exception ends the method without notifying, leaving
	 * rows added before it in place.
	 */
	@SuppressWarnings("unchecked")
	public void addReplies(int position, ReplyListModel replies, PostDetailViewItemTypes replyType) {
		// add the latter replies in the bottom of the moreView item
		try {
			Map<String, Object> cursorInfo = (Map<String, Object>) items.get(
					position).obj;

			int beginningIndex = position + 1;
			for (ReplyItemModel reply : replies.getItems()) {
				this.items.add(beginningIndex,
						ViewModel.newInstance(reply, replyType));
				beginningIndex++;
			}

			if (replies.getPreviousCursor() != 0L) {
				// more replies remain: reset the cursorID to be next cursorID
				cursorInfo.put("id", replies.getPreviousCursor());
			} else {
				// no more replies: remove the moreView from the adapter
				this.items.remove(position);
			}
			this.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	public PostItemModel getContent() {
		// Reads row 0's payload rather than the content field; an empty list or a non-header row 0
		// throws.
		return (PostItemModel) items.get(0).obj;
	}

	/**
	 * Linear scan returning the first row of the type, or -1.
	 */
	public int findItemTypeFirstIndex(PostDetailViewItemTypes type) {
		int likeUsersIndex = -1;

		for (int i = 0; i < items.size(); i++) {
			if (type.equals(items.get(i).type)) {
				likeUsersIndex = i;
				break;
			}
		}

		return likeUsersIndex;
	}

	/**
	 * 부모 코멘트 취득
	 */
	public CommentItemModel findParentComment(int itemIndex) {

		CommentItemModel parent = null;
		try {
			if (items.get(itemIndex).obj instanceof RespondModel) {
				while (itemIndex >= 0) {
					Object item = items.get(itemIndex).obj;
					if (item instanceof RespondModel
							&& ((RespondModel) item).isComment()) {
						parent = (CommentItemModel) item;
						break;
					}
					itemIndex--;
				}
			} else {
				throw new IllegalArgumentException("Item index at "
						+ itemIndex + " does not have a type of "
						+ RespondModel.class.getCanonicalName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (parent == null)
			parent = new CommentItemModel();
		return parent;
	}

	/**
	 * Returns the row after the see-more-comment row, else after the portraits, else after the
	 * border. Example: border at 4 and portraits at 5 with no see-more row give 6; with none of
	 * the three present, -1 + 1 gives 0.
	 */
	public int getPossibleCommentTopIndex() {
		int beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.SEE_MORE_COMMENT);
		if (-1 == beginningIndex) {
			beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.LIKE_USER_PORTRAITS);
			if (-1 == beginningIndex) {
				beginningIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER);
			}
		}
		beginningIndex += 1;
		return beginningIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		try {
			PostDetailViewItemTypes itemViewType = items.get(position).type;
			switch (itemViewType) {

			case CONTENT_TOP_CONTENT:
				row = getContentTopView(convertView, position);
				break;

			case CONTENT_MIDDLE_MEDIA_CONTENT:
				row = getContentMediaView(convertView, position);
				break;

			case CONTENT_BOTTOM_BORDER:
				row = getContentBottomView(convertView, position);
				break;

			case LIKE_USER_PORTRAITS:
				row = getLikeUsersView(convertView, position);
				break;

			case SEE_MORE_COMMENT:
			case SEE_MORE_MESSAGE:
				row = getSeeMoreCommentsView(convertView, position,
						itemViewType);
				break;
			case SEE_MORE_REPLY:
			case SEE_MORE_MESSAGE_REPLY:
				row = getSeeMoreReplyView(convertView, position, itemViewType);
				break;
			case MESSAGE_THREAD:
				row = getMessageThreadView(convertView, position);
				break;
			case MESSAGE_THREAD_RELOAD:
				row = getMessageThreadReloadView(convertView, position);
				break;
			case MESSAGE_THREAD_STATUS:
				row = getMessageThreadStatusView(convertView, position);
				break;
			case COMMENT_OR_REPLY:
				row = getCommentOrReplyView(convertView, position);
				break;
			case MESSAGE_THREAD_LOADING:
				row = getMessageThreadLoadingView(convertView, position);
				break;
			case LOADING_FOOTER:
				row = getLoadingFooterView(convertView, position);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			if (row == null) {
				row = new View(parent.getContext());
			}
		}

		return row;
	}

	/**
	 * Frees the recycled portrait's bitmap before redrawing; only new holders register their
	 * portrait view. The header is drawn from the content field, not the row payload.
	 */
	private View getContentTopView(View convertView, int position) {
		View row = convertView;
		ContentTopViewHolder viewHolder;

		if (null != convertView
				&& convertView.getTag() instanceof ContentTopViewHolder) {
			viewHolder = (ContentTopViewHolder) convertView.getTag();
			ImageCacheHelper.releaseBitmapInImageView(viewHolder
					.getWriterPortraitImageView());

		} else {
			viewHolder = new ContentTopViewHolder(activityContext, slideType);
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);

			imageViews.add(viewHolder.getWriterPortraitImageView());
		}

		viewHolder.drawContent(content);

		return row;
	}

	private View getContentMediaView(View convertView, int position) {
		View row = convertView;

		MediaModel media = (MediaModel) items.get(position).obj;

		if (null != convertView
				&& convertView.getTag() instanceof ContentMiddleMediaViewHolder) {
			ContentMiddleMediaViewHolder viewHolder = (ContentMiddleMediaViewHolder) convertView
					.getTag();
			ImageCacheHelper.releaseBitmapInImageView(viewHolder
					.getAttachImageView());
			ImageCacheHelper.releaseBitmapInImageView(viewHolder
					.getAttachVideoView());

			// position - 1 is the media index, which holds only while the header is row 0 and the
			// media follow it, so row 1 draws media 0.
			viewHolder.drawContent(media, position - 1);

		} else {
			ContentMiddleMediaViewHolder viewHolder = new ContentMiddleMediaViewHolder(
					activityContext);
			row = viewHolder.getBaseView();
			viewHolder.drawContent(media, position - 1);

			imageViews.add(viewHolder.getAttachImageView());
			imageViews.add(viewHolder.getAttachVideoView());
			row.setTag(viewHolder);
		}

		return row;
	}

	private View getContentBottomView(View convertView, int position) {
		View row = convertView;
		ContentBottomBorderViewHolder viewHolder;

		if (null != convertView
				&& convertView.getTag() instanceof ContentBottomBorderViewHolder) {
			viewHolder = (ContentBottomBorderViewHolder) convertView.getTag();

		} else {
			viewHolder = new ContentBottomBorderViewHolder(activityContext,
					postListType);
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);
		}

		// The border's look comes from a UI type derived from the post.
		viewHolder.drawContent(PostListUIType.getTypeByPostItemFromEnd(content));

		return row;
	}

	/**
	 * A new holder is built with the cafe id from the post's board, so content must carry a board
	 * with a cafe; only new holders add their image views.
	 */
	@SuppressWarnings("unchecked")
	private View getLikeUsersView(View convertView, int position) {
		View row = convertView;
		List<UserModel> likeUsers = (List<UserModel>) items.get(position).obj;

		if (null != row
				&& row.getTag() instanceof LikeUsersPortraitViewHolder) {
			LikeUsersPortraitViewHolder viewHolder = (LikeUsersPortraitViewHolder) row
					.getTag();

			viewHolder.drawContent(likeUsers, content.getLikeCount(),
					PostListUIType.getTypeByPostItemFromEnd(content),
					postListType);

		} else {
			LikeUsersPortraitViewHolder viewHolder = new LikeUsersPortraitViewHolder(
					activityContext, content.getBoard().getCafe().getId());
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);

			viewHolder.drawContent(likeUsers, content.getLikeCount(),
					PostListUIType.getTypeByPostItemFromEnd(content),
					postListType);
			imageViews.addAll(viewHolder.getAllImageViews());
		}

		return row;
	}

	/**
	 * One holder class serves both see-more comment types with no payload, and it is given the
	 * adapter so it can act on the list.
	 */
	private View getSeeMoreCommentsView(View convertView, int position,
			PostDetailViewItemTypes itemViewType) {
		View row = convertView;
		MoreCommentsViewHolder viewHolder;

		if (null != row && row.getTag() instanceof MoreCommentsViewHolder) {
			viewHolder = (MoreCommentsViewHolder) row.getTag();

		} else {
			viewHolder = new MoreCommentsViewHolder(activityContext, this);
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);
		}

		viewHolder.drawContent(itemViewType, position, null);

		return row;
	}

	/**
	 * Hands the cursor map to the holder so the next page can be requested and later passed to
	 * addReplies.
	 */
	@SuppressWarnings("unchecked")
	private View getSeeMoreReplyView(View convertView, int position,
			PostDetailViewItemTypes moreViewType) {
		View row = convertView;
		Map<String, Object> cursorInfo = (Map<String, Object>) items.get(
				position).obj;

		MoreCommentsViewHolder viewHolder;

		if (null != row && row.getTag() instanceof MoreCommentsViewHolder) {
			viewHolder = (MoreCommentsViewHolder) row.getTag();

		} else {
			viewHolder = new MoreCommentsViewHolder(activityContext, this);
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);
		}

		viewHolder.drawContent(moreViewType, position, cursorInfo);

		return row;
	}

	/**
	 * Builds the holder in thread mode and always passes location type 0, unlike
	 * getCommentOrReplyView.
	 */
	private View getMessageThreadView(View convertView, int position) {
		View row = convertView;
		RespondModel respond = (RespondModel) items.get(position).obj;

		CommentAndReplyViewHolder viewHolder;
		if (null != row && row.getTag() instanceof CommentAndReplyViewHolder) {
			viewHolder = (CommentAndReplyViewHolder) row.getTag();
			ImageCacheHelper.releaseBitmapInImageView(viewHolder
					.getCommenterPortraitImageView());

		} else {
			viewHolder = new CommentAndReplyViewHolder(activityContext, true,
					this);
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);

			imageViews.add(viewHolder.getCommenterPortraitImageView());
		}

		viewHolder.drawContent(respond, 0,
				PostDetailViewItemTypes.MESSAGE_THREAD,
				content.getCommentReplyTotalCount());

		return row;
	}

	/**
	 * The reload row draws no data and only needs its holder.
	 */
	private View getMessageThreadReloadView(View convertView, int position) {
		View row = convertView;
		MessageReloadViewHolder viewHolder;

		if (null != row && row.getTag() instanceof MessageReloadViewHolder) {
			viewHolder = (MessageReloadViewHolder) row.getTag();
		} else {
			viewHolder = new MessageReloadViewHolder(activityContext);
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);

		}

		return row;
	}

	private View getMessageThreadStatusView(View convertView, int position) {
		View row = convertView;
		MessageThreadStatusViewHolder viewHolder;

		if (null != row
				&& row.getTag() instanceof MessageThreadStatusViewHolder) {
			viewHolder = (MessageThreadStatusViewHolder) row.getTag();
		} else {
			viewHolder = new MessageThreadStatusViewHolder(activityContext);
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);
		}

		// Unboxes the Integer stored by the thread methods; the board type is whatever
		// setMessageThreadStatus last set.
		int commentCount = (Integer) items.get(position).obj;
		viewHolder.drawContent(commentCount, messageBoardType);

		return row;
	}

	private View getCommentOrReplyView(View convertView, int position) {
		View row = convertView;
		RespondModel respond = (RespondModel) items.get(position).obj;

		CommentAndReplyViewHolder viewHolder;
		if (null != row && row.getTag() instanceof CommentAndReplyViewHolder) {
			viewHolder = (CommentAndReplyViewHolder) row.getTag();
			ImageCacheHelper.releaseBitmapInImageView(viewHolder
					.getCommenterPortraitImageView());

		} else {
			viewHolder = new CommentAndReplyViewHolder(activityContext, false,
					this);
			row = viewHolder.getBaseView();
			row.setTag(viewHolder);

			imageViews.add(viewHolder.getCommenterPortraitImageView());
		}

		// Location type is 1 for the row at the comment top index and 2 for the last row of the
		// whole list, otherwise 0. Example: top 6 and 10 rows make row 6 type 1 and row 9 type 2;
		// the top check wins when both hold.
		int topPosition = getPossibleCommentTopIndex();
		int commentLocationType = 0;

		if (position == topPosition) {
			commentLocationType = 1; // first position
		} else if (position == (items.size() - 1)) {
			commentLocationType = 2; // last position
		}

		viewHolder.drawContent(respond, commentLocationType,
				PostDetailViewItemTypes.COMMENT_OR_REPLY,
				content.getCommentReplyTotalCount());

		return row;
	}

	/**
	 * ListView recycles by getItemViewType, so a convertView for this type is the shared view this
	 * method returned, whose tag is itself.
	 */
	private View getMessageThreadLoadingView(View convertView, int position) {
		View row = convertView;
		if (null != row && row.getTag().equals(messageThreadLoadingView)) {
			row = (View) row.getTag();
		} else {
			row = messageThreadLoadingView;
			row.setTag(messageThreadLoadingView);
		}

		return row;
	}

	/**
	 * After setFooterView swaps the shared view, a recycled old footer fails the equals check and
	 * the new view is returned.
	 */
	private View getLoadingFooterView(View convertView, int position) {
		View row = convertView;

		if (null != row && row.getTag().equals(endlessListFooterView)) {
			row = (View) row.getTag();

		} else {
			row = endlessListFooterView;
			row.setTag(endlessListFooterView);
		}

		return row;
	}

	public void setFooterView(View view) {
		endlessListFooterView = view;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView needs each code in 0 to getViewTypeCount() - 1, so every type's code must stay
		// within the enum's count.
		return items.get(position).type.getTypeCode();
	}

	@Override
	public int getViewTypeCount() {
		return PostDetailViewItemTypes.values().length;
	}

	/**
	 * Enabling inserts below the border, one further if a portrait row exists, matching where
	 * setLikeUsers puts it; disabling removes the row. Either way the list is notified.
	 */
	public void setMoreCommentEnabled(boolean moreCommentEnabled) {
		int moreCommentLayerIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.SEE_MORE_COMMENT);

		if (moreCommentEnabled) {
			if (-1 == moreCommentLayerIndex) {
				int contentBorder = findItemTypeFirstIndex(PostDetailViewItemTypes.CONTENT_BOTTOM_BORDER);
				contentBorder += 1;

				int likeUsers = findItemTypeFirstIndex(PostDetailViewItemTypes.LIKE_USER_PORTRAITS);

				if (-1 != likeUsers) {
					contentBorder += 1;
				}

				this.items
						.add(contentBorder,
								ViewModel
										.newInstance(
												new Object(),
												PostDetailViewItemTypes.SEE_MORE_COMMENT));
			}

		} else {
			if (-1 != moreCommentLayerIndex) {
				this.items.remove(moreCommentLayerIndex);
			}
		}

		this.notifyDataSetChanged();
	}

	public void setMoreMessageEnabled(boolean moreMessageEnabled) {
		int moreCommentLayerIndex = findItemTypeFirstIndex(PostDetailViewItemTypes.SEE_MORE_MESSAGE);
		if (moreMessageEnabled) {
			if (-1 == moreCommentLayerIndex) {
				// The row goes directly below the thread status row, so it stays above the threads
				// that the thread methods insert after it.
				int contentBorder = findItemTypeFirstIndex(PostDetailViewItemTypes.MESSAGE_THREAD_STATUS);
				contentBorder += 1;
				// the status item was not found when the index is 0 here
				if (contentBorder > 0)
					items.add(
							contentBorder,
							ViewModel
									.newInstance(
											new Object(),
											PostDetailViewItemTypes.SEE_MORE_MESSAGE));
			}
		} else {
			if (-1 != moreCommentLayerIndex) {
				this.items.remove(moreCommentLayerIndex);
			}
		}
		this.notifyDataSetChanged();
	}

	public boolean isMessageMoreShow() {
		return (findItemTypeFirstIndex(PostDetailViewItemTypes.SEE_MORE_MESSAGE) != -1);
	}

	/**
	 * Frees every registered view, including those on screen; restoreBitmap then notifies so
	 * getView draws them again.
	 */
	public void releaseBitmap() {
		for (ImageView imageView : imageViews) {
			ImageCacheHelper.releaseBitmapInImageView(imageView);
		}
	}

	public void restoreBitmap() {
		notifyDataSetChanged();
	}

	public void clear() {
		// Neither notifies the list nor empties imageViews.
		this.items.clear();
	}

	public void removeItem(int position) {
		this.items.remove(position);
	}

	public void removeItem(PostDetailViewItemTypes type) {
		// Breaking right after the removal keeps the for-each iterator from advancing over a
		// modified list, which would throw ConcurrentModificationException.
		for (ViewModel item : items) {
			if (item.type.equals(type)) {
				this.items.remove(item);
				break;
			}
		}
	}

	/**
	 * Removes every row from the comment top index to the end, footers included. Example: 12 rows
	 * and index 6 remove six rows at index 6.
	 */
	public void removeComments() {
		int index = getPossibleCommentTopIndex();
		int limit = items.size() - index;
		for (int i = 0; i < limit; i++) {
			items.remove(index);
		}
	}

	/**
	 * Takes effect the next time getView draws the status row.
	 */
	public void setMessageThreadStatus(MessageBoardType type) {
		this.messageBoardType = type;
	}

}
