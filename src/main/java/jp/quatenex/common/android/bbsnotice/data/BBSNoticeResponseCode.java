/*
 * Outcome categories for a notice request: success, network failure, server error, other.
 */
package jp.quatenex.common.android.bbsnotice.data;

public enum BBSNoticeResponseCode {
	SUCCESS, FAIL_NETWORK, FAIL_SERVER_ERROR, FAIL_ETC
}
