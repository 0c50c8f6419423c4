/*
 * Inflates its own layout into itself, reads the ClearableEditText attributes once in the
 * constructor, and keeps the clear button's visibility in step with the text through a
 * TextWatcher. getText and setText go straight to the inner EditText, so setting text also updates
 * the button.
 */
package jp.quatenex.android.common.login.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.android.common.login.R;

/**
 * An edit field with a clear (x) button that shows while there is text. The label is the hint,
 * or a fixed text before the field when enableStaticLabel is set.
 */
public class ClearableEditText extends LinearLayout {

	private final EditText editText;
	private final View clearButton;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true so the children become part of this layout and the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.login_clearable_edittext, this, true);
		TextView labelView = (TextView) findViewById(R.id.clearable_label);
		editText = (EditText) findViewById(R.id.clearable_edit);
		clearButton = findViewById(R.id.clear_btn);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
		CharSequence label = a.getText(R.styleable.ClearableEditText_label);
		// Without the flag, the label view keeps the layout's visibility and the label becomes the
		// hint.
		if (a.getBoolean(R.styleable.ClearableEditText_enableStaticLabel, false)) {
			labelView.setText(label);
			labelView.setVisibility(View.VISIBLE);
		} else {
			editText.setHint(label);
		}
		// One color list serves both the static label and the hint, so the two always match.
		if (a.hasValue(R.styleable.ClearableEditText_labelTextColor)) {
			labelView.setTextColor(a.getColorStateList(R.styleable.ClearableEditText_labelTextColor));
			editText.setHintTextColor(a.getColorStateList(R.styleable.ClearableEditText_labelTextColor));
		}
		if (a.hasValue(R.styleable.ClearableEditText_textColor)) {
			editText.setTextColor(a.getColorStateList(R.styleable.ClearableEditText_textColor));
		}
		if (a.hasValue(R.styleable.ClearableEditText_inputType)) {
			// The int replaces the layout's input type flags only when the attribute is given.
			editText.setInputType(a.getInt(R.styleable.ClearableEditText_inputType, 0));
		}
		// Runs before the watcher is added; a missing text attribute leaves the field empty.
		editText.setText(a.getText(R.styleable.ClearableEditText_text));
		// The TypedArray must be recycled after the last read.
		a.recycle();

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through setText so the watcher hides the button, then gives focus back to
				// the field for typing.
				setText("");
				editText.requestFocus();
			}
		});
		// Needed because the initial text was set before the watcher existed.
		updateClearButton();
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	private void updateClearButton() {
		clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
