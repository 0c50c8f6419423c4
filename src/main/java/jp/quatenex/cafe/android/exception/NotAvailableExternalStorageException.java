/*
 * Being checked, it must be caught or declared by every caller of a method that throws it.
 */
package jp.quatenex.cafe.android.exception;

/**
 * Checked. Thrown when external storage is not mounted for writing.
 */
public class NotAvailableExternalStorageException extends Exception {
	private static final long serialVersionUID = -2906617233850435120L;

	public NotAvailableExternalStorageException(String detailMessage) {
		super(detailMessage);
	}
}
