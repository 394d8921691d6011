package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.HashMap;

public class EidAdapter
{
	/**
	 * Static, so each new adapter replaces the helper used by all earlier ones.
	 */
	private static EidOpenHelper mEidOpenHelper;
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	/**
	 * This table is created only by EIDDatabase.openDatabase. This adapter's helper creates
	 * nothing.
	 */
	static final String TABLE_NAME = "eid";
	// Row Number
	static final String KEY_ROWID = "_id";
	// Database number
	static final String KEY_DATABASE = "database";
	// EID
	static final String KEY_EID = "eid";	
	// Group
	static final String KEY_GROUP = "eid_group";
	// Date-Time
	static final String KEY_DATETIME = "eid_date_time";
	
	/**
	 * Builds a map for all columns that may be requested, which will be given to the
	 * SQLiteQueryBuilder. This is a good way to define aliases for column names, but must include
	 * all columns, even if the value is the key.
	 */
	private static HashMap<String, String> buildColumnMap() 
	{
		HashMap<String, String> map = new HashMap<String, String>();

		map.put(KEY_ROWID, KEY_ROWID);
		
		map.put(KEY_DATABASE, KEY_DATABASE);
		map.put(KEY_EID, KEY_EID);
		map.put(KEY_GROUP, KEY_GROUP);
		map.put(KEY_DATETIME, KEY_DATETIME);

		map.put(KEY_ROWID, KEY_ROWID);
		
		return map;
	}
	
	/**
	 * Queries the eid table.
	 * 
	 * @param selection the selection
	 * @param selectionArgs values for the selection
	 * @param columns columns to return or null for all columns
	 * @param sortOrder order of the sort
	 * @return a cursor set based on selection and columns, or null if there are no rows
	 */
	private Cursor query(String selection, String[] selectionArgs, String[] columns, String sortOrder)
	{
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		
		builder.setProjectionMap(mColumnMap);
		Cursor cursor = builder.query(mEidOpenHelper.getWritableDatabase(),
				columns, selection, selectionArgs, null, null, 
				sortOrder);
		
		// Null means either no cursor or no matching rows. Otherwise the cursor is already on the
		// first row and the caller must close it.
		if (cursor == null) 
		{
			return null;
		} 
		else if (!cursor.moveToFirst()) 
		{
			cursor.close();
			return null;
		}
		return cursor;
	}
	
	/**
	 * Get EIDs based on a selection, selection args, if desired specific
	 * columns, and a sort order.
	 * 
	 * @param columns columns to return or null for all columns
	 * @param selection the selection
	 * @param selectionArgs values for the selection
	 * @param sortOrder order of the sort
	 * @return a cursor to the matching rows, or null if there are none
	 */
	public Cursor getMultEids(String[] columns, String selection, String[] selectionArgs, String sortOrder) 
	{	
		// Columns come first here but third in query, so keep the argument order straight.
		return query(selection, selectionArgs, columns, sortOrder);
	}
	
	public EidAdapter(Context context) 
	{
		mEidOpenHelper = new EidOpenHelper(context);
	}
	
	/**
	 * Does nothing; the helper opens the file lazily on the first query.
	 */
	public EidAdapter open() throws SQLException 
	{
		return this;
	}
	
	private static class EidOpenHelper extends SQLiteOpenHelper 
	{		
		//  Database Name
		static final String DATABASE_NAME = "eid_database.db";
			
		//  Database version number.
		static final int DATABASE_VERSION = 1;
				
		public EidOpenHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Creates no tables; querying a file without the eid table fails.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
		    onCreate(db);
		}
	}
}
