/*
 * Makes sure the control database file exists and has the control, dataset and enterprise tables
 * before other code reads it. The constructor first lets SQLiteOpenHelper create an empty file
 * only when none is at DATA_PATH, then opens that file directly into the static mSqDb, adds any
 * missing table and seeds an empty control table; close releases both connections.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Opens control_database.db in the app's data directory. The office server sends this file on a
 * sync, but on a new install nothing has been synced yet, so the control, dataset and enterprise
 * tables are created when missing, with one default control row.
 */
public class ControlDatabase {

	public static final String DATABASE_NAME = "control_database.db";
	public static final int DATABASE_VERSION = 1;
	public static final String DATA_PATH = Environment.getDataDirectory() + "/data/uk.co.zaltarex.launcher/databases//";

	/**
	 * Static, so every ControlDatabase shares one handle: each openDatabase replaces it, and any
	 * close shuts the current one.
	 */
	private static SQLiteDatabase mSqDb;
	DatabaseHelper mHelper = null;

	public ControlDatabase(Context context) {

		mHelper = new DatabaseHelper(context);

		try {
			// Must run before openDatabase, which does not create a missing file.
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

		public void createDatabase() throws IOException {

			if (!checkDatabase()) {
				// The returned handle is unused: the call just makes the file, sets its version to
				// 1 after the empty onCreate, and stays open in the helper until close.
				this.getWritableDatabase();
			}
		}

		private boolean checkDatabase() {

			File dbFile = new File(DATA_PATH + DATABASE_NAME);

			return dbFile.exists();
		}

		/**
		 * Closes the static handle from openDatabase first, then super.close releases any
		 * connection that getWritableDatabase left open.
		 */
		@Override
		public synchronized void close() {

			if (mSqDb != null)
				mSqDb.close();

			super.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		/**
		 * Version checks run only inside getWritableDatabase, which createDatabase calls just when
		 * the file is missing, so a synced file is never upgraded here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		public void openDatabase() throws SQLException {

			// Most columns below have no declared type, so SQLite gives them no affinity and a
			// value keeps the type it was stored with, such as the integer 0 in the default row.
			mSqDb = SQLiteDatabase.openDatabase(DATA_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);

			// IF NOT EXISTS leaves the tables of a synced control database as they are.
			mSqDb.execSQL("CREATE TABLE IF NOT EXISTS " + ControlAdapter.TABLE_NAME + " ("
					+ ControlAdapter.KEY_ROWID + " INTEGER PRIMARY KEY, "
					+ ControlAdapter.KEY_NAME + ", "
					+ ControlAdapter.KEY_PASSWORD + ", "
					+ ControlAdapter.KEY_IPADDRESS + ", "
					+ ControlAdapter.KEY_TOTALAPP + ", "
					+ ControlAdapter.KEY_BOVINE + ", "
					+ ControlAdapter.KEY_FIELD + ", "
					+ ControlAdapter.KEY_CD + ", "
					+ ControlAdapter.KEY_SHEEP + ", "
					+ ControlAdapter.KEY_EID + ", "
					+ ControlAdapter.KEY_PIECE_WORKER + ", "
					+ ControlAdapter.KEY_EXTRA_2 + ", "
					+ ControlAdapter.KEY_EXTRA_3 + ", "
					+ ControlAdapter.KEY_LICENCE + ")");

			mSqDb.execSQL("CREATE TABLE IF NOT EXISTS " + DatasetAdapter.TABLE_NAME + " ("
					+ DatasetAdapter.KEY_ROWID + " INTEGER PRIMARY KEY, "
					+ DatasetAdapter.KEY_DATASET_DESC + ", "
					+ DatasetAdapter.KEY_TOTAL_DB_NAME + ", "
					+ DatasetAdapter.KEY_NAID + ")");

			mSqDb.execSQL("CREATE TABLE IF NOT EXISTS " + EnterpriseAdapter.TABLE_NAME + " ("
					+ EnterpriseAdapter.KEY_ROWID + " INTEGER PRIMARY KEY, "
					+ EnterpriseAdapter.KEY_PREFIX + ", "
					+ EnterpriseAdapter.KEY_DATASET_ID + " INTEGER, "
					+ EnterpriseAdapter.KEY_APP_TYPE + ", "
					+ EnterpriseAdapter.KEY_ENTERPRISE + ", "
					+ EnterpriseAdapter.KEY_ENTERPRISE_TYPE + ", "
					+ EnterpriseAdapter.KEY_LEVEL + ", "
					+ EnterpriseAdapter.KEY_PERMISSIONS + ")");

			// default control row: no password, first-sync route, no programs
			if (DatabaseUtils.queryNumEntries(mSqDb, ControlAdapter.TABLE_NAME) == 0) {
				// Only an empty control table gets this row, so synced rows stay and reopening
				// adds no second one; with _id omitted, INTEGER PRIMARY KEY gives it rowid 1, and
				// KEY_TOTALAPP, KEY_EXTRA_2, KEY_EXTRA_3 and KEY_LICENCE stay NULL.
				ContentValues cv = new ContentValues();
				cv.put(ControlAdapter.KEY_NAME, "");
				cv.put(ControlAdapter.KEY_PASSWORD, "x");
				cv.put(ControlAdapter.KEY_IPADDRESS, "x");
				cv.put(ControlAdapter.KEY_BOVINE, 0);
				cv.put(ControlAdapter.KEY_FIELD, 0);
				cv.put(ControlAdapter.KEY_CD, 0);
				cv.put(ControlAdapter.KEY_SHEEP, 0);
				cv.put(ControlAdapter.KEY_EID, 0);
				cv.put(ControlAdapter.KEY_PIECE_WORKER, 0);
				mSqDb.insert(ControlAdapter.TABLE_NAME, null, cv);
			}
		}
	}

}
