/*
 * Names the four HTTP methods POST, GET, DELETE and PUT.
 */
package jp.quatenex.android.artist.ygfamily.common;

public enum HttpType {

	POST, GET, DELETE, PUT
}
