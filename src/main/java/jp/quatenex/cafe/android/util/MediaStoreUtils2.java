/*
 * Turns picked image and video files into MediaAttachmentModel objects that are ready to post, and
 * also provides helpers for MediaStore path lookups, MIME types, extension checks and EXIF-based
 * rotation. For images, imagePathToAttachmentModel reads size, orientation and an optional
 * thumbnail through translateImageFile, then writes a working copy into the rule's cache
 * directory. A GIF is copied byte for byte, and any other image is decoded under a pixel cap and
 * re-encoded as JPEG by resizeIfTooLarge. For videos, videoUriToAttachmentModel reads MediaStore
 * columns through translateVideoUri and rejects files over the rule's size or duration limits.
 * Steps hand results to each other as string-keyed maps ("url", "width", "fileSize",
 * "thumbnailMedia" and so on). Failures surface as null results, often after an error dialog on
 * the given activity.
 */
package jp.quatenex.cafe.android.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.CafeApplication;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel.AttachmentRule;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.helper.CafeContextKeeper;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.common.android.image.PlatformUtils;

public class MediaStoreUtils2 {
	
	private static final String FILE_SCHEME = "file://";
	
	/**
	 * Returns null when the source can't be read, which shows a dialog here, or when no working
	 * copy could be written, in which case resizeIfTooLarge may already have shown one.
	 */
	public static MediaAttachmentModel imagePathToAttachmentModel(Activity activity, String imagePath, AttachmentRule rule) {
		MediaAttachmentModel mediaAttachmentModel = new MediaAttachmentModel();
		// When either thumbnail bound from the rule is 0 or less, no "thumbnailMedia" entry is
		// stored and the model gets a null thumbnail below.
		Map<String, Object> mediaInfo = translateImageFile(imagePath, rule.getThumbnailMaxWidth(), rule.getThumbnailMaxHeight());
		
		Logger.d("Resolved media information: " + mediaInfo);
		
		if (mediaInfo == null) {
			// something wrong..
			UIThreadUtils.showConfirmCafeDialog(activity, R.string.err_msg_unexpected_media_error);
			mediaAttachmentModel = null;
		} else {
			String resultImagePath;
			// for GIF attachment support
			if (!TextUtils.isEmpty(imagePath) && BitmapUtils.isGIF(new File(imagePath)) ) {
				resultImagePath = createCopyOfGIF(imagePath, rule);
				// In non-debug builds a failed GIF copy falls back to the JPEG re-encode so the
				// attachment still goes through as a still image; debug builds keep the null
				// result.
				if (!AppConfig.isDebug() && TextUtils.isEmpty(resultImagePath)) {
					resultImagePath = resizeIfTooLarge(imagePath, rule, activity);
				}

			}
			else {
				// Re-encoding through a Bitmap writes no EXIF data, so the orientation and other
				// tags are copied over from the source afterwards.
				resultImagePath = resizeIfTooLarge(imagePath, rule, activity);
				// Exif 정보 복사
				UploadExifUtils.copyExifInfoFromPathToPath(imagePath, resultImagePath);
			}
			
			if (TextUtils.isEmpty(resultImagePath)) {
				mediaAttachmentModel = null;
			} else {
				// Dimensions are measured on the written file, not taken from mediaInfo, because
				// the re-encode may have shrunk the image.
				int[] size = ImageUtil.getImageSize(new File(resultImagePath));
				int imgWidth = size[0];
				int imgHeight = size[1];
				
				Bitmap thumbnail = (Bitmap) MapUtils.getObject(mediaInfo, "thumbnailMedia");
				int orientation = MapUtils.getIntValue(mediaInfo, "orientation");
				
				// Orientation comes from the source file, whose EXIF was copied to the result.
				// When a flip is needed, a file stored as 4000x3000 is reported as width 3000 and
				// height 4000.
				if (ImageUtil.isFlipNeeded(orientation)) {
					imgWidth = size[1];
					imgHeight = size[0];
				}
				mediaAttachmentModel.setPath(resultImagePath);
				mediaAttachmentModel.setThumbnail(thumbnail);
				mediaAttachmentModel.getMediaInfo().setWidth(imgWidth);
				mediaAttachmentModel.getMediaInfo().setHeight(imgHeight);
				// This is the size of the source file taken from mediaInfo, not of the working
				// copy. The map stores it as a long and it is read back as an int.
				mediaAttachmentModel.getMediaInfo().setFileSize(MapUtils.getIntValue(mediaInfo, "fileSize"));
				mediaAttachmentModel.getMediaInfo().setFilePath(mediaAttachmentModel.getPath());
				mediaAttachmentModel.getMediaInfo().setType(MediaType.IMAGE);
			}
		}
		return mediaAttachmentModel;
	}

