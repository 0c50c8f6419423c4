/*
 * Switches a TextView to Typeface.DEFAULT only when Build.PRODUCT exactly matches the constant;
 * any other device keeps its typeface.
 */
package jp.quatenex.cafe.android.util;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

public class DeviceSpecificUtils {

    public static final String GALAXY_S2_INTERNATIONAL = "GT-I9100";
    
    // 갤럭시S2-GT-I9100 에서는 기본 폰트를 사용한다.
    public static void adjustTypeface(TextView tv) {
        if(android.os.Build.PRODUCT.equals(GALAXY_S2_INTERNATIONAL)) {
            tv.setTypeface(Typeface.DEFAULT);
        }
    }

}
