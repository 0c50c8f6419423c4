/*
 * Saves a summary of each media set (id, item count, name, thumbnail download URL) to a private
 * app file as one pipe-separated line per set, and reads it back. putInCache writes straight from
 * a list of sets. putInCacheForImageUrl merges a list into a map that getFromCache produced
 * earlier, refreshes thumbnail URLs, and rewrites the file. getFromCache parses the file into a
 * map keyed by id and a list of bare SimpleMediaSet objects, both returned under the keys
 * "mediaSetList" and "mediaCacheMap". All three methods are synchronized on the single instance,
 * so calls made through it never overlap.
 */
package jp.quatenex.gallery.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.image.ImageLogger;
import jp.quatenex.gallery.android.media.MediaSetCacheModel;
import jp.quatenex.gallery.android.media.SimpleMediaSet;

public class GalleryMediaSetInfoCache {

	private static final String TAG = GalleryMediaSetInfoCache.class.getName();

	private static GalleryMediaSetInfoCache instance;

	/**
	 * File in the app's internal files directory, used by every read and write here.
	 */
	private static final String CACHE_FILE_NAME = "mediaSetItemCnt.dat";
	/**
	 * getFromCache splits on the escaped regex "\\|" because a bare | would mean alternation.
	 */
	private static final String SEPARATE_CHAR = "|";
	private static final String NEW_LINE = "\n";

	/**
	 * Creates the shared instance on first call; the synchronized methods lock on it.
	 */
	public static GalleryMediaSetInfoCache getInstance() {

		if (instance == null) {
			instance = new GalleryMediaSetInfoCache();
		}

		return instance;
	}

	public void init(Context context) {
	}

