package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class DescriptionAdapter
{
	/**
	 * These are static, so each new adapter replaces the helpers used by all earlier ones.
	 */
	private static DescriptionOpenHelperOne mDescriptionOpenHelperOne;
	private static DescriptionOpenHelperTwo mDescriptionOpenHelperTwo;
	private static DescriptionOpenHelperThree mDescriptionOpenHelperThree;
	private static DescriptionOpenHelperFour mDescriptionOpenHelperFour;
	private static DescriptionOpenHelperFive mDescriptionOpenHelperFive;
	
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	
	static final String TABLE_NAME = "description";
	static final String KEY_ROWID = "_id";
	static final String KEY_DES_USE = "des_use";
	static final String KEY_DES_DESC = "des_desc";
	static final String KEY_DES_DESC_CODE = "des_desc_code";
	
	/**
	 * Builds a map for all columns that may be requested, which will be given to the
	 * SQLiteQueryBuilder. This is a good way to define aliases for column names, but must include
	 * all columns, even if the value is the key.
	 */
	private static HashMap<String, String> buildColumnMap() 
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_ROWID, KEY_ROWID);
		map.put(KEY_DES_USE, KEY_DES_USE);
		map.put(KEY_DES_DESC, KEY_DES_DESC);
		map.put(KEY_DES_DESC_CODE, KEY_DES_DESC_CODE);
		map.put(KEY_ROWID, KEY_ROWID);
		
		return map;
	}
	
	/**
	 * Queries the description table of the chosen database (1 to 5).
	 * 
	 * @param database number of the database to query
	 * @param selection the selection
	 * @param selectionArgs values for the selection
	 * @param columns columns to return or null for all columns
	 * @param sortOrder order of the sort
	 * @return a cursor set based on selection and columns, or null if there are no rows
	 */
	private Cursor query(int database, String selection, String[] selectionArgs, String[] columns, String sortOrder)
	{
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		
		builder.setProjectionMap(mColumnMap);
		Cursor cursor = null;
		// Numbers outside 1 to 5 match no case. The cursor stays null and the method returns null,
		// just as it does for an empty result.
		switch (database)
		{
		case 1:
			// The first call opens the file, creating it if missing; later calls reuse the open
			// handle.
			cursor = builder.query(mDescriptionOpenHelperOne.getWritableDatabase(),
				columns, selection, selectionArgs, null, null, 
				sortOrder);
			break;
		case 2:
			cursor = builder.query(mDescriptionOpenHelperTwo.getWritableDatabase(),
					columns, selection, selectionArgs, null, null, 
					sortOrder);
			break;
		case 3:
			cursor = builder.query(mDescriptionOpenHelperThree.getWritableDatabase(),
					columns, selection, selectionArgs, null, null, 
					sortOrder);
			break;
		case 4:
			cursor = builder.query(mDescriptionOpenHelperFour.getWritableDatabase(),
					columns, selection, selectionArgs, null, null, 
					sortOrder);
			break;
		case 5:
			cursor = builder.query(mDescriptionOpenHelperFive.getWritableDatabase(),
					columns, selection, selectionArgs, null, null, 
					sortOrder);
			break;
		}

		// Null covers a bad database number as well as no matching rows. A returned cursor is on
		// its first row, and the caller must close it.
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
	 * Looks up one row by id in the chosen database.
	 */
	public Cursor getDescription(int database, Uri uri, String[] columns) 
	{
		// A uri ending in /42 selects row 42. A uri with no path segments gives a null id.
		String rowId = uri.getLastPathSegment();
		String selection = KEY_ROWID + " = ?";
		// The id is bound as an argument rather than spliced into the SQL.
		String[] selectionArgs = new String[] {rowId};
		
		return query(database, selection, selectionArgs, columns, null);
	}
	
	/**
	 * Get descriptions based on a selection, selection args, if desired specific
	 * columns, and a sort order.
	 * 
	 * @param database number of the database to query
	 * @param columns columns to return or null for all columns
	 * @param selection the selection
	 * @param selectionArgs values for the selection
	 * @param sortOrder order of the sort
	 * @return a cursor to the matching rows, or null if there are none
	 */
	public Cursor getMultDescription(int database, String[] columns, String selection, String[] selectionArgs, String sortOrder) 
	{	
		return query(database, selection, selectionArgs, columns, sortOrder);
	}

	public DescriptionAdapter(Context context) 
	{
		// Database number n maps to the nth helper, so 1 means database_one.db. Files two to five
		// share their names with Database2 to Database5.
		mDescriptionOpenHelperOne = new DescriptionOpenHelperOne(context);
		mDescriptionOpenHelperTwo = new DescriptionOpenHelperTwo(context);
		mDescriptionOpenHelperThree = new DescriptionOpenHelperThree(context);
		mDescriptionOpenHelperFour = new DescriptionOpenHelperFour(context);
		mDescriptionOpenHelperFive = new DescriptionOpenHelperFive(context);
	}
	
	/**
	 * Does nothing; the helpers open their files lazily on the first query.
	 */
	public DescriptionAdapter open() throws SQLException 
	{
		return this;
	}
	
		
	private static class DescriptionOpenHelperOne extends SQLiteOpenHelper 
	{			
		//  Database version number.
		static final int DATABASE_VERSION = 1;
		
		//  Database Name
		static final String DATABASE_NAME_1 = "database_one.db";			
		
		public DescriptionOpenHelperOne(Context context) 
		{
			super(context, DATABASE_NAME_1, null, DATABASE_VERSION);
		}
		
		/**
		 * Creates no tables, so each file must already hold a description table before it is
		 * queried.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
		}

		/**
		 * Runs only if DATABASE_VERSION is raised, and even then it changes nothing in the file.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
		    onCreate(db);
		}
	}
	
	private static class DescriptionOpenHelperTwo extends SQLiteOpenHelper 
	{			
		//  Database version number.
		static final int DATABASE_VERSION = 1;
		
		//  Database Name
		static final String DATABASE_NAME_2 = "database_two.db";			
		
		public DescriptionOpenHelperTwo(Context context) 
		{
			super(context, DATABASE_NAME_2, null, DATABASE_VERSION);
		}
		
		/**
		 * Creates no tables, so each file must already hold a description table before it is
		 * queried.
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
	
	private static class DescriptionOpenHelperThree extends SQLiteOpenHelper 
	{			
		//  Database version number.
		static final int DATABASE_VERSION = 1;
		
		//  Database Name
		static final String DATABASE_NAME_3 = "database_three.db";			
		
		public DescriptionOpenHelperThree(Context context) 
		{
			super(context, DATABASE_NAME_3, null, DATABASE_VERSION);
		}
		
		/**
		 * Creates no tables, so each file must already hold a description table before it is
		 * queried.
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
	
	private static class DescriptionOpenHelperFour extends SQLiteOpenHelper 
	{			
		//  Database version number.
		static final int DATABASE_VERSION = 1;
		
		//  Database Name
		static final String DATABASE_NAME_4 = "database_four.db";			
		
		public DescriptionOpenHelperFour(Context context) 
		{
			super(context, DATABASE_NAME_4, null, DATABASE_VERSION);
		}
		
		/**
		 * Creates no tables, so each file must already hold a description table before it is
		 * queried.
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
	
	private static class DescriptionOpenHelperFive extends SQLiteOpenHelper 
	{			
		//  Database version number.
		static final int DATABASE_VERSION = 1;
		
		//  Database Name
		static final String DATABASE_NAME_5 = "database_five.db";			
		
		public DescriptionOpenHelperFive(Context context) 
		{
			super(context, DATABASE_NAME_5, null, DATABASE_VERSION);
		}
		
		/**
		 * Creates no tables, so each file must already hold a description table before it is
		 * queried.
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
