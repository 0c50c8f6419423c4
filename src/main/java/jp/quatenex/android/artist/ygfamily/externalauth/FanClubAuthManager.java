/*
 * Declares the public class FanClubAuthManager with an empty body.
 */
package jp.quatenex.android.artist.ygfamily.externalauth;

public class FanClubAuthManager {

}
