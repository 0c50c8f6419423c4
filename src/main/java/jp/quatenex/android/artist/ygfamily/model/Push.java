/*
 * Posts subclass with no result: getResult always returns null.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class Push extends Posts {

	private static final long serialVersionUID = -3527764416067414564L;

	@Override
	public Result getResult() {
		return null;
	}
    
}
