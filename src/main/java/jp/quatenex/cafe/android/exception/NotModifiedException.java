/*
 * Unchecked exception; HandyAsyncTask treats it as a not-modified result, logs it at info level
 * and suppresses the error alert.
 */
package jp.quatenex.cafe.android.exception;

public class NotModifiedException extends RuntimeException {
	private static final long	serialVersionUID	= 9104455135040652100L;
	
	public NotModifiedException() {
	}
	
	public NotModifiedException(Throwable throwable) {
		super(throwable);
	}
	
	public NotModifiedException(String detailMessage) {
		super(detailMessage);
	}
	
}
