/*
 * Runs queries against a usage table that can live in any of five SQLite database files, chosen by
 * an integer select from 1 to 5. The constructor creates one open helper per file and stores them
 * in static fields. Each public method builds a table list or SQL text and passes it to one of
 * three private runners. The runner picks the helper by select, runs the query and returns a
 * cursor already on its first row. The runners share a projection map that turns requested column
 * names into SQL, and a sort check that limits sort text placed into raw SQL to column names or
 * positions. A select outside 1 to 5, or a query with no rows, gives null instead of a cursor.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Simple adapter for querying the usage table in one of the five databases.
 */
public class UsageAdapter {

	/**
	 * Column names in the usage table. KEY_ROWID is the same string as BaseColumns._ID, so both
	 * refer to one entry in the map below.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DSID = "dsid";
	public static final String KEY_LSID = "lsid";
	public static final String KEY_LSIDTYPE = "lsid_type";
	public static final String KEY_DATE = "date";
	public static final String KEY_EDITCODE = "edit_code";
	public static final String KEY_QTYDAY  = "qty_per_day";
	public static final String KEY_QTY1 = "qty_1";
	public static final String KEY_QTY2 = "qty_2";
	public static final String KEY_QTY3 = "qty_3";
	public static final String KEY_QTY4 = "qty_4";
	public static final String KEY_COST = "cost";
	public static final String KEY_NODAYS = "no_days";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_BATCHID = "batch_no";
	public static final String KEY_SLID = "stock_loc_id";
	public static final String KEY_QTRFL = "qtr_fl";
	public static final String KEY_QTRFR = "qtr_fr";
	public static final String KEY_QTRBL = "qtr_bl";
	public static final String KEY_QTRBR = "qtr_br";
	public static final String KEY_FOLLOWUP = "follow_up";
	public static final String KEY_STATUS = "status";
	public static final String KEY_SIZE = "size";
	public static final String KEY_DATE_EST = "date_est";
	public static final String KEY_QTY_EST = "qty_est";
	public static final String KEY_NODAYS_EST = "no_days_est";
	public static final String KEY_SIZE_EST = "size_est";
	
	public static final String TABLE_NAME = "usage";

	/**
	 * Projection map used by the builder-based runners: each key is a name a caller may put in a
	 * projection, and each value is the SQL written for it.
	 */
	private static final HashMap<String,String> mColumnMap = buildColumnMap();
	/**
	 * Matches one sort term: a column name, optionally qualified with dots, or a column position,
	 * then an optional COLLATE name and an optional ASC or DESC, case-insensitive and with
	 * surrounding spaces allowed. For example "usage.date DESC" and "2 COLLATE NOCASE" match,
	 * while "date DESC LIMIT 1" does not.
	 */
	private static final Pattern SORT_TERM = Pattern.compile(
			"\\s*([A-Za-z_][A-Za-z0-9_.]*|\\d+)(\\s+COLLATE\\s+[A-Za-z_]+)?(\\s+(ASC|DESC))?\\s*",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Static helpers for database_one.db through database_five.db. Every constructor call replaces
	 * all five, so all instances use whichever helpers were created last.
	 */
	private static UsageOpenHelperOne mUsageOpenHelperOne;
	private static UsageOpenHelperTwo mUsageOpenHelperTwo;
	private static UsageOpenHelperThree mUsageOpenHelperThree;
	private static UsageOpenHelperFour mUsageOpenHelperFour;
	private static UsageOpenHelperFive mUsageOpenHelperFive;
	
	/*
	 * Build a hashmap for building the query
	 */
	private static HashMap<String, String> buildColumnMap(){
		HashMap<String, String> map = new HashMap<String, String>();
		
		// _id exists in usage and in the joined tables, so it is qualified with the usage table
		// and aliased back to _id to keep the cursor column name plain.
		map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
		map.put(KEY_DSID, KEY_DSID);
		map.put(KEY_LSID, KEY_LSID);
		map.put(KEY_LSIDTYPE, KEY_LSIDTYPE);
		map.put(KEY_EDITCODE, KEY_EDITCODE);
		map.put(KEY_DATE, KEY_DATE);
		map.put(KEY_QTYDAY, KEY_QTYDAY);
		map.put(KEY_QTY1, KEY_QTY1);
		map.put(KEY_QTY2, KEY_QTY2);
		map.put(KEY_QTY3, KEY_QTY3);
		map.put(KEY_QTY4, KEY_QTY4);
		map.put(KEY_COST, KEY_COST);
		map.put(KEY_NODAYS, KEY_NODAYS);
		map.put(KEY_COMMENT, KEY_COMMENT);
		map.put(KEY_BATCHID, KEY_BATCHID);
		map.put(KEY_SLID, KEY_SLID);
		map.put(KEY_QTRFL, KEY_QTRFL);
		map.put(KEY_QTRFR, KEY_QTRFR);
		map.put(KEY_QTRBL, KEY_QTRBL);
		map.put(KEY_QTRBR, KEY_QTRBR);
		map.put(KEY_FOLLOWUP, KEY_FOLLOWUP);
		map.put(KEY_STATUS, KEY_STATUS);
		map.put(KEY_SIZE, KEY_SIZE);
		map.put(KEY_DATE_EST, KEY_DATE_EST);
		map.put(KEY_QTY_EST, KEY_QTY_EST);
		map.put(KEY_NODAYS_EST, KEY_NODAYS_EST);
		map.put(KEY_SIZE_EST, KEY_SIZE_EST);
		// Columns of the joined tables pass through unqualified, and SQLite resolves each one by
		// name across the tables of the query.
		map.put("description", "description");
		map.put("ds_type", "ds_type");
		map.put("usage_uom", "usage_uom");
		map.put("batch_no_flag", "batch_no_flag");
		map.put("cost_flag", "cost_flag");
		map.put("quarters_flag", "quarters_flag");
		map.put("qty_flag", "qty_flag");
		map.put("stock_flag", "stock_flag");
		map.put("mult_qty", "mult_qty");
		map.put("meat_q_ds", "meat_q_ds");
		map.put("milk_q_ds", "milk_q_ds");
		map.put("f_description", "f_description");
		map.put("f_ds_type", "f_ds_type");
		map.put("f_usage_uom", "f_usage_uom");
		map.put("f_batch_no_flag", "f_batch_no_flag");
		map.put("f_quarters_flag", "f_quarters_flag");
		map.put("f_qty_flag", "f_qty_flag");
		map.put("f_stock_flag", "f_stock_flag");
		map.put("f_fepa_flag", "f_fepa_flag");
		map.put("stock_loc", "stock_loc");
		map.put("batch_no", "batch_no");
		map.put("field_name", "field_name");
		map.put("work_area", "work_area");
		map.put("variety", "variety");
		map.put("crop_id", "crop_id");
		map.put("s_description", "s_description");
		map.put("s_ds_type", "s_ds_type");
		map.put("s_usage_uom", "s_usage_uom");
		map.put("s_batch_no_flag", "s_batch_no_flag");
		map.put("s_cost_flag", "s_cost_flag");
		map.put("s_quarters_flag", "s_quarters_flag");
		map.put("s_qty_flag", "s_qty_flag");
		map.put("s_stock_flag", "s_stock_flag");
		map.put("s_mult_qty", "s_mult_qty");
		map.put("s_meat_q_ds", "s_meat_q_ds");
		map.put("s_milk_q_ds", "s_milk_q_ds");
		map.put("group_name", "group_name");
		// BaseColumns._ID is the same string as KEY_ROWID, so this put replaces the entry above
		// with an equal value.
		map.put(BaseColumns._ID, TABLE_NAME + "." + BaseColumns._ID + " AS " + BaseColumns._ID);
		
		return map;
	}
	
	/*
	 * Check that a sort order is a list of column names or positions with optional collation and direction
	 */
	private static void checkSortOrder(String sortOrder) {
		// A null sort order means no ORDER BY is wanted, so it passes unchecked.
		if (sortOrder == null) {
			return;
		}
		// The limit of -1 keeps empty pieces, so "date," yields an empty final term that fails the
		// pattern and throws.
		for (String term : sortOrder.split(",", -1)) {
			if (!SORT_TERM.matcher(term).matches()) {
				throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
			}
		}
	}
	
	/**
	 * Helper for database_one.db at version 1. onCreate builds nothing, so the usage table and the
	 * tables joined to it must already be in the file, and onUpgrade only calls that empty
	 * onCreate. The other four helpers differ only in file name.
	 */
	private static class UsageOpenHelperOne extends SQLiteOpenHelper {

		public UsageOpenHelperOne(Context context) {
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

	private static class UsageOpenHelperTwo extends SQLiteOpenHelper {

		public UsageOpenHelperTwo(Context context) {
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

	private static class UsageOpenHelperThree extends SQLiteOpenHelper {

		public UsageOpenHelperThree(Context context) {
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

	private static class UsageOpenHelperFour extends SQLiteOpenHelper {

		public UsageOpenHelperFour(Context context) {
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
	
	private static class UsageOpenHelperFive extends SQLiteOpenHelper {

		public UsageOpenHelperFive(Context context) {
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

	/*
	 * Build and execute the query of the data
	 */
	private Cursor query(int select, String selection, String[] selectionArgs, String groupBy,
			String having, String[] projectionIn, String sortOrder, String tables) {		
		// Runs a builder query on the given joined tables, mapping the projection through
		// mColumnMap. The sort order goes to the builder unchanged.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tables);
		qb.setProjectionMap(mColumnMap);
		
		Cursor c = null;
		
		// select picks the database file. A value other than 1 to 5 matches no case and leaves c
		// null, so null is returned.
		switch(select) {
		
		case 1:
			c = qb.query(mUsageOpenHelperOne.getWritableDatabase(), projectionIn, selection, selectionArgs,
					groupBy, having, sortOrder);
			break;
		case 2:
			c = qb.query(mUsageOpenHelperTwo.getWritableDatabase(), projectionIn, selection, selectionArgs,
					groupBy, having, sortOrder);
			break;
		case 3:
			c = qb.query(mUsageOpenHelperThree.getWritableDatabase(), projectionIn, selection, selectionArgs,
					groupBy, having, sortOrder);
			break;
		case 4:
			c = qb.query(mUsageOpenHelperFour.getWritableDatabase(), projectionIn, selection, selectionArgs,
					groupBy, having, sortOrder);
			break;
		case 5:
			c = qb.query(mUsageOpenHelperFive.getWritableDatabase(), projectionIn, selection, selectionArgs,
					groupBy, having, sortOrder);
			break;
		
		}
				
		// A cursor with no rows is closed here and null is returned, so callers test for null
		// rather than for an empty cursor. A non-null result is already on its first row.
		if (c == null) {
			return null;
		} else if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		
		return c;		
	}
	
	/**
	 * Builds one SELECT per selection string over usage joined to field_deadstock, field_livestock
	 * and groups (aliased c_groups), then chains them with INTERSECT, so only rows returned by
	 * every selection remain. For example, two selections give two SELECTs joined by one
	 * INTERSECT. Each selection goes into the SQL as written, with no bound arguments. The array
	 * must hold at least one element, because the first query starts the chain.
	 */
	private Cursor unionQuery(int select, String[] selection, String [] projectionIn, String sortOrder) {
		String[] queries = new String[selection.length];
		String query;
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("usage LEFT JOIN field_deadstock ON usage.dsid = field_deadstock._id LEFT JOIN field_livestock ON usage.lsid = field_livestock._id LEFT JOIN groups c_groups  ON field_livestock.crop_id = c_groups._id");
		qb.setProjectionMap(mColumnMap);
		
		for (int i = 0; i < selection.length; i++) {
			 queries[i] = qb.buildQuery(projectionIn, selection[i], null, null, null, null, null);

		}
		
		query = queries[0];
		
		for (int i = 1; i < selection.length; i++) {

			query += " INTERSECT " + queries[i];
		}
		
		// The sort text is appended to raw SQL, so it is checked first. It is added after the last
		// part so that ORDER BY applies to the combined result.
		checkSortOrder(sortOrder);
		if (sortOrder != null) {
			query += " ORDER BY " + sortOrder;
		}
		Cursor c = null;
				
		// Same choice of database by select as in query. No arguments are passed because the
		// selections were written into the SQL text.
		switch(select) {
		
		case 1:
			c = mUsageOpenHelperOne.getWritableDatabase().rawQuery(query, null);
			break;
		case 2:
			c = mUsageOpenHelperTwo.getWritableDatabase().rawQuery(query, null);
			break;
		case 3:
			c = mUsageOpenHelperThree.getWritableDatabase().rawQuery(query, null);
			break;
		case 4:
			c = mUsageOpenHelperFour.getWritableDatabase().rawQuery(query, null);
			break;
		case 5:
			c = mUsageOpenHelperFive.getWritableDatabase().rawQuery(query, null);
			break;		
		
		}
		
		// Same empty-result rule as in query.
		if (c == null) {
			return null;
		} else if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}
	

	/**
	 * Builds raw SQL in three nested levels over usage rows with status '1', joined to
	 * field_deadstock and field_livestock, and returns one row per product list, date and rate.
	 */
	private Cursor groupedQuery(int select, String sortField, String areaUnit) {
	
		String query;
		
		// areaUnit is placed inside a SQL string literal, so quotes are doubled
		String escapedAreaUnit = String.valueOf(areaUnit).replace("'", "''");
		
		// sortField is appended after ORDER BY, so it is checked against the sort pattern before
		// the SQL is built.
		checkSortOrder(sortField);
		
		// The innermost level computes rate as qty_est/size_est rounded to three places, and
		// rate_uom, which is '---' when f_qty_flag is '0' and otherwise rate, unit and area unit;
		// for example 2.5, "kg" and "ha" give "2.5 kg/ha". The middle level merges the products
		// used on one field, date and size into one row, joining descriptions and units with '|'.
		// The outer level merges fields that share product list, date and rate. For example,
		// fields with lsid 4 and 9 and sizes 3 and 2 become one row with lsid "4,9" and
		// size_est_sum 5.
		query = "SELECT _id, " +
				"GROUP_CONCAT(lsid, ',') AS lsid, " + 
				"GROUP_CONCAT(field_name, '\n') AS field_name, " + 
				"GROUP_CONCAT(size_est, ',') AS size_est, " +
				"GROUP_CONCAT(usid, '|') AS usid, " +
				"dsid, " + 
				"f_description, " + 
				"f_usage_uom, " + 
				"date_est, SUM(size_est) AS size_est_sum, " + 
				"rate_uom " + 
				"FROM (SELECT usid AS _id, lsid, trim(field_name) AS field_name, " + 
				"GROUP_CONCAT(dsid,',') AS dsid, " + 
				"GROUP_CONCAT(f_description , '|') AS f_description, " +
				"GROUP_CONCAT(usid, ',') AS usid , " +
				"GROUP_CONCAT(f_usage_uom, '|') AS f_usage_uom, " + 
				"date_est, size_est, rate, " + 
				"GROUP_CONCAT(rate_uom, '|') AS rate_uom " + 
				"FROM (SELECT usage._id as usid, lsid, field_name, usage.dsid AS dsid, " + 
				"trim(f_description) AS f_description, " + 
				"f_qty_flag, " + 
				"f_usage_uom, date_est, " +
				"qty_est, size_est, ROUND((qty_est/size_est),3) AS rate, " + 
				"CASE WHEN f_qty_flag LIKE '0' THEN '---' ELSE (ROUND((qty_est/size_est),3)) ||" + 
				"' '||f_usage_uom ||'/'||'"+ escapedAreaUnit + "' END AS rate_uom " + 
				"FROM usage LEFT JOIN field_deadstock ON usage.dsid = field_deadstock._id " + 
				"LEFT JOIN field_livestock ON usage.lsid = field_livestock._id " + 
				"WHERE status = '1' ORDER BY f_description) " + 
				"GROUP BY lsid, date_est, size_est ORDER BY field_name ASC, date_est DESC) " + 
				"GROUP BY f_description, date_est, rate ORDER BY " + sortField;

		Cursor c = null;
		
		// Same choice of database by select and same empty-result rule as in query.
		switch(select) {
		
		case 1:
			c = mUsageOpenHelperOne.getWritableDatabase().rawQuery(query, null);
			break;
		case 2:
			c = mUsageOpenHelperTwo.getWritableDatabase().rawQuery(query, null);
			break;
		case 3:
			c = mUsageOpenHelperThree.getWritableDatabase().rawQuery(query, null);
			break;
		case 4:
			c = mUsageOpenHelperFour.getWritableDatabase().rawQuery(query, null);
			break;
		case 5:
			c = mUsageOpenHelperFive.getWritableDatabase().rawQuery(query, null);
			break;		
		
		}
		
		if (c == null) {
			return null;
		} else if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
		
	}

	/**
	 * Creates the five helpers without opening any file. Each file is opened, or created, on the
	 * first getWritableDatabase call made by a runner.
	 */
	public UsageAdapter(Context context) {
		
		mUsageOpenHelperOne = new UsageOpenHelperOne(context);
		mUsageOpenHelperTwo = new UsageOpenHelperTwo(context);
		mUsageOpenHelperThree = new UsageOpenHelperThree(context);
		mUsageOpenHelperFour = new UsageOpenHelperFour(context);
		mUsageOpenHelperFive = new UsageOpenHelperFive(context);
	}
	
	/**
	 * Does no work and returns this, so it can be chained after the constructor.
	 */
	public UsageAdapter open() throws SQLException {
		return this;
	}

	/*
	 * Query the usage table to return the data for a specific record
	 */
	public Cursor getUsage(int select, Uri uri, String[] projection) {
		
		// The last path segment is taken as the usage row id and bound as an argument. For
		// example, a uri ending in /42 selects the row whose _id is 42.
		String uId = uri.getLastPathSegment();
		
		String selected;
		String[] selectedArgs;
		
		selected = UsageAdapter.TABLE_NAME + "." + BaseColumns._ID + " = ?";
		selectedArgs = new String[] {uId};

		// Joins every deadstock table, the stock location table and field_livestock, the same list
		// getMultUsage uses.
		String tables = "usage LEFT JOIN bovine_deadstock ON usage.dsid = bovine_deadstock._id " +
				"LEFT JOIN field_deadstock ON usage.dsid = field_deadstock._id " +
				"LEFT JOIN sheep_deadstock ON usage.dsid = sheep_deadstock._id " +
				"LEFT JOIN stock_location ON stock_loc_id = stock_location._id " +
				"LEFT JOIN field_livestock ON usage.lsid = field_livestock._id";
		
		return query(select, selected, selectedArgs, null, null, projection, null, tables);
	}

	/*
	 * Query the usage table for the data
	 */
	public Cursor getMultUsage(int select, String[] projection, String selection, String[] selectionArgs, String field) {
		
		String tables = "usage LEFT JOIN bovine_deadstock ON usage.dsid = bovine_deadstock._id " +
				"LEFT JOIN field_deadstock ON usage.dsid = field_deadstock._id " +
				"LEFT JOIN sheep_deadstock ON usage.dsid = sheep_deadstock._id " +
				"LEFT JOIN stock_location ON stock_loc_id = stock_location._id " + 
				"LEFT JOIN field_livestock ON usage.lsid = field_livestock._id";
		
		
		// field is the sort order, passed to the builder unchanged. The selection and its
		// arguments come from the caller.
		return query(select, selection, selectionArgs, null, null, projection, field , tables);
	}

	/*
	 * Query the usage table joined with the tables named in the uri, separated by '~'
	 */
	public Cursor getJoinedUsage(Uri uri, int select, String[] projection, String selection, String[] selectionArgs, String field) {	
		
		String uId = uri.getLastPathSegment();
		
		// The last path segment lists table names separated by '~'. For example,
		// "field_deadstock~field_livestock" adds those two joins in that order. A name not in the
		// switch adds nothing, so usage alone is queried when no name matches.
		String[] tableList = uId.split("~");
		
		String tables = "usage";

		for (int i = 0; i < tableList.length; i++) {
			
			switch(tableList[i]) {
			
			case "bovine_deadstock":
				tables += " LEFT JOIN bovine_deadstock ON usage.dsid = bovine_deadstock._id";
				break;
			case "field_deadstock":
				tables += " LEFT JOIN field_deadstock ON usage.dsid = field_deadstock._id";
				break;
			case "sheep_deadstock":
				tables += " LEFT JOIN sheep_deadstock ON usage.dsid = sheep_deadstock._id";
				break;
			case "stock_location":
				tables += " LEFT JOIN stock_location ON stock_loc_id = stock_location._id";
				break;
			case "field_livestock":
				tables += " LEFT JOIN field_livestock ON usage.lsid = field_livestock._id";
				break;
			case "bovine_livestock":
				tables += " LEFT JOIN bovine_livestock ON usage.lsid = bovine_livestock._id";
				break;		
			}
			
		}

		return query(select, selection, selectionArgs, null, null, projection, field, tables);
	}
		
	/*
	 * Query the usage table for the data
	 */
	public Cursor getIntersectUsage(int select, String[] projection, String[] selection, String sortField) {
		
		// unionQuery combines the selections with INTERSECT, so a returned row must satisfy every
		// selection.
		return unionQuery(select, selection, projection, sortField);
		
	}

	/*
	 * Query the usage table for the data - grouped together
	 */
	public Cursor getGroupedUsage(int select, String[] selArg, String field) {
		
		// selArg[0] is the area unit written into each rate_uom text, so selArg needs at least one
		// element. field is the ORDER BY text.
		return groupedQuery(select, field, selArg[0]);
	}
}
