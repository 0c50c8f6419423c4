/*
 * Holds one app's version record (app id, version name, version code and market link) and passes
 * it between components as an Android Parcelable. Strings default to empty and the version code
 * defaults to Integer.MIN_VALUE, which VersionInfoPreference also treats as no stored value.
 */
package jp.quatenex.common.android.versioninfo.data;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.common.android.versioninfo.VersionInfo;

public class VersionInfoImpl implements Parcelable, VersionInfo {

    private String mAppId = "";
    private String mVersionName = "";
    /**
     * Integer.MIN_VALUE marks a code that was never set, for example when the server's versionCode
     * text failed to parse.
     */
    private int mVersionCode = Integer.MIN_VALUE;
    private String mMarketLink = "";

    public VersionInfoImpl() {}

    /**
     * Overwrites all four fields from a non-null argument, sharing the same String references.
     */
    public void copyFrom(VersionInfoImpl versionInfo) {
        mAppId = versionInfo.mAppId;
        mVersionName = versionInfo.mVersionName;
        mVersionCode = versionInfo.mVersionCode;
        mMarketLink = versionInfo.mMarketLink;
    }

    public VersionInfoImpl(VersionInfoImpl origin) {
        mAppId = origin.mAppId;
        mVersionName = origin.mVersionName;
        mVersionCode = origin.mVersionCode;
        mMarketLink = origin.mMarketLink;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them: string, string, int, string.
     * Changing one side without the other shifts every later field.
     */
    public VersionInfoImpl(Parcel source) {
        mAppId = source.readString();
        mVersionName = source.readString();
        mVersionCode = source.readInt();
        mMarketLink = source.readString();
    }

    public static final Parcelable.Creator<VersionInfoImpl> CREATOR =
        new Parcelable.Creator<VersionInfoImpl>() {
            @Override
            public VersionInfoImpl createFromParcel(Parcel source) {
                return new VersionInfoImpl(source);
            }

            @Override
            public VersionInfoImpl[] newArray(int size) {
                return new VersionInfoImpl[size];
            }
        };

    @Override
    public int describeContents() {
        // Returns zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppId);
        dest.writeString(mVersionName);
        dest.writeInt(mVersionCode);
        dest.writeString(mMarketLink);
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public void setMarketLink(String marketLink) {
        mMarketLink = marketLink;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public String getVersionName() {
        return mVersionName;
    }

    @Override
    public int getVersionCode() {
        return mVersionCode;
    }

    @Override
    public String getMarketLink() {
        return mMarketLink;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("App ID : ").append(mAppId).append('\n')
            .append("Version Name : ").append(mVersionName).append('\n')
            .append("Version Code : ").append(mVersionCode).append('\n')
            .append("Market Link : ").append(mMarketLink);
        return buffer.toString();
    }
}
