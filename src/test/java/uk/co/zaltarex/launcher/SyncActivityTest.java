/*
 * Robolectric tests that drive the launcher from its home screen into the sync screen and run
 * syncs over the network. Each test first sets up the device: databases copied from the office
 * server, a saved device id, an active network type and control-row values. It then opens the sync
 * screen through home(), taps a sync button, waits for a dialog title, and checks the databases on
 * the server or the device. The @Before method resets static fields, which would otherwise carry
 * over between tests in one JVM. The @After method closes whatever server the test left in the
 * field.
 */
package uk.co.zaltarex.launcher;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync screen as the home screen opens it, against the office-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest extends AppTestBase {

	/**
	 * Content URI of the dataset provider; tests append "usage" to insert rows and "usage/<id>" to
	 * read one back.
	 */
	private static final Uri PROVIDER1 = Uri.parse("content://uk.co.zaltarex.total.Provider1/database");
	private static final String PASSWORD = "farm";
	private OfficeServerProcess server;

	@Before
	public void newScreens() {
		// a new process of the app
		DataSignInActivity.data_position = 0;
		// Statics outlive an activity, so each test starts with the first dataset position,
		// DATABASE at 0 and no cached device id, as a fresh process would.
		BaseMethods.DATABASE = 0;
		SyncActivity.deviceId = null;
	}

	@After
	public void stopServer() {
		// Null when no server was started or a test has already closed it.
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Makes a connected network of the given ConnectivityManager type the device's only and active
	 * network.
	 */
	private void network(int type) {
		ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// Clearing first keeps a network from an earlier call from remaining next to the new one.
		shadowOf(manager).clearAllNetworks();
		shadowOf(manager).addNetwork(ShadowNetwork.newInstance(1), info);
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	/** The device synced before: the office's databases, and its id among the office's devices. */
	private void syncedDevice(String deviceId) throws Exception {
		// The device starts with the same control and dataset databases the server holds;
		// REPLACE_EXISTING overwrites any file already at the database path.
		for (String name : new String[]{"control_database.db", "database_one.db", "database_two.db"}) {
			Files.copy(server.file(name).toPath(), context.getDatabasePath(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// commit() writes synchronously, so the id is stored before any screen reads the
		// preferences.
		context.getSharedPreferences("LauncherPrefsFile", 0).edit().putString("DeviceIdKey", deviceId).commit();
	}

	/**
	 * Sets one column on every row of the control table, since the UPDATE has no WHERE clause.
	 */
	private void controlRow(String column, String value) throws Exception {
		SQLiteDatabase control = SQLiteDatabase.openDatabase(context.getDatabasePath("control_database.db").getPath(), null, 0);
		// A column name cannot be a bound parameter, so it is concatenated into the SQL and only
		// the value is bound.
		control.execSQL("UPDATE control SET " + column + " = ?", new Object[]{value});
		control.close();
	}

	/**
	 * Launches the home screen from the app's launch intent and clicks Sync until a screen is
	 * started.
	 */
	private AppSelectionActivity home() throws Exception {
		AppSelectionActivity home = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		EditText password = home.findViewById(R.id.password);
		// the Sync button starts nothing until the control row has arrived
		waitFor(() -> {
			if (password.getVisibility() == View.VISIBLE) {
				password.setText(PASSWORD);
			}
			password.setError(null);
			return home.findViewById(R.id.syncButton).callOnClick() && shadowOf(home).peekNextStartedActivity() != null;
		});
		// Consumes the intent started while polling, so the caller's next getNextStartedActivity
		// sees only the one from its own click.
		shadowOf(home).getNextStartedActivity();
		return home;
	}

	/** Opens the sync screen from the home screen and waits for its control row and saved address. */
	private SyncActivity openSync() throws Exception {
		AppSelectionActivity home = home();
		home.findViewById(R.id.syncButton).performClick();
		SyncActivity sync = start(shadowOf(home).getNextStartedActivity());
		// A non-null saved address is the sign that the screen has finished loading its control
		// row.
		waitFor(() -> sync.setSyncType.saved_ip_address != null);
		return sync;
	}

	private static void clickOk() {
		// Idling the main looper runs the work the OK button posts before the test looks at the
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastSync(SyncActivity sync) {
		return ((TextView) sync.findViewById(R.id.last_sync)).getText().toString();
	}

	private void syncAndWaitFor(SyncActivity sync, int button, String title) throws Exception {
		sync.findViewById(button).performClick();
		waitFor(() -> title.equals(lastDialogTitle()));
	}

	/**
	 * First value of the column, or null when the cursor has no rows.
	 */
	private static String value(Cursor cursor, String column) {
		List<String> values = values(cursor, column);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * Reads the first column of the first row from a database file, opened read-only and closed in
	 * finally even if the query throws; for example, a count(*) query returns "2" as text.
	 */
	private static String serverValue(File database, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor cursor = db.rawQuery(sql, args);
			return value(cursor, cursor.getColumnName(0));
		} finally {
			db.close();
		}
	}

	@Test
	public void wifiSyncSendsNewUsageAndBringsTheDatasetBack() throws Exception {
		server = new OfficeServerProcess(null);
		syncedDevice("TABLET-0001");
		network(ConnectivityManager.TYPE_WIFI);
		ContentValues usage = new ContentValues();
		// A new usage row with edit code A, which the sync is expected to send and then turn into
		// Z.
		usage.put("dsid", 3);
		usage.put("lsid", 1);
		usage.put("lsid_type", "F");
		usage.put("edit_code", "A");
		usage.put("date", "16/12/2026");
		usage.put("qty_1", "20");
		usage.put("comment", "Blight spray");
		// The returned URI ends in the new row id, which is then looked up both on the server and
		// on the device.
		Uri added = context.getContentResolver().insert(Uri.withAppendedPath(PROVIDER1, "usage"), usage);

		SyncActivity sync = openSync();
		// Position 1 is the first dataset.
		choose(sync.findViewById(R.id.dataset_selection_spinner), 1);
		waitFor(() -> lastSync(sync).equals("Last sync: 01/12/2026 18:00"));
		// the office answers only after the first broadcasts, and the user leaves the screen meanwhile
		server.close();
		sync.findViewById(R.id.sync_button).performClick();
		// Lets at least one and a half seconds pass with no answer before the screen is stopped.
		long unanswered = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > unanswered);
		// Stopping the screen mid-sync must not kill the app's process, and the sync must still
		// finish once a server is back.
		sync.onStop();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		server = new OfficeServerProcess(null);
		waitFor(() -> sync.getString(R.string.e_t_NO_MORE_DATA).equals(lastDialogTitle()));

		// Same day pattern as the last-sync text, so the checks below match only a sync made
		// today.
		String today = new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(new Date());
		// The comment reached the server's first dataset under the same row id.
		assertEquals("Blight spray", serverValue(server.file("database_one.db"), "SELECT comment FROM usage WHERE _id = ?", added.getLastPathSegment()));
		// DATABASE is set to 1 before the provider query; the @Before method left it at 0.
		BaseMethods.DATABASE = 1;
		assertEquals("Z", value(context.getContentResolver().query(Uri.withAppendedPath(PROVIDER1, "usage/" + added.getLastPathSegment()),
				new String[]{"usage._id AS _id", "edit_code", "comment"}, null, null, null), "edit_code"));

		// the sign-in screen shows the new last sync
		AppSelectionActivity home = home();
		// The field button opens the sign-in screen, which reads the last sync that was just
		// stored.
		home.findViewById(R.id.fieldButton).performClick();
		DataSignInActivity signIn = start(shadowOf(home).getNextStartedActivity());
		TextView signInSync = signIn.findViewById(R.id.last_sync);
		waitFor(() -> signInSync.getText().toString().startsWith("Last sync: " + today));
	}

	@Test
	public void mobileSyncLooksUpTheServerByLicence() throws Exception {
		server = new OfficeServerProcess(null);
		syncedDevice("TABLET-0001");
		// On a mobile network the stored "internet" address makes the screen find the server by
		// licence number.
		network(ConnectivityManager.TYPE_MOBILE);
		controlRow("ip_address", "internet");
		controlRow("licence_no", "99999");
		// Licence 99999 is not found, so the sync ends in the not-found dialog.
		SyncActivity unknown = openSync();
		waitFor(() -> lastSync(unknown).startsWith("Last sync: 28/11/2026"));
		syncAndWaitFor(unknown, R.id.sync_button, unknown.getString(R.string.ip_t_NOT_FOUND));

		// With licence 10001 the same path reaches the server and completes.
		controlRow("licence_no", "10001");
		SyncActivity sync = openSync();
		// The choice between sync kinds is shown on the mobile network.
		assertEquals(View.VISIBLE, sync.findViewById(R.id.syncRadioGroup).getVisibility());
		waitFor(() -> lastSync(sync).startsWith("Last sync: 28/11/2026"));
		syncAndWaitFor(sync, R.id.sync_button, sync.getString(R.string.e_t_NO_MORE_DATA));
		String today = new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(new Date());
		// The server's second dataset records today's date as its last sync.
		assertTrue(serverValue(server.file("database_two.db"), "SELECT l_sync FROM settings").startsWith(today));
	}

	@Test
	public void typedAddressIsSavedUsedAndOfferedForClearing() throws Exception {
		server = new OfficeServerProcess(null);
		syncedDevice("TABLET-0001");
		network(ConnectivityManager.TYPE_MOBILE);
		SyncActivity sync = openSync();
		waitFor(() -> lastSync(sync).startsWith("Last sync: 28/11/2026"));
		View header = sync.findViewById(R.id.sumit_header);
		// Four taps on the header open the dialog that lets the user override the address.
		for (int tap = 0; tap < 4; tap++) {
			header.performClick();
		}
		assertEquals(sync.getString(R.string.dialog_et_override), lastDialogTitle());
		clickOk();
		// After OK, the user field is shown with the address prompt instead of the user-number
		// prompt.
		assertEquals(View.VISIBLE, sync.findViewById(R.id.askUserNo).getVisibility());
		assertEquals(sync.getString(R.string.prompt_ip_address), ((TextView) sync.findViewById(R.id.userNoTitle)).getText().toString());

		EditText address = sync.findViewById(R.id.userNoText);
		address.setText("127.0.0.1");
		// A typed address is used for the sync and then saved in the user settings.
		syncAndWaitFor(sync, R.id.sync_button, sync.getString(R.string.e_t_NO_MORE_DATA));
		Uri settings = Uri.withAppendedPath(UserSettingsProvider.CONTENT_URI, "user_settings");
		String[] columns = {"param_name", "param_value"};
		assertEquals("127.0.0.1", value(context.getContentResolver().query(settings, columns, "param_name = ?", new String[]{"ip_address"}, null), "param_value"));

		// With the field empty, the first two taps are rejected with the invalid-address error.
		address.setText("");
		sync.findViewById(R.id.sync_button).performClick();
		assertEquals(sync.getString(R.string.error_invalid_ip_address), String.valueOf(address.getError()));
		// The error is cleared between taps so each assertion sees only what the next tap sets.
		address.setError(null);
		sync.findViewById(R.id.sync_button).performClick();
		assertEquals(sync.getString(R.string.error_invalid_ip_address), String.valueOf(address.getError()));
		address.setError(null);
		sync.findViewById(R.id.sync_button).performClick();
		// The third empty tap sets no error and instead asks whether to clear the saved address;
		// OK stores an empty string.
		assertEquals(null, address.getError());
		assertEquals(sync.getString(R.string.dialog_et_clear_ip), lastDialogTitle());
		clickOk();
		assertEquals("", value(context.getContentResolver().query(settings, columns, "param_name = ?", new String[]{"ip_address"}, null), "param_value"));
	}

	@Test
	public void firstSyncOfANewDeviceBringsTheLicencesData() throws Exception {
		server = new OfficeServerProcess(null);
		// No databases or device id are copied, so this is a device that has never synced.
		network(ConnectivityManager.TYPE_MOBILE);
		SyncActivity sync = openSync();
		Spinner datasets = sync.findViewById(R.id.dataset_selection_spinner);
		// Before the first sync the dataset spinner holds a single entry.
		waitFor(() -> datasets.getCount() == 1);
		assertEquals(View.VISIBLE, sync.findViewById(R.id.syncRadioGroup).getVisibility());
		// Choosing the internet option makes the field ask for the user number, here the licence
		// 10001.
		sync.findViewById(R.id.intRadio).performClick();
		assertEquals(sync.getString(R.string.prompt_userNo), ((TextView) sync.findViewById(R.id.userNoTitle)).getText().toString());
		((EditText) sync.findViewById(R.id.userNoText)).setText("10001");
		syncAndWaitFor(sync, R.id.sync_button, sync.getString(R.string.e_t_NO_MORE_DATA));
		// The device id saved by the sync must now be one of the office's devices.
		String deviceId = context.getSharedPreferences("LauncherPrefsFile", 0).getString("DeviceIdKey", "");
		assertEquals(deviceId, serverValue(server.file("office.db"), "SELECT device_id FROM device WHERE device_id = ?", deviceId));

		AppSelectionActivity home = home();
		// After the sync the home screen shows the licence holder's name and only the cattle and
		// sheep buttons.
		assertEquals("Jo Farmer", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.bovineButton).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.sheepButton).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.cdButton).getVisibility());
		home.findViewById(R.id.sheepButton).performClick();
		DataSignInActivity signIn = start(shadowOf(home).getNextStartedActivity());
		Spinner flocks = signIn.findViewById(R.id.dataset_selection_spinner);
		// The sheep screen lists exactly one dataset, named from the synced data.
		waitFor(() -> flocks.getCount() == 1);
		assertEquals("Hill Farm", value((Cursor) flocks.getItemAtPosition(0), "dataset_description"));
	}

	@Test
	public void eidSyncSendsTheDatasetsEidsAndClearsThemOnSuccess() throws Exception {
		server = new OfficeServerProcess(null);
		syncedDevice("TABLET-0001");
		network(ConnectivityManager.TYPE_MOBILE);
		controlRow("ip_address", "internet");
		// Two EIDs are stored for dataset 2 and one for dataset 1.
		storeEid("2", "826000000000011", "Ewes");
		storeEid("2", "826000000000012", "Ewes");
		storeEid("1", "826000000000099", "Ewes");
		SyncActivity sync = openSync();
		waitFor(() -> lastSync(sync).startsWith("Last sync: 28/11/2026") && sync.findViewById(R.id.sync_eid_button).getVisibility() == View.VISIBLE);

		// a failed EID sync leaves the EIDs, and a second tap sends them
		server.close();
		// Nulled so the @After method does not close the server again.
		server = null;
		// With no server the first tap fails, and the EIDs stay on the device.
		syncAndWaitFor(sync, R.id.sync_eid_button, sync.getString(R.string.ip_t_NULL_IP));
		server = new OfficeServerProcess(null);
		syncAndWaitFor(sync, R.id.sync_eid_button, sync.getString(R.string.e_t_EIDsync_SUCCESSFUL));
		// The server now holds both dataset-2 EIDs under their group.
		assertEquals("2", serverValue(server.file("office.db"), "SELECT count(*) FROM eid WHERE dataset_no = 2 AND eid_group = 'Ewes'"));
		String[] columns = {"eid", "eid_group", "eid_date_time"};
		// The sent EIDs are removed from the device, while the dataset-1 EID remains.
		assertEquals(null, value(context.getContentResolver().query(EIDS, columns, "database LIKE ?", new String[]{"2"}, null), "eid"));
		assertEquals("826000000000099", value(context.getContentResolver().query(EIDS, columns, null, null, null), "eid"));

		// A third tap ends in the no-EIDs dialog, even though the dataset-1 EID is still stored.
		syncAndWaitFor(sync, R.id.sync_eid_button, sync.getString(R.string.t_no_eids));
	}

	@Test
	public void newerProgramFilesAreOfferedAfterEachSyncOfTheScreen() throws Exception {
		// Directory of program files the server offers, created under target so each run gets a
		// new one.
		File updates = Files.createTempDirectory(Paths.get("target"), "updates").toFile();
		server = new OfficeServerProcess(updates);
		syncedDevice("TABLET-0001");
		network(ConnectivityManager.TYPE_WIFI);
		for (String program : new String[]{"uk.co.zaltarex.bovine", "uk.co.zaltarex.sheep"}) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = program;
			installed.versionName = "1.0.0";
			// Both programs are installed locally at version 1.0.0, which the offered versions are
			// compared against.
			shadowOf(context.getPackageManager()).installPackage(installed);
		}
		SQLiteDatabase control = SQLiteDatabase.openDatabase(context.getDatabasePath("control_database.db").getPath(), null, 0);
		// A third dataset that only the device knows, used below to provoke the dataset-not-found
		// refusal.
		row(control, "dataset", "_id", 3, "dataset_description", "Old Farm", "total_database_name", "OLDFARM");
		control.close();
		SyncActivity sync = openSync();
		// the office holds a newer launcher and cattle program and the same sheep program, under the names the app takes
		Map<File, byte[]> programs = new LinkedHashMap<>();
		// A fixed seed gives the same contents every run. The sizes are 20000 and 20001 bytes, so
		// the two files also differ in length.
		Random random = new Random(7);
		for (File program : new File[]{SyncActivity.LAUNCHER_APK_PATH, SyncActivity.BOVINE_APK_PATH}) {
			programs.put(program, new byte[20000 + programs.size()]);
			random.nextBytes(programs.get(program));
			Files.write(new File(updates, program.getName()).toPath(), programs.get(program));
		}
		// The sheep file is 100 zero bytes at the installed version, so it must not be downloaded.
		Files.write(new File(updates, SyncActivity.SHEEP_APK_PATH.getName()).toPath(), new byte[100]);
		// Each line maps a program key to its version and the file name the server serves.
		Files.write(new File(updates, "versions.properties").toPath(), ("app=1.1.0 " + SyncActivity.LAUNCHER_APK_PATH.getName()
				+ "\nbovine=1.1.0 " + SyncActivity.BOVINE_APK_PATH.getName()
				+ "\nsheep=1.0.0 " + SyncActivity.SHEEP_APK_PATH.getName() + "\n").getBytes());
		Spinner datasets = sync.findViewById(R.id.dataset_selection_spinner);
		File dataset = context.getDatabasePath("database_one.db");
		// Two passes check that the offer and download repeat after a second sync on the same
		// screen.
		for (int i = 0; i < 2; i++) {
			// the screen shows the dataset's last sync from before this one
			SQLiteDatabase settings = SQLiteDatabase.openDatabase(dataset.getPath(), null, 0);
			// Resetting the device's last sync lets the wait below see the screen reload it for
			// the chosen dataset.
			settings.execSQL("UPDATE settings SET l_sync = '01/12/2026 18:00'");
			settings.close();
			choose(datasets, 1);
			waitFor(() -> lastSync(sync).equals("Last sync: 01/12/2026 18:00"));
			syncAndWaitFor(sync, R.id.sync_button, sync.getString(R.string.e_t_NO_MORE_DATA));

			assertEquals(sync.getString(R.string.e_m_update_apps), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			for (Map.Entry<File, byte[]> program : programs.entrySet()) {
				// Each newer program arrives byte for byte at the path the app takes.
				assertTrue(program.getKey().getName(), Arrays.equals(program.getValue(), Files.readAllBytes(program.getKey().toPath())));
			}
			// File.length() is 0 for a file that does not exist, so the sheep program was not
			// written.
			assertEquals(0, SyncActivity.SHEEP_APK_PATH.length());
			// After the sync the device's last-sync value matches the server's.
			assertEquals(serverValue(server.file("database_one.db"), "SELECT l_sync FROM settings"), serverValue(dataset, "SELECT l_sync FROM settings"));

			// Back keeps the screen, where a refused sync says why, whatever the earlier sync received
			ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
			choose(datasets, 2);
			// The device-only dataset has no last sync, so the line is hidden.
			waitFor(() -> sync.findViewById(R.id.last_sync).getVisibility() == View.GONE);
			syncAndWaitFor(sync, R.id.sync_button, sync.getString(R.string.e_t_DATASET_NOT_FOUND));
			ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
			// the office takes one session at a time, so the sync before this one has ended
			String log = new String(Files.readAllBytes(server.file("server.log").toPath()));
			// A log with no exception shows the server ended each session cleanly before the next
			// one started.
			assertTrue(log, !log.contains("Exception"));
		}
	}

	@Test
	public void unknownDeviceAndUnknownDatasetEndInTheirDialogs() throws Exception {
		server = new OfficeServerProcess(null);
		// An id the office does not know, so the first sync is refused.
		syncedDevice("TABLET-0999");
		network(ConnectivityManager.TYPE_WIFI);
		SQLiteDatabase control = SQLiteDatabase.openDatabase(context.getDatabasePath("control_database.db").getPath(), null, 0);
		row(control, "dataset", "_id", 3, "dataset_description", "Old Farm", "total_database_name", "OLDFARM");
		control.close();
		SyncActivity sync = openSync();
		Spinner datasets = sync.findViewById(R.id.dataset_selection_spinner);
		choose(datasets, 1);
		waitFor(() -> lastSync(sync).equals("Last sync: 01/12/2026 18:00"));
		syncAndWaitFor(sync, R.id.sync_button, sync.getString(R.string.e_t_ID_NOT_FOUND));
		// The refusal message is formatted with the office's name.
		assertEquals(String.format(sync.getString(R.string.e_m_ID_NOT_FOUND), "Farm Office"),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		// With a known id, the dataset that only the device holds is refused instead.
		context.getSharedPreferences("LauncherPrefsFile", 0).edit().putString("DeviceIdKey", "TABLET-0001").commit();
		choose(datasets, 2);
		waitFor(() -> sync.findViewById(R.id.last_sync).getVisibility() == View.GONE);
		syncAndWaitFor(sync, R.id.sync_button, sync.getString(R.string.e_t_DATASET_NOT_FOUND));
	}

	/** Reads what the app sends in one go. */
	private static String message(InputStream in) throws Exception {
		// Reads one message from the app. The first read blocks until data arrives, and after a
		// short pause a second read takes whatever else is available, up to the buffer's 1000
		// bytes.
		byte[] buffer = new byte[1000];
		int count = in.read(buffer);
		Thread.sleep(50);
		// When nothing more has arrived, available() is 0, the zero-length read returns 0 and
		// count is unchanged.
		count += in.read(buffer, count, Math.min(in.available(), buffer.length - count));
		return new String(buffer, 0, count, StandardCharsets.US_ASCII);
	}

	@Test
	public void everyEndMessageHasItsDialogAndTheUploadBarReachesTheEnd() throws Exception {
		// Builds the control and dataset databases from schema files, with no server copy.
		SQLiteDatabase control = database("control_database.db", "control_schema.sql");
		row(control, "control", "name", "Jo Farmer", "password", "x", "ip_address", "", "licence_no", "10001");
		row(control, "dataset", "_id", 1, "dataset_description", "Home Farm", "total_database_name", "HOMEFARM");
		control.close();
		SQLiteDatabase dataset = database("database_one.db", "dataset_schema.sql");
		row(dataset, "settings", "l_sync", "01/12/2026 18:00");
		Random random = new Random(3);
		// Six hundred rows of 40 random letters each make usage.zip larger than 8000 bytes, so the
		// upload takes more than one chunk.
		for (int i = 1; i <= 600; i++) {
			StringBuilder comment = new StringBuilder();
			for (int c = 0; c < 40; c++) {
				comment.append((char) ('a' + random.nextInt(26)));
			}
			row(dataset, "usage", "_id", i, "edit_code", "A", "comment", comment);
		}
		dataset.close();
		context.getSharedPreferences("LauncherPrefsFile", 0).edit().putString("DeviceIdKey", "TABLET-0001").commit();
		ContentValues saved = new ContentValues();
		saved.put("param_value", "127.0.0.1");
		// Saves the address the sync connects to, through the user settings provider.
		context.getContentResolver().update(Uri.withAppendedPath(UserSettingsProvider.CONTENT_URI, "user_settings/ip_address"), saved, null, null);
		network(ConnectivityManager.TYPE_MOBILE);

		// Insertion order is the order of the syncs below, each ending in the mapped dialog.
		Map<String, Integer> dialogs = new LinkedHashMap<>();
		dialogs.put("NO_CONNECTION", R.string.e_t_NO_CONNECTION);
		dialogs.put("ID_NOT_FOUND", R.string.e_t_ID_NOT_FOUND);
		dialogs.put("NOT_IN_DATA", R.string.e_t_NOT_IN_DATA);
		dialogs.put("UPDATE_TOTAL", R.string.e_t_UPDATE_TOTAL);
		dialogs.put("INCOMPATIBLE_VERSION", R.string.e_t_INCOMPATIBLE_VERSION);
		dialogs.put("NO_RESPONSE", R.string.e_t_NO_RESPONSE);
		dialogs.put("INVALID_REQUEST", R.string.e_t_INVALID_REQUEST);
		dialogs.put("SYNC_BUSY", R.string.e_t_SYNC_BUSY);
		dialogs.put("DATASET_NOT_FOUND", R.string.e_t_DATASET_NOT_FOUND);
		dialogs.put("TOTAL_TIMEOUT", R.string.e_t_TOTAL_TIMEOUT);
		dialogs.put("EIDsync_SUCCESSFUL", R.string.e_t_EIDsync_SUCCESSFUL);
		dialogs.put("EIDsync_FAILED", R.string.e_t_EIDsync_FAILED);
		// the office sends a program and then closes the connection without an answer
		dialogs.put("", R.string.e_t_null);
		// An end message the screen does not know falls back to the default dialog, with the
		// reason as its message.
		dialogs.put("DISK_FULL", R.string.e_t_DEFAULT);
		// The first session is the upload, so NO_MORE_DATA goes ahead of the dialog answers.
		Deque<String> answers = new ArrayDeque<>(dialogs.keySet());
		answers.addFirst("NO_MORE_DATA");
		// An array, because the peer lambda can only capture an effectively final variable.
		int[] uploaded = {0};

		// a peer on the sync port: it takes usage.zip in the first session, then answers each
		// IDENTIFY with the next end message
		try (ServerSocket port = new ServerSocket(8001, 5, InetAddress.getLoopbackAddress())) {
			Thread peer = new Thread(() -> {
				try {
					// One accepted connection per answer; the loop ends when every answer has been
					// used.
					while (!answers.isEmpty()) {
						try (Socket session = port.accept()) {
							InputStream in = session.getInputStream();
							OutputStream out = session.getOutputStream();
							message(in);
							out.write("HELLO-MOBILE|Scripted".getBytes(StandardCharsets.US_ASCII));
							message(in);
							String answer = answers.poll();
							if (answer.equals("NO_MORE_DATA")) {
								Thread.sleep(500);
								out.write("GIVE_ME_DATA".getBytes(StandardCharsets.US_ASCII));
								// The app's reply is pipe-separated, and its fourth field is the
								// upload size in bytes.
								int size = Integer.parseInt(message(in).split("\\|")[3]);
								// Requests chunks of at most 8000 bytes; for 20000 bytes that is
								// 8000, 8000 and 4000 in three rounds.
								for (int received = 0; received < size; received += Math.min(8000, size - received)) {
									out.write("NEXT_CHUNK".getBytes(StandardCharsets.US_ASCII));
									// DataInputStream has no buffer of its own, so a new wrapper
									// for each chunk loses no bytes.
									new DataInputStream(in).readFully(new byte[Math.min(8000, size - received)]);
								}
								uploaded[0] = size;
							}
							// The empty answer sends a 10-byte launcher file and closes without an
							// end message.
							if (answer.isEmpty()) {
								out.write(("DATA_START|" + SyncActivity.LAUNCHER_APK_PATH.getName() + "|10|10").getBytes(StandardCharsets.US_ASCII));
								message(in);
								out.write(new byte[10]);
								message(in);
							} else {
								// Every other answer, NO_MORE_DATA included, ends the session as a
								// refusal carrying that reason.
								out.write(("REQUEST_DENIED|" + answer).getBytes(StandardCharsets.US_ASCII));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			peer.start();

			SyncActivity sync = openSync();
			waitFor(() -> lastSync(sync).equals("Last sync: 01/12/2026 18:00"));
			syncAndWaitFor(sync, R.id.sync_button, sync.getString(R.string.e_t_NO_MORE_DATA));
			ProgressBar bar = sync.findViewById(R.id.progress_bar_percentage);
			// More than 8000 bytes proves the upload took several chunks. The bar's maximum and
			// progress both equal the byte count, so the bar reached the end.
			assertTrue(uploaded[0] > 8000);
			assertEquals(uploaded[0], bar.getMax());
			assertEquals(uploaded[0], bar.getProgress());

			for (Map.Entry<String, Integer> dialog : dialogs.entrySet()) {
				syncAndWaitFor(sync, R.id.sync_button, sync.getString(dialog.getValue()));
			}
			// The unknown reason is shown as the default dialog's message.
			assertEquals("DISK_FULL", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			// The wait for the peer is bounded so a stuck session cannot hang the test.
			peer.join(5000);
		}
	}
}
