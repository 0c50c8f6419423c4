/*
 * Holds one notice's fields and lets the object move between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order. Enums are
 * stored by ordinal and the boolean as an int, so reordering either method or the enum constants
 * breaks reading. The copy constructor and copyFrom copy every field one by one; the String
 * overloads of the setters turn server text into typed values.
 */
package jp.quatenex.common.android.popupnotice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * showNoticeの返り値を格納するためのクラス
 * お知らせ情報を格納する。
 *
 */
public class PopupNoticeData implements Parcelable {
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSeq);
        // Stored by ordinal, so the order of the PopupNoticeType constants must match between
        // writer and reader.
        dest.writeInt(mType.ordinal());
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mLinkURL);
        dest.writeString(mUpdateVersion);
        dest.writeString(mOsVersion);
        // Written as 1 or 0; the reader treats any non-zero value as true.
        dest.writeInt(mForceUpdate ? 1 : 0);
        dest.writeInt(mStatus.ordinal());
        dest.writeLong(mStartDate);
        dest.writeLong(mEndDate);
        dest.writeFloat(mDisplayInterval);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PopupNoticeData> CREATOR = new Parcelable.Creator<PopupNoticeData>() {
        public PopupNoticeData createFromParcel(Parcel source) {
            return new PopupNoticeData(source);
        }

        public PopupNoticeData[] newArray(int size) {
            return new PopupNoticeData[size];
        }
    };

    // Member fields
    private String mSeq;
    /**
     * Starts as UNDEFINED, not null, so writeToParcel can call ordinal() on a fresh object.
     */
    private PopupNoticeType mType = PopupNoticeType.UNDEFINED;
    private String mTitle;
    private String mContent;
    private String mLinkURL;
    private String mUpdateVersion;
    private String mOsVersion;
    private boolean mForceUpdate = false;  // "Y"=true, それ以外=false
    /**
     * Starts as NONE for the same reason as mType.
     */
    private PopupNoticeStatus mStatus = PopupNoticeStatus.NONE;
    private long mStartDate;
    private long mEndDate;
    /**
     * Stays 0 until set; a failed string parse leaves the previous value.
     */
    private float mDisplayInterval;
    

    public PopupNoticeData() {
    }

    /**
     * copy constructor
     */
    public PopupNoticeData(PopupNoticeData source) {
        mSeq = source.mSeq;
        mType = source.mType;
        mTitle = source.mTitle;
        mContent = source.mContent;
        mLinkURL = source.mLinkURL;
        mUpdateVersion = source.mUpdateVersion;
        mOsVersion = source.mOsVersion;
        mForceUpdate = source.mForceUpdate;
        mStatus = source.mStatus;
        mStartDate = source.mStartDate;
        mEndDate = source.mEndDate;
        mDisplayInterval = source.mDisplayInterval;
    }

    /**
     * Overwrites this instance in place with every field of source, unlike the copy constructor,
     * which builds a new one.
     */
    public void copyFrom(PopupNoticeData source) {
        mSeq = source.mSeq;
        mType = source.mType;
        mTitle = source.mTitle;
        mContent = source.mContent;
        mLinkURL = source.mLinkURL;
        mUpdateVersion = source.mUpdateVersion;
        mOsVersion = source.mOsVersion;
        mForceUpdate = source.mForceUpdate;
        mStatus = source.mStatus;
        mStartDate = source.mStartDate;
        mEndDate = source.mEndDate;
        mDisplayInterval = source.mDisplayInterval;
    }

    public PopupNoticeData(Parcel source) {
        mSeq = source.readString();
        // values()[n] throws ArrayIndexOutOfBoundsException if the stored ordinal is outside the
        // current enum.
        mType = PopupNoticeType.values()[source.readInt()];
        mTitle = source.readString();
        mContent = source.readString();
        mLinkURL = source.readString();
        mUpdateVersion = source.readString();
        mOsVersion = source.readString();
        mForceUpdate = source.readInt() != 0;
        mStatus = PopupNoticeStatus.values()[source.readInt()];
        mStartDate = source.readLong();
        mEndDate = source.readLong();
        mDisplayInterval = source.readFloat();
    }

    public String getSeq() {
        return mSeq;
    }

    public void setSeq(String seq) {
        mSeq = seq;
    }

    public PopupNoticeType getType() {
        return mType;
    }

    public void setType(PopupNoticeType type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getLinkURL() {
        return mLinkURL;
    }

    public void setLinkURL(String linkURL) {
        mLinkURL = linkURL;
    }
    
    public String getUpdateVersion() {
        return mUpdateVersion;
    }
    
    public void setUpdateVersion(String updateVersion) {
        mUpdateVersion = updateVersion;
    }
    
    public String getOsVersion() {
        return mOsVersion;
    }
    
    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }
    
    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }
    
    public void setForceUpdate(String forceUpdate) {
        // Comparing from the literal side makes null give false. "y" and "Y" both give true, and
        // anything else, such as "N" or "yes", gives false.
        if ("y".equalsIgnoreCase(forceUpdate)) {
            mForceUpdate = true;
        }
        else {
            mForceUpdate = false;
        }
    }
    
    public void setStatus(PopupNoticeStatus status) {
        mStatus = status;
    }
    
    public PopupNoticeStatus getStatus() {
        return mStatus;
    }
    
    public void setStartDate(long startDate) {
        mStartDate = startDate;
    }
    
    public long getStartDate() {
        return mStartDate;
    }
    
    public void setEndDate(long endDate) {
        mEndDate = endDate;
    }
    
    public long getEndDate() {
        return mEndDate;
    }

    public void setDisplayInterval(float interval) {
        mDisplayInterval = interval;
    }
    
    public void setDisplayInterval(String interval) {
        try {
            // Surrounding spaces are trimmed, so " 1.5 " becomes 1.5. For "abc" the stack trace is
            // printed and the old value stays.
            mDisplayInterval = Float.parseFloat(interval);
        }
        catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }
    
    public float getDisplayInterval() {
        return mDisplayInterval;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Builds a multi-line text of all fields for logging.
        StringBuilder sb = new StringBuilder();
        sb.append("Seq: ");
        sb.append(mSeq);
        sb.append("\nType: ");
        sb.append(mType);
        sb.append("\nTitle: ");
        sb.append(mTitle);
        sb.append("\nContent: ");
        sb.append(mContent);
        sb.append("\nLink: ");
        sb.append(mLinkURL);
        sb.append("\nUpdateVersion: ");
        sb.append(mUpdateVersion);
        sb.append("\nOsVersion: ");
        sb.append(mOsVersion);
        sb.append("\nForceUpdate: ");
        sb.append(mForceUpdate);
        sb.append("\nStatus : ");
        sb.append(mStatus);
        
        sb.append("\nStartDate : ");
        sb.append(mStartDate);
        sb.append("EndDate : ");
        sb.append(mEndDate);
        sb.append("DisplayInterval : ");
        sb.append(mDisplayInterval);

        return sb.toString();
    }


}
