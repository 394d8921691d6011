package uk.co.zaltarex.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's classes open their databases under Environment.getDataDirectory(), Robolectric's
 * context under a new folder per test: the first is linked to the second before any provider
 * starts.
 */
public abstract class AppTestBase {

	protected Context context;

	@Before
	public void linkDataFolder() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Path link = new File(Environment.getDataDirectory(), "data/uk.co.zaltarex.launcher").toPath();
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, context.getDataDir().toPath());
		context.getDatabasePath("x").getParentFile().mkdirs();
	}

	/**
	 * Opens (or makes) one of the app's database files with the tables of a schema file in
	 * stubs/data, as the office server builds them.
	 */
	protected SQLiteDatabase database(String name, String schema) throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
		String sql = new String(Files.readAllBytes(Paths.get("stubs/data", schema))).replaceAll("(?m)^--.*$", "");
		for (String statement : sql.split(";")) {
			if (!statement.trim().isEmpty()) {
				db.execSQL(statement);
			}
		}
		return db;
	}

	/** Adds a row of column, value pairs. */
	protected static long row(SQLiteDatabase db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			values.put((String) columnsAndValues[i], value == null ? null : value.toString());
		}
		return db.insertOrThrow(table, null, values);
	}

	protected static final Uri EIDS = Uri.parse("content://uk.co.zaltarex.total.EIDProvider/database/eid");

	/** Stores a scanned EID as the EID app does; null when the EID provider refuses it. */
	protected Uri storeEid(String dataset, String eid, String group) {
		ContentValues values = new ContentValues();
		values.put("database", dataset);
		values.put("eid", eid);
		values.put("eid_group", group);
		values.put("eid_date_time", "16/12/2026 10:00");
		return context.getContentResolver().insert(EIDS, values);
	}

	/** The values of one column, in order; none for a null cursor, which is closed. */
	protected static List<String> values(Cursor cursor, String column) {
		List<String> values = new ArrayList<>();
		if (cursor != null) {
			for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
				values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
			}
			cursor.close();
		}
		return values;
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void choose(Spinner spinner, int position) throws Exception {
		waitFor(() -> spinner.getCount() > position);
		spinner.setSelection(position);
		waitFor(() -> spinner.getSelectedItemPosition() == position);
	}

	protected static String lastDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	/** Lets loaders and tasks finish on their threads while the main looper runs their results. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out; last dialog: " + lastDialogTitle());
	}
}
