package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.HashMap;

public class DatasetAdapter
{

	/**
	 * Static, so each new adapter replaces the helper used by all earlier ones.
	 */
	private static DatasetOpenHelper mDatasetOpenHelper;
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	
	
	//  Table Name.
	static final String TABLE_NAME = "dataset";

	//  Column Names.	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DATASET_DESC = "dataset_description";	
	public static final String KEY_TOTAL_DB_NAME = "total_database_name";
	public static final String KEY_NAID = "naid";	

	
	
	/**
	 * Builds a map for all columns that may be requested, which will be given to the
	 * SQLiteQueryBuilder. This is a good way to define aliases for column names, but must include
	 * all columns, even if the value is the key.
	 */
	private static HashMap<String, String> buildColumnMap() 
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
		// This column resolves through the join to the enterprise table. It is unqualified, so a
		// same-named column in dataset would make it ambiguous.
		map.put(EnterpriseAdapter.KEY_APP_TYPE, EnterpriseAdapter.KEY_APP_TYPE);
		
		map.put(KEY_DATASET_DESC, KEY_DATASET_DESC);		
		map.put(KEY_TOTAL_DB_NAME, KEY_TOTAL_DB_NAME);
		map.put(KEY_NAID, KEY_NAID);		
		
		map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);

		return map;
	}
	
	public DatasetAdapter(Context context) 
	{
		mDatasetOpenHelper = new DatasetOpenHelper(context);
	}
	
	public DatasetAdapter open() throws SQLException 
	{
		return this;
	}	
			
	private Cursor query(String selection, String[] selectionArgs, String[] columns, String sortOrder)
	{
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// LEFT JOIN keeps datasets that have no enterprise rows; their enterprise columns come
		// back null.
		builder.setTables(TABLE_NAME + " LEFT JOIN " + EnterpriseAdapter.TABLE_NAME + " ON " + TABLE_NAME + "." + KEY_ROWID + " = " + EnterpriseAdapter.KEY_DATASET_ID);
		// One dataset joined to several enterprise rows can repeat identical projected rows;
		// DISTINCT collapses them.
		builder.setDistinct(true);
		  
		builder.setProjectionMap(mColumnMap);
		Cursor cursor = builder.query(mDatasetOpenHelper.getWritableDatabase(),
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

	private static class DatasetOpenHelper extends SQLiteOpenHelper 
	{
			
		//  Control Database
		static final String DATABASE_NAME = "control_database.db";
		
		//  Database version number.
		static final int DATABASE_VERSION = 1;
		
		public DatasetOpenHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Creates no tables, so the dataset and enterprise tables must already be in the file.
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
		
	
	/**
	 * Get datasets based on a selection, selection args, if desired specific
	 * columns, and a sort order.
	 * 
	 * @param selection the selection
	 * @param selectionArgs values for the selection
	 * @param columns columns to return or null for all columns
	 * @param sortOrder order of the sort
	 * @return a cursor to the matching rows, or null if there are none
	 */
	public Cursor getMultDataset(String selection, String[] selectionArgs, String[] columns, String sortOrder) 
	{	
		return query(selection, selectionArgs, columns, sortOrder);
	}
}
