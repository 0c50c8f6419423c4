/*
 * Post item model built on BaseStatus: identity, type, media reference, counts, like and new
 * flags, owner, board, location, position and thumbnail media.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class Items extends BaseStatus {

    private static final long serialVersionUID = 338752566388521451L;

	private String id;
	private String type;
	private boolean newFlag;
	private boolean liked;
	/**
	 * A non-empty oid is what makes isObsMedia return true.
	 */
	private String oid;
	private String url;
	private int likeCount;
	private Owner owner;
	private BoardItem board;
	private Location location;
	/**
	 * Read and written through getCommentCount and setCommentCount, not under its own name.
	 */
	private int commentReplyTotalCount;
	private int position;
	private boolean openable;
	private boolean hot;
	private ThumbnailMedia thumbnailMedia;	

	public BoardItem getBoard() {
		return board;
	}

	public void setBoard(BoardItem board) {
		this.board = board;
	}

	public int getCommentCount() {
		return commentReplyTotalCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentReplyTotalCount = commentCount;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getOid() {
		return oid;
	}
	
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public boolean isObsMedia() {
		// Both null and the empty string count as no oid. For example, oid "" gives false, while
		// any oid of length 1 or more gives true.
		if(oid != null && oid.length() > 0) {
			return true;
		}
		return false;
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}

	public boolean isNewFlag() {
		return newFlag;
	}
	
	public boolean isOpenable() {
		return openable;
	}
	
	public void setOpenable(boolean openable) {
		this.openable = openable;
	}
	
	public boolean isLiked() {
		return liked;
	}
	
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	
	public Owner getOwner() {
		return owner;
	}

	/**
	 * position, owner, thumbnailMedia and newFlag have getters only, so this class offers no way
	 * to change them once filled.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * ThumbnailMedia.isObsMedia checks that object's own oids, separately from this item's oid.
	 */
	public ThumbnailMedia getThumbnailMedia() {
		return thumbnailMedia;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
