package jp.quatenex.cafe.android.api.model;

/**
 * Implementations may ignore the flag; CafeWithPostsModel always reports false.
 */
public interface AwareModified {

	/**
	 * @return true : source 가 수정되었음. false : 그렇지 않음.
	 */
	boolean isSourceModified();
	
	/**
	 * modified flag 를 set 한다.
	 * @param modified 수정하고자 하는 modifiled flag
	 */
	void setSourceModified(boolean modified);
}
