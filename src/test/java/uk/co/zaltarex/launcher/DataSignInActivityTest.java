/*
 * Drives the home screen and the sign-in screen under Robolectric, from the package's launch
 * intent to the intent that starts the chosen program. The @Before method writes a control
 * database with three datasets and their enterprises, plus one settings file per dataset with its
 * own last-sync time and data version, so that each dataset leads to a different outcome. signIn()
 * opens the home screen, clicks a program button and starts whatever that click launched.
 * install() registers a launchable package so that a program can be found. Tests pick spinner
 * entries with choose() and wait for the background loads before they click sign in.
 */
package uk.co.zaltarex.launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataSignInActivityTest extends AppTestBase {

	/**
	 * Uses the same pattern as the screen's last-sync label, so the expected strings can be built
	 * from it; Locale.UK fixes the digits used.
	 */
	private static final SimpleDateFormat SYNC_TIME = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK);
	private static final String TODAY = SYNC_TIME.format(new Date());
	/**
	 * One week back is 7 × 86,400,000 = 604,800,000 ms; dataset three is refused for its version,
	 * not its age, while dataset one's fixed past time is refused as old data.
	 */
	private static final String LAST_WEEK = SYNC_TIME.format(new Date(System.currentTimeMillis() - 7 * 86400000L));

	@Before
	public void threeDatasets() throws Exception {
		SQLiteDatabase control = database("control_database.db", "control_schema.sql");
		// The control row's version 1.0.0 is what the data versions are checked against: datasets
		// one and two match it, and dataset three's 0.9.0 gives the mismatch dialog.
		row(control, "control", "name", "Jo Farmer", "password", "x", "total_app_ver", "1.0.0",
				"field_flag", 1, "eid_flag", 1);
		row(control, "dataset", "_id", 1, "dataset_description", "Alpha Farm");
		row(control, "dataset", "_id", 2, "dataset_description", "Beta Farm");
		row(control, "dataset", "_id", 3, "dataset_description", "Gamma Farm");
		row(control, "enterprise", "prefix", "FA", "dataset_id", 1, "app_type", "F", "enterprise_name", "Alpha fields");
		// Dataset 2 has two F enterprises with different level and permissions and one E
		// enterprise; the field program sees only the two F ones, and the second, FC, brings level
		// 4 into the launch intent.
		row(control, "enterprise", "prefix", "FB", "dataset_id", 2, "app_type", "F", "enterprise_name", "Beta arable",
				"level", 2, "permissions", 3);
		row(control, "enterprise", "prefix", "FC", "dataset_id", 2, "app_type", "F", "enterprise_name", "Beta grass",
				"level", 4, "permissions", 5);
		row(control, "enterprise", "prefix", "E2", "dataset_id", 2, "app_type", "E", "enterprise_name", "Beta EID");
		row(control, "enterprise", "prefix", "FG", "dataset_id", 3, "app_type", "F", "enterprise_name", "Gamma fields");
		control.close();
		// Files database_one to database_three go with dataset ids 1 to 3, and each settings row
		// holds area code 7, which the launch intent passes on.
		settings("database_one.db", "01/01/2020 09:00", "1.0.0");
		settings("database_two.db", TODAY, "1.0.0");
		settings("database_three.db", LAST_WEEK, "0.9.0");
	}

	/**
	 * Gives a dataset file a single settings row; its l_sync and data_ver decide whether sign-in
	 * goes ahead.
	 */
	private void settings(String file, String lastSync, String dataVersion) throws Exception {
		SQLiteDatabase db = database(file, "dataset_schema.sql");
		row(db, "settings", "l_sync", lastSync, "area_code", 7, "data_ver", dataVersion, "age_months_days", 1);
		db.close();
	}

	/** Opens the sign-in screen from the home screen's program button. */
	private DataSignInActivity signIn(int programButton) throws Exception {
		// The package's launch intent names the home activity, which start() builds and takes
		// through setup().
		AppSelectionActivity home = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		// The button is clicked only once the home screen shows it, so the test waits for the
		// screen's own loading.
		waitFor(() -> home.findViewById(programButton).getVisibility() == View.VISIBLE);
		home.findViewById(programButton).performClick();
		// getNextStartedActivity gives the intent that the click recorded, and start() builds the
		// sign-in activity from it, extras included.
		return start(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Robolectric's package manager knows no other apps, so a resolve entry for the package's
	 * MAIN/LAUNCHER intent makes it look installed; without it sign-in ends in the no-app dialog,
	 * which the second test checks.
	 */
	private void install(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".MainActivity";
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(main, info);
	}

	@Test
	public void secondDatasetShowsItsSyncAndEnterprisesAndSignsIntoItsProgram() throws Exception {
		install("uk.co.zaltarex.field");
		DataSignInActivity signIn = signIn(R.id.fieldButton);
		Spinner datasets = signIn.findViewById(R.id.dataset_selection_spinner);
		Spinner enterprises = signIn.findViewById(R.id.enterprise_selection_spinner);
		TextView lastSync = signIn.findViewById(R.id.last_sync);
		// All three datasets hold an F enterprise, so the field program lists all three.
		waitFor(() -> datasets.getCount() == 3);

		// Position 1 is Beta Farm; its label must show the stored sync time and its enterprise
		// spinner must hold both F enterprises before position 1, FC, is picked.
		choose(datasets, 1);
		waitFor(() -> lastSync.getText().toString().equals("Last sync: " + TODAY) && enterprises.getCount() == 2);
		choose(enterprises, 1);
		signIn.findViewById(R.id.sign_in_button).performClick();

		Intent program = shadowOf(signIn).getNextStartedActivity();
		assertEquals("uk.co.zaltarex.field", program.getComponent().getPackageName());
		// Dataset 2 maps to the second numbered provider authority; level and area code come
		// through as ints, 4 from FC and 7 from settings.
		assertEquals("content://uk.co.zaltarex.total.Provider2/database", program.getStringExtra("uk.co.zaltarex.total.AUTH"));
		assertEquals("FC", program.getStringExtra("uk.co.zaltarex.total.PREFIX"));
		assertEquals("Beta grass", program.getStringExtra("uk.co.zaltarex.total.ENTERPRISE_NAME"));
		assertEquals(4, program.getIntExtra("uk.co.zaltarex.total.LEVEL", 0));
		assertEquals("Beta Farm", program.getStringExtra("uk.co.zaltarex.total.DATASET_NAME"));
		assertEquals("Jo Farmer", program.getStringExtra("uk.co.zaltarex.total.USER_NAME"));
		assertEquals(7, program.getIntExtra("uk.co.zaltarex.total.AREA_CODE", 0));
	}

	@Test
	public void signInStopsForOldDataOtherVersionsAndMissingPrograms() throws Exception {
		// Nothing is installed here, so a dataset that passes its data checks still fails for want
		// of the program.
		DataSignInActivity signIn = signIn(R.id.fieldButton);
		Spinner datasets = signIn.findViewById(R.id.dataset_selection_spinner);
		TextView lastSync = signIn.findViewById(R.id.last_sync);
		View signInButton = signIn.findViewById(R.id.sign_in_button);

		// Dataset one fails on its old sync time, dataset three on its data version, and dataset
		// two passes both and fails only because no program is installed, so nothing is launched.
		choose(datasets, 0);
		waitFor(() -> lastSync.getText().toString().equals("Last sync: 01/01/2020 09:00"));
		signInButton.performClick();
		assertEquals(signIn.getString(R.string.dialog_et_app_data_30), lastDialogTitle());

		choose(datasets, 2);
		waitFor(() -> lastSync.getText().toString().equals("Last sync: " + LAST_WEEK));
		signInButton.performClick();
		assertEquals(signIn.getString(R.string.dialog_et_mismatch_data_version), lastDialogTitle());

		choose(datasets, 1);
		waitFor(() -> lastSync.getText().toString().equals("Last sync: " + TODAY));
		signInButton.performClick();
		assertEquals(signIn.getString(R.string.dialog_et_no_app), lastDialogTitle());
		assertEquals(null, shadowOf(signIn).getNextStartedActivity());

		// a dataset whose settings hold no row has not been synced
		SQLiteDatabase one = SQLiteDatabase.openDatabase(context.getDatabasePath("database_one.db").getPath(), null, 0);
		one.delete("settings", null, null);
		one.close();
		choose(datasets, 0);
		waitFor(() -> signInButton.getVisibility() == View.GONE);
		assertEquals(String.format(signIn.getString(R.string.error_dataset_not_found), signIn.getProgramPreference()),
				lastSync.getText().toString());
	}

	@Test
	public void eidProgramGetsTheEidProviderWithoutEnterprise() throws Exception {
		install("uk.co.zaltarex.eid");
		// an enterprise chosen for another program first, whose rights the EID program must not get
		DataSignInActivity field = signIn(R.id.fieldButton);
		Spinner fieldEnterprises = field.findViewById(R.id.enterprise_selection_spinner);
		choose(field.findViewById(R.id.dataset_selection_spinner), 1);
		waitFor(() -> fieldEnterprises.getCount() == 2);
		choose(fieldEnterprises, 1);

		DataSignInActivity signIn = signIn(R.id.eidButton);
		Spinner datasets = signIn.findViewById(R.id.dataset_selection_spinner);
		// Only dataset 2 has an E enterprise, so one dataset is listed, and the last-sync label
		// and both enterprise views are hidden for this program.
		waitFor(() -> datasets.getCount() == 1 && signIn.findViewById(R.id.last_sync).getVisibility() == View.GONE);
		assertEquals(View.GONE, signIn.findViewById(R.id.enterprise_selection_spinner).getVisibility());
		assertEquals(View.GONE, signIn.findViewById(R.id.enterpriseTitle).getVisibility());
		signIn.findViewById(R.id.sign_in_button).performClick();

		Intent program = shadowOf(signIn).getNextStartedActivity();
		assertEquals("uk.co.zaltarex.eid", program.getComponent().getPackageName());
		assertEquals("content://uk.co.zaltarex.total.EIDProvider/database", program.getStringExtra("uk.co.zaltarex.total.AUTH"));
		// The authority is the EID provider rather than a numbered one, and ENTERPRISE is 2 while
		// PERMISSION is 0.
		assertEquals(2, program.getIntExtra("uk.co.zaltarex.total.ENTERPRISE", 0));
		assertEquals("Beta Farm", program.getStringExtra("uk.co.zaltarex.total.DATASET_NAME"));
		assertEquals(0, program.getIntExtra("uk.co.zaltarex.total.PERMISSION", -1));
	}
}
