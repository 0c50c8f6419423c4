/*
 * Bare BBSNoticeActivity subclass that turns on debug mode and supplies a fixed configuration.
 */
package jp.quatenex.common.android.bbsnotice.test;

import java.util.Locale;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.common.android.bbsnotice.BBSNoticeActivity;
import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;

public class BBSNoticeActivityTestImpl extends BBSNoticeActivity {
    public BBSNoticeActivityTestImpl() {
        // does nothing
    }
    
    @Override
    public BBSNoticeConfig onInitializeConfig() {
        // Debug is switched on before the config is built. The config itself uses the literal app
        // ID, Locale.JAPAN and Phase.ALPHA.
        AppConfig.setDebug(true);
        return new BBSNoticeConfig(this, "YOUR_APP_ID", Locale.JAPAN, Phase.ALPHA);
    }
}
