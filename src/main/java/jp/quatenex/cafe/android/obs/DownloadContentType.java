/*
 * Lists the image variants that can be downloaded, each bound at construction to a fixed string
 * tag that tid() returns unchanged.
 */
package jp.quatenex.cafe.android.obs;

public enum DownloadContentType {
    IMAGE_ORIGINAL(""), 
    IMAGE_152x209("m152x209"),
    IMAGE_296x85("m296x85"),
    IMAGE_592x170("m592x170"),
    IMAGE_296x870("m296x870"),
    IMAGE_592x870("m592x870"),
	IMAGE_460x870("m460x870"),
	IMAGE_1280x1280("m1280x1280");

    private String tid;

    private DownloadContentType(String tid) {
        this.tid = tid;
    }

    public String tid() {
        return this.tid;
    }
}
