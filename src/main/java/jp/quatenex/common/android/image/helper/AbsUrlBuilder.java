/*
 * Base for strategies that turn a base image URL and a requested size into a download URL.
 */
package jp.quatenex.common.android.image.helper;

public abstract class AbsUrlBuilder {
    public abstract String buildDownloadUrl(String url, DownloadImageType type);
}
