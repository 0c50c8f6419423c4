/*
 * An empty class that declares no fields, methods or supertype.
 */
package jp.quatenex.android.artist.ygfamily.profile;

public class ProfileListAdapterTypeD {
}
