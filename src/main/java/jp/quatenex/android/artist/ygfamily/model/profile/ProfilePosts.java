/*
 * Standalone response wrapper holding a ProfileResult; it extends no base class.
 */
package jp.quatenex.android.artist.ygfamily.model.profile;

public class ProfilePosts {

	private ProfileResult result;

	public ProfileResult getResult() {
		return result;
	}
}