	/**
	 * Returns true only after the bytes are written, and false on a null context or any exception.
	 */
	public synchronized boolean putInCache(Context context,
			ArrayList<SimpleMediaSet> mediaSetList) {
		FileOutputStream fos = null;
		StringBuilder mediaCache = new StringBuilder();
		boolean cacheResult = false;
		if (context == null) {
			return cacheResult;
		}

		try {
			// Without MODE_APPEND this truncates the file, so the old content is replaced even if
			// no set qualifies.
			fos = context.openFileOutput(CACHE_FILE_NAME,
					Context.MODE_PRIVATE);

			for (SimpleMediaSet media : mediaSetList) {
				// Skipping sets with fewer than one item guarantees that getItem(0) below exists,
				// which also makes the check that follows always true.
				if (media == null || media.getNumItems() < 1) {
					continue;
				}
				String mId = String.valueOf(media.mId);
				String itemCount = "0";
				if (media.getNumItems() > 0) {
					itemCount = String.valueOf(media.getNumItems());
				}
				String mediaName = media.mName;
				String thumnailUrl = "";
				thumnailUrl = media.getItem(0).getDownloadUrl();
				// Each line is id|count|name|url; for example, set 12 with 5 items named Trip
				// becomes "12|5|Trip|u".
				mediaCache.append(mId).append(SEPARATE_CHAR).append(itemCount)
						.append(SEPARATE_CHAR).append(mediaName)
						.append(SEPARATE_CHAR).append(thumnailUrl)
						.append(NEW_LINE);
			}
			// getBytes uses the default charset, which matches the default-charset
			// InputStreamReader in getFromCache.
			fos.write(mediaCache.toString().getBytes());
			cacheResult = true;

		} catch (FileNotFoundException e) {
			ImageLogger.error(
					"GalleryMediaSetInfoCache putInCache FileNotFoundException : ", e);
			e.printStackTrace();
		} catch (Exception e) {
			ImageLogger.error("GalleryMediaSetInfoCache putInCache Exception : ",
					e);
			e.printStackTrace();
		} finally {
			// dispose all the resources after using them.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					ImageLogger.error("GalleryMediaSetInfoCache putInCache fos.close(); IOException : ", e);
					e.printStackTrace();
				}
			}
		}
		return cacheResult;
	}

	/**
	 * @param mediaCacheMap
	 *            캐쉬 파일에서 읽어들인것
	 * @return mediaSetList, mediaCacheMap를 함침
	 */
	public synchronized Map<String, Object> putInCacheForImageUrl(
			Context context, ArrayList<SimpleMediaSet> mediaSetList,
			Map<Long, MediaSetCacheModel> mediaCacheMap) {
		// Returns null when the map or context is null, an empty map if any exception occurs, and
		// otherwise the same list and map references the caller passed in.
		FileOutputStream fos = null;
		StringBuilder mediaCache = new StringBuilder();
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (mediaCacheMap == null) {
			return null;
		}

		if (context == null) {
			return null;
		}

		try {
			MediaSetCacheModel mscm = null;
			fos = context.openFileOutput(CACHE_FILE_NAME,
					Context.MODE_PRIVATE);

			for (SimpleMediaSet media : mediaSetList) {

				// This loop has no null or empty check, so a failing getItem(0) aborts it before
				// the write, leaving the truncated file empty.
				long mId = media.mId;
				String itemCount = "0";
				String mediaName = media.mName;

				// An existing entry keeps its cached name and count, and only the URL is
				// refreshed; remove then put stores the same object under the same key.
				if (mediaCacheMap.containsKey(mId)) {
					mscm = mediaCacheMap.get(mId);
					// A key mapped to null causes that set to be skipped entirely and left out of
					// the file.
					if (mscm == null) {
						continue;
					}
					mscm.setThumnailUrl(media.getItem(0).getDownloadUrl());
					mediaCacheMap.remove(mId);
					mediaCacheMap.put(mId, mscm);
				} else {
					// A set not yet in the cache enters with count 0, so its line is written with
					// "0".
					mscm = new MediaSetCacheModel();
					mscm.setMediaId(mId);
					mscm.setMediaName(mediaName);
					mscm.setItemCount(0);
					mscm.setThumnailUrl(media.getItem(0).getDownloadUrl());
					mediaCacheMap.put(mId, mscm);
				}

				String mediaKey = String.valueOf(mId);
				String mediaCountStr = itemCount;
				// A zero or negative count keeps the default "0".
				if (mscm.getItemCount() > 0) {
					mediaCountStr = String.valueOf(mscm.getItemCount());
				}
				String mediaNameStr = mscm.getMediaName();
				String mediaUrlStr = mscm.getThumnailUrl();
				mediaCache.append(mediaKey).append(SEPARATE_CHAR)
						.append(mediaCountStr).append(SEPARATE_CHAR)
						.append(mediaNameStr).append(SEPARATE_CHAR)
						.append(mediaUrlStr).append(NEW_LINE);
			}
			fos.write(mediaCache.toString().getBytes());
			resultMap.put("mediaSetList", mediaSetList);
			resultMap.put("mediaCacheMap", mediaCacheMap);

		} catch (FileNotFoundException e) {
			ImageLogger.error("GalleryMediaSetInfoCache"
							+ " putInCacheForImageUrl FileNotFoundException : ",
							e);
			e.printStackTrace();
		} catch (Exception e) {
			ImageLogger.error(
					"GalleryMediaSetInfoCache putInCacheForImageUrl Exception : ", e);
			e.printStackTrace();
		} finally {
			// dispose all the resources after using them.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					ImageLogger.error("GalleryMediaSetInfoCache putInCacheForImageUrl fos.close(); IOException : ", e);
					e.printStackTrace();
				}
			}
		}
		return resultMap;
	}

	/**
	 * Returns null when the context is null or the file is missing; if reading fails, it returns
	 * an empty map without the two keys.
	 */
	public synchronized Map<String, Object> getFromCache(Context context) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Map<Long, MediaSetCacheModel> mediaCacheMap = new HashMap<Long, MediaSetCacheModel>();
		ArrayList<SimpleMediaSet> mediaSetList = new ArrayList<SimpleMediaSet>();
		if (context == null) {
			return null;
		}
		FileInputStream fis = null;
		BufferedReader bufferedReader = null;
		try {
			File file = context.getFileStreamPath(CACHE_FILE_NAME);
			if (!file.exists()) {
				return null;
			}
			fis = context.openFileInput(CACHE_FILE_NAME);

			bufferedReader = new BufferedReader(new InputStreamReader(fis));

			String strLines = "";
			while ((strLines = bufferedReader.readLine()) != null) {
				MediaSetCacheModel mscm = new MediaSetCacheModel();
				// Only the id and name reach the SimpleMediaSet, while the count and URL stay in
				// the model.
				SimpleMediaSet simpleMediaSet = new SimpleMediaSet();
				try {
					// split drops trailing empty strings, so a line with an empty URL yields 3
					// fields and is skipped, as is any name containing |.
					String[] imgCnt = strLines.split("\\|");
					if (imgCnt == null || imgCnt.length != 4) {
						continue;
					}

					// A non-numeric id or count throws here and is caught below, so only that line
					// is lost, since the adds come later.
					mscm.setMediaId(Long.valueOf(imgCnt[0]));
					mscm.setItemCount(Integer.valueOf((imgCnt[1])));
					mscm.setMediaName(imgCnt[2]);
					mscm.setThumnailUrl(imgCnt[3]);

					simpleMediaSet.mId = mscm.getMediaId();
					simpleMediaSet.mName = mscm.getMediaName();
					mediaSetList.add(simpleMediaSet);
					// For a duplicate id, the later line replaces the map entry, but the list
					// keeps both sets.
					mediaCacheMap.put(Long.valueOf(imgCnt[0]), mscm);
				} catch (ClassCastException e) {
					ImageLogger.warn("GalleryMediaSetInfoCache getFromCache ClassCastException : ", e);
				} catch (Exception e) {
					ImageLogger.warn("GalleryMediaSetInfoCache getFromCache Exception : ", e);
				}
			}
			resultMap.put("mediaSetList", mediaSetList);
			resultMap.put("mediaCacheMap", mediaCacheMap);
		} catch (FileNotFoundException e) {
			ImageLogger.error("GalleryMediaSetInfoCache getFromCache FileNotFoundException : ", e);
			e.printStackTrace();
		} catch (IOException e) {
			ImageLogger.error("GalleryMediaSetInfoCache getFromCache FileNotFoundException : ", e);
			e.printStackTrace();
		} catch (Exception e) {
			ImageLogger.error("GalleryMediaSetInfoCache getFromCache Exception : ", e);
			e.printStackTrace();
		} finally {
			// dispose all the resources after using them.
			if (fis != null && bufferedReader != null) {
				try {
					bufferedReader.close();
					fis.close();
				} catch (IOException e) {
					ImageLogger.error("GalleryMediaSetInfoCache getFromCache close(); IOException : ", e);
					e.printStackTrace();
				}
			} else if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					ImageLogger.error("GalleryMediaSetInfoCache getFromCache close(); IOException : ", e);
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					ImageLogger.error("GalleryMediaSetInfoCache getFromCache close(); IOException : ", e);
					e.printStackTrace();
				}
			}
		}
		return resultMap;
	}

}
