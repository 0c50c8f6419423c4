/*
 * Returns the size suffix string used for image URLs, chosen per kind of picture and screen
 * density. The static block sorts the device into exactly one of three density groups, once, when
 * the class loads. getProxySuffix then picks that group's constant for the requested TYPE. When
 * the URL is not a real one, it prefixes the constant with '/'. Loading the class requires
 * ArtistApplication's instance to exist.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.util.DisplayMetrics;

public class ImageProxyUtil {
	
	private static final char PROXYURL_PREFIX = '/';
	
	private static final String LIST_VIDEO_THUMBNAIL_PROXY_MDPI = "r.112x0";
	private static final String LIST_VIDEO_THUMBNAIL_PROXY_HDPI = "r.160x0";
	private static final String LIST_THUMBNAIL_PROXY_MDPI = "c.106x70";
	private static final String LIST_THUMBNAIL_PROXY_HDPI = "c.106x70";
	private static final String PHOTO_PRELOAD_THUMBNAIL_PHOTO_PROXY = "r.65x65";
	private static final String PHOTO_LIST_THUMBNAIL_PROXY = "c.200x200";
	private static final String USER_PROFILE_THUMBNAIL_PROXY_MDPI = "c.33x33";
	private static final String USER_PROFILE_THUMBNAIL_PROXY_HDPI = "c.45x45";
	private static final String USER_PROFILE_THUMBNAIL_PROXY_XHDPI = "c.60x60";
	private static final String ALBUM_IMAGE_TYPE_A_PROXY_MDPI = "r.275x0";
	private static final String ALBUM_IMAGE_TYPE_A_PROXY_HDPI = "r.592x0"; 	/* HDPI */
	private static final String ALBUM_IMAGE_TYPE_B_PROXY_MDPI = "r.100x100";
	private static final String ALBUM_IMAGE_TYPE_B_PROXY_HDPI = "r.150x150";
	private static final String ALBUM_IMAGE_TYPE_C_PROXY_MDPI = "r.275x0";
	private static final String ALBUM_IMAGE_TYPE_C_PROXY_HDPI = "c.312x312";
	private static final String ALBUM_IMAGE_TYPE_C_PROXY_XHDPI = "c.370x370"; 
	private static final String MEDIA_IMAGE_PROXY_HDPI = "r.592x0";
	private static final String MEDIA_IAMGE_PROXY_MDPI = "r.592x0";

	/**
	 * Kinds of image; getProxySuffix maps each one to one suffix per density group.
	 */
	public enum TYPE {
		LIST_THUMBNAIL,
		VIDEO_LIST_THUMBNAIL,
		PHOTO_LIST_THUMBNAIL,
		PHOTO_PRELOAD_THUMBNAIL,
		USER_PROFILE_THUMBNAIL,
		ALBUM_IMAGE_TYPE_A,
		ALBUM_IMAGE_TYPE_B,
		ALBUM_IMAGE_TYPE_C,
		MEDIA_IMAGE
	}

	/**
	 * The static block sets exactly one of these, and none changes later. Where a case tests only
	 * isMdpi, hdpi and xhdpi-or-more devices share the HDPI constant.
	 */
	static boolean isMdpi = false;
	static boolean isHdpi = false;
	static boolean isXhdpiMore = false;

	static {
		// 120 and 160 dpi count as mdpi and 240 as hdpi. Any other value, including 320, is
		// decided by the scale factor: 213 dpi with density 1.33 becomes mdpi, while 480 dpi with
		// density 3.0 becomes xhdpi-or-more.
		int dpi = ArtistApplication.getInstance().getDensityDpi();
		switch (dpi) {
		
		case DisplayMetrics.DENSITY_LOW: // 120
		case DisplayMetrics.DENSITY_MEDIUM: // 160
			isMdpi = true;
			break;
		case DisplayMetrics.DENSITY_HIGH: // 240
			isHdpi = true;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
		default:
			float density = ArtistApplication.getInstance().getDensity();
			if (2.0f <= density) {
				// xhdpi or higher
				isXhdpiMore = true;
			} else {
				isMdpi = true;
			}
			break;
		}
	}

	/**
	 * For USER_PROFILE_THUMBNAIL the switch gives c.45x45 on hdpi, c.60x60 on xhdpi or more, and
	 * c.33x33 otherwise. A TYPE without a case returns an empty string with no prefix, and a null
	 * mode throws NullPointerException from the switch.
	 */
	public static String getProxySuffix(TYPE mode, boolean isObsRealURL) {
		String suffix = null;
		switch (mode) {
		case LIST_THUMBNAIL:
			suffix = isMdpi ? LIST_THUMBNAIL_PROXY_MDPI : LIST_THUMBNAIL_PROXY_HDPI;
			break;
		case VIDEO_LIST_THUMBNAIL:
			suffix = isMdpi ? LIST_VIDEO_THUMBNAIL_PROXY_MDPI : LIST_VIDEO_THUMBNAIL_PROXY_HDPI;
			break;
		case PHOTO_LIST_THUMBNAIL:
			suffix = PHOTO_LIST_THUMBNAIL_PROXY;
			break;
		case PHOTO_PRELOAD_THUMBNAIL:
			suffix = PHOTO_PRELOAD_THUMBNAIL_PHOTO_PROXY;
			break;
		case USER_PROFILE_THUMBNAIL:
			suffix = isHdpi ? USER_PROFILE_THUMBNAIL_PROXY_HDPI
					: (isXhdpiMore ? USER_PROFILE_THUMBNAIL_PROXY_XHDPI
							: USER_PROFILE_THUMBNAIL_PROXY_MDPI);
			break;
		case ALBUM_IMAGE_TYPE_A:
			suffix = isMdpi ? ALBUM_IMAGE_TYPE_A_PROXY_MDPI : ALBUM_IMAGE_TYPE_A_PROXY_HDPI;
			break;
		case ALBUM_IMAGE_TYPE_B:
			suffix = isMdpi ? ALBUM_IMAGE_TYPE_B_PROXY_MDPI : ALBUM_IMAGE_TYPE_B_PROXY_HDPI;
			break;
		case ALBUM_IMAGE_TYPE_C:
			// Mdpi gets r.275x0, hdpi c.312x312 and xhdpi-or-more c.370x370; the last MDPI
			// fallback applies only when no flag is set.
			if (isMdpi) {
				suffix = ALBUM_IMAGE_TYPE_C_PROXY_MDPI;
			} else {
				suffix = isHdpi ? ALBUM_IMAGE_TYPE_C_PROXY_HDPI
						: (isXhdpiMore ? ALBUM_IMAGE_TYPE_C_PROXY_XHDPI
								: ALBUM_IMAGE_TYPE_C_PROXY_MDPI);
			}
			break;
		case MEDIA_IMAGE:
			suffix = isMdpi ? MEDIA_IAMGE_PROXY_MDPI : MEDIA_IMAGE_PROXY_HDPI;
			break;
		default:
			return "";
		}
		// PHOTO_LIST_THUMBNAIL gives /c.200x200 when isObsRealURL is false and c.200x200 when it
		// is true; the char joins as text because suffix is a String.
		if (!isObsRealURL) {
			suffix = PROXYURL_PREFIX + suffix;
		}
		return suffix;
	}
}
