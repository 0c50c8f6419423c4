package jp.quatenex.common.android.versioninfo;

/**
 * 버전체크 결과를 받기 위한 Listener 인터페이스.<br>
 * 
 *
 */
public interface OnCheckedUpdateVersionListener {
	/**
	 * 버전체크 완료시 버전 정보를 받는 메소드.<br>
	 * 
	 * @param needUpdate 업데이트가 필요한 버전인지 여부.<br>
	 * @param currentVersionInfo 현재 버전 정보.<br>
	 * @param latestVersionInfo 최신 버전 정보.<br>
	 */
	public void onReceiveVersionInfo(boolean needUpdate, VersionInfo currentVersionInfo, VersionInfo latestVersionInfo);
}
