/*
 * Exercises the numbered dataset providers against dataset files built from the shared schema,
 * with DataSignInActivity's static DATABASE and PREFIX standing as the chosen dataset and
 * enterprise. @Before fills database_two with linked rows for groups, stock, usage, livestock,
 * reports, customers and orders, and gives database_one only a settings row so that a change of
 * dataset shows in the results. Most tests query Provider2 by path and compare one column through
 * values(). Paths may add a row id, a tables list, a non-numeric segment or a suffix such as
 * .INTERSECT, .UNION or .!, and these change how the selection and its args are read. DATABASE and
 * PREFIX are static, so @Before sets them for every test, and some tests change them partway
 * through.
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
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Provider1..5 route every call through ProviderDb to the database of the dataset that
 * DataSignInActivity chose; here that is dataset 2, served by Provider2.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderDbTest extends AppTestBase {

	/**
	 * Authority of the second numbered provider, which serves DATABASE 2 in these tests.
	 */
	private static final Uri PROVIDER2 = Uri.parse("content://uk.co.zaltarex.total.Provider2/database");
	private ContentResolver resolver;

	@Before
	public void datasetTwo() throws Exception {
		resolver = context.getContentResolver();
		// Dataset one gets only a settings row, enough to tell its answers from dataset two's.
		SQLiteDatabase one = database("database_one.db", "dataset_schema.sql");
		row(one, "settings", "l_sync", "01/01/2026 08:00", "area_code", 1);
		one.close();

		SQLiteDatabase db = database("database_two.db", "dataset_schema.sql");
		row(db, "settings", "l_sync", "02/12/2026 10:30", "area_code", 2, "data_ver", "1.0.0");
		// The B1 groups are the enterprise's own, X2 the contractors' and F1 a crop; ids 30 to 33
		// are referred to below by gid, crop_id, group_id and c_group.
		row(db, "groups", "_id", 30, "g_enterprise_code", "B1", "group_name", "Milkers");
		row(db, "groups", "_id", 31, "g_enterprise_code", "B1", "group_name", "Dry cows");
		row(db, "groups", "_id", 32, "g_enterprise_code", "X2", "group_name", "Contract crops");
		row(db, "groups", "_id", 33, "g_enterprise_code", "F1", "group_name", "Wheat");
		// Location 40 is the order's and 41 the field usage's, so each route's join picks a
		// different stock location.
		row(db, "stock_location", "_id", 40, "stock_loc", "Barn", "ds_type", "B");
		row(db, "stock_location", "_id", 41, "stock_loc", "Store", "ds_type", "F");
		row(db, "field_deadstock", "_id", 10, "f_description", "Nitram", "f_usage_uom", "kg", "f_qty_flag", 1);
		row(db, "field_deadstock", "_id", 11, "f_description", "Urea", "f_usage_uom", "kg", "f_qty_flag", 0);
		row(db, "bovine_deadstock", "_id", 12, "description", "Wormer", "ds_type", "M", "follow_up", 7);
		row(db, "bovine_deadstock", "_id", 13, "description", "Mastitis tube", "ds_type", "M");
		row(db, "sheep_deadstock", "_id", 14, "s_description", "Dip", "s_ds_type", "M");
		row(db, "sheep_deadstock", "_id", 15, "s_description", "Drench", "s_ds_type", "D");
		row(db, "cd_deadstock", "_id", 16, "cd_description", "Hedge cutting", "cd_price", "25.00");
		// Field 20 links to crop 33 and group 31, field 21 to crop 34, which has no group row, and
		// field 22 lies in enterprise F9, outside the F1 prefix used later.
		row(db, "field_livestock", "_id", 20, "f_enterprise_code", "F1", "field_name", "Top Field", "crop_id", 33, "group_id", 31);
		row(db, "field_livestock", "_id", 21, "f_enterprise_code", "F1", "field_name", "Low Field", "crop_id", 34);
		row(db, "field_livestock", "_id", 22, "f_enterprise_code", "F9", "field_name", "Far Field", "crop_id", 33);
		// Usages 1 and 2 are field products on fields 20 and 21, usage 3 a bovine product; usage 2
		// already has edit_code Z, which the sync treats as sent.
		row(db, "usage", "_id", 1, "dsid", 10, "lsid", 20, "edit_code", "A", "date", "2026-12-01", "status", 1,
				"date_est", "01/12/2026", "qty_est", 100, "size_est", 4, "stock_loc_id", 41);
		row(db, "usage", "_id", 2, "dsid", 11, "lsid", 21, "edit_code", "Z", "date", "2026-11-01", "status", 1,
				"date_est", "01/12/2026", "qty_est", 50, "size_est", 2);
		row(db, "usage", "_id", 3, "dsid", 12, "lsid", 5, "edit_code", "A", "date", "2026-10-01", "status", 0);
		row(db, "fepa", "_id", 1, "weather", "Dry", "wind", "Light");
		row(db, "fepa", "_id", 2, "weather", "Wet", "wind", "Strong");
		// Animals 1 and 2 are in B1 with groups and report flags rep_1 or rep_2; animal 3 is in B9
		// and falls out of lists scoped to the enterprise.
		row(db, "bovine_livestock", "_id", 1, "l_enterprise_code", "B1", "code", "C1", "eartag", "UK100", "gid", 30,
				"treat_id", 12, "rep_1", 1);
		row(db, "bovine_livestock", "_id", 2, "l_enterprise_code", "B1", "code", "C2", "eartag", "UK200", "gid", 31, "rep_2", 1);
		row(db, "bovine_livestock", "_id", 3, "l_enterprise_code", "B9", "code", "C3", "eartag", "UK300");
		row(db, "sheep_livestock", "_id", 1, "l_enterprise_code", "B1", "code", "S1", "eartag", "UK900", "gid", 30,
				"treat_id", 14, "rep_1", 1);
		row(db, "sheep_livestock", "_id", 2, "l_enterprise_code", "B1", "code", "S2", "eartag", "UK800");
		row(db, "sheep_livestock", "_id", 3, "l_enterprise_code", "B9", "code", "S3", "eartag", "UK700");
		row(db, "bovine_reports", "_id", 1, "rep_id", 1, "enterprise_code", "B1", "report_name", "Bulling");
		row(db, "bovine_reports", "_id", 2, "rep_id", 2, "enterprise_code", "B1", "report_name", "Calving");
		row(db, "sheep_reports", "_id", 1, "rep_id", 1, "enterprise_code", "B1", "report_name", "Tupping");
		row(db, "sheep_reports", "_id", 2, "rep_id", 2, "enterprise_code", "B1", "report_name", "Lambing");
		row(db, "customer", "_id", 5, "name", "Hill Farm", "c_group", 32, "town", "Ayr");
		row(db, "customer", "_id", 6, "name", "Dale Farm", "town", "Ely");
		// Order 7 links to product 16, customer 5 and location 40; order 8's dsid -24 matches no
		// product, and the order belongs to customer 6.
		row(db, "orders", "_id", 7, "cd_dsid", 16, "cd_naid", 5, "cd_edit_code", "A", "cd_location", 40, "cd_enter_date", "2026-12-02");
		row(db, "orders", "_id", 8, "cd_dsid", -24, "cd_naid", 6, "cd_edit_code", "A", "cd_enter_date", "2026-12-01");
		row(db, "description", "_id", 1, "des_use", "B", "des_desc", "Lame");
		row(db, "description", "_id", 2, "des_use", "S", "des_desc", "Scab");
		row(db, "batchno", "_id", 1, "dsid", 12, "batch_no", "W-001");
		row(db, "batchno", "_id", 2, "dsid", 13, "batch_no", "M-002");
		row(db, "enterprise_settings", "_id", 1, "prefix", "B1", "setting_name", "weigh_unit", "setting_value", "kg");
		row(db, "enterprise_settings", "_id", 2, "prefix", "S1", "setting_name", "weigh_unit", "setting_value", "lb");
		db.close();

		// These statics choose the file and the enterprise that every provider call in the test
		// uses; B1 matches the livestock, groups and reports above.
		DataSignInActivity.DATABASE = 2;
		DataSignInActivity.PREFIX = "B1";
	}

	/** Queries Provider2 and gives the values of one column, in order; none for a null cursor. */
	private List<String> values(String path, String[] projection, String selection, String[] args,
			String sortOrder, String column) {
		// The path is appended to the Provider2 base, so usage/1 reaches the usage route with row
		// id 1.
		return values(resolver.query(Uri.withAppendedPath(PROVIDER2, path), projection, selection, args, sortOrder), column);
	}

	/**
	 * Varargs wrapper so that a projection reads as one call; it returns the array it was given.
	 */
	private static String[] columns(String... names) {
		return names;
	}

	private static List<String> list(String... values) {
		return Arrays.asList(values);
	}

	@Test
	public void settingsComeFromTheChosenDataset() {
		// On settings, a projected _id reads back the l_sync value, so both assertions see the
		// same string.
		assertEquals(list("02/12/2026 10:30"), values("settings", columns("l_sync", "area_code"), null, null, null, "l_sync"));
		assertEquals(list("02/12/2026 10:30"), values("settings", columns("_id", "l_sync"), null, null, null, "_id"));
		// Changing DATABASE alone changes the answer, so the file is chosen on each call; dataset
		// 6 has no file, and the query is expected to give no rows.
		DataSignInActivity.DATABASE = 1;
		assertEquals(list("01/01/2026 08:00"), values("settings", columns("l_sync"), null, null, null, "l_sync"));
		DataSignInActivity.DATABASE = 6;
		assertEquals(Collections.emptyList(), values("settings", columns("l_sync"), null, null, null, "l_sync"));
	}

	@Test
	public void usageWithItsJoinedIntersectAndGroupedQueries() {
		// A usage row joins its product, field and stock location, so row 1 gives Nitram from
		// field_deadstock and Store from location 41.
		String[] usage = columns("usage._id AS _id", "f_description", "field_name", "stock_loc");
		assertEquals(list("Nitram"), values("usage/1", usage, null, null, null, "f_description"));
		assertEquals(list("Store"), values("usage/1", usage, null, null, null, "stock_loc"));
		// the sync screen's query: rows not yet sent, oldest first
		assertEquals(list("3", "1"), values("usage", columns("usage._id AS _id", "usage.dsid AS dsid", "edit_code", "date"),
				"edit_code NOT LIKE ?", new String[]{"Z"}, "CASE WHEN dsid = '0' THEN 1 ELSE 2 END,date ASC", "_id"));
		// A tables segment lists the joined tables separated by ~; usage 2 has edit_code Z and is
		// still found when it is selected by id.
		assertEquals(list("Low Field"), values("usage/tables/field_deadstock~field_livestock",
				columns("usage._id AS _id", "f_description", "field_name"), "usage._id = ?", new String[]{"2"}, null, "field_name"));
		// With .INTERSECT the selection args are SQL conditions rather than values, and a row must
		// meet both: usage 1 is status 1 and Nitram, while usage 2 is Urea.
		assertEquals(list("1"), values("usage.INTERSECT", columns("usage._id AS _id", "f_description"), null,
				new String[]{"usage.status = '1'", "f_description LIKE 'Nit%'"}, "_id", "_id"));
		// a bare _id is the usage row's, and an intersect may leave its order to SQLite
		assertEquals(list("1"), values("usage.INTERSECT", columns("_id", "f_description"), null,
				new String[]{"usage.status = '1'", "f_description LIKE 'Nit%'"}, null, "_id"));
		// The .! route takes the area unit as its one arg and adds a rate_uom column: Nitram's
		// qty_est 100 over size_est 4 gives 25.0, with its kg unit over ha, while Urea's row reads
		// ---.
		assertEquals(list("Nitram", "Urea"), values("usage.!", null, null, new String[]{"ha"}, "f_description", "f_description"));
		assertEquals(list("25.0 kg/ha", "---"), values("usage.!", null, null, new String[]{"ha"}, "f_description", "rate_uom"));
		try {
			// The sort order must be a plain list of columns, and anything else raises
			// IllegalArgumentException.
			values("usage.!", null, null, new String[]{"ha"}, "f_description; DROP TABLE usage", "f_description");
			fail("a sort order that is not a column list is refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void fepaRowsAsTheSyncFileReadsThem() {
		// Constant expressions in the projection pass through as given, so the sync file gets
		// fixed dsid, lsid and type columns beside each FEPA row.
		assertEquals(list("Wet"), values("fepa/2", columns("_id", "weather"), null, null, null, "weather"));
		String[] sync = columns("_id", "'-17' AS dsid", "'0' AS lsid", "'F' AS lsid_type", "weather", "wind", "g_stage",
				"time_in", "time_out", "app_rate");
		assertEquals(list("Dry", "Wet"), values("fepa", sync, null, null, null, "weather"));
		assertEquals(list("-17", "-17"), values("fepa", sync, null, null, null, "dsid"));
	}

	@Test
	public void livestockOfTheEnterpriseWithGroupsAndTreatments() {
		String[] bovine = columns("bovine_livestock._id AS _id", "code", "group_name", "description");
		// Animal 1 joins group 30 and treatment 12, giving Milkers and Wormer.
		assertEquals(list("Milkers"), values("bovine_livestock/1", bovine, null, null, null, "group_name"));
		assertEquals(list("Wormer"), values("bovine_livestock/1", bovine, null, null, null, "description"));
		assertEquals(list("2"), values("bovine_livestock/2", columns("_id", "code"), null, null, null, "_id"));
		// With two null args the PREFIX filter still applies, so C3 in B9 is left out and the rest
		// are sorted by code.
		assertEquals(list("C1", "C2"), values("bovine_livestock", bovine, null, new String[]{null, null}, "code", "code"));
		// A given selection takes the first arg and tolerates an empty second one; the OR would
		// match C3 by eartag, yet only C2 comes back because C3 is outside B1.
		assertEquals(list("C2"), values("bovine_livestock", bovine, "code = ?", new String[]{"C2", ""}, null, "code"));
		assertEquals(list("C2"), values("bovine_livestock", bovine, "code = ? OR eartag = ?", new String[]{"C2", "UK300"}, null, "code"));
		// A non-numeric segment after the table, here x, drops the enterprise filter and lists all
		// three animals.
		assertEquals(list("C1", "C2", "C3"), values("bovine_livestock/x", bovine, "code LIKE ?", new String[]{"C%"}, "code", "code"));
		// .UNION takes two args and joins what each brings in: 1 gives C1 and UK2 fits eartag
		// UK200 of C2, and the union is sorted by code.
		assertEquals(list("C1", "C2"), values("bovine_livestock.UNION", bovine, null, new String[]{"1", "UK2"}, "code", "code"));

		String[] sheep = columns("sheep_livestock._id AS _id", "code", "group_name", "s_description");
		assertEquals(list("Dip"), values("sheep_livestock/1", sheep, null, null, null, "s_description"));
		assertEquals(list("2"), values("sheep_livestock/2", columns("_id", "code"), null, null, null, "_id"));
		// Sheep follow the bovine rules: S3 is in B9 and drops out, and a null second arg is
		// accepted with a selection.
		assertEquals(list("S1", "S2"), values("sheep_livestock", sheep, null, new String[]{null, null}, "code", "code"));
		assertEquals(list("S2"), values("sheep_livestock", sheep, "eartag = ?", new String[]{"UK800", null}, null, "code"));
		// The x segment with no selection lists S3 too.
		assertEquals(list("S1", "S2", "S3"), values("sheep_livestock/x", sheep, null, null, "code", "code"));
		assertEquals(list("S1", "S2"), values("sheep_livestock.UNION", sheep, null, new String[]{"S1", "UK8"}, "code", "code"));

		String[] groups = columns("_id", "group_name");
		assertEquals(list("Dry cows"), values("groups/31", groups, null, null, null, "group_name"));
		// Groups are scoped to PREFIX B1, so Milkers and Dry cows are listed and not the X2 or F1
		// groups.
		assertEquals(list("Dry cows", "Milkers"), values("groups", groups, null, new String[]{null, null}, "group_name", "group_name"));
		assertEquals(list("Milkers"), values("groups", groups, "group_name LIKE ?", new String[]{"Milk%", null}, null, "group_name"));
		// contractors' enterprises share the groups kept under X2
		DataSignInActivity.PREFIX = "CD";
		// CD has no group rows of its own, and the list holds X2's single group.
		assertEquals(list("Contract crops"), values("groups", groups, null, new String[]{null, null}, null, "group_name"));
	}

	@Test
	public void fieldsByCropAndFieldProducts() {
		// Fields join groups twice under the aliases c_groups and f_groups, by crop_id and by
		// group_id, so crop and grp come from different group rows.
		String[] fields = columns("field_livestock._id AS _id", "field_name", "c_groups.group_name AS crop", "f_groups.group_name AS grp");
		assertEquals(list("Wheat"), values("field_livestock/20", fields, null, null, null, "crop"));
		assertEquals(list("Dry cows"), values("field_livestock/20", fields, null, null, null, "grp"));
		// With no projection the row id still comes back under _id.
		assertEquals(list("20"), values("field_livestock/20", null, null, null, null, "_id"));
		// PREFIX F1 limits the list to fields 20 and 21 and leaves Far Field, in F9, out.
		DataSignInActivity.PREFIX = "F1";
		assertEquals(list("Low Field", "Top Field"), values("field_livestock", fields, null, new String[]{null, null}, "field_name", "field_name"));
		// An empty second arg adds nothing to crop 33's match, while a second arg of 31 leaves no
		// field at all, though field 20 has crop 33 and group 31.
		assertEquals(list("Top Field"), values("field_livestock", fields, "crop_id = ?", new String[]{"33", ""}, null, "field_name"));
		assertEquals(Collections.emptyList(), values("field_livestock", fields, "crop_id = ?", new String[]{"33", "31"}, null, "field_name"));

		assertEquals(list("Urea"), values("field_deadstock/11", columns("_id", "f_description"), null, null, null, "f_description"));
		assertEquals(list("Nitram"), values("field_deadstock", columns("_id", "f_description"), "f_qty_flag = ?", new String[]{"1"}, null, "f_description"));
	}

	@Test
	public void deadstockDescriptionsBatchNumbersAndStockLocations() {
		assertEquals(list("Wormer"), values("bovine_deadstock/12", columns("_id", "description"), null, null, null, "description"));
		// A literal condition goes with a lone "null" string arg, and the two M products come back
		// sorted by description.
		assertEquals(list("Mastitis tube", "Wormer"), values("bovine_deadstock", columns("_id", "description"),
				"ds_type = 'M'", new String[]{"null"}, "description", "description"));
		assertEquals(list("Drench"), values("sheep_deadstock", columns("_id", "s_description"), "s_ds_type = ?", new String[]{"D"}, null, "s_description"));
		assertEquals(list("Dip"), values("sheep_deadstock/14", columns("_id", "s_description"), null, null, null, "s_description"));
		assertEquals(list("25.00"), values("cd_deadstock/16", columns("_id", "cd_price"), null, null, null, "cd_price"));
		assertEquals(list("Hedge cutting"), values("cd_deadstock", columns("_id", "cd_description"), null, null, null, "cd_description"));
		assertEquals(list("Scab"), values("description/2", columns("_id", "des_desc"), null, null, null, "des_desc"));
		assertEquals(list("Lame"), values("description", columns("_id", "des_desc"), "des_use = ?", new String[]{"B"}, null, "des_desc"));
		assertEquals(list("M-002"), values("batchno/2", columns("_id", "batch_no"), null, null, null, "batch_no"));
		assertEquals(list("W-001"), values("batchno", columns("_id", "batch_no"), "dsid = ?", new String[]{"12"}, null, "batch_no"));
		assertEquals(list("Store"), values("stock_location/41", columns("_id", "stock_loc"), null, null, null, "stock_loc"));
		assertEquals(list("Barn"), values("stock_location", columns("_id", "stock_loc"), "ds_type = ?", new String[]{"B"}, null, "stock_loc"));
	}

	@Test
	public void reportsWithTheAnimalsOnThem() {
		assertEquals(list("Calving"), values("bovine_reports/2", columns("_id", "report_name"), null, null, null, "report_name"));
		// An empty selection is accepted; the route lists each report joined with the animals
		// flagged on it.
		assertEquals(list("Bulling", "Calving"), values("bovine_reports", columns("bovine_reports._id AS _id", "report_name"),
				"", null, null, "report_name"));
		// A selection ending in AND is completed by the provider: gid 31 is animal 2, flagged only
		// for report 2, so only Calving is left.
		assertEquals(list("Calving"), values("bovine_reports", columns("bovine_reports._id AS _id", "report_name"),
				"gid = '31' AND ", null, null, "report_name"));
		assertEquals(list("Lambing"), values("sheep_reports/2", columns("_id", "report_name"), null, null, null, "report_name"));
		// Only S1 carries rep_1 and no sheep carries rep_2, so Tupping is listed and Lambing is
		// not.
		assertEquals(list("Tupping"), values("sheep_reports", columns("sheep_reports._id AS _id", "report_name"),
				"", null, null, "report_name"));
	}

	@Test
	public void customersAndOrdersWithTheirJoins() {
		// Customer 5's c_group 32 joins the Contract crops group.
		assertEquals(list("Contract crops"), values("customer/5", columns("customer._id AS _id", "name", "group_name"), null, null, null, "group_name"));
		assertEquals(list("Dale Farm", "Hill Farm"), values("customer", columns("customer._id AS _id", "name"),
				null, new String[]{"null"}, "name", "name"));
		assertEquals(list("Ely"), values("customer", columns("customer._id AS _id", "town"), "name = ?", new String[]{"Dale Farm"}, null, "town"));
		String[] order = columns("orders._id AS _id", "cd_description", "name", "stock_loc");
		// Order 7 joins product 16 and location 40, giving Hedge cutting and Barn.
		assertEquals(list("Hedge cutting"), values("orders/7", order, null, null, null, "cd_description"));
		assertEquals(list("Barn"), values("orders/7", order, null, null, null, "stock_loc"));
		// a bare or absent projection takes each row id from the queried table
		assertEquals(list("6"), values("customer/6", null, null, null, null, "_id"));
		// Even with name from the customer join, a bare _id is the order's 7 and not customer 5.
		assertEquals(list("7"), values("orders/7", columns("_id", "name"), null, null, null, "_id"));
		// the sync screen's customers: those behind an order of dsid -24
		assertEquals(list("Dale Farm"), values("orders", columns("orders._id AS _id", "cd_dsid", "name"),
				"cd_dsid LIKE ?", new String[]{"-24"}, "customer._id DESC", "name"));
	}

	@Test
	public void enterpriseSettingsAnyColumn() {
		// A null projection gives every column, setting_value included, and the selection keeps
		// only B1's row.
		assertEquals(list("kg"), values("enterprise_settings", null, "prefix = ?", new String[]{"B1"}, null, "setting_value"));
	}

	@Test
	public void insertUpdateAndDeleteOnTheWritableRoutes() {
		ContentValues values = new ContentValues();
		values.put("name", "New Farm");
		// An insert returns the route with the new row id: customers 5 and 6 exist, so New Farm
		// becomes 7.
		assertEquals(Uri.withAppendedPath(PROVIDER2, "customer/7"), resolver.insert(Uri.withAppendedPath(PROVIDER2, "customer"), values));
		values.clear();
		values.put("dsid", 10);
		values.put("edit_code", "A");
		Uri added = resolver.insert(Uri.withAppendedPath(PROVIDER2, "usage"), values);
		// Usage ids 1 to 3 are taken, so the new row is 4, which is deleted later.
		assertEquals("4", added.getLastPathSegment());
		values.clear();
		values.put("weather", "Fog");
		resolver.insert(Uri.withAppendedPath(PROVIDER2, "fepa"), values);
		values.clear();
		values.put("code", "C4");
		values.put("l_enterprise_code", "B1");
		resolver.insert(Uri.withAppendedPath(PROVIDER2, "bovine_livestock"), values);
		values.clear();
		values.put("cd_edit_code", "A");
		// This order becomes the third, so the bulk update below counts three.
		resolver.insert(Uri.withAppendedPath(PROVIDER2, "orders"), values);
		values.put("no_such_column", 1);
		// An unknown column makes the insert fail, and the provider answers with null rather than
		// throwing.
		assertNull("a failed insert gives no row", resolver.insert(Uri.withAppendedPath(PROVIDER2, "orders"), values));
		// C4 was inserted under B1, so it joins the enterprise list.
		assertEquals(list("C1", "C2", "C4"), values("bovine_livestock", columns("code"), null, new String[]{null, null}, "code", "code"));
		try {
			// groups has no insert route, so the insert raises IllegalArgumentException.
			resolver.insert(Uri.withAppendedPath(PROVIDER2, "groups"), values);
			fail("groups take no inserts");
		} catch (IllegalArgumentException expected) {
		}

		values.clear();
		values.put("l_sync", "17/12/2026 12:00");
		// settings takes an update without a selection and counts its one row.
		assertEquals(1, resolver.update(Uri.withAppendedPath(PROVIDER2, "settings"), values, null, null));
		values.clear();
		values.put("group_name", "Heifers");
		assertEquals(1, resolver.update(Uri.withAppendedPath(PROVIDER2, "groups/31"), values, null, null));
		values.clear();
		values.put("code", "C9");
		assertEquals(1, resolver.update(Uri.withAppendedPath(PROVIDER2, "bovine_livestock/2"), values, null, null));
		values.clear();
		values.put("edit_code", "Z");
		// Usage 3 is marked sent by id; the bulk update then finds two rows not yet Z, usage 1 and
		// the new usage 4, since usage 2 already was.
		assertEquals(1, resolver.update(Uri.withAppendedPath(PROVIDER2, "usage/3"), values, null, null));
		// as the sync marks its rows sent
		assertEquals(2, resolver.update(Uri.withAppendedPath(PROVIDER2, "usage"), values, "edit_code NOT LIKE 'Z'", null));
		values.clear();
		values.put("cd_edit_code", "Z");
		// All three orders, 7, 8 and the new one, have an edit code other than D, so all three
		// change; an id that does not exist updates none.
		assertEquals(3, resolver.update(Uri.withAppendedPath(PROVIDER2, "orders"), values, "cd_edit_code NOT LIKE 'D'", null));
		assertEquals(0, resolver.update(Uri.withAppendedPath(PROVIDER2, "orders/99"), values, null, null));
		assertEquals(list("17/12/2026 12:00"), values("settings", columns("l_sync"), null, null, null, "l_sync"));
		assertEquals(list("Heifers"), values("groups/31", columns("group_name"), null, null, null, "group_name"));
		assertEquals(list("C9"), values("bovine_livestock/2", columns("code"), null, null, null, "code"));
		assertEquals(Collections.emptyList(), values("usage", columns("usage._id AS _id"), "edit_code != 'Z'", null, null, "_id"));

		assertEquals(1, resolver.delete(Uri.withAppendedPath(PROVIDER2, "usage/4"), null, null));
		assertEquals(1, resolver.delete(Uri.withAppendedPath(PROVIDER2, "orders/8"), null, null));
		// FEPA now has three rows: row 1 goes here, and row 2 and the inserted Fog row go in the
		// bulk delete that counts two.
		assertEquals(1, resolver.delete(Uri.withAppendedPath(PROVIDER2, "fepa/1"), null, null));
		// as the sync empties FEPA
		assertEquals(2, resolver.delete(Uri.withAppendedPath(PROVIDER2, "fepa"), null, null));
		// Usage 4 is gone, leaving 1 to 3, and the emptied FEPA table is expected to give a null
		// cursor.
		assertEquals(list("1", "2", "3"), values("usage", columns("usage._id AS _id"), null, null, "_id", "_id"));
		assertNull(resolver.query(Uri.withAppendedPath(PROVIDER2, "fepa"), columns("_id"), null, null, null));
		// The deleted order gives an empty list, whether the cursor comes back null or empty.
		assertTrue(values("orders/8", columns("orders._id AS _id"), null, null, null, "_id").isEmpty());
	}
}
