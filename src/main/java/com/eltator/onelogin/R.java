package com.eltator.onelogin;

public final class R {
    /**
     * style相关
     */
    public static final class style {
        public static final int GtOneLoginTheme = 0x7f0c009e;
        public static final int one_login_animation_theme = 0x7f0c0158;
        /** 动画相关 */
        public static final int eltator_one_login_animation_theme = 0x7f0c0161;
        public static final int eltator_one_login_dialog_anim = 0x7f0c0162;

    }

    public static final class xml {
        public static final int network_security_config = 0x7f0e0000;
    }

    /**
     * string相关
     */
    public static final class string {
        public static final int app_name = 0x7f0b001e;

    }

    /**
     * layout相关
     */
    public static final class layout {

        public static final int gt_activity_one_login = 0x7f09001e;
        public static final int gt_activity_one_login_web = 0x7f09001f;
        public static final int gt_one_login_nav = 0x7f090020;

        public static final int eltator_dialog_one_key_custom = 0x7f090049;
        public static final int eltator_dialog_one_key_logo = 0x7f09004a;

    }

    /**
     * id相关
     */
    public static final class id {

        public static final int gt_one_login_bg_layout = 0x7f070056;
        public static final int gt_one_login_check = 0x7f070057;
        public static final int gt_one_login_login_tv = 0x7f070058;
        public static final int gt_one_login_logo = 0x7f070059;
        public static final int gt_one_login_main_layout = 0x7f07005a;
        public static final int gt_one_login_nav_iv = 0x7f07005b;
        public static final int gt_one_login_nav_layout = 0x7f07005c;
        public static final int gt_one_login_nav_title = 0x7f07005d;
        public static final int gt_one_login_number_tv = 0x7f07005e;
        public static final int gt_one_login_param_tv = 0x7f07005f;
        public static final int gt_one_login_privacy_ll = 0x7f070060;
        public static final int gt_one_login_submit_gif = 0x7f070061;
        public static final int gt_one_login_submit_iv = 0x7f070062;
        public static final int gt_one_login_submit_layout = 0x7f070063;
        public static final int gt_one_login_submit_tv = 0x7f070064;
        public static final int gt_one_login_switch_layout = 0x7f070065;
        public static final int gt_one_login_switch_tv = 0x7f070066;
        public static final int gt_one_login_web = 0x7f070067;
        public static final int gt_one_login_web_bg_layout = 0x7f070068;
        public static final int gt_one_login_web_nav_layout = 0x7f070069;

        public static final int eltator_account_login = 0x7f0700ca;
        public static final int eltator_logo_topbar = 0x7f070150;
        public static final int eltator_one_register = 0x7f07015c;
        public static final int eltator_one_register_parent = 0x7f07015d;

        public static final int center_line = 0x7f07002e;
    }

    /**
     * drawable相关
     */
    public static final class drawable {
        public static final int gt_one_login_bg = 0x7f060053;
        public static final int gt_one_login_btn_normal = 0x7f060054;
        public static final int gt_one_login_checked = 0x7f060055;
        public static final int gt_one_login_ic_chevron_left_black = 0x7f060056;
        public static final int gt_one_login_logo = 0x7f060057;
        public static final int gt_one_login_unchecked = 0x7f060058;


        public static final int eltator_bg_topbar = 0x7f060070;
        public static final int eltator_checkbox_gray_false = 0x7f060086;
        public static final int eltator_checkbox_gray_true = 0x7f060087;
        public static final int eltator_logo_bar = 0x7f0600db;
        public static final int eltator_logo_topbar = 0x7f0600dc;
        public static final int eltator_one_login_bg = 0x7f0600e5;
        public static final int eltator_onelogin_account = 0x7f0600e6;
        public static final int eltator_onelogin_phone = 0x7f0600e7;
        public static final int eltator_shape_all_round = 0x7f060130;
        public static final int eltator_shape_border_round = 0x7f060132;


        public static final int umcsdk_load_dot_white = 0x7f060163;
    }

    /**
     * anim相关
     */
    public static final class anim {


        public static final int eltator_one_key_anim_enter = 0x7f01000f;
        public static final int eltator_one_key_anim_exit = 0x7f010010;
    }

}
