package uk.co.zaltarex.launcher;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int black = 0x7f070000;
        public static final int blue = 0x7f070001;
        public static final int disabled_grey = 0x7f070002;
        public static final int dk_grey = 0x7f070003;
        public static final int dk_maroon = 0x7f070004;
        public static final int dk_red = 0x7f070005;
        public static final int grey = 0x7f070006;
        public static final int lt_grey = 0x7f070007;
        public static final int lt_orange = 0x7f070008;
        public static final int maroon = 0x7f070009;
        public static final int md_grey = 0x7f07000a;
        public static final int mt_grey = 0x7f07000b;
        public static final int orange = 0x7f07000c;
        public static final int primary_text_color = 0x7f070011;
        public static final int red = 0x7f07000d;
        public static final int text_colour = 0x7f07000e;
        public static final int white = 0x7f07000f;
        public static final int yellow = 0x7f070010;
    }

    public static final class dimen {
        public static final int dialog_margin = 0x7f060001;
        public static final int event_margin = 0x7f060002;
        public static final int record_margin = 0x7f060000;
    }

    public static final class drawable {
        public static final int blank_red_button = 0x7f020000;
        public static final int btn_check_off = 0x7f020001;
        public static final int btn_check_on = 0x7f020002;
        public static final int btn_dropdown = 0x7f020003;
        public static final int btn_dropdown_normal = 0x7f020004;
        public static final int btn_dropdown_pressed = 0x7f020005;
        public static final int grey_button = 0x7f020006;
        public static final int greyed_out_row_selector = 0x7f020007;
        public static final int ic_abandon = 0x7f020008;
        public static final int ic_about = 0x7f020009;
        public static final int ic_add = 0x7f02000a;
        public static final int ic_bluetooth = 0x7f02000b;
        public static final int ic_calculator = 0x7f02000c;
        public static final int ic_calendar = 0x7f02000d;
        public static final int ic_commit = 0x7f02000e;
        public static final int ic_completed = 0x7f02000f;
        public static final int ic_completed_lt = 0x7f020010;
        public static final int ic_confirmed = 0x7f020011;
        public static final int ic_confirmed_lt = 0x7f020012;
        public static final int ic_delete = 0x7f020013;
        public static final int ic_edit = 0x7f020014;
        public static final int ic_go = 0x7f020015;
        public static final int ic_groups = 0x7f020016;
        public static final int ic_invoiced = 0x7f020017;
        public static final int ic_invoiced_lt = 0x7f020018;
        public static final int ic_launcher = 0x7f020019;
        public static final int ic_next = 0x7f02001a;
        public static final int ic_notes = 0x7f02001b;
        public static final int ic_prev = 0x7f02001c;
        public static final int ic_quoted = 0x7f02001d;
        public static final int ic_quoted_lt = 0x7f02001e;
        public static final int ic_repeat = 0x7f02001f;
        public static final int ic_search = 0x7f020020;
        public static final int ic_search_dark = 0x7f020021;
        public static final int ic_sort = 0x7f020022;
        public static final int ic_started = 0x7f020023;
        public static final int ic_started_lt = 0x7f020024;
        public static final int ic_sync = 0x7f020025;
        public static final int red_button = 0x7f020026;
        public static final int red_text = 0x7f020027;
        public static final int row_selector = 0x7f020028;
        public static final int row_selector_white = 0x7f020029;
        public static final int sharp_grey_button = 0x7f02002a;
        public static final int yellow_button = 0x7f02002b;
    }

    public static final class id {
        public static final int app_name = 0x7f090002;
        public static final int askUserNo = 0x7f09001b;
        public static final int bovineButton = 0x7f090006;
        public static final int cdButton = 0x7f090009;
        public static final int dataset_selection_spinner = 0x7f09000e;
        public static final int eidButton = 0x7f09000b;
        public static final int enterpriseTitle = 0x7f09000f;
        public static final int enterprise_selection_spinner = 0x7f090010;
        public static final int fieldButton = 0x7f090008;
        public static final int intRadio = 0x7f09001a;
        public static final int last_sync = 0x7f090011;
        public static final int login = 0x7f090005;
        public static final int login_form = 0x7f09000d;
        public static final int password = 0x7f090004;
        public static final int pieceWorkerButton = 0x7f09000a;
        public static final int progress_bar_percentage = 0x7f090015;
        public static final int progress_bar_spinner = 0x7f090014;
        public static final int progress_layout = 0x7f090013;
        public static final int selection_form = 0x7f090000;
        public static final int sheepButton = 0x7f090007;
        public static final int sign_in_button = 0x7f090012;
        public static final int status_message = 0x7f090016;
        public static final int sumit_header = 0x7f090001;
        public static final int syncButton = 0x7f09000c;
        public static final int syncRadioGroup = 0x7f090018;
        public static final int sync_button = 0x7f09001e;
        public static final int sync_eid_button = 0x7f09001f;
        public static final int sync_form = 0x7f090017;
        public static final int userNoText = 0x7f09001d;
        public static final int userNoTitle = 0x7f09001c;
        public static final int user_name = 0x7f090003;
        public static final int wifiRadio = 0x7f090019;
    }

    public static final class layout {
        public static final int activity_app_selection = 0x7f040000;
        public static final int activity_data_sign_in = 0x7f040001;
        public static final int activity_sync = 0x7f040002;
    }

    public static final class mipmap {
        public static final int ic_amend_date = 0x7f030000;
        public static final int ic_barcode = 0x7f030001;
        public static final int ic_box = 0x7f030002;
        public static final int ic_box_dark = 0x7f030003;
        public static final int ic_collapse = 0x7f030004;
        public static final int ic_eid_scan = 0x7f030005;
        public static final int ic_expand = 0x7f030006;
        public static final int ic_info = 0x7f030007;
        public static final int ic_launcher = 0x7f030008;
        public static final int ic_nfc = 0x7f030009;
        public static final int ic_nfc_dark = 0x7f03000a;
        public static final int ic_settings = 0x7f03000b;
    }

    public static final class string {
        public static final int app_name = 0x7f080000;
        public static final int bovine = 0x7f080001;
        public static final int button_cancel = 0x7f080002;
        public static final int button_eid_sync = 0x7f080003;
        public static final int button_ok = 0x7f080004;
        public static final int button_sign_in = 0x7f080005;
        public static final int button_sync = 0x7f080006;
        public static final int button_update = 0x7f080007;
        public static final int contractors_diary = 0x7f080008;
        public static final int dataset_0 = 0x7f080009;
        public static final int defualt_program = 0x7f08000a;
        public static final int dialog_em_app_data_30 = 0x7f08000b;
        public static final int dialog_em_clear_ip = 0x7f08000c;
        public static final int dialog_em_installed_g_control = 0x7f08000d;
        public static final int dialog_em_installed_l_control = 0x7f08000e;
        public static final int dialog_em_mismatch_data_version = 0x7f08000f;
        public static final int dialog_em_no_app = 0x7f080010;
        public static final int dialog_em_override = 0x7f080011;
        public static final int dialog_et_app_data_30 = 0x7f080012;
        public static final int dialog_et_clear_ip = 0x7f080013;
        public static final int dialog_et_error = 0x7f080014;
        public static final int dialog_et_installed_g_control = 0x7f080015;
        public static final int dialog_et_installed_l_control = 0x7f080016;
        public static final int dialog_et_mismatch_data_version = 0x7f080017;
        public static final int dialog_et_no_app = 0x7f080018;
        public static final int dialog_et_override = 0x7f080019;
        public static final int dialog_m_phone_permission = 0x7f08001a;
        public static final int dialog_t_phone_permission = 0x7f08001b;
        public static final int e_m_DATASET_NOT_FOUND = 0x7f08001c;
        public static final int e_m_DEFAULT = 0x7f08001d;
        public static final int e_m_EIDsync_FAILED = 0x7f08001e;
        public static final int e_m_ID_NOT_FOUND = 0x7f08001f;
        public static final int e_m_INCOMPATIBLE_VERSION = 0x7f080020;
        public static final int e_m_INVALID_REQUEST = 0x7f080021;
        public static final int e_m_NOT_IN_DATA = 0x7f080022;
        public static final int e_m_NO_RESPONSE = 0x7f080023;
        public static final int e_m_SOCKET_ERROR = 0x7f080024;
        public static final int e_m_SYNC_BUSY = 0x7f080025;
        public static final int e_m_TOTAL_TIMEOUT = 0x7f080026;
        public static final int e_m_UPDATE_TOTAL = 0x7f080027;
        public static final int e_m_update_apps = 0x7f080028;
        public static final int e_t_DATASET_NOT_FOUND = 0x7f080029;
        public static final int e_t_DEFAULT = 0x7f08002a;
        public static final int e_t_EIDsync_FAILED = 0x7f08002b;
        public static final int e_t_EIDsync_SUCCESSFUL = 0x7f08002c;
        public static final int e_t_ID_NOT_FOUND = 0x7f08002d;
        public static final int e_t_INCOMPATIBLE_VERSION = 0x7f08002e;
        public static final int e_t_INVALID_REQUEST = 0x7f08002f;
        public static final int e_t_NOT_IN_DATA = 0x7f080030;
        public static final int e_t_NO_CONNECTION = 0x7f080031;
        public static final int e_t_NO_MORE_DATA = 0x7f080032;
        public static final int e_t_NO_RESPONSE = 0x7f080033;
        public static final int e_t_SYNC_BUSY = 0x7f080034;
        public static final int e_t_TOTAL_TIMEOUT = 0x7f080035;
        public static final int e_t_UPDATE_TOTAL = 0x7f080036;
        public static final int e_t_null = 0x7f080037;
        public static final int e_t_sync_cancelled = 0x7f080038;
        public static final int eid = 0x7f080039;
        public static final int error_dataset_not_found = 0x7f08003a;
        public static final int error_field_required = 0x7f08003b;
        public static final int error_incorrect_password = 0x7f08003c;
        public static final int error_invalid_ip_address = 0x7f08003d;
        public static final int error_invalid_user = 0x7f08003e;
        public static final int error_mobile_data_off = 0x7f08003f;
        public static final int error_wifi_off = 0x7f080040;
        public static final int field = 0x7f080041;
        public static final int format_get_ip = 0x7f080042;
        public static final int hint_password = 0x7f080043;
        public static final int info_last_sync = 0x7f080044;
        public static final int info_version = 0x7f080045;
        public static final int intent_bovine = 0x7f080046;
        public static final int intent_contractors = 0x7f080047;
        public static final int intent_eid = 0x7f080048;
        public static final int intent_field = 0x7f080049;
        public static final int intent_piece_worker = 0x7f08004a;
        public static final int intent_sheep = 0x7f08004b;
        public static final int ip_m_NOT_FOUND = 0x7f08004c;
        public static final int ip_m_NULL_IP = 0x7f08004d;
        public static final int ip_t_NOT_FOUND = 0x7f08004e;
        public static final int ip_t_NULL_IP = 0x7f08004f;
        public static final int m_no_eids = 0x7f080050;
        public static final int piece_worker = 0x7f080051;
        public static final int progress_0 = 0x7f080052;
        public static final int progress_1 = 0x7f080053;
        public static final int progress_2 = 0x7f080054;
        public static final int progress_3 = 0x7f080055;
        public static final int progress_4 = 0x7f080056;
        public static final int progress_5 = 0x7f080057;
        public static final int progress_6 = 0x7f080058;
        public static final int progress_web = 0x7f080059;
        public static final int prompt_ip_address = 0x7f08005a;
        public static final int prompt_userNo = 0x7f08005b;
        public static final int sheep = 0x7f08005c;
        public static final int sum_it_header = 0x7f08005d;
        public static final int t_no_eids = 0x7f08005e;
        public static final int title_dataset = 0x7f08005f;
        public static final int title_enterprise = 0x7f080060;
        public static final int toggle_intSync = 0x7f080061;
        public static final int toggle_wifiSync = 0x7f080062;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f050001;
        public static final int AppTheme = 0x7f05000a;
        public static final int LoginFormContainer = 0x7f050000;
        public static final int App_AutoCompleteStyle = 0x7f050004;
        public static final int App_EditTextStyle = 0x7f050005;
        public static final int App_SpinnerStyle = 0x7f050006;
        public static final int ButtonStyle = 0x7f050007;
        public static final int mDialogEditText = 0x7f050008;
        public static final int mDialogSpinner = 0x7f050009;
        public static final int App_RadioButtonStyle = 0x7f05000b;
        public static final int App_TextViewStyle = 0x7f05000c;
        public static final int mAddDialogTextView = 0x7f05000d;
        public static final int mDialogTextView = 0x7f05000e;
        public static final int mEditText = 0x7f05000f;
        public static final int mEventTextView = 0x7f050010;
        public static final int mHeaderButton = 0x7f050011;
        public static final int mTextView = 0x7f050012;
        public static final int Theme_AlertDialog = 0x7f050002;
        public static final int Theme_AlertDialog_Title = 0x7f050003;
    }
}
