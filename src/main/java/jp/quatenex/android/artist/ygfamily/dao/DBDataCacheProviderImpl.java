/*
 * Caches parsed results in one SQLite table as Java-serialized blobs, reached through a lazily
 * created singleton. saveData splits a Posts object into a header row, which holds the Posts with
 * its items field nulled and an id of "", and one row per item keyed by the item id, all tagged
 * with url and boardId. loadData and loadDataByBoardId read those rows back and reattach the items
 * by reflection, while loadDataById and updateData work on single item rows. The deleting and
 * writing methods lock the instance; the loading and counting ones do not.
 */
package jp.quatenex.android.artist.ygfamily.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;

/**
 * SQLiteデータベース利用
 * data:オブジェクトシリアル化されたObjectをバイナリーデータストリーム
 */
public class DBDataCacheProviderImpl implements DataCacheProvider {
    private static final String DATABASE_NAME = "artist.db";
    /**
     * Passed to ArtistDBOpenHelper together with the table name and create statement when the
     * singleton is built.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_NAME = "datacache";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_BOARDID = "boardid";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_CREATED = "created";
    /** TABLEを作成 */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY, id TEXT,"
            + COLUMN_URL + " TEXT, " + COLUMN_BOARDID + " TEXT ,"
            + COLUMN_DATA + " BLOB," + COLUMN_CREATED + " TEXT)";

    /** シングルトン・パターン */
    private static DataCacheProvider instance;
    /** SQLデータハンドルを取得 */
    private static ArtistDBOpenHelper helper;

    /** コンストラクターを制限 */
    private DBDataCacheProviderImpl() {
    }

    /**
     * The helper is created in the same locked block as the instance, so helper is already set
     * when a caller receives the instance.
     */
    public static DataCacheProvider getInstance() {
        if (instance == null) {
            synchronized (DBDataCacheProviderImpl.class) {
                if (instance == null) {
                    instance = new DBDataCacheProviderImpl();
                    helper = new ArtistDBOpenHelper(ArtistApplication.getInstance().getApplicationContext(), DATABASE_NAME,
                            DATABASE_VERSION, TABLE_NAME, TABLE_CREATE);
                }
            }
        }
        return instance;
    }

