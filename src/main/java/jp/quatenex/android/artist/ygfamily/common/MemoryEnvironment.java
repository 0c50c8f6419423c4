/*
 * Reports free and total bytes, using StatFs, on either external storage or the internal data
 * partition. When external storage is requested but not mounted, both size queries return 0, so
 * checkAvailableMemory reports false.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryEnvironment {

	// 1024 * 1024 ( 1Mbyte )
	public static final long STORAGE_FREE_SPACE_MARGIN = 1048576;
	
	public static boolean isExternalStorageAvailable() {
		return (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0)
				? true : false;
	}
	
	/**
	 * Returns null for external storage that is not mounted, and callers treat that as zero bytes.
	 */
	private static File getStorageDirectory(boolean isExternal) {
		File directory = null;
		if (true == isExternal) {
			if (true == isExternalStorageAvailable()) {
				directory = Environment.getExternalStorageDirectory();
			} else {
				// External is not available.
			}
		} else {
			directory = Environment.getDataDirectory();
		}
		return directory;
	}
	
	private synchronized static long getAvailableMemorySize(boolean isExternal) {
		long result = 0;
		
		final File path = getStorageDirectory(isExternal);
		if (null != path) {
			// avail memory information
			StatFs statFs = new StatFs(path.getPath());
			long block_size = statFs.getBlockSize();
			long avail_block = statFs.getAvailableBlocks();
			// Block size times available blocks, e.g. 4096 × 250000 = 1024000000 bytes; both
			// values are held as long, so the product is computed in 64 bits.
			result = block_size * avail_block ;
		}
		return result;
	}
	
	public static boolean checkAvailableMemory(long memory, boolean isExternal) {
		boolean result = false;
		long freeSpace = getAvailableMemorySize(isExternal);
		// The comparison is strict and adds a 1 MiB margin, so asking for 5 MiB (5242880) needs
		// more than 6291456 free bytes.
		if ((memory + STORAGE_FREE_SPACE_MARGIN) < freeSpace) {
			result = true;
		}
		return result;
	}
	
	public static long getTotalMemorySize(boolean isExternal) {
		long result = 0;
		final File path = getStorageDirectory(isExternal);
		if (null != path) {
			// total memory information
			StatFs statFs = new StatFs(path.getPath());
			long block_size = statFs.getBlockSize();
			long tot_block = statFs.getBlockCount();
			result = block_size * tot_block ;
		}

		return result;
	}
}
