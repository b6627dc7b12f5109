/*
 * Keeps one process-wide helper for the SQLite database "channel_list_db" at schema version 2,
 * with one writable connection opened when the helper is first created. It offers thin wrappers
 * for raw queries, inserts, and updates and deletes by _id. On first creation the statements from
 * ChannelSchema build the table, and an upgrade from version 1 adds the c_mode column. getInstance
 * must be called before any instance method, because it assigns the static database. After
 * close(), the next getInstance opens a fresh connection.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChannelDatabaseHelper extends SQLiteOpenHelper {

    private static SQLiteDatabase database;
    private static final String TAG = ChannelDatabaseHelper.class
            .getSimpleName();
    private static ChannelDatabaseHelper instance;

    private ChannelDatabaseHelper(Context context) {
        // The version number 2 is what makes onUpgrade run on databases created at version 1.
        super(context, "channel_list_db", null, 2);
    }

    /**
     * Opening happens only on first use, and getWritableDatabase runs onCreate or onUpgrade when
     * needed. If opening throws, the error is logged, instance stays set and database keeps its
     * old value.
     */
    private static void ensureInstance(Context context) {
        if (instance == null) {
            instance = new ChannelDatabaseHelper(context);
            try {
                database = instance.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e("DatabaseHelper",
                        "Cound not create and/or open the database ( channel_list_db )"
                                + " that will be used for reading and writing.", e);
            }
        }
    }


    public static final ChannelDatabaseHelper getInstance(Context context) {
        ensureInstance(context);
        return instance;
    }

    @Override
    public void close() {
        // Clearing instance makes the next getInstance build a new helper and open a new
        // connection.
        if (instance != null) {
            database.close();
            instance = null;
        }
    }

    /**
     * The SQL string is run unchanged with no bind arguments.
     */
    public Cursor query(String query) {
        return database.rawQuery(query, null);
    }

    public long insert(String tableName, ContentValues contentValues) {
        return database.insert(tableName, null, contentValues);
    }

    /**
     * The where clause is built from the id: 7 gives "_id=7". The result is the number of rows
     * changed, 0 when no row has that id.
     */
    public int update(String tableName, ContentValues contentValues, long id) {
        return database
                .update(tableName, contentValues, "_id=" + id, null);
    }

    public int delete(String tableName, long id) {
        return database.delete(tableName, "_id=" + id, null);
    }

    /**
     * Runs the table statements, then the index statements, then the extra ones; indexes need
     * their tables to exist first. Null or empty arrays are skipped, and ChannelSchema returns
     * null for the extras. An SQLException is logged and skips every statement after the one that
     * failed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        final SchemaSource schema = new ChannelSchema();

        String[] tableSQL = schema.getTableSql();
        String[] indexSQL = schema.getIndexSql();
        String[] extraSQL = schema.getExtraSql();

        try {
            if ((tableSQL != null) && (tableSQL.length > 0)) {
                for (int i = 0; i < tableSQL.length; i++) {
                    db.execSQL(tableSQL[i]);
                }
            }
            if ((indexSQL != null) && (indexSQL.length > 0)) {
                for (int i = 0; i < indexSQL.length; i++) {
                    db.execSQL(indexSQL[i]);
                }
            }
            if ((extraSQL != null) && (extraSQL.length > 0)) {
                for (int i = 0; i < extraSQL.length; i++) {
                    db.execSQL(extraSQL[i]);
                }
            }
        } catch (SQLException e) {
            Log.e("DatabaseHelper", TAG + " - onCreate() : Table Creation Error", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final ChannelSchema schema = new ChannelSchema();
        // Only databases from version 1 get the ALTER, because fresh installs already have c_mode
        // from the create statement.
        if (oldVersion < 2) {
            db.execSQL(schema.upgradeSql);
        }
    }

}
