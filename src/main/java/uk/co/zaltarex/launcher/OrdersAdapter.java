/*
 * Runs order lookups against one of five SQLite database files, picked on each call by a number
 * from 1 to 5. Every lookup joins orders to cd_deadstock, customer and stock_location with LEFT
 * JOINs, limits the selectable columns to a static projection map and returns DISTINCT rows. The
 * constructor must run first, because it fills the static open helpers that query reads. getOrders
 * and getMultOrders both end in query, which hands back a cursor already on its first row, or
 * null. No helper creates tables, so each file must already hold the joined tables.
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

public class OrdersAdapter {

    /**
     * Each KEY_ constant is a column of orders and serves in mColumnMap both as the projection key
     * callers pass and as the SQL it expands to.
     */
    static final String KEY_ROWID = "_id";
    static final String KEY_DSID = "cd_dsid";
    static final String KEY_NAID = "cd_naid";
    static final String KEY_ID_TYPE = "cd_id_type";
    static final String KEY_EDIT_CODE = "cd_edit_code";
    static final String KEY_STATUS = "cd_status";
    static final String KEY_ENTER_DATE = "cd_enter_date";
    static final String KEY_ACTION_DATE = "cd_action_date";
    static final String KEY_REF = "cd_ref";
    static final String KEY_CUST_REF = "cd_cust_ref";
    static final String KEY_DISCOUNT = "cd_discount";
    static final String KEY_PRICE = "cd_ord_price";
    static final String KEY_QTY = "cd_qty";
    static final String KEY_LOCATION = "cd_location";
    static final String KEY_COMMENT = "cd_comment";
    static final String KEY_BATCHNO = "cd_batchno";
    static final String KEY_DEL_NAID = "cd_del_naid";
    static final String KEY_HOURS = "cd_hours";
    public static final String TABLE_NAME = "orders";

    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    /**
     * Opens database_one.db at version 1; onCreate adds nothing, so the orders, cd_deadstock,
     * customer and stock_location tables must already be in the file.
     */
    private static class OrdersOpenHelperOne extends SQLiteOpenHelper {
        public OrdersOpenHelperOne(Context context) {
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
     * Same as OrdersOpenHelperOne but for database_two.db; query uses it when database is 2.
     */
    private static class OrdersOpenHelperTwo extends SQLiteOpenHelper {
        public OrdersOpenHelperTwo(Context context) {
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
     * Same pattern for database_three.db, used when database is 3.
     */
    private static class OrdersOpenHelperThree extends SQLiteOpenHelper {
        public OrdersOpenHelperThree(Context context) {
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
     * Same pattern for database_four.db, used when database is 4.
     */
    private static class OrdersOpenHelperFour extends SQLiteOpenHelper {
        public OrdersOpenHelperFour(Context context) {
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
     * Same pattern for database_five.db, used when database is 5.
     */
    private static class OrdersOpenHelperFive extends SQLiteOpenHelper {
        public OrdersOpenHelperFive(Context context) {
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
     * Keys are the column names callers may put in a projection. Values are the SQL each one
     * expands to, here the same name, but for the row id, which all four joined tables have.
     */
    private static HashMap<String, String> buildColumnMap() {
        // The orders qualifier is what makes _id resolvable. Unqualified, SQLite would reject it
        // as ambiguous, and the alias keeps the cursor column named plain _id.
        HashMap<String, String> map = new HashMap<>();
        // ID mapping
        map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
        // 'orders' column mapping
        map.put(KEY_DSID, KEY_DSID);
        // Bare names resolve only while no other joined table has a column of the same name; a
        // clash would need the table-qualified AS form used for _id.
        map.put(KEY_NAID, KEY_NAID);
        map.put(KEY_ID_TYPE, KEY_ID_TYPE);
        map.put(KEY_EDIT_CODE, KEY_EDIT_CODE);
        map.put(KEY_STATUS, KEY_STATUS);
        map.put(KEY_ENTER_DATE, KEY_ENTER_DATE);
        map.put(KEY_ACTION_DATE, KEY_ACTION_DATE);
        map.put(KEY_REF, KEY_REF);
        map.put(KEY_CUST_REF, KEY_CUST_REF);
        map.put(KEY_DISCOUNT, KEY_DISCOUNT);
        map.put(KEY_PRICE, KEY_PRICE);
        map.put(KEY_QTY, KEY_QTY);
        map.put(KEY_LOCATION, KEY_LOCATION);
        map.put(KEY_COMMENT, KEY_COMMENT);
        map.put(KEY_BATCHNO, KEY_BATCHNO);
        map.put(KEY_DEL_NAID, KEY_DEL_NAID);
        map.put(KEY_HOURS, KEY_HOURS);

        // 'cd_deadstock' column mapping
        map.put("cd_description", "cd_description");
        map.put("cd_stock_flag", "cd_stock_flag");
        map.put("cd_batchno_flag", "cd_batchno_flag");
        map.put("cd_price", "cd_price");
        map.put("cd_uom", "cd_uom");
        map.put("sort_seq", "sort_seq");

        // 'customer' column mapping
        map.put("name", "name");
        map.put("c_type", "c_type");
        map.put("c_group", "c_group");
        map.put("bus_name", "bus_name");
        map.put("add_1", "add_1");
        map.put("add_2", "add_2");
        map.put("village", "village");
        map.put("town", "town");
        map.put("county", "county");
        map.put("postcode", "postcode");
        map.put("work_tel", "work_tel");
        map.put("home_tel", "home_tel");
        map.put("mobile_tel", "mobile_tel");
        map.put("fax_tel", "fax_tel");
        map.put("email_add", "email_add");
        map.put("discount", "discount");
        map.put("parent", "parent");
        map.put("comment", "comment");
        map.put("c_user_ref", "c_user_ref");

        // 'stock_location' column mapping
        map.put("stock_loc", "stock_loc");

        // 'batch_no' column mapping
        map.put("batch_no", "batch_no");

        map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);

        // Example: a projection of {"_id", "name"} becomes SELECT DISTINCT orders._id AS _id, name
        // over the joined tables.
        return map;
    }

    // Tables from which to obtain orders details
    private SQLiteQueryBuilder buildQueryOrders() {
        // A new builder per call, since the tables, projection map and distinct flag are builder
        // state. LEFT JOIN keeps an order whose cd_dsid, cd_naid or cd_location has no match, and
        // that table's columns come back NULL.
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables("orders"
                + " LEFT JOIN cd_deadstock" + " ON orders.cd_dsid = cd_deadstock._id"
                + " LEFT JOIN customer" + " ON orders.cd_naid = customer._id"
                + " LEFT JOIN stock_location" + " ON cd_location = stock_location._id"
        );
        // With a map set, a plain column name absent from mColumnMap makes the builder throw
        // IllegalArgumentException, and a null projection selects every mapped value.
        sqb.setProjectionMap(mColumnMap);
        sqb.setDistinct(true);
        return sqb;
    }

    /**
     * Static, so every OrdersAdapter shares them. Each constructor call replaces all five, and all
     * instances then query through the newest helpers. Creating a helper does not open its file;
     * the file opens when query first asks for its number.
     */
    private static OrdersOpenHelperOne mOrdersOpenHelperOne;
    private static OrdersOpenHelperTwo mOrdersOpenHelperTwo;
    private static OrdersOpenHelperThree mOrdersOpenHelperThree;
    private static OrdersOpenHelperFour mOrdersOpenHelperFour;
    private static OrdersOpenHelperFive mOrdersOpenHelperFive;

    public OrdersAdapter(Context context) {
        mOrdersOpenHelperOne = new OrdersOpenHelperOne(context);
        mOrdersOpenHelperTwo = new OrdersOpenHelperTwo(context);
        mOrdersOpenHelperThree = new OrdersOpenHelperThree(context);
        mOrdersOpenHelperFour = new OrdersOpenHelperFour(context);
        mOrdersOpenHelperFive = new OrdersOpenHelperFive(context);
    }

    /**
     * Returns this without opening anything, since the files open lazily in query.
     */
    public OrdersAdapter open() throws SQLException {
        return this;
    }

    // Return details for the selected order
    public Cursor getOrders(int database, Uri uri, String[] projection) {

        // Example: for a URI whose last path segment is 42, "42" is bound to the placeholder,
        // selecting the order with _id 42. The orders qualifier avoids the ambiguous _id of the
        // joined tables.
        String query_it = "orders._id = ?";
        String[] query_args = new String[] {uri.getLastPathSegment()};
        String orderBy = null;

        return query(database, query_it, query_args, projection, orderBy);
    }

    // Return details for the orders matching the selection
    public Cursor getMultOrders(int database, String[] projection, String selection,
                                                   String[] selectionArgs, String sortOrder) {

        // Selection, arguments and sort order reach SQL unchanged. Unlike the projection, they are
        // not translated through mColumnMap, so their column names must resolve against the joined
        // tables directly.
        return query(database, selection, selectionArgs, projection, sortOrder);
    }

    // query the selected database and return the cursor, or null if nothing was found
    private Cursor query(int database, String selection, String[] selectionArgs,
                        String[] columns, String sortOrder) {

        SQLiteQueryBuilder builder = buildQueryOrders();
        Cursor cursor = null;

        // A number outside 1 to 5 matches no case, so cursor stays null and the caller gets null,
        // the same result as a query with no rows.
        switch (database) {
            case 1:
                cursor = builder.query(mOrdersOpenHelperOne.getWritableDatabase(), columns,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                cursor = builder.query(mOrdersOpenHelperTwo.getWritableDatabase(), columns,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 3:
                cursor = builder.query(mOrdersOpenHelperThree.getWritableDatabase(), columns,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 4:
                cursor = builder.query(mOrdersOpenHelperFour.getWritableDatabase(), columns,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 5:
                cursor = builder.query(mOrdersOpenHelperFive.getWritableDatabase(), columns,
                        selection, selectionArgs, null, null, sortOrder);
                break;
        }

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            // The empty cursor is closed here because the caller never sees it. A cursor that is
            // returned already sits on its first row, so callers read that row before moving on.
            cursor.close();
            return null;
        }
        return cursor;
    }

}
