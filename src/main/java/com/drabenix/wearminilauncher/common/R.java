package com.drabenix.wearminilauncher.common;

public final class R {

    public static final class attr {
        public static final int alp_42447968_button_bar_button_style=0x7f010000;
        public static final int alp_42447968_button_bar_style=0x7f010001;
        public static final int alp_42447968_color_lock_pattern_view_error=0x7f010002;
        public static final int alp_42447968_color_lock_pattern_view_regular=0x7f010003;
        public static final int alp_42447968_color_lock_pattern_view_success=0x7f010004;
        public static final int alp_42447968_drawable_btn_code_lock_default_holo=0x7f010005;
        public static final int alp_42447968_drawable_btn_code_lock_touched_holo=0x7f010006;
        public static final int alp_42447968_drawable_indicator_code_lock_point_area_default_holo=0x7f010007;
        public static final int alp_42447968_ic_action_lockpattern=0x7f010008;
        public static final int alp_42447968_theme_dialog=0x7f010009;
        public static final int aosp_drawable_indicator_code_lock_point_area_normal=0x7f01000a;
        public static final int aspect=0x7f010039;
        public static final int errorColor=0x7f01003c;
        public static final int pathColor=0x7f01003a;
        public static final int regularColor=0x7f01003b;
        public static final int successColor=0x7f01003d;
    }
    public static final class bool {
        public static final int alp_42447968_pkey_display_stealth_mode_default=0x7f0d0005;
        public static final int alp_42447968_pkey_sys_auto_save_pattern_default=0x7f0d0006;
    }
    public static final class color {
        public static final int alp_42447968_aosp_background_material_dark=0x7f0f000b;
        public static final int alp_42447968_aosp_background_material_light=0x7f0f000c;
        public static final int alp_42447968_lock_pattern_view_error_dark=0x7f0f000d;
        public static final int alp_42447968_lock_pattern_view_error_light=0x7f0f000e;
        public static final int alp_42447968_lock_pattern_view_regular_dark=0x7f0f000f;
        public static final int alp_42447968_lock_pattern_view_regular_light=0x7f0f0010;
        public static final int alp_42447968_lock_pattern_view_success_dark=0x7f0f0011;
        public static final int alp_42447968_lock_pattern_view_success_light=0x7f0f0012;
        public static final int alp_42447968_view_group_progress_bar_background=0x7f0f0013;
        public static final int blue=0x7f0f0018;
        public static final int blue_light=0x7f0f0019;
        public static final int blue_primary_light=0x7f0f001a;
        public static final int disabled_title=0x7f0f0060;
        public static final int green=0x7f0f0063;
        public static final int grey_88=0x7f0f0064;
        public static final int red=0x7f0f007f;
        public static final int summary=0x7f0f008b;
        public static final int title=0x7f0f0091;
        public static final int user_guide_background=0x7f0f0093;
    }
    public static final class dimen {
        public static final int alp_42447968_lock_pattern_dot_line_width=0x7f0b005d;
        public static final int alp_42447968_lock_pattern_dot_size=0x7f0b005e;
        public static final int alp_42447968_lock_pattern_dot_size_activated=0x7f0b005f;
        public static final int alp_42447968_lockpatternview_size=0x7f0b0060;
        public static final int alp_42447968_separator_size=0x7f0b0061;
    }
    public static final class drawable {
        public static final int alp_42447968_aosp_dialog_full_holo_dark=0x7f02005c;
        public static final int alp_42447968_aosp_dialog_full_holo_light=0x7f02005d;
        public static final int alp_42447968_ic_action_lockpattern_dark=0x7f02005e;
        public static final int alp_42447968_ic_action_lockpattern_light=0x7f02005f;
        public static final int at_ic_back=0x7f020064;
        public static final int at_ic_clean=0x7f020065;
        public static final int at_ic_find_phone=0x7f020066;
        public static final int at_ic_flashlight=0x7f020067;
        public static final int at_ic_media_volume=0x7f020068;
        public static final int at_ic_next=0x7f020069;
        public static final int at_ic_phone_lock=0x7f02006a;
        public static final int at_ic_play_pause=0x7f02006b;
        public static final int at_ic_previous=0x7f02006c;
        public static final int at_ic_screen_locked=0x7f02006d;
        public static final int at_ic_screen_unlocked=0x7f02006e;
        public static final int at_ic_tethering_off=0x7f02006f;
        public static final int at_ic_tethering_on=0x7f020070;
        public static final int at_ic_volume_100=0x7f020071;
        public static final int at_ic_volume_50=0x7f020072;
        public static final int at_ic_volume_mute=0x7f020073;
        public static final int at_ic_volume_vibrate=0x7f020074;
        public static final int at_ic_wifi_off=0x7f020075;

