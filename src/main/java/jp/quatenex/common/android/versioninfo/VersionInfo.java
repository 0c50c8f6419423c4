package jp.quatenex.common.android.versioninfo;

/**
 * 업데이트 버전 정보를 담고 있는 객체.<br>
 * 
 * 
 */
public interface VersionInfo {
	/**
	 * 버전정보와 연관된 어플리케이션 id.<br>
	 */
	public String getAppId();
	
	/**
	 * 버전 코드.<br>
	 */
	public int getVersionCode(); 
	
	/**
	 * 버전 이름.<br>
	 */
	public String getVersionName();
	
	
	/**
	 * 최신버전 어플리케이션의 마켓 링크.<br>
	 */
	public String getMarketLink();
}
