/*
 * Serializable, read-only record of who wrote a post, comment or like: display name, profile image
 * reference and user hash. All are null until filled.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;

/**
 * Writer of a post, comment or like.
 */
public class Owner implements Serializable {

	private static final long serialVersionUID = -2514397261038412576L;

	private String name;
	private String profileImage;
	private String userHash;

	public String getName() {
		return name;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public String getUserHash() {
		return userHash;
	}
}
