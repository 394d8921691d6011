/*
 * Reads the control table of control_database.db through one static open helper, which each
 * constructor call replaces. The only public lookup returns every row with the requested columns,
 * placed on its first row, or null when the table is empty.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.HashMap;

class ControlAdapter {

    static final String KEY_ROWID = "_id";
    static final String KEY_NAME = "name";
    static final String KEY_PASSWORD = "password";
    static final String KEY_IPADDRESS = "ip_address";
    static final String KEY_TOTALAPP = "total_app_ver";
    static final String KEY_BOVINE = "bovine_flag";
    static final String KEY_FIELD = "field_flag";
    static final String KEY_CD = "cd_flag";
    static final String KEY_SHEEP = "sheep_flag";
    static final String KEY_EID = "eid_flag";
    static final String KEY_PIECE_WORKER = "piece_work_flag";
    static final String KEY_EXTRA_2 = "extra_2_flag";
    static final String KEY_EXTRA_3 = "extra_3_flag";
    static final String KEY_LICENCE = "licence_no";

    static final String TABLE_NAME = "control";

    private static ControlOpenHelper mControlOpenHelper;

    /**
     * onCreate adds nothing to a new file and onUpgrade only calls it, so opening at version 1
     * never changes the schema here.
     */
    private static class ControlOpenHelper extends SQLiteOpenHelper {
        ControlOpenHelper(Context context) {
            super(context, "control_database.db", null, 1);
        }

        @Override
        public void onCreate( SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /**
     * An empty result is closed and becomes null, so callers of getMultControl must test for null
     * before reading the first row.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns, String sortorder) {

        Cursor result;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(TABLE_NAME);

        // Column requests outside the map make SQLiteQueryBuilder throw; a null projection returns
        // all fourteen mapped columns.
        builder.setProjectionMap(mColumnMap);

        result = builder.query(mControlOpenHelper.getWritableDatabase(),
                columns, selection, selectionArgs, null, null, sortorder);

        if (result != null) {
            if (!result.moveToFirst()) {
                result.close();
                result = null;
            }
        }
        return result;
    }

    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ROWID, KEY_ROWID);
        map.put(KEY_NAME, KEY_NAME);
        map.put(KEY_PASSWORD, KEY_PASSWORD);
        map.put(KEY_IPADDRESS, KEY_IPADDRESS);
        map.put(KEY_TOTALAPP, KEY_TOTALAPP);
        map.put(KEY_BOVINE, KEY_BOVINE);
        map.put(KEY_FIELD, KEY_FIELD);
        map.put(KEY_CD, KEY_CD);
        map.put(KEY_SHEEP, KEY_SHEEP);
        map.put(KEY_EID, KEY_EID);
        map.put(KEY_PIECE_WORKER, KEY_PIECE_WORKER);
        map.put(KEY_EXTRA_2, KEY_EXTRA_2);
        map.put(KEY_EXTRA_3, KEY_EXTRA_3);
        map.put(KEY_LICENCE, KEY_LICENCE);
        map.put(KEY_ROWID, KEY_ROWID);
        return map;
    }

    ControlAdapter(Context context) {
        mControlOpenHelper = new ControlOpenHelper(context);
    }

    /**
     * Opens nothing; the database is opened on demand by query.
     */
    ControlAdapter open() throws SQLException {
        return this;
    }

    /**
     * No selection, arguments or sort order, so every row of control comes back in the order
     * SQLite returns them.
     */
    Cursor getMultControl(String[] projection) {
        return query(null,null,projection,null);
    }

}
