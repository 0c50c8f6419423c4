package jp.quatenex.common.android.bbsnotice.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;

/**
 * Opens the database where we store our preferences and where the last read
 * times of each service is recorded.
 * 
 */
public class BBSNoticeDBHelper extends SQLiteOpenHelper {
	/**
	 * Change BBS_NOTICE_DB_VER whenever you need to update the database
	 * schema. onUpgrade method will drop out the table which has old schema,
	 * and we will create the new one.
	 * 
	 */
	private static final String BBS_NOTICE_DB = "bbs_notice_timestamp.db";
	/**
	 * Raising this value makes onUpgrade drop the table, so every stored time stamp and cached
	 * count is lost. Nothing is migrated.
	 */
	private static final int BBS_NOTICE_DB_VER = 2;
	private static final String TIMESTAMP_TABLE = "time_stamp";

	/**
	 * Initial last read time is important as when we first read the bbs
	 * notice, we will already try to see if there were new entries for the last
	 * X days. sInitialLastReadTime will be X days in milliseconds.
	 */
	private static final long THREE_DAYS_IN_MILLI = 259200000L;
	/**
	 * This is a negative offset that is added to the current time, so by default a first read
	 * starts three days back. A positive value would put the initial last read time in the future.
	 */
	private static long sInitialLastReadTime = -THREE_DAYS_IN_MILLI;

	private BBSNoticeConfig mConfig;

	/**
	 * Initial last read time takes time difference from current time. Basically
	 * this behavior reads notices within X days. However, some cases it
	 * violates, for example, within last 3 days, we might have written 30
	 * notices, and front end UI might only show 5 at a time. In this case, one
	 * probably wants to see all the notices written in 3 days, but if user of
	 * this library didn't see them for a couple of days, then it becomes
	 * impossible. In these kind of cases, he/she can set the time diff to a
	 * very high value e.g. 1 year.
	 * 
	 * Default is 3 days.
	 * 
	 * @param timeDiffFromCurrentTime
	 */
	public static void setInitialLastReadTimeDiffFromCurrentTime(long timeDiffFromCurrentTime) {
		// The value is added, not subtracted, so callers must pass a negative offset, e.g.
		// -31536000000L for one year. It is static, so it applies to every helper instance.
		sInitialLastReadTime = timeDiffFromCurrentTime;
	}

	/**
	 * Returns the offset, not an absolute time.
	 */
	public static long getInitialLastReadTimeDiffFromCurrentTime() {
		return sInitialLastReadTime;
	}

	public BBSNoticeDBHelper(Context pContext, BBSNoticeConfig config) {
		super(pContext, BBS_NOTICE_DB, null, BBS_NOTICE_DB_VER);

		mConfig = config;
	}

	/**
	 * Creates the time stamp table. It stores the last read times for each
	 * services.
	 * 
	 * @param pDB
	 *            database
	 */
	@Override
	public void onCreate(SQLiteDatabase pDB) {
		createTable(pDB);
	}

