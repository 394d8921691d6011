package uk.co.zaltarex.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Serves eid_database.db: the EID app stores the EIDs it scans here, and the sync screen sends
 * and then deletes a dataset's EIDs.
 */
public class EIDProvider extends ContentProvider {

    public static String AUTHORITY = "uk.co.zaltarex.total.EIDProvider";

    /**
     * Base uri only; callers append the table name, because the matcher accepts no path that ends
     * at database.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/database");

    /**
     * Static, so every provider instance shares them and each onCreate replaces them.
     */
    private static EIDDatabase mEIDDatabase;
    private static EidAdapter mEidAdapter;
    private static SQLiteDatabase mSqDb;

    private static final UriMatcher mMatcher;

    private static final int GET_EIDS = 1;

    private static UriMatcher buildUriMatcher() {

        final UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

        // The only uri that matches; the code GET_EIDS serves reads, inserts and deletes alike.
        matcher.addURI(AUTHORITY, "database/" + EidAdapter.TABLE_NAME, GET_EIDS);
        return matcher;
    }

    static
    {
        mMatcher = buildUriMatcher();
    }

    @Override
    public boolean onCreate() {

        // EIDDatabase creates the eid table, which the adapter's helper does not.
        mEIDDatabase = new EIDDatabase(getContext());
        mEidAdapter = new EidAdapter(getContext());
        // Opened once here and kept for insert and delete, which write through it rather than
        // through the adapter.
        mSqDb = mEIDDatabase.mHelper.getWritableDatabase();

        return true;
    }

    public void close(){

        mEIDDatabase.close();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        switch(mMatcher.match(uri)){

            case GET_EIDS:
                // Projection, selection, arguments and order pass to the adapter unchanged.
                return mEidAdapter.getMultEids(projection, selection, selectionArgs, sortOrder);

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        switch(mMatcher.match(uri)){

            case GET_EIDS:
                long rowID = mSqDb.insert(EidAdapter.TABLE_NAME, null, values);
                Uri _uri = null;

                // SQLiteDatabase.insert returns -1 on failure, such as an EID already stored
                // in that group and dataset, so null is returned then.
                if( rowID > 0 ) {

                    // For row 7 this gives the matched uri followed by /7.
                    _uri = ContentUris.withAppendedId(uri, rowID);
                }
                return _uri;

            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        switch(mMatcher.match(uri)){

            case GET_EIDS:
                // A null selection deletes every EID row; the count of rows removed is returned.
                return mSqDb.delete(EidAdapter.TABLE_NAME, selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {

        // Null for every uri, matched or not.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // EIDs are stored and deleted, never changed.
        return 0;
    }
}
