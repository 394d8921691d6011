/*
 * Checks the app's three shared content providers through the application's ContentResolver, the
 * way other programs call them. These are the control provider's control, dataset and enterprise
 * tables, the user-settings provider's name and value rows, and the EID provider's scanned tags.
 * The control test first fills the SQLite file directly with the base class's database and row
 * helpers and closes it, and each test then reads back through the resolver. values() turns each
 * cursor into a list and treats a null cursor as empty. Several assertions expect a null cursor,
 * not an empty one, when nothing matches.
 */
package uk.co.zaltarex.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** ControlProvider, UserSettingsProvider and EIDProvider, as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest extends AppTestBase {

	private ContentResolver resolver;

	@Before
	public void resolver() {
		resolver = context.getContentResolver();
	}

	@Test
	public void controlDatasetAndEnterpriseRows() throws Exception {
		// The control file is filled and closed before the first query, so the provider reads a
		// complete file.
		SQLiteDatabase control = database("control_database.db", "control_schema.sql");
		row(control, "control", "name", "Jo Farmer", "licence_no", "L-1001", "ip_address", "");
		// Dataset 1 holds two B enterprises and dataset 2 only an F one, so the app_type filter
		// below must drop Beta Farm and give Alpha Farm once, not once per enterprise.
		row(control, "dataset", "_id", 1, "dataset_description", "Alpha Farm", "total_database_name", "ALPHA", "naid", 11);
		row(control, "dataset", "_id", 2, "dataset_description", "Beta Farm", "total_database_name", "BETA", "naid", 12);
		row(control, "enterprise", "prefix", "B1", "dataset_id", 1, "app_type", "B", "enterprise_name", "Dairy");
		row(control, "enterprise", "prefix", "B2", "dataset_id", 1, "app_type", "B", "enterprise_name", "Beef");
		row(control, "enterprise", "prefix", "F2", "dataset_id", 2, "app_type", "F", "enterprise_name", "Arable");
		control.close();
		Uri base = ControlProvider.CONTENT_URI;

		// Asking for both ip_address and licence_no still yields the single control row, even
		// though its ip_address is empty.
		assertEquals(Arrays.asList("L-1001"), values(resolver.query(Uri.withAppendedPath(base, "control"),
				new String[]{"ip_address", "licence_no"}, null, null, null), "licence_no"));
		// the datasets that hold an enterprise of the program, once each
		assertEquals(Arrays.asList("Alpha Farm"), values(resolver.query(Uri.withAppendedPath(base, "dataset"),
				new String[]{"dataset._id AS _id", "dataset_description"}, "app_type LIKE ?", new String[]{"B"},
				"dataset_description ASC"), "dataset_description"));
		// With no selection every dataset comes back whatever its enterprises, sorted by
		// description, so Alpha comes before Beta.
		assertEquals(Arrays.asList("ALPHA", "BETA"), values(resolver.query(Uri.withAppendedPath(base, "dataset"),
				new String[]{"dataset._id AS _id", "dataset_description", "total_database_name", "naid"}, null, null,
				"dataset_description ASC"), "total_database_name"));
		// A bare _id also works on the dataset route and gives the ids 1 and 2 in description
		// order.
		assertEquals(Arrays.asList("1", "2"), values(resolver.query(Uri.withAppendedPath(base, "dataset"),
				new String[]{"_id", "dataset_description"}, null, null, "dataset_description ASC"), "_id"));
		// LIKE without a wildcard works as equality here: dataset 1 and type B give Dairy then
		// Beef, in the order the rows were added.
		assertEquals(Arrays.asList("Dairy", "Beef"), values(resolver.query(Uri.withAppendedPath(base, "enterprise"),
				new String[]{"_id", "prefix", "enterprise_name"}, "dataset_id LIKE ? AND app_type LIKE ?",
				new String[]{"1", "B"}, null), "enterprise_name"));
		// Dataset 2 has no E enterprise, so the provider is expected to answer with a null cursor.
		assertNull(resolver.query(Uri.withAppendedPath(base, "enterprise"), new String[]{"app_type"},
				"dataset_id = ? AND app_type = ?", new String[]{"2", "E"}, null));
		try {
			// A row-id path such as control/1 is no known route and must raise
			// IllegalArgumentException.
			resolver.query(Uri.withAppendedPath(base, "control/1"), null, null, null, null);
			fail("single control rows are not served");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void savedServerAddressIsReadUpdatedAndCleared() {
		// Settings rows are reached under user_settings, and a single row by appending its
		// param_name rather than a number.
		Uri settings = Uri.withAppendedPath(UserSettingsProvider.CONTENT_URI, "user_settings");
		Uri address = Uri.withAppendedPath(settings, "ip_address");
		String[] columns = {"param_name", "param_value"};
		String[] ipAddress = {"ip_address"};
		// No row has been added, yet an ip_address row with an empty value already exists, and its
		// _id column reads back as the name itself.
		assertEquals(Arrays.asList(""), values(resolver.query(settings, columns, "param_name = ?", ipAddress, null), "param_value"));
		assertEquals(Arrays.asList("ip_address"), values(resolver.query(settings, new String[]{"_id"}, "param_name = ?", ipAddress, null), "_id"));

		ContentValues values = new ContentValues();
		values.put("param_value", "127.0.0.1");
		// An update by name path changes exactly one row, and writing the empty string back is
		// read back as empty.
		assertEquals(1, resolver.update(address, values, null, null));
		assertEquals(Arrays.asList("127.0.0.1"), values(resolver.query(settings, columns, "param_name = ?", ipAddress, null), "param_value"));
		values.put("param_value", "");
		resolver.update(address, values, null, null);
		assertEquals(Arrays.asList(""), values(resolver.query(settings, columns, "param_name = ?", ipAddress, null), "param_value"));

		values.put("param_name", "theme");
		values.put("param_value", "dark");
		// An insert takes name and value as plain columns; a delete by selection then removes the
		// row, and a query for it gets null.
		resolver.insert(settings, values);
		assertEquals(Arrays.asList("dark"), values(resolver.query(settings, columns, "param_name = ?", new String[]{"theme"}, null), "param_value"));
		assertEquals(1, resolver.delete(settings, "param_name = ?", new String[]{"theme"}));
		assertNull(resolver.query(settings, columns, "param_name = ?", new String[]{"theme"}, null));
	}

	@Test
	public void eidsOfOneDatasetAreListedAndDeletedAlone() {
		// Datasets are passed as strings and EIDs are kept per dataset; the fourth insert repeats
		// an EID in the same dataset and group and must be refused with null.
		assertNotNull(storeEid("1", "826000000000001", "G1"));
		assertNotNull(storeEid("2", "826000000000002", "G1"));
		assertNotNull(storeEid("2", "826000000000003", "G1"));
		assertNull("the same EID twice in a group", storeEid("2", "826000000000002", "G1"));

		// the sync screen's query and its delete after a successful EID sync
		String[] columns = {"eid", "eid_group", "eid_date_time"};
		// Only dataset 2's two EIDs come back, in insertion order; the delete with the same
		// selection counts two and leaves dataset 1's EID as the whole table.
		assertEquals(Arrays.asList("826000000000002", "826000000000003"),
				values(resolver.query(EIDS, columns, "database LIKE ?", new String[]{"2"}, null), "eid"));
		assertEquals(2, resolver.delete(EIDS, "database LIKE ?", new String[]{"2"}));
		assertNull(resolver.query(EIDS, columns, "database LIKE ?", new String[]{"2"}, null));
		assertEquals(Arrays.asList("826000000000001"), values(resolver.query(EIDS, columns, null, null, null), "eid"));
	}
}
