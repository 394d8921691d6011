/*
 * Reads rows of the user_settings table, which holds name and value pairs, from
 * user_settings_database.db. The constructor stores a helper in a static field. getUserSettings
 * passes the caller's projection, selection and sort to a query builder, which returns a cursor on
 * its first row, or null when nothing matches.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import java.util.HashMap;

public class UserSettingsAdapter {

	static final String KEY_PARAM_NAME = "param_name";
	static final String KEY_PARAM_VALUE = "param_value";
	static final String PARAM_IP_ADDRESS = "ip_address";
	static final String TABLE_NAME = "user_settings";
	
	private static final HashMap<String,String> mColumnMap = buildColumnMap();
	/**
	 * Static, so each new adapter replaces the helper used by all instances.
	 */
	private static UserSettingsOpenHelper mUserSettingsOpenHelper;

	/*
	 * Build a hashmap for building the query
	 */
	private static HashMap<String, String> buildColumnMap(){
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put(KEY_PARAM_NAME, KEY_PARAM_NAME);
		map.put(KEY_PARAM_VALUE, KEY_PARAM_VALUE);
		// The table's key is param_name and it has no _id column, so a request for _id selects
		// param_name under the name _id.
		map.put(BaseColumns._ID, KEY_PARAM_NAME + " AS " + BaseColumns._ID);
		
		return map;
	}

	/**
	 * onCreate builds nothing, so the table must already exist in the file. UserSettingsDatabase
	 * creates it in a file of the same name.
	 */
	private static class UserSettingsOpenHelper extends SQLiteOpenHelper {
		
		public UserSettingsOpenHelper(Context context) {
			super(context, "user_settings_database.db", null, 1);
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
	private Cursor query(String selection, String[] selectionArgs, 
			String[] projectionIn, String sortOrder) {
		
		Cursor c = null;
				
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		qb.setProjectionMap(mColumnMap);
		
		c = qb.query(mUserSettingsOpenHelper.getWritableDatabase(), projectionIn, selection, selectionArgs, null, null, sortOrder);
		
		// An empty result is closed and turned into null, so callers only test for null. Otherwise
		// the cursor is already on its first row.
		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				c = null;
			}
		}
		
		return c;		
	}	
	
	/*
	 * Query the user_settings table for the data
	 */
	public Cursor getUserSettings(String[] projection, String selection, String[] selectionArgs, String field) {
		
		// field is used as the sort order.
		return query(selection, selectionArgs, projection, field);
	}	

	public UserSettingsAdapter(Context context) {
		mUserSettingsOpenHelper = new UserSettingsOpenHelper(context);		
	}
	
	public UserSettingsAdapter open() throws SQLException {
		return this;
	}

}
