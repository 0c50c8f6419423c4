/*
 * Keeps a persistent cache of Java-serialized objects in a local SQLite table, with each row found
 * by category and key and stamped with its save time. The shared instance from getInstance needs
 * init with a Context first; while db is null, every other method does nothing or returns null.
 * putInCache writes a row and then trims its category to a record limit, getFromCache reads one
 * back, and the delete methods clear one category or the whole table. Public operations are
 * synchronized on the instance, so they never interleave.
 */
package jp.quatenex.cafe.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.quatenex.cafe.android.util.Logger;

public class CacheAdministrator {
	private static final String TAG = CacheAdministrator.class.getName();
	
	private static final String DATABASE_NAME = "cafecache.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "datacache";
	private static final String COLUMN_CATEGORY = "cate";
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_DATA = "data";
	private static final String COLUMN_DATE = "date";
	
	private static final String TABLE_CREATE = "CREATE TABLE "+ TABLE_NAME + "("
	+ "_id INTEGER PRIMARY KEY, "
	+ COLUMN_CATEGORY + " TEXT NOT NULL, "
	+ COLUMN_KEY + " TEXT NOT NULL, "
	+ COLUMN_DATA + " BLOB NOT NULL, " 
	+ COLUMN_DATE + " INTEGER NOT NULL)";

	private static CacheAdministrator instance;
	private SQLiteDatabase db;
	
	/**
	 * Any exception while opening is swallowed; if the first open fails, db stays null and the
	 * cache silently does nothing.
	 */
	public void init(Context context) {	
		try {
			CafeCacheDBOpenHelper helper = new CafeCacheDBOpenHelper(context);
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			if(db != null) {
				try {
					db.close();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	}
	
	public static CacheAdministrator getInstance() {
		if(instance == null) {
			instance = new CacheAdministrator();
		}
		return instance;
	}
	
	/**
	 * キャッシュを保存する
	 * @param key キャッシュキー
	 * @param obj 保存するオプジェクト(Serializableが実装されている必要あり）
	 * @param category カテゴリ
	 * @param maxRecords カテゴリごとの保存レコード数制限(maxRecords以下の新しいデータのみ保存）
	 */
	public synchronized void putInCache(String key, Object obj, String category, int maxRecords) {
		if(db == null) {
			return;
		}
		Cursor c = null;
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();			
			oos = new ObjectOutputStream(bos);
			// obj and the objects it references must be Serializable, or writeObject throws, the
			// catch below logs it and nothing is stored.
			oos.writeObject(obj);
			oos.flush();						
			bos.close();
			// 既存データ更新
			c = db.query(TABLE_NAME, new String[] { COLUMN_KEY },
					COLUMN_CATEGORY + "=? AND " + COLUMN_KEY + "=?",new String[] { category, key }, null, null, null);
			
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_CATEGORY, category);
			cv.put(COLUMN_KEY, key);
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every
			// serialized byte.
			cv.put(COLUMN_DATA, bos.toByteArray());
			// This save time is what the trim in deleteCachesOverCapacity ranks by, so rewriting
			// an existing key also makes it the newest entry in its category.
			cv.put(COLUMN_DATE, System.currentTimeMillis());
			
			// The schema does not make category plus key unique; this check keeps one row per pair
			// by updating a found row instead of inserting another.
			if (c.moveToFirst()){
				db.update(TABLE_NAME, cv, COLUMN_CATEGORY + "=? AND "+ COLUMN_KEY + "=?",new String[] { category, key });
			} else {
				db.insert(TABLE_NAME, null, cv);
			}
			// 指定の上限数を超えたキャッシュの削除
			deleteCachesOverCapacity(db, category, maxRecords);
						
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, e.toString());
		} finally {
			if (c != null) {try {c.close();} catch (Exception e) {Log.e(TAG, e.toString());}}
			if (oos != null) {try {oos.close();} catch (IOException e) {Log.e(TAG, e.toString());}}
		}

	}
	/**
	 * 指定の上限数より古いカテゴリのキャッシュを削除する
	 * @param db
	 * @param category
	 * @param capacity
	 */
	private synchronized void deleteCachesOverCapacity(SQLiteDatabase db, String category, int capacity) {
		if(db == null) {
			return;
		}
		Cursor c = null; 
		try {
			// Dates come newest first, so position capacity is the newest row past the limit.
			// Example: capacity 3 with dates 50, 40, 30, 20 gives count 4, position 3 reads 20,
			// and rows dated 20 or earlier are deleted, leaving three. Rows sharing the cutoff
			// time are deleted too, and capacity 0 empties the category, including the row just
			// written.
			c = db.query(TABLE_NAME, new String[]{COLUMN_DATE}, COLUMN_CATEGORY + "=?", new String[]{category}, null, null, COLUMN_DATE + " DESC");
			if(c.getCount() > capacity) {
				c.moveToPosition(capacity);
				long time = c.getLong(0);			
				db.delete(TABLE_NAME, COLUMN_CATEGORY + "=? AND "+ COLUMN_DATE + " <= ?", new String[]{category, String.valueOf(time)});
			}
			c.close();
		} catch (Exception e) {
		} finally {
			if (c != null) {try {c.close();} catch (Exception e) {Log.e(TAG, e.toString());}}						
		}
	}
	
	/**
	 * キャッシュを取得する
	 * @param key
	 * @param category
	 * @return
	 */
	public synchronized Object getFromCache(String key, String category) {
		byte[] b = null;
		
		if(db != null) {
			Cursor c = null; 
			try {
				// Only the first matching row is read; a missing row, a query error and a failed
				// deserialization all give null, and callers cast the result themselves.
				c = db.query(TABLE_NAME, new String[]{COLUMN_DATA}, COLUMN_CATEGORY + "=? AND "+ COLUMN_KEY + "=?", new String[]{category, key}, null, null, null);
				if(c.moveToFirst()) {
					b = c.getBlob(0);
				} else {
					c.close();
					return null;
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (c != null) {try {c.close();} catch (Exception e) {Log.e(TAG, e.toString());}}
			}
			// デシリアライズ
			ObjectInputStream ois = null;
			try{
				ois = new ObjectInputStream(new ByteArrayInputStream(b));			
				return ois.readObject();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				if(ois != null) {try {ois.close();} catch (IOException e) {Log.e(TAG, e.toString());}}
			}

		}
		
		return null;
	}
	
	/**
	 * 指定のカテゴリのキャッシュを削除する
	 * @param category
	 */
	public synchronized void deleteCaches(String category) {
		if(db != null) {
			try {
				int rows = db.delete(TABLE_NAME, COLUMN_CATEGORY + "=?", new String[]{category});
				Logger.d("deleted row: " + rows);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	/**
	 * 全カテゴリのキャッシュを削除する
	 */
	public synchronized void deleteAllCaches() {
		if(db != null) {
			try {
				int rows = db.delete(TABLE_NAME, null, null);
				Log.d(TAG, "deleted row: " + rows);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	class CafeCacheDBOpenHelper extends SQLiteOpenHelper {
		public CafeCacheDBOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if(db != null) {
				db.execSQL(TABLE_CREATE);
			}	
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
