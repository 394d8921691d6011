/*
 * Ensures the SQLite file database_two.db exists in the app's databases directory and keeps a
 * read-write handle to it. The constructor first runs createDatabase, which has the helper create
 * an empty file only when none is there. It then runs openDatabase, which opens that file a second
 * time directly and stores the handle in a static field. close releases both the direct handle and
 * the helper's own connection.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class Database2{
	
	public static final String DATA_PATH = Environment.getDataDirectory() + "/data/uk.co.zaltarex.launcher/databases//";
	
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "database_two.db";
		
	/**
	 * Static, so all Database2 instances share one handle: building another instance replaces it,
	 * and close on any instance closes the one opened last.
	 */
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
	 
		@Override
		public void onCreate(SQLiteDatabase arg0) {
			
		}

		public void openDatabase() throws SQLException
		{
			mSqDb = SQLiteDatabase.openDatabase(DATA_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}
		

		@Override
		public synchronized void close() {
			if(mSqDb != null)
				mSqDb.close();
			super.close();
		}
	
	
		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
			// Do nothing.
		}
	}
	
	public Database2(Context ctx)
	{	
		mHelper = new DatabaseHelper(ctx);
		
		try {
			mHelper.createDatabase();
		} catch (IOException e) {
			// An IOException becomes an unchecked Error, so construction either ends with the file
			// open or fails outright.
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
