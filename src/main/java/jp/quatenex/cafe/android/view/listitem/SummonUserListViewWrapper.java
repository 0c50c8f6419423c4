package jp.quatenex.cafe.android.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.cafe.R;

/**
 * 유저 리스트 아이템.
 *
 */
public class SummonUserListViewWrapper extends ViewWrapper {
	ImageView userPicture;
	TextView userName;
	LinearLayout backgroundLayout;
	View divider;
	
	/**
	 * Instantiates a new summon user list view wrapper.
	 *
	 * @param base the base
	 */
	public SummonUserListViewWrapper(View base) {
		super(base);
	}
		
	/**
	 * Gets the user picture.
	 *
	 * @return the user picture
	 */
	public ImageView getUserPicture() {
		// The search runs only while the field is null, so later calls return the cached view
		// without walking base again.
		if (userPicture == null) {
			userPicture = (ImageView) base.findViewById(R.id.user_picture);
		}
		return userPicture;
	}
	
	/**
	 * Gets the user name.
	 *
	 * @return the user name
	 */
	public TextView getUserName() {
		if (userName == null) {
			userName = (TextView) base.findViewById(R.id.user_name);
		}
		return userName;
	}

	/**
	 * Gets the user list background layout.
	 *
	 * @return the user list background layout
	 */
	public LinearLayout getUserListLayout() {
		// This returns the view with id backgroundLayout, cached in the backgroundLayout field,
		// despite the getter's name.
		if (backgroundLayout == null) {
			backgroundLayout = (LinearLayout) base.findViewById(R.id.backgroundLayout);
		}
		return backgroundLayout;
	}
	
	
	/**
	 * Gets the custom list divider.
	 *
	 * @return the custom list divider
	 */
	public View getDivider() {
		// The cast is to View, so any view type under listDivider is accepted.
		if (divider == null) {
			divider = (View) base.findViewById(R.id.listDivider);
		}
		return divider;
	}
}
