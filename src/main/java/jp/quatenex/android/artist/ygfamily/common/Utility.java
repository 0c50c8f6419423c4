/*
 * Static helpers for screen density, storage paths, file-name parsing and intent extras, plus save
 * and load of objects through Java serialization. The density checks cache their first answer in
 * static flags. saveObject depends on IsExternalAvailable and makeDirectory, and
 * getSafetyStoragePath chooses between getExternalStoragePath and the internal files directory.
 * getParameters and setParameters share the "parameters" extra key.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class Utility {
	
	static private final String TAG = "Utility";

	@Deprecated
	static private boolean initIsHdpi = false;
	@Deprecated
	static private boolean isHdpi = false;
	
	@Deprecated
	static private boolean initIsMdpi = false;
	@Deprecated
	static private boolean isMdpi = false;	

	/**
	 * HDPI이면 true
	 * @param context
	 * @return 
	 */
	@Deprecated
	static public boolean isHdpi(Context context) {
		// Computed once, on the first call, and then cached in static fields for the life of the
		// process; later calls ignore their context.
		if(!initIsHdpi) {
			initIsHdpi = true;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics metrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(metrics);	        
	        if(metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
				isHdpi = true;
			}
		}
		return isHdpi;
	}
	
	/**
	 * MDPI이면 true
	 * @param context
	 * @return 
	 */
	@Deprecated
	static public boolean isMdpi(Context context) {
		// Same one-time caching as isHdpi, but checks for medium density.
		if(!initIsMdpi) {
			initIsMdpi = true;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics metrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(metrics);	        
	        if(metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				isMdpi = true;
			}
		}
		return isMdpi;
	}
	
	@Deprecated
	static public float dpiRatio(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        
        // Recomputed on each call; a 240 dpi screen reports 1.5.
        return metrics.density;
	}

	@Deprecated
	static public String getExternalAppDir(Context context) {
		return Environment.getExternalStorageDirectory() + "/" + context.getPackageName();		
	}

	static public boolean IsExternalAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	static public void makeDirectory(String pathFile) {
		// Creates the parent directories of the path: "/a/b/c.dat" creates "/a/b". A path without
		// "/" does nothing, and the result of mkdirs is not checked.
		int index = pathFile.lastIndexOf("/");
		if (-1 != index) {
			// make directory
			String path = pathFile.substring(0, index);
			File filePath = new File(path); 
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
		}
	}
	
	static public String getFileName(String pathFile) {
		String ret = null;
		// Returns null when there is no "/", and "" when the path ends with "/".
		int index = pathFile.lastIndexOf("/");
		if (-1 != index) {
			ret = pathFile.substring(index + 1, pathFile.length());
		}
		return  ret;
	}

	/**
	 * 
	 * @param assetUrl  file:///android_asset/images/main_logo.png
	 * @return images/main_logo.png
	 */
	static public String getAssetPath(String assetUrl) {
		// Non-asset URLs are returned unchanged.
		if (true == URLUtil.isAssetUrl(assetUrl)) {
			// Asset Url의 시작부분 "file:///android_asset/" 제거한 Path반환
			assetUrl = assetUrl.replaceFirst("file:///android_asset/", "");
		}
		return assetUrl;
	}
	
	static public int getRand(int r) {
		// A fresh generator is seeded each call, so two calls in the same millisecond with the
		// same r return the same value.
		Random rand = new Random(System.currentTimeMillis() + r);
		return rand.nextInt();
	}
	
	// upper 2.2 is true
	static public boolean handlePush() {
		// True on API level 8 and above.
		return (Build.VERSION.SDK_INT >= 8);
	}
	
	/**
	 * if external is available use external storage otherwise only the cache directory is allowed
	 * @param pathFile
	 * @param obj
	 */
	public static void saveObject(String pathFile, Object obj) {
		try {
			// When external storage is not mounted, only paths under the application's cache
			// directory are written; all other paths return silently without saving.
			if(!Utility.IsExternalAvailable() && !pathFile.startsWith(ArtistApplication.getInstance().getCacheDir().toString())) {
				return;
			}
			Utility.makeDirectory(pathFile);
			
			File file = new File(pathFile);
			if(!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream overwrites any existing content. The object must be Serializable,
			// or writeObject throws and the exception goes to the catch below.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			try {
				oos.writeObject(obj);
				oos.flush();
			}
			finally {
				// Closing in finally releases the file even when writing fails.
				oos.close();
			}
		}
		catch(Exception e) {
			ExceptionHandler.printException(TAG, e);
		}
	}
	
	/**
	 * Returns null for a missing file or any read or class-resolution failure; errors are printed,
	 * not thrown.
	 */
	public static Object loadObject(String fileName) {
		Object obj = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(fileName);
			if(file != null && file.exists()) {
				ois = new ObjectInputStream(new FileInputStream(file));
				obj = ois.readObject();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
	
	/**
	 * Closing the ObjectInputStream also closes the caller's stream. A null stream returns null.
	 */
	public static Object loadObject(InputStream inputStream) {
		Object obj = null;
		if(inputStream != null) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(inputStream);
				obj = ois.readObject();
			}
			catch(Exception e) {
				ExceptionHandler.printException(TAG, e);
			}
			finally {
				if(ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return obj;
	}
	
	/**
	 * SDCard Path, 보통은 /mnt/sdcard/Android/data/패키지명
	 * @param context
	 * @return
	 */
	public static String getExternalStoragePath(Context context) {
		// Builds the external root, then "Android/data/" and the package name, with no trailing
		// separator. Whether storage is mounted is not checked here.
		StringBuilder ret = new StringBuilder();
		ret.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator);
		ret.append("Android").append(File.separator).append("data").append(File.separator);
		ret.append(context.getPackageName());
		return ret.toString();
	}
	
	/**
	 * Always ends with a separator. External storage is used only when it is mounted and
	 * bForceInternalPath is false.
	 */
	public static String getSafetyStoragePath(Context context, boolean bForceInternalPath) {
		StringBuilder path = new StringBuilder();
		if(!bForceInternalPath && IsExternalAvailable()) {
			path.append(getExternalStoragePath(context)).append(File.separator);
		}
		else {
			path.append(context.getFilesDir().getAbsolutePath()).append(File.separator);
		}
		return path.toString();
	}
	
	/**
	 * A null intent throws IllegalArgumentException. With nullSafe set, a missing extra becomes
	 * "".
	 */
	public static String getParameters(Intent intent, boolean nullSafe) {
		if(intent == null) {
    		throw new IllegalArgumentException("intent is null");
    	}
    	String params = intent.getStringExtra("parameters");
    	if(nullSafe && params == null) {
    		params = "";
    	}
    	return params;
	}
	
	public static Intent setParameters(Intent intent, String parameters) {
		if(intent == null) {
    		throw new IllegalArgumentException("intent is null");
    	}
    	// Null or empty values are not stored, so getParameters later returns null, or "" when
    	// nullSafe is set.
    	if(parameters != null && parameters.length() != 0) { //null하거나 빈스트링인 경우는 등록안함
    		intent.putExtra("parameters", parameters);
    	}
		return intent;
	}
}
