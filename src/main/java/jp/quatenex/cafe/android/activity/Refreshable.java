/*
 * Refresh and login callbacks that BaseFragmentActivity implements and subclasses override.
 */
package jp.quatenex.cafe.android.activity;

public interface Refreshable {
    public boolean isRefreshable();
    public void onRefresh();
    public boolean shouldProvideRefreshButton();
    public void onLoginSucceeded();
}
