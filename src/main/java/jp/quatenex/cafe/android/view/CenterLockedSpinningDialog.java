/*
 * Builds a dialog whose only content is a spinner: each constructor defers to Dialog, then init
 * drops the title bar and adds a padded wrap-content ProgressBar.
 */
package jp.quatenex.cafe.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

public class CenterLockedSpinningDialog extends Dialog {

    public CenterLockedSpinningDialog(Context context) {
        super(context);
        init();
    }

    public CenterLockedSpinningDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        // Requested before any content is added, because Android rejects window feature requests
        // made after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setPadding(20, 20, 20, 20);
        addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
