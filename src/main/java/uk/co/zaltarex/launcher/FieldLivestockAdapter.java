/*
 * Reads field records, left-joined to two aliases of the groups table and to field_deadstock, out
 * of one of five SQLite database files picked by an activity number from 1 to 5. The constructor
 * stores five open helpers in static fields, so every instance shares them, and query uses them to
 * open the chosen file. getMultFields and getField build a selection string and its arguments, and
 * query adds the join and the column map before running it. The helpers create no tables, so every
 * query relies on the tables already being present in each file.
 */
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
 * Constructing a second adapter replaces the static helpers that every existing instance uses.
 */
public class FieldLivestockAdapter {

	// The columns we are working with.
	static final String KEY_ROWID = "_id";
	/**
	 * Both public lookups filter on this column, comparing it with DataSignInActivity.PREFIX.
	 */
	static final String KEY_ENTERPRISE = "f_enterprise_code";
	static final String KEY_MARKER = "marker";
	/**
	 * Join key to the groups table under the alias f_groups.
	 */
	static final String KEY_GROUPID = "group_id";	
	/**
	 * Join key to the same groups table under the alias c_groups, so a field's group and its crop
	 * can be looked up in one query.
	 */
	static final String KEY_CROPID = "crop_id";
	static final String KEY_FIELDNAME = "field_name";	
	static final String KEY_STATUS = "f_status";
	static final String KEY_WORKAREA = "work_area";
	static final String KEY_OSAREA = "os_area";	
	static final String KEY_OSNUMBER = "os_number";	
	static final String KEY_VARIETY = "variety";
	static final String KEY_SOILTYPE = "soil_type";
	static final String KEY_SOIL_DATE = "soil_date";
	static final String KEY_SOIL_PH = "soil_ph";
	static final String KEY_SOIL_P = "soil_p";
	static final String KEY_SOIL_K = "soil_k";		
	static final String KEY_SOIL_MG = "soil_mg";
	static final String KEY_SOIL_SNS = "soil_sns";
	static final String KEY_SOIL_SULPHDEF = "soil_sulphdef";
	static final String KEY_SOIL_COMMENT  = "soil_comment";
	static final String KEY_NUT_1 = "nut_1";
	static final String KEY_NUT_2 = "nut_2";
	static final String KEY_NUT_3 = "nut_3";
	static final String KEY_NUT_4 = "nut_4";
	static final String KEY_NUT_5 = "nut_5";
	static final String KEY_NUT_6 = "nut_6";
	static final String KEY_NUT_7 = "nut_7";
	static final String KEY_NUT_8 = "nut_8";
	static final String KEY_NUT_9 = "nut_9";
	static final String KEY_NUT_10 = "nut_10";
	/**
	 * Join key to field_deadstock._id.
	 */
	static final String KEY_HARVEST_ID = "harvest_id";
	static final String KEY_HARVEST_DATE = "harvest_date";
	static final String KEY_N_PLANNED = "n_planned";
	static final String KEY_N_SUPPLIED = "n_supplied";
	static final String KEY_N_REQUIRED = "n_required";
	

	/**
	 * Used to qualify _id in the column map and in getField, because each joined table also has an
	 * _id column and a bare _id would be ambiguous.
	 */
	static final String TABLE_NAME = "field_livestock";
	
	// Provides mapping from the names of the columns (that is visible
	// externally and to the user and match up with the content provider) to
	// the actual column names in the database.
	private static final HashMap<String, String> mColumnMap = buildColumnMap();


