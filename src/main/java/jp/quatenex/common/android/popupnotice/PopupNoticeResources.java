/*
 * Gives the popup notice UI images loaded from the class loader's resource path, and button labels
 * in Japanese, Korean, Chinese or English. getDrawable decodes an image as if it were drawn for
 * high density. It returns a nine-patch drawable when the bitmap carries nine-patch chunk data,
 * and a plain bitmap drawable otherwise. getButtonDrawable combines three of these images into a
 * pressed, focused and default state list. Each label getter takes a language code, usually from
 * getCurrentLanguageCode, and falls back to English for any other code, including null. The class
 * also holds the shared log object.
 */
package jp.quatenex.common.android.popupnotice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.quatenex.android.commons.lang.LogObject;

public final class PopupNoticeResources {

    public static final String IMAGE_CHECKBOX_NORMAL = "images/popup_notice_btn_check.png";
    
    public static final String IMAGE_CHECKBOX_CHECKED = "images/popup_notice_btn_checked.png";
    
    public static final String IMAGE_BOTTOM_BAR_BG = "images/popup_notice_bottom_bar_bg.9.png";

    public static final String IMAGE_BOTTOM_BAR_DIVIDER = "images/popup_notice_line_bar.png";

    public static final String IMAGE_CLOSE_BTN = "images/popup_notice_btn_close.png";

    public static final String IMAGE_CLOSE_BTN_PRESSED = "images/popup_notice_btn_close_pressed.png";
    
    public static final String IMAGE_CLOSE_BTN_HIGHLIGHT = "images/popup_notice_btn_close_highlight.png";

    public static final LogObject LOG = new LogObject("PopupNotice");

