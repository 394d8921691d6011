/*
 * Opens the SQLite file database_one.db at a fixed path in the launcher's data directory, creating
 * it first if the file is absent. The constructor runs createDatabase, then openDatabase, which
 * keeps its own read-write handle in the static mSqDb. close shuts that handle and then the
 * helper's own. onCreate and onUpgrade do nothing, so a newly created file has no tables.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class Database1 {

    DatabaseHelper mHelper = null;

    public static final int DATABASE_VERSION = 1;
    public static final String DATA_PATH = Environment.getDataDirectory() + "/data/uk.co.zaltarex.launcher/databases//";
    public static final String DATABASE_NAME = "database_one.db";

    /**
     * Static, so all Database1 instances share one handle. A later constructor replaces it, and
     * close on any instance closes the current one.
     */
    private static SQLiteDatabase mSqDb = null;

    public Database1(Context context) {

        mHelper = new DatabaseHelper(context);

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

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {

            super(context, DATA_PATH + DATABASE_NAME, null, DATABASE_VERSION);

        }

        /**
         * If the file is missing, getWritableDatabase creates it at version 1 and calls the empty
         * onCreate. That leaves an empty database that openDatabase can then open.
         */
        public void createDatabase() throws IOException {

            boolean dbExist = checkDatabase();

            if (!dbExist) {

                this.getWritableDatabase();

            }

        }

        private boolean checkDatabase() {

            File dbFile = new File(DATA_PATH + DATABASE_NAME);
            boolean dbExists = dbFile.exists();

            return dbExists;

        }

        public void openDatabase() throws SQLException {

            mSqDb = SQLiteDatabase.openDatabase(DATA_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);

        }

        @Override
        public synchronized void close() {

            if (mSqDb != null) {

                mSqDb.close();

            }

            super.close();

        }


        @Override
        public void onCreate(SQLiteDatabase db) {

            // Do nothing

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Do nothing

        }

    }

}
