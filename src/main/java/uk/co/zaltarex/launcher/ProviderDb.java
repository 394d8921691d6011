/*
 * Routes content-provider requests to the app's SQLite data by matching each Uri against a fixed
 * set of "database/..." paths and switching on the resulting integer code. buildUriMatcher must be
 * called first, and the matcher it returns is passed into every other method, so the code
 * constants below tie the path table to the query, insert, update and delete switches. Reads are
 * handed to per-table adapter objects together with a database type read from DataSignInActivity.
 * Inserts, updates and deletes go straight to the given SQLiteDatabase, and only a few table paths
 * are handled for each of them.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Uri matching and database access methods used by the content provider.
 */

public class ProviderDb {

	// UriMatcher Codes
	private static final int GET_BATCHNO = 0;
	/**
	 * These codes must stay distinct from each other and from UriMatcher.NO_MATCH (-1), because
	 * every method below switches on the value match returns. Most come in pairs: one code for a
	 * path ending in a row id or key and one for the bare table path.
	 */
	private static final int GET_MULTBATCHNO = 1;
    private static final int GET_CUSTOMER = 4;
    private static final int GET_MULTCUSTOMER = 5;
	private static final int GET_DEADSTOCK = 6;
	private static final int GET_MULTDEADSTOCK = 7;
    private static final int GET_GROUPS = 10;
    private static final int GET_MULTGROUPS = 11;
	private static final int GET_BOVINE_LIVESTOCK = 12;
	private static final int GET_MULT_BOVINE_LIVESTOCK = 13;
    private static final int GET_REPORTS = 14;
    private static final int GET_MULTREPORTS = 15;
    private static final int GET_STOCKLOC = 16;
    private static final int GET_MULTSTOCKLOC = 17;
    private static final int GET_USAGE = 18;
    private static final int GET_MULTUSAGE = 19;
    private static final int GET_SETTINGS = 20;
	private static final int GET_FIELDLIVESTOCK = 21;
	private static final int GET_MULTFIELDLIVESTOCK = 22;
	private static final int GET_FIELDDEADSTOCK = 23;
	private static final int GET_MULTFIELDDEADSTOCK = 24;
	private static final int GET_DESCRIPTION = 25;
	private static final int GET_MULTDESCRIPTION = 26;
	private static final int GET_FEPA = 27;
	private static final int GET_MULTFEPA = 28;
	private static final int GET_INTERSECT_USAGE = 29;
	private static final int GET_CDDEADSTOCK = 30;
	private static final int GET_MULTCDDEADSTOCK = 31;
	private static final int GET_ORDERS = 32;
	private static final int GET_MULTORDERS = 33;
	private static final int GET_SHEEP_DEADSTOCK = 34;
	private static final int GET_MULT_SHEEP_DEADSTOCK = 35;
	private static final int GET_SHEEP_LIVESTOCK = 36;
	private static final int GET_MULT_SHEEP_LIVESTOCK = 37;
	private static final int GET_SHEEP_REPORTS = 38;
	private static final int GET_MULT_SHEEP_REPORTS = 39;
	private static final int GET_ENTERPRISE_FREE_BOVINE = 40;
	private static final int GET_GROUPED_USAGE = 41;
	private static final int GET_UNION_BOVINE = 42;
	private static final int GET_ENTERPRISE_FREE_SHEEP = 43;
	private static final int GET_UNION_SHEEP = 44;
    private static final int GET_ENTERPRISE_SETTINGS = 45;
    private static final int GET_JOIN_USAGE = 46;
    /**
     * Builds the matcher that maps each "database/..." path under AUTHORITY to one of the codes
     * above. A "#" segment matches only digits and a "*" segment matches any text. For example,
     * "database/bovine_livestock/42" gives GET_BOVINE_LIVESTOCK, while
     * "database/bovine_livestock/x" gives GET_ENTERPRISE_FREE_BOVINE, because "x" is not numeric
     * and so only the literal entry accepts it. Names such as "usage.INTERSECT" and "usage.!" are
     * single literal segments, not patterns. Any Uri outside this table matches NO_MATCH.
     */
    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
	static UriMatcher buildUriMatcher(String AUTHORITY) {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, "database/settings", GET_SETTINGS);
		matcher.addURI(AUTHORITY, "database/batchno/#", GET_BATCHNO);
		matcher.addURI(AUTHORITY, "database/batchno", GET_MULTBATCHNO);
        matcher.addURI(AUTHORITY, "database/customer/*", GET_CUSTOMER);
        matcher.addURI(AUTHORITY, "database/customer", GET_MULTCUSTOMER);
		matcher.addURI(AUTHORITY, "database/bovine_deadstock/*", GET_DEADSTOCK);
		matcher.addURI(AUTHORITY, "database/bovine_deadstock", GET_MULTDEADSTOCK);
        matcher.addURI(AUTHORITY, "database/groups/#", GET_GROUPS);
        matcher.addURI(AUTHORITY, "database/groups", GET_MULTGROUPS);
		matcher.addURI(AUTHORITY, "database/bovine_livestock/#", GET_BOVINE_LIVESTOCK);
		matcher.addURI(AUTHORITY, "database/bovine_livestock/x", GET_ENTERPRISE_FREE_BOVINE);
		matcher.addURI(AUTHORITY, "database/bovine_livestock", GET_MULT_BOVINE_LIVESTOCK);
		matcher.addURI(AUTHORITY, "database/bovine_livestock.UNION", GET_UNION_BOVINE);
        matcher.addURI(AUTHORITY, "database/bovine_reports/#", GET_REPORTS);
        matcher.addURI(AUTHORITY, "database/bovine_reports", GET_MULTREPORTS);
        matcher.addURI(AUTHORITY, "database/stock_location/*", GET_STOCKLOC);
        matcher.addURI(AUTHORITY, "database/stock_location", GET_MULTSTOCKLOC);
        matcher.addURI(AUTHORITY, "database/usage/#", GET_USAGE);
        matcher.addURI(AUTHORITY, "database/usage", GET_MULTUSAGE);
        matcher.addURI(AUTHORITY, "database/usage.INTERSECT", GET_INTERSECT_USAGE);
        matcher.addURI(AUTHORITY, "database/usage.!", GET_GROUPED_USAGE);
        matcher.addURI(AUTHORITY, "database/usage/tables/*", GET_JOIN_USAGE);
		matcher.addURI(AUTHORITY, "database/description/*", GET_DESCRIPTION);
		matcher.addURI(AUTHORITY, "database/description", GET_MULTDESCRIPTION);
		matcher.addURI(AUTHORITY, "database/fepa/#", GET_FEPA);
		matcher.addURI(AUTHORITY, "database/fepa", GET_MULTFEPA);
		matcher.addURI(AUTHORITY, "database/field_livestock/#", GET_FIELDLIVESTOCK);
		matcher.addURI(AUTHORITY, "database/field_livestock", GET_MULTFIELDLIVESTOCK);
		matcher.addURI(AUTHORITY, "database/field_deadstock/*", GET_FIELDDEADSTOCK);
		matcher.addURI(AUTHORITY, "database/field_deadstock", GET_MULTFIELDDEADSTOCK);
		matcher.addURI(AUTHORITY, "database/cd_deadstock/*", GET_CDDEADSTOCK);
		matcher.addURI(AUTHORITY, "database/cd_deadstock", GET_MULTCDDEADSTOCK);
		matcher.addURI(AUTHORITY, "database/orders/*", GET_ORDERS);
		matcher.addURI(AUTHORITY, "database/orders", GET_MULTORDERS);
		matcher.addURI(AUTHORITY, "database/sheep_deadstock/*", GET_SHEEP_DEADSTOCK);
		matcher.addURI(AUTHORITY, "database/sheep_deadstock", GET_MULT_SHEEP_DEADSTOCK);
		matcher.addURI(AUTHORITY, "database/sheep_livestock/#", GET_SHEEP_LIVESTOCK);
		matcher.addURI(AUTHORITY, "database/sheep_livestock/x", GET_ENTERPRISE_FREE_SHEEP);
		matcher.addURI(AUTHORITY, "database/sheep_livestock", GET_MULT_SHEEP_LIVESTOCK);
		matcher.addURI(AUTHORITY, "database/sheep_livestock.UNION", GET_UNION_SHEEP);
		matcher.addURI(AUTHORITY, "database/sheep_reports/#", GET_SHEEP_REPORTS);
		matcher.addURI(AUTHORITY, "database/sheep_reports", GET_MULT_SHEEP_REPORTS);
		matcher.addURI(AUTHORITY, "database/enterprise_settings", GET_ENTERPRISE_SETTINGS);
		return matcher;
	}
    /**
     * Answers a provider query by picking one adapter method from the matched code. Single-row
     * cases hand over the Uri so the adapter can read the id or key from it. Table cases hand over
     * the caller's selection, arguments and sort order. Each call receives every adapter, so the
     * caller must build them all even though each query uses only one. An unmatched Uri throws
     * IllegalArgumentException rather than returning null.
     */
    public static Cursor query(
            Uri uri, String [] projection, String selection, String [] selectionArgs, String sortOrder, UriMatcher matcher,
            SettingsAdapter mSettingsAdapter, BatchnoAdapter mBatchnoAdapter, BovineDeadstockAdapter mBovineDeadstockAdapter,
            BovineLivestockAdapter mBovineLivestockAdapter, BovineReportsAdapter mBovineReportsAdapter,
			CustomerAdapter mCustomerAdapter, GroupsAdapter mGroupsAdapter, StocklocAdapter mStocklocAdapter, UsageAdapter mUsageAdapter,
			DescriptionAdapter mDescriptionAdapter, FepaAdapter mFepaAdapter, FieldLivestockAdapter mFieldLivestockAdapter,
			FieldDeadstockAdapter mFieldDeadstockAdapter, CdDeadstockAdapter mCdDeadstockAdapter, OrdersAdapter mOrdersAdapter,
			SheepDeadstockAdapter mSheepDeadstockAdapter, SheepLivestockAdapter mSheepLivestockAdapter, SheepReportsAdapter mSheepReportsAdapter,
			EnterpriseSettingsAdapter mEnterpriseSettingsAdapter
	){
		// Read again on every call from a static field on DataSignInActivity, so all queries
		// follow whatever value that field holds at the time of the call.
		int databaseType = DataSignInActivity.DATABASE;

		Cursor cursor;
		switch(matcher.match(uri)){
			case GET_BATCHNO: {
                cursor = mBatchnoAdapter.getBatchno(databaseType, uri, projection);
                break;
            }
			case GET_MULTBATCHNO: {
                cursor = mBatchnoAdapter.getMultBatchno(databaseType, projection, selection, selectionArgs, sortOrder);
                break;
            }
			case GET_DEADSTOCK: {
                cursor = mBovineDeadstockAdapter.getDeadstock(databaseType, uri, projection);
                break;
            }
			case GET_MULTDEADSTOCK: {
                cursor = mBovineDeadstockAdapter.getMultDeadstock(databaseType, projection, selection, selectionArgs, sortOrder);
                break;
            }
			case GET_BOVINE_LIVESTOCK: {
                cursor = mBovineLivestockAdapter.getLivestock(databaseType, uri, projection);
                break;
            }
			case GET_ENTERPRISE_FREE_BOVINE: {
				cursor = mBovineLivestockAdapter.getAllLivestock(databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_UNION_BOVINE: {
				// This path takes its two inputs from selectionArgs[0] and selectionArgs[1] rather
				// than from selection, so callers must pass an array of at least two entries. A
				// null or shorter array throws before the adapter runs.
				cursor = mBovineLivestockAdapter.getUnionLivestock(databaseType, projection, selectionArgs[0], selectionArgs[1], sortOrder);
				break;
			}
			case GET_MULT_BOVINE_LIVESTOCK: {
                // The selection is passed through, but only the first two arguments are forwarded,
                // as separate strings. The array therefore needs at least two entries, and any
                // extra entries are dropped.
                cursor = mBovineLivestockAdapter.getMultLivestock(databaseType, projection, selection, selectionArgs[0], selectionArgs[1], sortOrder);
                break;
            }
			case GET_REPORTS: {
                cursor = mBovineReportsAdapter.getReport(databaseType, uri, projection);
                break;
            }
			case GET_MULTREPORTS: {
                // Only the selection and projection reach the adapter. selectionArgs and sortOrder
                // from the caller are not used for report lists.
                cursor = mBovineReportsAdapter.getMultReports(databaseType, selection, projection);
                break;
            }
			case GET_CUSTOMER: {
                cursor = mCustomerAdapter.getCustomer(databaseType, uri, projection);
                break;
            }
			case GET_MULTCUSTOMER: {
                cursor = mCustomerAdapter.getMultCustomer(databaseType, projection, selection, selectionArgs, sortOrder);
                break;
            }
			case GET_GROUPS: {
                cursor = mGroupsAdapter.getGroup(databaseType, uri, projection);
                break;
            }
			case GET_MULTGROUPS: {
                // Like the livestock list, this needs at least two selectionArgs, which go to the
                // adapter as separate values after the selection.
                cursor = mGroupsAdapter.getMultGroups(databaseType, selection, selectionArgs[0], selectionArgs[1], projection, sortOrder);
                break;
            }
			case GET_STOCKLOC: {
                cursor = mStocklocAdapter.getStockloc(databaseType, uri, projection);
                break;
            }
			case GET_MULTSTOCKLOC: {
                cursor = mStocklocAdapter.getMultStockloc(databaseType, projection, selection, selectionArgs, sortOrder);
                break;
            }
			case GET_SETTINGS: {
                // Settings queries pass only the projection, so any selection, arguments or sort
                // order in the request have no effect.
                cursor = mSettingsAdapter.getSettings(databaseType, projection);
                break;
            }
			case GET_USAGE: {
                cursor = mUsageAdapter.getUsage(databaseType, uri, projection);
                break;
            }
			case GET_MULTUSAGE: {
                cursor = mUsageAdapter.getMultUsage(databaseType, projection, selection, selectionArgs, sortOrder);
                break;
            }
			case GET_INTERSECT_USAGE: {
				// The intersect query gets the whole argument array but no selection string.
				cursor = mUsageAdapter.getIntersectUsage(databaseType, projection, selectionArgs, sortOrder);
				break;
			}
			case GET_JOIN_USAGE: {
				// This is the only table-style case that also forwards the Uri, so the adapter can
				// read the "*" segment after "usage/tables/".
				cursor = mUsageAdapter.getJoinedUsage(uri, databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_GROUPED_USAGE: {
				// The grouped query ignores both projection and selection and uses only the
				// arguments and sort order.
				cursor = mUsageAdapter.getGroupedUsage(databaseType, selectionArgs, sortOrder);
				break;
			}

			case GET_DESCRIPTION: {
				cursor = mDescriptionAdapter.getDescription(databaseType, uri, projection);
				break;
			}
			case GET_MULTDESCRIPTION: {
				cursor = mDescriptionAdapter.getMultDescription(databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_FEPA: {
				cursor = mFepaAdapter.getFepa(databaseType, uri, projection);
				break;
			}
			case GET_MULTFEPA: {
				cursor = mFepaAdapter.getMultFepa(databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_FIELDLIVESTOCK: {
				cursor = mFieldLivestockAdapter.getField(databaseType, uri, projection);
				break;
			}
			case GET_MULTFIELDLIVESTOCK: {
				// Field lists follow the same two-argument rule as the livestock lists:
				// selectionArgs[0] and [1] are forwarded and must exist.
				cursor = mFieldLivestockAdapter.getMultFields(databaseType, projection, selection, selectionArgs[0], selectionArgs[1], sortOrder);
				break;
			}
			case GET_FIELDDEADSTOCK: {
				cursor = mFieldDeadstockAdapter.getDeadstock(databaseType, uri, projection);
				break;
			}
			case GET_MULTFIELDDEADSTOCK: {
				cursor = mFieldDeadstockAdapter.getMultDeadstock(databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_CDDEADSTOCK: {
				cursor = mCdDeadstockAdapter.getDeadstock(databaseType, uri, projection);
				break;
			}
			case GET_MULTCDDEADSTOCK: {
				cursor = mCdDeadstockAdapter.getMultDeadstock(databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_ORDERS: {
				cursor = mOrdersAdapter.getOrders(databaseType, uri, projection);
				break;
			}
			case GET_MULTORDERS: {
				cursor = mOrdersAdapter.getMultOrders(databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_SHEEP_DEADSTOCK: {
				cursor = mSheepDeadstockAdapter.getDeadstock(databaseType, uri, projection);
				break;
			}
			case GET_MULT_SHEEP_DEADSTOCK: {
				cursor = mSheepDeadstockAdapter.getMultDeadstock(databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_SHEEP_LIVESTOCK: {
				cursor = mSheepLivestockAdapter.getLivestock(databaseType, uri, projection);
				break;
			}
			case GET_ENTERPRISE_FREE_SHEEP: {
				cursor = mSheepLivestockAdapter.getAllLivestock(databaseType, projection, selection, selectionArgs, sortOrder);
				break;
			}
			case GET_UNION_SHEEP: {
				cursor = mSheepLivestockAdapter.getUnionLivestock(databaseType, projection, selectionArgs[0], selectionArgs[1], sortOrder);
				break;
			}
			case GET_MULT_SHEEP_LIVESTOCK: {
				cursor = mSheepLivestockAdapter.getMultLivestock(databaseType, projection, selection, selectionArgs[0], selectionArgs[1], sortOrder);
				break;
			}
			case GET_SHEEP_REPORTS: {
				cursor = mSheepReportsAdapter.getReport(databaseType, uri, projection);
				break;
			}
			case GET_MULT_SHEEP_REPORTS: {
				cursor = mSheepReportsAdapter.getMultReports(databaseType, selection, projection);
				break;
			}
			case GET_ENTERPRISE_SETTINGS: {
				// Enterprise settings take the selection and its arguments but no sort order.
				cursor = mEnterpriseSettingsAdapter.getEnterpriseSettings(databaseType, selection, selectionArgs, projection);
				break;
			}
			default: {
				// Reached for NO_MATCH and for any code that has no case here, so the method
				// returns a non-null cursor or throws.
				throw new IllegalArgumentException ("Unknown Uri: " + uri);
			}

		}
        return cursor;
	}

	/**
	 * Inserts one row for five table paths only: customer, bovine_livestock, usage, fepa and
	 * orders. On success it returns the Uri with the new row id appended, for example
	 * ".../database/orders" plus id 12 gives ".../database/orders/12". When the insert fails it
	 * returns null. A Uri matched to a single-row path, or to any other table, throws.
	 */
	public static Uri insert(Uri uri, ContentValues values, SQLiteDatabase mSqDb, UriMatcher matcher) {
		long id;
		switch (matcher.match(uri)) {
			case GET_MULTCUSTOMER: {
				// SQLiteDatabase.insert returns the new row id, or -1 on failure. A nullColumnHack
				// of null means an empty ContentValues cannot insert a row.
				id = mSqDb.insert("customer", null, values);
				if(id > 0) {
					return ContentUris.withAppendedId(uri, id);
				}
				break;
			}
			case GET_MULT_BOVINE_LIVESTOCK: {
				id = mSqDb.insert("bovine_livestock", null, values);
				if(id > 0) {
					return ContentUris.withAppendedId(uri, id);
				}
				break;
			}
			case GET_MULTUSAGE: {
				id = mSqDb.insert("usage", null, values);
				if(id > 0) {
					return ContentUris.withAppendedId(uri, id);
				}
				break;
			}

			case GET_MULTFEPA: {
				id = mSqDb.insert("fepa", null, values);
				if(id > 0) {
					return ContentUris.withAppendedId(uri, id);
				}
				break;
			}
			case GET_MULTORDERS: {
				id = mSqDb.insert("orders", null, values);
				// Orders accept any id other than the -1 failure value, whereas the other tables
				// here require an id above zero.
				if(id != -1) {
					return ContentUris.withAppendedId(uri, id);
				}
				break;
			}
		default: {
			throw new IllegalArgumentException ("Unknown uri: " + uri);
		}

		}
		// Reached only when the matched insert did not produce an accepted id; a Uri that matched
		// nothing has already thrown.
		return null;


	}

	/** Supply Uri and ContentValues for the table to be updated. You can then append the id of the record(s) to be updated to
	 ** the Uri if only one record is to be updated. If more than one record is to be updated then selection and selectionArgs
	 ** should be supplied, but not the Uri unless the matcher supports a selection rather than a single id using that Uri.*/
	public static int update(Uri uri, ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase mSqDb, UriMatcher matcher){
		// The selection defaults to the row id taken from the last path segment. For example,
		// ".../database/usage/7" updates the usage row where _id is "7". Only the settings path
		// and the two table paths below replace that default.
		int updateCount;
		String table = null;
		String selectStr = "_id = ?";
		String[] selectArgs = new String[]{uri.getLastPathSegment()};
		switch(matcher.match(uri)){
			case GET_SETTINGS:{
                table = "settings";
                // Clearing both values updates every row in settings; the settings path has no id
                // segment to select on.
                selectStr = null;
                selectArgs = null;
                break;
            }
			case GET_BOVINE_LIVESTOCK:{
                table = "bovine_livestock";
                break;
            }
			case GET_CUSTOMER:{
                table = "customer";
                break;
            }
			case GET_GROUPS:{
                table = "groups";
                break;
            }
			case GET_FIELDLIVESTOCK:{
				table = "field_livestock";
				break;
			}
			case GET_SHEEP_LIVESTOCK: {
                table = "sheep_livestock";
                break;
            }
			case GET_FEPA: {
				table = "fepa";
				break;
			}
			case GET_USAGE:{
                table = "usage";
                break;
            }
			case GET_MULTUSAGE: {
				table = "usage";
				// For the bare usage path, the caller's selection and arguments replace the id
				// default, so one call can update many rows. A null selection here updates every
				// row.
				selectStr = selection;
				selectArgs = selectionArgs;
				break;
			}
			case GET_ORDERS: {
				table = "orders";
				break;
			}
			case GET_MULTORDERS: {
				table = "orders";
				selectStr = selection;
				selectArgs = selectionArgs;
				break;
			}


        }
		// update returns the number of rows changed, so zero means nothing matched the selection.
		updateCount = mSqDb.update(table, values, selectStr, selectArgs);
		// Only non-negative counts leave this method.
		if (updateCount<=0){
			updateCount=0;
		}
		return updateCount;
	}


	/**
	 * Deletes from usage, fepa or orders only. An id path removes the single row named by its last
	 * segment, and a bare table path removes the rows that match the caller's selection.
	 */
	public static int delete(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase mSqDb, UriMatcher matcher){
		int delCount;
		String table = null;
		// These stay null unless a case assigns them, so every supported case sets the table and
		// its selection explicitly.
		String selectionStr = null;
		String[] selectArgs = null;
		switch(matcher.match(uri)){
			case GET_USAGE:{
				table = "usage";
				selectionStr = "_id = ?";
				// The last path segment is the digits matched by "#", for example "15" in
				// ".../database/usage/15", and it is bound as an argument rather than joined into
				// the SQL.
				selectArgs = new String[]{uri.getLastPathSegment()};
				break;
			}
			case GET_MULTUSAGE: {
				table = "usage";
				// Passing a null selection here deletes every row in usage, because delete treats
				// a null where clause as matching all rows.
				selectionStr = selection;
				selectArgs = selectionArgs;
				break;
			}
			case GET_FEPA:{
				table = "fepa";
				selectionStr = "_id = ?";
				selectArgs = new String[]{uri.getLastPathSegment()};
				break;
			}
			case GET_MULTFEPA: {
				table = "fepa";
				selectionStr = selection;
				selectArgs = selectionArgs;
				break;
			}
			case GET_ORDERS:{
				table = "orders";
				selectionStr = "_id = ?";
				selectArgs = new String[]{uri.getLastPathSegment()};
				break;
			}
			case GET_MULTORDERS: {
				table = "orders";
				selectionStr = selection;
				selectArgs = selectionArgs;
				break;
			}


		}
		// delete returns the number of rows removed.
		delCount = mSqDb.delete(table, selectionStr, selectArgs);
		// As in update, the count is clamped so that callers never see a negative value.
		if (delCount<=0){
			delCount=0;
		}
		return delCount;
	}
}
