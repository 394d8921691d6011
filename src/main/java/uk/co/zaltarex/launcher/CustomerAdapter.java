/*
 * Reads customer rows, each joined with its group's name, from one of five SQLite database files
 * picked by a number from 1 to 5. The constructor builds one open helper per file and stores it in
 * static fields that every instance shares. getCustomer and getMultCustomer turn their arguments
 * into a selection and pass it to the private query method. That method builds a LEFT JOIN with
 * the projection map and runs it on the chosen helper's database. An adapter must be constructed
 * before either query method is called, because the helpers are assigned only in the constructor.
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

public class CustomerAdapter {

	/**
	 * Also used to qualify _id in selections and the projection, since both customer and groups
	 * have an _id column.
	 */
	static final String TABLE_NAME = "customer";
	static final String KEY_ROWID = "_id";
	static final String KEY_SORT_SEQ = "sort_seq";
	static final String KEY_NAME = "name";
	static final String KEY_TYPE = "c_type";
	static final String KEY_C_GROUP = "c_group";
	static final String KEY_BUS_NAME = "bus_name";
	static final String KEY_ADDR_1 = "add_1";
	static final String KEY_ADDR_2 = "add_2";
	static final String KEY_VILLAGE = "village";
	static final String KEY_TOWN = "town";
	static final String KEY_COUNTY = "county";
	static final String KEY_POSTCODE = "postcode";
	static final String KEY_WORK_TEL = "work_tel";
	static final String KEY_HOME_TEL = "home_tel";
	static final String KEY_MOBILE_TEL = "mobile_tel";
	static final String KEY_FAX_TEL = "fax_tel";
	static final String KEY_EMAIL_ADD = "email_add";
	static final String KEY_DISCOUNT = "discount";
	static final String KEY_DEBTOR_QTY = "debtor_qty";
	static final String KEY_DEBTOR_DATE = "debtor_date";
	static final String KEY_PARENT = "parent";
	static final String KEY_COMMENT = "comment";
	static final String KEY_USER_REF = "c_user_ref";

	/**
	 * Static, so each new CustomerAdapter replaces these helpers for all instances.
	 */
	private static CustomerOpenHelperOne mCustomerOpenHelperOne;
	private static CustomerOpenHelperTwo mCustomerOpenHelperTwo;
	private static CustomerOpenHelperThree mCustomerOpenHelperThree;
	private static CustomerOpenHelperFour mCustomerOpenHelperFour;
	private static CustomerOpenHelperFive mCustomerOpenHelperFive;

	// Projection map used by query
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	// The columns that may be requested from the joined customer and groups tables
	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Keys are the column names callers may request; values are the SQL expressions the query
		// builder puts in their place, so _id resolves to customer._id rather than groups._id.
		map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
		map.put(KEY_SORT_SEQ, KEY_SORT_SEQ);
		map.put(KEY_NAME, KEY_NAME);
		map.put(KEY_TYPE, KEY_TYPE);
		map.put(KEY_C_GROUP, KEY_C_GROUP);
		map.put(KEY_BUS_NAME, KEY_BUS_NAME);
		map.put(KEY_ADDR_1, KEY_ADDR_1);
		map.put(KEY_ADDR_2, KEY_ADDR_2);
		map.put(KEY_VILLAGE, KEY_VILLAGE);
		map.put(KEY_TOWN, KEY_TOWN);
		map.put(KEY_COUNTY, KEY_COUNTY);
		map.put(KEY_POSTCODE, KEY_POSTCODE);
		map.put(KEY_WORK_TEL, KEY_WORK_TEL);
		map.put(KEY_HOME_TEL, KEY_HOME_TEL);
		map.put(KEY_MOBILE_TEL, KEY_MOBILE_TEL);
		map.put(KEY_FAX_TEL, KEY_FAX_TEL);
		map.put(KEY_EMAIL_ADD, KEY_EMAIL_ADD);
		map.put(KEY_DISCOUNT, KEY_DISCOUNT);
		map.put(KEY_DEBTOR_QTY, KEY_DEBTOR_QTY);
		map.put(KEY_DEBTOR_DATE, KEY_DEBTOR_DATE);
		map.put(KEY_PARENT, KEY_PARENT);
		map.put(KEY_COMMENT, KEY_COMMENT);
		map.put(KEY_USER_REF, KEY_USER_REF);
		map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
		// group_name has no key constant here; it comes from the groups table through the join.
		map.put("group_name", "group_name");
		return map;
	}

	/**
	 * The row id is the URI's last path segment, so a URI ending in 42 gives the selection
	 * "customer._id = ?" with argument "42" and no sort order.
	 */
	public Cursor getCustomer(int database, Uri uri, String[] columns) {
		String rowId = uri.getLastPathSegment();
		String selection = TABLE_NAME + "." + KEY_ROWID + " = ?";
		String[] selectArgs = { rowId };

		return query(database, selection, selectArgs, columns, null);
	}
	
	/**
	 * selectionArgs must have at least one element, because element 0 is read; sortCol becomes the
	 * ORDER BY clause.
	 */
	public Cursor getMultCustomer(int database, String[] columns, String selection, String[] selectionArgs, String sortCol) {
		// A first argument of "null" means the selection takes no arguments
		String[] selectArgs;
		// For example, {"null"} sends no arguments, while {"5"} sends the array unchanged.
		if (!selectionArgs[0].equals("null")) {
			selectArgs = selectionArgs;
		} else {
			selectArgs = null;
		}

		return query(database, selection, selectArgs, columns, sortCol);

	}

	/**
	 * Returns a cursor already on its first row, or null when nothing matched or the database
	 * number is outside 1 to 5.
	 */
	private Cursor query(int database, String selection, String[] selectArgs,
			String[] columns, String sortCol) {

		Cursor c = null;

		SQLiteQueryBuilder mBuilder = new SQLiteQueryBuilder();

		// A LEFT JOIN keeps customers whose c_group matches no group; their group_name comes back
		// null.
		mBuilder.setTables(TABLE_NAME + " LEFT JOIN " + "groups"
				+ " ON c_group = groups._id");

		// Requested columns are looked up in mColumnMap, and the mapped expressions go into the
		// SELECT.
		mBuilder.setProjectionMap(mColumnMap);

		// Make the query.
		switch (database) {
		// Each case differs only in which helper's database is queried; any other number leaves c
		// null.
		case 1:
			// The first call on a helper opens or creates its file, which may run onCreate or
			// onUpgrade.
			c = mBuilder.query(mCustomerOpenHelperOne.getWritableDatabase(),
					columns, selection, selectArgs, null, null, sortCol);
			break;
		case 2:
			c = mBuilder.query(mCustomerOpenHelperTwo.getWritableDatabase(),
					columns, selection, selectArgs, null, null, sortCol);
			break;
		case 3:
			c = mBuilder.query(mCustomerOpenHelperThree.getWritableDatabase(),
					columns, selection, selectArgs, null, null, sortCol);
			break;
		case 4:
			c = mBuilder.query(mCustomerOpenHelperFour.getWritableDatabase(),
					columns, selection, selectArgs, null, null, sortCol);
			break;
		case 5:
			c = mBuilder.query(mCustomerOpenHelperFive.getWritableDatabase(),
					columns, selection, selectArgs, null, null, sortCol);
			break;
		}

		// if the query returned no rows, close the cursor and return null
		if (c == null) {
			return null;
		} else if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;// return cursor and not the data
	}

	/**
	 * Creates the helper objects only; no database file is opened until a query runs.
	 */
	public CustomerAdapter(Context context) {
		mCustomerOpenHelperOne = new CustomerOpenHelperOne(context);
		mCustomerOpenHelperTwo = new CustomerOpenHelperTwo(context);
		mCustomerOpenHelperThree = new CustomerOpenHelperThree(context);
		mCustomerOpenHelperFour = new CustomerOpenHelperFour(context);
		mCustomerOpenHelperFive = new CustomerOpenHelperFive(context);

	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public CustomerAdapter open() throws SQLException {

		return this;
	}

	/**
	 * Opens database_one.db at schema version 1.
	 */
	private static class CustomerOpenHelperOne extends SQLiteOpenHelper {

		public CustomerOpenHelperOne(Context context) {
			// used to create or open a database
			super(context, "database_one.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase customerDataBase) {

		}

		/**
		 * On a version change this runs the same steps as onCreate against the existing database.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase customerDataBase, int oldVersion,
				int newVersion) {
			onCreate(customerDataBase);

		}

	}

	/**
	 * Opens database_two.db at schema version 1; onUpgrade again delegates to onCreate.
	 */
	private static class CustomerOpenHelperTwo extends SQLiteOpenHelper {

		public CustomerOpenHelperTwo(Context context) {
			// used to create or open a database
			super(context, "database_two.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase customerDataBase) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase customerDataBase, int oldVersion,
				int newVersion) {
			onCreate(customerDataBase);

		}

	}

	/**
	 * Opens database_three.db at schema version 1, with the same upgrade behaviour.
	 */
	private static class CustomerOpenHelperThree extends SQLiteOpenHelper {

		public CustomerOpenHelperThree(Context context) {
			// used to create or open a database
			super(context, "database_three.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase customerDataBase) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase customerDataBase, int oldVersion,
				int newVersion) {
			onCreate(customerDataBase);

		}

	}

	/**
	 * Opens database_four.db at schema version 1, with the same upgrade behaviour.
	 */
	private static class CustomerOpenHelperFour extends SQLiteOpenHelper {

		public CustomerOpenHelperFour(Context context) {
			// used to create or open a database
			super(context, "database_four.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase customerDataBase) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase customerDataBase, int oldVersion,
				int newVersion) {
			onCreate(customerDataBase);

		}

	}

	/**
	 * Opens database_five.db at schema version 1, with the same upgrade behaviour.
	 */
	private static class CustomerOpenHelperFive extends SQLiteOpenHelper {

		public CustomerOpenHelperFive(Context context) {
			// used to create or open a database
			super(context, "database_five.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase customerDataBase) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase customerDataBase, int oldVersion,
				int newVersion) {
			onCreate(customerDataBase);

		}

	}
}
