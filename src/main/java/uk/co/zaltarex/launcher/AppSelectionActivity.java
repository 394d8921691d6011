package uk.co.zaltarex.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class AppSelectionActivity extends BaseMethods implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private TextView nameView;
	private Button bovineButton;
	private Button sheepButton;
	private Button fieldButton;
	private Button cdButton;
	private Button eidButton;
	private Button pieceWorkerButton;
	private Context context;
	private String user_name;
	private String app_code;
	private String password;
	/**
	 * Assigned only when the control row arrives in setControlFields.
	 */
	private EditText mPasswordView = null;
	/**
	 * Static and set in onCreate; checkVersions compares it against the control table's
	 * total_app_ver.
	 */
	static String app_ver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// restartLoader rather than initLoader, so the control row is re-queried each time the
		// activity is created, even when a loader with this id already exists.
		setContentView(R.layout.activity_app_selection);
		context = this;
		
		//get version of app from manifest
		app_ver = null;
		try {
			app_ver = this.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// get app name and version to display
		TextView mAppNameView = (TextView) findViewById(R.id.app_name);
		mAppNameView.setText(String.format(this.getResources().getString(
				R.string.info_version), app_ver));

		// get control fields from db to check programs
		String uriPathSegment = "control";
		String[] columns = {"_id",
				"name", "password",
				"total_app_ver",
				"bovine_flag",
				"field_flag", "cd_flag",
				"sheep_flag", "eid_flag",
				"piece_work_flag" };

		// Create a Bundle to "carry" the Uri, column names, and selection info
		Bundle args = new Bundle();

		// Store the Uri path and projection in the bundle
		args.putString(URI_PATH_SEGMENT, uriPathSegment);
		args.putStringArray(COLUMNS, columns);

		// Set selection fields to null, as the whole control table is needed
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		// Store the query fields in the bundle
		args.putString(SELECTION, selection);
		args.putStringArray(SELECTION_ARGS, selectionArgs);
		args.putString(SORT_ORDER, sortOrder);

		// Initialize the loader using the integer id and pass the arguments in
		// args
		getSupportLoaderManager().restartLoader(CONTROL_LOADER, args, this);

		// Create objects for the elements that need to be manipulated
		nameView = (TextView) findViewById(R.id.user_name);
		bovineButton = (Button) findViewById(R.id.bovineButton);
		sheepButton = (Button) findViewById(R.id.sheepButton);
		fieldButton = (Button) findViewById(R.id.fieldButton);
		cdButton = (Button) findViewById(R.id.cdButton);
		pieceWorkerButton = (Button) findViewById(R.id.pieceWorkerButton);
		eidButton = (Button) findViewById(R.id.eidButton);
		Button syncButton = (Button) findViewById(R.id.syncButton);

		// Goes to sync without an app code. It uses the same password rule as attemptLogin but
		// needs no version check.
		syncButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Until the control row arrives there is no password to check against.
				if (password == null) {
					return;
				}
				// Reset errors.
				mPasswordView.setError(null);
				String mPassword = mPasswordView.getText().toString();

				// A stored password of exactly "x" means no password is required, so the typed
				// field is ignored.
				if (password.equals("x")) {

					Intent mIntent = new Intent(getApplicationContext(),
							SyncActivity.class);
					mIntent.putExtra(EXTRA_USER_NAME, user_name);
					startActivity(mIntent);

				} else if (TextUtils.isEmpty(mPassword)) {
					mPasswordView.setError(getString(R.string.error_field_required));
					mPasswordView.requestFocus();
				} else {

					if (password.equals(mPassword)) {
						Intent mIntent = new Intent(getApplicationContext(),
								SyncActivity.class);
						mIntent.putExtra(EXTRA_USER_NAME, user_name);
						startActivity(mIntent);

					} else {
						mPasswordView
								.setError(getString(R.string.error_incorrect_password));
						mPasswordView.requestFocus();
					}

				}
			}
		});

	}

	// called from control loader
	public void setControlFields(Cursor cursor) {

		// Reads only the first row of the control query; any further rows are ignored.
		cursor.moveToFirst();

		user_name = cursor.getString(cursor
				.getColumnIndexOrThrow("name"));
		// Final so the button listeners below can capture the version that was read with this row.
		final String c_app_ver = cursor.getString(cursor
				.getColumnIndexOrThrow("total_app_ver"));
		int bovine_flag = cursor.getInt(cursor
				.getColumnIndexOrThrow("bovine_flag"));
		int field_flag = cursor.getInt(cursor
				.getColumnIndexOrThrow("field_flag"));
		int contractors_flag = cursor.getInt(cursor
				.getColumnIndexOrThrow("cd_flag"));
		int sheep_flag = cursor.getInt(cursor
				.getColumnIndexOrThrow("sheep_flag"));
		int eid_flag = cursor.getInt(cursor
				.getColumnIndexOrThrow("eid_flag"));
		int piece_worker_flag = cursor.getInt(cursor
				.getColumnIndexOrThrow("piece_work_flag"));

		// check password and if its not then present a password field
		password = cursor.getString(cursor
				.getColumnIndexOrThrow("password"));
		mPasswordView = (EditText) findViewById(R.id.password);
		// "x" is the no-password marker, so the field is hidden and attemptLogin skips the check.
		if (password.equals("x")) {
			mPasswordView.setVisibility(View.GONE);
		} else {
			mPasswordView.setVisibility(View.VISIBLE);
			mPasswordView.setText("");
			mPasswordView.requestFocus();
			mPasswordView
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}

		// display user name and checked programs
		nameView.setText(user_name);

		// Buttons are only ever made visible here. A button whose flag is off keeps the visibility
		// it already had.
		if (bovine_flag == 1) {
			bovineButton.setVisibility(View.VISIBLE);
			bovineButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View bovineButton) {
					// app_code is read later by attemptLogin and passed to DataSignInActivity.
					app_code = "B";
					checkVersions(c_app_ver);
				}
			});
		}

		if (sheep_flag == 1) {
			sheepButton.setVisibility(View.VISIBLE);
			sheepButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View sheepButton) {
					app_code = "S";
					checkVersions(c_app_ver);
				}
			});
		}

		if (field_flag == 1) {
			fieldButton.setVisibility(View.VISIBLE);
			fieldButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View fieldButton) {
					app_code = "F";
					checkVersions(c_app_ver);
				}
			});
		}

		// Any positive cd_flag shows this button, while the other flags must be exactly 1.
		if (contractors_flag > 0) {
			cdButton.setVisibility(View.VISIBLE);
			cdButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View cdButton) {
					app_code = "C";
					checkVersions(c_app_ver);
				}
			});
		}
		
		if (piece_worker_flag == 1) {
			pieceWorkerButton.setVisibility(View.VISIBLE);
			pieceWorkerButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					app_code = "W";
					checkVersions(c_app_ver);
				}
			});
		}

		if (eid_flag == 1) {
			eidButton.setVisibility(View.VISIBLE);
			eidButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View sheepButton) {
					app_code = "E";
					checkVersions(c_app_ver);
				}
			});
		}

	}

	/*
	 * String can't be compared with greater or less than so they need
	 * to be converted to ints where the '.' are removed.
	 */
	public void checkVersions(String c_app_ver) {
		// Dots are stripped before parsing, e.g. "1.2.3" becomes 123 and "1.3" becomes 13. A
		// version holding any other non-digit character makes parseInt throw
		// NumberFormatException.
		int c_app_no = Integer
				.parseInt(c_app_ver.replace(".", ""));
		int app_no = Integer.parseInt(app_ver
				.replace(".", ""));

		// Only an exact match goes on to login; an older or newer installed app just shows a
		// dialog naming the current program preference.
		if (app_no == c_app_no) { // same version of app so carry on
			attemptLogin();
		} else if (app_no < c_app_no) { // installed app older than control version

			showOKAlertDialog(
					context,
					getString(R.string.dialog_et_installed_l_control),
					String.format(
							Locale.UK,
							getString(R.string.dialog_em_installed_l_control),
							getProgramPreference()));

		} else if (app_no > c_app_no) { // installed app newer than control version
			showOKAlertDialog(
					context,
					getString(R.string.dialog_et_installed_g_control),
					String.format(
							Locale.UK,
							getString(R.string.dialog_em_installed_g_control),
							getProgramPreference()));

		}

	}

	public void attemptLogin() {

		mPasswordView.setError(null);
		String mPassword = mPasswordView.getText().toString();

		// Same password rule as the sync button, but this opens DataSignInActivity with the chosen
		// app code. An empty entry shows a required-field error, and a mismatch shows an
		// incorrect-password error.
		if (password.equals("x")) {

			Intent mIntent = new Intent(getApplicationContext(),
					DataSignInActivity.class);

			mIntent.putExtra(EXTRA_APP_CODE, app_code);
			mIntent.putExtra(EXTRA_USER_NAME, user_name);
			startActivity(mIntent);

		} else if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			mPasswordView.requestFocus();
		} else {

			if (password.equals(mPassword)) {
				Intent mIntent = new Intent(getApplicationContext(),
						DataSignInActivity.class);
				mIntent.putExtra(EXTRA_APP_CODE, app_code);
				mIntent.putExtra(EXTRA_USER_NAME, user_name);
				startActivity(mIntent);

			} else {
				mPasswordView.setError(getString(R.string.error_incorrect_password));
				mPasswordView.requestFocus();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Get arguments
		String[] columns = args.getStringArray(COLUMNS);
		String selection = args.getString(SELECTION);
		String[] selectionArgs = args.getStringArray(SELECTION_ARGS);
		String sortOrder = args.getString(SORT_ORDER);
		// The path segment is appended to the provider's content Uri, e.g. "control" selects the
		// control table.
		String path = args.getString(URI_PATH_SEGMENT);

		// Create Uri to use to query the control database table
		Uri uri = Uri.withAppendedPath(ControlProvider.CONTENT_URI, path);

		// Create a new CursorLoader with the following query parameters. Return
		// the new CursorLoader
		return new CursorLoader(this, uri, columns, selection, selectionArgs,
				sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Determine which Loader is reporting back
		switch (loader.getId()) {

		/*
		 * Control query: only one row is expected, setControlFields moves to
		 * the first row and reads it.
		 */
		case CONTROL_LOADER:
			setControlFields(cursor);
			break;

		/*
		 * If an invalid id is passed in, do nothing.
		 */
		default:
			break;
		}

	}

	/**
	 * Invoked if the Loader's data set is about to be deleted.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

}