        public static final int at_ic_wifi_on=0x7f020076;
        public static final int ic_changewatch_face=0x7f0200d5;
        public static final int ic_changewatch_face1=0x7f0200d6;

        public static final int ic_sms_unread_count=0x7f020104;

        public static final int ic_mail_unread_count=0x7f0200f0;

        public static final int ic_calendar_unread=0x7f0200d3;

        public static final int ic_phone_unread_count=0x7f0200f9;
        public static final int ic_flashlight=0x7f0200e0;
        public static final int ic_find_phone=0x7f0200df;
        public static final int ic_media_volume=0x7f0200f1;

        public static final int ic_play_pause=0x7f0200fb;
        public static final int ic_previous=0x7f0200fc;
        public static final int ic_next=0x7f0200f6;

        public static final int ic_phone_lock=0x7f0200f8;
        public static final int ic_fly_white = 0x7f0200e1;
        public static final int ic_fly_white_close = 0x7f0200e2;
        public static final int ic_launcher=0x7f0200eb;
        public static final int ic_lockpattern=0x7f0200ed;
        public static final int ic_lockpattern_on=0x7f0200ee;
        public static final int ic_screen_locked=0x7f020100;
        public static final int ic_screen_unlocked=0x7f020101;
        public static final int ic_tethering_off=0x7f020106;
        public static final int ic_tethering_on=0x7f020107;
        public static final int ic_volume_100=0x7f02010a;
        public static final int ic_volume_50=0x7f02010b;
        public static final int ic_volume_mute=0x7f02010c;
        public static final int ic_volume_vibrate=0x7f02010d;
        public static final int ic_wifi_off=0x7f02011a;
        public static final int ic_wifi_on=0x7f02011b;
    }
    public static final class id {
        public static final int alp_42447968_button_cancel=0x7f110111;
        public static final int alp_42447968_button_confirm=0x7f110112;
        public static final int alp_42447968_textview_info=0x7f11010e;
        public static final int alp_42447968_view_group_progress_bar=0x7f110113;
        public static final int alp_42447968_view_lock_pattern=0x7f110110;
        public static final int alp_42447968_viewgroup_footer=0x7f11010f;
    }
    public static final class integer {
        public static final int alp_42447968_pkey_display_captcha_wired_dots_default=0x7f0e0003;
        public static final int alp_42447968_pkey_display_max_retries_default=0x7f0e0004;
        public static final int alp_42447968_pkey_display_min_wired_dots_default=0x7f0e0005;
    }
    public static final class layout {
        public static final int alp_42447968_lock_pattern_activity=0x7f04005a;
        public static final int alp_42447968_lock_pattern_activity_land=0x7f04005b;
        public static final int alp_42447968_view_group_progress_bar=0x7f04005c;
    }
    public static final class plurals {
        public static final int alp_42447968_pmsg_connect_x_dots=0x7f0a0000;
    }
    public static final class string {
        public static final int Drawer=0x7f090043;
        public static final int about=0x7f090044;
        public static final int action_settings=0x7f090045;
        public static final int admin_ask_description=0x7f0900b4;
        public static final int admin_request=0x7f090046;
        public static final int advanced_pref=0x7f0900b5;
        public static final int airplane=0x7f0900b6;
        public static final int alp_42447968_cmd_confirm=0x7f090047;
        public static final int alp_42447968_cmd_continue=0x7f090048;
        public static final int alp_42447968_cmd_forgot_pattern=0x7f090049;
        public static final int alp_42447968_cmd_retry=0x7f09004a;
        public static final int alp_42447968_loading=0x7f09004b;
        public static final int alp_42447968_lockscreen_access_pattern_cell_added=0x7f09004c;
        public static final int alp_42447968_lockscreen_access_pattern_cleared=0x7f09004d;
        public static final int alp_42447968_lockscreen_access_pattern_detected=0x7f09004e;
        public static final int alp_42447968_lockscreen_access_pattern_start=0x7f09004f;
        public static final int alp_42447968_msg_connect_4dots=0x7f090050;
        public static final int alp_42447968_msg_draw_an_unlock_pattern=0x7f090051;
        public static final int alp_42447968_msg_draw_pattern_to_unlock=0x7f090052;
        public static final int alp_42447968_msg_pattern_recorded=0x7f090053;
        public static final int alp_42447968_msg_redraw_pattern_to_confirm=0x7f090054;
        public static final int alp_42447968_msg_release_finger_when_done=0x7f090055;
        public static final int alp_42447968_msg_try_again=0x7f090056;
        public static final int alp_42447968_msg_your_new_unlock_pattern=0x7f090057;
        public static final int alp_42447968_pkey_display_captcha_wired_dots=0x7f0900e5;
        public static final int alp_42447968_pkey_display_max_retries=0x7f0900e6;
        public static final int alp_42447968_pkey_display_min_wired_dots=0x7f0900e7;
        public static final int alp_42447968_pkey_display_stealth_mode=0x7f0900e8;
        public static final int alp_42447968_pkey_sys_auto_save_pattern=0x7f0900e9;
        public static final int alp_42447968_pkey_sys_encrypter_class=0x7f0900ea;
        public static final int alp_42447968_pkey_sys_pattern=0x7f0900eb;
        public static final int always_on=0x7f090058;
        public static final int app_list_layout=0x7f090059;
        public static final int app_management=0x7f09005a;
        public static final int app_management_summary=0x7f09005b;
        public static final int app_name=0x7f0900ef;
        public static final int app_not_existing=0x7f09005c;
        public static final int app_sort=0x7f09005d;
        public static final int app_specific=0x7f09005e;
        public static final int attribution=0x7f0900f4;
        public static final int back_to_home=0x7f0900f5;
        public static final int background=0x7f09005f;
        public static final int behavior_pref=0x7f090060;
        public static final int black_opaque=0x7f090061;
        public static final int black_transparent=0x7f090062;
        public static final int blocked_apps=0x7f090063;
        public static final int blocked_apps_summary=0x7f090064;
        public static final int bookmark=0x7f090065;
        public static final int brightness=0x7f090066;
        public static final int calendar=0x7f0900f9;
        public static final int change_watchface=0x7f0900fc;

