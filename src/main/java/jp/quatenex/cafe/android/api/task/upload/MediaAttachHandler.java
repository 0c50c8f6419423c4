/*
 * Carries attachment outcomes to the thread of the handler's looper. The notify methods post
 * messages keyed by outcome, and handleMessage passes each one to a single abstract callback and
 * then always to onFinally, even for any other what value.
 */
package jp.quatenex.cafe.android.api.task.upload;

import android.os.Handler;
import android.os.Message;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;

public abstract class MediaAttachHandler extends Handler {
	
	static final int MSG_SUCCESS = 0;
	static final int MSG_CANCELLED = 1;
	static final int MSG_ERROR = 2;
	/**
	 * Count of the codes above; removeAllMessages relies on them being 0, 1 and 2.
	 */
	static final int CNT_MSG = 3;

	public void handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_SUCCESS:
				onSuccess((MediaAttachmentModel)msg.obj);
				break;
			case MSG_CANCELLED:
				onCancelled();
				break;
			case MSG_ERROR:
				onError((CharSequence)msg.obj);
				break;
		}
		onFinally();
	}
	
	public void notifySuccess(MediaAttachmentModel model) {
		Message msg = Message.obtain(this, MSG_SUCCESS, model);
		msg.sendToTarget();
	}
	
	public void notifyCancelled() {
		Message msg = Message.obtain(this, MSG_CANCELLED, null);
		msg.sendToTarget();
	}

    /**
     * Posts an error with a null message; debug builds also print the calling stack.
     */
    public void notifyError() {
        if(AppConfig.isDebug()) {
            Thread.dumpStack();
        }
        Message msg = Message.obtain(this, MSG_ERROR, null);
        msg.sendToTarget();
    }

    public void notifyError(CharSequence charSequence) {
        Message msg = Message.obtain(this, MSG_ERROR, charSequence);
        msg.sendToTarget();
    }
	
	/**
	 * Drops outcomes that are still pending, for example before the receiving screen goes away;
	 * messages already dispatched are unaffected.
	 */
	public void removeAllMessages() {
		for(int msgCode = 0; msgCode < CNT_MSG; msgCode++) {
			removeMessages(msgCode);
		}
	}
	
	protected abstract void onCancelled();
	protected abstract void onError(CharSequence charSequence);
	protected abstract void onFinally();
	protected abstract void onSuccess(MediaAttachmentModel model);
}
