/*
 * Provides a second content provider with the same structure as Provider4, backed by Database5 and
 * registered under its own authority. onCreate sets static fields to a Database5 instance, one
 * adapter per record type and a writable database handle. Reads go to ProviderDb.query together
 * with every adapter, and writes go to ProviderDb with the writable handle, both resolved through
 * the static UriMatcher. Because the fields are static, all instances of this class share them.
 * onCreate must therefore complete before query, insert, update or delete is called.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

public class Provider5 extends ContentProvider {

    /**
     * Read once to build mMatcher and again by each new instance for CONTENT_URI; assigning a new
     * value afterwards affects only URIs built later.
     */
    public static String AUTHORITY = "uk.co.zaltarex.total.Provider5";
    /**
     * Combines the content scheme, this class's authority and the path segment "database".
     */
    public final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/database");

    /**
     * Initialised during class loading from AUTHORITY, before any instance exists, and reused by
     * every data method.
     */
    private static final UriMatcher mMatcher = ProviderDb.buildUriMatcher(AUTHORITY);

    private static Database5 mDatabase5;
    /**
     * Write-side handle: passed to insert, update and delete, never to query.
     */
    private static SQLiteDatabase mSqDb;

    /**
     * Each adapter is constructed from the provider's context in onCreate and reaches ProviderDb
     * only through query.
     */
    private static SettingsAdapter mSettingsAdapter;
    private static DescriptionAdapter mDescriptionAdapter;
    private static FepaAdapter mFepaAdapter;
    private static GroupsAdapter mGroupsAdapter;
    private static UsageAdapter mUsageAdapter;
    private static BatchnoAdapter mBatchnoAdapter;
    private static StocklocAdapter mStocklocAdapter;
    private static CustomerAdapter mCustomerAdapter;
    private static BovineDeadstockAdapter mBovineDeadstockAdapter;
    private static BovineLivestockAdapter mBovineLivestockAdapter;
    private static BovineReportsAdapter mBovineReportsAdapter;
    private static SheepDeadstockAdapter mSheepDeadstockAdapter;
    private static SheepLivestockAdapter mSheepLivestockAdapter;
    private static SheepReportsAdapter mSheepReportsAdapter;
    private static FieldLivestockAdapter mFieldLivestockAdapter;
    private static FieldDeadstockAdapter mFieldDeadstockAdapter;
    private static CdDeadstockAdapter mCdDeadstockAdapter;
    private static OrdersAdapter mOrdersAdapter;
    private static EnterpriseSettingsAdapter mEnterpriseSettingsAdapter;

    public Provider5() {
    }

    @Override
    public boolean onCreate() {

        // Must precede the mSqDb assignment below, which reads this object's mHelper field.
        mDatabase5 = new Database5(getContext());
        mSettingsAdapter = new SettingsAdapter(getContext());
        mBatchnoAdapter = new BatchnoAdapter(getContext());
        mCustomerAdapter = new CustomerAdapter(getContext());
        mBovineDeadstockAdapter = new BovineDeadstockAdapter(getContext());
        mGroupsAdapter = new GroupsAdapter(getContext());
        mBovineLivestockAdapter = new BovineLivestockAdapter(getContext());
        mBovineReportsAdapter = new BovineReportsAdapter(getContext());
        mStocklocAdapter = new StocklocAdapter(getContext());
        mUsageAdapter = new UsageAdapter(getContext());
        mDescriptionAdapter = new DescriptionAdapter(getContext());
        mFepaAdapter = new FepaAdapter(getContext());
        mFieldLivestockAdapter = new FieldLivestockAdapter(getContext());
        mFieldDeadstockAdapter = new FieldDeadstockAdapter(getContext());
        mCdDeadstockAdapter = new CdDeadstockAdapter(getContext());
        mOrdersAdapter = new OrdersAdapter(getContext());
        mSheepDeadstockAdapter = new SheepDeadstockAdapter(getContext());
        mSheepLivestockAdapter = new SheepLivestockAdapter(getContext());
        mSheepReportsAdapter = new SheepReportsAdapter(getContext());
        mEnterpriseSettingsAdapter = new EnterpriseSettingsAdapter(getContext());

        // Opened once and held for the provider's lifetime, so all writes share this single
        // handle.
        mSqDb = mDatabase5.mHelper.getWritableDatabase();

        // Reports success unconditionally; any exception thrown while building the fields escapes
        // instead.
        return true;
    }

    /**
     * Runs only on an explicit call, since ContentProvider defines no such method, and it leaves
     * mSqDb still referenced.
     */
    public void close() {
        mDatabase5.close();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Positional arguments: the adapter order here must match ProviderDb.query's signature,
        // not the order they were created in onCreate.
        return ProviderDb.query(uri, projection, selection, selectionArgs, sortOrder, mMatcher,
                mSettingsAdapter,
                mBatchnoAdapter,
                mBovineDeadstockAdapter,
                mBovineLivestockAdapter,
                mBovineReportsAdapter,
                mCustomerAdapter,
                mGroupsAdapter,
                mStocklocAdapter,
                mUsageAdapter,
                mDescriptionAdapter,
                mFepaAdapter,
                mFieldLivestockAdapter,
                mFieldDeadstockAdapter,
                mCdDeadstockAdapter,
                mOrdersAdapter,
                mSheepDeadstockAdapter,
                mSheepLivestockAdapter,
                mSheepReportsAdapter,
                mEnterpriseSettingsAdapter);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Every URI gets null as its type, so callers cannot learn a MIME type from this provider.
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Returns the URI produced by ProviderDb.insert, which interprets the request URI through
        // mMatcher.
        return ProviderDb.insert(uri, values, mSqDb, mMatcher);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Passes ProviderDb.update's row count back unchanged.
        return ProviderDb.update(uri, values, selection, selectionArgs, mSqDb, mMatcher);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Passes ProviderDb.delete's row count back unchanged, using the same handle as update.
        return ProviderDb.delete(uri, selection, selectionArgs, mSqDb, mMatcher);
    }
}
