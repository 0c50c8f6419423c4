/*
 * Shows the cafe category list fetched from the server and returns the one the user picks.
 * onCreate sets up a title bar with a disabled Done button, reads the preselected category id and
 * starts GetCategoryAsyncTask through ProgressAsyncTask. The task stores the result in
 * categoryListModel, and onSucceeded builds the adapter in processView. Tapping a row moves the
 * selection and enables Done, which returns the chosen item as "selectedCategory" with RESULT_OK.
 * While Done is enabled, Back asks before discarding the choice.
 */
package jp.quatenex.cafe.android.activity.cafe;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.BaseActivity;
import jp.quatenex.cafe.android.api.model.cafe.CategoryItemModel;
import jp.quatenex.cafe.android.api.model.cafe.CategoryListModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.app.CafeDialogHelper;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.cafe.android.view.adapter.CategoryListAdapter;

public class CategoryListPickerActivity extends BaseActivity {
    private Button button;
    private ListView listview;
    CategoryListAdapter adapter;
    private CategoryListModel categoryListModel;

    private long selectedCategoryId;
    /**
     * A value of -1 means no row is preselected; it stays -1 when no id was passed or none
     * matched.
     */
    private long selectedCategoryIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_cafe_category_selection);

        processTitleBar();

        // Long.MIN_VALUE marks "no preselected category".
        selectedCategoryId = getIntent().getLongExtra("categoryId", Long.MIN_VALUE);

        listview = (ListView) findViewById(R.id.listview);

        loadDataCategoryList();
    }

    private void processTitleBar() {
        TextView title = (TextView)findViewById(R.id.text_title);
        title.setText(R.string.cafe_category);

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.title_button_layout);
        layout.setVisibility(View.VISIBLE);

        button = (Button)findViewById(R.id.title_btn_right);
        button.setText(R.string.done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done is enabled only after onClickCategory has set an index, so the adapter's
                // selection refers to a real row here.
                getIntent().putExtra("selectedCategory", (Parcelable) categoryListModel.getItems().get(adapter.getSelectedIndex()));
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        // Starts disabled, and being enabled also serves onBackPressed as the sign that the user
        // changed the selection.
        button.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Confirming finishes without setResult, so the caller gets the default canceled result
        // and the pick is dropped.
        if(button.isEnabled()) {
            CafeDialogHelper.showSelect(this, R.string.b3_alert_dialog_sure_to_abandon_contents, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void processView() {

        if (selectedCategoryId != Long.MIN_VALUE) {
            // The loop has no break, so if ids repeat the last match wins. Example: ids [3, 8, 12]
            // with categoryId 8 give index 1.
            for (int i = 0, l = categoryListModel.getItems().size(); i < l; i++) {
                if (((CategoryItemModel) categoryListModel.getItems().get(i)).getId() == selectedCategoryId) {
                    selectedCategoryIndex = i;
                }
            }
        }

        adapter = new CategoryListAdapter(this, categoryListModel.getItems());
        // The long index is cast to int for the adapter; -1 leaves nothing marked.
        adapter.setSelectedIndex((int) selectedCategoryIndex);
        listview.setAdapter(adapter);
    }

    public void onClickCategory(View v) {
        // The tag holds the row's position in the category list, which the Done button later uses
        // as an index into getItems().
        adapter.setSelectedIndex((Integer) v.getTag());
        adapter.notifyDataSetChanged();
        button.setEnabled(true);
    }

    private void loadDataCategoryList() {
        GetCategoryAsyncTask task = new GetCategoryAsyncTask();
        ProgressAsyncTask pTask = new ProgressAsyncTask(this, task);
        pTask.execute();
    }

    class GetCategoryAsyncTask extends DefaultExtAsyncCommand {
        public GetCategoryAsyncTask() {
        }

        @Override
        public boolean executeExceptionSafely() {
            CafeApi cafeApi = new CafeApiImpl();
            categoryListModel = cafeApi.getCategories();
            // Always reports success whatever getCategories returns; processView then reads the
            // stored model.
            return true;
        }

        @Override
        public void onException(Context activityContext, Exception e, String msg) {
            super.onException(activityContext, e, msg);
        }

        @Override
        public void onFailed() {
            super.onFailed();
        }

        @Override
        public void onSucceeded() {
            // The list is built from the fetched model before the base completion step runs.
            processView();
            onFinally();
        }

    }

    @Override
    public void finish() {
    	super.finish();

    	// Every exit, including Back and the confirm dialog, uses the slide-right transition.
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
