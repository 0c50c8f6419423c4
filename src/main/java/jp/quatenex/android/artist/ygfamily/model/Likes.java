/*
 * Like entry as a BaseStatus, holding an id and an Owner, both read-only here.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class Likes extends BaseStatus {

	private static final long serialVersionUID = 3679937033188643995L;

	private String id;
	private Owner owner;

	public String getId() {
		return id;
	}

	public Owner getOwner() {
		return owner;
	}
}
