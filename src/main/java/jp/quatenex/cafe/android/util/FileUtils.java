/*
 * Copies, deletes and locates files on device storage. copyFile and other callers share copy,
 * which moves bytes through an 8 KB buffer and checks an OBSUploader canceller before every read.
 * copyFile opens and closes its own streams, while copy leaves closing to the caller.
 * deleteRecursive walks the tree depth-first, so each directory is empty before it is deleted
 * itself. getPictureDirectory checks that external storage is mounted before it returns the public
 * pictures folder.
 */
package jp.quatenex.cafe.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.quatenex.cafe.android.exception.NotAvailableExternalStorageException;
import jp.quatenex.cafe.android.obs.net.OBSUploader;

public class FileUtils {
	private static final int BUFFER_SIZE = 8192;

	public static void copyFile(File src, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			copy(in, out, null);
		} catch (OBSUploader.CancelException e) {
			// no canceller, never thrown
		} finally {
			ClassPathUtils.closeQuietly(in);
			// Both streams are closed on every path, including when opening dest fails and out is
			// still null.
			ClassPathUtils.closeQuietly(out);
		}
	}

	/**
	 * Copies until the end of in, checking the canceller (may be null) before each buffer. The
	 * streams are left open.
	 */
	public static void copy(InputStream in, OutputStream out, OBSUploader.Cancelable canceller)
			throws OBSUploader.CancelException, IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while (true) {
			OBSUploader.checkCanceled(canceller);
			if ((read = in.read(buffer)) == -1) {
				break;
			}
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * Deletes a file, or a directory with everything under it. A null or missing file is ignored.
	 */
	public static void deleteRecursive(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		// Runs after the children are gone, because a directory that is not empty is not removed.
		// For a plain file listFiles gives null, so this is the only step.
		file.delete();
	}

	/**
	 * The shared pictures directory (created if missing), where camera shots are kept.
	 */
	public static File getPictureDirectory(Context context) throws NotAvailableExternalStorageException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new NotAvailableExternalStorageException("external storage is not mounted");
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs runs only when the path is not already a directory, and a false result from it
		// ends in the exception.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new NotAvailableExternalStorageException("cannot create " + dir);
		}
		return dir;
	}
}
