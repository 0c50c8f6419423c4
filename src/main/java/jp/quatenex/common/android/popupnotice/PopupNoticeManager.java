/*
 * A static entry point that turns caller settings into a language code and hands them to the
 * shared PopupNoticeCheckLoopThread, starting it on first use. Every checkNotice overload ends in
 * the variant that takes a String language code. That variant sets the thread's parameters,
 * requests an immediate fetch and returns without waiting. The other methods change the loop
 * interval, change the language for later fetches, or clear the read-history database.
 */
package jp.quatenex.common.android.popupnotice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

/**
 * 定期的にお知らせの取得を要求する機能を提供する。
 *
 */
public final class PopupNoticeManager {
    /**
     * 定期的にお知らせを取得して表示するための設定をする。
     * 実際のお知らせ取得と表示はバックグランドスレッドで行われるが、このメソッドはノンブロッキングである。
     * 
     * @param context Context
     * @param config PopupNoticeConfig
     */
    public static void checkNotice(Context context, PopupNoticeConfig config) {
        checkNotice(context, config.hostUrl, config.appName, config.locale, config.noticeShowingActivity);
    }

    /**
     * お知らせを取得して表示するための設定をする。
     * 
     * @param context Context
     * @param appName アプリ名
     * @param noticeShowingActivity お知らせを表示するActivityクラス。
     * @deprecated {@link #checkNotice(Context, PopupNoticeConfig)} を使用すること
     */
    @Deprecated
    public static void checkNotice(Context context, String appName,
            Class<? extends PopupNoticeShowingActivity> noticeShowingActivity) {
        // Uses the device's current locale; hostUrl is passed as null, which setHostUrl later
        // turns into its default host.
        Locale locale = context.getResources().getConfiguration().locale;
        checkNotice(context, null, appName, locale, noticeShowingActivity);
    }

    /**
     * お知らせを取得して表示するための設定をする。
     * 
     * @param context Context
     * @param hostUrl 問い合わせ先ホスト(nullの場合はデフォルト)
     * @param appName String アプリ名
     * @param locale Locale ロケール
     * @param noticeShowingActivity お知らせを表示するActivityクラス。
     * @deprecated {@link #checkNotice(Context, PopupNoticeConfig)} を使用すること
     */
    @Deprecated
    public static void checkNotice(Context context, String hostUrl, String appName, Locale locale,
            Class<? extends PopupNoticeShowingActivity> noticeShowingActivity) {
        if (locale == null) {
            // A null locale falls back to PopupNoticeConfig.DEFAULT_LOCALE before the language is
            // read.
            locale = PopupNoticeConfig.DEFAULT_LOCALE;
        }
        String lng = locale.getLanguage();
        String country = locale.getCountry();
        if (lng == null) {
            lng = "en";
        }
        // Chinese with country TW is sent as "en". For example zh_TW becomes "en", while zh_CN
        // stays "zh".
        if (lng.equalsIgnoreCase("zh") && country != null && country.equalsIgnoreCase("TW")) {
            lng = "en";
        }

        checkNotice(context, hostUrl, appName, lng, noticeShowingActivity);
    }

    /**
     * お知らせを取得して表示するための設定をする。
     * 
     * @param context Context
     * @param hostUrl 問い合わせ先ホスト(nullの場合はデフォルト)
     * @param appName String アプリ名
     * @param languageCode 言語コード
     * @param noticeShowingActivity お知らせを表示するActivityクラス。
     * @deprecated {@link #checkNotice(Context, PopupNoticeConfig)} を使用すること
     */
    @Deprecated
    public static void checkNotice(Context context, String hostUrl, String appName, String languageCode,
            Class<? extends PopupNoticeShowingActivity> noticeShowingActivity) {
        if (languageCode == null) {
            languageCode = "en";
        }

        // Starts the loop thread if none exists or if the previous one has ended.
        PopupNoticeCheckLoopThread loopTask = PopupNoticeCheckLoopThread.getInstance();

        loopTask.setRequestParam(context, appName, languageCode, hostUrl, noticeShowingActivity);
        // Called after setRequestParam so the woken loop finds the parameters already in place and
        // fetches all notices.
        loopTask.requestImmediately();
    }

    /**
     * お知らせ取得のためのループ間隔を指定する。
     * 
     * @param interval
     *            ループ間隔(ミリ秒)
     */
    public static void setLoopInterval(long interval) {
        // A wait that is already running keeps its old length; the new interval applies from the
        // next one.
        PopupNoticeCheckLoopThread.setLoopInterval(interval);
    }

    /**
     * ネットワークから取ってくる言語コードを変更する。
     * （Activityの onConfigurationChanged などのタイミングで呼び出す。）
     * 
     * @param languageCode
     *            設定する言語コード
     */
    public static void setLanguageCode(String languageCode) {
        // This also starts the loop thread if it is not running. A fetch already under way keeps
        // the language code it was given.
        PopupNoticeCheckLoopThread loopTask = PopupNoticeCheckLoopThread.getInstance();
        loopTask.setLanguageCode(languageCode);
    }

    /**
     * <pre>
     * 既読履歴のレコードを消し、表示済みのお知らせをもう一度表示できるようにする。
     * テスト時などに使う。
     * </pre>
     * 
     * @param context
     */
    public static void removeReadNoticeHistory(Context context) {
        PopupNoticePrefDBHelper helper = new PopupNoticePrefDBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Runs the helper's upgrade from version 0 to 1 on a writable database to clear the
        // history, then closes the database at once.
        helper.onUpgrade(db, 0, 1);
        db.close();
    }

    private PopupNoticeManager() {
        // this class is utility class. can not create object instance.
    }
}
