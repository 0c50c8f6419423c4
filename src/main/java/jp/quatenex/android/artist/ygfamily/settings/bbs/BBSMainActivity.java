/*
 * Supplies a notice board screen built on BBSNoticeActivity. onInitializeConfig passes this
 * activity, the fixed key "ygfamily" and CommonConstant.LANG to BBSNoticeConfig, and
 * onInitializeViews hands the builder a title bar made by initHeader. initHeader hides the main
 * background image and the main form inside the bar, sets the notice title image and hides the
 * right button.
 */
package jp.quatenex.android.artist.ygfamily.settings.bbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.CommonConstant;
import jp.quatenex.android.artist.ygfamily.ui.widget.TitleBarLayout;
import jp.quatenex.common.android.bbsnotice.BBSNoticeActivity;
import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.BBSNoticeViewBuilder;

public class BBSMainActivity extends BBSNoticeActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private TitleBarLayout initHeader(){
        TitleBarLayout titleBar = new TitleBarLayout(BBSMainActivity.this);
        ImageView mainBgImageView = (ImageView) titleBar.findViewById(R.id.main_background);
        mainBgImageView.setVisibility(View.GONE);

        ViewGroup mainFormLayout = (ViewGroup) titleBar.findViewById(R.id.main_form);
        mainFormLayout.setVisibility(View.GONE);

        titleBar.getCenterImage().setBackgroundResource(R.drawable.title_notice);
        // INVISIBLE, unlike GONE, keeps the button's layout space.
        titleBar.getRightButton().setVisibility(View.INVISIBLE);
        return titleBar;
    }


    @Override
    public BBSNoticeConfig onInitializeConfig() {
        return new BBSNoticeConfig(this, "ygfamily", CommonConstant.LANG);
    }

    @Override
    public void onInitializeViews(BBSNoticeViewBuilder builder) {
        builder.setTitleView(this.initHeader());
    }
}
