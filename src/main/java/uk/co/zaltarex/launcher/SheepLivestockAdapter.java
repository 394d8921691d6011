/*
 * Reads sheep_livestock rows for the enterprise held in DataSignInActivity.PREFIX, out of one of
 * five SQLite files numbered 1 to 5. Every read joins the animal to its group and to its treatment
 * row in sheep_deadstock, so a cursor can carry group_name and the treatment description beside
 * the animal's own columns. The public lookups build selections and hand them to query, or to
 * unionQuery for the code-or-eartag search. Both return a cursor already on its first row, or null
 * when nothing matched. The constructor fills static helper fields that all instances share.
 */
package uk.co.zaltarex.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class SheepLivestockAdapter
{
	static final String TABLE_NAME = "sheep_livestock";
	// Livestock fields constants
	static final String KEY_ROWID = "_id";
	static final String KEY_ENTERPRISE = "l_enterprise_code";
	static final String KEY_MARKER = "marker";
	static final String KEY_TYPE = "ls_type";
	static final String KEY_GROUPID = "gid";
	static final String KEY_EARTAG = "eartag";
	static final String KEY_EARTAGORDER = "eartag_order";
	static final String KEY_CODE = "code";
	static final String KEY_CODEORDER = "code_order";
	static final String KEY_SEX = "sex";
	static final String KEY_SEXCODE = "sex_code";
	static final String KEY_LACT = "lact";
	static final String KEY_DOB = "dob";
	static final String KEY_BREED = "breed";
	static final String KEY_FERTSTAT = "fert_status";
	static final String KEY_LAMBED = "l_lambed";
	static final String KEY_DUE = "due";
	static final String KEY_DRYDT = "dry_date";
	static final String KEY_PDDATE = "pd_date";
	static final String KEY_HEAT = "heat_status";
	static final String KEY_RETURN = "return_date";
	static final String KEY_LSERVE = "last_served";
	static final String KEY_LREC = "last_rec";
	static final String KEY_FAT = "fat";
	static final String KEY_SCC = "scc"; // Somatic cell Count
	static final String KEY_WEIGHT = "weight";
	static final String KEY_WEIGHDATE = "weigh_date";
	static final String KEY_ESTWEIGHT = "est_weight";
	static final String KEY_DLWG = "dlwg";
	static final String KEY_MEATQ = "meat_q";
	static final String KEY_MILKQ = "milk_q";
	static final String KEY_TREATID = "treat_id";
	static final String KEY_TREATDT = "treat_date";
	static final String KEY_BASIS = "basis";
	static final String KEY_PEDNM = "ped_name";
	static final String KEY_PEDNO = "ped_num";
	static final String KEY_EID = "eid";
	static final String KEY_DEARTAG = "d_eartag";
	static final String KEY_DPEDNM = "d_ped_name";
	static final String KEY_DPEDNO = "d_ped_num";
	static final String KEY_SEARTAG = "s_eartag";
	static final String KEY_SPEDNM = "s_ped_name";
	static final String KEY_SPEDNO = "s_ped_num";
	static final String KEY_DTONFARM = "dt_on_farm";
	static final String KEY_AGEATSRC = "age_at_src";
	static final String KEY_PURCHPR = "purch_price";
	static final String KEY_SOURCE = "source";
	static final String KEY_FEED_NAME = "feed_name";
	static final String KEY_FEED_QTY = "feed_qty";
	static final String KEY_FEED_COST = "feed_cost";
	static final String KEY_EID2 = "eid2";
	// Animal Report Fields 1 to 25
	static final String KEY_REP1 = "rep_1";
	static final String KEY_REP2 = "rep_2";
	static final String KEY_REP3 = "rep_3";
	static final String KEY_REP4 = "rep_4";
	static final String KEY_REP5 = "rep_5";
	static final String KEY_REP6 = "rep_6";
	static final String KEY_REP7 = "rep_7";
	static final String KEY_REP8 = "rep_8";
	static final String KEY_REP9 = "rep_9";
	static final String KEY_REP10 = "rep_10";
	static final String KEY_REP11 = "rep_11";
	static final String KEY_REP12 = "rep_12";
	static final String KEY_REP13 = "rep_13";
	static final String KEY_REP14 = "rep_14";
	static final String KEY_REP15 = "rep_15";
	static final String KEY_REP16 = "rep_16";
	static final String KEY_REP17 = "rep_17";
	static final String KEY_REP18 = "rep_18";
	static final String KEY_REP19 = "rep_19";
	static final String KEY_REP20 = "rep_20";
	static final String KEY_REP21 = "rep_21";
	static final String KEY_REP22 = "rep_22";
	static final String KEY_REP23 = "rep_23";
	static final String KEY_REP24 = "rep_24";
	static final String KEY_REP25 = "rep_25";
	
	/**
	 * Equals the number of report keys declared above, rep_1 to rep_25.
	 */
	static int no_of_reports = 25;
	
	/**
	 * Shared by all instances and replaced each time the constructor runs; the file names match
	 * those opened by SheepDeadstockAdapter.
	 */
	private static SheepLivestockOpenHelperOne mSheepLivestockOpenHelperOne;
	private static SheepLivestockOpenHelperTwo mSheepLivestockOpenHelperTwo;
	private static SheepLivestockOpenHelperThree mSheepLivestockOpenHelperThree;
	private static SheepLivestockOpenHelperFour mSheepLivestockOpenHelperFour;
	private static SheepLivestockOpenHelperFive mSheepLivestockOpenHelperFive;
	
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	
	private static HashMap<String, String> buildColumnMap()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// The join also brings an _id column from groups and from sheep_deadstock, so _id is
		// written as sheep_livestock._id AS _id, which makes it unambiguous while the result
		// column is still named _id.
		map.put(KEY_ROWID, TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
		map.put(KEY_ENTERPRISE, KEY_ENTERPRISE);
		map.put(KEY_MARKER, KEY_MARKER);
		map.put(KEY_TYPE, KEY_TYPE);
		map.put(KEY_GROUPID, KEY_GROUPID);
		map.put(KEY_EARTAG, KEY_EARTAG);
		map.put(KEY_EARTAGORDER, KEY_EARTAGORDER);
		map.put(KEY_CODE, KEY_CODE);
		map.put(KEY_CODEORDER, KEY_CODEORDER);
		map.put(KEY_SEX, KEY_SEX);
		map.put(KEY_SEXCODE, KEY_SEXCODE);
		map.put(KEY_LACT, KEY_LACT);
		map.put(KEY_DOB, KEY_DOB);
		map.put(KEY_BREED, KEY_BREED);
		map.put(KEY_FERTSTAT, KEY_FERTSTAT);
		map.put(KEY_LAMBED, KEY_LAMBED);
		map.put(KEY_DUE, KEY_DUE);
		map.put(KEY_DRYDT, KEY_DRYDT);
		map.put(KEY_PDDATE, KEY_PDDATE);
		map.put(KEY_HEAT, KEY_HEAT);
		map.put(KEY_RETURN, KEY_RETURN);
		map.put(KEY_LSERVE, KEY_LSERVE);
		map.put(KEY_LREC, KEY_LREC);
		map.put(KEY_FAT, KEY_FAT);
		map.put(KEY_SCC, KEY_SCC);
		map.put(KEY_WEIGHT, KEY_WEIGHT);
		map.put(KEY_WEIGHDATE, KEY_WEIGHDATE);
		map.put(KEY_ESTWEIGHT, KEY_ESTWEIGHT);
		map.put(KEY_DLWG, KEY_DLWG);
		map.put(KEY_MEATQ, KEY_MEATQ);
		map.put(KEY_MILKQ, KEY_MILKQ);
		map.put(KEY_TREATID, KEY_TREATID);
		map.put(KEY_TREATDT, KEY_TREATDT);
		map.put(KEY_BASIS, KEY_BASIS);
		map.put(KEY_PEDNM, KEY_PEDNM);
		map.put(KEY_PEDNO, KEY_PEDNO);
		map.put(KEY_EID, KEY_EID);
		map.put(KEY_DEARTAG, KEY_DEARTAG);
		map.put(KEY_DPEDNM, KEY_DPEDNM);
		map.put(KEY_DPEDNO, KEY_DPEDNO);
		map.put(KEY_SEARTAG, KEY_SEARTAG);
		map.put(KEY_SPEDNM, KEY_SPEDNM);
		map.put(KEY_SPEDNO, KEY_SPEDNO);
		map.put(KEY_DTONFARM, KEY_DTONFARM);
		map.put(KEY_AGEATSRC, KEY_AGEATSRC);
		map.put(KEY_PURCHPR, KEY_PURCHPR);
		map.put(KEY_SOURCE, KEY_SOURCE);
		map.put(KEY_FEED_NAME, KEY_FEED_NAME);
		map.put(KEY_FEED_QTY, KEY_FEED_QTY);
		map.put(KEY_FEED_COST, KEY_FEED_COST);
		map.put(KEY_EID2, KEY_EID2);
		map.put(KEY_REP1, KEY_REP1);
		map.put(KEY_REP2, KEY_REP2);
		map.put(KEY_REP3, KEY_REP3);
		map.put(KEY_REP4, KEY_REP4);
		map.put(KEY_REP5, KEY_REP5);
		map.put(KEY_REP6, KEY_REP6);
		map.put(KEY_REP7, KEY_REP7);
		map.put(KEY_REP8, KEY_REP8);
		map.put(KEY_REP9, KEY_REP9);
		map.put(KEY_REP10, KEY_REP10);
		map.put(KEY_REP11, KEY_REP11);
		map.put(KEY_REP12, KEY_REP12);
		map.put(KEY_REP13, KEY_REP13);
		map.put(KEY_REP14, KEY_REP14);
		map.put(KEY_REP15, KEY_REP15);
		map.put(KEY_REP16, KEY_REP16);
		map.put(KEY_REP17, KEY_REP17);
		map.put(KEY_REP18, KEY_REP18);
		map.put(KEY_REP19, KEY_REP19);
		map.put(KEY_REP20, KEY_REP20);
		map.put(KEY_REP21, KEY_REP21);
		map.put(KEY_REP22, KEY_REP22);
		map.put(KEY_REP23, KEY_REP23);
		map.put(KEY_REP24, KEY_REP24);
		map.put(KEY_REP25, KEY_REP25);
		// group_name and the deadstock description come from the joined tables, so they are
		// accepted in projections even though they are not livestock columns.
		map.put("group_name", "group_name");
		map.put(SheepDeadstockAdapter.KEY_DESCRIPTION, SheepDeadstockAdapter.KEY_DESCRIPTION);
		// KEY_ROWID is also "_id", so this replaces the first entry with the same value and the
		// map keeps a single _id key.
		map.put("_id", TABLE_NAME + "." + KEY_ROWID + " AS " + KEY_ROWID);
		return map;
	}
	
	/**
	 * Applies the join and the projection map, then runs on the helper picked by database, 1 to 5;
	 * any other number leaves the cursor null and the method returns null.
	 */
	private Cursor query(int database, String selection, String[] selectionArgs, String[] projection, String orderBy)
	{
	    Cursor c = null;
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    // JOIN string brings the group and treatment columns into the Cursor
	    String joinString = "sheep_livestock LEFT JOIN groups ON gid = groups._id LEFT JOIN sheep_deadstock ON treat_id = sheep_deadstock._id";
	    
		qb.setTables(joinString);
		qb.setProjectionMap(mColumnMap);

		switch(database)
		{
			case 1:
			{
				c = qb.query(mSheepLivestockOpenHelperOne.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
			case 2:
			{
				c = qb.query(mSheepLivestockOpenHelperTwo.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
			case 3:
			{
				c = qb.query(mSheepLivestockOpenHelperThree.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
			case 4:
			{
				c = qb.query(mSheepLivestockOpenHelperFour.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
			case 5:
			{
				c = qb.query(mSheepLivestockOpenHelperFive.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
		}

		if (c == null)
		{
	        return null;
	    }
		else if (!c.moveToFirst())
		{
	        // Empty results are closed and reported as null, so a non-null cursor always has its
	        // first row current.
	        c.close();
	        return null;
	    }
		
	    return c;
    }
	
	/**
	 * selection holds exactly two WHERE clauses, one for each SELECT. selectionArgs is bound to
	 * the combined statement in order, so the placeholders of selection[0] take the first
	 * arguments and those of selection[1] take the rest.
	 */
	private Cursor unionQuery(int database, String[] selection, String[] selectionArgs, String[] projection, String orderBy)
	{
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    Cursor c = null;
	    // JOIN string brings the group and treatment columns into the Cursor
	    String joinString = "sheep_livestock LEFT JOIN groups ON gid = groups._id LEFT JOIN sheep_deadstock ON treat_id = sheep_deadstock._id";

	    qb.setTables(joinString);
		qb.setProjectionMap(mColumnMap);
		
		String[] sql = new String[2];
		for (int i = 0; i < 2; i++)
		{
			// No arguments are passed here, so the ? placeholders stay in the built text and
			// rawQuery binds them later.
			sql[i] = qb.buildQuery(projection, selection[i], null, null, null, null, null);
		}
		
		// UNION drops duplicate rows, so an animal whose code and eartag both match appears once.
		// orderBy is appended as plain text and applies to the combined result, so it must name a
		// result column.
		String unionQuery = sql[0] + " UNION " + sql[1] + " ORDER BY " + orderBy;
		
		// Picks the file by number in the same way as query; a number outside 1 to 5 returns null.
		switch(database)
		{
			case 1:
			{
				c = mSheepLivestockOpenHelperOne.getWritableDatabase().rawQuery(unionQuery, selectionArgs);
				break;
			}
			case 2:
			{
				c = mSheepLivestockOpenHelperTwo.getWritableDatabase().rawQuery(unionQuery, selectionArgs);
				break;
			}
			case 3:
			{
				c = mSheepLivestockOpenHelperThree.getWritableDatabase().rawQuery(unionQuery, selectionArgs);
				break;
			}
			case 4:
			{
				c = mSheepLivestockOpenHelperFour.getWritableDatabase().rawQuery(unionQuery, selectionArgs);
				break;
			}
			case 5:
			{
				c = mSheepLivestockOpenHelperFive.getWritableDatabase().rawQuery(unionQuery, selectionArgs);
				break;
			}
		}

		if (c == null)
		{
	        return null;
	    }
		else if (!c.moveToFirst())
		{
	        c.close();
	        return null;
	    }
		
	    return c;
    }

    /**
     * Overwrites the static helpers, so the context passed to the latest adapter serves every
     * instance; no file is opened until a query runs.
     */
    public SheepLivestockAdapter(Context context)
	{
    	mSheepLivestockOpenHelperOne = new SheepLivestockOpenHelperOne(context);
    	mSheepLivestockOpenHelperTwo = new SheepLivestockOpenHelperTwo(context);
    	mSheepLivestockOpenHelperThree = new SheepLivestockOpenHelperThree(context);
    	mSheepLivestockOpenHelperFour = new SheepLivestockOpenHelperFour(context);
    	mSheepLivestockOpenHelperFive = new SheepLivestockOpenHelperFive(context);
	}

    /**
     * Returns the adapter unchanged, because connections open lazily in query and unionQuery.
     */
    public SheepLivestockAdapter open() throws SQLException
	{
        return this;
    }
    
    /**
     * The parameters select one of three cases. A null param1 ignores enquiryType and filters on
     * enterprise alone; a non-empty param2 binds both values; otherwise only param1 is bound.
     * enquiryType must carry as many ? placeholders as there are bound values. For example,
     * enquiryType "sex = ?" with param1 "F" and an empty param2 gives "sex = ? AND
     * l_enterprise_code = '<prefix>'" with the single argument F.
     */
    public Cursor getMultLivestock(int database, String[] projection, String enquiryType, String param1, String param2, String orderBy)
	{
		Cursor cursor;
		
		if (param1 == null)
		{
			// No parameters associated with query - return animals of current enterprise only
			String selection = KEY_ENTERPRISE + " = ?";
			String[] selectionArgs = new String[] {DataSignInActivity.PREFIX};
			
			cursor = query(database, selection, selectionArgs, projection, orderBy);
		}
		else if (!TextUtils.isEmpty(param2))
		{
			// Two parameters associated with query
			String selection = enquiryType + " AND " + KEY_ENTERPRISE + " = " + "'" + DataSignInActivity.PREFIX + "'";
			// In this branch and the next, the prefix is embedded as a quoted literal, so the
			// argument array holds only the values for the placeholders in enquiryType.
			String[] selectionArgs = new String[] {param1, param2}; 
	
			cursor = query(database, selection, selectionArgs, projection, orderBy);
		}
		else
		{
			// Single parameter associated with query
			String selection = enquiryType + " AND " + KEY_ENTERPRISE + " = " + "'" + DataSignInActivity.PREFIX + "'";
			String[] selectionArgs = new String[] {param1};
	
			cursor = query(database, selection, selectionArgs, projection, orderBy);
		}
		
		return cursor;
	}
    
    /**
     * Searches by substring: param1 is matched against the code and param2 against the eartag.
     * Each is wrapped in %, so "12" becomes "%12%" and matches a value such as "A123". Both halves
     * also filter on the enterprise prefix, and rows found by either half are combined.
     */
    public Cursor getUnionLivestock(int database, String[] projection, String param1, String param2, String orderBy)
	{
		Cursor cursor;
		String[] uSelection = new String[2];
		
		uSelection[0] = KEY_CODE + " LIKE ?" + " AND " + KEY_ENTERPRISE + " = " + "'" + DataSignInActivity.PREFIX + "'";
		uSelection[1] = KEY_EARTAG + " LIKE ?" + " AND " + KEY_ENTERPRISE + " = " + "'" + DataSignInActivity.PREFIX + "'";
		String[] uSelectionArgs = new String[] {"%" + param1 + "%", "%" + param2 + "%"};
		
		cursor = unionQuery(database, uSelection, uSelectionArgs, projection, orderBy);
		return cursor;
	}

    
    /**
     * Passes the caller's selection through with no enterprise filter added, and still returns
     * null when nothing matches.
     */
    public Cursor getAllLivestock(int database, String[] projection, String selection, String[] selectionArgs, String orderBy)
    {
    	return query(database, selection, selectionArgs, projection, orderBy);
    }

	// Get a single livestock record by the row id at the end of the uri
	public Cursor getLivestock(int database, Uri uri, String[] projection)
	{
		String recordId = uri.getLastPathSegment();
		
		// The id is compared against sheep_livestock._id because a bare _id would be ambiguous
		// across the joined tables.
		String selection = TABLE_NAME + "." + KEY_ROWID + " = ?";
		String[] selectionArgs = new String[] {recordId};
		
		return query(database, selection, selectionArgs, projection, null);
	}

	/**
	 * Opens database_one.db at version 1 and creates nothing, so reads rely on the
	 * sheep_livestock, groups and sheep_deadstock tables already existing in the file. The next
	 * four helpers differ only in the file they open.
	 */
	private static class SheepLivestockOpenHelperOne extends SQLiteOpenHelper
	{
	    public SheepLivestockOpenHelperOne(Context context)
		{
	    	super(context, "database_one.db", null, 1);
	    }
	
	    @Override
	    public void onCreate(SQLiteDatabase db)
		{
	    }
	
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion)
		{
	        onCreate(db);
	    }
	}
	
	private static class SheepLivestockOpenHelperTwo extends SQLiteOpenHelper
	{
	    public SheepLivestockOpenHelperTwo(Context context)
		{
	    	super(context, "database_two.db", null, 1);
	    }
	
	    @Override
	    public void onCreate(SQLiteDatabase db)
		{
	    }
	
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion)
		{
	        onCreate(db);
	    }
	}

	private static class SheepLivestockOpenHelperThree extends SQLiteOpenHelper
	{
	    public SheepLivestockOpenHelperThree(Context context)
		{
	    	super(context, "database_three.db", null, 1);
	    }
	
	    @Override
	    public void onCreate(SQLiteDatabase db)
		{
	    }
	
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion)
		{
	        onCreate(db);
	    }
	}
	
	private static class SheepLivestockOpenHelperFour extends SQLiteOpenHelper
	{
	    public SheepLivestockOpenHelperFour(Context context)
		{
	    	super(context, "database_four.db", null, 1);
	    }
	
	    @Override
	    public void onCreate(SQLiteDatabase db)
		{
	    }
	
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion)
		{
	        onCreate(db);
	    }
	}
	
	private static class SheepLivestockOpenHelperFive extends SQLiteOpenHelper
	{
	    public SheepLivestockOpenHelperFive(Context context)
		{
	    	super(context, "database_five.db", null, 1);
	    }
	
	    @Override
	    public void onCreate(SQLiteDatabase db)
		{
	    }
	
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion)
		{
	        onCreate(db);
	    }
	}
}
