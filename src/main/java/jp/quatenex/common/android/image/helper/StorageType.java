/*
 * Storage backends for an image, used by ImageUrlBuilder to choose which URL builder serves it.
 */
package jp.quatenex.common.android.image.helper;

public enum StorageType {
    KAZE, OBS;
}
