/*
 * Asks the cafe API whether the cafe identified by cafeItem's id is joined, and returns that
 * answer as the command's result.
 */
package jp.quatenex.cafe.android.api.command;

import android.content.Context;

import jp.quatenex.cafe.android.api.model.BooleanResultModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;

public class CafeIsJoinedTask extends DefaultExtAsyncCommand {

    protected Context context;
    protected CafeItemModel cafeItem;
    protected BooleanResultModel result;

    public CafeIsJoinedTask(Context context, CafeItemModel cafeItem) {
        this.context = context;
        this.cafeItem = cafeItem;
    }

    @Override
    public boolean executeExceptionSafely() {
        // A new CafeApiImpl is created on each execution, so no API state carries over between
        // runs of this command.
        CafeApi cafeApi = new CafeApiImpl();
        return cafeApi.isJoined(cafeItem.getId());
    }
}
