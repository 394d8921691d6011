/*
 * Reads rows of the fepa table from one of five database files, database_one.db to
 * database_five.db, picked by a number from 1 to 5. getFepa fetches one row by the id at the end
 * of a uri, and getMultFepa passes a caller's selection and sort order through; both end in the
 * private query method. A fixed column map limits the columns callers can ask for to the seven
 * KEY_ names. The helpers are static and replaced by each constructor, and the files open on the
 * first query rather than in open().
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "UnusedReturnValue", "unused"})
public class FepaAdapter {

    // Column names, each also a key and value of mColumnMap.
    static final String KEY_ROWID = "_id";
    static final String KEY_WEATHER = "weather";
    static final String KEY_WIND = "wind";
    static final String KEY_GSTAGE = "g_stage";
    static final String KEY_TIMEIN = "time_in";
    static final String KEY_TIMEOUT = "time_out";
    static final String KEY_APPRATE = "app_rate";

    public static final String TABLE_NAME = "fepa";

    // Shared by all instances; the One to Five suffix matches the array_select value 1 to 5.
    private static FepaOpenHelperOne mFepaOpenHelperOne ;
    private static FepaOpenHelperTwo mFepaOpenHelperTwo ;
    private static FepaOpenHelperThree mFepaOpenHelperThree ;
    private static FepaOpenHelperFour mFepaOpenHelperFour ;
    private static FepaOpenHelperFive mFepaOpenHelperFive ;

    // Its onCreate makes no tables, so the fepa table must already be in the file; a new, empty
    // file makes the query throw.
    private static class FepaOpenHelperOne extends SQLiteOpenHelper {
        public FepaOpenHelperOne (Context context) {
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

    private static class FepaOpenHelperTwo extends SQLiteOpenHelper {
        public FepaOpenHelperTwo(Context context) {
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

    private static class FepaOpenHelperThree extends SQLiteOpenHelper {
        public FepaOpenHelperThree (Context context) {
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

    private static class FepaOpenHelperFour extends SQLiteOpenHelper {
        public FepaOpenHelperFour(Context context) {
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

    private static class FepaOpenHelperFive extends SQLiteOpenHelper {
        public FepaOpenHelperFive(Context context) {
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

    private Cursor query(int array_select, String selection, String[] selectionArgs, String[] columns, String sortorder) {

        Cursor result = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(TABLE_NAME);

        // With this map, a plain column name outside the seven keys makes the query throw
        // IllegalArgumentException, and a null projection returns all seven.
        builder.setProjectionMap(mColumnMap);

        // Values other than 1 to 5 fall to default and leave result null.
        switch(array_select) {
            case 1:
                // getWritableDatabase opens the file, creating it if missing.
                result = builder.query(mFepaOpenHelperOne.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 2:
                result = builder.query(mFepaOpenHelperTwo.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 3:
                result = builder.query(mFepaOpenHelperThree.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 4:
                result = builder.query(mFepaOpenHelperFour.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 5:
                result = builder.query(mFepaOpenHelperFive.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            default:
                break;
        }

        // An empty cursor is closed and turned into null, so a caller gets either a cursor on its
        // first row or nothing to close.
        if (result != null) {
            if (!result.moveToFirst()) {
                result.close();
                result = null;
            }
        }
        return result;
    }

    // Built once at class load and shared by every query.
    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ROWID, KEY_ROWID);
        map.put(KEY_WEATHER, KEY_WEATHER);
        map.put(KEY_WIND, KEY_WIND);
        map.put(KEY_GSTAGE, KEY_GSTAGE);
        map.put(KEY_TIMEIN, KEY_TIMEIN);
        map.put(KEY_TIMEOUT, KEY_TIMEOUT);
        map.put(KEY_APPRATE, KEY_APPRATE);
        return map;
    }

    // Each adapter built rebuilds all five shared helpers from its context.
    public FepaAdapter(Context context) {
        mFepaOpenHelperOne  = new FepaOpenHelperOne (context);
        mFepaOpenHelperTwo  = new FepaOpenHelperTwo(context);
        mFepaOpenHelperThree = new FepaOpenHelperThree(context);
        mFepaOpenHelperFour  = new FepaOpenHelperFour(context);
        mFepaOpenHelperFive = new FepaOpenHelperFive(context);
    }

    public FepaAdapter open() throws SQLException {
        return this;
    }

    // The row id is the uri's last path segment, bound as a query argument rather than joined into
    // the SQL. For a uri ending /12 the selection is _id = ? with the argument 12. No sort order
    // is passed.
    public Cursor getFepa(int array_select, Uri uri, String[] projection) {
        String rowIdVal = uri.getLastPathSegment();
        String SELECTION =  KEY_ROWID + " = ?";
        String[] SELECTIONARGS = new  String[] {rowIdVal};
        return query(array_select, SELECTION, SELECTIONARGS, projection, null);
    }

    // Passes everything through; a null selection reads every fepa row in the chosen file.
    public Cursor getMultFepa(int array_select, String[] projection, String selection, String[] selectionargs, String sortorder) {

        return query(array_select, selection, selectionargs, projection, sortorder);
    }

}
