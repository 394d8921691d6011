/*
 * Runs a content provider under its own authority and hands all reads and writes to the shared
 * helper ProviderDb. onCreate fills static fields with a Database4 instance, one adapter per
 * record type, and a writable database handle. query passes the URI, the static UriMatcher and
 * every adapter to ProviderDb.query, while insert, update and delete pass the URI, the matcher and
 * the writable handle instead. The fields are static, so all instances of the class share them and
 * the latest onCreate replaces them. onCreate must run before any other method, or these calls
 * receive null references.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

public class Provider4 extends ContentProvider {

    /**
     * AUTHORITY is read when the class initialises mMatcher and when each instance builds
     * CONTENT_URI, so reassigning this non-final field later changes neither the matcher nor URIs
     * already built.
     */
    public static String AUTHORITY = "uk.co.zaltarex.total.Provider4";
    /**
     * Built per instance as the content scheme, this provider's authority and the single path
     * segment "database".
     */
    public final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/database");

    /**
     * Built once at class load and shared by all four data methods, so every URI is resolved
     * against the same mapping.
     */
    private static final UriMatcher mMatcher = ProviderDb.buildUriMatcher(AUTHORITY);

    private static Database4 mDatabase4;
    /**
     * Opened once in onCreate; only the write methods use it, while query goes through the
     * adapters.
     */
    private static SQLiteDatabase mSqDb;

    /**
     * One adapter per record type, each built from the provider's context; only query receives
     * them.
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

    public Provider4() {
    }

    @Override
    public boolean onCreate() {

        // Created first because mSqDb below is taken from this object's mHelper field.
        mDatabase4 = new Database4(getContext());
        mSettingsAdapter = new SettingsAdapter(getContext());
        mBatchnoAdapter = new BatchnoAdapter(getContext());
        mBovineDeadstockAdapter = new BovineDeadstockAdapter(getContext());
        mBovineLivestockAdapter = new BovineLivestockAdapter(getContext());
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
        mOrdersAdapter = new OrdersAdapter(getContext());
        mSheepDeadstockAdapter = new SheepDeadstockAdapter(getContext());
        mSheepLivestockAdapter = new SheepLivestockAdapter(getContext());
        mSheepReportsAdapter = new SheepReportsAdapter(getContext());
        mEnterpriseSettingsAdapter = new EnterpriseSettingsAdapter(getContext());

        // Kept for the provider's lifetime, so every insert, update and delete reuses this one
        // handle rather than opening one per call.
        mSqDb = mDatabase4.mHelper.getWritableDatabase();

        // Nothing above is guarded, so a failure while building the fields propagates as an
        // exception rather than returning false.
        return true;
    }

    /**
     * Not a ContentProvider override, so it runs only when called explicitly; mSqDb keeps its
     * reference afterwards.
     */
    public void close() {
        mDatabase4.close();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The adapters are passed positionally, so this sequence must match ProviderDb.query's
        // parameter list, which differs from the order onCreate builds them in.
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
        // No MIME type is reported for any URI, so resolvers asking for a type always get null.
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // The returned URI comes straight from ProviderDb.insert, which receives the matcher to
        // interpret the incoming URI.
        return ProviderDb.insert(uri, values, mSqDb, mMatcher);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // The affected-row count is whatever ProviderDb.update returns, passed through unchanged.
        return ProviderDb.update(uri, values, selection, selectionArgs, mSqDb, mMatcher);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Like update, the count comes unchanged from ProviderDb.delete using the same shared
        // handle.
        return ProviderDb.delete(uri, selection, selectionArgs, mSqDb, mMatcher);
    }
}
