/*
 * Static helpers for sizing views and looking up cafe colour drawables. setContext stores a
 * Context in a static field that dipsToPixels and the three colour lookups read, so it must be
 * called before them. The fit methods use only arithmetic and return ViewGroup.LayoutParams sized
 * for a target box.
 */
package jp.quatenex.cafe.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import jp.quatenex.android.commons.lang.LogObject;

public class GraphicUtils {
	private final static LogObject LOG = new LogObject("GraphicUtils");

	private final static float MOVIE_RATIO = 0.75f;
	
	private final static String CAFE_COLOUR_IMAGE_FORMAT =  "@drawable/cafename_bg_0%d";
	private final static String CAFE_COLOUR_BACKGROUND_IMAGE_FORMAT =  "@drawable/cafe_title_bar_0%d";
	private final static String CAFE_COLOUR_BAND_IMAGE_FORMAT =  "@drawable/cafeband_bg_0%d";

	private static Context context;
	private static float displayDensity = 1;

	public static void setContext(Context context) {
		GraphicUtils.context = context;
	}

	public static DisplayMetrics getDisplayMetrics(Context context){
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 3 dips at
	 * density 1.5 give 4.5 + 0.5 = 5.
	 */
	public static int dipsToPixels(float dips) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dips * scale + 0.5f);
	}

	/**
	 * Shrinks the source to fit the box and keeps its aspect ratio; it never enlarges. The scaled
	 * side uses integer arithmetic, so it is truncated before Math.round. Example: 800x600 into
	 * 400x400 is larger both ways and 800/600 exceeds 400/400, so the width is 400 and the height
	 * is 400*600/800 = 300.
	 */
	public static ViewGroup.LayoutParams getSizeAspectFitSize(int srcWidth, int srcHeight, int desireWidth, int desireHeight) {

		// Src is larger in both directions
		if (srcWidth > desireWidth && srcHeight > desireHeight) {
			if ((float) srcWidth / srcHeight > (float) desireWidth / desireHeight) {
				return new ViewGroup.LayoutParams(Math.round(desireWidth), Math.round(desireWidth * srcHeight / srcWidth));		
			}
			
			return new ViewGroup.LayoutParams(Math.round(desireHeight * srcWidth / srcHeight), Math.round(desireHeight));			
		} 
		
		// Src is larger, the ratio is preserved.
		if (srcWidth > desireWidth) {
			return new ViewGroup.LayoutParams(Math.round(desireWidth), Math.round(desireWidth * srcHeight / srcWidth));
		} 

		if (srcHeight > desireHeight) {
			return new ViewGroup.LayoutParams(Math.round(desireHeight * srcWidth / srcHeight), Math.round(desireHeight));
		}
		
		// Not adjust, the image is originally scale;
		return new ViewGroup.LayoutParams(Math.round(srcWidth), Math.round(srcHeight));
	}

	public static ViewGroup.LayoutParams getMovieFitSize(int desireWidth, int desireHeight) {
		return new ViewGroup.LayoutParams(desireWidth, Math.round(desireHeight * MOVIE_RATIO));
	}

	public static int getCafeColourImageId(int colourType) {
		String imgName = getStringPath(CAFE_COLOUR_IMAGE_FORMAT, colourType);
		return context.getResources().getIdentifier(imgName, "id", context.getPackageName());
	}

	public static int getCafeColourBackgroundImageId(int colourType) {
		String imgName = getStringPath(CAFE_COLOUR_BACKGROUND_IMAGE_FORMAT, colourType);
		return context.getResources().getIdentifier(imgName, "id", context.getPackageName());
	}
	
	public static int getCafeColourBandImageId(int colourType) {
		String imgName = getStringPath(CAFE_COLOUR_BAND_IMAGE_FORMAT, colourType);
		return context.getResources().getIdentifier(imgName, "id", context.getPackageName());
	}

	private static String getStringPath(String baseImgName, int colourType) {
		String imgName;
		
		// A colour type of 0 falls back to 1, so the name ends in 01, not 00. A type of 3 gives
		// the name ending in 03.
		if (colourType != 0) {
			imgName = String.format(baseImgName, colourType);
		} else {
			imgName = String.format(baseImgName, 1);
		}
		
		return imgName;
	}

}
