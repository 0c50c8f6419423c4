/*
 * Wraps the views of a title bar inside an activity layout, setting its title, background,
 * progress indicator and a right-hand button slot that shows either a text button or an image
 * button, never both at once.
 */
package jp.quatenex.cafe.android.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.util.GraphicUtils;

public class CommonTitleBarController {
	private View baseView;
	private TextView textView;
	private ProgressBar progressBar;
	
	private View buttonLayout;
	private Button button;
	private ImageButton imageButton;
	
	
	/**
	 * Every child view is looked up once here, so the base view must contain each id; a missing
	 * one leaves a null field, and the matching setter then fails with NullPointerException.
	 */
	public CommonTitleBarController(Activity activity, int baseViewResId) {
		this.baseView = activity.findViewById(baseViewResId);
		textView = (TextView)baseView.findViewById(R.id.text_title);
		progressBar = (ProgressBar)baseView.findViewById(R.id.titleProgress);
		
		buttonLayout = baseView.findViewById(R.id.title_button_layout);
		button = (Button)baseView.findViewById(R.id.title_btn_right);
		imageButton = (ImageButton)baseView.findViewById(R.id.title_img_btn_right);
	}
	
	public void setBackgroundColorIndex(int titleColorIndex) {
		int resId = GraphicUtils.getCafeColourBackgroundImageId(titleColorIndex);
		baseView.setBackgroundResource(resId);
	}
	
	public void setTitleText(int resId) {
		textView.setText(resId);
	}
	
	public void setTitleText(String text) {
		textView.setText(text);
	}
	
	/**
	 * Hides the whole button container with GONE so it takes no space, whichever button is chosen
	 * inside it.
	 */
	public void setButtonVisible(boolean visible) {
		if(visible) {
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Enabled state here and listeners below go to both buttons, so the one currently shown
	 * behaves the same after a switch between text and image.
	 */
	public void setButtonEnabled(boolean enable) {
		button.setEnabled(enable);
		imageButton.setEnabled(enable);
	}

	public void setProgressVisible(boolean visible) {
		if(visible) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each text or image setter also switches which of the two buttons is visible, so the last
	 * setter called decides the button shown.
	 */
	public void setButtonText(int resId) {
		button.setText(resId);
		showTextButton();
	}
	
	public void setButtonText(String text) {
		button.setText(text);
		showTextButton();
	}
	
	public void setButtonImage(int resId) {
		imageButton.setImageResource(resId);
		showImageButton();
	}
	
	public void setButtonImage(Drawable drawable) {
		imageButton.setImageDrawable(drawable);
		showImageButton();
	}
	
	public void setButtonImage(Bitmap bitmap) {
		imageButton.setImageBitmap(bitmap);
		showImageButton();
	}
	
	private void showTextButton() {
		button.setVisibility(View.VISIBLE);
		imageButton.setVisibility(View.GONE);
	}
	
	private void showImageButton() {
		button.setVisibility(View.GONE);
		imageButton.setVisibility(View.VISIBLE);
	}
	
	public void setOnTitleButtonClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
		imageButton.setOnClickListener(listener);
	}

	public Button getButton() {
		return button;
	}
	
	public ImageButton getImageButton() {
		return imageButton;
	}
}
