/*
 * Response wrapper that adds a CafeResult, read through getResult, to the inherited ErrorType
 * fields.
 */
package jp.quatenex.android.artist.ygfamily.model.cafe;

import jp.quatenex.android.artist.ygfamily.model.ErrorType;

public class Cafe extends ErrorType {
    private CafeResult result;

    public CafeResult getResult() {
        return result;
    }

}
