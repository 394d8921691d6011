package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

/**
 * Batchnos
 * 
 */
public class BatchnoAdapter {

	// The index (key) column name for use in where clauses.
	static final String KEY_ROWID = "_id";
	static final String KEY_DSID = "dsid";
	static final String KEY_BATCHNO = "batch_no";
	
	/**
	 * Columns used in select
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	/**
	 * Column projection map used for select
	 * 
	 * @return Map of columns
	 */
	private static HashMap<String, String> buildColumnMap() {

		// Build a map for all columns that may be required. This is used by SQL
		// to get the column from the appropriate table
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_ROWID, KEY_ROWID);
		map.put(KEY_DSID, KEY_DSID);
		map.put(KEY_BATCHNO, KEY_BATCHNO);
		map.put(KEY_ROWID, KEY_ROWID);

		return map;
	}

	// An instance of each of the Database Helpers, one per database
	private static BatchnoOpenHelperOne mBatchnoOpenHelperOne;
	private static BatchnoOpenHelperTwo mBatchnoOpenHelperTwo;
	private static BatchnoOpenHelperThree mBatchnoOpenHelperThree;
	private static BatchnoOpenHelperFour mBatchnoOpenHelperFour;
	private static BatchnoOpenHelperFive mBatchnoOpenHelperFive;

	// Table name in database
	static final String TABLE_NAME = "batchno";

	private static class BatchnoOpenHelperOne extends SQLiteOpenHelper {

		/**
		 * Constructs a new instance of builder and calls constructor of base
		 * class
		 * 
		 * @param context
		 */
		public BatchnoOpenHelperOne(Context context) {
			// One helper per database file; the switch in query maps database 1 to 5 onto these
			// helpers.
			super(context, "database_one.db", null, 1);
		}

		/**
		 * Empty because the batchno table is created elsewhere. Opening a new file through this
		 * helper therefore leaves it without the table.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Table not created here

		}

		/**
		 * Nothing to upgrade; tables are not managed here
		 * 
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.
		 * database .sqlite.SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Delegates to the empty onCreate, so a version change alters nothing in the schema.
			onCreate(db);
		}
	}
	
	
	
	private static class BatchnoOpenHelperTwo extends SQLiteOpenHelper {

		/**
		 * Constructs a new instance of builder and calls constructor of base
		 * class
		 * 
		 * @param context
		 */
		public BatchnoOpenHelperTwo(Context context) {
			super(context, "database_two.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Table not created here

		}

		/**
		 * Nothing to upgrade; tables are not managed here
		 * 
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.
		 * database .sqlite.SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			onCreate(db);
		}
	}
	
	private static class BatchnoOpenHelperThree extends SQLiteOpenHelper {

		/**
		 * Constructs a new instance of builder and calls constructor of base
		 * class
		 * 
		 * @param context
		 */
		public BatchnoOpenHelperThree(Context context) {
			super(context, "database_three.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Table not created here

		}

		/**
		 * Nothing to upgrade; tables are not managed here
		 * 
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.
		 * database .sqlite.SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			onCreate(db);
		}
	}
	
	private static class BatchnoOpenHelperFour extends SQLiteOpenHelper {

		/**
		 * Constructs a new instance of builder and calls constructor of base
		 * class
		 * 
		 * @param context
		 */
		public BatchnoOpenHelperFour(Context context) {
			super(context, "database_four.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Table not created here

		}

		/**
		 * Nothing to upgrade; tables are not managed here
		 * 
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.
		 * database .sqlite.SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			onCreate(db);
		}
	}
	
	
	private static class BatchnoOpenHelperFive extends SQLiteOpenHelper {

		/**
		 * Constructs a new instance of builder and calls constructor of base
		 * class
		 * 
		 * @param context
		 */
		public BatchnoOpenHelperFive(Context context) {
			super(context, "database_five.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Table not created here

		}

		/**
		 * Nothing to upgrade; tables are not managed here
		 * 
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.
		 * database .sqlite.SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			onCreate(db);
		}
	}
	
	
	
	// query adapter
	private Cursor query(int database, String selection, String[] selectionArgs,
			String[] columns, String sortOrder) {
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		builder.setProjectionMap(mColumnMap);
		
		/* query the helper of the requested database; an unknown database
		 * leaves the cursor null
		 */
		
		Cursor cursor1 = null;
		
		// Any database number outside 1 to 5 matches no case, and the method returns null.
		switch (database) {
		case 1:
			// getWritableDatabase opens the file, creating it if it does not exist, even though
			// only a read is done.
			cursor1 = builder.query(mBatchnoOpenHelperOne.getWritableDatabase(), columns,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case 2:
			cursor1 = builder.query(mBatchnoOpenHelperTwo.getWritableDatabase(), columns,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case 3:
			cursor1 = builder.query(mBatchnoOpenHelperThree.getWritableDatabase(), columns,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case 4:
			cursor1 = builder.query(mBatchnoOpenHelperFour.getWritableDatabase(), columns,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case 5:
			cursor1 = builder.query(mBatchnoOpenHelperFive.getWritableDatabase(), columns,
					selection, selectionArgs, null, null, sortOrder);
			break;
		}  // end switch
		
		
		// return null if there are no rows
		if (cursor1 != null) {
			// An empty result is closed and null is returned, so callers test for null rather than
			// for an empty cursor. A non-null cursor is already positioned on its first row.
			if (!cursor1.moveToFirst()) {
				cursor1.close();
			} else {
				cursor=cursor1;
			}
		}
		
		return cursor;
		
	}

	public Cursor getBatchno(int database, Uri uri, String[] columns) {
		// The row id comes from the Uri's last segment, e.g. a Uri ending "/7" gives "_id = ?"
		// bound to "7". Binding it as an argument keeps it out of the SQL text.
		String rowId = uri.getLastPathSegment();
		String selection = KEY_ROWID + " = ?";
		String[] selectionArgs = { rowId };

		return query(database, selection, selectionArgs, columns, null);
		
	}
	
	/**
	 * Selection, arguments and sort order pass straight to query, with the same null-on-empty
	 * rule.
	 */
	public Cursor getMultBatchno(int database, String[] col, String selection,
			String[] selectionArgs, String sortorder) {

		// pass on call
		return query(database, selection, selectionArgs, col, sortorder);
	}

	/**
	 * Construct a new instance of BatchnoAdapter
	 * 
	 * @param context
	 *            application context
	 */
	public BatchnoAdapter(Context context) {
		mBatchnoOpenHelperOne = new BatchnoOpenHelperOne(context);
		mBatchnoOpenHelperTwo = new BatchnoOpenHelperTwo(context);
		mBatchnoOpenHelperThree = new BatchnoOpenHelperThree(context);
		mBatchnoOpenHelperFour = new BatchnoOpenHelperFour(context);
		mBatchnoOpenHelperFive = new BatchnoOpenHelperFive(context);
		
	}

	/**
	 * Open the database.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public BatchnoAdapter open() throws SQLException {
		// Nothing to open here; the helpers open their databases when queried
		return this;
	}

}
