/*
 * Picks existing media through an ACTION_GET_CONTENT intent filtered by the media type's MIME
 * type, launched without an output location.
 */
package jp.quatenex.cafe.android.activity.post;

import android.content.Intent;

public class ActionCallMediaPicker extends AbstractCallMediaAction {

	public ActionCallMediaPicker(MediaCaptureActionType mediaType) {
		super(mediaType);
		intent.setType(mediaType.getMimeType());
	}

	@Override
	protected String getAction() {
		return Intent.ACTION_GET_CONTENT;
	}

}
