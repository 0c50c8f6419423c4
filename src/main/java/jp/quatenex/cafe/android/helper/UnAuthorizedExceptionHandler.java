/*
 * Callback a Context implements to receive UnauthorizedException notifications from
 * UnAuthorizedExceptionHelper.
 */
package jp.quatenex.cafe.android.helper;

public interface UnAuthorizedExceptionHandler {
    void onUnauthorizedException();
}
