/*
 * Looks up rows of the bovine_reports table in one of five SQLite database files, picked by a
 * number from 1 to 5. The constructor builds one open helper per file and stores each in a static
 * field, so all adapter instances share the helpers from the latest construction. Both public
 * lookups go through the private query, which applies a fixed column map and returns either a
 * cursor already on its first row or null. getMultReports runs one joined query per report number
 * and joins the usable results with MergeCursor.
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

public class BovineReportsAdapter {

    static final String KEY_ROWID = "_id";
    static final String KEY_ENTERPRISE = "enterprise_code";
    static final String KEY_REPORT = "report_name";
    static final String KEY_COUNT = "report_count";
    static final String KEY_LAYOUT1 = "layout_1";
    static final String KEY_LAYOUT2 = "layout_2";
    static final String KEY_LAYOUT3 = "layout_3";
    static final String KEY_REPDATE = "report_date";

    static final String TABLE_NAME = "bovine_reports";

    /**
     * Static, so each constructor call replaces these for every instance; query reads them, so an
     * adapter must be constructed before any lookup.
     */
    private static BovineReportsOpenHelperOne mBovineReportsOpenHelperOne;
    private static BovineReportsOpenHelperTwo mBovineReportsOpenHelperTwo;
    private static BovineReportsOpenHelperThree mBovineReportsOpenHelperThree;
    private static BovineReportsOpenHelperFour mBovineReportsOpenHelperFour;
    private static BovineReportsOpenHelperFive mBovineReportsOpenHelperFive;

    /**
     * Opens database_one.db at version 1. onCreate adds nothing to a new file and onUpgrade only
     * calls onCreate, so a version change leaves the schema as it is; the four helpers below
     * differ only in file name.
     */
    private static class BovineReportsOpenHelperOne extends SQLiteOpenHelper {
        public BovineReportsOpenHelperOne(Context context) {
            super(context, "database_one.db", null, 1);
        }

        @Override
        public void onCreate( SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    private static class BovineReportsOpenHelperTwo extends SQLiteOpenHelper {
        public BovineReportsOpenHelperTwo(Context context) {
            super(context, "database_two.db", null, 1);
        }

        @Override
        public void onCreate( SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    private static class BovineReportsOpenHelperThree extends SQLiteOpenHelper {
        public BovineReportsOpenHelperThree(Context context) {
            super(context, "database_three.db", null, 1);
        }

        @Override
        public void onCreate( SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    private static class BovineReportsOpenHelperFour extends SQLiteOpenHelper {
        public BovineReportsOpenHelperFour(Context context) {
            super(context, "database_four.db", null, 1);
        }

        @Override
        public void onCreate( SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    private static class BovineReportsOpenHelperFive extends SQLiteOpenHelper {
        public BovineReportsOpenHelperFive(Context context) {
            super(context, "database_five.db", null, 1);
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
     * array_select 1 to 5 picks database_one to database_five; any other value skips every case
     * and returns null without opening a database. tablename is used as given, so it may be a
     * comma-separated join.
     */
    private Cursor query(int array_select, String tablename, String selection, String[] selectionArgs, String[] columns, String sortorder) {

        Cursor result = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(tablename);

        // With a projection map set, SQLiteQueryBuilder rejects requested columns that are not
        // keys of the map, and a null projection selects every mapped column.
        builder.setProjectionMap(mColumnMap);

        switch(array_select) {
            case 1:
                result = builder.query(mBovineReportsOpenHelperOne.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 2:
                result = builder.query(mBovineReportsOpenHelperTwo.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 3:
                result = builder.query(mBovineReportsOpenHelperThree.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 4:
                result = builder.query(mBovineReportsOpenHelperFour.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 5:
                result = builder.query(mBovineReportsOpenHelperFive.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            default:
                break;
        }

        // An empty cursor is closed and turned into null, so callers test for null rather than a
        // zero count; a non-null result is already on its first row.
        if (result != null) {
            if (!result.moveToFirst()) {
                result.close();
                result = null;
            }
        }
        return result;
    }

    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    /**
     * Maps each column name to itself, so the map acts as a column whitelist rather than a rename.
     */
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

    public BovineReportsAdapter(Context context) {
        mBovineReportsOpenHelperOne = new BovineReportsOpenHelperOne(context);
        mBovineReportsOpenHelperTwo = new BovineReportsOpenHelperTwo(context);
        mBovineReportsOpenHelperThree = new BovineReportsOpenHelperThree(context);
        mBovineReportsOpenHelperFour = new BovineReportsOpenHelperFour(context);
        mBovineReportsOpenHelperFive = new BovineReportsOpenHelperFive(context);
    }

    public BovineReportsAdapter open() throws SQLException {
        return this;
    }

    @SuppressWarnings("SameParameterValue")
    public Cursor getReport(int array_select, Uri uri, String[] projection) {
        // The last URI segment is taken as the row id; for a URI ending in /42 the selection is
        // _id = ? with the argument "42".
        String rowIdVal = uri.getLastPathSegment();
        String SELECTION =  KEY_ROWID + " = ?";
        String[] SELECTIONARGS = new String[] {rowIdVal};
        String tablename =  TABLE_NAME;
        return query(array_select, tablename, SELECTION, SELECTIONARGS, projection, null);
    }

    /**
     * Queries once per report number from 1 to BovineLivestockAdapter.no_of_reports, joining
     * bovine_reports with bovine_livestock and binding DataSignInActivity.PREFIX to both
     * enterprise code columns. group_selection is pasted as raw SQL just before rep_id, so it must
     * be empty or end with a connective and a space, such as "x = 1 AND ". For row_counter 3 the
     * tail reads rep_id = ? AND rep_3 = ? with arguments "3" and "1". Returns null when no report
     * number gives a usable row.
     */
    @SuppressWarnings("SameParameterValue")
    public Cursor getMultReports(int array_select, String group_selection, String[] projection) {

        Cursor reports_result = null;

        for (int row_counter = 1;  row_counter <= BovineLivestockAdapter.no_of_reports; row_counter++) {

            String SELECTION =  "l_enterprise_code = ? AND " + KEY_ENTERPRISE + " = ? AND " + group_selection + "rep_id = ? AND rep_" + row_counter + " = ?";
            String[] SELECTIONARGS = new String[] {DataSignInActivity.PREFIX, DataSignInActivity.PREFIX, String.valueOf(row_counter), "1"};

            String tablename = TABLE_NAME + ", bovine_livestock";

            Cursor result = query(array_select, tablename, SELECTION, SELECTIONARGS, projection, null);

            if (result != null) {

                // query has already moved to the first row, so this reads column 1 of the
                // projection there; the projection needs at least two columns.
                String temp = result.getString(1);

                if  (temp != null) {

                    // MergeCursor skips null entries, so the first kept cursor needs no special
                    // case; each later match wraps the previous merge, keeping results in
                    // report-number order.
                    reports_result = new MergeCursor(new Cursor[] { reports_result, result });

                } else {
                    // A cursor whose column 1 is null on its first row is not merged, so it is
                    // closed here.
                    result.close();
                }
            }
        }
        DatabaseUtils.dumpCursorToString(reports_result);

        return reports_result;
    }

}
