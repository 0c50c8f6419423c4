/*
 * Declares an Activity subclass that adds no fields or methods.
 */
package jp.quatenex.android.artist.ygfamily.video;

import android.app.Activity;

public class VideoActivity extends Activity {
}
