// Stand-in for the LINE sign-in SDK (jp.quatenex.line.android.sdk.auth.AuthException): why a LINE sign-in failed.
package jp.quatenex.line.android.sdk.auth;

public class AuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum Type { UNKNOWN_ERROR, NETWORK_ERROR }

    private final Type type;

    public AuthException(Type type) {
        this(type, type.name());
    }

    public AuthException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() { return type; }
}
