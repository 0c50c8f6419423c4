/*
 * Builds a title bar from an inflated layout and hands out its center image and text, right
 * button, right image button with its image, and progress bar, on which callers set content and
 * listeners directly. The enable methods switch which of the alternative center or right controls
 * are visible, and setProgress toggles the spinner.
 */
package jp.quatenex.android.artist.ygfamily.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;

public class TitleBarLayout extends FrameLayout {
    /**for center title in titlebar*/
    private final ImageView imageCenter;

    /**for center text in titlebar*/
    private final TextView textCenter;

    /**for right top button in titlebar*/
    private final Button btnRight;

    /**for right top imageview button in titlebar*/
    private final ViewGroup rightImgBtn;

    /** imageview in rightImgBtn layout */
    private final ImageView rightImgBtnImage;

    /**for progress bar */
    private final ProgressBar progressBar;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with no parent drops the layout root's layout_ attributes; addView below then
        // gives it this FrameLayout's default layout parameters.
        View v = LayoutInflater.from(context).inflate(R.layout.common_titlebar_layout, null);
        imageCenter = (ImageView) v.findViewById(R.id.image_title_center);
        textCenter = (TextView) v.findViewById(R.id.text_title_center);
        btnRight = (Button) v.findViewById(R.id.btn_title_right);
        rightImgBtn = (ViewGroup) v.findViewById(R.id.title_right_img_btn);
        rightImgBtnImage = (ImageView) v.findViewById(R.id.title_right_img_btn_image);
        progressBar = (ProgressBar) v.findViewById(R.id.title_progress);
        addView(v);
    }

    public ImageView getCenterImage() {
        return imageCenter;
    }

    public TextView getCenterText() {
        return textCenter;
    }

    public Button getRightButton() {
        return btnRight;
    }

    /**
     * get right image button
     *
     * @return ViewGroup set on click listener(for background pressed)
     */
    public ViewGroup getRightImgBtn() {
        return rightImgBtn;
    }

    /**
     * get right image button
     *
     * @return ImageView image (for setImageResource)
     */
    public ImageView getRightImgBtnImage() {
        return rightImgBtnImage;
    }

    public boolean isShowProgress() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Visibility changes only when it differs from VISIBLE; an INVISIBLE bar counts as hidden, so
     * passing false leaves it INVISIBLE, while passing true makes it VISIBLE.
     */
    public void setProgress(boolean isShow) {
        if (isShow) {
            if (!isShowProgress()) {
                progressBar.setVisibility(VISIBLE);
            }
        } else {
            if (isShowProgress()) {
                progressBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the text in place of the center image; no method here switches back.
     */
    public void enableCenterText() {
        textCenter.setVisibility(View.VISIBLE);
        imageCenter.setVisibility(View.GONE);
    }

    /**
     * Hides the text button so the image button takes the right slot.
     */
    public void enableRightImageButton(){
        btnRight.setVisibility(View.GONE);
        rightImgBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both right-side controls.
     */
    public void enableRightNavigation(){
        btnRight.setVisibility(View.GONE);
        rightImgBtn.setVisibility(View.GONE);
    }
}