    /**
     * Returns null only when the file does not exist. Pixel data is decoded only for the optional
     * thumbnail, and width and height come from the header alone.
     */
    public static Map<String, Object> translateImageFile(String filePath, int maxThumbnailWidth, int maxThumbnailHeight){
    	boolean needToCreateThumbnail = (maxThumbnailWidth > 0 && maxThumbnailHeight > 0);
	
        File f;
        long size;
        int width, height;
        int newWidth = 0, newHeight = 0;
        Map<String, Object> responseMap = new HashMap<String, Object>();
        f = new File(filePath);

        if (f.exists() == false) {
        	Logger.w("translateImageUri2() : file not exists - " + filePath);
        	return null;
        }

        size = f.length();

        CafeApplication.hopeVMDoesGarbageCollection();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. If the
        // decode fails, BitmapFactory leaves both at -1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        width = opts.outWidth;
        height = opts.outHeight;

        Bitmap thumbnail = null;
        
		if (needToCreateThumbnail) {
			thumbnail = createThumbnailBitmapFromImagePath(filePath, maxThumbnailWidth, maxThumbnailHeight);
			if (thumbnail == null) {
				Logger.e("Thumbnail is null!! Cannot use Android provided thumbnail.");
			}
			// When the file exists, createThumbnailBitmapFromImagePath falls back to a default
			// drawable, so a null here means the file was missing at that point.
			responseMap.put("thumbnailMedia", thumbnail);
		}
		
	    int orientation = ImageUtil.getOrientation(f.getAbsolutePath());

        // Width and height are swapped so that they describe the image as displayed, matching how
        // imagePathToAttachmentModel reports the working copy.
        if (ImageUtil.isFlipNeeded(orientation)) {
        	newWidth = height;
        	newHeight = width;
        } else {
        	newWidth = width;
        	newHeight = height;
        }

        responseMap.put("url", filePath);
        responseMap.put("width", newWidth);
        responseMap.put("height", newHeight);
        responseMap.put("fileSize", size);
        responseMap.put("orientation", orientation);

        return responseMap;
    }
    
    /**
     * Defaults to a .jpg name because resizeIfTooLarge, its only caller, always writes JPEG.
     */
    private static File createTempFile(File parentDir) throws IOException {
    	return createTempFile(parentDir, "jpg");
    }

    private static File createTempFile(File parentDir, String extension) throws IOException {
    	// The name is the current System.nanoTime plus the extension, for example "123456789.gif".
    	// A null parentDir falls back to PlatformUtils.getCacheDirIntelligently.
    	String tempFileName = String.format("%s.%s", Long.toString(System.nanoTime()), extension);
        File f = (parentDir==null) ? PlatformUtils.getCacheDirIntelligently() : parentDir;
        File tempFile = new File(f, tempFileName);

        tempFile.createNewFile();

        return tempFile;
    }
    
