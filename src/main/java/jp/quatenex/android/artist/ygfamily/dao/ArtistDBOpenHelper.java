/*
 * Opens the cache database with the default cursor factory. A new database gets its single table
 * from createSql. On any version change, the table named tableName is dropped and recreated, and
 * every cached row is lost.
 */
package jp.quatenex.android.artist.ygfamily.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * キャッシュ用DBのオープンヘルパー
 * 作成時は渡されたSQLでテーブルを作り、バージョンが変わるとテーブルを作り直す（キャッシュは破棄）。
 */
public class ArtistDBOpenHelper extends SQLiteOpenHelper {
    private final String tableName;
    private final String createSql;

    public ArtistDBOpenHelper(Context context, String name, int version, String tableName, String createSql) {
        super(context, name, null, version);
        this.tableName = tableName;
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // tableName goes into the SQL as given, so it must name the table that createSql creates;
        // otherwise the drop misses the old table.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

}
