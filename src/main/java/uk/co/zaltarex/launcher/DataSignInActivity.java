/*
 * Lets the user pick a dataset and an enterprise for one app code, then hands those picks to that
 * app. The spinner listeners and the SETTINGS_LOADER branch of onLoadFinished write the chosen
 * values into fields, and attemptLogin later copies those fields into the launch intent. A value
 * is therefore current only once its loader has finished and its spinner has fired. The sign-in
 * click lets attemptLogin run only when the data version matches and the last sync is under 30
 * days old. getDaysFromToday turns a dd/MM/yyyy string into whole local days before today.
 */
package uk.co.zaltarex.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sign-in screen that chains three loaders. DATASET_LOADER lists datasets. Choosing a dataset runs
 * SETTINGS_LOADER for its settings, which leads to ENTERPRISE_LOADER for its enterprises. The
 * sign-in button then launches the app for app_code with the chosen values as extras. For app
 * code "E", SETTINGS_LOADER and ENTERPRISE_LOADER are skipped.
 */
public class DataSignInActivity extends BaseMethods implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The enterprise values and the provider authority are static, so every instance of this
     * activity in the process shares them. They keep the last selection's values until a spinner
     * or setSyncDates overwrites them.
     */
    protected static String PREFIX;
    private static String ENTERPRISE_NAME;
    private static int ENTERPRISE_TYPE;
    private static String AUTH;
    private static int LEVEL;
    private static int PERMISSION;
    /**
     * Position of the most recently selected dataset row. It is public and static, so other
     * classes can read it without an instance.
     */
    public static int data_position=0;

    protected Button signInButton;

    private Spinner mDatasetSpinner;
    private Spinner mEnterpriseSpinner;
    private TextView mLastSyncView;

    /**
     * DATASET_DESCRIPTION comes from the dataset row. LAST_SYNC, AREA_CODE, DATA_VER and
     * AGE_MTHS_DS come from the first settings row. The sign-in click and attemptLogin read them.
     */
    private String DATASET_DESCRIPTION;
    private String USER_NAME;
    private String LAST_SYNC;
    private int AREA_CODE;
    private int AGE_MTHS_DS;
    private String DATA_VER;
    /**
     * app_code picks which loaders run and which app attemptLogin starts. app_ver holds the
     * package versionName, or stays null if the lookup fails.
     */
    private String app_code;
    private Object app_ver;

    private Context context;
    /**
     * Passed to every restartLoader call, so onCreateLoader and onLoadFinished in this class
     * handle each query.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_sign_in);

        context = this;
        mCallbacks = this;

        // app_code is also the selection argument for both the dataset query and the enterprise
        // query.
        app_code = getIntent().getStringExtra(EXTRA_APP_CODE);
        USER_NAME = getIntent().getStringExtra(EXTRA_USER_NAME);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // This versionName is compared with each dataset's data_ver at sign-in, so the two
            // must be written the same way to count as a match.
            app_ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }

        TextView mAppNameView = (TextView) findViewById(R.id.app_name);
        mAppNameView.setText(String.format(getResources().getString(R.string.info_version), app_ver));

        TextView mUserNameView = (TextView) findViewById(R.id.user_name);
        mUserNameView.setText(USER_NAME);

        mLastSyncView = (TextView) findViewById(R.id.last_sync);

        mDatasetSpinner = (Spinner) findViewById(R.id.dataset_selection_spinner);
        mEnterpriseSpinner = (Spinner) findViewById(R.id.enterprise_selection_spinner);

        mCallbacks = this;

        String uriPathSegment = "dataset";
        // SimpleCursorAdapter needs a column named _id, so the qualified dataset id is aliased to
        // that name.
        String[] columns = {"dataset._id AS _id", "dataset_description"};
        Bundle args = new Bundle();
        // These Bundle keys are what onCreateLoader reads back to build the Uri and the query. The
        // dataset list comes from ControlProvider, not from a per-dataset provider.
        args.putString(AUTHORITY, ControlProvider.CONTENT_URI.toString());
        args.putString(URI_PATH_SEGMENT, uriPathSegment);
        args.putStringArray(COLUMNS, columns);
        // Only datasets whose app_type matches app_code are listed, in order of description.
        String selection = "app_type LIKE ?";
        String[] selectionArgs = {app_code};
        args.putString(SELECTION, selection);
        args.putStringArray(SELECTION_ARGS, selectionArgs);
        args.putString(SORT_ORDER, "dataset_description ASC");
        // restartLoader drops any earlier dataset loader and reruns the query with these args.
        getSupportLoaderManager().restartLoader(DATASET_LOADER, args, mCallbacks);

        signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first ten characters of LAST_SYNC, its dd/MM/yyyy date, are passed on,
                // so LAST_SYNC must be at least that long when not empty. An empty LAST_SYNC, as
                // for app code E, leaves syncDate empty. Parsing then fails, the day count is 0,
                // and the age check passes.
                String syncDate = "";
                if(!TextUtils.isEmpty(LAST_SYNC)) {
                    syncDate = LAST_SYNC.substring(0, 10);
                }
                // The version check comes before the age check: a DATA_VER that differs from
                // app_ver blocks sign-in whatever the sync date. DATA_VER stays null until a
                // settings row is read, so for app code E only the age check applies.
                if(DATA_VER != null && !DATA_VER.equals(app_ver)) {
                    showOKAlertDialog(context, getString(R.string.dialog_et_mismatch_data_version), String.format(Locale.UK, getString(R.string.dialog_em_mismatch_data_version), getProgramPreference()));
                } else if(getDaysFromToday(syncDate) < 30)
                    attemptLogin();
                else {
                    // Reached when the last sync is 30 or more days before today. For example, 29
                    // days goes on to attemptLogin, while 30 shows this dialog. A future date
                    // gives a negative count and passes.
                    showOKAlertDialog(context, getString(R.string.dialog_et_app_data_30), String.format(Locale.UK, getString(R.string.dialog_em_app_data_30), getProgramPreference()));
                }
            }
        });
    }

    /**
     * Binds the dataset cursor to the spinner. On each selection the listener records the row and
     * starts the settings query for that dataset. The listener reads the same cursor the adapter
     * displays.
     */
    private void setDatasetSpinner(Cursor cursor) {
        SimpleCursorAdapter datasets = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item, cursor, new String[]{"dataset_description"}, new int[]{android.R.id.text1}, 0);
        datasets.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mDatasetSpinner.setAdapter(datasets);
        mDatasetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long idL) {

                data_position = position;
                // The adapter also moves this shared cursor while drawing rows, so it must be
                // moved back to the selected position before any column is read.
                cursor.moveToPosition(position);

                // DATABASE is the dataset id. It picks the provider authority below and later
                // filters the enterprise query.
                DATABASE = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                String uriPathSegment = "settings";
                String[] columns = {"l_sync", "area_code", "data_ver", "contractors_type", "age_months_days"};
                Bundle args = new Bundle();
                // Ids 1 to 5 each map to their own provider authority. For any other id no
                // AUTHORITY key is put in args, and onCreateLoader then has no authority to build
                // its Uri from.
                if(DATABASE==1) {
                    AUTH = "content://uk.co.zaltarex.total.Provider1/database";
                    args.putString(AUTHORITY, AUTH);
                } else if(DATABASE==2) {
                    AUTH = "content://uk.co.zaltarex.total.Provider2/database";
                    args.putString(AUTHORITY, AUTH);
                } else if(DATABASE==3) {
                    AUTH = "content://uk.co.zaltarex.total.Provider3/database";
                    args.putString(AUTHORITY, AUTH);
                } else if(DATABASE==4) {
                    AUTH = "content://uk.co.zaltarex.total.Provider4/database";
                    args.putString(AUTHORITY, AUTH);
                } else if(DATABASE==5) {
                    AUTH = "content://uk.co.zaltarex.total.Provider5/database";
                    args.putString(AUTHORITY, AUTH);
                }

                args.putString(URI_PATH_SEGMENT, uriPathSegment);
                args.putStringArray(COLUMNS, columns);
                // A null selection asks for every settings row. onLoadFinished reads only the
                // first.
                args.putString(SELECTION, null);
                args.putStringArray(SELECTION_ARGS, null);
                args.putString(SORT_ORDER, null);
                // App code E runs no settings query: LAST_SYNC is set empty and setSyncDates is
                // called directly, which hides the enterprise controls.
                if(!app_code.equals("E")) {
                    getSupportLoaderManager().restartLoader(SETTINGS_LOADER, args, mCallbacks);
                } else {
                    LAST_SYNC = "";
                    setSyncDates();
                }

                // The cursor is still at the selected row here, since nothing has moved it since
                // moveToPosition.
                DATASET_DESCRIPTION = cursor.getString(cursor.getColumnIndexOrThrow("dataset_description"));

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

                // Do nothing

            }
        });
    }

    /**
     * Runs once settings are known, or straight away for app code E. It shows the sign-in button
     * again, because a failed settings load hides it, and puts LAST_SYNC into the info_last_sync
     * text. Other app codes then query the enterprises for the chosen dataset and app code. For E
     * the enterprise controls are hidden and the enterprise fields are cleared, so values from an
     * earlier selection do not reach attemptLogin.
     */
    private void setSyncDates() {
        signInButton.setVisibility(View.VISIBLE);
        mLastSyncView.setText(String.format(getResources().getString(R.string.info_last_sync), LAST_SYNC));
        if(!app_code.equals("E")) {
            String uriPathSegment = "enterprise";
            String[] columns = {"_id", "prefix", "enterprise_name", "enterprise_type", "level", "permissions"};
            Bundle args = new Bundle();
            args.putString(AUTHORITY, ControlProvider.CONTENT_URI.toString());
            args.putString(URI_PATH_SEGMENT, uriPathSegment);
            args.putStringArray(COLUMNS, columns);
            args.putString(SELECTION, "dataset_id LIKE ? AND app_type LIKE ?");
            // DATABASE is passed as text because selection arguments are strings.
            args.putStringArray(SELECTION_ARGS, new String[]{String.valueOf(DATABASE), app_code});
            args.putString(SORT_ORDER, null);
            getSupportLoaderManager().restartLoader(ENTERPRISE_LOADER, args, mCallbacks);
        } else {
            mEnterpriseSpinner.setVisibility(View.GONE);
            findViewById(R.id.enterpriseTitle).setVisibility(View.GONE);
            mLastSyncView.setVisibility(View.GONE);
            PREFIX = "";
            ENTERPRISE_NAME = "";
            ENTERPRISE_TYPE = 0;
            LEVEL = 0;
            PERMISSION = 0;
        }
    }

    /**
     * Binds the enterprise cursor to its spinner. Each selection copies the chosen row into the
     * static fields that attemptLogin sends. Until the spinner reports a selection, those fields
     * keep their earlier values.
     */
    private void setEnterpriseSpinner(Cursor cursor) {
        SimpleCursorAdapter enterprises = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item, cursor, new String[]{"enterprise_name"}, new int[]{android.R.id.text1}, 0);
        enterprises.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mEnterpriseSpinner.setAdapter(enterprises);
        mEnterpriseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long idL) {
                // As with datasets, the shared cursor is moved to the selected row before any
                // column is read.
                cursor.moveToPosition(position);
                PREFIX = cursor.getString(cursor.getColumnIndexOrThrow("prefix"));
                ENTERPRISE_NAME = cursor.getString(cursor.getColumnIndexOrThrow("enterprise_name"));
                ENTERPRISE_TYPE = cursor.getInt(cursor.getColumnIndexOrThrow("enterprise_type"));
                LEVEL = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
                PERMISSION = cursor.getInt(cursor.getColumnIndexOrThrow("permissions"));
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Don't need to do anything
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu the superclass builds.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Starts the app for app_code through its launch intent, adding only the extras that app's
     * case lists. F adds AREA_CODE. B and S add AGE_CONFIG from AGE_MTHS_DS. C and W send no
     * PREFIX. E sends a fixed authority and the dataset id in place of enterprise values. An
     * app_code with no matching case starts nothing.
     */
    public void attemptLogin() {
        String AUTH_EXTRA = "uk.co.zaltarex.total.AUTH";
        String PREFIX_EXTRA = "uk.co.zaltarex.total.PREFIX";
        String ENTERPRISE_NAME_EXTRA = "uk.co.zaltarex.total.ENTERPRISE_NAME";
        String ENTERPRISE_TYPE_EXTRA = "uk.co.zaltarex.total.ENTERPRISE_TYPE";
        String DATASET_DESCRIPTION_EXTRA = "uk.co.zaltarex.total.DATASET_NAME";
        String LAST_SYNC_EXTRA = "uk.co.zaltarex.total.LAST_SYNC";
        String USER_NAME_EXTRA = "uk.co.zaltarex.total.USER_NAME";
        String LEVEL_EXTRA = "uk.co.zaltarex.total.LEVEL";
        String AGE_CONFIG_EXTRA = "uk.co.zaltarex.total.AGE_CONFIG";
        String PERMISSION_EXTRA = "uk.co.zaltarex.total.PERMISSION";
        try {
            switch (app_code) {
                case "F":
                    PackageManager manager = getPackageManager();
                    Intent i = manager.getLaunchIntentForPackage(getResources().getString(R.string.intent_field));
                    i.putExtra(AUTH_EXTRA, AUTH);
                    i.putExtra(PREFIX_EXTRA, PREFIX);
                    i.putExtra(ENTERPRISE_NAME_EXTRA, ENTERPRISE_NAME);
                    i.putExtra(DATASET_DESCRIPTION_EXTRA, DATASET_DESCRIPTION);
                    i.putExtra(LAST_SYNC_EXTRA, LAST_SYNC);
                    i.putExtra(USER_NAME_EXTRA, USER_NAME);
                    i.putExtra(LEVEL_EXTRA, LEVEL);
                    i.putExtra(PERMISSION_EXTRA, PERMISSION);
                    i.putExtra("uk.co.zaltarex.total.AREA_CODE", AREA_CODE);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    try {
                        // startActivity can still fail after a launch intent is found. That error
                        // is shown with its own message rather than the not-installed dialog.
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        showOKAlertDialog(context, getString(R.string.dialog_et_error), e.getMessage());
                    }
                    break;
                case "B":
                    PackageManager manager2 = getPackageManager();
                    Intent i2 = manager2.getLaunchIntentForPackage(getResources().getString(R.string.intent_bovine));
                    i2.putExtra(AUTH_EXTRA, AUTH);
                    i2.putExtra(PREFIX_EXTRA, PREFIX);
                    i2.putExtra(ENTERPRISE_NAME_EXTRA, ENTERPRISE_NAME);
                    i2.putExtra(ENTERPRISE_TYPE_EXTRA, ENTERPRISE_TYPE);
                    i2.putExtra(DATASET_DESCRIPTION_EXTRA, DATASET_DESCRIPTION);
                    i2.putExtra(LAST_SYNC_EXTRA, LAST_SYNC);
                    i2.putExtra(USER_NAME_EXTRA, USER_NAME);
                    i2.putExtra(LEVEL_EXTRA, LEVEL);
                    i2.putExtra(AGE_CONFIG_EXTRA, AGE_MTHS_DS);
                    i2.putExtra(PERMISSION_EXTRA, PERMISSION);
                    i2.addCategory(Intent.CATEGORY_LAUNCHER);
                    try {
                        startActivity(i2);
                    } catch (ActivityNotFoundException e) {
                        showOKAlertDialog(context, getString(R.string.dialog_et_error), e.getMessage());
                    }
                    break;
                case "S":
                    PackageManager manager3 = getPackageManager();
                    Intent i3 = manager3.getLaunchIntentForPackage(getResources().getString(R.string.intent_sheep));
                    i3.putExtra(AUTH_EXTRA, AUTH);
                    i3.putExtra(PREFIX_EXTRA, PREFIX);
                    i3.putExtra(ENTERPRISE_NAME_EXTRA, ENTERPRISE_NAME);
                    i3.putExtra(DATASET_DESCRIPTION_EXTRA, DATASET_DESCRIPTION);
                    i3.putExtra(LAST_SYNC_EXTRA, LAST_SYNC);
                    i3.putExtra(USER_NAME_EXTRA, USER_NAME);
                    i3.putExtra(LEVEL_EXTRA, LEVEL);
                    i3.putExtra(AGE_CONFIG_EXTRA, AGE_MTHS_DS);
                    i3.putExtra(PERMISSION_EXTRA, PERMISSION);
                    i3.addCategory(Intent.CATEGORY_LAUNCHER);
                    try {
                        startActivity(i3);
                    } catch (ActivityNotFoundException e) {
                        showOKAlertDialog(context, getString(R.string.dialog_et_error), e.getMessage());
                    }
                    break;
                case "C":
                    PackageManager manager4 = getPackageManager();
                    Intent i4 = manager4.getLaunchIntentForPackage(getResources().getString(R.string.intent_contractors));
                    i4.putExtra(AUTH_EXTRA, AUTH);
                    i4.putExtra(ENTERPRISE_NAME_EXTRA, ENTERPRISE_NAME);
                    i4.putExtra(DATASET_DESCRIPTION_EXTRA, DATASET_DESCRIPTION);
                    i4.putExtra(LAST_SYNC_EXTRA, LAST_SYNC);
                    i4.putExtra(USER_NAME_EXTRA, USER_NAME);
                    i4.putExtra(LEVEL_EXTRA, LEVEL);
                    i4.putExtra(PERMISSION_EXTRA, PERMISSION);
                    i4.putExtra(ENTERPRISE_TYPE_EXTRA, ENTERPRISE_TYPE);
                    i4.addCategory(Intent.CATEGORY_LAUNCHER);
                    try {
                        startActivity(i4);
                    } catch (ActivityNotFoundException e) {
                        showOKAlertDialog(context, getString(R.string.dialog_et_error), e.getMessage());
                    }
                    break;
                case "E":
                    PackageManager manager5 = getPackageManager();
                    Intent i5 = manager5.getLaunchIntentForPackage(getResources().getString(R.string.intent_eid));
                    // App code E always uses this fixed provider, not the AUTH chosen from the
                    // dataset. It passes the dataset id DATABASE under the ENTERPRISE key.
                    String EIDAuth = "content://uk.co.zaltarex.total.EIDProvider/database";
                    i5.putExtra(AUTH_EXTRA, EIDAuth);
                    i5.putExtra("uk.co.zaltarex.total.ENTERPRISE", DATABASE);
                    i5.putExtra(DATASET_DESCRIPTION_EXTRA, DATASET_DESCRIPTION);
                    i5.putExtra(USER_NAME_EXTRA, USER_NAME);
                    i5.putExtra(PERMISSION_EXTRA, PERMISSION);
                    i5.addCategory(Intent.CATEGORY_LAUNCHER);
                    try {
                        startActivity(i5);
                    } catch (ActivityNotFoundException e) {
                        showOKAlertDialog(context, getString(R.string.dialog_et_error), e.getMessage());
                    }
                    break;
                case "W":
                    PackageManager manager6 = getPackageManager();
                    Intent i6 = manager6.getLaunchIntentForPackage(getString(R.string.intent_piece_worker));
                    i6.putExtra(AUTH_EXTRA, AUTH);
                    i6.putExtra(ENTERPRISE_NAME_EXTRA, ENTERPRISE_NAME);
                    i6.putExtra(DATASET_DESCRIPTION_EXTRA, DATASET_DESCRIPTION);
                    i6.putExtra(LAST_SYNC_EXTRA, LAST_SYNC);
                    i6.putExtra(USER_NAME_EXTRA, USER_NAME);
                    i6.putExtra(LEVEL_EXTRA, LEVEL);
                    i6.putExtra(PERMISSION_EXTRA, PERMISSION);
                    i6.putExtra(ENTERPRISE_TYPE_EXTRA, ENTERPRISE_TYPE);
                    i6.addCategory(Intent.CATEGORY_LAUNCHER);
                    try {
                        startActivity(i6);
                    } catch (ActivityNotFoundException e) {
                        showOKAlertDialog(context, getString(R.string.dialog_et_error), e.getMessage());
                    }
                    break;
            }
        } catch (NullPointerException e) {
            // No launch intent: the target app is not installed
            showOKAlertDialog(this, getString(R.string.dialog_et_no_app), String.format(Locale.UK, getString(R.string.dialog_em_no_app), getProgramPreference()));
        }

    }

    /**
     * Adds the launcher category and starts the intent, showing any ActivityNotFoundException
     * message in an error dialog. These are the same steps each attemptLogin case performs inline.
     */
    private void launchApp(Intent i) {
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            showOKAlertDialog(context, getString(R.string.dialog_et_error), e.getMessage());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rebuilds the query from the Bundle that the restartLoader call filled. The path is
        // appended to the authority as one segment. For example, dataset 2's authority ending in
        // Provider2/database plus the path settings gives a Uri ending in
        // Provider2/database/settings.
        String[] columns = args.getStringArray(COLUMNS);
        String selection = args.getString(SELECTION);
        String[] selectionArgs = args.getStringArray(SELECTION_ARGS);
        String sortOrder = args.getString(SORT_ORDER);
        String path = args.getString(URI_PATH_SEGMENT);
        String authority = args.getString(AUTHORITY);
        Uri uri = Uri.withAppendedPath(Uri.parse(authority), path);
        return new JCursorLoader(this, uri, columns, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each loader id passes its cursor to the step it drives: datasets and enterprises fill
        // spinners, and settings fill the per-dataset fields.
        switch (loader.getId()) {
            case DATASET_LOADER:
                setDatasetSpinner(cursor);
                break;
            case ENTERPRISE_LOADER:
                setEnterpriseSpinner(cursor);
                break;
            case SETTINGS_LOADER:
                // A non-null error means the settings query failed, and no first row means the
                // dataset was never synced. Sign-in then stays hidden until another dataset loads.
                Throwable loaderError = ((JCursorLoader)loader).error;
                if(loaderError != null || cursor == null || !cursor.moveToFirst()) {
                    mLastSyncView.setText(String.format(Locale.UK, getString(R.string.error_dataset_not_found), getProgramPreference()));
                    signInButton.setVisibility(View.GONE);
                    break;
                }
                // Only the first settings row, where the check above left the cursor, is read.
                LAST_SYNC = cursor.getString(cursor.getColumnIndexOrThrow("l_sync"));
                AREA_CODE = cursor.getInt(cursor.getColumnIndexOrThrow("area_code"));
                DATA_VER = cursor.getString(cursor.getColumnIndexOrThrow("data_ver"));
                AGE_MTHS_DS = cursor.getInt(cursor.getColumnIndexOrThrow("age_months_days"));
                // Only a settings row that was read leads on to setSyncDates, which shows sign-in
                // again and starts the enterprise query.
                setSyncDates();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Do nothing
    }

    /**
     * Returns today's local day number minus that of oDate, parsed as dd/MM/yyyy. A date one day
     * ago gives 1, and a future date gives a negative number. Text that fails to parse, including
     * an empty string, prints the stack trace and returns 0.
     */
    protected int getDaysFromToday(String oDate) {
        int difference = 0;
        DateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            Date mDate = formatter1.parse(oDate);
            Date today = new Date();
            // Formatting now and parsing it back drops the time of day, leaving local midnight, so
            // both dates are measured from the same time of day.
            Date nowDt = formatter1.parse(formatter1.format(today));

            // milliseconds to whole days, each midnight moved by its own summer or winter offset
            long now = (nowDt.getTime() + TimeZone.getDefault().getOffset(nowDt.getTime())) / 1000 / 60 / 60 / 24;
            long theDate = (mDate.getTime() + TimeZone.getDefault().getOffset(mDate.getTime())) / 1000 / 60 / 60 / 24;

            difference = (int) (now - theDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return difference;
    }

}
