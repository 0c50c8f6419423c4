/*
 * Shows a full-screen, transparent upload dialog that drives and tracks the shared MediaUploader
 * singleton, then returns the outcome to its caller. When launched with an upload list in the
 * intent, it stops any running upload, loads the list and starts it after a short delay. When
 * launched without a list, or recreated while uploads remain, it reattaches at once. The uploader
 * reports through the EventHandler callbacks, which update a per-item bar and an overall bar.
 * Completion returns RESULT_OK with the upload results, while cancel, back or failure stop the
 * uploader and return RESULT_CANCELED with an error code.
 */
package jp.quatenex.cafe.android.activity.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.upload.UploadItemModel;
import jp.quatenex.cafe.android.api.model.post.upload.UploadListModel;
import jp.quatenex.cafe.android.api.task.upload.MediaUploader;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.util.ImageUtil;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

/**
 * メディアのアップロード状況をダイアログ形式で表示するActivity.
 */
public class MediaUploadStatusViewerActivity extends Activity implements
        MediaUploader.EventHandler {
    
    /**
     * VIEWER attaches to uploads the singleton already holds and starts at once; UPLOADER has just
     * loaded a new list from the intent and starts after a delay.
     */
    enum Mode {
        VIEWER, UPLOADER
    }
    /**
     * Intent extra key for the UploadListModel; its presence alone is what selects UPLOADER mode.
     */
    private static final String EX_UPLOAD_LIST_MODEL = "uploadListModel";
    
    private static final String NCLICK_AREA_CODE_WRT_MAI = "wrt_mai";
    
    private static final String NCLICK_ITEM_CODE_CANCELUPLOAD = "cancelupload";

    protected BeanContainer container;

    /**
     * Always the MediaUploader singleton, so uploads outlive this activity and a recreated
     * instance can pick them up.
     */
    private MediaUploader mediaUploader;

    private UploadDialogueViewHolder uploadDialogueViewHolder;

    private Mode mode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects requestWindowFeature once
        // content has been added.
        initWindow();

        setContentView(R.layout.screen_media_upload);
        container = BeanContainerImpl.instance();
        // Besides a fresh launch, a recreation whose singleton list is empty (total count 0) also
        // falls back to reading the intent.
        if (savedInstanceState == null || MediaUploader.getInstance().getTotalUploadCount() == 0) {
            initDataFromIntent(getIntent());
        } else {
            // 再生成時は進行中のアップロードに再接続する (プロセスが再起動され一覧が空なら上で初期化する).
            mediaUploader = MediaUploader.getInstance();
            mode = Mode.VIEWER;
        }
        // Needs mediaUploader assigned, which both branches above do, and the layout already
        // inflated, because the view holder looks its views up when it is constructed.
        initDialogView();
        if (mode == Mode.VIEWER) {
            startUploader();
        } else if (mode == Mode.UPLOADER){
            startUploaderDelayed();
        }
    }

    /**
     * The Handler is created during onCreate on the main thread, so the deferred startUploader
     * runs on the UI thread as well.
     */
    private void startUploaderDelayed() {
        // 100ms後にアップロードを開始する
        Handler h = new Handler();
        Runnable r = new Runnable(){
            @Override
            public void run() {
                startUploader();
            }
        };
        h.postDelayed(r, 100L);
    }

    private void startUploader() {
        // Once started and with this activity as handler, an upload list that is already finished
        // is caught by the check below, and the activity closes without waiting for a callback.
        mediaUploader.start();
        mediaUploader.setEventHandler(this);
        boolean isComplete = checkIfComplete();
        if (!isComplete) {
            showCurrentUploadState();
        }
    }

    private void initDialogView() {
        // The overall bar counts 100 units per item, so 3 items give a maximum of 300, and each
        // item's percentage adds directly onto the completed items' share.
        int totalMediaCount = mediaUploader.getTotalUploadCount();
        uploadDialogueViewHolder = new UploadDialogueViewHolder();
        uploadDialogueViewHolder.getCurrentIndexTextView().setText(
                Integer.toString(1));
        uploadDialogueViewHolder.getTotalIndexTextView().setText(
                Integer.toString(totalMediaCount));
        uploadDialogueViewHolder.getCurrentPercentageTextView().setText(
                Integer.toString(0));

        uploadDialogueViewHolder.getTotalProgressBar().setMax(
                totalMediaCount * 100);
        uploadDialogueViewHolder.getCurrentProgressBar().setMax(100);
    }
    
    private void initDataFromIntent(Intent i) {
        mediaUploader = MediaUploader.getInstance();
        if (i.hasExtra(EX_UPLOAD_LIST_MODEL)) {
            mode = Mode.UPLOADER;
            UploadListModel uploadListModel = (UploadListModel) i.getParcelableExtra(EX_UPLOAD_LIST_MODEL);
            // 既存のアップロードを中断してから初期化する.
            mediaUploader.stop();
            Logger.d("[UPLOAD] initDataFromIntent() : " + uploadListModel);
            mediaUploader.init(uploadListModel);
        } else {
            mode = Mode.VIEWER;
        }
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private boolean checkIfComplete() {
        boolean b = false;
        if (mediaUploader.isComplete()) {
            b = true;
            finishNormally();
            Logger.d("[UPLOAD] checkIfComplete() : true. finishNormally().");
        } else {
            Logger.d("[UPLOAD] checkIfComplete() : false");
        }
        return b;
    }

    private void showCurrentUploadState() {
        UploadItemModel uploadItemModel = mediaUploader.getCurrentUploadingItem();
        if (uploadItemModel != null) {
            showThumbnail(uploadItemModel);
        }
        // The index shown is the completed count plus one, capped at the total: with 3 items all
        // completed it shows 3, not 4.
        uploadDialogueViewHolder.getCurrentIndexTextView().setText(
                Integer.toString(Math.min(
                        mediaUploader.getCompletedCount() + 1,
                        mediaUploader.getTotalUploadCount())));
        uploadDialogueViewHolder.getTotalProgressBar().setProgress(
                mediaUploader.getCompletedCount() * 100);
    }

    private void showThumbnail(UploadItemModel uploadItemModel) {
        if (MediaType.VIDEO == uploadItemModel.getMediaInfo().getType()) {
            uploadDialogueViewHolder.getPhotoUploadLayout().setVisibility(View.GONE);
            uploadDialogueViewHolder.getVideoUploadLayout().setVisibility(View.VISIBLE);
            // A missing or recycled thumbnail falls back to the placeholder drawable, since
            // drawing a recycled Bitmap throws.
            if (uploadItemModel != null && uploadItemModel.getThumbnail() != null && !uploadItemModel.getThumbnail().isRecycled()) {
                uploadDialogueViewHolder.getVideoThumbnailImageView().setImageBitmap(
                        uploadItemModel.getThumbnail());
            } else {
                uploadDialogueViewHolder.getVideoThumbnailImageView().setImageBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.nosetting_photo_01));
            }
        } else {
            uploadDialogueViewHolder.getVideoUploadLayout().setVisibility(View.GONE);
            uploadDialogueViewHolder.getPhotoUploadLayout().setVisibility(View.VISIBLE);
            if (uploadItemModel != null && uploadItemModel.getThumbnail() != null && !uploadItemModel.getThumbnail().isRecycled()) {
                int w = uploadItemModel.getMediaInfo().getWidth();
                int h = uploadItemModel.getMediaInfo().getHeight();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Bounds of 85.33 dp high and 246.67 dp wide are converted to pixels for the
                // current screen density.
                int maxHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85.33f, displayMetrics);
                int maxWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 246.67f, displayMetrics);
                // The media size is first fitted to the height bound, then that result to the
                // width bound; element 0 is used as the width and element 1 as the height of the
                // layout params.
                int[] suitableSize = ImageUtil.getSuitableImageHeightSize(w, h, maxHeight);

                suitableSize = ImageUtil.getSuitableImageWidthSize(suitableSize[0], suitableSize[1], maxWidth);
                uploadDialogueViewHolder.getPhotoThumbnailImageView().setLayoutParams(new RelativeLayout.LayoutParams(suitableSize[0], suitableSize[1]));
                // FIT_XY makes the bitmap fill exactly the box computed above.
                uploadDialogueViewHolder.getPhotoThumbnailImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                
                uploadDialogueViewHolder.getPhotoThumbnailImageView().setImageBitmap(
                        uploadItemModel.getThumbnail());
            } else {
                uploadDialogueViewHolder.getPhotoThumbnailImageView().setImageBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.nosetting_photo_01));
            }
        }
    }

    @Override
    public void onUploadStart(final UploadItemModel uploadItemModel, long totalSize) {
        // Refreshes the thumbnail, index and overall bar in the same way as
        // showCurrentUploadState, for the item that is starting now.
        showThumbnail(uploadItemModel);
        uploadDialogueViewHolder.getCurrentIndexTextView().setText(
                Integer.toString(Math.min(
                        mediaUploader.getCompletedCount() + 1,
                        mediaUploader.getTotalUploadCount())));
        uploadDialogueViewHolder.getTotalProgressBar().setProgress(
                mediaUploader.getCompletedCount() * 100);
    }

    @Override
    public void onUploadProgress(UploadItemModel uploadItemModel, long currentSize,
            long totalSize) {
        // Rounded share of bytes sent: 512 of 2048 gives 25.
        int percentage = (int) Math.round((double)currentSize / totalSize * 100.0);
        uploadDialogueViewHolder.getCurrentPercentageTextView().setText(Integer.toString(percentage));
        uploadDialogueViewHolder.getCurrentProgressBar().setProgress(percentage);
        uploadDialogueViewHolder.getCurrentIndexTextView().setText(Integer.toString(Math.min(mediaUploader.getCompletedCount() + 1, mediaUploader.getTotalUploadCount())));
        // Completed items count 100 each, plus the current item's percentage: with 1 of 3 done and
        // 40 percent sent, the bar reads 140 of 300.
        uploadDialogueViewHolder.getTotalProgressBar().setProgress(
                mediaUploader.getCompletedCount() * 100 + percentage);
    }

    @Override
    public void onUploadFinished(UploadItemModel uploadItemModel) {
        // Closing waits until every item is done; one item finishing while others remain changes
        // nothing here.
        if (mediaUploader.isComplete()) {
            finishNormally();
        }
    }

    @Override
    public void onUploadFailed() {
        finishWithError();
    }
    
    @Override
    public void onBackPressed() {
        // Back is treated as a user cancel: the click is logged under the same area and item codes
        // as the cancel button, and the result carries error code 0.
        EventCollector.click(
                CafeSession.getInstance().getTimeoutSession(),
                new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_CANCELUPLOAD)
                );
        finishWithErrorCode(0);
    }

    /**
     * Does the same as back: logs the cancel click and finishes with error code 0.
     */
    public void onClickMediaUploadCancelButton(View v) {
        EventCollector.click(
                CafeSession.getInstance().getTimeoutSession(),
                new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_CANCELUPLOAD)
                );
        finishWithErrorCode(0);
    }

    private void finishWithError() {
        // Code 1 marks an upload failure, as opposed to 0 for a cancel by the user.
        finishWithErrorCode(1);
    }
    
    private void finishWithErrorCode(int code) {
        // The shared uploader is halted before closing; the code travels back under errorCode in
        // the launching intent, returned with RESULT_CANCELED.
        mediaUploader.stop();
        getIntent().putExtra("errorCode", code);
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    private void finishNormally() {
        // The launching intent is reused as the result intent, carrying the uploader's result list
        // under the result key.
        getIntent().putParcelableArrayListExtra("result", mediaUploader.getUploadResult());
        setResult(RESULT_OK, getIntent());
        Logger.d("[UPLOAD] finishNormally(). isMainThread=" + String.valueOf(Looper.myLooper().equals(Looper.getMainLooper())));
        finish();
    }

    /**
     * Looks up every view in its field initializers, so it may only be created after
     * setContentView. baseView is declared first because the later initializers read it through
     * getBaseView().
     */
    protected class UploadDialogueViewHolder {
        
        private final View baseView = findViewById(R.id.mediaUploadDialogueLayout);
        private final RelativeLayout photoUploadLayout = (RelativeLayout)getBaseView().findViewById(R.id.photoUploadLayout);
        private final RelativeLayout videoUploadLayout = (RelativeLayout)getBaseView().findViewById(R.id.videoUploadLayout);
        private final ImageView photoThumbnailImageView = (ImageView)getBaseView().findViewById(R.id.photoUploadThumbnailImageView);
        private final ImageView videoThumbnailImageView = (ImageView)getBaseView().findViewById(R.id.videoUploadThumbnailImageView);
        private final ProgressBar currentProgressBar = (ProgressBar) getBaseView().findViewById(
                        R.id.mediaUploadCurrentProgressBar);
        private final TextView currentPercentageTextView = (TextView) getBaseView()
                .findViewById(R.id.mediaUploadCurrentPercentageTextView);
        private final ProgressBar totalProgressBar = (ProgressBar) getBaseView()
                .findViewById(R.id.mediaUploadTotalProgressBar);
        private final TextView currentIndexTextView = (TextView) getBaseView()
                .findViewById(R.id.mediaUploadCurrentIndexTextView);
        private final TextView totalIndexTextView = (TextView) getBaseView()
                .findViewById(R.id.mediaUploadTotalIndexTextView);

        public UploadDialogueViewHolder() {
        }

        public RelativeLayout getPhotoUploadLayout() {
            return photoUploadLayout;
        }

        public RelativeLayout getVideoUploadLayout() {
            return videoUploadLayout;
        }

        public ImageView getPhotoThumbnailImageView() {
            return photoThumbnailImageView;
        }

        public ImageView getVideoThumbnailImageView() {
            return videoThumbnailImageView;
        }

        public ProgressBar getTotalProgressBar() {
            return totalProgressBar;
        }

        public TextView getCurrentIndexTextView() {
            return currentIndexTextView;
        }

        public TextView getTotalIndexTextView() {
            return totalIndexTextView;
        }

        public ProgressBar getCurrentProgressBar() {
            return currentProgressBar;
        }

        public TextView getCurrentPercentageTextView() {
            return currentPercentageTextView;
        }

        public View getBaseView() {
            return baseView;
        }
    }
    
    /**
     * 進行中のアップロード状況を表示するためのIntentを生成する.
     * 
     * @param context
     * @return
     */
    public static Intent createIntentForVewerUse(Context context) {
        // Carries no upload list, so the activity starts in VIEWER mode and attaches to whatever
        // the singleton holds.
        Intent i = new Intent();
        i.setClass(context, MediaUploadStatusViewerActivity.class);
        return i;
    }
    
    /**
     * アップロードを開始するためのIntentを生成する. アップロード対象がなければnull.
     * 
     * @param context
     * @param listModel
     * @return
     */
    public static Intent createIntentForUploaderUse(Context context, UploadListModel listModel) {
        // Returns null for a null model, null items or an empty list, so callers must check the
        // result before starting the activity.
        Intent i = null;
        if (listModel != null && listModel.getItems() != null && !listModel.getItems().isEmpty()) {
            i = new Intent();
            i.setClass(context, MediaUploadStatusViewerActivity.class);
            // The cast picks the Parcelable overload of putExtra, matching getParcelableExtra in
            // initDataFromIntent.
            i.putExtra(EX_UPLOAD_LIST_MODEL, (Parcelable) listModel);
        }
        return i;
    }
}
