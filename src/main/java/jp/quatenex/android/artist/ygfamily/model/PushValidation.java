/*
 * ErrorType response whose boolean result is reported by isValid.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class PushValidation extends ErrorType {

    private boolean result;

    public boolean isValid() {
        return result;
    }
}
