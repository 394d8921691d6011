/*
 * Exposes the user_settings SQLite table through Android's content provider interface. onCreate
 * builds the database wrapper and the adapter, then opens one writable database kept in a static
 * field. query reads through the adapter, while insert, update and delete write straight to that
 * shared database. One UriMatcher, built once at class load, decides which uris are accepted, so
 * onCreate must run before any other call.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

@SuppressWarnings({"UnusedDeclaration", "UnusedAssignment"})
public class UserSettingsProvider extends ContentProvider {

    // Read once during class initialisation by CONTENT_URI and the matcher, so reassigning it
    // later changes neither of them.
    public static String AUTHORITY = "uk.co.zaltarex.total.UserSettingsProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/database");

    private static UserSettingsDatabase userSettingsDatabase;
    private static UserSettingsAdapter mUserSettingsAdapter;
    private static SQLiteDatabase mSqDb;


    private static final UriMatcher mMatcher;

    private static final int GET_USER_SETTING = 1;

    // Shares the value 1 with GET_USER_SETTING, so uris with and without a trailing segment get
    // the same match code.
    private static final int GET_USER_SETTINGS = 1;

    private static UriMatcher buildUriMatcher() {

        final UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

        String authority = AUTHORITY;
        matcher.addURI(authority, "database/user_settings", GET_USER_SETTINGS);
        matcher.addURI(authority, "database/user_settings/*", GET_USER_SETTING);
        return matcher;
    }

    static
    {
        // Runs after AUTHORITY is assigned, because static initialisers run in textual order.
        mMatcher = buildUriMatcher();
    }

    @Override
    public boolean onCreate() {

        userSettingsDatabase = new UserSettingsDatabase(this.getContext());
        mUserSettingsAdapter = new UserSettingsAdapter(getContext());
        // This writable handle is reused by insert, update and delete.
        mSqDb = userSettingsDatabase.mHelper.getWritableDatabase();

        return true;
    }

    public void close(){

        userSettingsDatabase.close();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        switch(mMatcher.match(uri)){

            case GET_USER_SETTINGS:
                return mUserSettingsAdapter.getUserSettings(projection, selection, selectionArgs, sortOrder);

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        switch(mMatcher.match(uri)){

            case GET_USER_SETTINGS:
                long rowID = mSqDb.insert(
                        "user_settings", null, values);
                Uri _uri = null;

                // SQLiteDatabase.insert returns -1 on failure, which leaves the result null; a row
                // id such as 7 gives the given uri with /7 appended.
                if( rowID > 0 ) {

                    _uri = ContentUris.withAppendedId(uri, rowID);
                }
                return _uri;

            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        int resultId;

        // The uri is not checked here; the caller's selection alone picks the rows.
        resultId = mSqDb.delete("user_settings",
                selection, selectionArgs);

        return resultId;
    }

    @Override
    public String getType(@NonNull Uri uri) {

        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // The row is picked by the last path segment of the uri; the given selection is ignored.
        String _selection = "param_name = ?";
        // For a uri ending in database/user_settings/theme, this binds theme as the param_name to
        // match.
        String[] _selectionArgs = new String[]{uri.getLastPathSegment()};

        String table = null;
        switch(mMatcher.match(uri)){

            case GET_USER_SETTINGS:
                table = "user_settings";
                break;
        }

        int rowsUpdated = mSqDb.update(table, values, _selection, _selectionArgs);
        if(rowsUpdated <= 0) rowsUpdated = 0;
        return rowsUpdated;
    }
}
