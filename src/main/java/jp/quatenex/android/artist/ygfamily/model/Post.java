/*
 * Abstract ErrorType response whose subclasses each supply a single Items result.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;

public abstract class Post extends ErrorType implements Serializable {
	
	private static final long serialVersionUID = -7587816498798510479L;
	
	public abstract Items getResult();
	
}
