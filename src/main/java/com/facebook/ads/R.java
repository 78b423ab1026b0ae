package com.facebook.ads;

public final class R {

    public final static class styleable {
        public static final int[] AdsAttrs = new int[]{R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] RecyclerView = new int[]{android.R.attr.orientation, android.R.attr.descendantFocusability, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public final static class attr {
        public static final int adSize = 2130772016;
        public static final int adSizes = 2130772017;
        public static final int adUnitId = 2130772018;
        public static final int buttonSize = 2130772294;
        public static final int circleCrop = 2130772247;
        public static final int colorScheme = 2130772295;
        public static final int imageAspectRatio = 2130772246;
        public static final int imageAspectRatioAdjust = 2130772245;
        public static final int layoutManager = 2130772275;
        public static final int reverseLayout = 2130772277;
        public static final int scopeUris = 2130772296;
        public static final int spanCount = 2130772276;
        public static final int stackFromEnd = 2130772278;
    }

    public final static class color {
        public static final int common_google_signin_btn_text_dark = 2131689645;
        public static final int common_google_signin_btn_text_dark_default = 2131689536;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689537;
        public static final int common_google_signin_btn_text_dark_focused = 2131689538;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689539;
        public static final int common_google_signin_btn_text_light = 2131689646;
        public static final int common_google_signin_btn_text_light_default = 2131689540;
        public static final int common_google_signin_btn_text_light_disabled = 2131689541;
        public static final int common_google_signin_btn_text_light_focused = 2131689542;
        public static final int common_google_signin_btn_text_light_pressed = 2131689543;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427522;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427523;
        public static final int item_touch_helper_swipe_escape_velocity = 2131427524;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837662;
        public static final int common_google_signin_btn_icon_dark = 2130837663;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837664;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837665;
        public static final int common_google_signin_btn_icon_light = 2130837668;
        public static final int common_google_signin_btn_icon_light_focused = 2130837669;
        public static final int common_google_signin_btn_icon_light_normal = 2130837670;
        public static final int common_google_signin_btn_text_dark = 2130837672;
        public static final int common_google_signin_btn_text_dark_focused = 2130837673;
        public static final int common_google_signin_btn_text_dark_normal = 2130837674;
        public static final int common_google_signin_btn_text_light = 2130837677;
        public static final int common_google_signin_btn_text_light_focused = 2130837678;
        public static final int common_google_signin_btn_text_light_normal = 2130837679;
    }

    public static final class id {
        public static final int adjust_height = 2131820608;
        public static final int adjust_width = 2131820609;
        public static final int auto = 2131820584;
        public static final int button = 2131820628;
        public static final int center = 2131820586;
        public static final int dark = 2131820618;
        public static final int icon_only = 2131820615;
        public static final int item_touch_helper_previous_elevation = 2131820549;
        public static final int light = 2131820619;
        public static final int none = 2131820567;
        public static final int normal = 2131820563;
        public static final int radio = 2131820663;
        public static final int standard = 2131820616;
        public static final int text = 2131820764;
        public static final int text2 = 2131820921;
        public static final int toolbar = 2131820686;
        public static final int wide = 2131820617;
        public static final int wrap_content = 2131820583;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623950;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131296297;
        public static final int common_google_play_services_enable_text = 2131296298;
        public static final int common_google_play_services_enable_title = 2131296299;
        public static final int common_google_play_services_install_button = 2131296300;
        public static final int common_google_play_services_install_text = 2131296301;
        public static final int common_google_play_services_install_title = 2131296302;
        public static final int common_google_play_services_notification_ticker = 2131296303;
        public static final int common_google_play_services_unknown_issue = 2131296304;
        public static final int common_google_play_services_unsupported_text = 2131296305;
        public static final int common_google_play_services_update_button = 2131296306;
        public static final int common_google_play_services_update_text = 2131296307;
        public static final int common_google_play_services_update_title = 2131296308;
        public static final int common_google_play_services_updating_text = 2131296309;
        public static final int common_google_play_services_wear_update_text = 2131296310;
        public static final int common_open_on_phone = 2131296311;
        public static final int common_signin_button_text = 2131296312;
        public static final int common_signin_button_text_long = 2131296313;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131493210;
    }
}
