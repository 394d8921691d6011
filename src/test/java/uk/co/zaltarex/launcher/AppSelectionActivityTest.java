/*
 * Robolectric tests of the home screen, AppSelectionActivity, driven by the row of the control
 * table. Each test writes that row through ControlDatabase and starts the screen from the
 * package's launch intent. It then waits for the row to show, taps buttons, and checks which
 * activity started or which dialog appeared. context, start, waitFor and lastDialogTitle are
 * inherited from AppTestBase.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSelectionActivityTest extends AppTestBase {

	/**
	 * The six program buttons that control-row flags can show.
	 */
	private static final int[] PROGRAM_BUTTONS = {R.id.bovineButton, R.id.sheepButton, R.id.fieldButton,
			R.id.cdButton, R.id.eidButton, R.id.pieceWorkerButton};

	private AppSelectionActivity startHome() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(launch);
	}

	/**
	 * Counts the program buttons now VISIBLE; GONE and INVISIBLE both count as hidden.
	 */
	private static int visiblePrograms(AppSelectionActivity home) {
		int count = 0;
		for (int id : PROGRAM_BUTTONS) {
			if (home.findViewById(id).getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void homeScreenShowsTheControlRowAndOpensSignInWithTheRightPassword() throws Exception {
		ControlDatabase db = new ControlDatabase(context);
		ContentValues row = new ContentValues();
		row.put("name", "Jo Farmer");
		row.put("password", "secret");
		row.put("total_app_ver", "1.0.0");
		row.put("bovine_flag", 1);
		row.put("field_flag", 1);
		// A null where clause updates every control row; on a fresh database that is the one
		// default row ControlDatabase inserts.
		db.mHelper.getWritableDatabase().update("control", row, null, null);
		db.close();

		AppSelectionActivity home = startHome();
		TextView user = home.findViewById(R.id.user_name);
		waitFor(() -> user.getText().length() > 0);
		assertEquals("Jo Farmer", user.getText().toString());
		assertEquals("Version 1.0.0", ((TextView) home.findViewById(R.id.app_name)).getText().toString());
		// Only bovine_flag and field_flag were set to 1, so exactly two of the six buttons show.
		assertEquals(2, visiblePrograms(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.bovineButton).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.fieldButton).getVisibility());

		EditText password = home.findViewById(R.id.password);
		password.setText("wrong");
		home.findViewById(R.id.fieldButton).performClick();
		assertEquals(home.getString(R.string.error_incorrect_password), password.getError().toString());
		// A wrong password leaves an error on the field and starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		password.setText("secret");
		home.findViewById(R.id.fieldButton).performClick();
		Intent signIn = shadowOf(home).getNextStartedActivity();
		assertEquals(DataSignInActivity.class.getName(), signIn.getComponent().getClassName());
		// The field button passes app code F and the row's name to the sign-in screen.
		assertEquals("F", signIn.getStringExtra(BaseMethods.EXTRA_APP_CODE));
		assertEquals("Jo Farmer", signIn.getStringExtra(BaseMethods.EXTRA_USER_NAME));
	}

	@Test
	public void programButtonsStopWhenTheControlRowExpectsAnotherVersion() throws Exception {
		String[] controlVersions = {"1.0.1", "0.9"};
		int[] titles = {R.string.dialog_et_installed_l_control, R.string.dialog_et_installed_g_control};
		// Each pass writes a version into the row and starts a fresh home screen. Its sheep tap
		// must show the dialog paired at the same index and start nothing.
		for (int i = 0; i < titles.length; i++) {
			ControlDatabase db = new ControlDatabase(context);
			ContentValues row = new ContentValues();
			row.put("total_app_ver", controlVersions[i]);
			row.put("sheep_flag", 1);
			db.mHelper.getWritableDatabase().update("control", row, null, null);
			db.close();

			AppSelectionActivity home = startHome();
			waitFor(() -> home.findViewById(R.id.sheepButton).getVisibility() == View.VISIBLE);
			home.findViewById(R.id.sheepButton).performClick();
			assertEquals(home.getString(titles[i]), lastDialogTitle());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void newInstallShowsNoProgramsAndSyncOpensTheSyncScreen() throws Exception {
		// a tap before the control row has arrived starts nothing
		AppSelectionActivity early = Robolectric.buildActivity(AppSelectionActivity.class).create().get();
		early.findViewById(R.id.syncButton).performClick();
		assertNull(shadowOf(early).getNextStartedActivity());

		AppSelectionActivity home = startHome();
		// The default control row changes nothing on screen, so the tap is retried until the row
		// has arrived and the sync screen starts.
		waitFor(() -> {
			home.findViewById(R.id.syncButton).performClick();
			// peek leaves the intent queued, so getNextStartedActivity below can still take it.
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		assertEquals(0, visiblePrograms(home));
		// With the default row, the password field is hidden as well as every program button.
		assertEquals(View.GONE, home.findViewById(R.id.password).getVisibility());
		SyncActivity sync = start(shadowOf(home).getNextStartedActivity());
		Spinner datasets = sync.findViewById(R.id.dataset_selection_spinner);
		waitFor(() -> datasets.getCount() > 0);
		Cursor only = (Cursor) datasets.getItemAtPosition(0);
		assertEquals(1, datasets.getCount());
		// The sync spinner holds exactly one dataset, described by the dataset_0 string.
		assertEquals(home.getString(R.string.dataset_0), only.getString(only.getColumnIndexOrThrow("dataset_description")));
	}
}
