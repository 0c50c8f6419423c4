/*
 * Contract for response parsers: set the input, call parse, then read getResult.
 */
package jp.quatenex.cafe.android.api.helper;

import java.io.InputStream;

public interface Parser<T> {
	
	String KEY_ERROR = "errorCode";
	String KEY_RESULT = "result";
	String KEY_ITEMS = "list";

	void setInputString(String jsonString);
    void setInputStream(InputStream inputStream);
	void parse();
	T getResult();
}
