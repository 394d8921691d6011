/*
 * Reads rows of the stock_location table from one of five SQLite database files, chosen by a
 * number from 1 to 5. The constructor builds one open helper per file and stores them in static
 * fields, so every adapter shares the helpers made by the latest constructor call. getStockloc and
 * getMultStockloc both shape a selection and pass it to query, which sends it to the chosen
 * helper's database and returns a cursor only when at least one row matched.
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

public class StocklocAdapter 
{
	public static final String KEY_ROWID = "_id";

	public static final String KEY_STOCKLOC = "stock_loc";

	public static final String KEY_DSTYPE = "ds_type";

	public static final String TABLE_NAME = "stock_location";

	private static StocklocOpenHelperOne mStocklocOpenHelperOne;
	private static StocklocOpenHelperTwo mStocklocOpenHelperTwo;
	private static StocklocOpenHelperThree mStocklocOpenHelperThree;
	private static StocklocOpenHelperFour mStocklocOpenHelperFour;
	private static StocklocOpenHelperFive mStocklocOpenHelperFive;

	
	/**
	 * Maps each accepted column name to itself; SQLiteQueryBuilder rewrites the names in a
	 * projection through this map, and with a null projection it selects the map's values.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	private static HashMap<String, String> buildColumnMap() 
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_ROWID, KEY_ROWID);
		map.put(KEY_DSTYPE, KEY_DSTYPE);
		map.put(KEY_STOCKLOC, KEY_STOCKLOC);
		// Puts KEY_ROWID a second time with the same value, so the map still holds three entries.
		map.put(KEY_ROWID, KEY_ROWID);

		return map;
	}

	/**
	 * Returns a cursor already moved to its first row, or null when Database is not 1 to 5 or no
	 * row matches, so callers never get an empty cursor and must close any cursor they are given.
	 */
	private Cursor query(int Database, String selection, String[] selectionArgs,
			String[] columns, String SortOrder) 
	{
		Cursor cursor = null;

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		builder.setProjectionMap(mColumnMap);

		Cursor cursorSql = null;
		
	     switch (Database) 
	     {
	     
	     // getWritableDatabase opens the file, creating it on first use, before the query runs
	     // against it.
	     case 1: cursorSql = builder.query(mStocklocOpenHelperOne.getWritableDatabase(),
	                 columns, selection, selectionArgs, null, null, SortOrder);
	     break;
	     
	     case 2:cursorSql = builder.query(mStocklocOpenHelperTwo.getWritableDatabase(),
	                 columns, selection, selectionArgs, null, null, SortOrder);
	     break;
	     
	     case 3:cursorSql = builder.query(mStocklocOpenHelperThree.getWritableDatabase(),
	                 columns, selection, selectionArgs, null, null, SortOrder);
	     break;
	     
	     case 4:cursorSql = builder.query(mStocklocOpenHelperFour.getWritableDatabase(),
	                 columns, selection, selectionArgs, null, null, SortOrder);
	     break;
	     
	     case 5:cursorSql = builder.query(mStocklocOpenHelperFive.getWritableDatabase(),
	                 columns, selection, selectionArgs, null, null, SortOrder);
	     break;
	     }

		if (cursorSql == null) 
		{
			cursor = null;
		} 
		else if (!cursorSql.moveToFirst()) 
		{
			// The empty cursor is closed here because null is returned in its place and nothing
			// else holds a reference to it.
			cursorSql.close();
			cursor = null;
		} 
		else 
		{
			cursor = cursorSql;
		}

		return cursor;
	}

	public Cursor getStockloc(int Database, Uri uri, String[] projection) 
	{
		// For a uri ending in /7, rowId is "7" and the selection becomes _id = ? bound to "7".
		final String rowId = uri.getLastPathSegment();
		final String selection = KEY_ROWID + " = ?";
		final String[] selectionArgs = new String[] { rowId };

		return query(Database, selection, selectionArgs, projection, null);
	}

	public Cursor getMultStockloc(int Database, String[] projection, String selection,
			String[] selectionArgs, String SortOrder) 
	{
		// Passes the caller's selection, arguments and sort order through unchanged; each entry of
		// selectionArgs fills one ? in selection, in order.
		return query(Database, selection, selectionArgs, projection, SortOrder);
	}

	/**
	 * Replaces the five shared static helpers on each call, so any adapter made earlier then
	 * queries through the new ones.
	 */
	public StocklocAdapter(Context context) 
	{
		mStocklocOpenHelperOne = new StocklocOpenHelperOne(context);
		mStocklocOpenHelperTwo = new StocklocOpenHelperTwo(context);
		mStocklocOpenHelperThree = new StocklocOpenHelperThree(context);
		mStocklocOpenHelperFour = new StocklocOpenHelperFour(context);
		mStocklocOpenHelperFive = new StocklocOpenHelperFive(context);
		
		
	}

	/**
	 * Does no work and returns this, so it can be chained straight after the constructor.
	 */
	public StocklocAdapter open() throws SQLException 
	{
		return this;
	}

	private static class StocklocOpenHelperOne extends SQLiteOpenHelper 
	{
		public StocklocOpenHelperOne(Context context) 
		{
			super(context, "database_one" + ".db", null, 1);
		}

		/**
		 * Creates nothing, so queries rely on stock_location already existing in database_one.db;
		 * the other four helpers follow the same pattern, each with its own file name.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{

		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			onCreate(db);
		}

	}
	    private static class StocklocOpenHelperTwo extends SQLiteOpenHelper 
	    {
			public StocklocOpenHelperTwo(Context context) 
			{
				super(context, "database_two" + ".db", null, 1);
			}

			@Override
			public void onCreate(SQLiteDatabase db) 
			{

			}
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
			{
				onCreate(db);
			}

		}
	    private static class StocklocOpenHelperThree extends SQLiteOpenHelper 
		{
			public StocklocOpenHelperThree(Context context) 
			{
			super(context, "database_three" + ".db", null, 1);
			}

			@Override
			public void onCreate(SQLiteDatabase db) 
			{

			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
			{
			onCreate(db);
			}

		}
	    private static class StocklocOpenHelperFour extends SQLiteOpenHelper 
	    {
			public StocklocOpenHelperFour(Context context) 
			{
				super(context, "database_four" + ".db", null, 1);
			}

			@Override
			public void onCreate(SQLiteDatabase db) 
			{
					
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
			{
				onCreate(db);
			}

		}
	    private static class StocklocOpenHelperFive extends SQLiteOpenHelper 
		    {
				public StocklocOpenHelperFive(Context context) 
				{
					super(context, "database_five" + ".db", null, 1);
				}

				@Override
				public void onCreate(SQLiteDatabase db) 
				{

				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
				{
				onCreate(db);
				}

			}
}
