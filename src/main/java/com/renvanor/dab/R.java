package com.renvanor.dab;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int colorAccent = 0x7f050029;
        public static final int colorBlackC = 0x7f05002a;
        public static final int colorItemPressed = 0x7f05002b;
        public static final int colorItemSelected = 0x7f05002c;
        public static final int colorPrimary = 0x7f05002d;
        public static final int colorPrimaryDark = 0x7f05002e;
    }

    public static final class dimen {
        private dimen() {}

        public static final int icon_height = 0x7f060064;
        public static final int icon_width = 0x7f060065;
        public static final int item_height = 0x7f060066;
        public static final int item_margin_start = 0x7f060067;
        public static final int item_radio = 0x7f060068;
        public static final int line_spacing = 0x7f06006c;
        public static final int list_pty_width = 0x7f06006d;
        public static final int main_padding_se = 0x7f06006e;
        public static final int main_padding_tb = 0x7f06006f;
        public static final int rv_margin_start = 0x7f06007f;
        public static final int slide_show_padding = 0x7f060080;
        public static final int ts_dab_info = 0x7f060089;
        public static final int ts_dls = 0x7f06008a;
        public static final int ts_item_info = 0x7f06008b;
        public static final int ts_item_title = 0x7f06008c;
        public static final int ts_tip = 0x7f06008d;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg_dlg = 0x7f07004f;
        public static final int bg_item_selectable = 0x7f070050;
        public static final int bg_result = 0x7f070051;
        public static final int bg_setup = 0x7f070052;
        public static final int btn_menu_favors = 0x7f070057;
        public static final int ic_favor = 0x7f07005c;
        public static final int ic_menu_favors = 0x7f07005d;
        public static final int ic_menu_favors_s = 0x7f07005e;
        public static final int ic_menu_next = 0x7f07005f;
        public static final int ic_menu_prev = 0x7f070060;
        public static final int ic_menu_scan = 0x7f070061;
        public static final int ic_menu_setup = 0x7f070062;
        public static final int ic_menu_stations = 0x7f070063;
        public static final int ic_no_00 = 0x7f070064;
        public static final int ic_no_01 = 0x7f070065;
        public static final int ic_no_02 = 0x7f070066;
        public static final int ic_no_03 = 0x7f070067;
        public static final int ic_no_04 = 0x7f070068;
        public static final int ic_no_05 = 0x7f070069;
        public static final int ic_no_06 = 0x7f07006a;
        public static final int ic_no_07 = 0x7f07006b;
        public static final int ic_no_08 = 0x7f07006c;
        public static final int ic_no_09 = 0x7f07006d;
        public static final int ic_no_10 = 0x7f07006e;
        public static final int ic_no_11 = 0x7f07006f;
        public static final int ic_no_12 = 0x7f070070;
        public static final int ic_no_13 = 0x7f070071;
        public static final int ic_no_14 = 0x7f070072;
        public static final int ic_no_15 = 0x7f070073;
        public static final int ic_no_16 = 0x7f070074;
        public static final int ic_no_17 = 0x7f070075;
        public static final int ic_no_18 = 0x7f070076;
        public static final int ic_no_19 = 0x7f070077;
        public static final int ic_no_20 = 0x7f070078;
        public static final int ic_no_21 = 0x7f070079;
        public static final int ic_no_22 = 0x7f07007a;
        public static final int ic_no_23 = 0x7f07007b;
        public static final int ic_no_24 = 0x7f07007c;
        public static final int ic_no_25 = 0x7f07007d;
        public static final int ic_no_26 = 0x7f07007e;
        public static final int ic_no_27 = 0x7f07007f;
        public static final int ic_no_28 = 0x7f070080;
        public static final int ic_no_29 = 0x7f070081;
        public static final int ic_no_30 = 0x7f070082;
        public static final int ic_no_31 = 0x7f070083;
        public static final int ic_setup_item = 0x7f070084;
        public static final int ic_setup_item_s = 0x7f070085;
        public static final int ic_slide_show = 0x7f070086;
        public static final int ic_stat_rssi_0 = 0x7f070087;
        public static final int ic_stat_rssi_1 = 0x7f070088;
        public static final int ic_stat_rssi_2 = 0x7f070089;
        public static final int ic_stat_rssi_3 = 0x7f07008a;
        public static final int ic_stat_rssi_4 = 0x7f07008b;
        public static final int ic_stat_rssi_5 = 0x7f07008c;
        public static final int level_rssi = 0x7f07008d;
        public static final int progressbar = 0x7f07009a;
        public static final int scrollbar_thumb = 0x7f07009b;
        public static final int setup_btn = 0x7f07009c;
        public static final int setup_radio = 0x7f07009d;
        public static final int shape_line_h = 0x7f07009e;
        public static final int shape_ripple = 0x7f07009f;
    }

    public static final class id {
        private id() {}

        public static final int content = 0x7f08005c;
        public static final int dab_info = 0x7f080061;
        public static final int dlg_confirm = 0x7f08006e;
        public static final int dls = 0x7f08006f;
        public static final int epg = 0x7f08007b;
        public static final int favor = 0x7f08007e;
        public static final int favors = 0x7f08007f;
        public static final int gl4_v = 0x7f080083;
        public static final int gl8_h = 0x7f080084;
        public static final int gl8_v = 0x7f080085;
        public static final int gl_r03_h = 0x7f080086;
        public static final int group_dab = 0x7f08008a;
        public static final int hgv = 0x7f08008e;
        public static final int iap = 0x7f080092;
        public static final int icon = 0x7f080093;
        public static final int item_title = 0x7f08009c;
        public static final int linking = 0x7f0800a5;
        public static final int next = 0x7f0800ad;
        public static final int no = 0x7f0800ae;
        public static final int prev = 0x7f0800bf;
        public static final int r10 = 0x7f0800c2;
        public static final int r11 = 0x7f0800c3;
        public static final int rg1 = 0x7f0800c8;
        public static final int rssi = 0x7f0800cd;
        public static final int rv = 0x7f0800ce;
        public static final int rv_menu = 0x7f0800cf;
        public static final int sb = 0x7f0800d1;
        public static final int scan = 0x7f0800d2;
        public static final int scv = 0x7f0800d7;
        public static final int setup = 0x7f0800e3;
        public static final int slide_show = 0x7f0800e9;
        public static final int stations = 0x7f0800fa;
        public static final int tip = 0x7f080111;
        public static final int title = 0x7f080112;
        public static final int ver = 0x7f08011f;
        public static final int yes = 0x7f080128;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
        public static final int view_control_iap = 0x7f0b0028;
        public static final int view_control_link_info = 0x7f0b0029;
        public static final int view_control_setup = 0x7f0b002a;
        public static final int view_item_favor = 0x7f0b002b;
        public static final int view_item_menu = 0x7f0b002c;
        public static final int view_item_pty = 0x7f0b002d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0d001b;
        public static final int dlg_no = 0x7f0d001c;
        public static final int dlg_reset = 0x7f0d001d;
        public static final int dlg_upgrade = 0x7f0d001e;
        public static final int dlg_yes = 0x7f0d001f;
        public static final int iap_fail = 0x7f0d0020;
        public static final int iap_progress_fmt = 0x7f0d0021;
        public static final int iap_success = 0x7f0d0022;
        public static final int info_fmt = 0x7f0d0023;
        public static final int pty_00 = 0x7f0d0024;
        public static final int pty_01 = 0x7f0d0025;
        public static final int pty_02 = 0x7f0d0026;
        public static final int pty_03 = 0x7f0d0027;
        public static final int pty_04 = 0x7f0d0028;
        public static final int pty_05 = 0x7f0d0029;
        public static final int pty_06 = 0x7f0d002a;
        public static final int pty_07 = 0x7f0d002b;
        public static final int pty_08 = 0x7f0d002c;
        public static final int pty_09 = 0x7f0d002d;
        public static final int pty_10 = 0x7f0d002e;
        public static final int pty_11 = 0x7f0d002f;
        public static final int pty_12 = 0x7f0d0030;
        public static final int pty_13 = 0x7f0d0031;
        public static final int pty_14 = 0x7f0d0032;
        public static final int pty_15 = 0x7f0d0033;
        public static final int pty_16 = 0x7f0d0034;
        public static final int pty_17 = 0x7f0d0035;
        public static final int pty_18 = 0x7f0d0036;
        public static final int pty_19 = 0x7f0d0037;
        public static final int pty_20 = 0x7f0d0038;
        public static final int pty_21 = 0x7f0d0039;
        public static final int pty_22 = 0x7f0d003a;
        public static final int pty_23 = 0x7f0d003b;
        public static final int pty_24 = 0x7f0d003c;
        public static final int pty_25 = 0x7f0d003d;
        public static final int pty_26 = 0x7f0d003e;
        public static final int pty_27 = 0x7f0d003f;
        public static final int pty_28 = 0x7f0d0040;
        public static final int pty_29 = 0x7f0d0041;
        public static final int pty_30 = 0x7f0d0042;
        public static final int pty_31 = 0x7f0d0043;
        public static final int scan_fmt = 0x7f0d0046;
        public static final int setup_EPG = 0x7f0d0048;
        public static final int setup_EPG_tip = 0x7f0d0049;
        public static final int setup_Information = 0x7f0d004a;
        public static final int setup_Linking = 0x7f0d004b;
        public static final int setup_Linking_linking = 0x7f0d004c;
        public static final int setup_Linking_off = 0x7f0d004d;
        public static final int setup_Linking_on = 0x7f0d004e;
        public static final int setup_PTY = 0x7f0d004f;
        public static final int setup_Reset = 0x7f0d0050;
        public static final int setup_Upgrade = 0x7f0d0051;
        public static final int tip_loading = 0x7f0d0053;
        public static final int tip_no_usb = 0x7f0d0054;
        public static final int tip_no_usb_again = 0x7f0d0055;
        public static final int tip_not_support = 0x7f0d0056;
        public static final int tip_scan = 0x7f0d0057;
        public static final int toast_not_upgrade_file = 0x7f0d0059;
        public static final int ver_fmt = 0x7f0d005a;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f0e0005;
        public static final int BaseAppTheme = 0x7f0e00a2;
        public static final int RecyclerView_style = 0x7f0e00af;
        public static final int Widget_SeekBar_Media = 0x7f0e0163;
    }

    public static final class xml {
        private xml() {}

        public static final int device_filter = 0x7f100000;
    }
}
