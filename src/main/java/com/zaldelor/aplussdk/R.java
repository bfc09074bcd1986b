package com.zaldelor.aplussdk;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static int APJAccountCenterItem_CR_bindType = 0;
        public static int APJAgeLimitItem_leftValue = 0;
        public static int APJAgeLimitItem_rightValue = 1;
        public static int APJInputItem_icon = 0;
        public static int APJInputItem_placeholder = 1;
        public static int APJInputItem_useEmail = 2;
        public static int APJInputItem_usePassword = 3;
        public static int APJInputItem_useSendButton = 4;
        public static int APJLinkThirdCell_bindType = 0;
        public static int BorderTextView_border_color = 0;
        public static int BorderTextView_border_width = 1;
        public static int BorderTextView_corner_radius = 2;
        public static int BorderTextView_inner_alpha = 3;
        public static int BorderTextView_inner_color = 4;
        public static int[] APJAccountCenterItem_CR = {2130903180};
        public static int[] APJAgeLimitItem = {2130903475, 2130903591};
        public static int[] APJInputItem = {2130903384, 2130903563, 2130903710, 2130903711, 2130903712};
        public static int[] APJLinkThirdCell = {2130903180};
        public static int[] BorderTextView = {2130903184, 2130903185, 2130903288, 2130903399, 2130903400};

        private styleable() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131886085;

        private xml() {
        }
    }

    public static final class style {
        public static int AlphaTheme = 2131755010;
        public static int DialogAnimation = 2131755175;
        public static int FullScreen = 2131755191;

        private style() {
        }
    }

    public static final class layout {
        public static int activity_apjaccount_center_fragment_cr = 2131427356;
        public static int activity_apjaccount_center_item_cr = 2131427357;
        public static int activity_apjlogin_callback = 2131427358;
        public static int activity_apjlogin_fragment_cr = 2131427359;
        public static int age_limit_item_layout = 2131427362;
        public static int apj_account_center_layout = 2131427468;
        public static int apj_activity_base = 2131427469;
        public static int apj_activity_web = 2131427470;
        public static int apj_age_layout = 2131427471;
        public static int apj_link_dialog_layout = 2131427472;
        public static int apj_link_third_cell = 2131427473;
        public static int apj_link_third_center_layout = 2131427474;
        public static int apj_loading_layout = 2131427475;
        public static int apj_nav_view_layout = 2131427476;
        public static int apj_new_device_layout = 2131427477;
        public static int apj_reset_email_layout = 2131427478;
        public static int apj_reset_password_layout = 2131427479;
        public static int apj_third_center_layout = 2131427480;
        public static int apj_toast_layout = 2131427481;
        public static int base_dialog_layout = 2131427483;
        public static int bubble_view_layout = 2131427486;
        public static int confirm_dialog_layout = 2131427495;
        public static int forgot_password_dialog_layout = 2131427498;
        public static int input_item_view = 2131427502;
        public static int loading_view = 2131427503;
        public static int login_dialog_layout = 2131427504;
        public static int protocol_layout = 2131427530;
        public static int register_dialog_layout = 2131427531;

        private layout() {
        }
    }

    public static final class id {
        public static int activity_layout = 2131230790;
        public static int age_16 = 2131230794;
        public static int age_18 = 2131230795;
        public static int age_adult = 2131230796;
        public static int age_et = 2131230797;
        public static int age_layout_view = 2131230798;
        public static int alert_container = 2131231023;
        public static int appleCell = 2131231032;
        public static int apple_img = 2131231033;
        public static int apple_layout = 2131231034;
        public static int apple_view = 2131231035;
        public static int back_bg = 2131231043;
        public static int back_img = 2131231044;
        public static int base_scroll_view = 2131231051;
        public static int bg_layout = 2131231056;
        public static int bind_title = 2131231057;
        public static int bottom_bt_layout = 2131231062;
        public static int bubble_container = 2131231073;
        public static int bubble_view = 2131231074;
        public static int cancel_bt = 2131231080;
        public static int change_email_tv = 2131231091;
        public static int change_pwd_tv = 2131231092;
        public static int check_license_img = 2131231093;
        public static int check_policy_img = 2131231094;
        public static int close_age_img = 2131231101;
        public static int close_img = 2131231102;
        public static int code_bt = 2131231104;
        public static int code_item = 2131231105;
        public static int confirm_bt = 2131231118;
        public static int content_scroll = 2131231123;
        public static int content_tv = 2131231124;
        public static int corner_bg = 2131231126;
        public static int crCell = 2131231128;
        public static int cr_bg_view = 2131231129;
        public static int cr_hint_view = 2131231130;
        public static int cr_img = 2131231131;
        public static int cr_layout = 2131231132;
        public static int cr_view = 2131231133;
        public static int delete_account_tv = 2131231142;
        public static int edit_tv = 2131231167;
        public static int email_item = 2131231168;
        public static int email_tv = 2131231169;
        public static int forgot_tv = 2131231182;
        public static int googleCell = 2131231187;
        public static int google_img = 2131231188;
        public static int google_layout = 2131231189;
        public static int google_view = 2131231190;
        public static int guest_img = 2131231196;
        public static int guest_layout = 2131231197;
        public static int icon_img = 2131231206;
        public static int img_icon = 2131231215;
        public static int info_tv = 2131231219;
        public static int left_tv = 2131231229;
        public static int license_tv = 2131231231;
        public static int link_tv = 2131231236;
        public static int loading_view = 2131231239;
        public static int logo_img = 2131231240;
        public static int logout_tv = 2131231241;
        public static int nav_view = 2131231254;
        public static int new_email_code_item = 2131231259;
        public static int new_email_item = 2131231260;
        public static int ole_email_code_item = 2131231272;
        public static int other_tv = 2131231277;
        public static int password_item = 2131231284;
        public static int password_item_again = 2131231285;
        public static int policy_tv = 2131231290;
        public static int progressBar = 2131231294;
        public static int protocol_ct = 2131231298;
        public static int register_tv = 2131231302;
        public static int reward_img = 2131231305;
        public static int right_icon = 2131231307;
        public static int right_tv = 2131231309;
        public static int sign_in_tv = 2131231334;
        public static int status_bg = 2131231360;
        public static int submit_age_img = 2131231364;
        public static int submit_tv = 2131231366;
        public static int text_tv = 2131231386;
        public static int third_container = 2131231393;
        public static int third_tv = 2131231394;
        public static int title_tv = 2131231399;
        public static int tmp_tv = 2131231400;
        public static int tmp_tv2 = 2131231401;
        public static int toast_tv = 2131231402;
        public static int toast_view = 2131231403;
        public static int webView = 2131231424;

        private id() {
        }
    }

    public static final class drawable {
        public static int age_alert = 2131165266;
        public static int apple_black = 2131165352;
        public static int apple_black2 = 2131165353;
        public static int apple_icon = 2131165354;
        public static int back_fill = 2131165355;
        public static int back_icon = 2131165356;
        public static int beige_corner_bg = 2131165358;
        public static int black_corner_bg = 2131165359;
        public static int btn_dark = 2131165365;
        public static int btn_light = 2131165366;
        public static int check_alert = 2131165371;
        public static int check_right = 2131165372;
        public static int checkbox_no = 2131165373;
        public static int checkbox_yes = 2131165374;
        public static int close_fill = 2131165375;
        public static int close_icon = 2131165376;
        public static int cr_icon = 2131165420;
        public static int cr_icon2 = 2131165421;
        public static int cr_logo = 2131165422;
        public static int cr_logo2 = 2131165423;
        public static int cr_logo_new = 2131165424;
        public static int fore_star = 2131165425;
        public static int google2 = 2131165426;
        public static int google_icon = 2131165427;
        public static int gray_corner_bg = 2131165430;
        public static int guest = 2131165431;
        public static int guest_2 = 2131165432;
        public static int loading_anim = 2131165441;
        public static int loading_bg = 2131165442;
        public static int loading_icon = 2131165443;
        public static int logo = 2131165444;
        public static int logo_white = 2131165445;
        public static int mail = 2131165446;
        public static int mail_code = 2131165447;
        public static int notify_icon = 2131165469;
        public static int overlord_reward = 2131165473;
        public static int password_icon = 2131165474;
        public static int progress_black_background = 2131165475;
        public static int radio_off = 2131165476;
        public static int radio_on = 2131165477;
        public static int round_close = 2131165478;
        public static int round_submit = 2131165479;
        public static int triangle = 2131165484;

        private drawable() {
        }
    }

    public static final class color {
        public static int beige = 2131034158;
        public static int black = 2131034159;
        public static int black_52 = 2131034160;
        public static int cheese = 2131034179;
        public static int gray_dark = 2131034217;
        public static int gray_light = 2131034218;
        public static int green = 2131034219;
        public static int orange = 2131034237;
        public static int white = 2131034261;

        private color() {
        }
    }

    public static final class attr {
        public static int bindType = 2130903180;
        public static int border_color = 2130903184;
        public static int border_width = 2130903185;
        public static int corner_radius = 2130903288;
        public static int icon = 2130903384;
        public static int inner_alpha = 2130903399;
        public static int inner_color = 2130903400;
        public static int leftValue = 2130903475;
        public static int placeholder = 2130903563;
        public static int rightValue = 2130903591;
        public static int useEmail = 2130903710;
        public static int usePassword = 2130903711;
        public static int useSendButton = 2130903712;

        private attr() {
        }
    }

    public static final class anim {
        public static int bottom_in = 2130771997;
        public static int bottom_out = 2130771998;
        public static int dialog_enter = 2130772011;
        public static int dialog_exit = 2130772012;
        public static int stable = 2130772014;

        private anim() {
        }
    }
}
