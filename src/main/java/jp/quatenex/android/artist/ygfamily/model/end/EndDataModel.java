/*
 * A node in the display list with a type code, id, name, like and comment counts, a data map, a
 * cursor and deleted and blinded flags. As a comment it holds replies in a CommentListModel and a
 * parent back-link, and getSize and get flatten it into rows for CommentListModel: itself, then an
 * optional more marker, then its reply rows. A separate LikeListModel, filled by addLike, is not
 * part of those rows.
 */
package jp.quatenex.android.artist.ygfamily.model.end;

import java.util.Map;

public class EndDataModel {

    private int type;

    private String id;

    //Item
    private String name;

    //Like수
    private int likeCount;
    
    private int commentCount;

    /**
     * Display values by key; EndListModel stores its placeholder message under "TEXT".
     */
    private Map<String, Object> data;

    //More Index
    private int moreIndex;

    //start 페이징용 커서
    private String cursor;

    //댓글만 쌓임
    private CommentListModel<EndDataModel> child;
    /**
     * Only addLike fills this, and neither getSize nor get reads it.
     */
    private LikeListModel<EndDataModel> likeChild;

    /**
     * Set by add on the child node; it stays null for top-level comments, which is how
     * EndListModel.addReply(long, ...) tells comments from replies.
     */
    private EndDataModel parent = null;

    public LikeListModel<EndDataModel> getLikeChild() {
		return likeChild;
	}

	public CommentListModel<EndDataModel> getCommentChild() {
		return child;
	}

    private boolean isDeleted;
    
    private boolean isBlinded;
    
    public int getMoreIndex() {
        return moreIndex;
    }

    public void setMoreIndex(int moreIndex) {
        this.moreIndex = moreIndex;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * One row for this node, one for a more marker, plus every reply row; e.g. two plain replies
     * and a marker give 2 + 2 = 4.
     */
    public int getSize() {
        if (child == null) {
            return 1;
        } else {
            if (child.hasMore()) {
                return child.size() + 2;
            } else {
                return child.size() + 1;
            }
        }
    }

    /**
     * Row 0 is this node; with a more marker row 1 is the marker and reply rows start at 2,
     * otherwise they start at 1, so location 3 with a marker reads reply row 1. location must stay
     * below getSize(), which also keeps the null child list from being read.
     */
    public EndDataModel get(int location) {
        if (location == 0) {
            return this;
        } else {
            if (child.hasMore()) {
                if (location == 1) {
                    return child.getMore();
                } else {
                    return child.get(location -2);
                }
            } else {
                return child.get(location -1);
            }
        }
    }
    
    public void add(int location, EndDataModel model) {
        if (child == null) {
            child = new CommentListModel<EndDataModel>();
        }

        child.add(location, model);
        // The parent link is what removeCommentReply and addReply by id later rely on.
        model.setParent(this);
    }
    
    public void add(EndDataModel model) {
        if (child == null) {
            child = new CommentListModel<EndDataModel>();
        }

        child.add(model);
        model.setParent(this);
    }
    
    /**
     * Only drops the node from this node's replies; the removed node keeps its parent link.
     */
    public void remove(EndDataModel model) {
        if (child != null) {
            child.removeComment(model);
        }
    }
    
    /**
     * Creates the child list if needed, so a more marker can appear before any reply is loaded;
     * getSize then counts this node plus the marker.
     */
    public void setMore(EndDataModel more) {
        if (child == null) {
            child = new CommentListModel<EndDataModel>();
        }

        child.setMore(more);
    }
    
    /**
     * Likes go into their own list, kept apart from replies and row counts.
     */
    public void addLike(int location, EndDataModel model) {
        if (likeChild == null) {
            likeChild = new LikeListModel<EndDataModel>();
        }

        likeChild.add(location, model);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Leaves id null; EndListModel builds its placeholder rows this way.
     */
    public EndDataModel(int type) {
        this.type = type;
    }

    public EndDataModel(int type, String id) {
        this(type);
        
        this.id = id;
    }

	public EndDataModel getParent() {
		return parent;
	}

	public void setParent(EndDataModel parent) {
		this.parent = parent;
	}

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isBlinded() {
        return isBlinded;
    }

    public void setBlinded(boolean isBlinded) {
        this.isBlinded = isBlinded;
    }
}
