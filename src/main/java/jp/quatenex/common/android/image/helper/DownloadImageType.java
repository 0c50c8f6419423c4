/*
 * Lists the image sizes that can be requested for user, cafe and media images. Each constant
 * carries a postfix that ObsUrlBuilder appends to a base URL, while KazeUrlBuilder maps the same
 * constants to its own resize options instead.
 */
package jp.quatenex.common.android.image.helper;

public interface DownloadImageType {
    /**
     * Suffix appended as is to the base URL, with no separator added.
     */
    public String getPostfix();

    public static enum User implements DownloadImageType {
        _73x73("r.73x73"),
        _112x112("r.112x112"),
        _160x160("r.160x160"),
        _640x640("r.640x640");

        String postfix = null;

        User(String postFix) {
            this.postfix = postFix;
        }

        public String getPostfix() {
            return postfix;
        }
    }

    public static enum Cafe implements DownloadImageType {
        _123x123("r.123x123"),
        _160x160("r.160x160"),
        _640x640("r.640x640");

        String postfix = null;

        Cafe(String postFix) {
            this.postfix = postFix;
        }

        public String getPostfix() {
            return postfix;
        }
    }

    public static enum Media implements DownloadImageType {
        _568x252("r.568x252"),
        _568x960("r.568x960"),
        /**
         * Same postfix as _568x960, so the two differ only when KazeUrlBuilder builds the URL.
         */
        _568x960_v("r.568x960"),
        _1280x1280("r.1280x1280"),
        _190x142("r.190x142"),
        _568x170("r.568x170");

        String postfix = null;

        Media(String postFix) {
            this.postfix = postFix;
        }

        public String getPostfix() {
            return postfix;
        }
    }
}
