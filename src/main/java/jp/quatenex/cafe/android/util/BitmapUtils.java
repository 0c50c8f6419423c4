/*
 * Turns a video file into a 512x384 JPEG thumbnail stored in a timestamp-named temporary file in
 * the external cache directory, and checks files for a GIF signature. The one-argument
 * makeLineCafeVideoThumbnail creates the file, tries MINI_KIND then MICRO_KIND through the
 * two-argument version, falls back to a default thumbnail and compresses at quality 90. The
 * two-argument version gets a source frame via getVideoThumbnail, scales it to fit and centres it
 * on a black canvas. Intermediate bitmaps are recycled as soon as they are no longer needed.
 */
package jp.quatenex.cafe.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.quatenex.cafe.android.helper.CafeContextKeeper;
import jp.quatenex.cafe.android.obs.OBSServiceType;
import jp.quatenex.common.android.image.PlatformUtils;

public class BitmapUtils {
	
	private static final int LINECAFE_VIDEO_THUMBNAIL_WIDTH = 512;
	private static final int LINECAFE_VIDEO_THUMBNAIL_HEIGHT = 384;
	
	/**
	 * 동영상 파일의 썸네일 생성
	 * @param serviceType
	 * @param filePath
	 * @return 임시파일 생성. 호출한 곳에서 삭제 책임을
	 * @throws IOException
	 */
	public static File makeVideoThumbnail(OBSServiceType serviceType, String filePath) throws IOException {
		// Any service type other than CAFE returns null without creating a file.
		if(OBSServiceType.CAFE == serviceType) {
			return makeLineCafeVideoThumbnail(filePath);
		}
		return null;
	}
	
	/**
	 * line cafe 용 동영상 썸네일을 임시파일로 저장
	 * @param filePath   
	 * @return 임시파일 
	 * @throws IOException
	 */
	public static File makeLineCafeVideoThumbnail(String filePath) throws IOException {
		Bitmap thumbnail = null;
		// Names the file down to the millisecond; an existing file of that name is deleted and
		// recreated, and either failure throws IOException.
		SimpleDateFormat todayFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
		String timestamp = todayFormatter.format(Calendar.getInstance().getTime());
		File tmp = new File(PlatformUtils.getExternalCacheDir(), timestamp);
		if(tmp.exists()) {
			boolean ret = tmp.delete();
			if(!ret) throw new IOException("can not delete existing file : " + tmp.getAbsolutePath());
		}
		boolean r = tmp.createNewFile();
		if(!r) throw new IOException("can not create file : " + tmp.getAbsolutePath());
		
		try {
			// Any Throwable, including OutOfMemoryError, falls back to MICRO_KIND; if that also
			// fails, thumbnail stays null.
			thumbnail = makeLineCafeVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);    		
		} catch (Throwable t) {
			try {
				thumbnail = makeLineCafeVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
			} catch (Throwable t2) {
				t2.printStackTrace();
			}
		}
		if (thumbnail == null) {
			thumbnail = MediaStoreUtils2.newDefaultVideoThumbnail();
		}
		
		FileOutputStream out = null; 
		// If no bitmap could be produced, the empty temporary file is returned as it is.
		if(thumbnail != null) { 
			try {
				out = new FileOutputStream(tmp); 
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch(Exception e) { 
				// 에러 난 경우 null 을 돌려 주도록 한다.
				return null;
			} finally { 
				try { 
					if (out != null) {
						out.close(); 
					}
				} catch(IOException ioe) { 
					ioe.printStackTrace(); 
				}
			} 
			// Recycled once written, since only the file goes back to the caller.
			recycleBitmapsIfNeeded(thumbnail);
		}
		return tmp;
	}
	