	/**
	 * Drops out all database content.
	 * 
	 * @param pDB
	 *            database
	 * @param pOldVersion
	 *            old version
	 * @param pNewVersion
	 *            new version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase pDB, int pOldVersion, int pNewVersion) {
		// Never upgrade. Only drop and create the table.
		pDB.execSQL("DROP TABLE IF EXISTS " + TIMESTAMP_TABLE);
		createTable(pDB);
	}

	/**
	 * 
	 * @return Returns last read time.
	 */
	public long getLastReadTime() {
		Cursor cursor = null;

		// This takes a writable handle even for a read, because a language mismatch below rewrites
		// the row through the same handle.
		final SQLiteDatabase db = this.getWritableDatabase();
		long lastReadTime = 0;

		try {
			final String selection = makeWhere(mConfig);
			cursor = db.query(TIMESTAMP_TABLE, new String[] { BBSNoticePrefColumns.LAST_READ_TIME,
					BBSNoticePrefColumns.LOCALE_LANGUAGE }, selection, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If there is no row for this service, lastReadTime stays 0 and the check below falls back
		// to the initial offset. No row is inserted here.
		if (cursor != null && cursor.getCount() > 0) {
			try {
				final int lastReadTimeIdx = cursor.getColumnIndex(BBSNoticePrefColumns.LAST_READ_TIME);
				final int languageCodeIdx = cursor.getColumnIndex(BBSNoticePrefColumns.LOCALE_LANGUAGE);

				cursor.moveToFirst();
				final String languageCode = cursor.getString(languageCodeIdx);
				// A row written under another language tag is treated as stale. Its time is
				// ignored and replaced with the initial value, and that write also stores the new
				// language.
				if (mConfig.getLanguageTag().equals(languageCode)) {
					lastReadTime = cursor.getLong(lastReadTimeIdx);
				} else {
					// need to set the record with new language code.
					lastReadTime = System.currentTimeMillis() + sInitialLastReadTime;
					setLastReadTimeToDB(db, mConfig, lastReadTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This also covers a stored 0 or negative value. Example: at 1,000,000,000,000 ms with the
		// default offset this returns 999,740,800,000.
		if (lastReadTime <= 0) {
			lastReadTime = System.currentTimeMillis() + sInitialLastReadTime;
		}
		if (cursor != null) {
			cursor.close();
		}
		// Every public method closes the database before returning, so each call opens it again.
		if (db != null) {
			db.close();
		}

		return lastReadTime;
	}

	/**
	 * Saves the last read time to time_stamp table. If there was no previous
	 * stored time stamp, then it will create one.
	 * 
	 * @param pTimeStamp
	 *            last read time
	 * 
	 */
	public void setLastReadTime(long pTimeStamp) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			setLastReadTimeToDB(db, mConfig, pTimeStamp);
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Saves the last time to get new count to time_stamp table. If there was
	 * no previous stored record, then it will create one.
	 * 
	 * @param pTimeStamp
	 *            last time to get new count
	 * 
	 */
	public void setLastTimeToGetNewCount(long pTimeStamp) {
		// Inserts or updates the row for the configured service. Language and country are
		// rewritten as well, but the last read time is left as it is.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = null;
			try {
				final String selection = makeWhere(mConfig);
				cursor = db.query(TIMESTAMP_TABLE, BBSNoticePrefColumns.PROJECTION_ALL, selection, null, null, null,
						null);
				final ContentValues value = new ContentValues();
				value.put(BBSNoticePrefColumns.LAST_TIME_TO_GET_NEW_COUNT, pTimeStamp);
				value.put(BBSNoticePrefColumns.SERVICE_NAME, mConfig.getServiceName());
				value.put(BBSNoticePrefColumns.LOCALE_LANGUAGE, mConfig.getLanguageTag());
				value.put(BBSNoticePrefColumns.LOCALE_COUNTRY, mConfig.getDeviceCountryCode());

				// Update or insert depends on whether a row already exists for this service name.
				// So as long as writes go through this class, there is at most one row per
				// service.
				if (cursor != null && cursor.getCount() > 0) {
					db.update(TIMESTAMP_TABLE, value, selection, null);
				} else {
					db.insertOrThrow(TIMESTAMP_TABLE, null, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 
	 * @return Returns last time to get new count
	 */
	public long getLastTimeToGetNewCount() {
		Cursor cursor = null;

		final SQLiteDatabase db = this.getWritableDatabase();
		long lastTimeToGetNewCount = 0;

		try {
			final String selection = makeWhere(mConfig);
			cursor = db.query(TIMESTAMP_TABLE, new String[] { BBSNoticePrefColumns.LAST_TIME_TO_GET_NEW_COUNT,
					BBSNoticePrefColumns.LOCALE_LANGUAGE }, selection, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On a language mismatch this resets the last read time instead, and 0 is returned for the
		// new-count time.
		if (cursor != null && cursor.getCount() > 0) {
			try {
				final int lastTimeIdx = cursor.getColumnIndex(BBSNoticePrefColumns.LAST_TIME_TO_GET_NEW_COUNT);
				final int languageCodeIdx = cursor.getColumnIndex(BBSNoticePrefColumns.LOCALE_LANGUAGE);

				cursor.moveToFirst();
				final String languageCode = cursor.getString(languageCodeIdx);
				if (mConfig.getLanguageTag().equals(languageCode)) {
					lastTimeToGetNewCount = cursor.getLong(lastTimeIdx);
				} else {
					// set the last read time to current with initial data.
					// initial last read time is by default X days before current time.
					final long newLastReadTime = System.currentTimeMillis() + sInitialLastReadTime; 
					setLastReadTimeToDB(db, mConfig, newLastReadTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}

		return lastTimeToGetNewCount;
	}

	/**
	 * Sets the cached new notice count to ahead of time. This way until user
	 * actually requests a new count, we can display the result even if the app
	 * quit.
	 * 
	 * @param newCount
	 *            new notice count.
	 */
	public void setCachedNewCount(int newCount) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = null;
			try {
				final String selection = makeWhere(mConfig);
				cursor = db.query(TIMESTAMP_TABLE, new String[] { BBSNoticePrefColumns.CACHED_NEW_COUNT }, selection,
						null, null, null, null);
				final ContentValues value = new ContentValues();
				value.put(BBSNoticePrefColumns.CACHED_NEW_COUNT, newCount);

				// This only updates. If no row exists yet for this service, the count is not
				// stored.
				if (cursor != null && cursor.getCount() > 0) {
					db.update(TIMESTAMP_TABLE, value, selection, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 
	 * @return Returns cached new notice count.
	 */
	public int getCachedNewCount() {
		Cursor cursor = null;

		final SQLiteDatabase db = this.getWritableDatabase();
		int cachedNewCount = 0;

		try {
			final String selection = makeWhere(mConfig);
			cursor = db.query(TIMESTAMP_TABLE,
					new String[] { BBSNoticePrefColumns.CACHED_NEW_COUNT, BBSNoticePrefColumns.LOCALE_LANGUAGE },
					selection, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null && cursor.getCount() > 0) {
			try {
				final int cachedNewCountIdx = cursor.getColumnIndex(BBSNoticePrefColumns.CACHED_NEW_COUNT);
				final int languageCodeIdx = cursor.getColumnIndex(BBSNoticePrefColumns.LOCALE_LANGUAGE);

				cursor.moveToFirst();
				final String languageCode = cursor.getString(languageCodeIdx);
				// A row stored under another language returns 0 and resets the last read time.
				if (mConfig.getLanguageTag().equals(languageCode)) {
					cachedNewCount = cursor.getInt(cachedNewCountIdx);
				} else {
					// set last read time to current with initial value
					// (3 days ago by default).
					setLastReadTimeToDB(db, mConfig, System.currentTimeMillis() + sInitialLastReadTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}

		return cachedNewCount;
	}

	/**
	 * Creates the time_stamp table.
	 * 
	 * @param pDb
	 *            database
	 */
	private static void createTable(SQLiteDatabase pDb) {
		// onCreate only runs for a new database file, so changing these columns also needs a
		// BBS_NOTICE_DB_VER bump.
		final String createTbl = "CREATE TABLE " + TIMESTAMP_TABLE + " (" + BBSNoticePrefColumns._ID
				+ " INTEGER PRIMARY KEY," + BBSNoticePrefColumns.LAST_READ_TIME + " INTEGER,"
				+ BBSNoticePrefColumns.SERVICE_NAME + " STRING," + BBSNoticePrefColumns.LOCALE_LANGUAGE + " STRING,"
				+ BBSNoticePrefColumns.LOCALE_COUNTRY + " STRING," + BBSNoticePrefColumns.LAST_TIME_TO_GET_NEW_COUNT
				+ " INTEGER," + BBSNoticePrefColumns.CACHED_NEW_COUNT + " INTEGER" + ");";
		pDb.execSQL(createTbl);
	}

	/**
	 * Makes where phrase with given params.
	 * 
	 * @return Returns where phrase
	 */
	private static String makeWhere(BBSNoticeConfig config) {
		// Rows are selected by service name alone. Language and country are not part of the key,
		// so a language change reuses the same row.
		final String selection = String.format("%s=\"%s\" ", BBSNoticePrefColumns.SERVICE_NAME,
				config.getServiceName());
		return selection;
	}

	/**
	 * Sets last read time to DB.
	 */
	private static void setLastReadTimeToDB(SQLiteDatabase db, BBSNoticeConfig config, long lastReadTime) {

		// This runs on the caller's open database and leaves it open for the caller to close.
		// Failures are only printed, so the caller cannot tell whether the write happened.
		Cursor cursor = null;
		try {
			final String selection = makeWhere(config);
			cursor = db.query(TIMESTAMP_TABLE, BBSNoticePrefColumns.PROJECTION_ALL, selection, null, null, null, null);
			final ContentValues value = new ContentValues();
			value.put(BBSNoticePrefColumns.LAST_READ_TIME, lastReadTime);
			value.put(BBSNoticePrefColumns.SERVICE_NAME, config.getServiceName());
			value.put(BBSNoticePrefColumns.LOCALE_LANGUAGE, config.getLanguageTag());
			value.put(BBSNoticePrefColumns.LOCALE_COUNTRY, config.getDeviceCountryCode());

			// Replacing the row also updates the language tag, which is what lets the getters'
			// language check pass on later calls.
			if (cursor != null && cursor.getCount() > 0) {
				db.update(TIMESTAMP_TABLE, value, selection, null);
			} else {
				db.insertOrThrow(TIMESTAMP_TABLE, null, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * The LAST_READ_TIME column is named "time_stamp", the same as the table.
	 */
	private static final class BBSNoticePrefColumns implements BaseColumns {

		/**
		 * Columns for time_stamp table.
		 */
		public static final String LAST_READ_TIME = "time_stamp";
		public static final String SERVICE_NAME = "service_name";
		public static final String LOCALE_LANGUAGE = "locale_language";
		public static final String LOCALE_COUNTRY = "locale_country";
		public static final String LAST_TIME_TO_GET_NEW_COUNT = "last_time_to_get_new_count";
		public static final String CACHED_NEW_COUNT = "cached_new_count";

		/**
		 * Projection columns. * Caution: Projection and column index should
		 * always match!
		 */
		public static final String[] PROJECTION_ALL = { _ID, LAST_READ_TIME, SERVICE_NAME, LOCALE_LANGUAGE,
				LOCALE_COUNTRY, LAST_TIME_TO_GET_NEW_COUNT, CACHED_NEW_COUNT };
	}
}
