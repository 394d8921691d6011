-- database_one.db .. database_five.db as the office server builds them: one dataset each.
-- Columns as the adapters' column maps and the activities' projections name them.
CREATE TABLE settings (_id INTEGER PRIMARY KEY, l_sync, area_code, data_ver, contractors_type,
    current_v1, next_ref_no, age_months_days);
CREATE TABLE usage (_id INTEGER PRIMARY KEY, dsid, lsid, lsid_type, edit_code, date, qty_per_day,
    qty_1, qty_2, qty_3, qty_4, cost, no_days, comment, batch_no, stock_loc_id, qtr_fl, qtr_fr,
    qtr_bl, qtr_br, follow_up, size, status, date_est, qty_est REAL, no_days_est, size_est REAL);
CREATE TABLE fepa (_id INTEGER PRIMARY KEY, weather, wind, g_stage, time_in, time_out, app_rate);
CREATE TABLE orders (_id INTEGER PRIMARY KEY, cd_dsid, cd_naid, cd_id_type, cd_edit_code,
    cd_status, cd_enter_date, cd_action_date, cd_ref, cd_cust_ref, cd_discount, cd_ord_price,
    cd_qty, cd_location, cd_comment, cd_batchno, cd_del_naid, cd_hours);
CREATE TABLE customer (_id INTEGER PRIMARY KEY, sort_seq, name, c_type, c_group, bus_name, add_1,
    add_2, village, town, county, postcode, work_tel, home_tel, mobile_tel, fax_tel, email_add,
    discount, debtor_qty, debtor_date, parent, comment, c_user_ref);
CREATE TABLE groups (_id INTEGER PRIMARY KEY, g_enterprise_code, group_name, no_livestock);
CREATE TABLE stock_location (_id INTEGER PRIMARY KEY, stock_loc, ds_type);
CREATE TABLE batchno (_id INTEGER PRIMARY KEY, dsid, batch_no);
CREATE TABLE description (_id INTEGER PRIMARY KEY, des_use, des_desc, des_desc_code);
CREATE TABLE bovine_deadstock (_id INTEGER PRIMARY KEY, ds_type, stock_flag, qty_flag,
    batch_no_flag, quarters_flag, cost_flag, description, usage_uom, action_days, milk_q_ds,
    meat_q_ds, default_qty, mult_qty, dairy_flag, follow_up, sex_flag);
CREATE TABLE sheep_deadstock (_id INTEGER PRIMARY KEY, s_ds_type, s_stock_flag, s_qty_flag,
    s_batch_no_flag, s_quarters_flag, s_cost_flag, s_description, s_usage_uom, s_action_days,
    s_milk_q_ds, s_meat_q_ds, s_default_qty, s_mult_qty, s_follow_up, s_sex_flag);
CREATE TABLE field_deadstock (_id INTEGER PRIMARY KEY, f_description, f_ds_type, f_usage_uom,
    f_batch_no_flag, f_quarters_flag, f_qty_flag, f_stock_flag, f_fepa_flag);
CREATE TABLE cd_deadstock (_id INTEGER PRIMARY KEY, cd_ds_type, cd_stock_flag, cd_batchno_flag,
    cd_description, cd_uom, cd_ds_user_ref, cd_price);
CREATE TABLE bovine_livestock (_id INTEGER PRIMARY KEY, l_enterprise_code, marker, ls_type, gid,
    eartag, eartag_order, code, code_order, sex, sex_code, lact, dob, breed, fert_status, l_calved,
    due, dry_date, pd_date, heat_status, return_date, last_served, last_rec, fat, scc, weight,
    weigh_date, est_weight, dlwg, meat_q, milk_q, treat_id, treat_date, basis, ped_num, ped_name,
    eid, d_eartag, d_ped_num, d_ped_name, s_eartag, s_ped_num, s_ped_name, dt_on_farm, age_at_src,
    purch_price, source, feed_name, feed_qty, feed_cost, eid2, rep_1, rep_2, rep_3, rep_4, rep_5,
    rep_6, rep_7, rep_8, rep_9, rep_10, rep_11, rep_12, rep_13, rep_14, rep_15, rep_16, rep_17,
    rep_18, rep_19, rep_20, rep_21, rep_22, rep_23, rep_24, rep_25, rpt_group, comment,
    purchase_comment);
CREATE TABLE sheep_livestock (_id INTEGER PRIMARY KEY, l_enterprise_code, marker, ls_type, gid,
    eartag, eartag_order, code, code_order, sex, sex_code, lact, dob, breed, fert_status, l_lambed,
    due, dry_date, pd_date, heat_status, return_date, last_served, last_rec, fat, scc, weight,
    weigh_date, est_weight, dlwg, meat_q, milk_q, treat_id, treat_date, basis, ped_name, ped_num,
    eid, d_eartag, d_ped_name, d_ped_num, s_eartag, s_ped_name, s_ped_num, dt_on_farm, age_at_src,
    purch_price, source, feed_name, feed_qty, feed_cost, eid2, rep_1, rep_2, rep_3, rep_4, rep_5,
    rep_6, rep_7, rep_8, rep_9, rep_10, rep_11, rep_12, rep_13, rep_14, rep_15, rep_16, rep_17,
    rep_18, rep_19, rep_20, rep_21, rep_22, rep_23, rep_24, rep_25);
CREATE TABLE field_livestock (_id INTEGER PRIMARY KEY, f_enterprise_code, marker, group_id,
    crop_id, field_name, f_status, work_area, os_area, os_number, variety, soil_type, soil_date,
    soil_ph, soil_p, soil_k, soil_mg, soil_sns, soil_sulphdef, soil_comment, nut_1, nut_2, nut_3,
    nut_4, nut_5, nut_6, nut_7, nut_8, nut_9, nut_10, harvest_id, harvest_date, n_planned,
    n_supplied, n_required);
CREATE TABLE bovine_reports (_id INTEGER PRIMARY KEY, rep_id, enterprise_code, report_name,
    report_count, layout_1, layout_2, layout_3, report_date);
CREATE TABLE sheep_reports (_id INTEGER PRIMARY KEY, rep_id, enterprise_code, report_name,
    report_count, layout_1, layout_2, layout_3, report_date);
-- no file names its columns: one setting per enterprise prefix
CREATE TABLE enterprise_settings (_id INTEGER PRIMARY KEY, prefix, setting_name, setting_value);
