/*
 * Unchecked exception that BeanContainerImpl throws for a null, missing, wrongly typed or
 * uncreatable bean, with an optional cause.
 */
package jp.quatenex.android.common.container;

/**
 * A bean is missing, has the wrong type or cannot be made.
 */
public class BeansException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BeansException(String message) {
		super(message);
	}

	public BeansException(String message, Throwable cause) {
		super(message, cause);
	}
}