    /**
     * 指定ボードのcacheデータを削除します。nullの場合はすべて削除します。
     * @param boardId ボードID || null
     */
    @Override
    public void clearCache(final String boardId) {
        synchronized (this) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // A null boardId deletes every row, the same as removeCache(null).
            if (boardId == null) {
                db.delete(TABLE_NAME, null, null);
            } else {
                String where = COLUMN_BOARDID + "= ?";
                String[] whereArgs = new String[]{boardId};
                db.delete(TABLE_NAME, where, whereArgs);
            }
        }
    }

    /**
     * 条件に一致するcacheデータを削除します。
     * @param whereClause 削除条件
     * @param whereArgs 条件の引数
     */
    private void clearCacheByQuery(final String whereClause, final String[] whereArgs) {
        // Used by loadDataByQuery to drop rows that could not be read back, with the same
        // condition that selected them.
        synchronized (this) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, whereClause, whereArgs);
        }
    }

    /**
     * データベースのcache内のデータを削除します。
     * @param id ポストID || null（すべて削除）
     */
    @Override
    public void removeCache(final String id) {
        synchronized (this) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (id == null) {
                db.delete(TABLE_NAME, null, null);
            } else {
                // Item rows store their item id here, so this removes that item under every url
                // and board it was saved with; header rows have id "".
                String where = "id = ?";
                String[] whereArgs = new String[]{id};
                db.delete(TABLE_NAME, where, whereArgs);
            }
        }
    }

    /**
     * Returns the deserialized object from the first row whose id matches, or null when no row
     * matches or reading fails; a null id becomes the text "null" through String.valueOf.
     */
    @Override
    public Object loadDataById(final String id) {
        String[] columns = new String[]{COLUMN_DATA,"id"};
        Object cache = null;
        byte[] b = null;
        Cursor c  = null;
        ObjectInputStream ois = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            c = db.query(TABLE_NAME, columns, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (c.moveToFirst()) {
                b = c.getBlob(0);
            }
            if (b != null) {
                // ObjectInputStreamのインスタンス生成
                ois = new ObjectInputStream(
                        new ByteArrayInputStream(b));
                // オブジェクトの読み込み
                cache = ois.readObject();
            }
        } catch (Exception e) {
            // Failures such as an unknown class in readObject are logged and leave cache null.
            ExceptionHandler.printException(TAG, e);
        } finally {
            if (c != null)
                c.close();
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    ExceptionHandler.printException(TAG, e);
                }
            }
        }
        return cache;
    }

    /**
     * URLに対応するcacheを読み込みます。
     *
     * @param url URL
     */
    @Override
    public Object loadData(final String url) {
        // The rows for one url are the header and item rows that saveData wrote for it, which
        // loadDataByQuery reassembles.
        String query = COLUMN_URL+"= ?";
        return loadDataByQuery(query, new String[]{String.valueOf(url)});
    }

    /**
     * ボードIDに対応するcacheを読み込みます。
     *
     * @param boardId ボードID
     */
    @Override
    public Object loadDataByBoardId(final String boardId) {
        // A board can hold several urls, so every header is read in turn and the one the cursor
        // returns last is kept, while items from all urls are merged into it.
        String query = COLUMN_BOARDID+"= ?";
        return loadDataByQuery(query, new String[]{String.valueOf(boardId)});
    }

    /**
     * 条件に一致する行からPostsを復元し、アイテムを設定して返します。
     *
     * @param query 検索条件
     * @param queryArgs 条件の引数
     */
    private Object loadDataByQuery(final String query, final String[] queryArgs) {
        String[] columns = new String[]{COLUMN_DATA, "id"};
        Object cache = null;
        byte[] b = null;
        Cursor c = null;
        ObjectInputStream ois = null;
        List<Object> items = new ArrayList<Object>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            c = db.query(TABLE_NAME, columns, query, queryArgs, null, null, null);
            // 先頭行から末尾まで読み込む
            boolean isMoveToFirst = c.moveToFirst();
            if (isMoveToFirst) {
              String id = null;
                // In a do-while, continue jumps to the moveToNext condition, so a row with a null
                // blob is skipped rather than ending the loop.
                do {
                    id = c.getString(1);
                    b = c.getBlob(0);
                    if (b == null)  continue;
                    // ObjectInputStreamのインスタンス生成
                    ois = new ObjectInputStream(
                            new ByteArrayInputStream(b));
                    // オブジェクトの読み込み
                    Object object = ois.readObject();
                    // idが空の行はPosts本体、それ以外は各アイテム
                    if (id == null || id.length() < 1) {
                        // A header that is not a Posts throws ClassCastException here, which the
                        // generic catch handles by deleting the matching rows.
                        cache = (Posts)object;
                    }else {
                        items.add(object);
                    }
                    // Each row's stream is closed here; the finally block closes the last one
                    // again.
                    ois.close();
                }
                while (c.moveToNext());
            }
        } catch (OutOfMemoryError e) {
            // On running out of memory the partial results are kept, so a header with only some
            // items can still be returned below.
            System.gc();
            ExceptionHandler.printException(TAG, e.getMessage());
        } catch (Exception e) {
            // Any other failure deletes every row matching the same condition, so the next load
            // returns null instead of failing again.
            clearCacheByQuery(query, queryArgs);
            ExceptionHandler.printException(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    ExceptionHandler.printException(TAG, e);
                }
            }
        }
        // Returns null unless both a header and at least one item were read, so a Posts saved with
        // an empty item list never loads back.
        if (cache == null || items == null || items.size() < 1) {
            return null;
        }
        try {
            Posts posts = (Posts)cache;
            Result res = posts.getResult();
            // getDeclaredField finds items only if it is declared on the runtime class of the
            // Result itself, not on a superclass.
            Class thisClass = res.getClass();

            // Resultのitemsフィールドを取得
            Field items_B = thisClass.getDeclaredField("items");

            // Accessible with private members
            items_B.setAccessible( true );

            // 読み込んだアイテムを設定
            Object copyObj = items;
            // The list holds plain Objects, but generics are erased, so the set succeeds as long
            // as the field type accepts a List.
            items_B.set(res, copyObj);
        } catch (OutOfMemoryError e) {
            System.gc();
            ExceptionHandler.printException(TAG, e.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printException(TAG, e);
        }
        return cache;
    }

    /**
     * cacheを保存します。
     * @param data データ
     */
    @Override
    public void saveData(final Map data) {
        // Reads the "url", "boardId" and "result" keys; only a Posts result is stored, and any
        // other value leaves the table unchanged.
        String url = (String)data.get("url");
        String boardId = (String)data.get("boardId");
        Object result = data.get("result");
        ObjectOutputStream oos = null;
        SQLiteDatabase db = null;
        synchronized (this) {
            try {
                db = helper.getWritableDatabase();
                db.setLockingEnabled(true);
                if (result instanceof Posts) {
                    // The item list is taken from the original before the clone's Result has its
                    // items field nulled, so the list is still at hand for the per-item rows.
                    List<Items> items = ((Posts)result).getResult().getItems();
                    Posts newPosts = (Posts)((Posts)result).clone();
                    Result res = newPosts.getResult();
                    Class thisClass = res.getClass();

                    // Resultのitemsフィールドを取得
                    Field items_B = thisClass.getDeclaredField("items");

                    // Accessible with private members
                    items_B.setAccessible( true );

                    // 複製したPostsからアイテムを外して保存する
                    Object copyObj = null;
                    items_B.set(res, copyObj);

                    // If anything fails before setTransactionSuccessful, endTransaction in the
                    // finally block undoes the delete and every insert, so the previous rows for
                    // this url stay.
                    db.beginTransaction();
                    ContentValues cv = new ContentValues();
                    cv.put(COLUMN_URL, url);
                    cv.put(COLUMN_BOARDID, boardId);
                    // ObjectOutputStreamでオブジェクトをストリームに書き込む

                    // ByteArrayOutputStreamインスタンスの生成
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    oos = new ObjectOutputStream(bos);
                    // オブジェクトの書き込み
                    oos.writeObject(newPosts);
                    oos.flush();

                    cv.put(COLUMN_DATA, bos.toByteArray());
                    // An empty id marks the header row; loadDataByQuery uses it to tell the header
                    // from the item rows.
                    cv.put("id", "");
                    // Milliseconds are stored in a TEXT column, and no method in this class reads
                    // created.
                    cv.put(COLUMN_CREATED,  System.currentTimeMillis());
                    oos.close();
                    // Earlier rows for the same url are removed in this transaction before adding.
                    db.delete(TABLE_NAME, COLUMN_URL + "= ?", new String[]{String.valueOf(url)});
                    db.insert(TABLE_NAME, null, cv);

                    // 各アイテムを個別の行として保存
                    for (Items item : items) {
                        bos = new ByteArrayOutputStream();
                        oos = new ObjectOutputStream(bos);
                        oos.writeObject(item);
                        oos.flush();

                        cv.clear();
                        cv.put(COLUMN_URL, url);
                        cv.put(COLUMN_BOARDID, boardId);
                        cv.put(COLUMN_DATA, bos.toByteArray());
                        // This id is what loadDataById, removeCache and updateData match on.
                        cv.put("id", item.getId());
                        cv.put(COLUMN_CREATED,  System.currentTimeMillis());
                        oos.close();
                        db.insert(TABLE_NAME, null, cv);
                    }
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                ExceptionHandler.printException(TAG, e);
            } finally {
                // 成功が設定されていないトランザクションはロールバックされる
                if (db.inTransaction()){
                    db.endTransaction();
                }

                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        ExceptionHandler.printException(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * ボードのcache件数を返します。
     * @param boardId ボードID
     */
    @Override
    public int getCount(final String boardId) {
        // Counts every row for the board, header rows included, so one url saved with three items
        // gives 4; database errors are not caught and reach the caller.
        int totolCnt = 0;
        String mySQL = "select count(*) as Total from " + TABLE_NAME + " where boardid =?";
        String[] args = {boardId};
        Cursor cur = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cur = db.rawQuery(mySQL, args);
            if(cur.moveToFirst()){
                totolCnt = cur.getInt(0);
            }

        } finally {
          if (cur != null) {
              cur.close();
          }
        }
        return totolCnt;
    }

    /**
     * cacheを更新します。
     * @param result データ
     */
    @Override
    public void updateData(final Items result) {
        // Rewrites the blob of every row whose id equals the item's id, across all urls and
        // boards; url, boardId and created stay as they were, and no row is added when none
        // matches.
        if (result == null) {
            return;
        }
        ObjectOutputStream oos = null;
        synchronized (this) {
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // ObjectOutputStreamのインスタンス生成
                oos = new ObjectOutputStream(baos);
                // オブジェクトの書き込み
                oos.writeObject(result);
                oos.flush();

                ContentValues values = new ContentValues();
                values.put(COLUMN_DATA, baos.toByteArray());
                oos.close();

                String where = "id = ?";
                String[] whereArgs = new String[]{result.getId()};
                db.update(TABLE_NAME, values, where, whereArgs);

            } catch (Exception e) {
                ExceptionHandler.printException(TAG, e);
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        ExceptionHandler.printException(TAG, e);
                    }
                }
            }
        }
    }
}
