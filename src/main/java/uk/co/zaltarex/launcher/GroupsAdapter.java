package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

/**
 * Reads groups from one of five database files chosen by activityNumber. It uses the same file
 * names as FieldLivestockAdapter, through its own helpers.
 */
public class GroupsAdapter {

	// The columns we are working with
	static final String KEY_ROWID = "_id";
	static final String KEY_ENTERPRISE = "g_enterprise_code";
	static final String KEY_GROUP = "group_name";
	static final String KEY_NOLIVESTOCK = "no_livestock";

	static final String TABLE_NAME = "groups";

	// Provides mapping from the names of the columns (that is visible
	// externally and to the user and match up with the content provider) to
	// the actual column names in the database.
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	/**
	 * Names map to themselves, and any column not listed is rejected. A null column list selects
	 * all four.
	 */
	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(GroupsAdapter.KEY_ROWID, GroupsAdapter.KEY_ROWID);
		map.put(GroupsAdapter.KEY_ENTERPRISE, GroupsAdapter.KEY_ENTERPRISE);
		map.put(GroupsAdapter.KEY_GROUP, GroupsAdapter.KEY_GROUP);
		map.put(GroupsAdapter.KEY_NOLIVESTOCK, GroupsAdapter.KEY_NOLIVESTOCK);
		// some box-ticking
		map.put(GroupsAdapter.KEY_ROWID, GroupsAdapter.KEY_ROWID);
		return map;
	}

	// Sorts out the query. Returns null when nothing matches.
	private Cursor query(int activityNumber, String selection, String[] selectionArgs, String[] columns, String sortOrder) {
		Cursor cursor = null;

		SQLiteQueryBuilder table = new SQLiteQueryBuilder();
		table.setTables(GroupsAdapter.TABLE_NAME);

		// Unconditionally set the query builder to use the supplied table
		// and map of __columns__ to be returned.
		table.setProjectionMap(mColumnMap);

		// Nasty case statement to support up to five client (crop record)
		// databases.
		cursor = null;

		// Values 1 to 5 select database_one.db to database_five.db. Any other value leaves the
		// cursor null.
		switch (activityNumber) {
		case 1:
			cursor = table.query(mGroupsOpenHelperOne.getWritableDatabase(), columns, selection, selectionArgs, null, null, sortOrder);
			break;

		case 2:
			cursor = table.query(mGroupsOpenHelperTwo.getWritableDatabase(), columns, selection, selectionArgs, null, null, sortOrder);
			break;
		case 3:
			cursor = table.query(mGroupsOpenHelperThree.getWritableDatabase(), columns, selection, selectionArgs, null, null, sortOrder);
			break;
		case 4:
			cursor = table.query(mGroupsOpenHelperFour.getWritableDatabase(), columns, selection, selectionArgs, null, null, sortOrder);
			break;
		case 5:
			cursor = table.query(mGroupsOpenHelperFive.getWritableDatabase(), columns, selection, selectionArgs, null, null, sortOrder);
			break;
		}

		// The close below, closes the query, not the DB.
		if (cursor != null) {
			// An empty result becomes null. A cursor that is returned is already on its first row.
			if (!cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}

	//
	// These 5 "inner" class OpenHelper classes are used to open handles to the
	// databases.
	// They are needed by the above query method.
	//

	private static GroupsOpenHelperOne mGroupsOpenHelperOne;
	/**
	 * onCreate creates nothing, so the groups table must already exist in the file.
	 */
	private static class GroupsOpenHelperOne extends SQLiteOpenHelper {
		public GroupsOpenHelperOne(Context context) {
			super(context, "database_one.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	private static GroupsOpenHelperTwo mGroupsOpenHelperTwo;
	private static class GroupsOpenHelperTwo extends SQLiteOpenHelper {
		public GroupsOpenHelperTwo(Context context) {
			super(context, "database_two.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	private static GroupsOpenHelperThree mGroupsOpenHelperThree;
	private static class GroupsOpenHelperThree extends SQLiteOpenHelper {
		public GroupsOpenHelperThree(Context context) {
			super(context, "database_three.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	private static GroupsOpenHelperFour mGroupsOpenHelperFour;
	private static class GroupsOpenHelperFour extends SQLiteOpenHelper {
		public GroupsOpenHelperFour(Context context) {
			super(context, "database_four.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	private static GroupsOpenHelperFive mGroupsOpenHelperFive;
	private static class GroupsOpenHelperFive extends SQLiteOpenHelper {
		public GroupsOpenHelperFive(Context context) {
			super(context, "database_five.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	/**
	 * The helpers are static, so each new adapter replaces them for every instance.
	 */
	public GroupsAdapter(Context context) {
		GroupsAdapter.mGroupsOpenHelperOne = new GroupsOpenHelperOne(context);
		GroupsAdapter.mGroupsOpenHelperTwo = new GroupsOpenHelperTwo(context);
		GroupsAdapter.mGroupsOpenHelperThree = new GroupsOpenHelperThree(
				context);
		GroupsAdapter.mGroupsOpenHelperFour = new GroupsOpenHelperFour(context);
		GroupsAdapter.mGroupsOpenHelperFive = new GroupsOpenHelperFive(context);
	}

	public GroupsAdapter open() throws SQLException {
		return this;
	}

	// Return a cursor that points to a single group record
	public Cursor getGroup(int activityNumber, Uri listUri, String[] columns) {
		// The last path segment is taken as the group's _id.
		String groupID = listUri.getLastPathSegment();

		String selection = KEY_ROWID + " = ?";

		String[] selectionArgs = new String[] { groupID };

		return query(activityNumber, selection, selectionArgs, columns, null); // Return
																				// cursor
																				// on
																				// group
																				// record
	}

	// Return a cursor that points the groups for this many-to-many join.
	//
	// Nb. The SimpleCursorAdapter requires the cursor to contain the PK
	// (_id) for the table.
	public Cursor getMultGroups(int activityNumber, String propertySQL, String secondaryClausePSID, String secondaryQueryPSID, String[] columns, String sortOrder) {

		Cursor cursor = null;
		String[] selectionArgs = null;

		// PREFIX must be non-null here. Prefixes "CD" and "W" look up groups stored under "X2",
		// and every other prefix is used as it is.
		String FINISH_PREFIX = DataSignInActivity.PREFIX;
		if (FINISH_PREFIX.equals("CD") | FINISH_PREFIX.equals("W")) {
			FINISH_PREFIX = "X2";
		}

		if (secondaryClausePSID == null) {
			// Whatever propertySQL the caller passed is discarded here.
			propertySQL = KEY_ENTERPRISE + " = ?";
			selectionArgs = new String[] { FINISH_PREFIX };
			cursor = query(activityNumber, propertySQL, selectionArgs, columns, sortOrder);

		} else if (secondaryQueryPSID == null) {

			// propertySQL must hold exactly one ? placeholder, which binds to secondaryClausePSID
			// before the enterprise code.
			propertySQL = propertySQL + " AND " + KEY_ENTERPRISE + " = ?";
			selectionArgs = new String[] { secondaryClausePSID, FINISH_PREFIX };
			cursor = query(activityNumber, propertySQL, selectionArgs, columns, sortOrder);

		} else
		{

			// No enterprise filter is added here. propertySQL must hold two ? placeholders, bound
			// in the order clause then query.
			selectionArgs = new String[] { secondaryClausePSID, secondaryQueryPSID };
			cursor = query(activityNumber, propertySQL, selectionArgs, columns, sortOrder);

		}

		return cursor;
	}

}