    public static InputStream getResourceAsStream(String fileName) {
        // Paths such as "images/..." are resolved from the classpath root, not from app assets. A
        // missing file gives null, which getDrawable passes on as null.
        InputStream is = PopupNoticeResources.class.getClassLoader().getResourceAsStream(fileName);
        return is;
    }
    
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, String fileName) {    
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Declaring the source as high density (240 dpi) and targeting the device dpi makes the
        // decoder rescale the image. For example, a 48-pixel image on a 320 dpi device decodes to
        // 48*320/240 = 64 pixels.
        options.inDensity = DisplayMetrics.DENSITY_HIGH;
        options.inTargetDensity = options.inScreenDensity = context.getResources().getDisplayMetrics().densityDpi;
        options.inDither = true;
        options.inScaled = true;

        InputStream is = getResourceAsStream(fileName);
        if (is == null) {
            return null;
        }
        
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options); 
        try {
            // The stream is closed before the bitmap is examined. A failed close returns null even
            // when decoding succeeded.
            is.close();
        } catch (IOException ie) {
            ie.printStackTrace();
            return null;
        }
        if(bitmap == null) {
            return null;
        }

        Drawable drawable = null;
        
        // Only a bitmap that carries nine-patch chunk data becomes a stretchable drawable here;
        // other images take the bitmap branch.
        byte[] chunk = bitmap.getNinePatchChunk();
        boolean result = NinePatch.isNinePatchChunk(chunk);
        if (result) {
            // The padding Rect is empty and the source name is null, so the drawable adds no
            // padding of its own.
            drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
        } else {
            // This holds the app's targetSdkVersion. It stays 0 when the package lookup fails, and
            // that selects the unscaled branch below.
            int minSdkVer = 0;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                minSdkVer = packageInfo.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            }

            // Below 4 the decoded bitmap is used as it is. Otherwise it is scaled again by
            // scaledDensity, on top of the density scaling done at decode time, and each side is
            // rounded to the nearest pixel. For example, a width of 45 with scaledDensity 1.5
            // gives 45*1.5+0.5 = 68.0, so 68 pixels.
            if(minSdkVer < 4) {
                drawable = new BitmapDrawable(bitmap);
            } else {
                float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) (bitmap.getWidth() * scaledDensity + 0.5f), 
                        (int) (bitmap.getHeight() * scaledDensity + 0.5f),
                        true);
                drawable = new BitmapDrawable(scaledBitmap);
            }
        }
        return drawable;
    }

    protected static Drawable getButtonDrawable(Context context) {
        // A StateListDrawable uses the first state set that matches, in the order states were
        // added. So pressed beats focused, and the empty set added last acts as the default.
        // Adding the default first would hide the other two states.
        StateListDrawable sld = new StateListDrawable();
        // getDrawable can return null when an image is missing, so a state may end up with no
        // drawable.
        sld.addState(new int[] { android.R.attr.state_pressed }, getDrawable(context, IMAGE_CLOSE_BTN_PRESSED));
        sld.addState(new int[] { android.R.attr.state_focused }, getDrawable(context, IMAGE_CLOSE_BTN_HIGHLIGHT));
        sld.addState(new int[] {}, getDrawable(context, IMAGE_CLOSE_BTN));
        return sld;
    }
    
    protected static final String getCurrentLanguageCode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        // Only the language part is returned, for example "ja" and not a country variant. That
        // means every Chinese locale maps to the same "zh" strings.
        String currentLng = locale.getLanguage();
        return currentLng;
    }

    /**
     * Matching ignores case, so "JA" and "ja" give the same text. A null or unknown code falls
     * through every test to English, because equalsIgnoreCase(null) is false.
     */
    protected static String getConfirmString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_CONFIRM : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_CONFIRM
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_CONFIRM : STRING_EN_CONFIRM;
    }

    protected static String getCancelString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_CANCEL : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_CANCEL
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_CANCEL : STRING_EN_CANCEL;
    }

    protected static String getMaintenanceLinkString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_MAINTENANCE_LINK
                : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_MAINTENANCE_LINK
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_MAINTENANCE_LINK : STRING_EN_MAINTENANCE_LINK;
    }

    protected static String getEventLinkString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_EVENT_LINK
                : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_EVENT_LINK
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_EVENT_LINK : STRING_EN_EVENT_LINK;
    }

    protected static String getUpdateLinkString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_UPDATE_LINK
                : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_UPDATE_LINK
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_UPDATE_LINK : STRING_EN_UPDATE_LINK;
    }

    protected static String getLaterString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_LATER : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_LATER
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_LATER : STRING_EN_LATER;
    }

    protected static String getDontShowAgainString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_DONT_SHOW_AGAIN
                : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_DONT_SHOW_AGAIN
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_DONT_SHOW_AGAIN : STRING_EN_DONT_SHOW_AGAIN;
    }

    protected static String getCloseString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_CLOSE : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_CLOSE
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_CLOSE : STRING_EN_CLOSE;
    }

    protected static String getTerminateString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_FINISH : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_FINISH
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_FINISH : STRING_EN_FINISH;
    }

    protected static String getNormalLink(String lngCode) {
        // It follows the same four-way chain as the other getters. Adding a language means
        // extending every getter's chain and adding a constant for each key.
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_NOTICE_LINK : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_NOTICE_LINK
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_NOTICE_LINK : STRING_EN_NOTICE_LINK;
    }
    
    protected static String getUpdateSkipString(String lngCode) {
        return "ja".equalsIgnoreCase(lngCode) ? STRING_JA_UPDATE_SKIP : "ko".equalsIgnoreCase(lngCode) ? STRING_KO_UPDATE_SKIP
                : "zh".equalsIgnoreCase(lngCode) ? STRING_ZH_UPDATE_SKIP : STRING_EN_UPDATE_SKIP;
    }
    

    /**
     * Each language block defines the same eleven keys. Each getter above picks one of the four
     * constants for its key.
     */
    private static final String STRING_EN_CONFIRM = "Ok";
    private static final String STRING_EN_CANCEL = "Cancel";
    private static final String STRING_EN_MAINTENANCE_LINK = "Display";
    private static final String STRING_EN_EVENT_LINK = "Go to event page";
    private static final String STRING_EN_UPDATE_LINK = "Update";
    private static final String STRING_EN_LATER = "Later";
    private static final String STRING_EN_DONT_SHOW_AGAIN = "Don't show again.";
    private static final String STRING_EN_CLOSE = "Close";
    private static final String STRING_EN_FINISH = "Terminate";
    private static final String STRING_EN_NOTICE_LINK = "View";
    private static final String STRING_EN_UPDATE_SKIP = "Skip this version";
    
    private static final String STRING_JA_CONFIRM = "確認";
    private static final String STRING_JA_CANCEL = "キャンセル";
    private static final String STRING_JA_MAINTENANCE_LINK = "表示";
    private static final String STRING_JA_EVENT_LINK = "イベントを見る";
    private static final String STRING_JA_UPDATE_LINK = "アップデート";
    private static final String STRING_JA_LATER = "後で見る";
    private static final String STRING_JA_DONT_SHOW_AGAIN = " 再表示しない";
    private static final String STRING_JA_CLOSE = "閉じる";
    private static final String STRING_JA_FINISH = "終了";
    private static final String STRING_JA_NOTICE_LINK = "いま見る";
    private static final String STRING_JA_UPDATE_SKIP = "今回はしない";
    
    private static final String STRING_KO_CONFIRM = "확인";
    private static final String STRING_KO_CANCEL = "취소";
    private static final String STRING_KO_MAINTENANCE_LINK = "내용보기";
    private static final String STRING_KO_EVENT_LINK = "이벤트 바로 가기";
    private static final String STRING_KO_UPDATE_LINK = "업데이트";
    private static final String STRING_KO_LATER = "나중에";
    private static final String STRING_KO_DONT_SHOW_AGAIN = "다시 보지 않기";
    private static final String STRING_KO_CLOSE = "닫기";
    private static final String STRING_KO_FINISH = "종료";
    private static final String STRING_KO_NOTICE_LINK = "바로가기";
    private static final String STRING_KO_UPDATE_SKIP = "이번 버전 건너뛰기";
    
    private static final String STRING_ZH_CONFIRM = "确定";
    private static final String STRING_ZH_CANCEL = "取消";
    private static final String STRING_ZH_MAINTENANCE_LINK = "显示";
    private static final String STRING_ZH_EVENT_LINK = "查看活动";
    private static final String STRING_ZH_UPDATE_LINK = "更新";
    private static final String STRING_ZH_LATER = "以后查看";
    private static final String STRING_ZH_DONT_SHOW_AGAIN = "不再显示";
    private static final String STRING_ZH_CLOSE = "关闭";
    private static final String STRING_ZH_FINISH = "结束";
    private static final String STRING_ZH_NOTICE_LINK = "现在查看";
    private static final String STRING_ZH_UPDATE_SKIP = "稍后显示";
}
