/*
 * Languages of cafes and users with their tag strings. fromValue parses a tag, and the Parcelable
 * part moves a constant between components as that tag. CREATOR reads through fromValue, so any
 * constant written by writeToParcel comes back as itself.
 */
package jp.quatenex.cafe.android.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * カフェ・ユーザーの言語。Parcel には値の文字列で入る。
 */
public enum CafeLanguageType implements EnumHasValueAsString, Parcelable {

    JAPANESE("ja"),
    KOREAN("ko"),
    ENGLISH("en"),
    CHINESE_SIMPLIFIED("zh-CN"),
    CHINESE_TRADITIONAL("zh-TW"),
    THAI("th"),
    INDONESIAN("id"),
    VIETNAMESE("vi"),
    SPANISH("es"),
    FRENCH("fr"),
    GERMAN("de"),
    UNDEFINE("");

    private final String value;

    private CafeLanguageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null code gives UNDEFINE.
     */
    public static CafeLanguageType fromValue(String code) {
        for (CafeLanguageType constant: values()) {
            // Case-sensitive: "zh-CN" gives CHINESE_SIMPLIFIED, but "zh-cn" or "zh" gives
            // UNDEFINE; "" matches UNDEFINE directly.
            if(constant.value.equals(code)) {
                return constant;
            }
        }
        return UNDEFINE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the tag is written; UNDEFINE writes "" and reads back as UNDEFINE.
        dest.writeString(value);
    }

    public static final Parcelable.Creator<CafeLanguageType> CREATOR = new Parcelable.Creator<CafeLanguageType>() {
        public CafeLanguageType createFromParcel(Parcel in) {
            return fromValue(in.readString());
        }

        public CafeLanguageType[] newArray(int size) {
            return new CafeLanguageType[size];
        }
    };
}
