/*
 * A spinner dialog with an optional message below a rotating image. The constructors choose a
 * theme and inflate one fixed layout; setMessage shows or hides the text, and onStart, which runs
 * on each show, sets the spinner's margin according to that visibility and then starts an endless
 * rotation.
 */
package jp.quatenex.cafe.android.app;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.cafe.R;

public class CafeProgressDialog extends Dialog {

    private ImageView progressView;
    private TextView messageView;

    public CafeProgressDialog(Context context) {
        this(context, true);
    }

    public CafeProgressDialog(Context context, boolean hasBg) {
        // hasBg only chooses between the two themes; everything else is the same.
        this(context, hasBg ? R.style.Theme_CafeDialog : R.style.Theme_CafeDialog_NoDimmed);
    }

    public CafeProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.common_progress_dialog);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        adjustProgressMargin();
        startRotateAnimation();
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getResources().getText(messageId));
    }

    /**
     * Empty or null text hides the message view. The spinner margin is adjusted only in onStart,
     * so set the message before showing for the margin to match.
     */
    public void setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private void initUI() {
        progressView = (ImageView) findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.message);
        // Hidden by default, so a dialog without setMessage shows the spinner alone.
        messageView.setVisibility(View.GONE);
    }

    /**
     * Without a message, the spinner gets a 16 dp margin on every side, rounded to pixels. At
     * density 1.5 that is (int)(24 + 0.5) = 24 px; at density 2 it is (int)(32.5) = 32 px. The
     * cast assumes the spinner's parent in the layout is a LinearLayout.
     */
    private void adjustProgressMargin() {
        if (messageView.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressView.getLayoutParams();
            final float densityScale = getContext().getResources().getDisplayMetrics().density;
            int marginInPx = (int) (16 * densityScale + 0.5f);
            lp.setMargins(marginInPx, marginInPx, marginInPx, marginInPx);
        }
    }

    private void startRotateAnimation() {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise_rotation);
        // The loaded animation repeats forever; it keeps running until the view is gone.
        rotate.setRepeatCount(Animation.INFINITE);
        progressView.startAnimation(rotate);
    }

}
