/*
 * Shows the detail screen for one schedule entry. onCreate reads the intent's parameters and
 * resolves a title drawable by name, falling back to "title_schedule". It then looks up the entry
 * by the intent's id through getItem and hands it to the ScheduleView in the schedule_detail
 * layout. Once layout has run, the content text gains a long-press copy listener. onResume
 * notifies MediaThumbnailView before the base class resumes.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseActivity;
import jp.quatenex.android.artist.ygfamily.model.schedule.ScheduleItems;
import jp.quatenex.android.artist.ygfamily.model.schedule.SchedulePost;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoUtil;
import jp.quatenex.android.artist.ygfamily.ui.widget.MediaThumbnailView;

public class ScheduleActivity extends EndBaseActivity {

    /**
     * Statistics id "sch". ScheduleAdapter also uses it as the screen id of its map-button click
     * event.
     */
    public static final String DEFAULT_END_NSTAT_ID = "sch";

    @Override
    protected Class<SchedulePost> getClazz() {
        // Reports SchedulePost as this screen's model class.
        return SchedulePost.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitle(R.layout.schedule_detail);

        final String parameters = NewInfoUtil.getParameters(getIntent());

        final String titleDrawableName = StringUtility.nullSafety(NewInfoUtil.getTitleDrawableName(parameters),
                "title_schedule");
        StringUtility.nullSafety(NewInfoUtil.getNstatId(parameters), DEFAULT_END_NSTAT_ID);

        // getIdentifier returns 0 if no drawable has that name.
        initTitleBar(getResources().getIdentifier(titleDrawableName, "drawable", getPackageName()));

        final String itemIdValue = NewInfoUtil.getId(getIntent());
        // Without an id, or without an item matching it, the view is never bound.
        if (itemIdValue != null) {

            items = (ScheduleItems) getItem(itemIdValue);
            if (items != null) {
                // View 리소스 초기화.
                view = (ScheduleView) findViewById(R.id.scheduleView);
                view.setItems(items);

                // The body is a list row that exists only after layout, so the copy listener is set then.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        NewInfoUtil.setLongClickListenerToCopyText(ScheduleActivity.this, R.id.scheduleEndContents);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        MediaThumbnailView.callOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
