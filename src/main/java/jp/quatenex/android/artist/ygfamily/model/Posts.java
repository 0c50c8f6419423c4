/*
 * Abstract paged response: an ErrorType with a timestamp, whose subclasses supply the Result and
 * may override setResult.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;

public abstract class Posts extends ErrorType implements Serializable, Cloneable {

	private static final long serialVersionUID = -3170017248387190919L;

	private String timestamp;

	public abstract Result getResult();

	@Deprecated 
	public void setResult(Result result){
	}

	public String getTimestamp() {
		return timestamp;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Posts items = (Posts) super.clone();
		// Result.clone is shallow, so the copy gets its own Result object that still shares the
		// item list. This only takes effect where a subclass overrides setResult.
		items.setResult((Result) getResult().clone());
		return items;
	}
}
