/*
 * Comment model with id, text, owner and reply data. A comment can carry one nested reply, a list
 * of replies and a reply count, plus a local isReply flag.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.util.List;

public class Comments extends BaseStatus {

	private static final long serialVersionUID = -2208487530325906849L; 

    private String id;
    private String text;
    private Owner owner;
	/**
	 * A single nested reply. hasReply tests only this field, not the replies list or replyCount.
	 */
	private Comments reply;
	private List<Comments> replies;
	private int replyCount;

	/**
	 * Not derived from reply or replies. It holds whatever setIsReply last stored, and false by
	 * default.
	 */
	private boolean isReply = false;
	
	@Deprecated
	private boolean isTogleClicked = false;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Comments getReply() {
		return reply;
	}

	public List<Comments> getReplies() {
		return replies;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
		
	}

	public boolean hasReply() {
		return reply != null;
	}
	
	public void setIsReply(boolean isReply) {
		this.isReply = isReply;
	}
	
	public boolean getIsReply() {
		return isReply;
	}
	
	@Deprecated
	public void setIsTogleClicked(boolean isTogleClicked) {	
		this.isTogleClicked = isTogleClicked;
	}
	
	@Deprecated
    public boolean getIsTogleClicked() {
        return isTogleClicked;
    }

}
