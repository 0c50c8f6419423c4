/*
 * Holds the settings that the notice screens and getters read: service name, a host URL chosen by
 * build phase, a locale flag with an English fallback, device and mobile country codes, page size
 * and optional NStat factories. Both constructors set the required values once through init.
 * Setters change optional values afterwards, and BBSNoticeActivity checks the required values in
 * onCreate.
 */
package jp.quatenex.common.android.bbsnotice;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.nstat.EventFactory;
import jp.quatenex.android.commons.nstat.SessionFactory;
import jp.quatenex.android.commons.util.LocaleFlag;

public class BBSNoticeConfig {
    /**
     * Used when the Locale has no matching LocaleFlag, either because the lookup throws or because
     * it returns null.
     */
    private static final LocaleFlag DEFAULT_LOCALE_FLAG = LocaleFlag.en;

    // real dev config
    static final String HOST_URL_REAL = "http://localhost:18080/bbsnotice/mobile";
    // beta dev config
    static final String HOST_URL_BETA = "http://beta.bbsnotice.example/mobile";
    // alpha dev config
    static final String HOST_URL_ALPHA = "http://dev.bbsnotice.example:20180/mobile";

    /**
     * Notices per page unless setRequestNoticeCountAtOnce changes it; BBSNoticeActivity multiplies
     * it by the page number to decide whether more notices remain.
     */
    private static final int DEFAULT_NOTICE_COUNT_PER_PAGE = 15;

    private String mServiceName;
    private String mHostUrl;

    // Flag set
    private LocaleFlag mLocaleFlag;
    private String mDeviceCountryCode;
    /**
     * Stays 0 when reading the resource configuration fails.
     */
    private int mMobileCountryCode;

    // Configurable values
    private int mNoticeRequestSizeAtOnce = DEFAULT_NOTICE_COUNT_PER_PAGE;

    // NStat variables
    private SessionFactory mNstatSessionFactory;
    private EventFactory mNstatEventFactory;

    // "N" Icon for new posting icon
    private boolean mEnableNewIcon = true;

    /**
     * Phase.RELEASE has no case of its own, so it falls to the default branch and uses the real
     * host.
     */
    public BBSNoticeConfig(Context context, String serviceName, Locale locale) {
        this(context, serviceName, locale, Phase.RELEASE);
    }

    public BBSNoticeConfig(Context context, String serviceName, Locale locale, Phase phase) {
        String hostUrl;
        switch (phase) {
        case BETA:
            hostUrl = HOST_URL_BETA;
            break;
        case ALPHA:
            hostUrl = HOST_URL_ALPHA;
            break;
        // case local
        case LOCAL:
            // LOCAL uses the same host as ALPHA.
            hostUrl = HOST_URL_ALPHA;
            break;
        default:
            hostUrl = HOST_URL_REAL;
        }
        init(context, serviceName, locale, hostUrl);
    }

    /**
     * Used as given in BBSNoticeActivity's paging arithmetic and its check for the end of the
     * list.
     */
    public void setRequestNoticeCountAtOnce(int noticeCountAtOnce) {
        this.mNoticeRequestSizeAtOnce = noticeCountAtOnce;
    }

    /**
     * Both factories must be non-null for click events to be sent.
     */
    public void setNstatFactories(SessionFactory sessionFactory, EventFactory eventFactory) {
        mNstatSessionFactory = sessionFactory;
        mNstatEventFactory = eventFactory;
    }

    public void setEnableNewIconOnNotice(boolean enable) {
        mEnableNewIcon = enable;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public LocaleFlag getLocaleFlag() {
        return mLocaleFlag;
    }

    public String getLanguageTag() {
        return mLocaleFlag.languageTag;
    }

    public String getDeviceCountryCode() {
        return mDeviceCountryCode;
    }

    public String getHostUrl() {
        return mHostUrl;
    }

    public int getRequestNoticeCountAtOnce() {
        return mNoticeRequestSizeAtOnce;
    }

    // Return can be null for NStat sessionFactory
    public SessionFactory getNstatSessionFactory() {
        return mNstatSessionFactory;
    }

    // Return can be null for NStat eventFactory
    public EventFactory getNstatEventFactory() {
        return mNstatEventFactory;
    }

    public boolean getEnableNewIconOnNotice() {
        return mEnableNewIcon;
    }

    // Return 0 if fail to get MCC
    public int getMobileCountryCode() {
        return mMobileCountryCode;
    }

    private void init(Context context, String serviceName, Locale locale, String hostUrl) {
        mServiceName = serviceName;
        mHostUrl = hostUrl;
        try {
            mLocaleFlag = LocaleFlag.getInstance(locale);
        } catch (Exception e) {
            e.printStackTrace();
            mLocaleFlag = DEFAULT_LOCALE_FLAG;
        }
        if (mLocaleFlag == null) {
            mLocaleFlag = DEFAULT_LOCALE_FLAG;
        }

        // The country comes from the JVM default locale, not from the locale passed in.
        mDeviceCountryCode = Locale.getDefault().getCountry();

        try {
            // mcc is read from the context's resource Configuration; if that throws, the field
            // keeps its default of 0.
            Configuration cfg = context.getResources().getConfiguration();
            mMobileCountryCode = cfg.mcc;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Protected, so a subclass can replace the detected country values after construction.
     */
    protected void setDeviceCountryCode(String countryCode) {
        mDeviceCountryCode = countryCode;
    }

    protected void setMobileCountryCode(int mcc) {
        mMobileCountryCode = mcc;
    }
}
