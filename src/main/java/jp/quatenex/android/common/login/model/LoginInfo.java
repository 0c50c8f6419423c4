/*
 * Adds persistence to LoginData: load() reads stored state in, save() writes it, clear() erases
 * it.
 */
package jp.quatenex.android.common.login.model;

import jp.quatenex.common.android.login.LoginData;

/**
 * Login state that can be stored and read back.
 */
public interface LoginInfo extends LoginData {

	void load();

	void save();

	void clear();
}
