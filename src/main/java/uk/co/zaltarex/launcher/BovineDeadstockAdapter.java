/*
 * Reads rows of the bovine_deadstock table from one of five SQLite database files, chosen by a
 * number from 1 to 5. The constructor points five static open helpers at those files. getDeadstock
 * and getMultDeadstock turn their arguments into a selection and hand it to query, which picks the
 * helper by number and runs the query through SQLiteQueryBuilder with an identity column map. The
 * result is a cursor already on its first row, or null when no row matches or the number is
 * outside 1 to 5. The helpers create no tables, so the table must already exist in the chosen
 * file.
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

public class BovineDeadstockAdapter {
	
	static final String KEY_ROWID = "_id";
	
	static final String KEY_TYPE = "ds_type";
	static final String KEY_STOCKFLAG = "stock_flag";
	static final String KEY_QTYFLAG = "qty_flag";
	static final String KEY_BATCHNOFLAG = "batch_no_flag";
	static final String KEY_QTRSFLAG = "quarters_flag";
	static final String KEY_COSTFLAG = "cost_flag";
	static final String KEY_DESCRIPTION = "description";
	static final String KEY_UOM = "usage_uom";
	static final String KEY_ACTIONDS = "action_days";
	static final String KEY_MILKQDS = "milk_q_ds";
	static final String KEY_MEATQDS = "meat_q_ds";
	static final String KEY_USEQTY = "default_qty";
	static final String KEY_MULTQTY = "mult_qty";
	static final String KEY_DAIRYFLAG = "dairy_flag";
	static final String KEY_FOLLOWUP = "follow_up";
	static final String KEY_SEXFLAG = "sex_flag";
		
	/** Table Name */
	public static final String TABLE_NAME = "bovine_deadstock";

	/** Hashmap of resulting Columns from query. */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	/**
	 * These are static, so every adapter shares them, and each new adapter replaces them with
	 * helpers built on its own context; BovineLivestockAdapter opens the same five file names.
	 */
	private static BovineDeadstockOpenHelperOne mBovineDeadstockOpenHelperOne;
	private static BovineDeadstockOpenHelperTwo mBovineDeadstockOpenHelperTwo;
	private static BovineDeadstockOpenHelperThree mBovineDeadstockOpenHelperThree;
	private static BovineDeadstockOpenHelperFour mBovineDeadstockOpenHelperFour;
	private static BovineDeadstockOpenHelperFive mBovineDeadstockOpenHelperFive;
	
	/**
	 * A simple SQL helper class to open the database.
	 */
	private static class BovineDeadstockOpenHelperOne extends SQLiteOpenHelper {
		
		public BovineDeadstockOpenHelperOne(Context context) {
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
	
	private static class BovineDeadstockOpenHelperTwo extends SQLiteOpenHelper {
		
		public BovineDeadstockOpenHelperTwo(Context context) {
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
	
private static class BovineDeadstockOpenHelperThree extends SQLiteOpenHelper {
		
		public BovineDeadstockOpenHelperThree(Context context) {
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

private static class BovineDeadstockOpenHelperFour extends SQLiteOpenHelper {
	
	public BovineDeadstockOpenHelperFour(Context context) {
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

private static class BovineDeadstockOpenHelperFive extends SQLiteOpenHelper {
	
	public BovineDeadstockOpenHelperFive(Context context) {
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
	 * Maps each selectable column to itself, so SQLiteQueryBuilder selects all of these for a null
	 * projection and throws when a projection names a column that is not in the map.
	 */
	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_ROWID, KEY_ROWID);
		map.put(KEY_TYPE, KEY_TYPE);
		map.put(KEY_STOCKFLAG, KEY_STOCKFLAG);
		map.put(KEY_QTYFLAG, KEY_QTYFLAG);
		map.put(KEY_BATCHNOFLAG, KEY_BATCHNOFLAG);
		map.put(KEY_QTRSFLAG, KEY_QTRSFLAG);
		map.put(KEY_COSTFLAG, KEY_COSTFLAG);
		map.put(KEY_DESCRIPTION, KEY_DESCRIPTION);
		map.put(KEY_UOM, KEY_UOM);
		map.put(KEY_ACTIONDS, KEY_ACTIONDS);
		map.put(KEY_MILKQDS, KEY_MILKQDS);
		map.put(KEY_MEATQDS, KEY_MEATQDS);
		map.put(KEY_USEQTY, KEY_USEQTY);
		map.put(KEY_MULTQTY, KEY_MULTQTY);
		map.put(KEY_DAIRYFLAG, KEY_DAIRYFLAG);
		map.put(KEY_FOLLOWUP, KEY_FOLLOWUP);
		map.put(KEY_SEXFLAG, KEY_SEXFLAG);
		map.put(KEY_ROWID, KEY_ROWID);
		return map;
	}

	
	
	/**
	 * Constructor
	 * @param context 
	 */
	public BovineDeadstockAdapter(Context context) {  
		mBovineDeadstockOpenHelperOne = new BovineDeadstockOpenHelperOne(context);
		mBovineDeadstockOpenHelperTwo = new BovineDeadstockOpenHelperTwo(context);
		mBovineDeadstockOpenHelperThree = new BovineDeadstockOpenHelperThree(context);
		mBovineDeadstockOpenHelperFour = new BovineDeadstockOpenHelperFour(context);
		mBovineDeadstockOpenHelperFive = new BovineDeadstockOpenHelperFive(context);
	}
	
	
	/**
	 * Open the database connection.
	 * @return this
	 */
	public BovineDeadstockAdapter open() throws SQLException {
		// Does no work: each helper opens its file lazily through getWritableDatabase inside
		// query, so calling open is optional.
		return this;
	}
	
	
	/**
	 * Get the requested deadstock record.
	 * @return The mCursor for the requested deadstock row.
	 */
	public Cursor getDeadstock(int db, Uri uri, String[] projection) {
		// The last path segment is taken as the row id and bound as a parameter, so a Uri ending
		// in /42 queries "_id = ?" with {"42"}.
		String rowId = uri.getLastPathSegment();
		String where = KEY_ROWID + " = ?";
		String whereArgs[] = {rowId};
		return query(db, where, whereArgs, projection, null);
	}
	
	public Cursor getMultDeadstock(int db, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// A first argument of "null" means the selection has no arguments
		if (selectionArgs[0].equals("null")) {
			selectionArgs = null;
		}
		return query(db, selection, selectionArgs, projection, sortOrder);
	}
	
	
	/**
	 * Pass the query request to the sql table.
	 * @return The mCursor for requested status information.
	 */
	private Cursor query(int db, String selection, String[] selectionArgs,
			String[] projection, String sortOrder) {
		// Stays null when db is outside 1 to 5, because no case matches, and the method then
		// returns null.
		Cursor mCursor = null;
		SQLiteQueryBuilder mQueryBuilder = new SQLiteQueryBuilder();
		mQueryBuilder.setTables(TABLE_NAME);
		mQueryBuilder.setProjectionMap(mColumnMap);
		switch (db) {
		case 1:
			// getWritableDatabase is used even for this read; it opens, or creates, the file on
			// first use and reuses the open database afterwards.
			mCursor = mQueryBuilder.query(mBovineDeadstockOpenHelperOne.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 2:
			mCursor = mQueryBuilder.query(mBovineDeadstockOpenHelperTwo.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 3:
			mCursor = mQueryBuilder.query(mBovineDeadstockOpenHelperThree.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 4:
			mCursor = mQueryBuilder.query(mBovineDeadstockOpenHelperFour.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 5:
			mCursor = mQueryBuilder.query(mBovineDeadstockOpenHelperFive.getWritableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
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

}
