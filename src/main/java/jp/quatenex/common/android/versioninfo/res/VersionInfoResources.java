/*
 * Localized texts for a version label, update and check popups, and a failed-check notice; the two
 * message getters embed a given version string.
 */
package jp.quatenex.common.android.versioninfo.res;

public interface VersionInfoResources {
    String getVersionString();

    String getUpdatePopupMessageString(String versionString);
    String getUpdatePopupBtnUpdateString();
    String getUpdatePopupBtnLaterString();

    String getCheckPopupMessageString(String versionString);
    String getCheckPopupCloseString();

    String getUnableCheckLateastVersionInfo();
    
}
