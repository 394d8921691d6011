/*
 * Reads one settings table from one of five separate SQLite database files, chosen by an app
 * number from 1 to 5. The constructor builds one open helper per file and stores it in a static
 * field, so all instances share the helpers of the most recently built adapter. getSettings passes
 * through query, which runs the request on the chosen file. Column names go through a fixed
 * projection map, and the result is a cursor already on its first row, or null. open() does no
 * work and only returns the adapter for chaining.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import java.util.HashMap;

public class SettingsAdapter {

    public static final String KEY_LSYNC = "l_sync";
    public static final String KEY_AREACODE = "area_code";
    public static final String KEY_DATA_VER = "data_ver";
    public static final String KEY_CON_COST = "contractors_type";
    public static final String KEY_CURRENT_V1 = "current_v1";
    static final String KEY_NEXT_REF = "next_ref_no";
    static final String KEY_AGE_MONTHS_DAYS = "age_months_days";
    /**
     * Each column a query selects is translated through this map, built once when the class loads.
     */
    private static final HashMap<String, String> mColumnMap = buildColumnMap();
    static final String TABLE_NAME = "settings";
    /**
     * These are static, so each new SettingsAdapter replaces the helpers for every instance.
     */
    private static SettingsOpenHelperOne mSettingsOpenHelperOne;
    private static SettingsOpenHelperTwo mSettingsOpenHelperTwo;
    private static SettingsOpenHelperThree mSettingsOpenHelperThree;
    private static SettingsOpenHelperFour mSettingsOpenHelperFour;
    private static SettingsOpenHelperFive mSettingsOpenHelperFive;

    /**
     * A null projection selects every column in mColumnMap, including the _id alias, because
     * SQLiteQueryBuilder then uses all values of the projection map. No selection or sort order is
     * passed, so the cursor covers all rows.
     */
    public Cursor getSettings(int app, String[] projection) {
        return query(app, null, null, projection, null);
    }

    private Cursor query(int app, String selection, String[] selectionArgs, String[] columns,
            String sortOrder) {
        // Stays null when app is outside 1 to 5, so such calls return null without opening any
        // database.
        Cursor m_cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        qb.setProjectionMap(mColumnMap);
        switch (app) {
            case 1:
                // getWritableDatabase opens database_one.db, creating it if needed. The settings
                // table must already exist there, because onCreate creates nothing.
                m_cursor = qb.query(mSettingsOpenHelperOne.getWritableDatabase(),
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case 2:
                m_cursor = qb.query(mSettingsOpenHelperTwo.getWritableDatabase(),
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case 3:
                m_cursor = qb.query(mSettingsOpenHelperThree.getWritableDatabase(),
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case 4:
                m_cursor = qb.query(mSettingsOpenHelperFour.getWritableDatabase(),
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case 5:
                m_cursor = qb.query(mSettingsOpenHelperFive.getWritableDatabase(),
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
        }
        // Callers get either null or a cursor already on its first row, so they can read the first
        // row without moving. An empty result is closed here, so callers need not close it; a
        // non-null cursor is the caller's to close.
        if (m_cursor == null) {
            return null;
        } else if (!m_cursor.moveToFirst()) {
            m_cursor.close();
            return null;
        }
        return m_cursor;
    }

    private static class SettingsOpenHelperOne extends SQLiteOpenHelper {

        public SettingsOpenHelperOne(Context context) {
            // Version 1 with no cursor factory. onUpgrade runs only when a file's stored version
            // is lower than this, and it then calls the empty onCreate.
            super(context, "database_one.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

    }

    private static class SettingsOpenHelperTwo extends SQLiteOpenHelper {

        public SettingsOpenHelperTwo(Context context) {
            super(context, "database_two.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

    }

    private static class SettingsOpenHelperThree extends SQLiteOpenHelper {

        public SettingsOpenHelperThree(Context context) {
            super(context, "database_three.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

    }

    private static class SettingsOpenHelperFour extends SQLiteOpenHelper {

        public SettingsOpenHelperFour(Context context) {
            super(context, "database_four.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

    }

    private static class SettingsOpenHelperFive extends SQLiteOpenHelper {

        public SettingsOpenHelperFive(Context context) {
            super(context, "database_five.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

    }

    /**
     * The helpers only record the context and file name here; no file is opened until query calls
     * getWritableDatabase.
     */
    public SettingsAdapter(Context context) {
        mSettingsOpenHelperOne = new SettingsOpenHelperOne(context);
        mSettingsOpenHelperTwo = new SettingsOpenHelperTwo(context);
        mSettingsOpenHelperThree = new SettingsOpenHelperThree(context);
        mSettingsOpenHelperFour = new SettingsOpenHelperFour(context);
        mSettingsOpenHelperFive = new SettingsOpenHelperFive(context);
    }

    /**
     * Returns the same instance without opening a database; each database is opened lazily in
     * query.
     */
    public SettingsAdapter open() throws SQLException {
        return this;
    }

    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_LSYNC, KEY_LSYNC);
        map.put(KEY_AREACODE, KEY_AREACODE);
        map.put(KEY_DATA_VER, KEY_DATA_VER);
        map.put(KEY_CON_COST, KEY_CON_COST);
        map.put(KEY_CURRENT_V1, KEY_CURRENT_V1);
        map.put(KEY_NEXT_REF, KEY_NEXT_REF);
        map.put(KEY_AGE_MONTHS_DAYS, KEY_AGE_MONTHS_DAYS);
        // A request for _id is answered with the l_sync column, under the name _id.
        map.put(BaseColumns._ID, KEY_LSYNC + " AS " + BaseColumns._ID);
        return map;
    }
}
