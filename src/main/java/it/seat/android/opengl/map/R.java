package it.seat.android.opengl.map;

public final class R {
    public static final class array {
        public static final int sm_remotecfg_files = 2131623970;
    }
    public static final class attr {
        public static final int cardBackgroundColor = 2130772142;
        public static final int cardCornerRadius = 2130772143;
        public static final int cardElevation = 2130772144;
        public static final int cardMaxElevation = 2130772145;
        public static final int cardPreventCornerOverlap = 2130772147;
        public static final int cardUseCompatPadding = 2130772146;
        public static final int contentPadding = 2130772148;
        public static final int contentPaddingBottom = 2130772152;
        public static final int contentPaddingLeft = 2130772149;
        public static final int contentPaddingRight = 2130772150;
        public static final int contentPaddingTop = 2130772151;
    }
    public static final class color {
        public static final int cardview_dark_background = 2131689494;
        public static final int cardview_light_background = 2131689495;
        public static final int cardview_shadow_end_color = 2131689496;
        public static final int cardview_shadow_start_color = 2131689497;
    }
    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131361896;
        public static final int cardview_default_elevation = 2131361897;
        public static final int cardview_default_radius = 2131361898;
        public static final int sm_card_elevation = 2131362036;
        public static final int sm_card_radius = 2131362037;
        public static final int sm_hide_info_view_distance = 2131362038;
        public static final int sm_infowindow_tip_size = 2131362039;
    }
    public static final class drawable {
        public static final int sm_baloon_tip = 2130838054;
        public static final int sm_baloon_tip_dx = 2130838055;
        public static final int sm_baloon_tip_sx = 2130838056;
        public static final int sm_baloon_tip_up = 2130838057;
        public static final int sm_card = 2130838058;
        public static final int sm_card_selector = 2130838059;
        public static final int sm_marker = 2130838060;
        public static final int sm_marker_a = 2130838061;
        public static final int sm_marker_azure = 2130838062;
        public static final int sm_marker_b = 2130838063;
        public static final int sm_marker_blue = 2130838064;
        public static final int sm_marker_brown = 2130838065;
        public static final int sm_marker_c = 2130838066;
        public static final int sm_marker_d = 2130838067;
        public static final int sm_marker_e = 2130838068;
        public static final int sm_marker_green = 2130838069;
        public static final int sm_marker_magenta = 2130838070;
        public static final int sm_marker_pink = 2130838071;
        public static final int sm_marker_red = 2130838072;
        public static final int sm_marker_violet = 2130838073;
        public static final int sm_marker_yellow = 2130838074;

    }
    public static final class id {
        public static final int sm_baloon_tip_bottom = 2131755748;
        public static final int sm_baloon_tip_left = 2131755746;
        public static final int sm_baloon_tip_right = 2131755747;
        public static final int sm_baloon_tip_top = 2131755745;
        public static final int sm_info_window_card = 2131755749;
        public static final int sm_mapview = 2131755744;
    }
    public static final class layout {
        public static final int sm_fragment_map = 2130968845;
        public static final int sm_info_view_wrapper = 2130968846;
        public static final int sm_info_window = 2130968847;
    }
    public static final class string {
        public static final int app_name = 2131296823;
        public static final int sm_remotecfg_base_url = 2131296962;
    }
    public static final class style {
        public static final int Base_CardView = 2131427523;
        public static final int CardView = 2131427508;
        public static final int CardView_Dark = 2131427573;
        public static final int CardView_Light = 2131427574;
    }
    public static final class styleable {
        public static final int[] CardView = {
                android.R.attr.minWidth, android.R.attr.minHeight, R.attr.cardBackgroundColor,
                R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation,
                R.attr.cardUseCompatPadding, R.attr.cardPreventCornerOverlap, R.attr.contentPadding,
                R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop,
                R.attr.contentPaddingBottom};
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_cardUseCompatPadding = 6;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 12;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
    }
}
