/*
 * DELETE request parameter that renders its query string; EmptyRequestParam renders none.
 */
package jp.quatenex.cafe.android.api.helper;

public interface DeleteRequestParam extends RequestParam {
    public String getQueryString();

    public static class EmptyRequestParam implements DeleteRequestParam {
        @Override
        public String getQueryString() {
            return "";
        }
    }

}
