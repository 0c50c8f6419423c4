/*
 * Launches the media type's camera capture action, so start prepares an output location for it.
 */
package jp.quatenex.cafe.android.activity.post;

public class ActionCallMediaCapture extends AbstractCallMediaAction {

	public ActionCallMediaCapture(MediaCaptureActionType mediaType) {
		super(mediaType);
	}

	@Override
	protected String getAction() {
		return getMediaType().getActionType();
	}

}
