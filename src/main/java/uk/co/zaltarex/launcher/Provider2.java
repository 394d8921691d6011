/*
 * Serves one SQLite database, opened through Database2, to other components as a content provider
 * under AUTHORITY. onCreate builds one instance of each table adapter and takes a writable handle.
 * query hands the URI and every adapter to ProviderDb.query, while insert, update and delete hand
 * the URI, that handle and mMatcher to ProviderDb. All state but CONTENT_URI is static, and
 * onCreate must have run before any other method.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

public class Provider2 extends ContentProvider {
    /**
     * Read during class initialisation by mMatcher, so assigning a new value later leaves the
     * matcher on the old authority.
     */
    public static String AUTHORITY = "uk.co.zaltarex.total.Provider2";
    /**
     * An instance field, unlike AUTHORITY, so it is read through a Provider2 object rather than
     * through the class.
     */
    public final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/database");

    // declared here as they're shared by methods in ProviderDb
    private static final UriMatcher mMatcher = ProviderDb.buildUriMatcher(AUTHORITY);
    /**
     * Private and static: every Provider2 instance shares these adapters, only this class can
     * reach them, and they stay null until onCreate runs.
     */
    private static SettingsAdapter mSettingsAdapter;
    private static BatchnoAdapter mBatchnoAdapter;
    private static BovineDeadstockAdapter mBovineDeadstockAdapter;
    private static BovineLivestockAdapter mBovineLivestockAdapter;
    private static BovineReportsAdapter mBovineReportsAdapter;
    private static CustomerAdapter mCustomerAdapter;
    private static GroupsAdapter mGroupsAdapter;
    private static StocklocAdapter mStocklocAdapter;
    private static UsageAdapter mUsageAdapter;
    private static DescriptionAdapter mDescriptionAdapter;
    private static FepaAdapter mFepaAdapter;
    private static FieldLivestockAdapter mFieldLivestockAdapter;
    private static FieldDeadstockAdapter mFieldDeadstockAdapter;
    private static CdDeadstockAdapter mCdDeadstockAdapter;
    private static OrdersAdapter mOrdersAdapter;
    private static SheepDeadstockAdapter mSheepDeadstockAdapter;
    private static SheepLivestockAdapter mSheepLivestockAdapter;
    private static SheepReportsAdapter mSheepReportsAdapter;
    private static EnterpriseSettingsAdapter mEnterpriseSettingsAdapter;

    /**
     * Database2 owns the open helper; mSqDb is the handle taken from it once in onCreate and
     * reused by every write.
     */
    private static Database2 mDatabase2;
    private static SQLiteDatabase mSqDb;

    /**
     * The framework calls this when the provider starts, so getWritableDatabase opens or creates
     * the file here rather than on the first request.
     */
    @Override
    public boolean onCreate() {
        // an instance of database in SQLite Open Helper given by Database Class
        mDatabase2 = new Database2(getContext());
        // create the adapters used by ProviderDb.query
        mSettingsAdapter = new SettingsAdapter(getContext());
        mBatchnoAdapter = new BatchnoAdapter(getContext());
        mBovineDeadstockAdapter = new BovineDeadstockAdapter(getContext());
        mBovineLivestockAdapter  = new BovineLivestockAdapter(getContext());
        mBovineReportsAdapter = new BovineReportsAdapter(getContext());
        mCustomerAdapter = new CustomerAdapter(getContext());
        mGroupsAdapter = new GroupsAdapter(getContext());
        mStocklocAdapter = new StocklocAdapter(getContext());
        mUsageAdapter = new UsageAdapter(getContext());
        mDescriptionAdapter = new DescriptionAdapter(getContext());
        mFepaAdapter = new FepaAdapter(getContext());
        mFieldLivestockAdapter = new FieldLivestockAdapter(getContext());
        mFieldDeadstockAdapter = new FieldDeadstockAdapter(getContext());
        mCdDeadstockAdapter = new CdDeadstockAdapter(getContext());
        // OrdersAdapter keeps its open helpers in static fields, so this construction also
        // replaces the helpers every other OrdersAdapter instance uses.
        mOrdersAdapter = new OrdersAdapter(getContext());
        mSheepDeadstockAdapter = new SheepDeadstockAdapter(getContext());
        mSheepLivestockAdapter = new SheepLivestockAdapter(getContext());
        mSheepReportsAdapter = new SheepReportsAdapter(getContext());
        mEnterpriseSettingsAdapter = new EnterpriseSettingsAdapter(getContext());
        // get an instance of the SQLite database that we can write to
        mSqDb = mDatabase2.mHelper.getWritableDatabase();

        return true;
    }

    // call this to close the database
    public void close() {
        // Not a ContentProvider callback, so the framework never calls it; it runs only where code
        // calls it directly.
        mDatabase2.close();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String [] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Reads go through the adapters rather than mSqDb. The matcher and all nineteen adapters
        // are handed over so ProviderDb.query can reach any of them for the URI it gets.
        return ProviderDb.query(uri, projection, selection, selectionArgs, sortOrder,
                mMatcher, mSettingsAdapter, mBatchnoAdapter, mBovineDeadstockAdapter,
                mBovineLivestockAdapter, mBovineReportsAdapter, mCustomerAdapter,
                mGroupsAdapter, mStocklocAdapter, mUsageAdapter,
                mDescriptionAdapter, mFepaAdapter,
                mFieldLivestockAdapter, mFieldDeadstockAdapter,
                mCdDeadstockAdapter, mOrdersAdapter, mSheepDeadstockAdapter,
                mSheepLivestockAdapter, mSheepReportsAdapter, mEnterpriseSettingsAdapter);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Writes share the single mSqDb handle from onCreate and the same matcher the read path
        // gets.
        return ProviderDb.insert(uri, values, mSqDb, mMatcher);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return ProviderDb.update(uri, values, selection, selectionArgs, mSqDb, mMatcher);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return ProviderDb.delete(uri, selection, selectionArgs, mSqDb, mMatcher);
    }

    @Override
    public String getType(@NonNull Uri uri) {
            return null;
        }
}
