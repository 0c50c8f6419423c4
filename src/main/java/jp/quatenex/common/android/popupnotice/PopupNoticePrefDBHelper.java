/*
 * Stores a timestamp and a float show interval for each notice sequence string in a local SQLite
 * table, and reads them back as NoticePrefData objects. Each data method opens the database with
 * getWritableDatabase, does its work, and closes the database before it returns, so no connection
 * stays open between calls. A schema version change drops the table and creates it again, which
 * discards every stored row. selectAll also trims the table: when it finds more than
 * MAX_ITEM_COUNT rows, it deletes one row after it builds its result.
 */
package jp.quatenex.common.android.popupnotice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public final class PopupNoticePrefDBHelper extends SQLiteOpenHelper {

    /**
     * Only selectAll checks this limit, and each call over it removes a single row. A table of 103
     * rows therefore needs three selectAll calls to get back down to 100.
     */
    private static final int MAX_ITEM_COUNT = 100;
    
    private static final String NOTICE_PREF_TABLE = "notice_pref";

    private static final String NOTICE_PREF_DB = "notice_pref.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, and onUpgrade wipes all stored
     * preferences.
     */
    private static final int NOTICE_PREF_DB_VER = 2;
    
    protected PopupNoticePrefDBHelper(Context context) {
        super(context, NOTICE_PREF_DB, null, NOTICE_PREF_DB_VER);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version arguments are ignored, so every upgrade path loses the stored data instead
        // of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + NOTICE_PREF_TABLE);
        createTable(db);
    }    

    /**
     * The method first looks up rows whose read_seq matches. It updates every match, or inserts
     * one new row when there is no match or when the lookup threw and left c null. An insert
     * failure is printed and swallowed.
     */
    protected void insertOrUpdate(String readNoticeSeq, long timeStamp, float showInterval) {
        Cursor c = null;
        SQLiteDatabase db = getWritableDatabase();
        String selection = String.format("%s=?", NoticePrefColumns.READ_SEQ);
        // A null readNoticeSeq goes through String.valueOf(Object) and is bound as the text
        // "null".
        String[] selectionArgs = new String[] { String.valueOf(readNoticeSeq) };
        try {
            c = db.query(NOTICE_PREF_TABLE, new String[] { NoticePrefColumns.READ_SEQ }, selection,
                    selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put(NoticePrefColumns.READ_SEQ, readNoticeSeq);
        values.put(NoticePrefColumns.TIME_STAMP, timeStamp);
        values.put(NoticePrefColumns.SHOW_INTERVAL, showInterval);

        if (c != null && c.getCount() > 0) {
            db.update(NOTICE_PREF_TABLE, values, selection, selectionArgs);
        } else {
            try {
                db.insertOrThrow(NOTICE_PREF_TABLE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (c != null) {
            c.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Removes every row with the matching read_seq. A SQLiteException is printed rather than
     * thrown, and the finally block still closes the database.
     */
    protected void delete(String readNoticeSeq) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String selection = String.format("%s=?", NoticePrefColumns.READ_SEQ);
            db.delete(NOTICE_PREF_TABLE, selection, new String[] { String.valueOf(readNoticeSeq) });
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the first matching row, or null when there is no match, when the database cannot be
     * opened, or when reading the columns throws. With duplicate read_seq rows, the rest are
     * ignored.
     */
    protected NoticePrefData select(String seq) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
        
        String selection = String.format("%s=?", NoticePrefColumns.READ_SEQ);
        Cursor c = db.query(NOTICE_PREF_TABLE, NoticePrefColumns.PROJECTION_ALL, selection,
                new String[] { String.valueOf(seq) }, null, null, null);

        NoticePrefData data = null;
        if (c.moveToFirst()) {
            try {
                int seqIndex = c.getColumnIndexOrThrow(NoticePrefColumns.READ_SEQ);
                int timeStampIndex = c.getColumnIndexOrThrow(NoticePrefColumns.TIME_STAMP);
                int intervalIndex = c.getColumnIndexOrThrow(NoticePrefColumns.SHOW_INTERVAL);

                data = new NoticePrefData();
                data.seq = c.getString(seqIndex);
                data.timeStamp= c.getLong(timeStampIndex);
                data.interval = c.getFloat(intervalIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * Returns all rows in the order the query gives them. If the query throws a SQLiteException,
     * it returns an empty list.
     */
    protected ArrayList<NoticePrefData> selectAll() {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            c = db.query(NOTICE_PREF_TABLE, NoticePrefColumns.PROJECTION_ALL, null, null, null, null,
                    null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        ArrayList<NoticePrefData> readSeqList = new ArrayList<NoticePrefData>();

        if (c == null) {
            if (db != null) {
                db.close();
            }
            return readSeqList;
        }

        // getColumnIndex is safe here because PROJECTION_ALL requests all three columns.
        int seqIndex = c.getColumnIndex(NoticePrefColumns.READ_SEQ);
        int timeStampIndex = c.getColumnIndex(NoticePrefColumns.TIME_STAMP);
        int intervalIndex = c.getColumnIndex(NoticePrefColumns.SHOW_INTERVAL);

        while (c.moveToNext()) {
            NoticePrefData data = new NoticePrefData();
            data.seq = c.getString(seqIndex);
            data.timeStamp= c.getLong(timeStampIndex);
            data.interval = c.getFloat(intervalIndex);
            readSeqList.add(data);
        }
        
        // Drop the first row once the table holds more than MAX_ITEM_COUNT entries.
        if(c.getCount() > MAX_ITEM_COUNT) {
            // The query has no ORDER BY, so this row is whichever one SQLite returns first. The
            // delete runs after the list is built, so with 101 rows the caller gets all 101 while
            // the table drops to 100.
            if(c.moveToFirst()) {
                int idIndex = c.getColumnIndex(NoticePrefColumns._ID);
                long rowID = c.getLong(idIndex);
                // rowID is a long, so it goes straight into the clause, for example "_id=5",
                // without a bound argument.
                String selection = String.format("%s=%s", NoticePrefColumns._ID, rowID);
                db.delete(NOTICE_PREF_TABLE, selection, null);          
            }
        }

        c.close();
        db.close();

        return readSeqList;
    }

    private void createTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE " + NOTICE_PREF_TABLE + " (" + 
                NoticePrefColumns._ID + " INTEGER PRIMARY KEY," +
                NoticePrefColumns.READ_SEQ + " STRING," +
                NoticePrefColumns.TIME_STAMP + " INTEGER," +
                NoticePrefColumns.SHOW_INTERVAL + " REAL);";

        db.execSQL(sql);
    }

    /**
     * PROJECTION_ALL includes _ID from BaseColumns, which the trimming step in selectAll needs to
     * delete a single row.
     */
    private static final class NoticePrefColumns implements BaseColumns {
        public static final String READ_SEQ = "read_seq";
        public static final String TIME_STAMP = "time_stamp";
        public static final String SHOW_INTERVAL = "show_interval";
        
        public static final String[] PROJECTION_ALL = new String[] {_ID, READ_SEQ, TIME_STAMP, SHOW_INTERVAL};
    }

    /**
     * A plain holder that select and selectAll fill. The second constructor lets callers build one
     * directly.
     */
    static class NoticePrefData {
        public String seq;
        public long timeStamp;
        public float interval;
        
        public NoticePrefData() {}

        public NoticePrefData(String seq, long timeStamp, float interval) {
            this.seq = seq;
            this.timeStamp = timeStamp;
            this.interval = interval;
        }
    }
}
