/*
 * Shows the installed version name and, after a server check on each resume, the latest version
 * with an update button. onCreate binds the views, reads this app's PackageInfo, scales the
 * background, wires the button and writes the current version. onResume starts the
 * VersionInfoManager check, whose callback reveals the button and enables it only when needUpdate
 * is true. onPause cancels the check, so each resume starts a new one.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.common.android.versioninfo.OnCheckedUpdateVersionListener;
import jp.quatenex.common.android.versioninfo.VersionInfo;
import jp.quatenex.common.android.versioninfo.VersionInfoManager;

public class VersionInfoActivity extends ArtistBaseActivity {
	private static final String TAG = "VersionInfoActivity";
	/**
	 * Stays null if the package lookup fails; initText then leaves the current-version text
	 * untouched.
	 */
	private PackageInfo pi = null;

	private ImageView background = null;
	private TextView currentText = null;
	private ViewGroup updateButton = null;
	private TextView updateText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewWithTitle(R.layout.settings_versioninfo);
		initTitleBar(R.drawable.title_version_info);

		background = (ImageView) findViewById(R.id.versioninfo_background);

		currentText = (TextView) findViewById(R.id.versioninfo_current_text);

		updateButton = (ViewGroup) findViewById(R.id.versioninfo_update_button);
		updateText = (TextView) findViewById(R.id.versioninfo_update_text);

		PackageManager pm = getPackageManager();
		try {
			// Only versionName is read from the result.
			pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			ExceptionHandler.printException(TAG, e);
		}

		initBase();
		initText();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		VersionInfoManager.checkLateastVersionFromServer(this, new OnCheckedUpdateVersionListener() {
			@Override
			public void onReceiveVersionInfo(boolean needUpdate, VersionInfo current, VersionInfo lateast) {
				// The button appears only once a result arrives, and whether it is enabled depends
				// on needUpdate.
				updateButton.setVisibility(View.VISIBLE);
				
				if(true == needUpdate){
					// Joins three parts with single spaces: the latest label, the version name and
					// the update suffix, e.g. "Latest", "2.1.0" and "Update" give "Latest 2.1.0
					// Update". Locale.ENGLISH keeps the formatting independent of the device
					// locale.
					updateText.setText(String.format(Locale.ENGLISH, "%s %s %s", getString(R.string.setting_version_latest), lateast.getVersionName(), getString(R.string.setting_version_update)));
					updateButton.setEnabled(true);
				}else{
					// Same layout with the "using" suffix, and the button disabled because the
					// installed version needs no update.
					updateText.setText(String.format(Locale.ENGLISH, "%s %s %s", getString(R.string.setting_version_latest), lateast.getVersionName(), getString(R.string.setting_version_using)));
					updateButton.setEnabled(false);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		VersionInfoManager.cancel();
	}

	private void initBase() {
		// The background is scaled to fit the application's reported width and aligned to the top.
		int width = ArtistApplication.getInstance().getWidth();
		int height = ArtistApplication.getInstance().getHeight(true);

		ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, background, width, height);

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the version popup, then logs the "ver" click event.
				VersionInfoManager.showVersionPopupDialog(VersionInfoActivity.this);
				EventCollector.click(ArtistSession.getInstance(VersionInfoActivity.this), new ArtistEvent("ver", "updatebtn"));
			}
		});
	}

	private void initText() {
		if (null != pi) {
			// Formats as "label : name", e.g. "Current : 1.0.3".
			currentText.setText(String.format(Locale.ENGLISH, "%s : %s", getString(R.string.setting_version_current), pi.versionName));
		}
	}
}
