/*
 * Builds image download, upload and object-info URLs. For downloads it asks the model object for
 * its storage type and base URL, picks the matching builder and lets it apply the requested size.
 * Upload and object-info URLs are always built by the OBS builder.
 */
package jp.quatenex.common.android.image.helper;

import jp.quatenex.cafe.android.api.model.StorageTypeDetectable;

public class ImageUrlBuilder {
    public static final boolean FORCE_USE_KAZE = false;

    /**
     * Returns one of the shared singletons; the default branch returns null.
     */
    public static AbsUrlBuilder byStorageType(StorageType storageType) {
        switch (storageType) {
            case OBS:
                return ObsUrlBuilder.INSTANCE;
            case KAZE:
                return KazeUrlBuilder.INSTANCE;
            default:
                return null;
        }
    }

    public static String buildUserThumbnail(DownloadImageType.User type, StorageTypeDetectable detectable) {
        AbsUrlBuilder builder = byStorageType(detectable.getImageStorageType());
        // The base URL is requested for the same size type that is later passed to the builder.
        String baseUrl = detectable.getImageBaseUrl(type);
        String downloadUrl = builder.buildDownloadUrl(baseUrl, type);
        return downloadUrl;
    }

    public static String buildCafeThumbnail(DownloadImageType.Cafe type, StorageTypeDetectable detectable) {
        AbsUrlBuilder builder = byStorageType(detectable.getImageStorageType());
        String baseUrl = detectable.getImageBaseUrl(type);

        return builder.buildDownloadUrl(baseUrl, type);
    }

    public static String buildMediaThumbnail(DownloadImageType.Media type, StorageTypeDetectable detectable) {
        AbsUrlBuilder builder = byStorageType(detectable.getImageStorageType());
        String baseUrl = detectable.getImageBaseUrl(type);

        return builder.buildDownloadUrl(baseUrl, type);
    }

    /**
     * Storage type is not consulted here, so uploads always target OBS.
     */
    public static String buildUpload(UploadImageType spaceId) {
        return ObsUrlBuilder.INSTANCE.buildUploadUrl(spaceId);
    }

    public static String buildObjectInfo(UploadImageType spaceId) {
        return ObsUrlBuilder.INSTANCE.buildObjectInfoUrl(spaceId);
    }

    public static ObsUrlBuilder getObsUrlBuilder() {
        return ObsUrlBuilder.INSTANCE;
    }

    public static KazeUrlBuilder getKazeUrlBuilder() {
        return KazeUrlBuilder.INSTANCE;
    }
}
