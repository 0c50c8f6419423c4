/*
 * ErrorType response carrying a result string and a timestamp string, both read-only here.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class EntityStatus extends ErrorType {

    private String result;
    private String timestamp;

    public String getResult() {
        return result;
    }

    public String getTimestamp() {
        return timestamp;
    }
    
}