	/**
	 * Every entry but _id maps a name to itself, so requested columns pass through unchanged; _id
	 * is qualified, since each joined table has one. Once a
	 * projection map is set, SQLiteQueryBuilder rejects any requested column not listed here. A
	 * null column list selects every mapped column.
	 */
	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The AS alias keeps the result column named plain _id even though the select reads the
		// qualified field_livestock._id.
		map.put(FieldLivestockAdapter.KEY_ROWID,                            	
				TABLE_NAME + "." + FieldLivestockAdapter.KEY_ROWID + " AS " + FieldLivestockAdapter.KEY_ROWID);
		map.put(FieldLivestockAdapter.KEY_ENTERPRISE,
				FieldLivestockAdapter.KEY_ENTERPRISE);
		map.put(FieldLivestockAdapter.KEY_MARKER,
				FieldLivestockAdapter.KEY_MARKER);
		map.put(FieldLivestockAdapter.KEY_GROUPID,
				FieldLivestockAdapter.KEY_GROUPID);
		map.put(FieldLivestockAdapter.KEY_CROPID,
				FieldLivestockAdapter.KEY_CROPID);
		map.put(FieldLivestockAdapter.KEY_FIELDNAME,
				FieldLivestockAdapter.KEY_FIELDNAME);
		map.put(FieldLivestockAdapter.KEY_STATUS,
				FieldLivestockAdapter.KEY_STATUS);		
		map.put(FieldLivestockAdapter.KEY_WORKAREA,
				FieldLivestockAdapter.KEY_WORKAREA);		
		map.put(FieldLivestockAdapter.KEY_OSAREA,
				FieldLivestockAdapter.KEY_OSAREA);		
		map.put(FieldLivestockAdapter.KEY_OSNUMBER,
				FieldLivestockAdapter.KEY_OSNUMBER);		
		map.put(FieldLivestockAdapter.KEY_VARIETY,
				FieldLivestockAdapter.KEY_VARIETY);		
		map.put(FieldLivestockAdapter.KEY_SOILTYPE,
				FieldLivestockAdapter.KEY_SOILTYPE);		
		map.put(FieldLivestockAdapter.KEY_SOIL_DATE,
				FieldLivestockAdapter.KEY_SOIL_DATE);		
		map.put(FieldLivestockAdapter.KEY_SOIL_PH,
				FieldLivestockAdapter.KEY_SOIL_PH);		
		map.put(FieldLivestockAdapter.KEY_SOIL_P,
				FieldLivestockAdapter.KEY_SOIL_P);		
		map.put(FieldLivestockAdapter.KEY_SOIL_K,
				FieldLivestockAdapter.KEY_SOIL_K);		
		map.put(FieldLivestockAdapter.KEY_SOIL_MG,
				FieldLivestockAdapter.KEY_SOIL_MG);		
		map.put(FieldLivestockAdapter.KEY_SOIL_SNS,
				FieldLivestockAdapter.KEY_SOIL_SNS);		
		map.put(FieldLivestockAdapter.KEY_SOIL_SULPHDEF,
				FieldLivestockAdapter.KEY_SOIL_SULPHDEF);		
		map.put(FieldLivestockAdapter.KEY_SOIL_COMMENT,
				FieldLivestockAdapter.KEY_SOIL_COMMENT);		
		map.put(FieldLivestockAdapter.KEY_NUT_1,
				FieldLivestockAdapter.KEY_NUT_1);		
		map.put(FieldLivestockAdapter.KEY_NUT_2,
				FieldLivestockAdapter.KEY_NUT_2);		
		map.put(FieldLivestockAdapter.KEY_NUT_3,
				FieldLivestockAdapter.KEY_NUT_3);		
		map.put(FieldLivestockAdapter.KEY_NUT_4,
				FieldLivestockAdapter.KEY_NUT_4);		
		map.put(FieldLivestockAdapter.KEY_NUT_5,
				FieldLivestockAdapter.KEY_NUT_5);		
		map.put(FieldLivestockAdapter.KEY_NUT_6,
				FieldLivestockAdapter.KEY_NUT_6);		
		map.put(FieldLivestockAdapter.KEY_NUT_7,
				FieldLivestockAdapter.KEY_NUT_7);		
		map.put(FieldLivestockAdapter.KEY_NUT_8,
				FieldLivestockAdapter.KEY_NUT_8);		
		map.put(FieldLivestockAdapter.KEY_NUT_9,
				FieldLivestockAdapter.KEY_NUT_9);		
		map.put(FieldLivestockAdapter.KEY_NUT_10,
				FieldLivestockAdapter.KEY_NUT_10);		
		map.put(FieldLivestockAdapter.KEY_HARVEST_ID,
				FieldLivestockAdapter.KEY_HARVEST_ID);
		map.put(FieldLivestockAdapter.KEY_HARVEST_DATE,
				FieldLivestockAdapter.KEY_HARVEST_DATE);		
		
