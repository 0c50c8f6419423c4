/*
 * Contract for request models carrying a regenerable key that tells repeated submissions apart.
 */
package jp.quatenex.cafe.android.api.model.post;

public interface UniqueRequestable {

	public String getAppUniqueKey();

	public void setAppUniqueKey(String appUniqueKey);

	public String refreshAppUniqueKey();

	public boolean isIdentical(UniqueRequestable obj);
}