    /**
     * Returns the absolute path of the copy in rule.getCacheDir(), or null when creating or
     * copying the file throws. No dialog is shown here.
     */
    private static String createCopyOfGIF(String filePath, AttachmentRule rule) {
    	String targetPath = null;
    	File targetFile = null;
    	try {
    		targetFile = createTempFile(rule.getCacheDir(), "gif");
    		Logger.d("copy : Created temporary file in " + targetFile.getAbsolutePath());
    		FileUtils.copyFile(new File(filePath), targetFile);
            if (targetFile == null) {
            	return targetPath;
            } else {
            	targetPath = targetFile.getAbsolutePath();
            }
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	return targetPath;
    }

	/**
	 * The image is resized if the image is over the limit condition.
	 * 
	 * @param selectedImagePath
	 * @param rule
	 * @param dialogOwnerActivity
	 * @return path to the resized image file or null
	 */
	public static String resizeIfTooLarge(String selectedImagePath, AttachmentRule rule, Activity dialogOwnerActivity) {

		FileOutputStream fileOutputStream;

		File targetFile = null;

		String resizedImagePath = null;

		try {
			// Every call writes a fresh JPEG, whatever the source size. Any shrinking happens
			// inside decodeFileWithMaxPixels, with rule.getImageMaximumPixels as the cap.
			targetFile = createTempFile(rule.getCacheDir());
			Logger.d("resize : Created temporary file in " + targetFile.getAbsolutePath());
			fileOutputStream = new FileOutputStream(targetFile, false);
		} catch (Exception e) {
			e.printStackTrace();
			// If the temp file or stream can't be created, the user sees a generic error dialog
			// and null is returned.
			UIThreadUtils.showTemporaryErrorCafeDialog(dialogOwnerActivity);
			return resizedImagePath;
		}

		Bitmap decodedBitmap = UploadImageUtils.decodeFileWithMaxPixels(new File(selectedImagePath),
				rule.getImageMaximumPixels());

		if (decodedBitmap == null) {
			UIThreadUtils.showTemporaryErrorCafeDialog(dialogOwnerActivity);
			// The stream is already open, so it has to be closed on this early exit as well.
			ClassPathUtils.closeQuietly(fileOutputStream);
			return resizedImagePath;
		}

		// Quality 90 is used both here and in correctIfFlipped.
		Boolean compressedResult = decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);

		decodedBitmap.recycle();
		
		// The finally block closes the stream on every path, so a failed flush also returns null
		// with the stream released.
		try {
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			UIThreadUtils.showTemporaryErrorCafeDialog(dialogOwnerActivity);
			ClassPathUtils.closeQuietly(fileOutputStream);
			return resizedImagePath;
		} finally {
			ClassPathUtils.closeQuietly(fileOutputStream);
		}

		// A false result from compress means the JPEG was not fully written, so null is returned
		// and the user is told.
		if (compressedResult == false) {
			UIThreadUtils.showTemporaryErrorCafeDialog(dialogOwnerActivity);
		}
		else {
			Logger.d(String.format("Decoded(and resized) image resoultion: %sx%s", decodedBitmap.getWidth(),
					decodedBitmap.getHeight()));
			resizedImagePath = targetFile.getAbsolutePath();
		}

		return resizedImagePath;
	}

	/**
	 * A null URI means the device gave no usable result, and it is reported as unsupported.
	 * Otherwise the size limit is checked before the duration limit, and only a model that passes
	 * both is returned.
	 */
	public static MediaAttachmentModel videoUriToAttachmentModel(Activity activity, Uri videoUri, AttachmentRule restriction) {
		MediaAttachmentModel attachmentModel = new MediaAttachmentModel();
		
		if (videoUri == null) {
			UIThreadUtils.showConfirmCafeDialog(activity, R.string.f16_err_attach_not_supported_in_this_device);
			attachmentModel = null;
		} else {
			Map<String, Object> mediaInfo = translateVideoUri(activity, videoUri);
			
			Logger.d("Resolved media information: " + mediaInfo);
			
			if (mediaInfo == null) {
				UIThreadUtils.showConfirmCafeDialog(activity, R.string.err_msg_unexpected_media_error);
				attachmentModel = null;
			} else {
				long fileSize = MapUtils.getLong(mediaInfo, "fileSize", 0L);
				// "length" holds the duration in milliseconds as stored by translateVideoUri.
				int duration = MapUtils.getIntValue(mediaInfo, "length");
				
				// A limit of 0 or less disables that check.
				if (restriction.getVideoFileSizeLimit() > 0 && fileSize > restriction.getVideoFileSizeLimit()) {
					// The limit is shown in whole MiB by integer division, so a limit of
					// 10,000,000 bytes is shown as 9.
					String msg = String.format(activity.getString(R.string.f13_err_video_attach_too_large),
							restriction.getVideoFileSizeLimit() / (1024 * 1024));
					UIThreadUtils.showConfirmCafeDialog(activity, msg);
					attachmentModel = null;
				} else if (restriction.getVideoDurationLimit() > 0 && duration > restriction.getVideoDurationLimit()) {
					UIThreadUtils.showConfirmCafeDialog(activity, R.string.f14_err_video_attach_too_long);
					attachmentModel = null;
				} else {
					Bitmap thumbnail = (Bitmap) MapUtils.getObject(mediaInfo, "thumbnailMedia");
					attachmentModel.setPath(MapUtils.getString(mediaInfo, "url"));
					attachmentModel.setThumbnail(thumbnail);				
					attachmentModel.getMediaInfo().setFileSize(MapUtils.getIntValue(mediaInfo, "fileSize"));
					attachmentModel.getMediaInfo().setRunningTime(MapUtils.getString(mediaInfo, "runningTime"));
					attachmentModel.getMediaInfo().setFilePath(attachmentModel.getPath());
					attachmentModel.getMediaInfo().setType(MediaType.VIDEO);
				}
			}
		}
		
		return attachmentModel;
    }
	
