/*
 * Pairs each attachment mode with two button labels and the actions they launch, the first being
 * camera capture and the second picking from the album. SETTING_NOTICE and UNDEFINED carry zero
 * labels and null actions, so getCameraAction and getAlbumAction return null for them. Each action
 * is a single instance per constant. Its state, such as the activity and the temporary URI, is
 * therefore shared by every use of that mode.
 */
package jp.quatenex.cafe.android.activity.post;

import jp.quatenex.cafe.R;

public enum MediaAttachMode {
	IMAGE(R.string.button_photo_from_camera, R.string.button_media_from_album,
				new ActionCallMediaCapture(MediaCaptureActionType.IMAGE)
				, new ActionCallMediaPicker(MediaCaptureActionType.IMAGE)),
	VIDEO(R.string.button_video_from_camera, R.string.button_media_from_album
				, new ActionCallMediaCapture(MediaCaptureActionType.VIDEO)
				, new ActionCallMediaPicker(MediaCaptureActionType.VIDEO)),
	SETTING_NOTICE(0, 0, null, null),
	UNDEFINED(0, 0, null, null),
	;
	
	private final int firstButtonTextId;
	private final int secondButtonTextId;
	private final AbstractCallMediaAction firstAction;
	private final AbstractCallMediaAction secondAction;
	
	MediaAttachMode(int firstButtonTextId, int secondButtonTextId,
			AbstractCallMediaAction firstAction, AbstractCallMediaAction secondAction) {
		this.firstButtonTextId = firstButtonTextId;
		this.secondButtonTextId = secondButtonTextId;
		this.firstAction = firstAction;
		this.secondAction = secondAction;
	}
	
	
	public int getFirstButtonTextId() {
		return firstButtonTextId;
	}
	
	public int getSecondButtonTextId() {
		return secondButtonTextId;
	}
	
	public AbstractCallMediaAction getCameraAction() {
		return firstAction;
	} 
	
	public AbstractCallMediaAction getAlbumAction() {
		return secondAction;
	}
	
}
