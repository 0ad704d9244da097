package com.markupartist.android.widget.actionbar;

public final class R {

	public static final class string {
		public static final int app_name = 0x7f08003a;

		public static final int actionbar_activity_not_found = 0x7f080038;
	}

	public static final class attr {
		public static final int the_title = 0x7f01003a;
		public static final int direction = 0x7f01003b;
	}

	public static final class color {
		public static final int actionbar_navigation_menu_backcolor = 0x7f0d000c;
		public static final int actionbar_background_start = 0x7f0d000b;
		public static final int actionbar_background_end = 0x7f0d0007;

		public static final int actionbar_background_item_pressed_start = 0x7f0d0009;
		public static final int actionbar_background_item_pressed_end = 0x7f0d0008;

		public static final int actionbar_background_light_start = 0x7f0d000a;

		public static final int actionbar_separator = 0x7f0d000d;
		public static final int actionbar_title = 0x7f0d000e;

        public static final int menu_font = 0x7f0d0168;

        public static final int page_normal_text = 0x7f0d016b;


            public static final int karbordi_desc = 0x7f0d0052;

            public static final int karbordi_title = 0x7f0d0054;

            public static final int karbordi_purple = 0x7f0d0053;


            public static final int font_gray_normal = 0x7f0d004b;

            public static final int font_gray_direct = 0x7f0d004a;

            public static final int guide_title_txt = 0x7f0d004f;

            public static final int footer = 0x7f0d004c;
            public static final int error_text = 0x7f0d0049;


            public static final int button_blue = 0x7f0d0019;

            public static final int button_blue_pressed = 0x7f0d001a;

            public static final int button_blue_shadow = 0x7f0d001b;

            public static final int button_blue_shadow_pressed = 0x7f0d001c;

            public static final int button_red = 0x7f0d002b;

            public static final int button_red_pressed = 0x7f0d002c;

            public static final int button_red_shadow = 0x7f0d002d;

            public static final int button_red_shadow_pressed = 0x7f0d002e;

            public static final int button_porrang = 0x7f0d0027;

            public static final int button_porrang_pressed = 0x7f0d0028;

            public static final int button_porrang_shadow = 0x7f0d0029;

            public static final int button_porrang_shadow_pressed = 0x7f0d002a;

            public static final int button_green = 0x7f0d001d;

            public static final int button_green_pressed = 0x7f0d001e;

            public static final int button_green_shadow = 0x7f0d001f;

            public static final int button_green_shadow_pressed = 0x7f0d0020;

            public static final int button_kamrang = 0x7f0d0021;

            public static final int button_kamrang_pressed = 0x7f0d0022;

            public static final int button_kamrang_shadow = 0x7f0d0023;

            public static final int button_kamrang_shadow_pressed = 0x7f0d0024;

	}

	public static final class dimen {
		public static final int actionbar_height = 0x7f09007f;
		public static final int actionbar_item_width = 0x7f090081;
		public static final int actionbar_item_height = 0x7f090080;
        public static final int poshtibani_font = 0x7f0900e6;
	}

	public static final class drawable {
		public static final int actionbar_btn_normal = 0x7f020061;
		public static final int actionbar_btn_pressed = 0x7f020062;
		public static final int actionbar_btn = 0x7f020060;
		public static final int actionbar_background = 0x7f02005f;
		public static final int indicator = 0x7f02010f;
		public static final int icon = 0x7f020104;
		public static final int actionbar_back_indicator = 0x7f02005d;
		public static final int actionbar_back_indicator_rtl = 0x7f02005e;
		public static final int abs__spinner_ab_default_holo_dark = 0x7f020053;
		public static final int abs__spinner_ab_default_holo_light = 0x7f020054;
		public static final int abs__spinner_ab_disabled_holo_dark = 0x7f020055;
		public static final int abs__spinner_ab_disabled_holo_light = 0x7f020056;
		public static final int abs__spinner_ab_focused_holo_dark = 0x7f020057;
		public static final int abs__spinner_ab_focused_holo_light = 0x7f020058;
		public static final int abs__spinner_ab_holo_dark = 0x7f020059;
		public static final int abs__spinner_ab_holo_light = 0x7f02005a;
		public static final int abs__spinner_ab_pressed_holo_dark = 0x7f02005b;
		public static final int abs__spinner_ab_pressed_holo_light = 0x7f02005c;

	}

	public static final class id {
		public static final int actionbar_home_logo = 0x7f0f0086;
		public static final int actionbar_home_bg = 0x7f0f0087;
		public static final int actionbar_home_btn = 0x7f0f0088;
		public static final int actionbar_home_is_back = 0x7f0f0089;

		public static final int actionbar_actions = 0x7f0f008a;
		public static final int actionbar_progress = 0x7f0f008b;
		public static final int actionbar_title = 0x7f0f008c;
		public static final int actionbar_item = 0x7f0f008d;
		public static final int actionbar_title_state = 0x7f0f008e;
		public static final int indicator = 0x7f0f008f;
		public static final int actionbar_title_main = 0x7f0f0090;
		public static final int actionbar_home = 0x7f0f0085;
		public static final int actionbar_home_box = 0x7f0f0091;
		public static final int screen = 0x7f0f002b;


		public static final int left_to_right = 0x7f0f0021;
		public static final int pure_right_to_left = 0x7f0f0022;
		public static final int right_to_left = 0x7f0f0023;

		public static final int actionbar_navigationbar = 0x7f0f0092;
		public static final int actionbar_text = 0x7f0f0093;
	}

	public static final class layout {
		public static final int actionbar = 0x7f04001b;
		public static final int actionbar_item = 0x7f04001c;
		public static final int actionbar_rtl = 0x7f04001e;
		public static final int actionbar_simple_rtl = 0x7f04001f;
		public static final int actionbar_pure_rtl = 0x7f04001d;
		public static final int actionbar_text_item = 0x7f040020;
	}
	public static final class style {
		public static final int ActionBar = 0x7f0a00a3;
		public static final int ActionBarItem = 0x7f0a00a6;
		public static final int ActionBarProgressBar = 0x7f0a00a7;
		public static final int ActionBarHomeItem = 0x7f0a00a4;

		public static final int ActionBarHomeLogo = 0x7f0a00a5;

	}
	public static final class styleable {
		public static final int[] ActionBar = { 0x7f010001,

			0x7f01001f, 0x7f010020,
			0x7f010021, 0x7f010022,
			0x7f010023, 0x7f010024,
			0x7f010025,

			0x7f010026, 0x7f010027,
			0x7f010028, 0x7f010029, 0x7f01002a,
			0x7f01002b, 0x7f01002c,
			0x7f01002d, 0x7f01002e,
			0x7f01002f, 0x7f010030,
			0x7f010031,
			0x7f010032,
			0x7f010033, 0x7f010034,
			0x7f010035, 0x7f010036,
			0x7f010037, 0x7f010038,
			0x7f010039, R.attr.the_title,
			R.attr.direction, 0x7f01007e };

        public static final int ActionBar_the_title = 28;

        public static final int ActionBar_direction = 29;
    }
}
