/*
 * Logs a warning and the memory status, then always rethrows, so the error propagates to the
 * caller.
 */
package jp.quatenex.cafe.android.helper;

import jp.quatenex.common.android.image.ImageLogger;
import jp.quatenex.common.android.image.MemoryProfileHelper;
import jp.quatenex.common.android.image.OnOutOfMemoryListener;

public class OnOutOfMemoryListenerImpl implements OnOutOfMemoryListener {

    @Override
    public void onOutOfMemory(OutOfMemoryError e) {

        ImageLogger.warn("***** onOutOfMemory *****");
        ImageLogger.warn(MemoryProfileHelper.getMemoryStatusStr("onOutOfMemory"));

        // A null error is replaced with a new OutOfMemoryError, so a throw happens even then.
        if (e != null) {
            throw e;
        } else {
            throw new OutOfMemoryError();
        }
    }
}
