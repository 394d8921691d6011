/*
 * Reads rows of the enterprise table in control_database.db through a projection map. The
 * constructor builds the open helper, and open only returns the adapter. getMultEnterprise hands
 * its selection and columns to query with no sort order. query returns a cursor already moved to
 * its first row, or null when nothing matched.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.HashMap;

public class EnterpriseAdapter 
{
	
	/**
	 * Static, so each new EnterpriseAdapter replaces the helper, and its context, used by every
	 * instance.
	 */
	private static EnterpriseOpenHelper mEnterpriseOpenHelper;
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	//  Table Name.	
	static final String TABLE_NAME = "enterprise";
	
	//  Enterprise Column Names.
	static final String KEY_ROWID = "_id";
	static final String KEY_PREFIX = "prefix";
	/**
	 * DatasetAdapter joins its dataset table to this table on this column and reads app_type, so
	 * renaming either changes that query too.
	 */
	static final String KEY_DATASET_ID = "dataset_id";
	static final String KEY_APP_TYPE = "app_type";
	static final String KEY_ENTERPRISE = "enterprise_name";
	static final String KEY_ENTERPRISE_TYPE = "enterprise_type";
	static final String KEY_LEVEL = "level";
	static final String KEY_PERMISSIONS = "permissions";
	
	
	/**
	 * Builds a map for all columns that may be requested, which will be given to the
	 * SQLiteQueryBuilder. This is a good way to define aliases for column names, but must include
	 * all columns, even if the value is the key.
	 */
	private static HashMap<String, String> buildColumnMap() 
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put(KEY_ROWID, KEY_ROWID);
		map.put(KEY_PREFIX, KEY_PREFIX);
		
		map.put(KEY_DATASET_ID, KEY_DATASET_ID);
		map.put(KEY_APP_TYPE, KEY_APP_TYPE);
		
		map.put(KEY_ENTERPRISE, KEY_ENTERPRISE);
		map.put(KEY_ENTERPRISE_TYPE, KEY_ENTERPRISE_TYPE);
		map.put(KEY_LEVEL, KEY_LEVEL);
		map.put(KEY_PERMISSIONS, KEY_PERMISSIONS);
		
		map.put(KEY_ROWID, KEY_ROWID);
		
		return map;
	}
	
	private Cursor query(String selection, String[] selectionArgs, String[] columns, String sortOrder)
	{
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		  
		// With a map set, a null columns array selects every mapped column, and the builder
		// rejects a requested name that is not a key here.
		builder.setProjectionMap(mColumnMap);
		Cursor cursor = builder.query(mEnterpriseOpenHelper.getWritableDatabase(),
				columns, selection, selectionArgs, null, null, 
				sortOrder);
	    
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
	
	public EnterpriseAdapter(Context context) 
	{
		mEnterpriseOpenHelper = new EnterpriseOpenHelper(context);
	}

	public EnterpriseAdapter open() throws SQLException 
	{
		return this;
	}	
		
	private static class EnterpriseOpenHelper extends SQLiteOpenHelper 
	{
			
		//  Control Database
		static final String DATABASE_NAME = "control_database.db";
		
		//  Database version number.
		static final int DATABASE_VERSION = 1;
		
		public EnterpriseOpenHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
		    // onCreate is empty, so at version 1 an upgrade changes nothing.
		    onCreate(db);
		}
	}
		
	
	public Cursor getMultEnterprise(String selection, String[] selectionArgs, String[] columns) 
	{
		return query(selection, selectionArgs, columns, null);
	}

}
