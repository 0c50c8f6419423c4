/*
 * Joins a page into one row list: main rows first, the last of which is the tab row, then either
 * the comment section or the like section, chosen by isComment. The comment section may begin with
 * an older-comments more row and then uses CommentListModel's flattened rows, while the like
 * section uses LikeListModel's rows. An empty section shows one placeholder row with a no-comment
 * or no-like message, and commentLikeDisabled makes size stop after the main rows. Most other
 * methods forward to the comment or like list.
 */
package jp.quatenex.android.artist.ygfamily.model.end;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;

public class EndListModel<T extends EndDataModel> extends AbstractList<T> {

	/**
	 * Its last element is taken as the tab row by getTab and get.
	 */
	private List<T> mainList = new ArrayList<T>();

	//그리고 연결되는 요소(when 'comment' click tab) 는 이걸 사용
	private CommentListModel<T> commentList = new CommentListModel<T>();
	
	private LikeListModel<T> likeList = new LikeListModel<T>();

	/**
	 * More row shown right after the tab in the comment section; it is kept apart from
	 * commentList's own more field.
	 */
	private T more = null;

	/**
	 * true makes rows after the tab come from comments, false from likes.
	 */
	private boolean isComment = true;
	
	/**
	 * Only size reads this; get still maps indexes past the main rows.
	 */
	private boolean commentLikeDisabled = false;

	/**
	 * Needs at least one main row and returns the last one.
	 */
	public EndDataModel getTab() {
		return get(mainList.size() - 1);
	}
	
	public void setIsComment(boolean isComment) {
		this.isComment = isComment;
	}
	
	public boolean getIsComment() {
		return isComment;
	}

	@Override
	public T get(int location) {

		T target;
		
		// With three main rows tabIndex is 2, and rows 0 to 2 come straight from mainList.
		int tabIndex = mainList.size() -1;
		
		if (tabIndex >= location) { 
			target = mainList.get(location);
		//코멘트 탭일경우 댓글 정보 및 '더보기' 표시
		} else if (isComment) {
			//상단 이전 댓글 '더보기'
			if (more != null) { 
				// With tabIndex 2, location 3 is the more row and location 4 maps to comment row 0
				// (4 - 2 - 2).
				if (location == (tabIndex + 1)) {
					target = more;
				} else {
					target = commentList.get(location - tabIndex - 2);
				}
			} else {
				if (commentList == null || commentList.size() == 0) {
					// A new placeholder is built on each call, so repeated gets return different
					// objects; its text comes from the app's string resources.
					target = (T) new EndDataModel(10);
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("TEXT", ArtistApplication.getInstance().getString(R.string.no_comment_msg));
					target.setData(data);
				} else {
					// Without a more row, location 3 with tabIndex 2 maps to comment row 0.
					target = commentList.get(location - tabIndex - 1);
				}
			}
		//라이크 탭일경우 라이크 정보
		} else {

			if (likeList == null || likeList.size() == 0) {
				target = (T) new EndDataModel(10);
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("TEXT", ArtistApplication.getInstance().getString(R.string.no_like_msg));
				target.setData(data);
			} else {
				// Like rows map the same way; any like more marker sits inside LikeListModel's own
				// rows.
				target = likeList.get(location - tabIndex - 1);
			}
			
		}

		return target;
	}
	
	public void setCommentLikeDisabled(boolean commentLikeDisabled) {
	    this.commentLikeDisabled = commentLikeDisabled;
	}

	@Override
	public int size() {
	    if (commentLikeDisabled) {
	        return mainList.size();
	    } else {
	        if (isComment) {
	            if (more == null) {
	                if(commentList == null || commentList.size() == 0) {
	                    // The extra row is the placeholder that get builds.
	                    return mainList.size() + 1;
	                } else {
	                    return mainList.size() + commentList.size();
	                }
	            } else {
	                // The more row adds one; commentList.size() already counts reply and
	                // reply-more rows.
	                return mainList.size() + commentList.size() + 1;
	            }

	        } else {
	            if(likeList == null || likeList.size() == 0) {
	                return mainList.size() + 1;
	            } else {
	                return mainList.size() + likeList.size();
	            }	
	        }
	    }
	}

	@Override
	public boolean add(T object) {
		return mainList.add(object);
	}

	public boolean addComment(T object) {
		return commentList.add(object);
	}
	
	public boolean addLike(T object) {
		return likeList.add(object);
	}

	public void addLike(int index, T object) {
		likeList.add(index, object);
	}
	
	public void addComment(int index, T object) {
		commentList.add(index, object);
	}
	
	public void addReply(T parent, int position, T object) {
	    commentList.addReply(parent, position, object);
	}
	
	/**
	 * Compares ids as strings while iterating the flattened comment rows, so a match on a reply
	 * puts the new reply under its top-level comment. It stops at the first match and adds nothing
	 * if no row matches.
	 */
	public void addReply(long commentId, T object) {
	    
	    String comparId = String.valueOf(commentId);
	    for(T comment : commentList) {
	        if (comparId.equals(comment.getId())) {
	            
	            if (comment.getParent() == null) {
	                commentList.addReply(comment, object);
	            } else {
	                commentList.addReply((T) comment.getParent(), object);
	            }
	            break;
	        }
	    }

	}

	public void addReply(T parent, T object) {
	    commentList.addReply(parent, object);
	}
	
	public void setReplyMore(T parent, T more) {
	    commentList.setReplyMore(parent, more);
	}
	
	public void removeReplyMore(T parent) {
	    commentList.removeReplyMore(parent);
	}
	
	public void setMore(T more) {
		this.more = more;
	}

	public void removeMore() {
		this.more = null;
	}
	
	public void setLikeMore(T more) {
		likeList.setMore(more);
	}

	public void removeLikeMore() {
		likeList.setMore(null);
	}
	
	public void clearCommentList() {
		commentList.clear();
	}
	
	public void clearLikeList() {
		likeList.clear();
	}
	
	/**
	 * Returns the like after model in display order, or null.
	 */
	public T getNextLike(T model) {
		return likeList.getNext(model);
	}
	
	public T removeLike(String name) {
		return likeList.removeLike(name);
	}
	
	public int removeLike(int which) {
		return likeList.removeLike(which);
	}
	
	public void removeComment(T comment) {
	    commentList.removeComment(comment);
	}
	
	public void removeCommentReply(T comment) {
	    commentList.removeCommentReply(comment);
	}
	
	public void setLiked(T model) {
		likeList.setLiked(model);
	}
	
	public T getLiked() {
		return likeList.getLiked();
	}

}
