/*
 * Hands an UnauthorizedException to the Context itself when that Context implements
 * UnAuthorizedExceptionHandler, and reports whether it did.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;

import jp.quatenex.android.common.exception.UnauthorizedException;

public class UnAuthorizedExceptionHelper {
    /**
     * 
     * @param context
     *            unauthorized handler to process :
     *            UnAuthorizedExceptionHandler.onUnauthorizedException()
     * @return whether exception is processed by unauthorized handler
     */
    static boolean processIfExceptionRaised(Exception exception, Context context) {
        boolean result = false;
        // Both checks must pass; any other exception type or a Context without the interface
        // returns false with no callback, and a null argument also fails instanceof and returns
        // false.
        if (exception instanceof UnauthorizedException && (context instanceof UnAuthorizedExceptionHandler)) {
            UnAuthorizedExceptionHandler handler = (UnAuthorizedExceptionHandler) context;
            handler.onUnauthorizedException();
            result = true;
        }
        return result;
    }
}
