/*
 * Reads rows of the field_deadstock table from one of five database files, database_one.db to
 * database_five.db, chosen by a number from 1 to 5. getDeadstock looks up one row by the id ending
 * a uri, and getMultDeadstock forwards a caller's selection, arguments and order. Both go through
 * the private query method, which applies a fixed map of nine columns. The five helpers are static
 * and each constructor replaces them. open() returns the adapter untouched, so a file is only
 * opened when a query first reaches it.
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
public class FieldDeadstockAdapter {

    // The nine column names; buildColumnMap maps each to itself.
    static final String KEY_ROWID = "_id";
    static final String KEY_DESCRIPTION = "f_description";
    static final String KEY_DSTYPE = "f_ds_type";
    static final String KEY_UOM = "f_usage_uom";
    static final String KEY_BATCHNOFLAG = "f_batch_no_flag";
    static final String KEY_QTRSFLAG = "f_quarters_flag";
    static final String KEY_QTYFLAG = "f_qty_flag";
    static final String KEY_STOCKFLAG = "f_stock_flag";
    static final String KEY_FEPAFLAG = "f_fepa_flag";

    public static final String TABLE_NAME = "field_deadstock";

    // One static helper per file, shared by all instances; array_select 1 uses the One helper and
    // 5 the Five helper.
    private static FieldDeadstockOpenHelperOne mFieldDeadstockOpenHelperOne ;
    private static FieldDeadstockOpenHelperTwo mFieldDeadstockOpenHelperTwo ;
    private static FieldDeadstockOpenHelperThree mFieldDeadstockOpenHelperThree ;
    private static FieldDeadstockOpenHelperFour mFieldDeadstockOpenHelperFour ;
    private static FieldDeadstockOpenHelperFive mFieldDeadstockOpenHelperFive ;

    // Adds no tables in onCreate, so field_deadstock has to exist in the file already; in a newly
    // created file the query throws for the missing table.
    private static class FieldDeadstockOpenHelperOne extends SQLiteOpenHelper {
        public FieldDeadstockOpenHelperOne (Context context) {
            super(context, "database_one.db", null, 1);
        }

        @Override
        public void onCreate( SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs the empty onCreate, so no upgrade step changes the schema.
            onCreate(db);
        }
    }

    private static class FieldDeadstockOpenHelperTwo extends SQLiteOpenHelper {
        public FieldDeadstockOpenHelperTwo(Context context) {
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

    private static class FieldDeadstockOpenHelperThree extends SQLiteOpenHelper {
        public FieldDeadstockOpenHelperThree (Context context) {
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

    private static class FieldDeadstockOpenHelperFour extends SQLiteOpenHelper {
        public FieldDeadstockOpenHelperFour(Context context) {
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

    private static class FieldDeadstockOpenHelperFive extends SQLiteOpenHelper {
        public FieldDeadstockOpenHelperFive(Context context) {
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

    // Builds a read of field_deadstock in the file picked by array_select. It returns a cursor on
    // its first row, or null for an unknown number or an empty result.
    private Cursor query(int array_select, String selection, String[] selectionArgs, String[] columns, String sortorder) {

        Cursor result = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(TABLE_NAME);

        // Limits columns to the nine keys: a plain name outside them throws
        // IllegalArgumentException, and a null columns array selects all nine.
        builder.setProjectionMap(mColumnMap);

        switch(array_select) {
            case 1:
                // Opens database_one.db, creating it if needed; later calls reuse the helper's
                // open connection.
                result = builder.query(mFieldDeadstockOpenHelperOne.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 2:
                result = builder.query(mFieldDeadstockOpenHelperTwo.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 3:
                result = builder.query(mFieldDeadstockOpenHelperThree.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 4:
                result = builder.query(mFieldDeadstockOpenHelperFour.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 5:
                result = builder.query(mFieldDeadstockOpenHelperFive.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            // Numbers outside 1 to 5 end here with result still null.
            default:
                break;
        }

        // An empty cursor is closed before null is returned, so the caller only ever holds a
        // cursor with a current row, which it must close.
        if (result != null) {
            if (!result.moveToFirst()) {
                result.close();
                result = null;
            }
        }
        return result;
    }

    // Initialised when the class loads, before any instance can call query.
    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ROWID, KEY_ROWID);
        map.put(KEY_DESCRIPTION, KEY_DESCRIPTION);
        map.put(KEY_DSTYPE, KEY_DSTYPE);
        map.put(KEY_UOM, KEY_UOM);
        map.put(KEY_BATCHNOFLAG, KEY_BATCHNOFLAG);
        map.put(KEY_QTRSFLAG, KEY_QTRSFLAG);
        map.put(KEY_QTYFLAG, KEY_QTYFLAG);
        map.put(KEY_STOCKFLAG, KEY_STOCKFLAG);
        map.put(KEY_FEPAFLAG, KEY_FEPAFLAG);
        return map;
    }

    // Replaces all five shared helpers, so every instance reads through the context given to the
    // latest constructor call.
    public FieldDeadstockAdapter(Context context) {
        mFieldDeadstockOpenHelperOne  = new FieldDeadstockOpenHelperOne (context);
        mFieldDeadstockOpenHelperTwo  = new FieldDeadstockOpenHelperTwo(context);
        mFieldDeadstockOpenHelperThree = new FieldDeadstockOpenHelperThree(context);
        mFieldDeadstockOpenHelperFour  = new FieldDeadstockOpenHelperFour(context);
        mFieldDeadstockOpenHelperFive = new FieldDeadstockOpenHelperFive(context);
    }

    // No connection is made here; it returns this so calls can be chained.
    public FieldDeadstockAdapter open() throws SQLException {
        return this;
    }

    // Takes the row id from the last path segment and binds it: a uri ending /4 gives selection
    // _id = ? with argument 4. The projection still passes through the column map.
    public Cursor getDeadstock(int array_select, Uri uri, String[] projection) {
        String rowIdVal = uri.getLastPathSegment();
        String SELECTION =  KEY_ROWID + " = ?";
        String[] SELECTIONARGS = new  String[] {rowIdVal};
        return query(array_select, SELECTION, SELECTIONARGS, projection, null);
    }

    // A null selection with null arguments returns every row in the chosen file, in sortorder if
    // one is given.
    public Cursor getMultDeadstock(int array_select, String[] projection, String selection, String[] selectionargs, String sortorder) {

        return query(array_select, selection, selectionargs, projection, sortorder);
    }

}
