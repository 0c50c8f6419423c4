/*
 * GET request parameter that renders its query string; EmptyRequestParam renders none.
 */
package jp.quatenex.cafe.android.api.helper;

public interface GetRequestParam extends RequestParam {
    public String getQueryString();

    public static class EmptyRequestParam implements GetRequestParam {
        @Override
        public String getQueryString() {
            return "";
        }
    }
}