        public static final int classic_style=0x7f090067;
        public static final int clean_memory=0x7f0900ff;
        public static final int cleaned=0x7f090105;

        public static final int colors=0x7f090068;

        public static final int column_count=0x7f090069;
        public static final int connection_status=0x7f09006a;
        public static final int content=0x7f09006b;
        public static final int crash_opt_out=0x7f09006c;
        public static final int crash_text=0x7f09006d;
        public static final int crash_title=0x7f09006e;
        public static final int custom_pref=0x7f09006f;
        public static final int donation=0x7f090070;
        public static final int donation_call=0x7f090071;
        public static final int donation_title=0x7f090072;
        public static final int drawer=0x7f090073;
        public static final int drawer_position=0x7f090074;
        public static final int drawer_position_default=0x7f0900b7;
        public static final int drawer_style=0x7f090075;
        public static final int drawer_type=0x7f090076;
        public static final int drawer_type_apps_first=0x7f0900b8;
        public static final int drawer_type_description=0x7f090077;
        public static final int drawer_type_widgets_first=0x7f0900b9;
        public static final int enable_drawer=0x7f090078;
        public static final int enable_haptic=0x7f090079;
        public static final int enable_lock_phone=0x7f0900ba;
        public static final int enable_lost_phone_notification=0x7f09007a;
        public static final int enable_lost_phone_notification_description=0x7f09007b;
        public static final int enable_tasks=0x7f09007c;
        public static final int enable_tasks_summary=0x7f09007d;
        public static final int excluded_apps=0x7f09007e;
        public static final int excluded_apps_summary=0x7f09007f;
        public static final int flashlight=0x7f0900bb;
        public static final int foreground=0x7f090080;
        public static final int gmail=0x7f090124;
        public static final int gmail_label=0x7f090125;
        public static final int gmail_label_chooser=0x7f090126;
        public static final int go=0x7f0900bc;
        public static final int halloween=0x7f09012c;
        public static final int handheld_wifi=0x7f090081;
        public static final int hide=0x7f090082;
        public static final int icon_size=0x7f090083;
        public static final int info=0x7f090084;
        public static final int instant_message=0x7f09012f;
        public static final int interactive_options=0x7f090130;
        public static final int item_removed=0x7f0900bd;
        public static final int large=0x7f090085;
        public static final int large_handle=0x7f090086;
        public static final int large_handle_summary=0x7f090087;
        public static final int licenses=0x7f090088;
        public static final int list=0x7f090089;
        public static final int lock_pattern=0x7f0900be;
        public static final int lock_pattern_send_failed=0x7f0900bf;
        public static final int lock_screen_learning=0x7f0900c0;
        public static final int lock_screen_learnt=0x7f09008a;
        public static final int lost_phone=0x7f09008b;
        public static final int lost_phone_notification=0x7f0900b1;
        public static final int lost_phone_screen=0x7f0900b2;
        public static final int lost_phone_screen_description=0x7f0900b3;
        public static final int lost_phone_vibration_pattern=0x7f09008c;
        public static final int main_pref=0x7f09008d;
        public static final int media_volume=0x7f09008e;
        public static final int media_volume_decrease=0x7f09008f;
        public static final int media_volume_increase=0x7f090090;
        public static final int medium=0x7f090091;
        public static final int modern_style=0x7f090092;
        public static final int more_on_phone=0x7f090093;
        public static final int music_next=0x7f0900c1;
        public static final int music_play_pause=0x7f0900c2;
        public static final int music_previous=0x7f0900c3;
        public static final int never_show=0x7f090094;
        public static final int no_calendar=0x7f090145;
        public static final int no_dail=0x7f090146;
        public static final int no_device=0x7f090095;
        public static final int no_gmail=0x7f090148;
        public static final int no_sms=0x7f090149;
        public static final int not_connected=0x7f090096;
        public static final int others_pref=0x7f090099;
        public static final int phone=0x7f09009a;
        public static final int phone_call=0x7f090160;
        public static final int phone_lock=0x7f0900c4;
        public static final int phone_lock_failed=0x7f0900c5;
        public static final int phone_lock_success=0x7f0900c6;
        public static final int please_set_watch_face=0x7f0900c7;
        public static final int pref_not_sent=0x7f09009b;
        public static final int quick_settings=0x7f0900c8;
        public static final int quick_settings_style=0x7f09009c;
        public static final int retry=0x7f09009d;
        public static final int ring_phone=0x7f09009e;
        public static final int send=0x7f09009f;
        public static final int settings=0x7f0900a0;
        public static final int show_brightness=0x7f0900c9;
        public static final int show_brightness_description=0x7f0900ca;
        public static final int show_label=0x7f0900a1;
        public static final int small=0x7f0900a2;
        public static final int stock_style=0x7f0900a3;
        public static final int sure=0x7f0900a4;
        public static final int synchronizing=0x7f0900a5;
        public static final int tethering=0x7f0900a6;
        public static final int texture=0x7f0900cb;
        public static final int toggles=0x7f0900cc;
        public static final int tools_pref=0x7f0900a7;
        public static final int try_reboot=0x7f0900a8;
        public static final int tuto=0x7f0900a9;
        public static final int undo=0x7f0900cd;
        public static final int uninstall=0x7f0900aa;
        public static final int user_activity=0x7f090183;
        public static final int version_mismatch=0x7f0900ce;
        public static final int volume_phone=0x7f0900ab;
        public static final int watch_face_pref=0x7f0900cf;
        public static final int watchface_compatibility=0x7f0900d0;
        public static final int watchface_compatibility_summary=0x7f0900d1;
        public static final int wear=0x7f0900ac;
        public static final int welcome=0x7f0900ad;
        public static final int white_opaque=0x7f0900ae;
        public static final int white_transparent=0x7f0900af;
        public static final int setting_name=0x7f09016d;
        public static final int show_unread_notification=0x7f09016e;
        public static final int user_activity_no_connection=0x7f090184;
        public static final int pref_icon=0x7f090164;
        public static final int pref_enable_assistive_touch=0x7f090163;
        public static final int pref_assistive_touch_category=0x7f090161;
        public static final int pref_interactive_options=0x7f090165;
    }
    public static final class style {
        public static final int AOSP_DialogWindowTitle=0x7f0c00b2;
        public static final int Alp_42447968_BaseTheme_Dark=0x7f0c000e;
        public static final int Alp_42447968_BaseTheme_Dialog_Dark=0x7f0c000f;
        public static final int Alp_42447968_BaseTheme_Dialog_Light=0x7f0c0010;
        public static final int Alp_42447968_BaseTheme_Light=0x7f0c0011;
        public static final int Alp_42447968_BaseTheme_Light_DarkActionBar=0x7f0c0012;
        public static final int Alp_42447968_BaseThemeHelper_Dark=0x7f0c0013;
        public static final int Alp_42447968_BaseThemeHelper_Dialog_Dark=0x7f0c0014;
        public static final int Alp_42447968_BaseThemeHelper_Dialog_Light=0x7f0c0015;
        public static final int Alp_42447968_BaseThemeHelper_Light=0x7f0c0016;
        public static final int Alp_42447968_BaseThemeHelper_Light_DarkActionBar=0x7f0c0017;
        public static final int Alp_42447968_Theme_Dark=0x7f0c00b6;
        public static final int Alp_42447968_Theme_Dialog_Dark=0x7f0c00b7;
        public static final int Alp_42447968_Theme_Dialog_Light=0x7f0c00b8;
        public static final int Alp_42447968_Theme_Light=0x7f0c00b9;
        public static final int Alp_42447968_Theme_Light_DarkActionBar=0x7f0c00ba;
        public static final int alp_42447968_button_bar_button_style=0x7f0c01b8;

        public static final int alp_42447968_button_bar_style=0x7f0c01b9;
    }
    public static final class styleable {
        public static final int[] Alp_42447968_LockPatternView={
            0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
            0x7f01003d
        };
        public static final int Alp_42447968_LockPatternView_aspect=0;
        public static final int Alp_42447968_LockPatternView_errorColor=3;
        public static final int Alp_42447968_LockPatternView_pathColor=1;
        public static final int Alp_42447968_LockPatternView_regularColor=2;
        public static final int Alp_42447968_LockPatternView_successColor=4;
    }
}
