/*
 * Reads sheep report rows from one of five SQLite database files, chosen by a dataset number from
 * 1 to 5. The constructor builds one open helper per file and stores it in a static field, so the
 * most recently built adapter's helpers serve every instance. Both public lookups go through
 * query(), which opens the chosen database and limits projections to the column map. It returns a
 * cursor already on its first row, or null when nothing matched. getMultReports runs one joined
 * query per report number and merges the results that have data.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class SheepReportsAdapter {

    static final String KEY_ROWID = "_id";
    static final String KEY_ENTERPRISE = "enterprise_code";
    static final String KEY_REPORT = "report_name";
    static final String KEY_COUNT = "report_count";
    static final String KEY_LAYOUT1 = "layout_1";
    static final String KEY_LAYOUT2 = "layout_2";
    static final String KEY_LAYOUT3 = "layout_3";
    static final String KEY_REPDATE = "report_date";
    static final String TABLE_NAME = "sheep_reports";

    /**
     * Maps each allowed column name to itself. SQLiteQueryBuilder receives it, so a projection
     * naming any other column is rejected by the builder instead of reaching SQLite.
     */
    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ROWID, KEY_ROWID);
        map.put(KEY_ENTERPRISE, KEY_ENTERPRISE);
        map.put(KEY_REPORT, KEY_REPORT);
        map.put(KEY_COUNT, KEY_COUNT);
        map.put(KEY_LAYOUT1, KEY_LAYOUT1);
        map.put(KEY_LAYOUT2, KEY_LAYOUT2);
        map.put(KEY_LAYOUT3, KEY_LAYOUT3);
        map.put(KEY_REPDATE, KEY_REPDATE);
        map.put(KEY_ROWID, KEY_ROWID);
        return map;
    }

    /**
     * Opens database_one.db at version 1. onCreate adds no tables and onUpgrade only calls it, so
     * this helper never creates a schema of its own.
     */
    private static class SheepReportsOpenHelperOne extends SQLiteOpenHelper {
        public SheepReportsOpenHelperOne(Context context) {
            super(context, "database_one.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Same pattern as helper one, for database_two.db.
     */
    private static class SheepReportsOpenHelperTwo extends SQLiteOpenHelper {
        public SheepReportsOpenHelperTwo(Context context) {
            super(context, "database_two.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Same pattern, for database_three.db.
     */
    private static class SheepReportsOpenHelperThree extends SQLiteOpenHelper {
        public SheepReportsOpenHelperThree(Context context) {
            super(context, "database_three.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Same pattern, for database_four.db.
     */
    private static class SheepReportsOpenHelperFour extends SQLiteOpenHelper {
        public SheepReportsOpenHelperFour(Context context) {
            super(context, "database_four.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Same pattern, for database_five.db.
     */
    private static class SheepReportsOpenHelperFive extends SQLiteOpenHelper {
        public SheepReportsOpenHelperFive(Context context) {
            super(context, "database_five.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Static, so all adapters share these helpers, and each constructor call replaces them.
     */
    private static SheepReportsOpenHelperOne mSheepReportsOpenHelperOne;
    private static SheepReportsOpenHelperTwo mSheepReportsOpenHelperTwo;
    private static SheepReportsOpenHelperThree mSheepReportsOpenHelperThree;
    private static SheepReportsOpenHelperFour mSheepReportsOpenHelperFour;
    private static SheepReportsOpenHelperFive mSheepReportsOpenHelperFive;

    public SheepReportsAdapter(Context context) {
        mSheepReportsOpenHelperOne = new SheepReportsOpenHelperOne(context);
        mSheepReportsOpenHelperTwo = new SheepReportsOpenHelperTwo(context);
        mSheepReportsOpenHelperThree = new SheepReportsOpenHelperThree(context);
        mSheepReportsOpenHelperFour = new SheepReportsOpenHelperFour(context);
        mSheepReportsOpenHelperFive = new SheepReportsOpenHelperFive(context);
    }

    /**
     * Opens nothing itself; each query fetches its database from the matching helper when it runs.
     */
    public SheepReportsAdapter open() throws SQLException {
        return this;
    }

    /**
     * The helper is picked by dataset (1 to 5); any other number runs no query and returns null.
     * The table string may be a comma-separated join, as getMultReports passes. A cursor with no
     * rows is closed and null is returned, so a non-null result is always positioned on its first
     * row and can be read at once.
     */
    private Cursor query(int dataset, String table, String where, String[] whereArgs, String[] projectionIn, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        builder.setProjectionMap(mColumnMap);
        Cursor cursor = null;
        SQLiteDatabase mDatabase;
        switch (dataset) {
            case (1):
                mDatabase = mSheepReportsOpenHelperOne.getWritableDatabase();
                cursor = builder.query(mDatabase, projectionIn, where, whereArgs, null, null, sortOrder);
                break;
            case (2):
                mDatabase = mSheepReportsOpenHelperTwo.getWritableDatabase();
                cursor = builder.query(mDatabase, projectionIn, where, whereArgs, null, null, sortOrder);
                break;
            case (3):
                mDatabase = mSheepReportsOpenHelperThree.getWritableDatabase();
                cursor = builder.query(mDatabase, projectionIn, where, whereArgs, null, null, sortOrder);
                break;
            case (4):
                mDatabase = mSheepReportsOpenHelperFour.getWritableDatabase();
                cursor = builder.query(mDatabase, projectionIn, where, whereArgs, null, null, sortOrder);
                break;
            case (5):
                mDatabase = mSheepReportsOpenHelperFive.getWritableDatabase();
                cursor = builder.query(mDatabase, projectionIn, where, whereArgs, null, null, sortOrder);
                break;
        }
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        }
        return cursor;
    }

    /**
     * Looks up one row by _id taken from the last path segment of rowUri; for example, a URI
     * ending in /42 selects _id = '42', bound as an argument. Returns null if that row is absent
     * or dataset is outside 1 to 5.
     */
    public Cursor getReport(int dataset, Uri rowUri, String[] columns) {
        String id = rowUri.getLastPathSegment();
        String selection = KEY_ROWID + " = ?";
        String[] selectionArgs = new String[]{id};
        String tables = TABLE_NAME;
        Cursor c = query(dataset, tables, selection, selectionArgs, columns, null);
        return c;
    }

    /**
     * p_selection is pasted in front of the rep_id test with no separator, so it must be empty or
     * end with a connector such as " AND ". For each i from 1 to
     * SheepLivestockAdapter.no_of_reports, the join of sheep_reports and sheep_livestock is
     * queried. For example, i = 3 gives "l_enterprise_code = ? AND enterprise_code = ? AND
     * <p_selection>rep_id = ? AND rep_3 = ?" with arguments PREFIX, PREFIX, "3" and "1".
     */
    public Cursor getMultReports(int dataset, String p_selection, String[] columns) {
        Cursor cursor = null;
        String REP_ID = "rep_";
        String tables = "sheep_reports, sheep_livestock";
        String selection;
        String[] selectionArgs;
        int i;
        for (i = 1; i <= SheepLivestockAdapter.no_of_reports; i++) {
            selection = ("l_" + KEY_ENTERPRISE + " = ? AND " + KEY_ENTERPRISE + " = ? AND " + p_selection + "rep_id = ? AND " + REP_ID + i + " = ?");
            selectionArgs = new String[]{DataSignInActivity.PREFIX, DataSignInActivity.PREFIX, String.valueOf(i), "1"};
            Cursor onereportCursor = query(dataset, tables, selection, selectionArgs, columns, null);
            // A result is kept only when the second projected column of its first row is non-null;
            // otherwise its cursor is closed here because it will not be returned.
            if (onereportCursor != null) {
                if (onereportCursor.getString(1) != null) {
                    // Each kept cursor is stacked after the earlier merge. The first merge wraps a
                    // null slot, which MergeCursor skips, and the method returns null when no
                    // report was kept.
                    cursor = new MergeCursor(new Cursor[]{cursor, onereportCursor});
                } else {
                    onereportCursor.close();
                }
            }
        }
        DatabaseUtils.dumpCursorToString(cursor);
        return cursor;
    }

}
