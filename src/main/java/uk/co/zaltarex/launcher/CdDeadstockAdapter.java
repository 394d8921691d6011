/*
 * Reads rows of the cd_deadstock table from one of five SQLite database files, chosen by a number
 * from 1 to 5. The constructor stores one open helper per file in static fields shared by all
 * instances, and both public lookups funnel into the private query. query limits columns through a
 * fixed self-mapping column map and hands back a cursor on its first row, or null when nothing
 * matches or the number is out of range.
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
public class CdDeadstockAdapter {

    static final String KEY_ROWID = "_id";
    static final String KEY_DSTYPE = "cd_ds_type";
    static final String KEY_STOCKFLAG = "cd_stock_flag";
    static final String KEY_BATCHNOFLAG = "cd_batchno_flag";
    static final String KEY_DESCRIPTION = "cd_description";
    static final String KEY_UOM = "cd_uom";
    static final String KEY_USER_REF = "cd_ds_user_ref";
    static final String KEY_PRICE = "cd_price";

    public static final String TABLE_NAME = "cd_deadstock";

    // Replaced on every construction, so the context of the latest adapter is the one every
    // instance uses.
    private static CdDeadstockOpenHelperOne mCdDeadstockOpenHelperOne ;
    private static CdDeadstockOpenHelperTwo mCdDeadstockOpenHelperTwo ;
    private static CdDeadstockOpenHelperThree mCdDeadstockOpenHelperThree ;
    private static CdDeadstockOpenHelperFour mCdDeadstockOpenHelperFour ;
    private static CdDeadstockOpenHelperFive mCdDeadstockOpenHelperFive ;

    // Each helper opens its file at version 1; onCreate adds nothing and onUpgrade only calls it,
    // so opening never changes the schema. The other four differ only in file name.
    private static class CdDeadstockOpenHelperOne extends SQLiteOpenHelper {
        public CdDeadstockOpenHelperOne (Context context) {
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

    private static class CdDeadstockOpenHelperTwo extends SQLiteOpenHelper {
        public CdDeadstockOpenHelperTwo(Context context) {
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

    private static class CdDeadstockOpenHelperThree extends SQLiteOpenHelper {
        public CdDeadstockOpenHelperThree (Context context) {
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

    private static class CdDeadstockOpenHelperFour extends SQLiteOpenHelper {
        public CdDeadstockOpenHelperFour(Context context) {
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

    private static class CdDeadstockOpenHelperFive extends SQLiteOpenHelper {
        public CdDeadstockOpenHelperFive(Context context) {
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

    // The table is fixed to cd_deadstock, so no join is possible here. An array_select outside 1
    // to 5 returns null with no database opened.
    private Cursor query(int array_select, String selection, String[] selectionArgs, String[] columns, String sortorder) {

        Cursor result = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(TABLE_NAME);

        // Requested columns must be keys of the map or SQLiteQueryBuilder throws; a null
        // projection selects all eight mapped columns.
        builder.setProjectionMap(mColumnMap);

        switch(array_select) {
            case 1:
                result = builder.query(mCdDeadstockOpenHelperOne.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 2:
                result = builder.query(mCdDeadstockOpenHelperTwo.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 3:
                result = builder.query(mCdDeadstockOpenHelperThree.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 4:
                result = builder.query(mCdDeadstockOpenHelperFour.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 5:
                result = builder.query(mCdDeadstockOpenHelperFive.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            default:
                break;
        }

        // No rows means a closed cursor and a null return, so callers must check for null before
        // reading.
        if (result != null) {
            if (!result.moveToFirst()) {
                result.close();
                result = null;
            }
        }
        return result;
    }

    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    // Identity map of the eight columns, serving as the column whitelist for every query.
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ROWID, KEY_ROWID);
        map.put(KEY_DSTYPE, KEY_DSTYPE);
        map.put(KEY_STOCKFLAG , KEY_STOCKFLAG);
        map.put(KEY_BATCHNOFLAG, KEY_BATCHNOFLAG);
        map.put(KEY_DESCRIPTION, KEY_DESCRIPTION);
        map.put(KEY_UOM, KEY_UOM);
        map.put(KEY_USER_REF, KEY_USER_REF);
        map.put(KEY_PRICE, KEY_PRICE);
        map.put(KEY_ROWID, KEY_ROWID);
        return map;
    }

    public CdDeadstockAdapter(Context context) {
        mCdDeadstockOpenHelperOne  = new CdDeadstockOpenHelperOne (context);
        mCdDeadstockOpenHelperTwo  = new CdDeadstockOpenHelperTwo(context);
        mCdDeadstockOpenHelperThree = new CdDeadstockOpenHelperThree(context);
        mCdDeadstockOpenHelperFour  = new CdDeadstockOpenHelperFour(context);
        mCdDeadstockOpenHelperFive = new CdDeadstockOpenHelperFive(context);
    }

    // Returns this unchanged; the helpers open their databases on demand inside query.
    public CdDeadstockAdapter open() throws SQLException {
        return this;
    }

    public Cursor getDeadstock(int array_select, Uri uri, String[] projection) {
        // The row id comes from the last URI segment, for example "7" from a URI ending in /7,
        // bound as the only _id argument.
        String rowIdVal = uri.getLastPathSegment();
        String SELECTION =  KEY_ROWID + " = ?";
        String[] SELECTIONARGS = new  String[] {rowIdVal};
        return query(array_select, SELECTION, SELECTIONARGS, projection, null);
    }

    // Passes the caller's selection, arguments and sort order straight to query; a null selection
    // returns every row of the chosen file's table. The projection is the second parameter here
    // but the fourth in query, so the order is swapped on the way through.
    public Cursor getMultDeadstock(int array_select, String[] projection, String selection, String[] selectionargs, String sortorder) {

        return query(array_select, selection, selectionargs, projection, sortorder);
    }

}
