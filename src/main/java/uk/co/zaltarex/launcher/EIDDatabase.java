/*
 * Prepares eid_database.db and makes sure its eid table exists. Construction creates the file
 * through the helper when it is missing, then openDatabase opens it read-write into a static
 * handle and runs CREATE TABLE IF NOT EXISTS. This means every construction is safe to repeat on
 * an existing file: the table and its rows stay. Column names come from EidAdapter's constants, so
 * that adapter's projection map matches this schema. close shuts the static handle and the helper.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class EIDDatabase{
	
	public static final String DATA_PATH = Environment.getDataDirectory() + "/data/uk.co.zaltarex.launcher/databases//";
	
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "eid_database.db";
		
	private static SQLiteDatabase mSqDb;
	DatabaseHelper mHelper = null;

	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATA_PATH + DATABASE_NAME, null, DATABASE_VERSION);
		}
			
		public void createDatabase() throws IOException
		{		 
			boolean dbExist = checkDatabase();
	 
			if (dbExist)
				return;
	 
			//Opening the database creates an empty one at DATA_PATH
			getWritableDatabase();
		}
	 
		private boolean checkDatabase() 
		{
			File dbFile = new File(DATA_PATH + DATABASE_NAME);
			return dbFile.exists();
		}
	 
		public void openDatabase() throws SQLException
		{
			mSqDb = SQLiteDatabase.openDatabase(DATA_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			
			// The four data columns are declared without a type, so SQLite gives them no type
			// affinity. The UNIQUE clause over eid, group and database uses ON CONFLICT ABORT:
			// inserting a row that repeats all three aborts that statement and keeps the earlier
			// row. For example, a second row with eid X, group G and database 2 fails.
			String createTableEidIndex = "CREATE TABLE IF NOT EXISTS eid (" +
					EidAdapter.KEY_ROWID + " integer primary key autoincrement, " +
					EidAdapter.KEY_DATABASE + ", " +
					EidAdapter.KEY_EID  + ", " +					
					EidAdapter.KEY_GROUP  + ", " +
					EidAdapter.KEY_DATETIME  + " , UNIQUE(" + EidAdapter.KEY_EID + ", " + EidAdapter.KEY_GROUP + ", " + EidAdapter.KEY_DATABASE + ")" + " ON CONFLICT ABORT)";
			
			mSqDb.execSQL(createTableEidIndex);
		}
		

		@Override
		public synchronized void close() {
			if(mSqDb != null)
				mSqDb.close();
			super.close();
		}
	
		@Override
		public void onCreate(SQLiteDatabase arg0) {
			
		}
	
	
		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
			// Do nothing.
		}
	}
	
	public EIDDatabase(Context ctx)
	{	
		mHelper = new DatabaseHelper(ctx);
		
		try {
			mHelper.createDatabase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		mHelper.openDatabase();
	}
	
	public void close() {
		if (mHelper != null) {
			mHelper.close();
		}
	}
}
