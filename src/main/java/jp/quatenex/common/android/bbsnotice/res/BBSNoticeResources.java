/*
 * Base for the fixed text sets of the notice screen, plus a static loader for its images.
 * Subclasses supply the seven strings through the abstract getters, while the shared constants
 * hold image paths and opaque colors. getDrawable opens an image through getResourceAsStream and
 * decodes it scaled from 240 dpi to the device density. It returns a NinePatchDrawable when the
 * bitmap carries a nine-patch chunk, and otherwise a BitmapDrawable.
 */
package jp.quatenex.common.android.bbsnotice.res;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

import jp.quatenex.android.commons.lang.LogObject;

public abstract class BBSNoticeResources {
	public static final LogObject LOG = new LogObject("BBSNotice");
	
    /**
     * These paths are resolved by the class loader in getResourceAsStream, not through Android
     * resource IDs.
     */
    public static final String IMAGE_LIST_DIVIDER = "images/bbs_notice_list_divider.png";
	public static final String IMAGE_LIST_ITEM_BG_HIGHLIGHTED = "images/bbs_notice_tap_highlight01.9.png";
    public static final String IMAGE_PUBLIC_ARROW_DEFAULT = "images/bbs_notice_public_arrow_default.png";
    public static final String IMAGE_PUBLIC_ARROW_ON = "images/bbs_notice_public_arrow_on.png";
    public static final String IMAGE_PUBLIC_NEW_ICON = "images/bbs_notice_public_new_icon.png";
    public static final String IMAGE_MAIN_TITLE_BG = "images/bbs_notice_maintitle_bg.9.png";
    public static final String IMAGE_NOTICE_BODY_TOP_SHADOW = "images/bbs_notice_notice_bg_02.png";
    public static final String IMAGE_ERROR_NO_POST_LARGE = "images/bbs_notice_error_no_post_large.png";
    public static final String IMAGE_PUBLIC_LIST_DEFAULT_TOP = "images/bbs_notice_public_list_default_top.png";
    public static final String IMAGE_PUBLIC_LIST_DEFAULT_BOTTOM = "images/bbs_notice_public_list_default_bottom.png";
    public static final String IMAGE_PUBLIC_LIST_ON_TOP_BOTTOM = "images/bbs_notice_public_list_on_top_bottom.png";
	
	/**
	 * Colors are 0xAARRGGBB ints, all with full alpha FF.
	 */
	public static final int DEFAULT_BG_COLOR = 0xFFF5F5F6;
	
	public static final int DEFAULT_ITEM_BODY_BG_COLOR = 0xFFE8E8E8;
	public static final int DEFAULT_ITEM_BODY_TEXT_COLOR = 0xFF333333;
	
	/**
	 * The unhighlighted title background reuses the screen background color.
	 */
	public static final int DEFAULT_ITEM_TITLE_BG_COLOR_UNHIGHLIGHTED = DEFAULT_BG_COLOR; 
	public static final int DEFAULT_ITEM_TITLE_TEXT_COLOR_HIGHLIGHTED = 0xFFFFFFFF;
	public static final int DEFAULT_ITEM_TITLE_TEXT_COLOR_UNHIGHLIGHTED = 0xFF111111;
	
	public static final int DEFAULT_ITEM_DATE_TEXT_COLOR_HIGHLIGHTED = 0xFFFFFFFF;
	public static final int DEFAULT_ITEM_DATE_TEXT_COLOR_UNHIGHLIGHTED = 0xFF9898A0;
	
	/**
	 * Each subclass returns fixed strings; some error strings contain \n to break onto two lines.
	 */
	public abstract String getTitleString();
	public abstract String getLoadingString();
	public abstract String getFetchingMoreString();
	public abstract String getNoNoticesString();
	public abstract String getServerErrorString();
	public abstract String getNetworkErrorString();
	public abstract String getAllNoticeShown();
	
	public static InputStream getResourceAsStream(String resName) {
		ClassLoader loader = BBSNoticeResources.class.getClassLoader();
		return loader.getResourceAsStream(resName);
	}
	
	public static Drawable getDrawable(Context context, String resName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Source images count as 240 dpi, so with inScaled the decoder scales by densityDpi/240: a
		// 150 px wide image becomes 100 px on a 160 dpi screen.
		options.inDensity = 240;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		options.inTargetDensity =  options.inScreenDensity = displayMetrics.densityDpi;
		options.inDither = true;
		options.inScaled = true;
		
		InputStream is = getResourceAsStream(resName);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
		    if (is != null) {
		        is.close();
		    }
		    
		    // A null bitmap means decoding produced nothing. A failed close also returns null,
		    // even after a successful decode.
		    if (bitmap == null) {
		        return null;
            }
		    
		} catch (IOException ie) {
		    ie.printStackTrace();
		    return null;
        }
		
		Drawable drawable = null;
		byte[] chunk = bitmap.getNinePatchChunk();
		// A nine-patch bitmap is wrapped with an empty padding Rect and is not scaled a second
		// time.
		boolean result = NinePatch.isNinePatchChunk(chunk);
		if (result) {
			drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
		} else {
			// This stays 0 if the package lookup fails, which selects the unscaled branch below.
			int sdkVersion = 0;
			try {
			    sdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            }
			
			if (sdkVersion >= 4) {
				float density = context.getResources().getDisplayMetrics().scaledDensity;
				boolean filterEnabled = true;
				// This is a second scaling, by scaledDensity, rounded half up: a 100x50 bitmap
				// with scaledDensity 1.5 gives 150.5 and 75.5, truncated to 150x75.
				int newWidth = (int) (bitmap.getWidth() * density + 0.5F);
				int newHeight = (int) (bitmap.getHeight() * density + 0.5F);
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, filterEnabled);
				drawable = new BitmapDrawable(bitmap2);
			} else {
				drawable = new BitmapDrawable(bitmap);
			}
		}
		return drawable;
	}
}
