/*
 * Builds URLs for the OBS storage type: a download URL is the base URL plus the size postfix, and
 * upload and object-info URLs are built from the configured OBS base URL and the space id of the
 * upload type.
 */
package jp.quatenex.common.android.image.helper;

import jp.quatenex.cafe.android.ConstFields;

public class ObsUrlBuilder extends AbsUrlBuilder{
    static final ObsUrlBuilder INSTANCE = new ObsUrlBuilder();

    @Override
    public String buildDownloadUrl(String url, DownloadImageType type) {
        // Plain concatenation, e.g. "abc/" with _160x160 gives "abc/r.160x160".
        return url + type.getPostfix();
    }

    public String buildUploadUrl(UploadImageType spaceId) {
        // For CAFE this yields "<OBS base>/c/upload.nhn".
        return ConstFields.buildPhase.getObsBaseUrl() + "/" + spaceId.getSpaceId() + "/upload.nhn";
    }

    public String buildObjectInfoUrl(UploadImageType spaceId) {
        return ConstFields.buildPhase.getObsBaseUrl() + "/" + spaceId.getSpaceId() + "/object_info.nhn";
    }

}
