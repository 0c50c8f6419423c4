/*
 * Declares an empty public class with no members.
 */
package jp.quatenex.android.artist.ygfamily.settings.fanclub;

public class LogOutFanClubIdActivity {}
