/*
 * Reads bovine_livestock rows, joined to their group and their deadstock treatment, from one of
 * five SQLite database files picked by a number from 1 to 5. The constructor sets up five static
 * open helpers on the same file names as BovineDeadstockAdapter, so the livestock, groups and
 * deadstock tables are read from one file. The public getters build a WHERE clause with ?
 * placeholders and matching arguments, and getMultLivestock and getUnionLivestock also limit rows
 * to the enterprise in DataSignInActivity.PREFIX. Most getters pass the clause to query; the
 * code-or-eartag search goes to unionQuery, which runs two SELECTs joined by UNION. Both return a
 * cursor on its first row, or null when nothing matches or the number is outside 1 to 5.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class BovineLivestockAdapter {
	
	// ====================================================================================
	// Field declarations
	// ====================================================================================
	static final String KEY_ROWID = "_id";
	/**
	 * Compared with DataSignInActivity.PREFIX to keep results to the current enterprise.
	 */
	static final String KEY_ENTERPRISE = "l_enterprise_code";
	static final String KEY_MARKER = "marker";
	static final String KEY_TYPE = "ls_type";
	/**
	 * Joined to groups._id to bring in group_name.
	 */
	static final String KEY_GROUPID = "gid";
	static final String KEY_EARTAG = "eartag";
	static final String KEY_EARTAGORDER = "eartag_order";
	static final String KEY_CODE = "code";
	static final String KEY_CODEORDER = "code_order";
	static final String KEY_SEX = "sex";
	static final String KEY_SEXCODE = "sex_code";
	static final String KEY_LACT = "lact";
	static final String KEY_DOB = "dob";
	static final String KEY_BREED = "breed";
	static final String KEY_FERTSTAT = "fert_status";
	static final String KEY_LCALVED = "l_calved";
	static final String KEY_DUE = "due";
	static final String KEY_DRYDT = "dry_date";
	static final String KEY_PDDATE = "pd_date";
	static final String KEY_HEAT = "heat_status";
	static final String KEY_RETURN = "return_date";
	static final String KEY_LSERVE = "last_served";
	static final String KEY_LREC = "last_rec";
	static final String KEY_FAT = "fat";
	static final String KEY_SCC = "scc";
	static final String KEY_WEIGHT = "weight";
	static final String KEY_WEIGHDATE = "weigh_date";
	static final String KEY_ESTWEIGHT = "est_weight";
	static final String KEY_DLWG = "dlwg";
	static final String KEY_MEATQ = "meat_q";
	static final String KEY_MILKQ = "milk_q";
	/**
	 * Joined to bovine_deadstock._id to bring in the deadstock description.
	 */
	static final String KEY_TREATID = "treat_id";
	static final String KEY_TREATDT = "treat_date";
	static final String KEY_BASIS = "basis";
	static final String KEY_PEDNO = "ped_num";
	static final String KEY_PEDNM = "ped_name";
	static final String KEY_EID = "eid";
	static final String KEY_DEARTAG = "d_eartag";
	static final String KEY_DPEDNO = "d_ped_num";
	static final String KEY_DPEDNM = "d_ped_name";
	static final String KEY_SEARTAG = "s_eartag";
	static final String KEY_SPEDNO = "s_ped_num";
	static final String KEY_SPEDNM = "s_ped_name";
	static final String KEY_DTONFARM = "dt_on_farm";
	static final String KEY_AGEATSRC = "age_at_src";
	static final String KEY_PURCHPR = "purch_price";
	static final String KEY_SOURCE = "source";
	static final String KEY_FEED_NAME = "feed_name";
	static final String KEY_FEED_QTY = "feed_qty";
	static final String KEY_FEED_COST = "feed_cost";
	static final String KEY_EID2 = "eid2";
	static final String KEY_REP1 = "rep_1";
	static final String KEY_REP2 = "rep_2";
	static final String KEY_REP3 = "rep_3";
	static final String KEY_REP4 = "rep_4";
	static final String KEY_REP5 = "rep_5";
	static final String KEY_REP6 = "rep_6";
	static final String KEY_REP7 = "rep_7";
	static final String KEY_REP8 = "rep_8";
	static final String KEY_REP9 = "rep_9";
	static final String KEY_REP10 = "rep_10";
	static final String KEY_REP11 = "rep_11";
	static final String KEY_REP12 = "rep_12";
	static final String KEY_REP13 = "rep_13";
	static final String KEY_REP14 = "rep_14";
	static final String KEY_REP15 = "rep_15";
	static final String KEY_REP16 = "rep_16";
	static final String KEY_REP17 = "rep_17";
	static final String KEY_REP18 = "rep_18";
	static final String KEY_REP19 = "rep_19";
	static final String KEY_REP20 = "rep_20";
	static final String KEY_REP21 = "rep_21";
	static final String KEY_REP22 = "rep_22";
	static final String KEY_REP23 = "rep_23";
	static final String KEY_REP24 = "rep_24";
	static final String KEY_REP25 = "rep_25";
	static final String KEY_RPT_GROUP = "rpt_group";
	static final String KEY_COMMENT = "comment";
	static final String KEY_PURCHASE_COMMENT = "purchase_comment";
	
	/**
	 * Equals the number of rep_ columns declared above, rep_1 to rep_25.
	 */
	static int no_of_reports = 25; 
	
	/** Table Name */
	static final String TABLE_NAME = "bovine_livestock";

	/** Hashmap of resulting Columns from query. */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	/**
	 * These are static and shared by every instance; each constructor call replaces all five with
	 * helpers on its own context.
	 */
	private static BovineLivestockOpenHelperOne mBovineLivestockOpenHelperOne;
	private static BovineLivestockOpenHelperTwo mBovineLivestockOpenHelperTwo;
	private static BovineLivestockOpenHelperThree mBovineLivestockOpenHelperThree;
	private static BovineLivestockOpenHelperFour mBovineLivestockOpenHelperFour;
	private static BovineLivestockOpenHelperFive mBovineLivestockOpenHelperFive;
	
	/**
	 * A simple SQL helper class to open the database.
	 */
	private static class BovineLivestockOpenHelperOne extends SQLiteOpenHelper {
		
		public BovineLivestockOpenHelperOne(Context context) {
			// Same file name and version as the first helper in BovineDeadstockAdapter, so both
			// adapters open database_one.db; onCreate creates no table, so bovine_livestock,
			// groups and bovine_deadstock must already be there.
			super(context, "database_one.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase mDb) {
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase mDb, int oldVersion, int newVersion) {
			onCreate(mDb);
			
		}
		
	}
	
	private static class BovineLivestockOpenHelperTwo extends SQLiteOpenHelper {
		
		public BovineLivestockOpenHelperTwo(Context context) {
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
	
private static class BovineLivestockOpenHelperThree extends SQLiteOpenHelper {
		
		public BovineLivestockOpenHelperThree(Context context) {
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

private static class BovineLivestockOpenHelperFour extends SQLiteOpenHelper {
	
	public BovineLivestockOpenHelperFour(Context context) {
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

private static class BovineLivestockOpenHelperFive extends SQLiteOpenHelper {
	
	public BovineLivestockOpenHelperFive(Context context) {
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
	 * This is the identity map of selectable columns, but for _id, which is qualified since the
	 * joined tables have one too. group_name and the deadstock description
	 * come from the joined tables. SQLiteQueryBuilder rejects projection columns not listed here.
	 */
	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The AS keeps the result column named plain _id, which cursor adapters look up, while the
		// qualified source keeps the joined query unambiguous.
		map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
	    map.put(KEY_ENTERPRISE, KEY_ENTERPRISE);
	    map.put(KEY_MARKER, KEY_MARKER);
	    map.put(KEY_TYPE, KEY_TYPE);
	    map.put(KEY_GROUPID, KEY_GROUPID);
	    map.put(KEY_EARTAG, KEY_EARTAG);
	    map.put(KEY_EARTAGORDER, KEY_EARTAGORDER);
	    map.put(KEY_CODE, KEY_CODE);
	    map.put(KEY_CODEORDER, KEY_CODEORDER);
	    map.put(KEY_SEX, KEY_SEX);
	    map.put(KEY_SEXCODE, KEY_SEXCODE);
	    map.put(KEY_LACT, KEY_LACT);
	    map.put(KEY_DOB, KEY_DOB);
	    map.put(KEY_BREED, KEY_BREED);
	    map.put(KEY_FERTSTAT, KEY_FERTSTAT);
	    map.put(KEY_LCALVED, KEY_LCALVED);
	    map.put(KEY_DUE, KEY_DUE);
	    map.put(KEY_DRYDT, KEY_DRYDT);
	    map.put(KEY_PDDATE, KEY_PDDATE);
	    map.put(KEY_HEAT, KEY_HEAT);
	    map.put(KEY_RETURN, KEY_RETURN);
	    map.put(KEY_LSERVE, KEY_LSERVE);
	    map.put(KEY_LREC, KEY_LREC);
	    map.put(KEY_FAT, KEY_FAT);
	    map.put(KEY_SCC, KEY_SCC);
	    map.put(KEY_WEIGHT, KEY_WEIGHT);
	    map.put(KEY_WEIGHDATE, KEY_WEIGHDATE);
	    map.put(KEY_ESTWEIGHT, KEY_ESTWEIGHT);
	    map.put(KEY_DLWG, KEY_DLWG);
	    map.put(KEY_MEATQ, KEY_MEATQ);
	    map.put(KEY_MILKQ, KEY_MILKQ);
	    map.put(KEY_TREATID, KEY_TREATID);
	    map.put(KEY_TREATDT, KEY_TREATDT);
	    map.put(KEY_BASIS, KEY_BASIS);
	    map.put(KEY_PEDNM, KEY_PEDNM);
	    map.put(KEY_PEDNO, KEY_PEDNO);
	    map.put(KEY_EID, KEY_EID);
	    map.put(KEY_DEARTAG, KEY_DEARTAG);
	    map.put(KEY_DPEDNM, KEY_DPEDNM);
	    map.put(KEY_DPEDNO, KEY_DPEDNO);
	    map.put(KEY_SEARTAG, KEY_SEARTAG);
	    map.put(KEY_SPEDNM, KEY_SPEDNM);
	    map.put(KEY_SPEDNO, KEY_SPEDNO);
	    map.put(KEY_DTONFARM, KEY_DTONFARM);
	    map.put(KEY_AGEATSRC, KEY_AGEATSRC);
	    map.put(KEY_PURCHPR, KEY_PURCHPR);
	    map.put(KEY_SOURCE, KEY_SOURCE);
	    map.put(KEY_FEED_NAME, KEY_FEED_NAME);
	    map.put(KEY_FEED_QTY, KEY_FEED_QTY);
	    map.put(KEY_FEED_COST, KEY_FEED_COST);
	    map.put(KEY_EID2, KEY_EID2);
	    map.put(KEY_REP1, KEY_REP1);
	    map.put(KEY_REP2, KEY_REP2);
	    map.put(KEY_REP3, KEY_REP3);
	    map.put(KEY_REP4, KEY_REP4);
	    map.put(KEY_REP5, KEY_REP5);
	    map.put(KEY_REP6, KEY_REP6);
	    map.put(KEY_REP7, KEY_REP7);
	    map.put(KEY_REP8, KEY_REP8);
	    map.put(KEY_REP9, KEY_REP9);
	    map.put(KEY_REP10, KEY_REP10);
	    map.put(KEY_REP11, KEY_REP11);
	    map.put(KEY_REP12, KEY_REP12);
	    map.put(KEY_REP13, KEY_REP13);
	    map.put(KEY_REP14, KEY_REP14);
	    map.put(KEY_REP15, KEY_REP15);
	    map.put(KEY_REP16, KEY_REP16);
	    map.put(KEY_REP17, KEY_REP17);
	    map.put(KEY_REP18, KEY_REP18);
	    map.put(KEY_REP19, KEY_REP19);
	    map.put(KEY_REP20, KEY_REP20);
	    map.put(KEY_REP21, KEY_REP21);
	    map.put(KEY_REP22, KEY_REP22);
	    map.put(KEY_REP23, KEY_REP23);
	    map.put(KEY_REP24, KEY_REP24);
	    map.put(KEY_REP25, KEY_REP25);
	    map.put(KEY_RPT_GROUP, KEY_RPT_GROUP);
	    map.put(KEY_COMMENT, KEY_COMMENT);
	    map.put(KEY_PURCHASE_COMMENT, KEY_PURCHASE_COMMENT);
	    // Because the joins are LEFT JOINs, these two columns are null for an animal whose gid or
	    // treat_id matches no row.
	    map.put("group_name", "group_name");
	    map.put(BovineDeadstockAdapter.KEY_DESCRIPTION, 
	    		BovineDeadstockAdapter.KEY_DESCRIPTION);
		map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
		return map;
	}

	// ====================================================================================
	// Methods
	// ====================================================================================
	
	/**
	 * Constructor
	 * @param context 
	 */
	public BovineLivestockAdapter(Context context) {  
		mBovineLivestockOpenHelperOne = new BovineLivestockOpenHelperOne(context);
		mBovineLivestockOpenHelperTwo = new BovineLivestockOpenHelperTwo(context);
		mBovineLivestockOpenHelperThree = new BovineLivestockOpenHelperThree(context);
		mBovineLivestockOpenHelperFour = new BovineLivestockOpenHelperFour(context);
		mBovineLivestockOpenHelperFive = new BovineLivestockOpenHelperFive(context);
	}
	
	
	/**
	 * Open the database connection.
	 * @return this
	 */
	public BovineLivestockAdapter open() throws SQLException {
		// Does nothing beyond returning this; the helpers open their files lazily when a query
		// calls getWritableDatabase.
		return this;
	}
	
	
	/**
	 * Get the livestock of the current enterprise matching the selection.
	 * Without a first argument all livestock of the enterprise is returned.
	 * @return The mCursor for requested livestock.
	 */
	public Cursor getMultLivestock(int db, String[] projection, String selection,
			String firstArg, String secondArg, String sortOrder) {
		String where = "";
		String whereArgs[] = null;
		// Three cases decide the WHERE clause. A null firstArg ignores selection and secondArg and
		// keeps only the enterprise test. Otherwise selection must hold one ? for firstArg, or two
		// when secondArg is non-empty, and the enterprise test goes after it so PREFIX binds to
		// the last ?. For example, selection "code LIKE ?", firstArg "%7%" and secondArg "" give
		// "code LIKE ? AND l_enterprise_code = ?" with {"%7%", PREFIX}.
		if (firstArg == null) {
			where = KEY_ENTERPRISE + " = ?";
			String wArgs[] = {DataSignInActivity.PREFIX};
			whereArgs = wArgs;
		}
		else {
			// TextUtils.isEmpty treats null and "" alike, so either one means a selection with a
			// single argument.
			if (TextUtils.isEmpty(secondArg)) {
				where = selection;
				where += " AND " + KEY_ENTERPRISE + " = ?";
				String wArgs[] = {firstArg, DataSignInActivity.PREFIX};
				whereArgs = wArgs;
			} 
			else {
				where = selection; 
				where += " AND " + KEY_ENTERPRISE + " = ?";
				String wArgs[] = {firstArg, secondArg, DataSignInActivity.PREFIX};
				whereArgs = wArgs;
			}
		}
		return query(db, where, whereArgs, projection, sortOrder);
	}
	
	/**
	 * Get the union of a livestock query using both code and eartag as match fields
	 */
	public Cursor getUnionLivestock(int db, String[] projection, String code, 
			String eartag, String sortOrder) {
		// Each subquery carries its own enterprise test, because UNION combines two independent
		// SELECTs and a WHERE on one does not filter the other.
		String[] uSelection = {"code LIKE ? AND " + 
				KEY_ENTERPRISE + " = ?", 
				"eartag LIKE ? AND " + 
				KEY_ENTERPRISE + " = ?"};
		// Arguments follow the placeholders from left to right across both subqueries: code "12"
		// and eartag "UK" bind as {"%12%", PREFIX, "%UK%", PREFIX}, so each is a substring match.
		// A null code or eartag is concatenated as the text null, giving the pattern "%null%".
		String[] uSelectionArgs = {"%" + code + "%", DataSignInActivity.PREFIX,
				"%" + eartag + "%", DataSignInActivity.PREFIX};
		return unionQuery(db, uSelection, uSelectionArgs, projection, sortOrder);
	}

	/**
	 * Get all livestock query using supplied filter arguments
	 */
	public Cursor getAllLivestock(int db, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) {
		// Passes the selection and its arguments through unchanged, with no enterprise restriction
		// added.
		return query(db, selection, selectionArgs, projection, sortOrder);
	}
	/**
	 * Get the livestock information.
	 * @return The mCursor for requested livestock.
	 */
	public Cursor getLivestock(int db, Uri uri, String[] projection) {
		String rowId = uri.getLastPathSegment();
		// Qualified with the table name because the joined groups and bovine_deadstock tables also
		// have an _id column, which an unqualified _id would make ambiguous.
		String where = "bovine_livestock._id = ?";
		String whereArgs[] = {rowId};
		return query(db, where, whereArgs, projection, null);
	}
	
	
	/**
	 * Pass the UNION query request to the sql tables.
	 * @return The mCursor for requested status information.
	 */
	private Cursor unionQuery(int db, String[] selection, String[] selectionArgs,
			String[] projection, String sortOrder) {
		SQLiteQueryBuilder mQueryBuilder = new SQLiteQueryBuilder();
		// The LEFT JOINs keep each livestock row even when gid or treat_id matches nothing; this
		// is the same join string as in query.
		mQueryBuilder.setTables(TABLE_NAME + " LEFT JOIN groups ON " +
				KEY_GROUPID + " = groups._id" + 
				" LEFT JOIN " + BovineDeadstockAdapter.TABLE_NAME + " ON " + 
				KEY_TREATID + " = " + 
				BovineDeadstockAdapter.TABLE_NAME + "._id");
		mQueryBuilder.setProjectionMap(mColumnMap);
		Cursor mCursor = null;
		String[] subQueries = new String[selection.length];
		// buildQuery only renders SQL text, leaving the ? placeholders unbound and adding no ORDER
		// BY, since SQLite allows a sort only after the last UNION member; rawQuery binds the
		// arguments later.
		for (int i = 0; i < selection.length; i++) {
			subQueries[i] = mQueryBuilder.buildQuery(projection, selection[i]
					, null, null, null, null, null);
		}
		// Only the first two subqueries are combined, so selection needs at least two entries.
		// UNION drops duplicate rows, so an animal matching both code and eartag appears once, and
		// the ORDER BY sorts the combined result; sortOrder is appended as given, so it must name
		// result columns.
		String unionQuery = subQueries[0] + " UNION " + subQueries[1] + 
				" ORDER BY " + sortOrder;
		// There is no case for numbers outside 1 to 5, so mCursor stays null and null is returned.
		switch (db) {
		case 1:
			mCursor = mBovineLivestockOpenHelperOne.getWritableDatabase()
				.rawQuery(unionQuery, selectionArgs);
			break;
		case 2:
			mCursor = mBovineLivestockOpenHelperTwo.getWritableDatabase()
				.rawQuery(unionQuery, selectionArgs);
			break;
		case 3:
			mCursor = mBovineLivestockOpenHelperThree.getWritableDatabase()
				.rawQuery(unionQuery, selectionArgs);
			break;
		case 4:
			mCursor = mBovineLivestockOpenHelperFour.getWritableDatabase()
				.rawQuery(unionQuery, selectionArgs);
			break;
		case 5:
			mCursor = mBovineLivestockOpenHelperFive.getWritableDatabase()
				.rawQuery(unionQuery, selectionArgs);
			break;
		}
		if (mCursor == null)
			return null;
		else if (!mCursor.moveToFirst()) {
			mCursor.close();
			return null;
		}
		return mCursor;
	}
	
	/**
	 * Pass the query request to the sql tables.
	 * @return The mCursor for requested status information.
	 */
	private Cursor query(int db, String selection, String[] selectionArgs,
			String[] projection, String sortOrder) {
		// A fresh SQLiteQueryBuilder is built on each call, so no table or projection settings
		// carry over between queries.
		SQLiteQueryBuilder mQueryBuilder = new SQLiteQueryBuilder();
		mQueryBuilder.setTables(TABLE_NAME + " LEFT JOIN groups ON " +
				KEY_GROUPID + " = groups._id" + 
				" LEFT JOIN " + BovineDeadstockAdapter.TABLE_NAME + " ON " + 
				KEY_TREATID + " = " + 
				BovineDeadstockAdapter.TABLE_NAME + "._id");
		mQueryBuilder.setProjectionMap(mColumnMap);
		Cursor mCursor = null;
		// The number chooses the database file; each helper is used through getWritableDatabase
		// even for reads, which opens the file on first use.
		switch (db) {
		case 1:
			mCursor = mQueryBuilder.query(mBovineLivestockOpenHelperOne.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 2:
			mCursor = mQueryBuilder.query(mBovineLivestockOpenHelperTwo.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 3:
			mCursor = mQueryBuilder.query(mBovineLivestockOpenHelperThree.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 4:
			mCursor = mQueryBuilder.query(mBovineLivestockOpenHelperFour.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 5:
			mCursor = mQueryBuilder.query(mBovineLivestockOpenHelperFive.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		}
		// Same rule as unionQuery: null for no rows or an unknown db number, otherwise a cursor
		// already on its first row.
		if (mCursor == null)
			return null;
		else if (!mCursor.moveToFirst()) {
			mCursor.close();
			return null;
		}
		return mCursor;
	}

}