	public static Bitmap makeLineCafeVideoThumbnail(String filePath, int type) throws Throwable {
		Bitmap thumbnail = null;
		Bitmap defaultBitmap = null;
		Bitmap resizedBitmap = null;
		
		try {
			defaultBitmap = getVideoThumbnail(filePath, type);
			// The resize may return the same instance, so the source is recycled only when a new
			// bitmap was made.
			resizedBitmap = resizeBitmapKeepingAspectRatio(defaultBitmap, LINECAFE_VIDEO_THUMBNAIL_WIDTH, LINECAFE_VIDEO_THUMBNAIL_HEIGHT);
			if (resizedBitmap != defaultBitmap) {
				recycleBitmapsIfNeeded(defaultBitmap);
			}

			thumbnail = Bitmap.createBitmap(LINECAFE_VIDEO_THUMBNAIL_WIDTH, LINECAFE_VIDEO_THUMBNAIL_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(thumbnail); 
			canvas.drawColor(Color.BLACK);
			// For a 512x288 resized frame, x is 0 and y is (384 - 288) / 2 = 48, leaving black
			// bars above and below.
			int x = (LINECAFE_VIDEO_THUMBNAIL_WIDTH - resizedBitmap.getWidth()) / 2;
			int y = (LINECAFE_VIDEO_THUMBNAIL_HEIGHT - resizedBitmap.getHeight()) / 2;
			// 비트맵 가져와서 그릴 캔버스에 입히기
	        canvas.drawBitmap(resizedBitmap, x, y, new Paint());
			if (thumbnail != null) {
				// The resized frame has already been drawn onto the canvas, so it can be freed.
				if (resizedBitmap != thumbnail) {
					recycleBitmapsIfNeeded(resizedBitmap);
				}
			}
		} catch(OutOfMemoryError e) {
			recycleBitmapsIfNeeded(defaultBitmap, resizedBitmap, thumbnail);
			throw new OutOfMemoryError();
		} catch(Exception e) {
			recycleBitmapsIfNeeded(defaultBitmap, resizedBitmap, thumbnail);
			throw new Exception(e.getMessage()); 
		} 

		// Bitmaps freed earlier are skipped here because recycleBitmapsIfNeeded checks isRecycled.
		if (defaultBitmap != thumbnail) {
			recycleBitmapsIfNeeded(defaultBitmap);
		}
		if (resizedBitmap != thumbnail) { 
			recycleBitmapsIfNeeded(resizedBitmap);
		}

		return thumbnail;
	} 

	/**
	 * Bitmap 해제.
	 * @param bitmaps
	 */
	private static void recycleBitmapsIfNeeded(Bitmap... bitmaps) {
		// Null and already recycled bitmaps are skipped, so passing the same bitmap twice does no
		// harm.
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
	
	public static Bitmap getVideoThumbnail(String videoFilePath, int thumbnailType) {
		Context context = CafeContextKeeper.getInstance().getContext();
		long videoID = getVideoID(videoFilePath, context);
		Bitmap thumbnail = null;
		// A negative ID means the path has no MediaStore row, so the frame is decoded straight
		// from the file, and only on SDK versions above 7; otherwise the result is null.
		if (videoID < 0) {
			if (Build.VERSION.SDK_INT > 7) {
				thumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, thumbnailType);
			}
		} else {
			thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
					videoID, thumbnailType, null);
			if (thumbnail == null) {
				thumbnail = null;
			}
		}
		return thumbnail;
	}
	
	public static long getVideoID(String videoFilePath, Context context) {
		long videoID = 0;
		String[] projection = new String[] { MediaStore.Video.Media._ID };        
		// 파일 위치로 해당 동영상 찾아서 커서 옮기고 _ID 값 얻어오기.
		Cursor cursor = context.getContentResolver().query(  
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + "=?", new String[] { videoFilePath }, null);   
		// On a fresh cursor this moves to the first row; with no matching row isAfterLast is true
		// and the ID becomes -1.
		cursor.moveToNext();
		if (!cursor.isAfterLast()) {
			videoID = cursor.getLong(0);
		} else {
			videoID = -1;
		}
		cursor.close();
		return videoID;
	}
	
	
	public static Bitmap resizeBitmapKeepingAspectRatio(Bitmap bitmap, int width, int height) throws OutOfMemoryError {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
      
		// Fits the width first and falls back to fitting the height if that overflows: 1280x720
		// into 512x384 gives a ratio of 0.4, and since 288 is not more than 384, the result is
		// 512x288.
		double ratioScale = width / ((double)bitmapWidth * 1.0);
		if ((int)(bitmapHeight * ratioScale) > height) {
			ratioScale = height / ((double)bitmapHeight * 1.0);
		}
		
		int imageWidth = (int)(bitmapWidth * ratioScale);
		int imageHeight = (int)(bitmapHeight * ratioScale);
		Bitmap returnBitmap = null;
		// Returns the input itself when the size is unchanged or would round to zero, which is why
		// callers compare references before recycling.
		if(imageWidth > 0 && imageHeight > 0 && (bitmapWidth != imageWidth || bitmapHeight != imageHeight)) {
			returnBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
		} else {
			returnBitmap = bitmap;
		}

		return returnBitmap;
	} 
	
	/**
	 * gif 체크. 파일을 읽으므로 쓰레드로 태워야 함. 
	 * @param file
	 * @return
	 */
	public static boolean isGIF(File file) {
		boolean gif = false;
		// A null, missing or unopenable file counts as not a GIF.
		if(file != null && file.exists()) {
			try { 
				gif = isGIF(new FileInputStream(file));
			} catch (FileNotFoundException e) { 
				e.printStackTrace();
			}
		}
		return gif;
	}
	
	
	/**
	 * gif 체크. 처음 세 글자가 "GIF" 인지 확인하고 inputstream 을 닫음
	 * @param is
	 * @return
	 */
    private static boolean isGIF(InputStream is) {
    	InputStreamReader isr = null;
    	boolean isGIF = false;
    	try {
	    	isr = new InputStreamReader(is);
	        // Reads up to three characters through the default charset; if fewer arrive, the
	        // unfilled slots stay '\0' and the comparison fails.
	        CharBuffer chars = CharBuffer.allocate("GIF".length());      
	        int sizeReadFromInputStream = isr.read(chars); 
	        if (sizeReadFromInputStream <= 0) {
	        	return isGIF;
	        }
	        
	        isGIF = "GIF".equals(String.valueOf(chars.array()));
    	} catch(Exception e) { 
    		e.printStackTrace();
    	} finally {
			if (isr != null) {
				try {
					// Closing the reader also closes the wrapped stream opened by the caller.
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}
    	return isGIF;
    }
	  
}
