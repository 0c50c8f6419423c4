package jp.quatenex.android.artist.ygfamily.model.cafe;

import java.io.Serializable;

public class User implements Serializable {
	
    /**
     * Keep this value fixed; changing it makes previously serialized User data unreadable.
     */
    private static final long serialVersionUID = 904123321555255997L;
	private UserResult result;
	/**
	 * @return the result
	 */
	public UserResult getResult() {
		return result;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(UserResult result) {
		this.result = result;
	}
}
