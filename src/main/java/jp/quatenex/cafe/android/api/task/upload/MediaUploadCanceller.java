/*
 * Cancel flag with a target kind, ITEM or LIST, for upload code. checkCancelled turns a raised
 * flag into a CancelException whose message is the kind name, such as "ITEM".
 */
package jp.quatenex.cafe.android.api.task.upload;

import jp.quatenex.cafe.android.obs.net.OBSUploader;

public class MediaUploadCanceller implements OBSUploader.Cancelable {

    public enum OBJECT {
        ITEM, LIST, UNKNOWN
    }

    boolean isCanceled = false;
    OBJECT cancelKind = OBJECT.UNKNOWN;

    /**
     * 캔슬상태 해제
     * @return MediaUploadCanceller
     */
    public MediaUploadCanceller reset() {
        // Only the flag is cleared; the last kind stays until the next cancel(kind).
        isCanceled = false;
        return this;
    }

    /**
     * Leaves cancelKind unchanged, which is UNKNOWN on a fresh instance.
     */
    public void cancel() {
        isCanceled = true;
    }

    public OBJECT getCancelKind() {
        return cancelKind;
    }

    /**
     * 캔슬 대상 지정 : ITEM, LIST
     * @param kind
     */
    public void cancel(OBJECT kind) {
        isCanceled = true;
        cancelKind = kind;
    }

    @Override
     public boolean isCanceled() {
        return isCanceled;
     }

    public static MediaUploadCanceller newCanceller() {
        return new MediaUploadCanceller().reset();
    }

    /**
     * 취소 체크 및 예외 발생
     * throws CancelException
     * @param canceller Cancelable
     */
    public static void  checkCancelled(OBSUploader.Cancelable canceller) throws OBSUploader.CancelException {
        // Other Cancelable implementations pass without a check, even when cancelled.
        if(canceller instanceof MediaUploadCanceller) {
            MediaUploadCanceller casted = (MediaUploadCanceller)canceller;
            if(casted.isCanceled()) {
                throw new OBSUploader.CancelException(casted.cancelKind.name());
            }
        }
    }

}
