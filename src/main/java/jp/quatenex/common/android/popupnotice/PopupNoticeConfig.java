/*
 * Plain settings object for a popup notice check: app name, display locale, the activity that
 * shows a notice, and an optional host.
 */
package jp.quatenex.common.android.popupnotice;

import java.util.Locale;

/**
 * {@link PopupNoticeManager#checkNotice(android.content.Context, PopupNoticeConfig)} に渡す設定。
 */
public class PopupNoticeConfig {
    /** ロケール未指定時の既定値(英語) */
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    /** 問い合わせ先ホスト(nullの場合はデフォルト) */
    public String hostUrl;
    public String appName;
    public Locale locale;
    public Class<? extends PopupNoticeShowingActivity> noticeShowingActivity;

    /**
     * hostUrl is not set here and stays null until assigned directly.
     */
    public PopupNoticeConfig(String appName, Locale locale, Class<? extends PopupNoticeShowingActivity> noticeShowingActivity) {
        this.appName = appName;
        this.locale = locale;
        this.noticeShowingActivity = noticeShowingActivity;
    }
}
