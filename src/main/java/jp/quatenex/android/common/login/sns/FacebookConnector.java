/*
 * The host activity must forward its onCreate, onResume, onPause and onActivityResult calls to the
 * connector, so that the sign-in started by login() can finish.
 */
package jp.quatenex.android.common.login.sns;

import android.content.Intent;
import android.os.Bundle;

/**
 * Facebook sign-in, tied to the lifecycle of the activity that uses it. The result goes to the
 * AuthListener given when it is made.
 */
public interface FacebookConnector {

	void login();

	void logout();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onCreate(Bundle savedInstanceState);

	void onResume();

	void onPause();
}
