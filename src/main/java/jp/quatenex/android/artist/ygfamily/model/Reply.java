/*
 * Comments subtype that adds nothing beyond its own serialVersionUID.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class Reply extends Comments {

	private static final long serialVersionUID = -8222206752842430332L;
    
}
