/*
 * Photo detail screen that sets a left-aligned title from the title_txt Intent extra and turns off
 * the total photo count display.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.os.Bundle;
import android.view.Gravity;

import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.ui.MediaThumbnailDetailActivity;

/**
 * 포토 - 사진 보기에 사용됨
 */
public class PhotoActivityTypeB extends MediaThumbnailDetailActivity {
	public static final String TITLE_TXT_INTENT_KEY = "title_txt";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Intent에서 TitleBar설정값 작업 수행
		String titleTxt = StringUtility.nullSafety(getIntent().getStringExtra(TITLE_TXT_INTENT_KEY), "");
		// A missing extra gives an empty title.
		setTitleBarTxt(titleTxt);
		setTitleBarTxtAlign(Gravity.LEFT);
	}

	@Override
	public void showTotalCount(int position) {
		//사진 총 건수 안보여줌
	}
}
