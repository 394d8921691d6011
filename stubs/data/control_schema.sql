-- control_database.db as the office server builds it: the licence's control row, its datasets
-- and their enterprises. Columns as ControlAdapter, DatasetAdapter and EnterpriseAdapter name them.
CREATE TABLE control (_id INTEGER PRIMARY KEY, name, password, ip_address, total_app_ver,
    bovine_flag, field_flag, cd_flag, sheep_flag, eid_flag, piece_work_flag, extra_2_flag,
    extra_3_flag, licence_no);
CREATE TABLE dataset (_id INTEGER PRIMARY KEY, dataset_description, total_database_name, naid);
CREATE TABLE enterprise (_id INTEGER PRIMARY KEY, prefix, dataset_id INTEGER, app_type,
    enterprise_name, enterprise_type, level, permissions);
