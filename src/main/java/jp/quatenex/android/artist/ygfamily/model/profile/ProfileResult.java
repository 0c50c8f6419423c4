/*
 * Holds only the profile image string, with no setter.
 */
package jp.quatenex.android.artist.ygfamily.model.profile;

public class ProfileResult {

	private String profileImage;

	public String getProfileImage() {
		return profileImage;
	}
}