		map.put(FieldLivestockAdapter.KEY_N_PLANNED,
				FieldLivestockAdapter.KEY_N_PLANNED);		
		map.put(FieldLivestockAdapter.KEY_N_SUPPLIED,
				FieldLivestockAdapter.KEY_N_SUPPLIED);		
		map.put(FieldLivestockAdapter.KEY_N_REQUIRED,
				FieldLivestockAdapter.KEY_N_REQUIRED);		
		
        // some box-ticking
		map.put(FieldLivestockAdapter.KEY_ROWID, TABLE_NAME + "." + FieldLivestockAdapter.KEY_ROWID + " AS " + FieldLivestockAdapter.KEY_ROWID);
		// Lets callers request f_description, which has no KEY_ constant in this class.
		map.put("f_description", "f_description");
		return map;
	}
	
	// Sorts out the query. Returns null when nothing matches.
	private Cursor query(int activityNumber, String selection,String[] selectionArgs, String[] columns, String sortOrder)
	{
		SQLiteQueryBuilder table = new SQLiteQueryBuilder();
		// LEFT JOINs keep a field row even when it has no matching group, crop or harvest, and the
		// joined columns then come back null. Columns of the joined tables can be returned only if
		// they appear in the projection map.
		table.setTables("field_livestock LEFT JOIN groups f_groups  ON group_id = f_groups._id LEFT JOIN groups c_groups  ON crop_id = c_groups._id LEFT JOIN field_deadstock ON harvest_id = field_deadstock._id");
		
		// Unconditionally set the query builder to use the supplied table
		// and map of __columns__ to be returned.
		table.setProjectionMap(mColumnMap);

		// An activityNumber outside 1 to 5 matches no case, so the cursor stays null and the
		// method returns null.
		Cursor cursor = null;

		// Nasty case statement to support upto five client (crop records) databases
		switch (activityNumber) {

		case 1:
			
			// The static helpers stay null until an adapter has been constructed, so this call
			// needs the constructor to have run first. getWritableDatabase opens the file on first
			// use and returns the same handle on later calls.
			SQLiteDatabase db1 = mFieldLivestockOpenHelperOne.getWritableDatabase();
			
			// Perform the query on the supplied table.
			cursor = table.query(db1, columns, selection, selectionArgs, null, null, sortOrder);
			break;
			
		case 2:
			SQLiteDatabase db2 = mFieldLivestockOpenHelperTwo.getWritableDatabase();
			// The two nulls are GROUP BY and HAVING, so rows come back ungrouped. The same holds
			// for each case below.
			cursor = table.query(db2, columns, selection, selectionArgs, null, null, sortOrder);
			break;
			
		case 3:
			SQLiteDatabase db3 = mFieldLivestockOpenHelperThree.getWritableDatabase();
			cursor = table.query(db3, columns, selection, selectionArgs, null, null, sortOrder);
			break;
			
		case 4:
			SQLiteDatabase db4 = mFieldLivestockOpenHelperFour.getWritableDatabase();
			cursor = table.query(db4, columns, selection, selectionArgs, null, null, sortOrder);
			break;
			
		case 5:
			SQLiteDatabase db5 = mFieldLivestockOpenHelperFive.getWritableDatabase();
			cursor = table.query(db5, columns, selection, selectionArgs, null, null, sortOrder);
			break;
			
		}

		if (cursor == null) {
			cursor = null;
		} else if (!cursor.moveToFirst()) { 
			cursor.close();
			cursor = null;
		}
		
		return cursor;
	}

    //
    // These OpenHelper classes are used to open handles to different databases (one, two, three ...)
    //
    private static FieldLivestockOpenHelperOne mFieldLivestockOpenHelperOne;
    /**
     * Opens database_one.db at schema version 1. onUpgrade calls onCreate, which does nothing, so
     * a change of version alters no tables.
     */
    private static class FieldLivestockOpenHelperOne extends SQLiteOpenHelper {
    	public FieldLivestockOpenHelperOne(Context context) {
    		// A null factory gives the default cursor type.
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
    
    /**
     * Same pattern as the first helper, bound to database_two.db for activity number 2.
     */
    private static FieldLivestockOpenHelperTwo mFieldLivestockOpenHelperTwo;
    private static class FieldLivestockOpenHelperTwo extends SQLiteOpenHelper {
    	public FieldLivestockOpenHelperTwo(Context context) {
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
    
    /**
     * Same pattern, bound to database_three.db for activity number 3.
     */
    private static FieldLivestockOpenHelperThree mFieldLivestockOpenHelperThree;
    private static class FieldLivestockOpenHelperThree extends SQLiteOpenHelper {
    	public FieldLivestockOpenHelperThree(Context context) {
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
    
    /**
     * Same pattern, bound to database_four.db for activity number 4.
     */
    private static FieldLivestockOpenHelperFour mFieldLivestockOpenHelperFour;
    private static class FieldLivestockOpenHelperFour extends SQLiteOpenHelper {
    	public FieldLivestockOpenHelperFour(Context context) {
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
    
    /**
     * Same pattern, bound to database_five.db for activity number 5.
     */
    private static FieldLivestockOpenHelperFive mFieldLivestockOpenHelperFive;
    private static class FieldLivestockOpenHelperFive extends SQLiteOpenHelper {
    	public FieldLivestockOpenHelperFive(Context context) {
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
     * Building an SQLiteOpenHelper does not open its file, so no database is touched until query
     * calls getWritableDatabase.
     */
    public FieldLivestockAdapter(Context context) {
		FieldLivestockAdapter.mFieldLivestockOpenHelperOne   = new FieldLivestockOpenHelperOne(context);
		FieldLivestockAdapter.mFieldLivestockOpenHelperTwo   = new FieldLivestockOpenHelperTwo(context);
		FieldLivestockAdapter.mFieldLivestockOpenHelperThree = new FieldLivestockOpenHelperThree(context);
		FieldLivestockAdapter.mFieldLivestockOpenHelperFour  = new FieldLivestockOpenHelperFour(context);
		FieldLivestockAdapter.mFieldLivestockOpenHelperFive  = new FieldLivestockOpenHelperFive(context);
	}
    
	/**
	 * Does no work and returns this, so a call can be chained straight after construction.
	 */
	public FieldLivestockAdapter open() throws SQLException {	
		return this;
	}
	
	// Returns a cursor on the livestock records matching the crop passed in, or on all of the
	// livestock records for this enterprise when no crop is given. A non-empty group yields no cursor.
	public Cursor getMultFields(int activityNumber, String[] columns, String selectionClause, String cropID, String groupID, String sortOrder) {  
		
		Cursor cursor = null;
		String selection;
		String[] selectionArgs;
		
		// With no crop, selectionClause and groupID are ignored and only the enterprise filter
		// applies.
		if (cropID == null) {
			 // Returns all fields for a given enterprise, regardless of cropID or groupID
             selection = FieldLivestockAdapter.KEY_ENTERPRISE + " = ?";
             selectionArgs = new String[] {DataSignInActivity.PREFIX};
             cursor = query(activityNumber, selection, selectionArgs, columns, sortOrder );	
		} else if (groupID == null || groupID.equals("")) {
			// selectionClause must hold exactly one placeholder for cropID, because the arguments
			// are bound in the order cropID, then PREFIX. For example, "crop_id = ?" with cropID
			// "7" becomes "crop_id = ? AND f_enterprise_code = ?" with arguments "7" and PREFIX.
			selection = selectionClause + " AND " + FieldLivestockAdapter.KEY_ENTERPRISE + " = ?";
			selectionArgs = new String[] { cropID, DataSignInActivity.PREFIX };
			cursor = query(activityNumber, selection, selectionArgs, columns, sortOrder );	
		}
		return cursor;
	}		
	// Return a cursor that points to a field record
	public Cursor getField(int activityNumber, Uri listUri, String[] columns) {
		// The last path segment is taken as the row id, so a URI ending in /12 selects the row
		// whose _id is 12.
		String _id = listUri.getLastPathSegment();
		// Qualified with the table name because the joined tables also have an _id column.
		String selection = FieldLivestockAdapter.TABLE_NAME + "." + KEY_ROWID + " = ?";
		String [] selectionArgs = new String[] {_id};
		return query(activityNumber, selection, selectionArgs, columns, null);
	}

}
