/*
 * Serializable, read-only value of where a post was made: a Point and an address text. Both stay
 * null until filled.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;

/**
 * Place of a post: a point and its address text.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 6731052876218846107L;

	private Point point;
	private String address;

	public Point getPoint() {
		return point;
	}

	public String getAddress() {
		return address;
	}
}
