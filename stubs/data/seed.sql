-- The office's data: licence 10001 of Jo Farmer, two datasets, and a tablet already registered.
-- Run on office.db with control_database.db attached as control_db and database_one.db ..
-- database_five.db as ds1 .. ds5.
INSERT INTO device (device_id, licence_no) VALUES ('TABLET-0001', '10001');

INSERT INTO control_db.control (_id, name, password, ip_address, total_app_ver, bovine_flag, field_flag,
    cd_flag, sheep_flag, eid_flag, piece_work_flag, extra_2_flag, extra_3_flag, licence_no)
    VALUES (1, 'Jo Farmer', 'farm', '', '1.0.0', 1, 1, 0, 1, 1, 0, 0, 0, '10001');
INSERT INTO control_db.dataset (_id, dataset_description, total_database_name, naid)
    VALUES (1, 'Home Farm', 'HOMEFARM', '501'), (2, 'Hill Farm', 'HILLFARM', '502');
INSERT INTO control_db.enterprise (_id, prefix, dataset_id, app_type, enterprise_name, enterprise_type,
    level, permissions)
    VALUES (1, 'B1', 1, 'B', 'Dairy herd', 0, 1, 1), (2, 'F1', 1, 'F', 'Arable', 0, 1, 1),
    (3, 'S2', 2, 'S', 'Hill flock', 0, 1, 1), (4, 'E2', 2, 'E', 'Flock EIDs', 0, 1, 1);

-- Home Farm: a dairy herd and the arable fields
INSERT INTO ds1.settings (_id, l_sync, area_code, data_ver, contractors_type, age_months_days)
    VALUES (1, '01/12/2026 18:00', '1', '1.0.0', '0', '1');
INSERT INTO ds1.groups (_id, g_enterprise_code, group_name, no_livestock)
    VALUES (1, 'B1', 'Milkers', '2'), (2, 'F1', 'Winter wheat', '1');
INSERT INTO ds1.bovine_deadstock (_id, ds_type, description, usage_uom, qty_flag)
    VALUES (1, 'M', 'Wormer', 'ml', '1');
INSERT INTO ds1.field_deadstock (_id, f_description, f_usage_uom, f_qty_flag, f_fepa_flag)
    VALUES (2, 'Nitram', 'kg', '1', '0'), (3, 'Fungicide', 'l', '1', '1');
INSERT INTO ds1.bovine_livestock (_id, l_enterprise_code, code, eartag, gid, sex)
    VALUES (1, 'B1', '101', 'UK100001', '1', 'F'), (2, 'B1', '102', 'UK100002', '1', 'F');
INSERT INTO ds1.field_livestock (_id, f_enterprise_code, field_name, crop_id, work_area)
    VALUES (1, 'F1', 'Top Field', '2', '12.5');
INSERT INTO ds1.stock_location (_id, stock_loc, ds_type) VALUES (1, 'Main store', 'F');
INSERT INTO ds1.usage (_id, dsid, lsid, lsid_type, edit_code, date, qty_1, status)
    VALUES (1, '2', '1', 'F', 'Z', '20/11/2026', '250', '1');

-- Hill Farm: a flock
INSERT INTO ds2.settings (_id, l_sync, area_code, data_ver, contractors_type, age_months_days)
    VALUES (1, '28/11/2026 17:30', '2', '1.0.0', '0', '1');
INSERT INTO ds2.groups (_id, g_enterprise_code, group_name, no_livestock) VALUES (1, 'S2', 'Ewes', '2');
INSERT INTO ds2.sheep_livestock (_id, l_enterprise_code, code, eartag, gid, sex)
    VALUES (1, 'S2', 'E1', 'UK700001', '1', 'F'), (2, 'S2', 'E2', 'UK700002', '1', 'F');
