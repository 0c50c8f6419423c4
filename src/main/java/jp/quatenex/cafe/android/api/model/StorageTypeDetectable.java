/*
 * Lets image-loading code ask a model where its image is stored and which base URL to fetch for a
 * requested size.
 */
package jp.quatenex.cafe.android.api.model;

import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.StorageType;

public interface StorageTypeDetectable {

    public StorageType getImageStorageType();

    public String getImageBaseUrl(DownloadImageType downloadImageType);

}
