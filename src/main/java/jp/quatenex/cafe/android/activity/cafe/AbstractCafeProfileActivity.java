/*
 * Base for activities that show a cafe's profile. It holds the cafe id, the loaded cafe model, a
 * progress dialog and image download helpers. GetCafeAsyncTask fetches the cafe through
 * CafeApiImpl and writes the result into the shared cafeModel field. On success it runs onFinally
 * and then the subclass hook doNextWorkAfterGetCafe. An InvalidStatusCodeException carrying the
 * CAFE_DELETED code closes the activity; any other error goes to the default handler.
 */
package jp.quatenex.cafe.android.activity.cafe;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.cafe.android.activity.BaseActivity;
import jp.quatenex.cafe.android.activity.post.PostDetailImageEndActivity;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.app.CafeProgressDialog;
import jp.quatenex.cafe.android.enums.ErrorCodes;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.helper.UnAuthorizedExceptionHandler;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.common.android.image.ImageDownloader;

/**
 *
 * Cafe Profile( Cafe Basic Info ) Activity에서 공유하는 기능을 묶어놓은 Abstract Class
 *
 */
public abstract class AbstractCafeProfileActivity extends BaseActivity implements UnAuthorizedExceptionHandler {

    protected BeanContainer container = BeanContainerImpl.instance();

    protected long cafeId;
    /**
     * Stays null until GetCafeAsyncTask stores a fetched cafe, and onClickAttachedImageView relies
     * on that to ignore taps made before loading finishes.
     */
    protected CafeItemModel cafeModel;

    protected Dialog progressDialog;

    protected ImageDownloader imageDownloader;
    protected ImageDownloaderListenerImpl imageCafeDownloaderListenerImpl;

    protected void showProgressDialog() {
        // Each call replaces the field with a new dialog, so hideProgressDialog reaches only the
        // most recent one; cancelable lets the user close it with Back.
        progressDialog = new CafeProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
    protected void hideProgressDialog() {
        // The null check covers error paths such as onException that can run before any dialog was
        // shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onClickAttachedImageView(View v) {
        // Taps are ignored until a cafe has loaded and it has a non-empty profile image, so the
        // viewer is never opened without an image.
        if (cafeModel == null || NaverCafeStringUtils.isEmpty(cafeModel.getProfileImage())) {
            return;
        }

        startActivity(PostDetailImageEndActivity.createCafeProfileImageViewerIntent(this, cafeModel));
    }

    @Override
    public void onUnauthorizedException() {
        super.onUnauthorizedException();
    }

    /**
     * Called from GetCafeAsyncTask.onSucceeded after onFinally; subclasses read cafeModel here to
     * fill in the screen.
     */
    protected abstract void doNextWorkAfterGetCafe();

    class GetCafeAsyncTask extends DefaultExtAsyncCommand {

        /**
         * This shadows the activity's cafeId field; the task fetches only the id passed to its
         * constructor.
         */
        long cafeId;

        public GetCafeAsyncTask(long cafeId) {
            this.cafeId = cafeId;
        }

        @Override
        public boolean executeExceptionSafely() {
            CafeApi cafeApi = new CafeApiImpl();
            // Writes the enclosing activity's cafeModel directly, so the subclass hook sees the
            // result without it being passed along.
            cafeModel = cafeApi.getCafe(cafeId);
            // A null result from the API is reported as failure rather than success.
            return cafeModel != null;
        }

        @Override
        public void onSucceeded() {
            onFinally();
            doNextWorkAfterGetCafe();
        }

        @Override
        public void onException(Context activityContext, Exception e, String msg) {
            // The dialog is hidden first on every error path, before any finish or default
            // handling.
            hideProgressDialog();

            if (e instanceof InvalidStatusCodeException) {
                InvalidStatusCodeException error = (InvalidStatusCodeException)e;
                // A deleted cafe closes the screen without the default error handling; other
                // status codes and non-status exceptions fall through to super.onException.
                if (error.actualCode == ErrorCodes.CAFE_DELETED.getCode()) {
                    finish();
                }
                else {
                    super.onException(activityContext, e, msg);
                }
            }
            else {
                super.onException(activityContext, e, msg);
            }
        }

    }


}
