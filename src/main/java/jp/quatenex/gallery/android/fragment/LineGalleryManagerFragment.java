/*
 * Owns the picker's selection: it reads the selection limit from its arguments, adds the picker
 * fragment beside itself once, replaces or toggles selected uris on taps, and finishes the
 * activity with the list. The selection survives recreation through the saved state.
 */
package jp.quatenex.gallery.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.quatenex.gallery.R;
import jp.quatenex.gallery.android.enums.GalleryMode;
import jp.quatenex.gallery.android.util.PreferenceUtils;

/**
 * The picker's frame: title, the running picker fragment, and the bar with the selected count and
 * the Done button. It keeps the selection and returns it to the calling screen.
 */
public class LineGalleryManagerFragment extends Fragment {
	/**
	 * Also the tag under which the container activity adds it and the picker looks it up.
	 */
	public static final String TAG = "lineGalleryManager";
	/**
	 * Marks the picker fragment so it is added only once and can be found for back presses.
	 */
	private static final String TAG_RUNNING = "lineGalleryRunning";
	private static final String KEY_SELECTED = "selectedUris";

	private final ArrayList<Uri> selectedUris = new ArrayList<Uri>();
	private boolean multiSelect;
	private int selectLimit;
	private TextView selectedCountView;
	private View doneButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		multiSelect = getArguments().getBoolean("multiselect", false);
		// limitSelectCount is the fixed upper bound, maxSelectCount what the caller still has room for.
		final int limit = getArguments().getInt("limitSelectCount", Integer.MAX_VALUE);
		final int max = getArguments().getInt("maxSelectCount", limit);
		// E.g. limit 10 and max 3 give 3; a max of 0 or less is raised to 1; without either extra
		// the limit is Integer.MAX_VALUE; single select always allows 1.
		selectLimit = multiSelect ? Math.max(1, Math.min(limit, max)) : 1;
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(KEY_SELECTED) != null) {
			// Restores the selection kept by onSaveInstanceState across recreation.
			selectedUris.addAll(savedInstanceState.<Uri>getParcelableArrayList(KEY_SELECTED));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.gallery_screen_line_gallery, container, false);
		((TextView) view.findViewById(R.id.gallery_title)).setText(PreferenceUtils.getMode() == GalleryMode.VIDEO ? R.string.gallery_title_video : R.string.gallery_title_photo);
		// The count and Done bar are shown only in multiselect, where a tap does not finish at
		// once.
		view.findViewById(R.id.gallery_bottom_action_bar).setVisibility(multiSelect ? View.VISIBLE : View.GONE);
		selectedCountView = (TextView) view.findViewById(R.id.gallery_selected_count);
		doneButton = view.findViewById(R.id.gallery_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				complete();
			}
		});
		// Shows the count at once, which may be non-zero after a restore.
		updateSelectedCount();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation the restored picker is found here, so it is not added twice.
		if (getFragmentManager().findFragmentByTag(TAG_RUNNING) == null) {
			final Class<?> fragmentClass = (Class<?>) getArguments().getSerializable("fragmentToRunByGalleryManager");
			final String name = (fragmentClass != null ? fragmentClass : LineGalleryFragment.class).getName();
			// The picker gets the same arguments as the manager and joins the same fragment
			// manager, which lets it find the manager by TAG.
			getFragmentManager().beginTransaction().add(R.id.gallery_content, Fragment.instantiate(getActivity(), name, getArguments()), TAG_RUNNING).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(KEY_SELECTED, selectedUris);
	}

	public boolean isSelected(Uri uri) {
		return selectedUris.contains(uri);
	}

	/**
	 * A tap on an item. Single select returns it at once; multiselect toggles it, and gives false
	 * (with a toast) when the limit is already reached.
	 */
	public boolean onItemClicked(Uri uri) {
		if (!multiSelect) {
			selectedUris.clear();
			selectedUris.add(uri);
			// Single select ends the picker right away, returning just this uri.
			complete();
		} else if (!selectedUris.remove(uri)) {
			if (selectedUris.size() >= selectLimit) {
				Toast.makeText(getActivity(), getString(R.string.gallery_select_limit, selectLimit), Toast.LENGTH_SHORT).show();
				return false;
			}
			selectedUris.add(uri);
		}
		updateSelectedCount();
		return true;
	}

	/**
	 * True when the running picker fragment went back a step itself.
	 */
	public boolean onBackPressed() {
		final Fragment running = getFragmentManager().findFragmentByTag(TAG_RUNNING);
		return running instanceof LineGalleryFragment && ((LineGalleryFragment) running).goBack();
	}

	public void complete() {
		final Intent data = new Intent();
		// A copy is sent, so later changes to the field do not reach the result.
		data.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(selectedUris));
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	private void updateSelectedCount() {
		// Skipped until onCreateView has found the views.
		if (selectedCountView != null) {
			selectedCountView.setText(getString(R.string.gallery_selected_count, selectedUris.size(), selectLimit));
			// Done is disabled while nothing is selected, so the button never returns an empty
			// list.
			doneButton.setEnabled(!selectedUris.isEmpty());
		}
	}
}
