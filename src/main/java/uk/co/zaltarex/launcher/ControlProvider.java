/*
 * Serves read-only queries on content URIs under AUTHORITY, routing each matched path to
 * ControlAdapter, DatasetAdapter or EnterpriseAdapter. onCreate builds those adapters into static
 * fields and opens the control database, so query depends on onCreate having run. Inserts,
 * updates, deletes and type lookups do nothing.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

public class ControlProvider extends ContentProvider {

    public static String AUTHORITY = "uk.co.zaltarex.total.ControlProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/database");

    private static final int GET_CONTROL = 2;
    private static final int GET_MULTCONTROL = 3;
    private static final int GET_DATASET = 4;
    private static final int GET_MULTDATASET = 5;
    private static final int GET_ENTERPRISE = 8;
    private static final int GET_MULTENTERPRISE = 9;

    private static final UriMatcher mMatcher = buildUriMatcher();

    /**
     * "#" matches only digits and "*" any single segment; every path must sit under /database to
     * match.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "database/control/*", GET_CONTROL);
        matcher.addURI(AUTHORITY, "database/control", GET_MULTCONTROL);
        matcher.addURI(AUTHORITY, "database/dataset/#", GET_DATASET);
        matcher.addURI(AUTHORITY, "database/dataset", GET_MULTDATASET);
        matcher.addURI(AUTHORITY, "database/enterprise/*", GET_ENTERPRISE);
        matcher.addURI(AUTHORITY, "database/enterprise", GET_MULTENTERPRISE);
        return matcher;
    }

    private static ControlDatabase mControlDatabase;
    private static ControlAdapter mControlAdapter;
    private static DatasetAdapter mDatasetAdapter;
    private static EnterpriseAdapter mEnterpriseAdapter;

    @Override
    public boolean onCreate() {
        mControlDatabase = new ControlDatabase(getContext());
        mControlAdapter = new ControlAdapter(getContext());
        mDatasetAdapter = new DatasetAdapter(getContext());
        mEnterpriseAdapter = new EnterpriseAdapter(getContext());
        mControlDatabase.mHelper.getWritableDatabase();
        return true;
    }

    /**
     * Not part of the ContentProvider lifecycle, so it runs only when some caller invokes it
     * directly.
     */
    public void close() {
        mControlDatabase.close();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor result;

        // Only the three list paths are served; URIs matching a single-item pattern, and unmatched
        // ones, reach default and throw IllegalArgumentException.
        switch(mMatcher.match(uri)) {
            case GET_MULTCONTROL:
                result = mControlAdapter.getMultControl(projection);
                break;
            case GET_MULTDATASET:
                // Dataset is the only branch passing the caller's sort order; enterprise lookups
                // drop it, and control lookups drop selection as well.
                result = mDatasetAdapter.getMultDataset(selection, selectionArgs, projection, sortOrder);
                break;
            case GET_MULTENTERPRISE:
                result = mEnterpriseAdapter.getMultEnterprise(selection, selectionArgs, projection);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return result;
    }

    /**
     * No MIME types and no writes: insert returns null and delete and update report zero rows for
     * every URI.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
