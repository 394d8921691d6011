package uk.co.zaltarex.themelibrary;

public final class R {
    public static final class color {
        public static final int black = 2131165184;
        public static final int blue = 2131165185;
        public static final int disabled_grey = 2131165186;
        public static final int dk_grey = 2131165187;
        public static final int dk_maroon = 2131165188;
        public static final int dk_red = 2131165189;
        public static final int grey = 2131165190;
        public static final int lt_grey = 2131165191;
        public static final int lt_orange = 2131165192;
        public static final int maroon = 2131165193;
        public static final int md_grey = 2131165194;
        public static final int mt_grey = 2131165195;
        public static final int orange = 2131165196;
        public static final int primary_text_color = 2131165201;
        public static final int red = 2131165197;
        public static final int text_colour = 2131165198;
        public static final int white = 2131165199;
        public static final int yellow = 2131165200;
    }

    public static final class drawable {
        public static final int blank_red_button = 2130837504;
        public static final int btn_check_off = 2130837505;
        public static final int btn_check_on = 2130837506;
        public static final int btn_dropdown = 2130837507;
        public static final int btn_dropdown_normal = 2130837508;
        public static final int btn_dropdown_pressed = 2130837509;
        public static final int grey_button = 2130837510;
        public static final int greyed_out_row_selector = 2130837511;
        public static final int ic_abandon = 2130837512;
        public static final int ic_about = 2130837513;
        public static final int ic_add = 2130837514;
        public static final int ic_bluetooth = 2130837515;
        public static final int ic_calculator = 2130837516;
        public static final int ic_calendar = 2130837517;
        public static final int ic_commit = 2130837518;
        public static final int ic_completed = 2130837519;
        public static final int ic_completed_lt = 2130837520;
        public static final int ic_confirmed = 2130837521;
        public static final int ic_confirmed_lt = 2130837522;
        public static final int ic_delete = 2130837523;
        public static final int ic_edit = 2130837524;
        public static final int ic_go = 2130837525;
        public static final int ic_groups = 2130837526;
        public static final int ic_invoiced = 2130837527;
        public static final int ic_invoiced_lt = 2130837528;
        public static final int ic_launcher = 2130837529;
        public static final int ic_next = 2130837530;
        public static final int ic_notes = 2130837531;
        public static final int ic_prev = 2130837532;
        public static final int ic_quoted = 2130837533;
        public static final int ic_quoted_lt = 2130837534;
        public static final int ic_repeat = 2130837535;
        public static final int ic_search = 2130837536;
        public static final int ic_search_dark = 2130837537;
        public static final int ic_sort = 2130837538;
        public static final int ic_started = 2130837539;
        public static final int ic_started_lt = 2130837540;
        public static final int ic_sync = 2130837541;
        public static final int red_button = 2130837542;
        public static final int red_text = 2130837543;
        public static final int row_selector = 2130837544;
        public static final int row_selector_white = 2130837545;
        public static final int sharp_grey_button = 2130837546;
        public static final int yellow_button = 2130837547;
    }

    public static final class dimen {
        public static final int dialog_margin = 2131099649;
        public static final int event_margin = 2131099650;
        public static final int record_margin = 2131099648;
    }

    public static final class mipmap {
        public static final int ic_amend_date = 2130903040;
        public static final int ic_barcode = 2130903041;
        public static final int ic_box = 2130903042;
        public static final int ic_box_dark = 2130903043;
        public static final int ic_collapse = 2130903044;
        public static final int ic_eid_scan = 2130903045;
        public static final int ic_expand = 2130903046;
        public static final int ic_info = 2130903047;
        public static final int ic_launcher = 2130903048;
        public static final int ic_nfc = 2130903049;
        public static final int ic_nfc_dark = 2130903050;
        public static final int ic_settings = 2130903051;
    }

    public static final class string {
        public static final int app_name = 2131230720;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034113;
        public static final int AppTheme = 2131034122;
        public static final int App_AutoCompleteStyle = 2131034116;
        public static final int App_EditTextStyle = 2131034117;
        public static final int App_RadioButtonStyle = 2131034123;
        public static final int App_SpinnerStyle = 2131034118;
        public static final int App_TextViewStyle = 2131034124;
        public static final int ButtonStyle = 2131034119;
        public static final int LoginFormContainer = 2131034112;
        public static final int Theme_AlertDialog = 2131034114;
        public static final int Theme_AlertDialog_Title = 2131034115;
        public static final int mAddDialogTextView = 2131034125;
        public static final int mDialogEditText = 2131034120;
        public static final int mDialogSpinner = 2131034121;
        public static final int mDialogTextView = 2131034126;
        public static final int mEditText = 2131034127;
        public static final int mEventTextView = 2131034128;
        public static final int mHeaderButton = 2131034129;
        public static final int mTextView = 2131034130;
    }
}
