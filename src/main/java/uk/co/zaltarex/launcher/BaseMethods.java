package uk.co.zaltarex.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

public abstract class BaseMethods extends FragmentActivity{

	//Identifies data base 1 - 5
	protected static int DATABASE;
	
	/**
	 * Public and mutable.
	 */
	public static boolean D = false;
	
	protected static final String AUTHORITY = "uk.co.zaltarex.launcher.AUTH";

	// Preferences Name and Key
	protected static final String PREFS_NAME = "LauncherPrefsFile";
	protected static final String PREF_PROGRAM = "ProgramKey";
	protected static final String PREF_DEVICEID = "DeviceIdKey";
	
	/*
	 * Query definitions The fields define the data structures used in the
	 * query.
	 */
	
	// Query fields keys
	protected static final String URI_PATH_SEGMENT = "uk.co.zaltarex.launcher.PATH_SEGMENT";

	protected static final String COLUMNS = "uk.co.zaltarex.launcher.COLUMNS";

	protected static final String SELECTION = "uk.co.zaltarex.launcher.SELECTION";

	protected static final String SELECTION_ARGS = "uk.co.zaltarex.launcher.SELECTION_ARGS";

	protected static final String SORT_ORDER = "uk.co.zaltarex.launcher.SORT_ORDER";

	// Loader identifiers
	protected static final int CONTROL_LOADER = 50;
	protected static final int DATASET_LOADER = 51;
	protected static final int ENTERPRISE_LOADER = 52;
	protected static final int USAGE_LOADER = 53;
	protected static final int SETTINGS_LOADER = 54;
	protected static final int SYNCDATE_LOADER = 55;
	protected static final int FEPA_LOADER = 56;
	protected static final int ORDERS_LOADER = 57;
	protected static final int CHGCUSTOMER_LOADER = 58;
	protected static final int EID_LOADER = 59;
	protected static final int USER_SETTINGS_LOADER = 60;
	
	// intents
	public static final String EXTRA_USER_NAME = "uk.co.zaltarex.launcher.USER_NAME";

	public static final String EXTRA_APP_CODE = "uk.co.zaltarex.launcher.APP_CODE";

	// Show alert dialog.
	protected void showOKAlertDialog(Context context, String title,
			String message) {

		// Use an alert dialogue
		AlertDialog.Builder dialog = setUpDialog(context);

		// Set title
		dialog.setTitle(title);

		// message if present
		if (!TextUtils.isEmpty(message)) {
			// A null or empty message leaves the dialog with a title only.
			dialog.setMessage(message);
		}

		// OK button
		dialog.setNeutralButton(getResources().getString(R.string.button_ok), null);
		
		
		dialog.setCancelable(true);
		// Show the dialog
		displayDialog(dialog);

	}

	// creates AlertDialog so colour of divider can be set
	// this is called when only an error message is needed
	protected AlertDialog.Builder setUpDialog(Context c) {

		// need custom theme to make behaviour the same on different devices
		ContextThemeWrapper ctw = new ContextThemeWrapper(c,
				R.style.Theme_AlertDialog);
		
		// style is defined in styles.xml

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctw);

		return dialog;

	} // end set up dialog

	// displays AlertDialog and changes colour of divider
	protected AlertDialog displayDialog(AlertDialog.Builder dialog) {
		// Display the alert dialog
		AlertDialog d = dialog.show();

		// set colour of divider
		int dividerId = d.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		int topDividerId = d.getContext().getResources()
				.getIdentifier("android:id/titleDividerTop", null, null);

		View divider = d.findViewById(dividerId);
		View topDivider = d.findViewById(topDividerId);

		// getIdentifier returns 0 when the platform has no such id. The null checks skip dividers
		// that a device's dialog layout does not have.
		if (divider != null) {
			divider.setBackgroundColor(getResources().getColor(R.color.red));
		}

		if (topDivider != null) {
			topDivider.setBackgroundColor(getResources().getColor(
					R.color.red));
		}

		return d;

	}

	// Preference with current program
	protected void setProgramPreference(String program) {
		// Get Preferences

		SharedPreferences mSharedPreferences = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(PREF_PROGRAM, program);
		// commit writes synchronously, so a following getProgramPreference sees the new value.
		editor.commit();
	}

	// Preference read current program
	public String getProgramPreference() {
		// Get Preferences

		SharedPreferences mSharedPreferences = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		// Falls back to the defualt_program string when no program has been stored yet.
		return mSharedPreferences.getString(PREF_PROGRAM,
				getString(R.string.defualt_program));
	}
}
