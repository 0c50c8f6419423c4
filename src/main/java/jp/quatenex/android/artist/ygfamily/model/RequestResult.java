/*
 * Posts subclass that reports only a boolean result through isResult. getResult returns null.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class RequestResult extends Posts{

	private boolean result;

	@Override
	public Result getResult() {
		return null;
	}

	public boolean isResult() {
		return result;
	}

}
