/*
 * Lets a response report whether earlier or later pages exist.
 */
package jp.quatenex.cafe.android.api.model;

public interface INavigableResponse {

	boolean hasPrevious();
	
	boolean hasMore();
	
}
