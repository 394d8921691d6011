/*
 * Reads rows of the sheep_deadstock table from one of five SQLite database files, chosen by a
 * number from 1 to 5. The constructor builds one open helper per file and stores each in a static
 * field, so every instance shares the helpers made most recently. Both public lookups, by the id
 * at the end of a Uri or by a caller-supplied selection, pass through the private query method.
 * That method filters requested columns through a fixed projection map and returns a cursor
 * already on its first row, or null when nothing matched.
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

public class SheepDeadstockAdapter
{
	public static final String TABLE_NAME = "sheep_deadstock";
	static final String KEY_ROWID = "_id";
	static final String KEY_TYPE = "s_ds_type";
	static final String KEY_STOCKFLAG = "s_stock_flag";
	static final String KEY_QTYFLAG = "s_qty_flag";
	static final String KEY_BATCHNOFLAG = "s_batch_no_flag";
	static final String KEY_QTRSFLAG = "s_quarters_flag";
	static final String KEY_COSTFLAG = "s_cost_flag";
	static final String KEY_DESCRIPTION = "s_description";
	static final String KEY_UOM = "s_usage_uom";
	static final String KEY_ACTIONDS = "s_action_days";
	static final String KEY_MILKQDS = "s_milk_q_ds";
	static final String KEY_MEATQDS = "s_meat_q_ds";
	static final String KEY_USEQTY = "s_default_qty";
	static final String KEY_MULTQTY = "s_mult_qty";
	static final String KEY_FOLLOWUP = "s_follow_up";
	static final String KEY_SEXFLAG = "s_sex_flag";
	private static SheepDeadstockOpenHelperOne mSheepDeadstockOpenHelperOne;
	private static SheepDeadstockOpenHelperTwo mSheepDeadstockOpenHelperTwo;
	private static SheepDeadstockOpenHelperThree mSheepDeadstockOpenHelperThree;
	private static SheepDeadstockOpenHelperFour mSheepDeadstockOpenHelperFour;
	private static SheepDeadstockOpenHelperFive mSheepDeadstockOpenHelperFive;
	
	/**
	 * Every key maps to itself, so allowed column names pass through unchanged, and
	 * SQLiteQueryBuilder raises an error for a requested column with no entry here.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	
	private static HashMap<String, String> buildColumnMap()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_ROWID, KEY_ROWID);
		map.put(KEY_TYPE, KEY_TYPE);
		map.put(KEY_STOCKFLAG, KEY_STOCKFLAG);
		map.put(KEY_QTYFLAG, KEY_QTYFLAG);
		map.put(KEY_BATCHNOFLAG, KEY_BATCHNOFLAG);
		map.put(KEY_QTRSFLAG, KEY_QTRSFLAG);
		map.put(KEY_COSTFLAG, KEY_COSTFLAG);
		map.put(KEY_DESCRIPTION, KEY_DESCRIPTION);
		map.put(KEY_UOM, KEY_UOM);
		map.put(KEY_ACTIONDS, KEY_ACTIONDS);
		map.put(KEY_MILKQDS, KEY_MILKQDS);
		map.put(KEY_MEATQDS, KEY_MEATQDS);
		map.put(KEY_USEQTY, KEY_USEQTY);
		map.put(KEY_MULTQTY, KEY_MULTQTY);
		map.put(KEY_FOLLOWUP, KEY_FOLLOWUP);
		map.put(KEY_SEXFLAG, KEY_SEXFLAG);
		map.put("_id", KEY_ROWID);
		return map;
	}

	/**
	 * The database argument picks the file: 1 to 5 select the matching helper, and any other value
	 * leaves the cursor null, so the method returns null. Grouping and having are not used.
	 */
	private Cursor query(int database, String selection, String[] selectionArgs, String[] projection, String orderBy)
	{
	    Cursor c = null;
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(TABLE_NAME);
		qb.setProjectionMap(mColumnMap);

		switch (database)
		{
			case 1:
			{
				c = qb.query(mSheepDeadstockOpenHelperOne.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
			case 2:
			{
				c = qb.query(mSheepDeadstockOpenHelperTwo.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
			case 3:
			{
				c = qb.query(mSheepDeadstockOpenHelperThree.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
			case 4:
			{
				c = qb.query(mSheepDeadstockOpenHelperFour.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
			case 5:
			{
				c = qb.query(mSheepDeadstockOpenHelperFive.getWritableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
				break;
			}
		}

		if (c == null)
		{
	        return null;
	    }
		else if (!c.moveToFirst())
		{
	        // An empty result is closed here and reported as null, so callers test for null
	        // instead of checking the count, and a non-null return is already positioned on its
	        // first row.
	        c.close();
	        return null;
	    }
		
	    return c;
    }

    /**
     * Assigns static fields, so building a second adapter replaces the helpers used by every
     * existing instance; no file is opened until the first query calls getWritableDatabase.
     */
    public SheepDeadstockAdapter(Context context)
	{
    	mSheepDeadstockOpenHelperOne = new SheepDeadstockOpenHelperOne(context);
    	mSheepDeadstockOpenHelperTwo = new SheepDeadstockOpenHelperTwo(context);
    	mSheepDeadstockOpenHelperThree = new SheepDeadstockOpenHelperThree(context);
    	mSheepDeadstockOpenHelperFour = new SheepDeadstockOpenHelperFour(context);
    	mSheepDeadstockOpenHelperFive = new SheepDeadstockOpenHelperFive(context);
	}

    /**
     * Does no work, because the database connections open lazily inside query.
     */
    public SheepDeadstockAdapter open() throws SQLException
	{
        return this;
    }

	/**
	 * Takes the record id from the last path segment, so a Uri ending in /7 selects the row whose
	 * _id is 7, with the id bound as an argument rather than pasted into the SQL.
	 */
	public Cursor getDeadstock(int database, Uri uri, String[] projection)
	{
		String recordId = uri.getLastPathSegment();
		String selection = KEY_ROWID + " = ?";
		String[] selectionArgs = new String[] {recordId};
		
		return query(database, selection, selectionArgs, projection, null);
	}
	
	/**
	 * The array must be non-null and hold at least one element, because element zero is read
	 * before anything else.
	 */
	public Cursor getMultDeadstock(int database, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// A first argument of "null" means the selection takes no arguments
		if (selectionArgs[0].equals("null"))
		{
			selectionArgs = null;
		}
		
		return query(database, selection, selectionArgs, projection, sortOrder);
	}
	
	/**
	 * Opens database_one.db at version 1, and onCreate creates nothing, so query expects the
	 * sheep_deadstock table to be in the file already. The other four helpers differ only in the
	 * file name they open.
	 */
	private static class SheepDeadstockOpenHelperOne extends SQLiteOpenHelper
	{
	    public SheepDeadstockOpenHelperOne(Context context)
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
	
	private static class SheepDeadstockOpenHelperTwo extends SQLiteOpenHelper
	{
	    public SheepDeadstockOpenHelperTwo(Context context)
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

	private static class SheepDeadstockOpenHelperThree extends SQLiteOpenHelper
	{
	    public SheepDeadstockOpenHelperThree(Context context)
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
	
	private static class SheepDeadstockOpenHelperFour extends SQLiteOpenHelper
	{
	    public SheepDeadstockOpenHelperFour(Context context)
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
	
	private static class SheepDeadstockOpenHelperFive extends SQLiteOpenHelper
	{
	    public SheepDeadstockOpenHelperFive(Context context)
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
