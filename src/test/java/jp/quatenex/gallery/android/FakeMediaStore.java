/*
 * Backs MediaStore queries in Robolectric tests with an in-memory SQLite database. install()
 * registers the provider under MediaStore.AUTHORITY, and insert() adds a row through the
 * application's ContentResolver. The code under test then reads rows back by URI.
 */
package jp.quatenex.gallery.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore for tests: content://media/external/{images|video}/media[/id] in an
 * in-memory database.
 */
public class FakeMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	public static void install() {
		// Must run before insert(), because insert goes through the resolver. create() also calls
		// onCreate, so each install starts with empty tables.
		Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
	}

	public static Uri insert(Uri collection, String path, String bucket, long dateAdded, double lat, double lon, int duration) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		// The file name is the text after the last slash, e.g. "/sdcard/DCIM/Camera/1.jpg" gives
		// "1.jpg". A path without a slash is used whole.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
		// Equal bucket names give equal hash codes, so rows given the same bucket name share a
		// bucket_id.
		values.put("bucket_id", bucket.hashCode());
		values.put("bucket_display_name", bucket);
		values.put("latitude", lat);
		values.put("longitude", lon);
		values.put("duration", duration);
		return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video" }) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
					+ " date_added INTEGER, bucket_id INTEGER, bucket_display_name TEXT, latitude REAL, longitude REAL, duration INTEGER)");
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() > 3) {
			selection = "_id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		// Segment 1 names the table, "images" or "video".
		return db.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, and that -1 then becomes the id in the
		// returned URI.
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
