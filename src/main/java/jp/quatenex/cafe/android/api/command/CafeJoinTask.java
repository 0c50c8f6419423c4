/*
 * Sends a join request for one cafe through the cafe API, optionally with an invitation string.
 * When the request succeeds, onSucceeded marks the local CafeItemModel as joined and mirrors the
 * flag into OtherAppHelper. Exceptions go straight to the superclass handling.
 */
package jp.quatenex.cafe.android.api.command;

import android.content.Context;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.OtherAppHelper;

public class CafeJoinTask extends DefaultExtAsyncCommand {

    public static final int BLOCKED_USER_DIALOG = 3000;
    protected Context context;
    protected CafeItemModel item;
    /**
     * Stays null when the two-argument constructor is used, and is passed to join as it is either
     * way.
     */
    protected String invitation;

    public CafeJoinTask(Context context, CafeItemModel item) {
        this.context = context;
        this.item = item;
    }

    public CafeJoinTask(Context context, CafeItemModel item, String invitation) {
        this.context = context;
        this.item = item;
        this.invitation = invitation;
    }

    @Override
    public boolean executeExceptionSafely() {
        CafeApi cafeApi = new CafeApiImpl();
        // The id is read from the same model that onSucceeded later marks as joined, so the
        // request and the local flag always refer to one cafe.
        long cafeId = item.getId();
        return cafeApi.join(cafeId, invitation);
    }

    @Override
    public void onSucceeded() {
        // The toast is shown before the superclass success handling runs. The host app's joined
        // flag follows, since its screens read membership from OtherAppHelper.
        item.setJoined(true);
        // Both checks are needed: without the id comparison, joining any cafe while in the
        // other-app mode would also set OtherAppHelper's joined flag for the cafe it tracks.
        if (OtherAppHelper.isInOtherApp() && item.getId() == OtherAppHelper.getCafeId()) {
            OtherAppHelper.setJoined(true);
        }
        AlertHelper.showCompleteToast(R.string.BecomeCafeMember);
        super.onSucceeded();
    }

    @Override
    public void onException(Context context, Exception e, String download) {
        // Only delegates, so join failures get exactly the superclass error handling with no local
        // state change.
        super.onException(context, e, download);
    }

}
