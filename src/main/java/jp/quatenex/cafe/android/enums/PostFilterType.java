/*
 * Lists the post-list filters, each with a two-letter server value and a string resource for its
 * label, and makes them Parcelable by writing only that value. createFromParcel reads the string
 * back through fromValue(Parcel), so writing and reading must each stay at exactly one string.
 */
package jp.quatenex.cafe.android.enums;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.cafe.R;

/**
 * 掲示物の絞り込み種類
 */
public enum PostFilterType implements EnumHasValueAsString, Parcelable {

    /** 最新の投稿 */
    NEWPOST("PN", R.string.cafeFilterRecentPost),
    /** 最新のコメント */
    NEWCOMMENT("CN", R.string.cafeFilterRecentComment),
    /** 人気の投稿 */
    POPULAR("PO", R.string.cafeFilterPopularPost),
    /** 過去投稿 */
    PAST("PA", R.string.cafeFilterPastPost),
    /** 未定義 */
    UNDEFINED("", 0);

    private final String type;
    /**
     * Label string resource; 0 for UNDEFINED, which has no label.
     */
    private final int resId;

    private PostFilterType(String type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    @Override
    public String getValue() {
        return type;
    }

    public int getResourceId() {
        return resId;
    }

    /**
     * Unknown or null codes fall back to NEWPOST rather than UNDEFINED. The empty string still
     * matches UNDEFINED, so UNDEFINED survives a parcel round trip.
     */
    public static PostFilterType fromValue(String code) {
        for (PostFilterType constant: values()) {
            if(constant.getValue().equals(code)) {
                return constant;
            }
        }
        return NEWPOST;
    }

    /**
     * Consumes exactly one string from the parcel, mirroring writeToParcel, then applies the same
     * NEWPOST fallback.
     */
    public static PostFilterType fromValue(Parcel parcel) {
        String code = parcel.readString();

        for (PostFilterType constant: values()) {
            if(constant.getValue().equals(code)) {
                return constant;
            }
        }
        return NEWPOST;
    }

    /**
     * Overload rather than an override of Object.equals: it compares value strings and is false
     * for null.
     */
    public boolean equals(PostFilterType otherType) {
        return otherType != null && type.equals(otherType.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getValue());
    }

    public static final Parcelable.Creator<PostFilterType> CREATOR = new Parcelable.Creator<PostFilterType>() {
        @Override
        public PostFilterType createFromParcel(Parcel source) {
            return fromValue(source);
        }

        @Override
        public PostFilterType[] newArray(int size) {
            return new PostFilterType[size];
        }
    };

}