	/**
	 * Returns null for a null URI, a non-video MIME type, an empty file path, a missing row, or
	 * any exception. Otherwise the map holds url, thumbnailMedia, id, fileSize, runningTime and
	 * length.
	 */
	public static Map<String, Object> translateVideoUri(Context context, Uri uri){
	    Map<String, Object> hashmap = null;
	
	    String mimeType;
	    Cursor cursor = null;
	
	    if (uri == null) {
	    	Logger.w("URI must not be null");
	    	return null;
	    }
	
	    Logger.d("Passed URI: " + uri);
	    
	    String[] proj = {
	        MediaStore.MediaColumns.DATA,
	        MediaStore.MediaColumns._ID,
	        MediaStore.MediaColumns.SIZE,
	        MediaStore.Video.Media.DURATION,
	        MediaStore.Video.Media.MIME_TYPE
	    };
	
	    String path = "";
	    long   mediaId = 0L;
	    long   size = 0L;
	    long duration = 0L;
	    
	    try {
	        cursor = context.getContentResolver().query(uri, proj, null, null, null);
	        if(cursor == null && uri.toString().startsWith(FILE_SCHEME)){
	        	// look up the media store entry by its file path
	        	cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
        			new String[] { MediaStore.MediaColumns.DATA, MediaStore.Video.Media._ID },
        			MediaStore.MediaColumns.DATA + " = ?", new String[] { Uri.parse(uri.getPath()).getPath() }, null);
        		if(cursor != null && cursor.moveToFirst()){
        			// Index 1 is _ID, following the two-column projection of the lookup query.
        			int videoId = cursor.getInt(1);
        			Uri newUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
        			cursor.close();
        			cursor = null;
        			cursor = context.getContentResolver().query(newUri, proj, null, null, null);
        		}
	        }
	
	        if (cursor != null && cursor.moveToFirst()) {
	            int id_column = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
	            int data_colume = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	            int size_colume = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
	            int duration_colume = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
	            int mimetype_colume = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
	
	            mediaId  = cursor.getLong(id_column);
	            path     = cursor.getString(data_colume);
	            size     = cursor.getLong(size_colume);
	            duration = cursor.getLong(duration_colume);
	            mimeType = cursor.getString(mimetype_colume);
	            
	            Logger.d("mimeType = " + mimeType);
	            // An empty or missing MIME type is accepted. Only a non-empty type that doesn't
	            // start with "video" in any case is rejected, so "VIDEO/mp4" passes and
	            // "image/jpeg" fails.
	            if (!NaverCafeStringUtils.isEmpty(mimeType) && !mimeType.toLowerCase(Locale.ENGLISH).startsWith("video")) {
	            	Logger.e("Unsupported MIME_TYPE : " + mimeType);
	            	return null;
	            }
	            
	            if(path==null || "".equals(path)){
	                Logger.e("Cannot resolve file path!! " + path);
	                return null;
	            }
	
	            // A size of 0 or less from MediaStore falls back to the file's length on disk.
	            if (0 >= size) {
	            	size = new File(path).length();
	            }
	            
	            // A duration of 0 is re-read by creating a MediaPlayer on the original URI. If
	            // create returns null, the duration stays 0, and the player is released right
	            // after it is read.
	            if (0 == duration) {
		        	MediaPlayer unsafeMP = MediaPlayer.create(context, uri);            
		            if (unsafeMP != null) {
		            	duration = unsafeMP.getDuration();
		            	unsafeMP.release();
		            }
	            }
	
	            CafeApplication.hopeVMDoesGarbageCollection();
	            
                // This asks for the small MICRO_KIND thumbnail. When none is available the bundled
                // default bitmap is used, so thumbnailMedia is never null in this map.
                Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                		context.getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
	
                if (thumbnail == null) {
                	thumbnail = newDefaultVideoThumbnail();
                }
                
                Logger.d(String.format("Video thumbnail resolution: %sx%s", thumbnail.getWidth(), thumbnail.getHeight()));
                
                hashmap = new HashMap<String, Object>();
                hashmap.put("url", path);
                hashmap.put("thumbnailMedia", thumbnail);
                hashmap.put("id", mediaId);
                hashmap.put("fileSize", size);
                
                // runningTime is formatted as m:ss without an hours field. 125,500 ms gives 2
                // minutes and (125500 - 120000) / 1000 = 5 seconds, so "2:05", and 3,725,000 ms
                // gives "62:05".
                int runningMinutes = (int) (duration / (1000 * 60));
                int runningSeconds = (int) ((duration - (duration / (1000 * 60)) * (1000 * 60)) / 1000);
                hashmap.put("runningTime", String.format("%d:%02d", runningMinutes, runningSeconds));
                hashmap.put("length", duration);
	            }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	    	// Closing in finally also covers the early returns inside the try block.
	    	if (cursor != null)
	    		cursor.close();
	    }
	    return hashmap;
	}
	
	public static Bitmap newDefaultVideoThumbnail() {
		return getBitmapFromResource(R.drawable.nosetting_video_01);
	}
	
	public static Bitmap newDefaultImageThumbnail() {
		return getBitmapFromResource(R.drawable.nosetting_photo_01);
	}
	
	/**
	 * The cast assumes the resource decodes to a BitmapDrawable. The resources come from the
	 * context held by CafeContextKeeper, not from a caller's context.
	 */
	private static Bitmap getBitmapFromResource(int id) {
		Drawable draw =  CafeContextKeeper.getInstance().getContext().getResources().getDrawable(id);
		BitmapDrawable bitDraw = (BitmapDrawable) draw;
	    return bitDraw.getBitmap();
	}
	
	/**
	 * Returns null only for an empty or missing path. Decode failures and OutOfMemoryError fall
	 * back to the default image thumbnail.
	 */
	public static Bitmap createThumbnailBitmapFromImagePath(String filePath, int maxThumbnailWidth, int maxThumbnailHeight) {
		if (TextUtils.isEmpty(filePath) || new File(filePath).exists() == false) {
			return null;
		}

	    // calculate scale
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        int scale = 1;
        while (true) {
        	// The loop finds the smallest scale at which both sides divided by scale+1 fall below
        	// the bounds. For 4000x3000 with bounds 200x200, scale+1 must be 21, since 4000/21 =
        	// 190, so scale is 20. The decoder may round inSampleSize down to a power of two,
        	// which would give 16 and about 250x187.
        	if ((opts.outWidth/(scale+1) < maxThumbnailWidth ) && (opts.outHeight/(scale+1) < maxThumbnailHeight)) {
        		break;
        	};
        	++scale;
        }
        
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        
        Bitmap thumbnail = null;
		try {
			thumbnail = BitmapFactory.decodeFile(filePath, opts);

			// rotate thumbnail
			Bitmap old = null;
			int orientation = ImageUtil.getOrientation(filePath);
			// The rotated result replaces the thumbnail. The old bitmap is recycled only when
			// rotateByExifOrientation returned a different object, so the returned bitmap is never
			// recycled.
			if (ImageUtil.isRotateNeeded(orientation)) {
				old = thumbnail;
				thumbnail = ImageUtil.rotateByExifOrientation(old, orientation);
				if (old != thumbnail) {
					old.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (thumbnail == null) {
				thumbnail = newDefaultImageThumbnail();
			}
		}
		
		return thumbnail;
	}
	
	/**
	 * Both path getters read the DATA column. The result is "" when there is no row, and can be
	 * null when the column itself is null.
	 */
	public static String getImagePathFromUri(Context context, Uri contentUri) {
        return getDataFromUri(context, contentUri, MediaStore.MediaColumns.DATA);
	}

	public static String getVideoPathFromUri(Context context, Uri contentUri) {
        return getDataFromUri(context, contentUri, MediaStore.MediaColumns.DATA);
	}
	
	private static String getDataFromUri(Context context, Uri contentUri, String dataColumnName) {
		Cursor cursor = null;
		String path = "";

		try {
			// A null cursor makes moveToFirst throw inside the try, so the method returns ""
			// instead of failing.
			cursor = context.getContentResolver().query(contentUri, new String[] { dataColumnName }, null, null, null);

			if (cursor.moveToFirst()) {				
			    int path_column_id = cursor.getColumnIndexOrThrow(dataColumnName);
			    path = cursor.getString(path_column_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return path;
	}

    /**
     * The entries are lowercase because isImageFile lowercases the extension before comparing.
     */
    private static final String[] IMAGE_FILE_EXTENSIONS = { "jpg", "gif","png", "bmp", "jpeg" };

	/**
	 * Takes the extension from a URL-style string and maps it through MimeTypeMap, which returns
	 * null for unknown extensions.
	 */
	public static String getMimeTypeFromFile(String uri){
		MimeTypeMap type = MimeTypeMap.getSingleton();
		return type.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
	}
	
    public static boolean isImageFile(String fileName) {
        boolean result = false;
        // The text after the last dot is compared. A name with no dot is compared whole, so
        // "photo.JPEG" and "jpg" both return true.
        String endKey = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        for(String key : IMAGE_FILE_EXTENSIONS) {
            if(key.equals(endKey)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * This JPEG variant reads dimensions and orientation from EXIF and builds a 96x96 thumbnail by
     * decoding the whole file. It returns null when decoding fails or the EXIF read throws
     * IOException.
     */
    public static Map<String, Object> translateImageFile(String jpegFilePath){
  
        int width, height;
        int id;
        int orientation = 0;
        int size;
        Map<String, Object> responseMap = null;
        
        try {
            ExifInterface exif = new ExifInterface(jpegFilePath);
            // Absent width or length tags give 0.
            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            
            // EXIF 6, 3 and 8 map to 90, 180 and 270 degrees. Every other value, including
            // mirrored orientations and a missing tag, stays 0.
            switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case 6:
                    orientation = 90;
                    break;
                    
                case 3:
                    orientation = 180;
                    break;
                    
                case 8:
                    orientation = 270;
                    break;
            }
            
            File f = new File(jpegFilePath);
            size = (int) f.length();
            
            // The "id" is a random int from a time-seeded Random, not a MediaStore id.
            Random r = new Random(System.currentTimeMillis());
            id = r.nextInt();
            
            CafeApplication.hopeVMDoesGarbageCollection();
            
            Bitmap originalBitmap = UploadImageUtils.decodeFile(f);
            
            if (originalBitmap == null) {
            	return null;
            }
            
            Bitmap thumbnail = ImageUtil.resize(originalBitmap, 96, 96);
            originalBitmap.recycle();

            responseMap = new HashMap<String, Object>();

            responseMap.put("url", jpegFilePath);
            responseMap.put("thumbnailMedia", thumbnail);
            responseMap.put("id", id);
            responseMap.put("width", width);
            responseMap.put("height", height);
            responseMap.put("fileSize", size);
            responseMap.put("orientation", orientation);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("Unexpected exception - see error log for details");
            return null;
        }

        return responseMap;
    }
    
    /**
     * Returns the original file unless it has a non-zero EXIF rotation and a rotated JPEG was
     * fully written. In that case it returns a new "<nanoTime>_flipped.jpg" in the cache
     * directory.
     */
    public static File correctIfFlipped(File imageFile)
    {
        File toReturn = imageFile;
        final String imagePath = imageFile.getAbsolutePath();
        Map<String, Object> imageInfo = translateImageFile(imagePath);
        final int rotatedAngle = MapUtils.getIntValue(imageInfo, "orientation");
        
        if (imageInfo == null || rotatedAngle == 0) {
            return toReturn;
        }

        Logger.d(String.format("Flipping image : %s degrees", rotatedAngle));
        
        final String tempFileName = String.format("%s_flipped.jpg", Long.toString(System.nanoTime()));
        final File tempFlippedFile = new File(PlatformUtils.getCacheDirIntelligently().getAbsolutePath() + "/",
                tempFileName);

        FileOutputStream flipFileStream;

        try {
            tempFlippedFile.createNewFile();
            flipFileStream = new FileOutputStream(tempFlippedFile, false);
        } catch (IOException e) {
            e.printStackTrace();
            return toReturn;
        }

        Bitmap toRotate = UploadImageUtils.decodeFile(imageFile);
        Bitmap rotated = null;

        boolean unableToFlip = false;
        try {
            rotated = ImageUtil.rotate(toRotate, rotatedAngle);
            if (rotated == null) {
            	Logger.wtf("FATAL: original content of given file is compromised");
            	unableToFlip = true;
            }
        } catch (OutOfMemoryError e) {
            CafeApplication.hopeVMDoesGarbageCollection();
            toRotate.recycle();
            unableToFlip = true;
        }

        toRotate.recycle();

        if (unableToFlip == false) {
            // The rotated image is written as JPEG at quality 90, and the temp file is returned
            // only when compress reports success.
            boolean result = rotated.compress(Bitmap.CompressFormat.JPEG, 90, flipFileStream);
            rotated.recycle();

            if (result) {
                toReturn = tempFlippedFile;
            }
        }

        // The stream is closed on every path, including when rotation failed and nothing was
        // written.
        try {
            flipFileStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	ClassPathUtils.closeQuietly(flipFileStream);
        }

        return toReturn;
    }
}
