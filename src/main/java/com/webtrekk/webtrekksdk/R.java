package com.webtrekk.webtrekksdk;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772006;
        public static final int adSizes = 2130772007;
        public static final int adUnitId = 2130772008;
        public static final int buttonSize = 2130772342;
        public static final int colorScheme = 2130772343;
        public static final int circleCrop = 2130772240;
        public static final int imageAspectRatio = 2130772239;
        public static final int imageAspectRatioAdjust = 2130772238;
        public static final int scopeUris = 2130772344;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark_default = 2131689525;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689526;
        public static final int common_google_signin_btn_text_dark_focused = 2131689527;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689528;
        public static final int common_google_signin_btn_text_light = 2131689681;
        public static final int common_google_signin_btn_text_light_default = 2131689529;
        public static final int common_google_signin_btn_text_light_disabled = 2131689530;
        public static final int common_google_signin_btn_text_light_focused = 2131689531;
        public static final int common_google_signin_btn_text_light_pressed = 2131689532;
        public static final int common_google_signin_btn_text_dark = 2131689680;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837688;
        public static final int common_google_signin_btn_icon_dark = 2130837689;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837690;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837691;
        public static final int common_google_signin_btn_icon_light = 2130837694;
        public static final int common_google_signin_btn_icon_light_focused = 2130837695;
        public static final int common_google_signin_btn_icon_light_normal = 2130837696;
        public static final int common_google_signin_btn_text_dark = 2130837698;
        public static final int common_google_signin_btn_text_dark_focused = 2130837699;
        public static final int common_google_signin_btn_text_dark_normal = 2130837700;
        public static final int common_google_signin_btn_text_light = 2130837703;
        public static final int common_google_signin_btn_text_light_focused = 2130837704;
        public static final int common_google_signin_btn_text_light_normal = 2130837705;
    }
    public static final class id {
        public static final int adjust_height = 2131755107;
        public static final int adjust_width = 2131755108;
        public static final int auto = 2131755082;
        public static final int dark = 2131755119;
        public static final int icon_only = 2131755116;
        public static final int light = 2131755120;
        public static final int none = 2131755065;
        public static final int standard = 2131755117;
        public static final int wide = 2131755118;
        public static final int custom_notification = 2131755365;
        public static final int notifiation_image = 2131755366;
        public static final int notification_text = 2131755368;
        public static final int notification_title = 2131755367;
    }
    public static final class layout {
        public static final int custom_notification = 2130968697;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131558411;
    }
    public static final class string {
        public static final int accept = 2131296275;
        public static final int common_google_play_services_enable_button = 2131296299;
        public static final int common_google_play_services_enable_text = 2131296300;
        public static final int common_google_play_services_enable_title = 2131296301;
        public static final int common_google_play_services_install_button = 2131296302;
        public static final int common_google_play_services_install_text = 2131296303;
        public static final int common_google_play_services_install_title = 2131296304;
        public static final int common_google_play_services_notification_ticker = 2131296305;
        public static final int common_google_play_services_unknown_issue = 2131296306;
        public static final int common_google_play_services_unsupported_text = 2131296307;
        public static final int common_google_play_services_update_button = 2131296308;
        public static final int common_google_play_services_update_text = 2131296309;
        public static final int common_google_play_services_update_title = 2131296310;
        public static final int common_google_play_services_updating_text = 2131296311;
        public static final int common_google_play_services_wear_update_text = 2131296312;
        public static final int common_open_on_phone = 2131296313;
        public static final int common_signin_button_text = 2131296314;
        public static final int common_signin_button_text_long = 2131296315;
        public static final int create_calendar_message = 2131296316;
        public static final int create_calendar_title = 2131296317;
        public static final int debug_menu_ad_information = 2131296318;
        public static final int debug_menu_creative_preview = 2131296319;
        public static final int debug_menu_title = 2131296320;
        public static final int debug_menu_troubleshooting = 2131296321;
        public static final int decline = 2131296322;
        public static final int store_picture_message = 2131296325;
        public static final int store_picture_title = 2131296326;
        public static final int version_name = 2131296968;
    }
    public static final class style {
        public static final int NotificationText = 2131427597;
        public static final int NotificationTitle = 2131427598;
        public static final int Theme_IAPTheme = 2131427712;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = new int[] {
                0x7f010026,
                0x7f010027,
                0x7f010028
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[] {
                0x7f01010e,
                0x7f01010f,
                0x7f010110
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[] {
                0x7f010176,
                0x7f010177,
                0x7f010178
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
    public static final class raw {
        public static final int webtrekk_config = 2131230727;
    }
}
