/*
 * Activity that only shows the inapplink_page layout and has no other logic.
 */
package jp.quatenex.cafe.android.activity;

import android.app.Activity;
import android.os.Bundle;

import jp.quatenex.cafe.R;

public class FirstTabDummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapplink_page);
    }
}
