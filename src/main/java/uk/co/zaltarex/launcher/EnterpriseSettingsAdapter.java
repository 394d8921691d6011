/*
 * Reads the enterprise_settings table from one of five database files, database_one.db to
 * database_five.db, chosen by a number from 1 to 5. A single private query method runs the read;
 * getEnterpriseSettings passes it the caller's selection and columns with no sort order. The five
 * helpers are static, so each new adapter replaces them for all instances. open() only returns the
 * adapter, since each file is opened on its first query.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "UnusedReturnValue", "unused"})
public class EnterpriseSettingsAdapter {

    public static final String TABLE_NAME = "enterprise_settings";

    // One helper per file; the numbered field matches the array_select value that query uses for
    // it.
    private static EnterpriseSettingsOpenHelperOne mEnterpriseSettingsOpenHelperOne ;
    private static EnterpriseSettingsOpenHelperTwo mEnterpriseSettingsOpenHelperTwo ;
    private static EnterpriseSettingsOpenHelperThree mEnterpriseSettingsOpenHelperThree ;
    private static EnterpriseSettingsOpenHelperFour mEnterpriseSettingsOpenHelperFour ;
    private static EnterpriseSettingsOpenHelperFive mEnterpriseSettingsOpenHelperFive ;

    // Its onCreate adds no tables, so a file that did not exist before holds no
    // enterprise_settings table, and a query on it throws.
    private static class EnterpriseSettingsOpenHelperOne extends SQLiteOpenHelper {
        public EnterpriseSettingsOpenHelperOne (Context context) {
            super(context, "database_one.db", null, 1);
        }

        @Override
        public void onCreate( SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Calls the empty onCreate, so an upgrade changes no tables.
            onCreate(db);
        }
    }

    private static class EnterpriseSettingsOpenHelperTwo extends SQLiteOpenHelper {
        public EnterpriseSettingsOpenHelperTwo(Context context) {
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

    private static class EnterpriseSettingsOpenHelperThree extends SQLiteOpenHelper {
        public EnterpriseSettingsOpenHelperThree (Context context) {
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

    private static class EnterpriseSettingsOpenHelperFour extends SQLiteOpenHelper {
        public EnterpriseSettingsOpenHelperFour(Context context) {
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

    private static class EnterpriseSettingsOpenHelperFive extends SQLiteOpenHelper {
        public EnterpriseSettingsOpenHelperFive(Context context) {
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

    // array_select picks the file: 1 reads database_one.db and 5 reads database_five.db. Any other
    // value, such as 0 or 6, runs no query and returns null.
    private Cursor query(int array_select, String selection, String[] selectionArgs, String[] columns, String sortorder) {

        Cursor result = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(TABLE_NAME);

        // No file names the columns of enterprise_settings, so there is no projection map and
        // any column can be asked for.

        switch(array_select) {
            case 1:
                // getWritableDatabase creates the file when it is missing and then opens it, so
                // the query never fails for lack of the file itself.
                result = builder.query(mEnterpriseSettingsOpenHelperOne.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 2:
                result = builder.query(mEnterpriseSettingsOpenHelperTwo.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 3:
                result = builder.query(mEnterpriseSettingsOpenHelperThree.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 4:
                result = builder.query(mEnterpriseSettingsOpenHelperFour.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            case 5:
                result = builder.query(mEnterpriseSettingsOpenHelperFive.getWritableDatabase(),
                        columns, selection, selectionArgs, null, null, sortorder);
                break;
            default:
                break;
        }

        // Callers get either a cursor already on its first row or null. An empty result is closed
        // here, so null covers no match, no rows and an unknown file number alike.
        if (result != null) {
            if (!result.moveToFirst()) {
                result.close();
                result = null;
            }
        }
        return result;
    }

    // Every call rebuilds all five static helpers from this context.
    public EnterpriseSettingsAdapter(Context context) {
        mEnterpriseSettingsOpenHelperOne  = new EnterpriseSettingsOpenHelperOne (context);
        mEnterpriseSettingsOpenHelperTwo  = new EnterpriseSettingsOpenHelperTwo(context);
        mEnterpriseSettingsOpenHelperThree = new EnterpriseSettingsOpenHelperThree(context);
        mEnterpriseSettingsOpenHelperFour  = new EnterpriseSettingsOpenHelperFour(context);
        mEnterpriseSettingsOpenHelperFive = new EnterpriseSettingsOpenHelperFive(context);
    }

    // Returns this without touching any file; the files open lazily in query.
    public EnterpriseSettingsAdapter open() throws SQLException {
        return this;
    }

    // projection may be null to ask for every column, as no projection map limits it.
    public Cursor getEnterpriseSettings(int array_select, String selection, String[] selectionargs, String[] projection) {

        return query(array_select, selection, selectionargs, projection, null);
    }

}
