/*
 * Makes sure the user settings database file exists and holds the user_settings table with a
 * default ip_address entry. If the file is missing, the constructor creates it through the helper.
 * It then opens a second handle on the same path, kept in a static field, to create the table and
 * insert the default row. close shuts both handles.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class UserSettingsDatabase {

	public static final String DATABASE_NAME = "user_settings_database.db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Absolute path of the app's databases folder. The helper receives the full file path, so it
	 * and openDatabase use the same file.
	 */
	public static final String DATA_PATH = Environment.getDataDirectory() + "/data/uk.co.zaltarex.launcher/databases//";
	
    private static SQLiteDatabase mSqDb;	
    DatabaseHelper mHelper = null;
    
	public UserSettingsDatabase(Context context) {
		
        mHelper = new DatabaseHelper(context);
        
        // createDatabase is declared to throw IOException, which is turned into an Error here.
        try {
      	  mHelper.createDatabase();
        } catch (IOException e) {
      	  throw new Error("Unable to create database");
        }    
        
        mHelper.openDatabase();       
	}
	
	public void close() {
		if (mHelper != null)
			mHelper.close();		
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATA_PATH + DATABASE_NAME, null, DATABASE_VERSION);
		}

		public void createDatabase() throws IOException{
			  
			 boolean dbExist = checkDatabase();	
			 
			 // getWritableDatabase creates the file when it is missing. onCreate adds nothing, so
			 // the table comes from openDatabase.
			 if (!dbExist) {			 
				this.getWritableDatabase();
			 }
	
		}

	  	/**
	     * Check if the database file already exists.
	     * @return true if it exists, false if it doesn't
	     */
		private boolean checkDatabase() {

			File dbFile = new File(DATA_PATH + DATABASE_NAME);
			
			return dbFile.exists();
		}
		
		@Override
		public synchronized void close() {
			
			// mSqDb is static, so closing through any helper closes the handle opened by the most
			// recent openDatabase.
			if(mSqDb != null)
			    mSqDb.close();
	
			super.close();
	
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
		
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
		public void openDatabase() throws SQLException{
			
			mSqDb = SQLiteDatabase.openDatabase(DATA_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			
		    String CreateUserTableQuery = "CREATE TABLE IF NOT EXISTS "+ 
		    		UserSettingsAdapter.TABLE_NAME +
		    		" (" + UserSettingsAdapter.KEY_PARAM_NAME + " PRIMARY KEY, "
		    		+ UserSettingsAdapter.KEY_PARAM_VALUE + ")";
		    
		    // IF NOT EXISTS lets this run on every construction without failing once the table is
		    // there.
		    mSqDb.execSQL(CreateUserTableQuery);
			
	    	ContentValues cv = new ContentValues();
	    	// default IP address setting
	    	cv.put(UserSettingsAdapter.KEY_PARAM_NAME, UserSettingsAdapter.PARAM_IP_ADDRESS);
	    	cv.put(UserSettingsAdapter.KEY_PARAM_VALUE, "");
		    
			// param_name is the primary key, so on later runs this insert meets an existing
			// ip_address row. insert does not throw on that conflict; it returns -1 and leaves the
			// stored value unchanged.
			mSqDb.insert(UserSettingsAdapter.TABLE_NAME, null, cv);

		}		

	}

}
