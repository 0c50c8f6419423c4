/*
 * Mutable holder pairing a request outcome with paging counts; the constructor fills all four
 * fields at once and each setter later replaces one of them.
 */
package jp.quatenex.common.android.bbsnotice.data;

public class BBSNoticeResult {
	private BBSNoticeResponseCode mResponseCode;
	/**
	 * Total notices overall, kept apart from the per-page count, which only describes how many
	 * come in one page.
	 */
	private int mTotalNoticeCount;
	private int mNoticeCountPerPage;
	private int mCurrentPage;

	/**
	 * Arguments are stored exactly as given, with no checks or derived values, so callers must
	 * pass counts that agree.
	 */
	public BBSNoticeResult(BBSNoticeResponseCode pResponseCode, int pTotalNoticeCount, int pNoticeCountPerPage,
			int pCurrentPage) {
		mResponseCode = pResponseCode;
		mTotalNoticeCount = pTotalNoticeCount;
		mNoticeCountPerPage = pNoticeCountPerPage;
		mCurrentPage = pCurrentPage;
	}

	public BBSNoticeResponseCode getResponseCode() {
		return mResponseCode;
	}

	public void setResponseCode(BBSNoticeResponseCode pResponseCode) {
		mResponseCode = pResponseCode;
	}

	public int getTotalNoticeCount() {
		return mTotalNoticeCount;
	}

	public void setTotalNoticeCount(int pTotalNoticeCount) {
		mTotalNoticeCount = pTotalNoticeCount;
	}

	public int getNoticeCountPerPage() {
		return mNoticeCountPerPage;
	}

	public void setNoticeCountPerPage(int pRequestedCount) {
		mNoticeCountPerPage = pRequestedCount;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int pCurrentPage) {
		mCurrentPage = pCurrentPage;
	}

}
