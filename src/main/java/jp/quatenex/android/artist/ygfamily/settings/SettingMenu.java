/*
 * Settings row built on LinearLayout that binds its child views by id when inflation finishes and
 * exposes show, hide and setter methods for them. Every method null-checks its child, so a layout
 * lacking a child just ignores calls for it. The checkbox, radio button and value each take the
 * arrow's place when shown, and the arrow returns when they are hidden. Click listeners go to the
 * inner item layout rather than to the row itself.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;

public class SettingMenu extends LinearLayout {
	private TextView title = null;
	private TextView subTitle = null;
	private TextView description = null;
	private TextView value = null;

	private ImageView arrow = null;
	private ImageView newImage = null;
	private CheckBox checkbox = null;
	private RadioButton radioButton = null;

	private LinearLayout itemLayout = null;


	public SettingMenu(Context context) {
		super(context);
	}

	public SettingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Children are looked up only here, so rows not inflated from XML keep every field null and
	 * all setters do nothing.
	 */
	@Override
    protected void onFinishInflate() {
            super.onFinishInflate(); 
            
            title = (TextView) findViewById(R.id.settingTitle);
            subTitle = (TextView) findViewById(R.id.settingSubTitle);
            arrow = (ImageView) findViewById(R.id.settingArrow);
            newImage = (ImageView) findViewById(R.id.settingHasNew);
            checkbox = (CheckBox) findViewById(R.id.settingCheckBox);
            radioButton = (RadioButton) findViewById(R.id.settingRadioButton);
            description = (TextView) findViewById(R.id.settingDescription);
            value = (TextView) findViewById(R.id.settingValue);

            itemLayout = (LinearLayout) findViewById(R.id.settingItemLayout);
    }

	public void setTitle(String titleStr) {
		if (title != null) {
			title.setText(titleStr);
		}
	}

	public void setSubTitle(String subtitleStr) {
		if (subTitle != null) {
			subTitle.setText(subtitleStr);
		}
	}

	public void showNewIcon() {
		if (newImage != null) {
			newImage.setVisibility(View.VISIBLE);
		}
	}

	public void hideNewIcon() {
		if (newImage != null) {
			newImage.setVisibility(View.GONE);
		}
	}

	public void showCheckBox() {
		if (checkbox != null) {
			checkbox.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
		}
	}

	public void hideCheckBox() {
		if (checkbox != null && arrow!=null) {
			checkbox.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		}
	}

	public void showRadioButton() {
		if (radioButton != null) {
			radioButton.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
		}
	}

	public void hideRadioButton() {
		if (radioButton != null && arrow!=null) {
			radioButton.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		}
	}

	public RadioButton getRadioButton() {
		return radioButton;
	}

	public void showValue() {
		if (value != null) {
			value.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
		}
	}

	public void hideValue() {
		if (value != null && arrow!=null) {
			value.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The checkbox is shown first, so setting a checked state also makes it visible and hides the
	 * arrow.
	 */
	public void setChecked(boolean isChecked) {
		showCheckBox();
		if (checkbox != null) {
			checkbox.setChecked(isChecked);
		}
	}

	/**
	 * Like setChecked, setting a value also makes it visible in place of the arrow.
	 */
	public void setValue(String valueStr) {
		showValue();
		if (value != null) {
			value.setText(valueStr);
		}
	}

	public void setDescription(String descriptionStr) {
		showDescription();
		if (description != null) {
			description.setText(descriptionStr);
		}
	}

	/**
	 * While the description is visible the title gets 16 pixels of top padding; hideDescription
	 * puts it back to 0.
	 */
	public void showDescription() {
		if (description != null) {
			description.setVisibility(View.VISIBLE);
			if (title != null) {
				title.setPadding(0, 16, 0, 0);
			}
		}
	}

	public void hideDescription() {
		if (description != null) {
			if (title != null) {
				title.setPadding(0, 0, 0, 0);
			}
			description.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only while the checkbox is visible. Besides setting enabled, it performs a click, which
	 * toggles the box and fires any listener given to setOnCheckedChangeListener.
	 */
	public void enableCheckbox(boolean enable) {
		if (checkbox != null) {
			if(checkbox.getVisibility() == View.VISIBLE){
				checkbox.setEnabled(enable);
				checkbox.performClick();
			}
		}
	}

	/**
	 * The argument is a colour resource id resolved through getResources, not an ARGB value;
	 * setValueColor works the same way for the value text.
	 */
	public void setTextColor(int color) {
		if (title != null) {
			title.setTextColor(getResources().getColor(color));
		}
	}
	
	public void setValueColor(int color) {
		if (value != null) {
			value.setTextColor(getResources().getColor(color));
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		if (checkbox != null) {
			checkbox.setOnCheckedChangeListener(listener);
		}
	}

	/**
	 * Clicks are routed to itemLayout. If the layout has no such child, the listener is dropped
	 * and the row itself gets none.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		if (itemLayout != null) {
			itemLayout.setOnClickListener(onClickListener);
		}
	}
}
