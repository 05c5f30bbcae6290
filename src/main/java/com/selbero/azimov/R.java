package com.selbero.azimov;

public final class R {

	public final static class anim {

		public static int fade_in = 2130968576;

		public static int fade_out = 2130968577;
	}

	public final static class array {

		public static int CONFIG_navigation_activity_relations_child = 2131623955;

		public static int CONFIG_navigation_activity_relations_parent = 2131623956;

		public static int db_extra_queries = 2131623954;

		public static int first_day = 2131623946;

		public static int infopage_button_icons = 2131623953;

		public static int infopage_buttons = 2131623952;

		public static int last_day = 2131623947;

		public static int live_tabs_labels = 2131623941;

		public static int live_tabs_urls = 2131623942;

		public static int livexp_item_icons = 2131623940;

		public static int livexp_item_labels = 2131623939;

		public static int my_pin_marker_labels = 2131623948;

		public static int my_pin_marker_resources = 2131623949;

		public static int my_pin_options = 2131623950;

		public static int navigation_tabs_classname = 2131623943;

		public static int navigation_tabs_icon = 2131623945;

		public static int navigation_tabs_name = 2131623944;

		public static int reminder_strings = 2131623958;

		public static int reminder_values = 2131623951;

		public static int share_item_icons = 2131623938;

		public static int share_items = 2131623937;

		public static int sync_errors = 2131623957;

		public static int text_replace_special_chars = 2131623936;
	}

	public final static class attr {

		public static int absForceOverflow = 2130772048;

		public static int actionBarDivider = 2130772005;

		public static int actionBarItemBackground = 2130772006;

		public static int actionBarSize = 2130772004;

		public static int actionBarSplitStyle = 2130772002;

		public static int actionBarStyle = 2130772001;

		public static int actionBarTabBarStyle = 2130771998;

		public static int actionBarTabStyle = 2130771997;

		public static int actionBarTabTextStyle = 2130771999;

		public static int actionBarWidgetTheme = 2130772003;

		public static int actionButtonStyle = 2130772034;

		public static int actionDropDownStyle = 2130772033;

		public static int actionMenuTextAppearance = 2130772007;

		public static int actionMenuTextColor = 2130772008;

		public static int actionModeBackground = 2130772011;

		public static int actionModeCloseButtonStyle = 2130772010;

		public static int actionModeCloseDrawable = 2130772013;

		public static int actionModePopupWindowStyle = 2130772015;

		public static int actionModeShareDrawable = 2130772014;

		public static int actionModeSplitBackground = 2130772012;

		public static int actionModeStyle = 2130772009;

		public static int actionOverflowButtonStyle = 2130772000;

		public static int actionSpinnerItemStyle = 2130772039;

		public static int activatedBackgroundIndicator = 2130772047;

		public static int activityChooserViewStyle = 2130772046;

		public static int background = 2130771993;

		public static int backgroundSplit = 2130771994;

		public static int backgroundStacked = 2130772055;

		public static int buttonStyleSmall = 2130772016;

		public static int cameraBearing = 2130771969;

		public static int cameraTargetLat = 2130771970;

		public static int cameraTargetLng = 2130771971;

		public static int cameraTilt = 2130771972;

		public static int cameraZoom = 2130771973;

		public static int customNavigationLayout = 2130772056;

		public static int displayOptions = 2130772050;

		public static int divider = 2130771996;

		public static int dividerVertical = 2130772032;

		public static int dropDownListViewStyle = 2130772036;

		public static int dropdownListPreferredItemHeight = 2130772038;

		public static int expandActivityOverflowButtonDrawable = 2130772071;

		public static int fixedRatio = 2130772072;

		public static int headerBackground = 2130772065;

		public static int height = 2130771995;

		public static int homeAsUpIndicator = 2130772035;

		public static int homeLayout = 2130772057;

		public static int horizontalDivider = 2130772063;

		public static int icon = 2130772053;

		public static int indeterminateProgressStyle = 2130772059;

		public static int initialActivityCount = 2130772070;

		public static int itemBackground = 2130772066;

		public static int itemIconDisabledAlpha = 2130772068;

		public static int itemPadding = 2130772061;

		public static int itemTextAppearance = 2130772062;

		public static int listPopupWindowStyle = 2130772045;

		public static int listPreferredItemHeightSmall = 2130772026;

		public static int listPreferredItemPaddingLeft = 2130772027;

		public static int listPreferredItemPaddingRight = 2130772028;

		public static int logo = 2130772054;

		public static int mapType = 2130771968;

		public static int mdArrowDrawable = 2130771986;

		public static int mdContentBackground = 2130771983;

		public static int mdDropShadow = 2130771990;

		public static int mdDropShadowColor = 2130771989;

		public static int mdDropShadowEnabled = 2130771987;

		public static int mdDropShadowWidth = 2130771988;

		public static int mdMenuBackground = 2130771984;

		public static int mdMenuWidth = 2130771985;

		public static int menuDrawerStyle = 2130771982;

		public static int navigationMode = 2130772049;

		public static int popupMenuStyle = 2130772037;

		public static int preserveIconSpacing = 2130772069;

		public static int progressBarPadding = 2130772060;

		public static int progressBarStyle = 2130772058;

		public static int spinnerDropDownItemStyle = 2130772025;

		public static int spinnerItemStyle = 2130772024;

		public static int subtitle = 2130772052;

		public static int subtitleTextStyle = 2130771992;

		public static int textAppearanceLargePopupMenu = 2130772018;

		public static int textAppearanceListItemSmall = 2130772029;

		public static int textAppearanceSmall = 2130772020;

		public static int textAppearanceSmallPopupMenu = 2130772019;

		public static int textColorPrimary = 2130772021;

		public static int textColorPrimaryDisableOnly = 2130772022;

		public static int textColorPrimaryInverse = 2130772023;

		public static int title = 2130772051;

		public static int titleTextStyle = 2130771991;

		public static int uiCompass = 2130771974;

		public static int uiRotateGestures = 2130771975;

		public static int uiScrollGestures = 2130771976;

		public static int uiTiltGestures = 2130771977;

		public static int uiZoomControls = 2130771978;

		public static int uiZoomGestures = 2130771979;

		public static int useViewLifecycle = 2130771980;

		public static int verticalDivider = 2130772064;

		public static int windowActionBar = 2130772041;

		public static int windowActionBarOverlay = 2130772042;

		public static int windowActionModeOverlay = 2130772043;

		public static int windowAnimationStyle = 2130772067;

		public static int windowContentOverlay = 2130772017;

		public static int windowMinWidthMajor = 2130772030;

		public static int windowMinWidthMinor = 2130772031;

		public static int windowNoTitle = 2130772040;

		public static int windowSplitActionBar = 2130772044;

		public static int zOrderOnTop = 2130771981;
	}

	public final static class bool {

		public static int ANDROID_CONFIG_force_detail_event_view = 2131427398;

		public static int ANDROID_map_multitouch = 2131427351;

		public static int CONFIG_actionbar_show_search_text = 2131427345;

		public static int CONFIG_actionbar_show_venue_list_text = 2131427356;

		public static int CONFIG_enable_about = 2131427392;

		public static int CONFIG_enable_event_search = 2131427375;

		public static int CONFIG_enable_events_favorites = 2131427376;

		public static int CONFIG_enable_favorite_syncing = 2131427400;

		public static int CONFIG_enable_favorites = 2131427391;

		public static int CONFIG_enable_index_favorites = 2131427378;

		public static int CONFIG_enable_index_search = 2131427374;

		public static int CONFIG_enable_index_tab_top_filter = 2131427349;

		public static int CONFIG_enable_notes_favorites = 2131427379;

		public static int CONFIG_enable_topfilter_event_category_events = 2131427387;

		public static int CONFIG_enable_topfilter_index_list = 2131427386;

		public static int CONFIG_enable_venue_search = 2131427373;

		public static int CONFIG_enable_venues_favorites = 2131427377;

		public static int CONFIG_filter_screen_filter_categories = 2131427384;

		public static int CONFIG_filter_screen_filter_distance = 2131427381;

		public static int CONFIG_filter_screen_filter_price = 2131427382;

		public static int CONFIG_filter_screen_filter_time_slider = 2131427380;

		public static int CONFIG_filter_screen_filter_top_filter = 2131427383;

		public static int CONFIG_force_detail_event_view = 2131427372;

		public static int CONFIG_gallery_enable_popular_toggle = 2131427389;

		public static int CONFIG_gallery_enable_rating = 2131427388;

		public static int CONFIG_multi_db_picker = 2131427390;

		public static int CONFIG_multievent_detail_header_use_thumb = 2131427395;

		public static int CONFIG_multievent_main_show_all = 2131427393;

		public static int CONFIG_multievent_main_show_banner = 2131427399;

		public static int CONFIG_multievent_main_show_recently_viewed = 2131427396;

		public static int CONFIG_multievent_main_use_all_button = 2131427394;

		public static int CONFIG_satellite_map_view = 2131427352;

		public static int CONFIG_whatson_banner_sliding = 2131427385;

		public static int abs__action_bar_embed_tabs = 2131427328;

		public static int abs__action_bar_expanded_action_views_exclusive = 2131427330;

		public static int abs__config_actionMenuItemAllCaps = 2131427332;

		public static int abs__config_allowActionMenuItemTextWithIcon = 2131427333;

		public static int abs__config_showMenuShortcutsWhenKeyboardPresent = 2131427331;

		public static int abs__split_action_bar_is_narrow = 2131427329;

		public static int actionbar_hide_search = 2131427344;

		public static int airmail_enabled = 2131427360;

		public static int app_locale_sensitive = 2131427335;

		public static int c2dm_enabled = 2131427361;

		public static int day_selector_tab_capitalize_text = 2131427369;

		public static int dayselector_tabs = 2131427346;

		public static int dualPane = 2131427338;

		public static int events_listtoday_swap_tab_layouts = 2131427364;

		public static int eventtype_details_use_custom_fragment = 2131427370;

		public static int favorite_icon_flicker = 2131427358;

		public static int favorite_sync_no_user_doc_list_of_serials = 2131427359;

		public static int file_download_interruptible = 2131427336;

		public static int fs_places_enabled = 2131427339;

		public static int gallery_upload_email_field_enabled = 2131427362;

		public static int httpUrlConnection_identity = 2131427337;

		public static int info_interstitial_video_enabled = 2131427367;

		public static int info_show_uuid = 2131427363;

		public static int livexp_banner_ad = 2131427342;

		public static int location_enabled = 2131427371;

		public static int map_overlay = 2131427355;

		public static int map_use_dayselector = 2131427354;

		public static int map_user_location_enabled = 2131427353;

		public static int resource_kv_enabled = 2131427366;

		public static int screen_xlarge = 2131427334;

		public static int settings_kv_enabled = 2131427365;

		public static int top_filter_tab_capitalize_text = 2131427368;

		public static int topfilter_colored_lines = 2131427357;

		public static int topfilters_use_custom_selector = 2131427350;

		public static int twitter_launch_external = 2131427340;

		public static int twitter_launch_external_prompt = 2131427341;

		public static int useActionBarSherlock = 2131427343;

		public static int useCalendarPicker = 2131427347;

		public static int useSwipingTopFilters = 2131427397;

		public static int useTabPageIndicator = 2131427348;
	}

	public final static class color {

		public static int abs__background_holo_dark = 2131296257;

		public static int abs__background_holo_light = 2131296258;

		public static int abs__bright_foreground_disabled_holo_dark = 2131296261;

		public static int abs__bright_foreground_disabled_holo_light = 2131296262;

		public static int abs__bright_foreground_holo_dark = 2131296259;

		public static int abs__bright_foreground_holo_light = 2131296260;

		public static int abs__bright_foreground_inverse_holo_dark = 2131296263;

		public static int abs__bright_foreground_inverse_holo_light = 2131296264;

		public static int abs__holo_blue_light = 2131296265;

		public static int abs__primary_text_disable_only_holo_dark = 2131296350;

		public static int abs__primary_text_disable_only_holo_light = 2131296351;

		public static int abs__primary_text_holo_dark = 2131296352;

		public static int abs__primary_text_holo_light = 2131296353;

		public static int actionbar_text = 2131296321;

		public static int actionbar_textColor = 2131296348;

		public static int ad_banner_background = 2131296328;

		public static int black = 2131296267;

		public static int blue = 2131296268;

		public static int blue_ics_dark = 2131296286;

		public static int blue_ics_light = 2131296285;

		public static int bottombar_bg = 2131296322;

		public static int btn_popularity_show_all_users_normal = 2131296346;

		public static int btn_popularity_show_all_users_pressed = 2131296347;

		public static int button_frame = 2131296292;

		public static int button_lo = 2131296291;

		public static int button_txt_disabled = 2131296282;

		public static int dayselector_bg = 2131296296;

		public static int default_btn_secondary_text_color = 2131296333;

		public static int default_btn_text_color = 2131296332;

		public static int default_main_bg = 2131296277;

		public static int detail_bg = 2131296301;

		public static int detail_favorite_add_bg = 2131296298;

		public static int detail_header_bg = 2131296297;

		public static int detail_header_text = 2131296299;

		public static int detail_ishighlighted_label_bg = 2131296302;

		public static int detail_type_header_text_bg = 2131296300;

		public static int discover_bg = 2131296334;

		public static int discover_btn_bg = 2131296337;

		public static int discover_buttons_bg = 2131296335;

		public static int discover_progress_bar = 2131296340;

		public static int discover_progress_bar_bg = 2131296341;

		public static int discover_top_bar_bg = 2131296336;

		public static int discover_top_filter_selected = 2131296338;

		public static int discover_top_filter_unselected = 2131296339;

		public static int divider_line = 2131296305;

		public static int divider_space_line = 2131296306;

		public static int event_row_highlight = 2131296295;

		public static int events_bg = 2131296293;

		public static int footbar_top_line = 2131296307;

		public static int footer_btn_active = 2131296287;

		public static int footer_btn_focused = 2131296289;

		public static int footer_btn_pressed = 2131296288;

		public static int footer_text_color = 2131296290;

		public static int gallery_thumb_bg = 2131296319;

		public static int gold = 2131296269;

		public static int green = 2131296271;

		public static int grey = 2131296270;

		public static int header_bg = 2131296281;

		public static int highlighted_line = 2131296284;

		public static int interstitial_bg = 2131296280;

		public static int light_grey = 2131296276;

		public static int list_fading_edge = 2131296308;

		public static int list_line_pressed = 2131296283;

		public static int livexp_gallery_thumb_bg = 2131296320;

		public static int magenta = 2131296272;

		public static int map_notification_bg = 2131296330;

		public static int map_notification_text = 2131296331;

		public static int md__defaultBackground = 2131296256;

		public static int menudrawer_bg = 2131296343;

		public static int menudrawer_divider_color = 2131296344;

		public static int menudrawer_text_color = 2131296345;

		public static int now_playing_bg = 2131296342;

		public static int red = 2131296273;

		public static int row_distance_color = 2131296327;

		public static int row_list_header_bg = 2131296323;

		public static int row_list_header_text = 2131296324;

		public static int row_section_header_text = 2131296325;

		public static int row_section_header_underline = 2131296326;

		public static int search_bar = 2131296329;

		public static int separator_line = 2131296304;

		public static int spinner_dropdown_textColor = 2131296349;

		public static int splash_bg = 2131296279;

		public static int tabbar_btn_text_shadow = 2131296303;

		public static int tabpageindicator_color = 2131296354;

		public static int tertiary_text_color = 2131296278;

		public static int topbars_header_bg = 2131296318;

		public static int topfilter_1 = 2131296310;

		public static int topfilter_2 = 2131296311;

		public static int topfilter_3 = 2131296312;

		public static int topfilter_4 = 2131296313;

		public static int topfilter_5 = 2131296314;

		public static int topfilter_6 = 2131296315;

		public static int topfilter_7 = 2131296316;

		public static int topfilter_8 = 2131296317;

		public static int topfilter_button = 2131296309;

		public static int transparent = 2131296266;

		public static int twitter_bg = 2131296294;

		public static int white = 2131296274;

		public static int yellow = 2131296275;
	}

	public final static class dimen {

		public static int abs__action_bar_default_height = 2131492865;

		public static int abs__action_bar_icon_vertical_padding = 2131492866;

		public static int abs__action_bar_subtitle_bottom_margin = 2131492870;

		public static int abs__action_bar_subtitle_text_size = 2131492868;

		public static int abs__action_bar_subtitle_top_margin = 2131492869;

		public static int abs__action_bar_title_text_size = 2131492867;

		public static int abs__action_button_min_width = 2131492871;

		public static int abs__alert_dialog_title_height = 2131492872;

		public static int abs__config_prefDialogWidth = 2131492864;

		public static int abs__dialog_min_width_major = 2131492873;

		public static int abs__dialog_min_width_minor = 2131492874;

		public static int action_button_min_width = 2131492875;

		public static int bottombar_height = 2131492883;

		public static int cell_heigh = 2131492924;

		public static int cell_margin_left = 2131492926;

		public static int cell_margin_top = 2131492925;

		public static int cell_text_size = 2131492927;

		public static int cell_width = 2131492923;

		public static int countdown_banner_height = 2131492916;

		public static int detail_header_padding = 2131492890;

		public static int detail_header_thumb_padding = 2131492891;

		public static int detail_header_thumb_paddingShadow = 2131492892;

		public static int detail_header_wide_margin = 2131492898;

		public static int detail_notes_height = 2131492900;

		public static int detail_row_padding_left = 2131492897;

		public static int detail_separator_padding = 2131492896;

		public static int detail_thumb_bg = 2131492893;

		public static int detail_type_header_padding = 2131492899;

		public static int detail_wide_picture_bg_height = 2131492894;

		public static int detail_wide_picture_bg_width = 2131492895;

		public static int details_map_height = 2131492920;

		public static int discover_buttons_padding_bottom = 2131492919;

		public static int discover_padding_list = 2131492917;

		public static int discover_top_filter = 2131492918;

		public static int event_category_row_thumb_height = 2131492887;

		public static int event_row_color_height = 2131492886;

		public static int event_row_thumb_height = 2131492884;

		public static int event_row_thumb_quick_play_play_height = 2131492885;

		public static int event_type_row_color_height = 2131492888;

		public static int footer_text_size = 2131492889;

		public static int gallery_header_thumb_col_height = 2131492914;

		public static int gallery_header_thumb_col_width = 2131492913;

		public static int gallery_header_thumb_hor_spacing = 2131492915;

		public static int gallery_preview_col_height = 2131492910;

		public static int gallery_preview_col_width = 2131492909;

		public static int gallery_preview_hor_spacing = 2131492912;

		public static int gallery_preview_vert_spacing = 2131492911;

		public static int header_button_width = 2131492881;

		public static int header_height = 2131492880;

		public static int info_thumb = 2131492901;

		public static int livexp_live_image_height = 2131492907;

		public static int livexp_live_image_width = 2131492908;

		public static int livexp_live_imagecontainer_height = 2131492906;

		public static int map_balloon_height = 2131492902;

		public static int map_balloon_height_inside = 2131492903;

		public static int map_text_line1 = 2131492904;

		public static int map_text_line2 = 2131492905;

		public static int match_parent = 2131492876;

		public static int padding = 2131492878;

		public static int row_content_height = 2131492882;

		public static int row_right_padding = 2131492879;

		public static int week_left_margin = 2131492922;

		public static int week_top_margin = 2131492921;

		public static int wrap_content = 2131492877;
	}

	public final static class drawable {

		public static int abs__ab_bottom_solid_dark_holo = 2130837504;

		public static int abs__ab_bottom_solid_inverse_holo = 2130837505;

		public static int abs__ab_bottom_solid_light_holo = 2130837506;

		public static int abs__ab_bottom_transparent_dark_holo = 2130837507;

		public static int abs__ab_bottom_transparent_light_holo = 2130837508;

		public static int abs__ab_share_pack_holo_dark = 2130837509;

		public static int abs__ab_share_pack_holo_light = 2130837510;

		public static int abs__ab_solid_dark_holo = 2130837511;

		public static int abs__ab_solid_light_holo = 2130837512;

		public static int abs__ab_solid_shadow_holo = 2130837513;

		public static int abs__ab_stacked_solid_dark_holo = 2130837514;

		public static int abs__ab_stacked_solid_light_holo = 2130837515;

		public static int abs__ab_stacked_transparent_dark_holo = 2130837516;

		public static int abs__ab_stacked_transparent_light_holo = 2130837517;

		public static int abs__ab_transparent_dark_holo = 2130837518;

		public static int abs__ab_transparent_light_holo = 2130837519;

		public static int abs__activated_background_holo_dark = 2130837520;

		public static int abs__activated_background_holo_light = 2130837521;

		public static int abs__btn_cab_done_default_holo_dark = 2130837522;

		public static int abs__btn_cab_done_default_holo_light = 2130837523;

		public static int abs__btn_cab_done_focused_holo_dark = 2130837524;

		public static int abs__btn_cab_done_focused_holo_light = 2130837525;

		public static int abs__btn_cab_done_holo_dark = 2130837526;

		public static int abs__btn_cab_done_holo_light = 2130837527;

		public static int abs__btn_cab_done_pressed_holo_dark = 2130837528;

		public static int abs__btn_cab_done_pressed_holo_light = 2130837529;

		public static int abs__cab_background_bottom_holo_dark = 2130837530;

		public static int abs__cab_background_bottom_holo_light = 2130837531;

		public static int abs__cab_background_top_holo_dark = 2130837532;

		public static int abs__cab_background_top_holo_light = 2130837533;

		public static int abs__dialog_full_holo_dark = 2130837534;

		public static int abs__dialog_full_holo_light = 2130837535;

		public static int abs__ic_ab_back_holo_dark = 2130837536;

		public static int abs__ic_ab_back_holo_light = 2130837537;

		public static int abs__ic_cab_done_holo_dark = 2130837538;

		public static int abs__ic_cab_done_holo_light = 2130837539;

		public static int abs__ic_menu_moreoverflow_holo_dark = 2130837540;

		public static int abs__ic_menu_moreoverflow_holo_light = 2130837541;

		public static int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837542;

		public static int abs__ic_menu_moreoverflow_normal_holo_light = 2130837543;

		public static int abs__ic_menu_share_holo_dark = 2130837544;

		public static int abs__ic_menu_share_holo_light = 2130837545;

		public static int abs__item_background_holo_dark = 2130837546;

		public static int abs__item_background_holo_light = 2130837547;

		public static int abs__list_activated_holo = 2130837548;

		public static int abs__list_divider_holo_dark = 2130837549;

		public static int abs__list_divider_holo_light = 2130837550;

		public static int abs__list_focused_holo = 2130837551;

		public static int abs__list_longpressed_holo = 2130837552;

		public static int abs__list_pressed_holo_dark = 2130837553;

		public static int abs__list_pressed_holo_light = 2130837554;

		public static int abs__list_selector_background_transition_holo_dark = 2130837555;

		public static int abs__list_selector_background_transition_holo_light = 2130837556;

		public static int abs__list_selector_disabled_holo_dark = 2130837557;

		public static int abs__list_selector_disabled_holo_light = 2130837558;

		public static int abs__list_selector_holo_dark = 2130837559;

		public static int abs__list_selector_holo_light = 2130837560;

		public static int abs__menu_dropdown_panel_holo_dark = 2130837561;

		public static int abs__menu_dropdown_panel_holo_light = 2130837562;

		public static int abs__progress_bg_holo_dark = 2130837563;

		public static int abs__progress_bg_holo_light = 2130837564;

		public static int abs__progress_horizontal_holo_dark = 2130837565;

		public static int abs__progress_horizontal_holo_light = 2130837566;

		public static int abs__progress_medium_holo = 2130837567;

		public static int abs__progress_primary_holo_dark = 2130837568;

		public static int abs__progress_primary_holo_light = 2130837569;

		public static int abs__progress_secondary_holo_dark = 2130837570;

		public static int abs__progress_secondary_holo_light = 2130837571;

		public static int abs__spinner_48_inner_holo = 2130837572;

		public static int abs__spinner_48_outer_holo = 2130837573;

		public static int abs__spinner_ab_default_holo_dark = 2130837574;

		public static int abs__spinner_ab_default_holo_light = 2130837575;

		public static int abs__spinner_ab_disabled_holo_dark = 2130837576;

		public static int abs__spinner_ab_disabled_holo_light = 2130837577;

		public static int abs__spinner_ab_focused_holo_dark = 2130837578;

		public static int abs__spinner_ab_focused_holo_light = 2130837579;

		public static int abs__spinner_ab_holo_dark = 2130837580;

		public static int abs__spinner_ab_holo_light = 2130837581;

		public static int abs__spinner_ab_pressed_holo_dark = 2130837582;

		public static int abs__spinner_ab_pressed_holo_light = 2130837583;

		public static int abs__tab_indicator_ab_holo = 2130837584;

		public static int abs__tab_selected_focused_holo = 2130837585;

		public static int abs__tab_selected_holo = 2130837586;

		public static int abs__tab_selected_pressed_holo = 2130837587;

		public static int abs__tab_unselected_pressed_holo = 2130837588;

		public static int add_pin = 2130837589;

		public static int add_pin2 = 2130837590;

		public static int add_pin3 = 2130837591;

		public static int add_pin4 = 2130837592;

		public static int add_pin5 = 2130837593;

		public static int addicon = 2130837594;

		public static int addphoto_placeholder = 2130837595;

		public static int app_icon = 2130837596;

		public static int aurasma_grey_icon = 2130837597;

		public static int aurasma_icon = 2130837598;

		public static int background_gallery_infobar = 2130837599;

		public static int background_grey_rounded = 2130837600;

		public static int balloon = 2130837601;

		public static int balloon_normal = 2130837602;

		public static int balloon_pressed = 2130837603;

		public static int bg_menudrawer_pressed = 2130837604;

		public static int bg_rounded_social = 2130837605;

		public static int border = 2130837606;

		public static int bottombar_bg = 2130837607;

		public static int btn_cancel_default = 2130837608;

		public static int btn_cancel_default_normal = 2130837609;

		public static int btn_cancel_default_normal_disable = 2130837610;

		public static int btn_cancel_default_pressed = 2130837611;

		public static int btn_cancel_default_selected = 2130837612;

		public static int btn_change_date = 2130837613;

		public static int btn_change_date_normal = 2130837614;

		public static int btn_change_date_pressed = 2130837615;

		public static int btn_change_filter = 2130837616;

		public static int btn_change_filter_normal = 2130837617;

		public static int btn_change_filter_pressed = 2130837618;

		public static int btn_check_holo_dark = 2130837619;

		public static int btn_check_off_holo_dark = 2130837620;

		public static int btn_check_on_holo_dark = 2130837621;

		public static int btn_default = 2130837622;

		public static int btn_default_active = 2130837623;

		public static int btn_default_normal = 2130837624;

		public static int btn_default_normal_disable = 2130837625;

		public static int btn_default_pressed = 2130837626;

		public static int btn_default_secondary = 2130837627;

		public static int btn_default_secondary_normal = 2130837628;

		public static int btn_default_secondary_normal_disable = 2130837629;

		public static int btn_default_secondary_pressed = 2130837630;

		public static int btn_default_secondary_selected = 2130837631;

		public static int btn_default_selected = 2130837632;

		public static int btn_default_transparent = 2130837633;

		public static int btn_default_transparent_bg_selector = 2130837634;

		public static int btn_default_white = 2130837635;

		public static int btn_default_whitebg = 2130837636;

		public static int btn_favorite = 2130837637;

		public static int btn_favorite_normal = 2130837638;

		public static int btn_favorite_on = 2130837639;

		public static int btn_map_contract = 2130837640;

		public static int btn_map_expand = 2130837641;

		public static int btn_popularity_show_all_users = 2130837642;

		public static int btn_register = 2130837643;

		public static int btn_reminder = 2130837644;

		public static int btn_square = 2130837645;

		public static int btn_square_normal = 2130837646;

		public static int btn_square_pressed = 2130837647;

		public static int btn_square_selected = 2130837648;

		public static int btn_top_bar = 2130837649;

		public static int btn_top_bar_active = 2130837650;

		public static int btn_top_bar_normal = 2130837651;

		public static int btn_top_bar_normal_disable = 2130837652;

		public static int btn_top_bar_pressed = 2130837653;

		public static int btn_top_bar_selected = 2130837654;

		public static int btn_zoom_down = 2130837655;

		public static int btn_zoom_down_disabled = 2130837656;

		public static int btn_zoom_down_disabled_focused = 2130837657;

		public static int btn_zoom_down_normal = 2130837658;

		public static int btn_zoom_down_pressed = 2130837659;

		public static int btn_zoom_down_selected = 2130837660;

		public static int btn_zoom_up = 2130837661;

		public static int btn_zoom_up_disabled = 2130837662;

		public static int btn_zoom_up_disabled_focused = 2130837663;

		public static int btn_zoom_up_normal = 2130837664;

		public static int btn_zoom_up_pressed = 2130837665;

		public static int btn_zoom_up_selected = 2130837666;

		public static int button_cell_reminder_off = 2130837667;

		public static int button_cell_reminder_on = 2130837668;

		public static int button_login_default = 2130837669;

		public static int button_login_disabled = 2130837670;

		public static int button_update = 2130837671;

		public static int button_update_normal = 2130837672;

		public static int button_update_pressed = 2130837673;

		public static int button_update_selected = 2130837674;

		public static int calendar_background = 2130837675;

		public static int calendar_today_circle = 2130837676;

		public static int calendar_week = 2130837677;

		public static int calendarbutton_daynext_selector = 2130837678;

		public static int calendarbutton_dayprev_selector = 2130837679;

		public static int calendarbutton_icon = 2130837680;

		public static int checkmark_applyall = 2130837681;

		public static int checkmark_green = 2130837682;

		public static int checkmark_regular = 2130837683;

		public static int circular_progress = 2130837684;

		public static int clear_button = 2130837685;

		public static int close = 2130837686;

		public static int custom_tab_indicator = 2130837687;

		public static int custom_tab_indicator_blue = 2130837688;

		public static int custom_tab_indicator_blue_selected = 2130837689;

		public static int custom_tab_indicator_blue_selected_focused = 2130837690;

		public static int custom_tab_indicator_blue_selected_pressed = 2130837691;

		public static int custom_tab_indicator_blue_unselected = 2130837692;

		public static int custom_tab_indicator_blue_unselected_focused = 2130837693;

		public static int custom_tab_indicator_blue_unselected_pressed = 2130837694;

		public static int custom_tab_indicator_red = 2130837695;

		public static int custom_tab_indicator_red_selected = 2130837696;

		public static int custom_tab_indicator_red_selected_focused = 2130837697;

		public static int custom_tab_indicator_red_selected_pressed = 2130837698;

		public static int custom_tab_indicator_red_unselected = 2130837699;

		public static int custom_tab_indicator_red_unselected_focused = 2130837700;

		public static int custom_tab_indicator_red_unselected_pressed = 2130837701;

		public static int custom_tab_indicator_selected = 2130837702;

		public static int custom_tab_indicator_selected_focused = 2130837703;

		public static int custom_tab_indicator_selected_pressed = 2130837704;

		public static int custom_tab_indicator_unselected = 2130837705;

		public static int custom_tab_indicator_unselected_focused = 2130837706;

		public static int custom_tab_indicator_unselected_pressed = 2130837707;

		public static int darkgradientunder = 2130837708;

		public static int day_bg = 2130837709;

		public static int day_next = 2130837710;

		public static int day_next_disabled = 2130837711;

		public static int day_prev = 2130837712;

		public static int day_prev_disabled = 2130837713;

		public static int daycalendar = 2130837714;

		public static int detail_header_text_bg = 2130837715;

		public static int detail_line = 2130837716;

		public static int detail_thumb_bg = 2130837717;

		public static int detail_venue_label_bg = 2130837718;

		public static int discover_btn_favorite_normal = 2130837719;

		public static int discover_btn_favorite_on = 2130837720;

		public static int discover_launch_sched_off = 2130837721;

		public static int discover_launch_sched_on = 2130837722;

		public static int discover_now_playing_play = 2130837723;

		public static int discover_open_detail = 2130837724;

		public static int discover_open_detail_arrow = 2130837725;

		public static int discover_place_holder = 2130837726;

		public static int discover_progress_bar = 2130837727;

		public static int discover_quick_play_music = 2130837728;

		public static int discover_quick_play_music_normal = 2130837729;

		public static int discover_quick_play_music_pressed = 2130837730;

		public static int discover_quick_play_video = 2130837731;

		public static int discover_quick_play_video_normal = 2130837732;

		public static int discover_quick_play_video_pressed = 2130837733;

		public static int discover_title_overlay_bg = 2130837734;

		public static int email_icon = 2130837735;

		public static int enlarge = 2130837736;

		public static int event_row_bg = 2130837737;

		public static int event_type_row_bg = 2130837738;

		public static int facebook_icon = 2130837739;

		public static int facebook_post = 2130837740;

		public static int favouritestar_grey = 2130837741;

		public static int feedback = 2130837742;

		public static int film = 2130837743;

		public static int footer_3dots = 2130837744;

		public static int footer_abclist = 2130837745;

		public static int footer_artists = 2130837746;

		public static int footer_attendees = 2130837747;

		public static int footer_camera = 2130837748;

		public static int footer_cameratwitter = 2130837749;

		public static int footer_discover = 2130837750;

		public static int footer_event_types = 2130837751;

		public static int footer_events = 2130837752;

		public static int footer_events2 = 2130837753;

		public static int footer_favorites = 2130837754;

		public static int footer_favorites_new = 2130837755;

		public static int footer_foldedmap = 2130837756;

		public static int footer_info = 2130837757;

		public static int footer_info_light = 2130837758;

		public static int footer_live = 2130837759;

		public static int footer_personexcited = 2130837760;

		public static int footer_places = 2130837761;

		public static int footer_preferences = 2130837762;

		public static int footer_settings = 2130837763;

		public static int footer_share = 2130837764;

		public static int footer_tab = 2130837765;

		public static int footer_tab_active = 2130837766;

		public static int footer_tabbar_bg = 2130837767;

		public static int footer_venues = 2130837768;

		public static int footer_venues1 = 2130837769;

		public static int footer_videos = 2130837770;

		public static int foursquare_icon_grey = 2130837771;

		public static int foursquareicon = 2130837772;

		public static int foursquarelogo = 2130837773;

		public static int fullscreenback = 2130837774;

		public static int google_plus_post = 2130837775;

		public static int header_update_landscape = 2130837776;

		public static int header_update_portrait = 2130837777;

		public static int hp_icon = 2130837778;

		public static int ic_action_share = 2130837779;

		public static int ic_addphoto = 2130837780;

		public static int ic_alarmreminder = 2130837781;

		public static int ic_btn_search = 2130837782;

		public static int ic_camera = 2130837783;

		public static int ic_checked = 2130837784;

		public static int ic_checkin_green = 2130837785;

		public static int ic_checkin_grey = 2130837786;

		public static int ic_close_search = 2130837787;

		public static int ic_dialog_map = 2130837788;

		public static int ic_download = 2130837789;

		public static int ic_download_completed = 2130837790;

		public static int ic_faq = 2130837791;

		public static int ic_filters_off = 2130837792;

		public static int ic_filters_on = 2130837793;

		public static int ic_foldedmap = 2130837794;

		public static int ic_foldedmap2 = 2130837795;

		public static int ic_forward_black = 2130837796;

		public static int ic_forward_white = 2130837797;

		public static int ic_friend = 2130837798;

		public static int ic_friends_count = 2130837799;

		public static int ic_google_plus = 2130837800;

		public static int ic_help = 2130837801;

		public static int ic_locateme = 2130837802;

		public static int ic_locateme_colour = 2130837803;

		public static int ic_login = 2130837804;

		public static int ic_loginhelp_dark = 2130837805;

		public static int ic_loginsignup_dark = 2130837806;

		public static int ic_logout = 2130837807;

		public static int ic_mail = 2130837808;

		public static int ic_mail_read = 2130837809;

		public static int ic_mail_unread = 2130837810;

		public static int ic_mapsfloorplans = 2130837811;

		public static int ic_menu_allfriends = 2130837812;

		public static int ic_menu_call = 2130837813;

		public static int ic_menu_compose = 2130837814;

		public static int ic_menu_direction3 = 2130837815;

		public static int ic_menu_directions = 2130837816;

		public static int ic_menu_share = 2130837817;

		public static int ic_menu_sort_alphabetically = 2130837818;

		public static int ic_multievent_about = 2130837819;

		public static int ic_photos = 2130837820;

		public static int ic_places = 2130837821;

		public static int ic_play = 2130837822;

		public static int ic_play_disabled = 2130837823;

		public static int ic_radio = 2130837824;

		public static int ic_rate = 2130837825;

		public static int ic_row_right = 2130837826;

		public static int ic_scavenger_hunt_venue = 2130837827;

		public static int ic_scavenger_hunt_venue_disabled = 2130837828;

		public static int ic_schedule = 2130837829;

		public static int ic_search = 2130837830;

		public static int ic_share_my_sched_off = 2130837831;

		public static int ic_share_my_sched_on = 2130837832;

		public static int ic_social_about = 2130837833;

		public static int ic_social_facebook = 2130837834;

		public static int ic_social_linkedin = 2130837835;

		public static int ic_social_notifications = 2130837836;

		public static int ic_social_rss = 2130837837;

		public static int ic_social_twitter = 2130837838;

		public static int ic_social_youtube = 2130837839;

		public static int ic_store = 2130837840;

		public static int ic_sync = 2130837841;

		public static int ic_sync2 = 2130837842;

		public static int ic_sync_animate = 2130837843;

		public static int ic_unchecked = 2130837844;

		public static int info = 2130837845;

		public static int info_res_info_logo = 2130837846;

		public static int label_bg = 2130837847;

		public static int list_item_bg = 2130837848;

		public static int list_line_bg = 2130837849;

		public static int livexp_header_ad = 2130837850;

		public static int livexp_placeholder = 2130837851;

		public static int mainschedulebanner = 2130837852;

		public static int mapbubble_settings = 2130837853;

		public static int mappin_car = 2130837854;

		public static int mappin_tent = 2130837855;

		public static int mapquestlogo = 2130837856;

		public static int menu_arrow = 2130837857;

		public static int menudrawer_banner = 2130837858;

		public static int menudrawer_home_icon = 2130837859;

		public static int menudrawer_home_icon_normal = 2130837860;

		public static int menudrawer_home_icon_pressed = 2130837861;

		public static int menudrawer_home_logo = 2130837862;

		public static int menudrawer_seperator = 2130837863;

		public static int menudrawer_title_icon = 2130837864;

		public static int menudrawer_title_icon_disabled = 2130837865;

		public static int menudrawer_title_icon_new = 2130837866;

		public static int menudrawer_title_icon_new_normal = 2130837867;

		public static int menudrawer_title_icon_new_pressed = 2130837868;

		public static int menudrawer_title_icon_normal = 2130837869;

		public static int menudrawer_title_icon_pressed = 2130837870;

		public static int multievent_header = 2130837871;

		public static int multievent_icon = 2130837872;

		public static int mylocation = 2130837873;

		public static int noeventslisted = 2130837874;

		public static int now_playing_close = 2130837875;

		public static int now_playing_pause = 2130837876;

		public static int open_browser = 2130837877;

		public static int photos_icon = 2130837878;

		public static int pin_checkedin = 2130837879;

		public static int pin_default = 2130837880;

		public static int pin_default_focus = 2130837881;

		public static int pin_me = 2130837882;

		public static int pin_mypin = 2130837883;

		public static int pin_unchecked = 2130837884;

		public static int placeholder_generic = 2130837885;

		public static int placeholder_generic_event = 2130837886;

		public static int placeholder_generic_index = 2130837887;

		public static int placeholder_generic_venue = 2130837888;

		public static int placeholders_details_generic = 2130837889;

		public static int play = 2130837890;

		public static int play_btn = 2130837891;

		public static int playing_music_btn = 2130837892;

		public static int powered_by_thumb = 2130837893;

		public static int poweredbyxomo = 2130837894;

		public static int poweredbyxomo_bg = 2130837895;

		public static int progress_0 = 2130837896;

		public static int progress_0_white = 2130837897;

		public static int progress_1 = 2130837898;

		public static int progress_1_white = 2130837899;

		public static int progress_2 = 2130837900;

		public static int progress_2_white = 2130837901;

		public static int progress_3 = 2130837902;

		public static int progress_3_white = 2130837903;

		public static int progress_4 = 2130837904;

		public static int progress_4_white = 2130837905;

		public static int progress_5 = 2130837906;

		public static int progress_5_white = 2130837907;

		public static int progress_6 = 2130837908;

		public static int progress_6_white = 2130837909;

		public static int progress_7 = 2130837910;

		public static int progress_7_white = 2130837911;

		public static int progress_small_00 = 2130837912;

		public static int progress_small_black = 2130837913;

		public static int progress_small_black_0 = 2130837914;

		public static int progress_small_black_1 = 2130837915;

		public static int progress_small_black_10 = 2130837916;

		public static int progress_small_black_11 = 2130837917;

		public static int progress_small_black_2 = 2130837918;

		public static int progress_small_black_3 = 2130837919;

		public static int progress_small_black_4 = 2130837920;

		public static int progress_small_black_5 = 2130837921;

		public static int progress_small_black_6 = 2130837922;

		public static int progress_small_black_7 = 2130837923;

		public static int progress_small_black_8 = 2130837924;

		public static int progress_small_black_9 = 2130837925;

		public static int progress_small_white = 2130837926;

		public static int progress_small_white_0 = 2130837927;

		public static int progress_small_white_1 = 2130837928;

		public static int progress_small_white_10 = 2130837929;

		public static int progress_small_white_11 = 2130837930;

		public static int progress_small_white_2 = 2130837931;

		public static int progress_small_white_3 = 2130837932;

		public static int progress_small_white_4 = 2130837933;

		public static int progress_small_white_5 = 2130837934;

		public static int progress_small_white_6 = 2130837935;

		public static int progress_small_white_7 = 2130837936;

		public static int progress_small_white_8 = 2130837937;

		public static int progress_small_white_9 = 2130837938;

		public static int quick_play_thumb = 2130837939;

		public static int ratethisapp = 2130837940;

		public static int rating_star_grey = 2130837941;

		public static int rating_star_yellow_full = 2130837942;

		public static int rating_star_yellow_half = 2130837943;

		public static int ratingbar_yellow = 2130837944;

		public static int row_arrow = 2130837945;

		public static int rule = 2130837946;

		public static int scrubber_control_disabled_holo = 2130837947;

		public static int scrubber_control_focused_holo = 2130837948;

		public static int scrubber_control_normal_holo = 2130837949;

		public static int scrubber_control_pressed_holo = 2130837950;

		public static int scrubber_control_selector_holo = 2130837951;

		public static int search_bg = 2130837952;

		public static int seek_thumb_normal = 2130837953;

		public static int seek_thumb_pressed = 2130837954;

		public static int selector_row_menu_drawer = 2130837955;

		public static int share = 2130837956;

		public static int share_my_sched_activate = 2130837957;

		public static int share_my_sched_facebook = 2130837958;

		public static int showall_downarrow = 2130837959;

		public static int showall_uparrow = 2130837960;

		public static int showmore = 2130837961;

		public static int sms = 2130837962;

		public static int social_banner = 2130837963;

		public static int spinner_background = 2130837964;

		public static int spinner_default = 2130837965;

		public static int spinner_disabled = 2130837966;

		public static int spinner_focused = 2130837967;

		public static int spinner_pressed = 2130837968;

		public static int splash_xomo = 2130837969;

		public static int star_rate_off = 2130837970;

		public static int star_rate_on = 2130837971;

		public static int status_declined = 2130837972;

		public static int status_registered = 2130837973;

		public static int sxsocial_icon = 2130837974;

		public static int syncmessage = 2130837975;

		public static int tabbar_bg = 2130837976;

		public static int tabbar_btn_center = 2130837977;

		public static int tabbar_btn_center_disabled = 2130837978;

		public static int tabbar_btn_center_focused = 2130837979;

		public static int tabbar_btn_center_normal = 2130837980;

		public static int tabbar_btn_center_pressed = 2130837981;

		public static int tabbar_btn_left = 2130837982;

		public static int tabbar_btn_left_disabled = 2130837983;

		public static int tabbar_btn_left_focused = 2130837984;

		public static int tabbar_btn_left_normal = 2130837985;

		public static int tabbar_btn_left_pressed = 2130837986;

		public static int tabbar_btn_right = 2130837987;

		public static int tabbar_btn_right_disabled = 2130837988;

		public static int tabbar_btn_right_focused = 2130837989;

		public static int tabbar_btn_right_normal = 2130837990;

		public static int tabbar_btn_right_pressed = 2130837991;

		public static int tabs_tab = 2130837992;

		public static int tabs_tab_disabled = 2130837993;

		public static int tabs_tab_focused = 2130837994;

		public static int tabs_tab_normal = 2130837995;

		public static int tabs_tab_pressed = 2130837996;

		public static int tell_a_friend2 = 2130837997;

		public static int tellafriend = 2130837998;

		public static int ticket_icon = 2130837999;

		public static int tickets = 2130838000;

		public static int title = 2130838001;

		public static int title2 = 2130838002;

		public static int title_animate = 2130838003;

		public static int title_bg = 2130838004;

		public static int title_icon = 2130838005;

		public static int title_normal = 2130838006;

		public static int title_pressed = 2130838007;

		public static int tooltip_bubble_bottom_center = 2130838008;

		public static int tooltip_bubble_top_left_gold = 2130838009;

		public static int tooltip_bubble_top_left_grey = 2130838010;

		public static int tooltip_bubble_top_right_gold = 2130838011;

		public static int tooltip_bubble_top_right_grey = 2130838012;

		public static int tooltip_bubble_top_rigth = 2130838013;

		public static int topfilters_custom_selector_center = 2130838038;

		public static int topfilters_custom_selector_left = 2130838037;

		public static int topfilters_custom_selector_right = 2130838039;

		public static int tradeshow_map = 2130838014;

		public static int tradeshow_map_small = 2130838015;

		public static int transparent_button = 2130838016;

		public static int twitter_bird = 2130838017;

		public static int twitter_icon = 2130838018;

		public static int twitter_post = 2130838019;

		public static int twitter_title = 2130838020;

		public static int venue_row_bg = 2130838021;

		public static int visit_twitter = 2130838022;

		public static int visit_website = 2130838023;

		public static int visitwebsite = 2130838024;

		public static int visitwebsite_disabled = 2130838025;

		public static int vpi__tab_selected_focused_holo = 2130838026;

		public static int vpi__tab_selected_holo = 2130838027;

		public static int vpi__tab_selected_pressed_holo = 2130838028;

		public static int vpi__tab_unselected_focused_holo = 2130838029;

		public static int vpi__tab_unselected_holo = 2130838030;

		public static int vpi__tab_unselected_pressed_holo = 2130838031;

		public static int vpi_tab = 2130838032;

		public static int warning_yellow = 2130838033;

		public static int wide_header_play = 2130838034;

		public static int zoom_in = 2130838035;

		public static int zoom_out = 2130838036;
	}

	public final static class id {

		public static int LinearLayout01 = 2131165308;

		public static int about_listview = 2131165328;

		public static int about_picture = 2131165327;

		public static int abs__action_bar = 2131165231;

		public static int abs__action_bar_container = 2131165230;

		public static int abs__action_bar_subtitle = 2131165214;

		public static int abs__action_bar_title = 2131165213;

		public static int abs__action_context_bar = 2131165232;

		public static int abs__action_menu_divider = 2131165203;

		public static int abs__action_menu_presenter = 2131165204;

		public static int abs__action_mode_bar = 2131165235;

		public static int abs__action_mode_bar_stub = 2131165234;

		public static int abs__action_mode_close_button = 2131165217;

		public static int abs__activity_chooser_view_content = 2131165218;

		public static int abs__checkbox = 2131165227;

		public static int abs__content = 2131165226;

		public static int abs__default_activity_button = 2131165221;

		public static int abs__expand_activities_button = 2131165219;

		public static int abs__home = 2131165201;

		public static int abs__icon = 2131165223;

		public static int abs__image = 2131165220;

		public static int abs__imageButton = 2131165215;

		public static int abs__list_item = 2131165222;

		public static int abs__progress_circular = 2131165205;

		public static int abs__progress_horizontal = 2131165206;

		public static int abs__radio = 2131165229;

		public static int abs__shortcut = 2131165228;

		public static int abs__split_action_bar = 2131165233;

		public static int abs__textButton = 2131165216;

		public static int abs__title = 2131165224;

		public static int abs__titleDivider = 2131165225;

		public static int abs__up = 2131165202;

		public static int account = 2131165236;

		public static int accountList = 2131165237;

		public static int account_help = 2131165337;

		public static int actionLayout = 2131165402;

		public static int action_bar_icon = 2131165273;

		public static int action_bar_title = 2131165274;

		public static int action_button = 2131165614;

		public static int actionsLabel = 2131165375;

		public static int activityList = 2131165603;

		public static int add_fav = 2131165277;

		public static int add_fav_btn = 2131165278;

		public static int add_fav_text = 2131165279;

		public static int add_to_myschedule_btn = 2131165414;

		public static int add_to_myschedule_txt = 2131165415;

		public static int address = 2131165505;

		public static int addressLabel = 2131165527;

		public static int address_label = 2131165504;

		public static int applyBtn = 2131165413;

		public static int apply_btn = 2131165244;

		public static int arrow = 2131165656;

		public static int author = 2131165453;

		public static int averageRatingBar = 2131165458;

		public static int avgRatingBlock = 2131165456;

		public static int azimov_notification_layout = 2131165238;

		public static int azimov_notification_progress = 2131165240;

		public static int azimov_notification_text = 2131165239;

		public static int background = 2131165339;

		public static int banner_ad = 2131165433;

		public static int bottombar2buttons = 2131165241;

		public static int button_agree = 2131165649;

		public static int button_disagree = 2131165648;

		public static int calendar = 2131165248;

		public static int call_btn = 2131165511;

		public static int cancelButton = 2131165446;

		public static int categoriesContainer = 2131165388;

		public static int categoriesLabel = 2131165387;

		public static int category = 2131165423;

		public static int category_header = 2131165352;

		public static int change_date = 2131165294;

		public static int change_filter = 2131165295;

		public static int checkInButton = 2131165447;

		public static int checkInButtons = 2131165445;

		public static int checkInMessage = 2131165444;

		public static int checkinLayout = 2131165440;

		public static int checkmark = 2131165249;

		public static int circular_progress = 2131165250;

		public static int clear_btn = 2131165242;

		public static int collapsible_edittext = 2131165251;

		public static int confCodeLayout = 2131165641;

		public static int confirmationCodelabel = 2131165643;

		public static int connect_facebook = 2131165488;

		public static int container = 2131165583;

		public static int content = 2131165403;

		public static int content_description = 2131165516;

		public static int content_header = 2131165531;

		public static int content_header_before_map = 2131165513;

		public static int content_layout = 2131165616;

		public static int content_lines = 2131165617;

		public static int contextActions = 2131165376;

		public static int contextActionsLabel = 2131165523;

		public static int count = 2131165622;

		public static int counter = 2131165340;

		public static int customViewContainer = 2131165330;

		public static int date = 2131165253;

		public static int day_bar = 2131165345;

		public static int day_date_btn = 2131165347;

		public static int day_date_txt = 2131165348;

		public static int day_next = 2131165349;

		public static int day_prev = 2131165346;

		public static int day_row = 2131165252;

		public static int days = 2131165341;

		public static int description = 2131165283;

		public static int descriptionLabel = 2131165368;

		public static int descriptionText = 2131165369;

		public static int description_text = 2131165284;

		public static int detail = 2131165425;

		public static int detail_ishighlighted_label = 2131165353;

		public static int detail_item_title = 2131165632;

		public static int detail_tabs = 2131165426;

		public static int detail_thumb_bg = 2131165255;

		public static int detail_type_separator1 = 2131165416;

		public static int detail_type_separator2 = 2131165422;

		public static int detail_wide_picture = 2131165262;

		public static int detail_wide_picture_bg = 2131165261;

		public static int details = 2131165357;

		public static int details_bg = 2131165272;

		public static int details_image = 2131165285;

		public static int details_map_layout = 2131165268;

		public static int details_play_btn = 2131165286;

		public static int directions_btn = 2131165506;

		public static int disableHome = 2131165200;

		public static int discover_crouton_button = 2131165275;

		public static int discover_description_buttons = 2131165276;

		public static int discover_top_filters = 2131165292;

		public static int distance = 2131165615;

		public static int divider = 2131165300;

		public static int documentsContainer = 2131165395;

		public static int documentsLabel = 2131165394;

		public static int emailLabel = 2131165471;

		public static int emailTxt = 2131165472;

		public static int empty_layout = 2131165590;

		public static int empty_picture = 2131165307;

		public static int empty_text = 2131165571;

		public static int empty_whatson = 2131165293;

		public static int event = 2131165351;

		public static int event_color = 2131165549;

		public static int event_date = 2131165657;

		public static int event_distance = 2131165554;

		public static int event_friends_count = 2131165557;

		public static int event_friends_count_number = 2131165558;

		public static int event_header = 2131165301;

		public static int event_registration = 2131165552;

		public static int event_row = 2131165299;

		public static int event_row_header_layout = 2131165313;

		public static int event_type_color = 2131165561;

		public static int event_type_header = 2131165562;

		public static int event_type_row = 2131165560;

		public static int eventsList = 2131165529;

		public static int eventsListLabel = 2131165528;

		public static int expandBtn = 2131165312;

		public static int expandDescriptionBtn = 2131165370;

		public static int export_all_notes_btn = 2131165430;

		public static int extra_button = 2131165591;

		public static int favorite = 2131165302;

		public static int favoriteIndex = 2131165355;

		public static int favoriteVenue = 2131165515;

		public static int favorite_separator = 2131165303;

		public static int favourite = 2131165654;

		public static int favourite_layout = 2131165314;

		public static int fbCheckinContainer = 2131165382;

		public static int fbCheckinLabel = 2131165381;

		public static int feedbackEditText = 2131165323;

		public static int feedback_layout = 2131165396;

		public static int feedback_title = 2131165324;

		public static int feedbacksLabel = 2131165397;

		public static int filmStatusBoard = 2131165359;

		public static int filmStatusBoardText = 2131165360;

		public static int filter = 2131165503;

		public static int filters_page = 2131165325;

		public static int footer = 2131165434;

		public static int footer_1 = 2131165435;

		public static int footer_2 = 2131165436;

		public static int footer_3 = 2131165437;

		public static int footer_4 = 2131165438;

		public static int footer_5 = 2131165439;

		public static int footer_ad = 2131165565;

		public static int forgotPassword = 2131165647;

		public static int framelayout = 2131165548;

		public static int friendsContainer = 2131165378;

		public static int friendsLabel = 2131165377;

		public static int fsCheckinContainer = 2131165384;

		public static int fsCheckinLabel = 2131165383;

		public static int fsIcon = 2131165442;

		public static int fullImage = 2131165454;

		public static int gallery = 2131165480;

		public static int gallery_thumb_center = 2131165545;

		public static int gallery_thumb_left = 2131165544;

		public static int gallery_thumb_right = 2131165546;

		public static int genericRatingBar = 2131165547;

		public static int generic_image_item = 2131165610;

		public static int generic_layout = 2131165620;

		public static int group_description_view = 2131165568;

		public static int group_name_view = 2131165567;

		public static int header = 2131165254;

		public static int header_image_view = 2131165675;

		public static int header_layout = 2131165609;

		public static int header_start = 2131165680;

		public static int header_text_bg = 2131165258;

		public static int header_title = 2131165566;

		public static int header_view = 2131165674;

		public static int header_wide = 2131165354;

		public static int header_wide_name = 2131165266;

		public static int header_wide_play = 2131165264;

		public static int header_wide_subtitle = 2131165267;

		public static int header_wide_text_bg = 2131165265;

		public static int header_wide_thumb_zoom = 2131165263;

		public static int homeAsUp = 2131165197;

		public static int hours = 2131165342;

		public static int icon = 2131165631;

		public static int icon_view = 2131165676;

		public static int image = 2131165287;

		public static int imageDetailsLayout = 2131165452;

		public static int imageLayout = 2131165464;

		public static int image_fullscreen = 2131165350;

		public static int indexesLabel = 2131165373;

		public static int indexesList = 2131165374;

		public static int info = 2131165512;

		public static int info_page = 2131165326;

		public static int infobar = 2131165455;

		public static int interstitial_image = 2131165479;

		public static int interstitial_layout = 2131165478;

		public static int label = 2131165540;

		public static int layer_disable = 2131165559;

		public static int layout = 2131165309;

		public static int layout_actionbar = 2131165533;

		public static int layout_footer_ads = 2131165537;

		public static int layout_footer_tabbar = 2131165310;

		public static int layout_map = 2131165602;

		public static int layout_right = 2131165331;

		public static int layout_split_actionbar = 2131165539;

		public static int layout_top = 2131165538;

		public static int layout_topbar0 = 2131165534;

		public static int layout_topbar1 = 2131165535;

		public static int layout_topbar2 = 2131165536;

		public static int layoutright = 2131165532;

		public static int left_layout = 2131165611;

		public static int linear_layout = 2131165569;

		public static int link_icon = 2131165623;

		public static int listMode = 2131165193;

		public static int listView = 2131165271;

		public static int list_header = 2131165321;

		public static int listen_mp3 = 2131165417;

		public static int listview = 2131165432;

		public static int live_arrow = 2131165579;

		public static int live_header = 2131165581;

		public static int live_layout = 2131165572;

		public static int live_list = 2131165577;

		public static int live_name = 2131165580;

		public static int live_thumbnail = 2131165578;

		public static int login = 2131165338;

		public static int login_btn = 2131165320;

		public static int logout_btn = 2131165431;

		public static int mapLabel = 2131165363;

		public static int map_btn_full_screen = 2131165270;

		public static int map_header_title = 2131165476;

		public static int map_layout = 2131165475;

		public static int map_logo = 2131165477;

		public static int mapfragment = 2131165269;

		public static int marker_info_window_image = 2131165584;

		public static int marker_info_window_subtitle = 2131165586;

		public static int marker_info_window_title = 2131165585;

		public static int mdActiveViewPosition = 2131165191;

		public static int md__content = 2131165189;

		public static int md__layout = 2131165188;

		public static int md__menu = 2131165190;

		public static int media_controller = 2131165601;

		public static int menu_separator1 = 2131165575;

		public static int menu_separator2 = 2131165573;

		public static int menudrawer_home = 2131165628;

		public static int menudrawer_pid = 2131165630;

		public static int menudrawer_pid_icon = 2131165629;

		public static int menudrawer_tab_icon = 2131165626;

		public static int message = 2131165451;

		public static int messageLayout = 2131165448;

		public static int minutes = 2131165343;

		public static int month = 2131165246;

		public static int month_next = 2131165247;

		public static int month_prev = 2131165245;

		public static int multievent_actionbar_pid = 2131165587;

		public static int multievent_actionbar_title = 2131165588;

		public static int multievent_detail_launch_btn = 2131165589;

		public static int multievent_header_change_btn = 2131165483;

		public static int multievent_header_icon = 2131165481;

		public static int multievent_header_pid_name = 2131165482;

		public static int myRatingBar = 2131165460;

		public static int myRatingBlock = 2131165457;

		public static int myRatingLabel = 2131165459;

		public static int name = 2131165259;

		public static int nameLabel = 2131165469;

		public static int nameTxt = 2131165470;

		public static int name_label = 2131165678;

		public static int new_user_layout = 2131165336;

		public static int none = 2131165184;

		public static int normal = 2131165185;

		public static int notesEditText = 2131165400;

		public static int notesExportBtn = 2131165401;

		public static int notesLabel = 2131165398;

		public static int notesRatingBar = 2131165399;

		public static int notesTitle = 2131165484;

		public static int notes_arrow = 2131165595;

		public static int notes_header = 2131165594;

		public static int notes_row = 2131165593;

		public static int now_playing = 2131165596;

		public static int now_playing_close = 2131165600;

		public static int now_playing_loading = 2131165597;

		public static int now_playing_play_pause = 2131165598;

		public static int now_playing_title = 2131165599;

		public static int open_browser = 2131165574;

		public static int open_detail = 2131165280;

		public static int open_detail_btn = 2131165281;

		public static int open_detail_text = 2131165282;

		public static int pager = 2131165499;

		public static int parentVenueList = 2131165519;

		public static int parentVenueListLabel = 2131165518;

		public static int partOfContainer = 2131165365;

		public static int partOfLabel = 2131165364;

		public static int password = 2131165335;

		public static int phone = 2131165510;

		public static int phoneNumber = 2131165526;

		public static int phoneNumberLabel = 2131165525;

		public static int phone_label = 2131165509;

		public static int phone_layout = 2131165508;

		public static int phone_separator = 2131165507;

		public static int picture = 2131165570;

		public static int place = 2131165624;

		public static int placeName = 2131165443;

		public static int placeNameLayout = 2131165441;

		public static int play_video = 2131165420;

		public static int popularity_avatar = 2131165607;

		public static int popularity_avatars = 2131165604;

		public static int popularity_show_all_users = 2131165605;

		public static int popularity_show_all_users_arrow = 2131165606;

		public static int postToFacebook = 2131165473;

		public static int previewImage = 2131165463;

		public static int preview_layout = 2131165461;

		public static int price = 2131165555;

		public static int priceContainer = 2131165409;

		public static int priceLabel = 2131165408;

		public static int progress = 2131165329;

		public static int proximityContainer = 2131165407;

		public static int proximityLabel = 2131165406;

		public static int quick_play = 2131165288;

		public static int rangebarseek = 2131165542;

		public static int ratethis = 2131165418;

		public static int ratingBar = 2131165592;

		public static int register_btn = 2131165296;

		public static int register_layout = 2131165356;

		public static int registration_status = 2131165297;

		public static int relatedContainer = 2131165390;

		public static int relatedLabel = 2131165389;

		public static int reminder = 2131165305;

		public static int reminder_btn = 2131165319;

		public static int reminder_separator = 2131165306;

		public static int resetBtn = 2131165412;

		public static int row = 2131165608;

		public static int row_menudrawer_header = 2131165625;

		public static int row_menudrawer_tab_name = 2131165627;

		public static int satellite = 2131165186;

		public static int scheduleLabel = 2131165358;

		public static int scheduleList = 2131165361;

		public static int scheduleShowMoreButton = 2131165362;

		public static int scroll = 2131165424;

		public static int search = 2131165317;

		public static int search_bar = 2131165485;

		public static int search_clear = 2131165487;

		public static int search_edit = 2131165486;

		public static int seats = 2131165298;

		public static int seconds = 2131165344;

		public static int selectFromCameraBtn = 2131165466;

		public static int selectFromGalleryBtn = 2131165465;

		public static int selection = 2131165613;

		public static int separator = 2131165243;

		public static int shareActions = 2131165380;

		public static int shareLabel = 2131165379;

		public static int share_btn = 2131165421;

		public static int share_my_sched_invite_btn = 2131165634;

		public static int share_my_sched_invite_title = 2131165633;

		public static int share_my_sched_toggle_btn = 2131165636;

		public static int share_my_sched_toggle_title = 2131165635;

		public static int showCustom = 2131165199;

		public static int showHome = 2131165196;

		public static int showMore = 2131165530;

		public static int showTitle = 2131165198;

		public static int shows = 2131165563;

		public static int sign_in = 2131165333;

		public static int signup = 2131165646;

		public static int signup_forgotpassword = 2131165645;

		public static int similarContainer = 2131165392;

		public static int similarLabel = 2131165391;

		public static int sliderContainer = 2131165652;

		public static int splash = 2131165489;

		public static int sponsorsContainer = 2131165517;

		public static int sponsorsLabel = 2131165385;

		public static int sponsorsList = 2131165386;

		public static int subeventsLabel = 2131165366;

		public static int subeventsList = 2131165367;

		public static int submitBtn = 2131165474;

		public static int subtitle = 2131165260;

		public static int subtitle2 = 2131165618;

		public static int subtitle3 = 2131165619;

		public static int subvenueList = 2131165521;

		public static int subvenueListLabel = 2131165520;

		public static int subvenueShowMore = 2131165522;

		public static int success = 2131165450;

		public static int surface_view = 2131165683;

		public static int sync_btn = 2131165318;

		public static int sync_conf_code = 2131165644;

		public static int sync_login_layout = 2131165637;

		public static int sync_password = 2131165640;

		public static int sync_username = 2131165639;

		public static int tabMode = 2131165194;

		public static int tab_1 = 2131165491;

		public static int tab_2 = 2131165492;

		public static int tab_3 = 2131165493;

		public static int tab_4 = 2131165494;

		public static int tab_5 = 2131165495;

		public static int tab_6 = 2131165496;

		public static int tab_7 = 2131165497;

		public static int tab_8 = 2131165498;

		public static int tab_details = 2131165427;

		public static int tab_events = 2131165428;

		public static int tab_layout = 2131165429;

		public static int tab_map = 2131165661;

		public static int tab_view_events = 2131165322;

		public static int tabbar = 2131165490;

		public static int tabsLayout = 2131165332;

		public static int tag_GA_page_uri = 2131165212;

		public static int tag_image_url = 2131165207;

		public static int tag_layout_id = 2131165208;

		public static int tag_linebaritem = 2131165211;

		public static int tag_view_holder_id = 2131165209;

		public static int tag_view_position = 2131165210;

		public static int terrain = 2131165187;

		public static int text1 = 2131165311;

		public static int text_layout = 2131165621;

		public static int thumb = 2131165256;

		public static int thumbImage = 2131165543;

		public static int thumb_overlay = 2131165514;

		public static int thumb_zoom = 2131165257;

		public static int thumbnail = 2131165304;

		public static int thumbnail_layout = 2131165550;

		public static int thumbnail_overlay = 2131165612;

		public static int thumbnail_quick_play = 2131165551;

		public static int thumbsGridView = 2131165462;

		public static int ticket = 2131165556;

		public static int timeEnd = 2131165651;

		public static int timeSelectorContainer = 2131165405;

		public static int timeSelectorLabel = 2131165404;

		public static int timeStart = 2131165650;

		public static int timerange = 2131165541;

		public static int title = 2131165290;

		public static int titleLabel = 2131165467;

		public static int titleTxt = 2131165468;

		public static int title_bar = 2131165315;

		public static int title_img = 2131165316;

		public static int title_overlay = 2131165289;

		public static int toRightOfName = 2131165553;

		public static int topFilterContainer = 2131165411;

		public static int topFilterLabel = 2131165410;

		public static int top_bar = 2131165582;

		public static int top_filter_color_bar = 2131165291;

		public static int top_filters = 2131165500;

		public static int topfilters_image = 2131165501;

		public static int topfilters_title = 2131165502;

		public static int tradeshow_fullscreen = 2131165658;

		public static int tradeshow_layout = 2131165659;

		public static int tradeshow_small = 2131165660;

		public static int twitter = 2131165665;

		public static int twitter_counter = 2131165669;

		public static int twitter_layout = 2131165666;

		public static int twitter_layout_subtitle = 2131165670;

		public static int twitter_layout_title = 2131165667;

		public static int twitter_login = 2131165671;

		public static int twitter_text = 2131165672;

		public static int twitter_title = 2131165668;

		public static int twitter_tweet = 2131165673;

		public static int update_button = 2131165677;

		public static int useLogo = 2131165195;

		public static int username = 2131165334;

		public static int username_container = 2131165638;

		public static int utilityText = 2131165642;

		public static int venueContainer = 2131165372;

		public static int venueDetails = 2131165524;

		public static int venueLabel = 2131165371;

		public static int venue_arrow = 2131165682;

		public static int venue_cat_arrow = 2131165664;

		public static int venue_category_color = 2131165663;

		public static int venue_category_row = 2131165662;

		public static int venue_header = 2131165681;

		public static int venue_name = 2131165655;

		public static int venue_row = 2131165653;

		public static int version_label = 2131165679;

		public static int views = 2131165564;

		public static int visit_website = 2131165419;

		public static int warning = 2131165449;

		public static int web_view = 2131165684;

		public static int webview = 2131165393;

		public static int webview_header = 2131165576;

		public static int wrap_content = 2131165192;
	}

	public final static class integer {

		public static int CONFIG_attendees_update_interval_millis = 2131558415;

		public static int CONFIG_whatson_banner_duration_sec = 2131558414;

		public static int abs__max_action_buttons = 2131558400;

		public static int eventtype_max_event_lines = 2131558407;

		public static int gallery_upload_image_max_size = 2131558408;

		public static int info_interstitial_duration_secs = 2131558409;

		public static int info_interstitial_video_duration_after_end_secs = 2131558410;

		public static int info_min_splash_milli_sec = 2131558402;

		public static int listFadingEdgeLength = 2131558406;

		public static int location_max_distance_between_updates = 2131558412;

		public static int location_max_time_between_updates = 2131558413;

		public static int location_user_location_zoom_level = 2131558411;

		public static int map_default_zoom = 2131558403;

		public static int map_max_zoom = 2131558405;

		public static int map_min_zoom = 2131558404;

		public static int midnight_hour = 2131558401;
	}

	public final static class layout {

		public static int abs__action_bar_home = 2130903040;

		public static int abs__action_bar_tab = 2130903041;

		public static int abs__action_bar_tab_bar_view = 2130903042;

		public static int abs__action_bar_title_item = 2130903043;

		public static int abs__action_menu_item_layout = 2130903044;

		public static int abs__action_menu_layout = 2130903045;

		public static int abs__action_mode_bar = 2130903046;

		public static int abs__action_mode_close_item = 2130903047;

		public static int abs__activity_chooser_view = 2130903048;

		public static int abs__activity_chooser_view_list_item = 2130903049;

		public static int abs__dialog_title_holo = 2130903050;

		public static int abs__list_menu_item_checkbox = 2130903051;

		public static int abs__list_menu_item_icon = 2130903052;

		public static int abs__list_menu_item_layout = 2130903053;

		public static int abs__list_menu_item_radio = 2130903054;

		public static int abs__popup_menu_item_layout = 2130903055;

		public static int abs__screen_action_bar = 2130903056;

		public static int abs__screen_action_bar_overlay = 2130903057;

		public static int abs__screen_simple = 2130903058;

		public static int abs__screen_simple_overlay_action_mode = 2130903059;

		public static int account_list = 2130903060;

		public static int azimov_progress_bar = 2130903061;

		public static int bottombar2buttons = 2130903062;

		public static int calendarview = 2130903063;

		public static int checkmark = 2130903064;

		public static int circular_progress = 2130903065;

		public static int collapsible_edittext = 2130903066;

		public static int day_row = 2130903067;

		public static int details_header = 2130903068;

		public static int details_header_wide = 2130903069;

		public static int details_map = 2130903070;

		public static int discover = 2130903071;

		public static int discover_actionbar = 2130903072;

		public static int discover_crouton = 2130903073;

		public static int discover_details_buttons = 2130903074;

		public static int discover_details_description = 2130903075;

		public static int discover_details_image = 2130903076;

		public static int discover_details_play_btn = 2130903077;

		public static int discover_preview = 2130903078;

		public static int discover_title_overlay = 2130903079;

		public static int discover_top_bar = 2130903080;

		public static int discover_top_filter = 2130903081;

		public static int empty_whatson = 2130903082;

		public static int event_detail_register_row = 2130903083;

		public static int event_row = 2130903084;

		public static int event_row_reminder = 2130903085;

		public static int events_list_abc = 2130903086;

		public static int events_list_eventtype = 2130903087;

		public static int events_list_today = 2130903088;

		public static int eventtype_activity = 2130903089;

		public static int expandable_text = 2130903090;

		public static int favorite_event_row = 2130903091;

		public static int favourites = 2130903092;

		public static int feedback_textbox = 2130903093;

		public static int feedback_title_row = 2130903094;

		public static int filters = 2130903095;

		public static int fragment_about = 2130903096;

		public static int fragment_about_disabled = 2130903097;

		public static int fragment_actionbar = 2130903098;

		public static int fragment_attendee_authentication = 2130903099;

		public static int fragment_countdown_banner = 2130903100;

		public static int fragment_countdown_banner_background = 2130903101;

		public static int fragment_countdown_banner_counter = 2130903102;

		public static int fragment_dayselector = 2130903103;

		public static int fragment_event_details = 2130903104;

		public static int fragment_events_filters = 2130903105;

		public static int fragment_events_listtoday_activity = 2130903106;

		public static int fragment_eventtype = 2130903107;

		public static int fragment_eventtype_details = 2130903108;

		public static int fragment_eventtype_old = 2130903109;

		public static int fragment_export_all_notes_bar = 2130903110;

		public static int fragment_favoritesbar = 2130903111;

		public static int fragment_fb_friends = 2130903112;

		public static int fragment_filters = 2130903113;

		public static int fragment_footer_ads = 2130903114;

		public static int fragment_footer_tabbar = 2130903115;

		public static int fragment_foursquare = 2130903116;

		public static int fragment_gallery_image = 2130903117;

		public static int fragment_gallery_preview = 2130903118;

		public static int fragment_gallery_upload = 2130903119;

		public static int fragment_gmap = 2130903120;

		public static int fragment_interstitial = 2130903121;

		public static int fragment_local_gallery = 2130903122;

		public static int fragment_multievent_header = 2130903123;

		public static int fragment_notes = 2130903124;

		public static int fragment_photo_tour_details = 2130903125;

		public static int fragment_reminder = 2130903126;

		public static int fragment_searchbar = 2130903127;

		public static int fragment_share_my_sched_activate = 2130903128;

		public static int fragment_splash = 2130903129;

		public static int fragment_tabs = 2130903130;

		public static int fragment_tabs_pager = 2130903131;

		public static int fragment_top_filters_button = 2130903132;

		public static int fragment_tradeshow_details = 2130903133;

		public static int fragment_venue_details = 2130903134;

		public static int fragment_webview = 2130903135;

		public static int fragments_activity = 2130903136;

		public static int fragments_activity_include = 2130903137;

		public static int fragments_eventsfilters = 2130903138;

		public static int fragments_rangebarseek = 2130903139;

		public static int gallery_preview_thumb = 2130903140;

		public static int gallery_thumbs = 2130903141;

		public static int generic_ratingbar = 2130903142;

		public static int horizontal_tabs = 2130903143;

		public static int include_event_header = 2130903144;

		public static int include_event_row = 2130903145;

		public static int include_event_type_header1 = 2130903146;

		public static int include_event_type_header2 = 2130903147;

		public static int index_row = 2130903148;

		public static int lib_main = 2130903149;

		public static int list_header = 2130903150;

		public static int list_header_2lines = 2130903151;

		public static int list_item_group = 2130903152;

		public static int list_popup = 2130903153;

		public static int listitem_picture = 2130903154;

		public static int listitem_separator = 2130903155;

		public static int listview_checkable = 2130903156;

		public static int live = 2130903157;

		public static int live_row = 2130903158;

		public static int live_row_header_ad = 2130903159;

		public static int livexp_image_thumb = 2130903160;

		public static int loader_layout = 2130903161;

		public static int local_gallery_item = 2130903162;

		public static int marker_info_window = 2130903163;

		public static int multievent_actionbar = 2130903164;

		public static int multievent_detail_launch_btn_wrapper = 2130903165;

		public static int multieventpicker = 2130903166;

		public static int notes_and_ratings = 2130903167;

		public static int notes_row = 2130903168;

		public static int now_playing = 2130903169;

		public static int photo_tour_gallery_item = 2130903170;

		public static int places_activity = 2130903171;

		public static int placesactivity = 2130903172;

		public static int plus = 2130903173;

		public static int popularity = 2130903174;

		public static int popularity_avatar = 2130903175;

		public static int row_1line = 2130903176;

		public static int row_1line_center = 2130903177;

		public static int row_1line_simple = 2130903178;

		public static int row_1line_with_header = 2130903179;

		public static int row_1line_with_thumb_overlay = 2130903180;

		public static int row_1or2lines_checkable = 2130903181;

		public static int row_1or2lines_details = 2130903182;

		public static int row_2lines = 2130903183;

		public static int row_2lines_fb_friends = 2130903184;

		public static int row_2lines_inverted = 2130903185;

		public static int row_2lines_nothumb = 2130903186;

		public static int row_2lines_simple = 2130903187;

		public static int row_2lines_with_header = 2130903188;

		public static int row_3lines = 2130903189;

		public static int row_4lines = 2130903190;

		public static int row_action_links = 2130903191;

		public static int row_calendar_link = 2130903192;

		public static int row_header_fb_friends = 2130903193;

		public static int row_livexp_notification = 2130903194;

		public static int row_menudrawer = 2130903195;

		public static int row_menudrawer_home = 2130903196;

		public static int row_menudrawer_pid = 2130903197;

		public static int row_showall = 2130903198;

		public static int row_showmore = 2130903199;

		public static int row_spinner_with_icon = 2130903200;

		public static int row_spinner_with_icon_dropdown = 2130903201;

		public static int row_sponsors = 2130903202;

		public static int row_title_checkmark = 2130903203;

		public static int section_header = 2130903204;

		public static int share_my_sched_activated_prompt = 2130903205;

		public static int share_my_sched_invite = 2130903206;

		public static int share_my_sched_toggle = 2130903207;

		public static int sherlock_spinner_dropdown_item = 2130903208;

		public static int sherlock_spinner_item = 2130903209;

		public static int show_more = 2130903210;

		public static int show_more_list = 2130903211;

		public static int split_action_bar = 2130903212;

		public static int sync_ask = 2130903213;

		public static int sync_login = 2130903214;

		public static int tab_button = 2130903215;

		public static int tab_view = 2130903216;

		public static int tab_view_top_filter = 2130903217;

		public static int termsofuse = 2130903218;

		public static int time_slider_layout = 2130903219;

		public static int timeplace_row = 2130903220;

		public static int tooltip_bubble = 2130903221;

		public static int tradeshow = 2130903222;

		public static int tradeshow_category_row = 2130903223;

		public static int twitter = 2130903224;

		public static int update_view = 2130903225;

		public static int venue_category_row = 2130903226;

		public static int venue_row = 2130903227;

		public static int videoplayer = 2130903228;

		public static int web_view_list_item = 2130903229;
	}

	public final static class plurals {

		public static int downloading_x_maps = 2131689473;

		public static int friends_title = 2131689477;

		public static int x_days_ago = 2131689476;

		public static int x_events = 2131689472;

		public static int x_mi = 2131689475;

		public static int x_results = 2131689474;
	}

	public final static class raw {

		public static int video = 2131099648;
	}

	public final static class string {

		public static int API_attendee_url = 2131230832;

		public static int API_changelist = 2131230762;

		public static int API_content_uri = 2131230763;

		public static int API_favorite_sync_get_url = 2131230806;

		public static int API_favorite_sync_set_url = 2131230807;

		public static int API_myevents_url = 2131230841;

		public static int API_version_uri = 2131230761;

		public static int AUTH_facebook_key = 2131230777;

		public static int AUTH_foursquare_key = 2131230778;

		public static int AUTH_foursquare_secret = 2131230779;

		public static int AUTH_hockeyapp_id = 2131230840;

		public static int AUTH_linkedin_key = 2131230780;

		public static int AUTH_linkedin_secret = 2131230781;

		public static int Agree = 2131230914;

		public static int CATEGORY = 2131230999;

		public static int CONFIG_default_timezone = 2131230776;

		public static int CONFIG_foursquare_date_verified = 2131230783;

		public static int CONFIG_foursquare_redirect_url = 2131230782;

		public static int CONFIG_multi_db_picker_title = 2131230834;

		public static int CONFIG_multievent_about_class = 2131230842;

		public static int CONFIG_navigation_style = 2131230843;

		public static int Call = 2131231001;

		public static int Change = 2131231245;

		public static int DateAndTimeTBA = 2131230982;

		public static int Directions = 2131230988;

		public static int Disagree = 2131230915;

		public static int Dont_change = 2131231246;

		public static int Error_access_x_account = 2131230958;

		public static int Events = 2131230848;

		public static int Facebook = 2131230918;

		public static int Facebook_places = 2131230922;

		public static int Facebook_places_checkin_msg_instruction = 2131230923;

		public static int Favorites = 2131230852;

		public static int Forgot_Password = 2131231341;

		public static int GoogleMapsApiKeyDebugV2 = 2131230791;

		public static int GoogleMapsApiKeyReleaseV2 = 2131230790;

		public static int GoogleMapsApiKeyV2 = 2131230792;

		public static int Listen = 2131230947;

		public static int Location = 2131231002;

		public static int Login_successful = 2131230956;

		public static int Mail = 2131230920;

		public static int Password_ = 2131230881;

		public static int Play_Video = 2131230948;

		public static int Request_x_user_token = 2131230955;

		public static int Search = 2131231057;

		public static int Share = 2131230916;

		public static int Show = 2131231350;

		public static int Sms = 2131230921;

		public static int Social = 2131230851;

		public static int TBA = 2131230980;

		public static int TimeTBA = 2131230981;

		public static int Twitter = 2131230919;

		public static int Twitter_View_Feed = 2131230949;

		public static int Twitter_error = 2131230953;

		public static int Twitter_error_limit = 2131230952;

		public static int Twitter_eventname = 2131230785;

		public static int Twitter_sending = 2131230950;

		public static int Twitter_successful = 2131230951;

		public static int Twitter_website_down = 2131230954;

		public static int UA_number = 2131230757;

		public static int Username_ = 2131230880;

		public static int VenueTBA = 2131230983;

		public static int Video = 2131230946;

		public static int WhatsOn = 2131230846;

		public static int WhosHere = 2131230849;

		public static int Zoom = 2131231019;

		public static int _loading_ = 2131230931;

		public static int about = 2131231065;

		public static int about_app = 2131230945;

		public static int about_feedback_device_info = 2131231238;

		public static int abs__action_bar_home_description = 2131230731;

		public static int abs__action_bar_up_description = 2131230732;

		public static int abs__action_menu_overflow_description = 2131230733;

		public static int abs__action_mode_done = 2131230734;

		public static int abs__activity_chooser_view_dialog_title_default = 2131230736;

		public static int abs__activity_chooser_view_see_all = 2131230735;

		public static int abs__activitychooserview_choose_application = 2131230738;

		public static int abs__share_action_provider_share_with = 2131230737;

		public static int abs__shareactionprovider_share_with = 2131230739;

		public static int abs__shareactionprovider_share_with_application = 2131230740;

		public static int access_restriction_msg = 2131231247;

		public static int actionbar_spinning_wheel = 2131230786;

		public static int actions = 2131230977;

		public static int add_all_to_calendar = 2131231157;

		public static int add_pin = 2131231014;

		public static int add_this_to_calendar = 2131231156;

		public static int add_to_calendar = 2131231154;

		public static int add_to_my_favorites = 2131230872;

		public static int add_to_myschedule = 2131230870;

		public static int added_to_calendar = 2131231159;

		public static int added_to_my_favorites = 2131230873;

		public static int address = 2131230987;

		public static int alert_gallery_post_failure = 2131231114;

		public static int alert_gallery_post_success = 2131231113;

		public static int all = 2131231127;

		public static int all_day = 2131231187;

		public static int all_events = 2131231152;

		public static int app_download_url_string_x = 2131230775;

		public static int app_name = 2131230741;

		public static int app_path_regexp_event = 2131230766;

		public static int app_path_regexp_index = 2131230768;

		public static int app_path_regexp_venue = 2131230770;

		public static int app_preferences = 2131231064;

		public static int app_regexp_event = 2131230767;

		public static int app_regexp_index = 2131230769;

		public static int app_regexp_venue = 2131230771;

		public static int app_schema = 2131230754;

		public static int app_url_host = 2131230765;

		public static int app_url_scheme = 2131230764;

		public static int apply = 2131231145;

		public static int apply_to_all_message = 2131231151;

		public static int applying_to_all = 2131231162;

		public static int area = 2131231020;

		public static int at_x = 2131230935;

		public static int attendee_auth_password = 2131231336;

		public static int attendee_auth_username = 2131231335;

		public static int attendee_list_please_login = 2131231139;

		public static int attendees = 2131231134;

		public static int attendees_request_class = 2131230833;

		public static int back_to_quit = 2131231062;

		public static int bio = 2131231136;

		public static int camera = 2131231110;

		public static int can_not_run = 2131231035;

		public static int cancel = 2131231056;

		public static int caption = 2131230998;

		public static int categories = 2131230997;

		public static int change_date = 2131231302;

		public static int change_filter = 2131231303;

		public static int change_the_date = 2131230966;

		public static int change_the_date_filters = 2131230967;

		public static int check_in = 2131230924;

		public static int check_in_to_facebook_places = 2131230927;

		public static int check_out_this_app = 2131231030;

		public static int check_out_this_location_x = 2131231029;

		public static int check_out_x_event_at_y = 2131231028;

		public static int checked_in_success = 2131230933;

		public static int checking_for_updates = 2131231049;

		public static int choose = 2131231304;

		public static int cid = 2131230755;

		public static int clear = 2131231144;

		public static int close = 2131231052;

		public static int com_selbero_azimov_About_Activity = 2131231250;

		public static int com_selbero_azimov_AttendeeDetails_Activity = 2131231266;

		public static int com_selbero_azimov_AttendeeList_Activity = 2131231264;

		public static int com_selbero_azimov_EventFriendsList_Activity = 2131231268;

		public static int com_selbero_azimov_EventList_Activity = 2131231251;

		public static int com_selbero_azimov_Event_Activity = 2131231249;

		public static int com_selbero_azimov_EventsFilters_Activity = 2131231252;

		public static int com_selbero_azimov_FavAttendeeList_Activity = 2131231265;

		public static int com_selbero_azimov_GalleryImage_Activity = 2131231254;

		public static int com_selbero_azimov_GalleryPreview_Activity = 2131231255;

		public static int com_selbero_azimov_GalleryUpload_Activity = 2131231256;

		public static int com_selbero_azimov_IndexList_Activity = 2131231253;

		public static int com_selbero_azimov_InviteFriends_Activity = 2131231269;

		public static int com_selbero_azimov_MyFriendSchedule_Activity = 2131231267;

		public static int com_selbero_azimov_PlacesFilters_Activity = 2131231257;

		public static int com_selbero_azimov_Places_ListABC_Activity = 2131231263;

		public static int com_selbero_azimov_Search_Activity = 2131231258;

		public static int com_selbero_azimov_Twitter_Activity = 2131231259;

		public static int com_selbero_azimov_VenueCategoryDetails_Activity = 2131231261;

		public static int com_selbero_azimov_VenueCategoryList_Activity = 2131231262;

		public static int com_selbero_azimov_Venue_Activity = 2131231260;

		public static int common_google_play_services_enable_button = 2131230726;

		public static int common_google_play_services_enable_text = 2131230725;

		public static int common_google_play_services_enable_title = 2131230724;

		public static int common_google_play_services_install_button = 2131230723;

		public static int common_google_play_services_install_text_phone = 2131230721;

		public static int common_google_play_services_install_text_tablet = 2131230722;

		public static int common_google_play_services_install_title = 2131230720;

		public static int common_google_play_services_unknown_issue = 2131230729;

		public static int common_google_play_services_update_button = 2131230730;

		public static int common_google_play_services_update_text = 2131230728;

		public static int common_google_play_services_update_title = 2131230727;

		public static int confirm_apply_filters = 2131231189;

		public static int confirmation_code = 2131230882;

		public static int could_not_check_in = 2131230932;

		public static int could_not_download_database = 2131231041;

		public static int could_not_download_database_free_space = 2131231040;

		public static int crash_dialog_message = 2131230743;

		public static int crash_dialog_negative_button = 2131230744;

		public static int crash_dialog_positive_button = 2131230745;

		public static int crash_dialog_title = 2131230742;

		public static int day_selector_btn_date_format = 2131230817;

		public static int day_selector_list_date_format = 2131230818;

		public static int dayselector_custom = 2131230787;

		public static int debug_host = 2131230773;

		public static int debug_path_prefix = 2131230774;

		public static int debug_scheme = 2131230772;

		public static int default_map_pin_label = 2131231070;

		public static int description = 2131230996;

		public static int details = 2131230968;

		public static int discover_add_to_my_favorites = 2131231308;

		public static int discover_added_to_my_favorites = 2131231309;

		public static int discover_db_downloading = 2131231306;

		public static int discover_launch_schedule = 2131231305;

		public static int discover_open_detail = 2131231307;

		public static int done = 2131231090;

		public static int download = 2131231050;

		public static int download_failed_dialog_message = 2131230747;

		public static int download_failed_dialog_negative_button = 2131230748;

		public static int download_failed_dialog_positive_button = 2131230749;

		public static int download_failed_dialog_title = 2131230746;

		public static int downloading_new_database = 2131231042;

		public static int early_morning = 2131231185;

		public static int editTextPrefDialogDefault_MyFilter_x = 2131231063;

		public static int edit_pin = 2131231016;

		public static int email = 2131231108;

		public static int enable_airmail_notifications = 2131231067;

		public static int end_of_day = 2131231186;

		public static int enter_email = 2131231106;

		public static int enter_image_description = 2131231107;

		public static int enter_name = 2131231105;

		public static int enter_your_notes_here = 2131231132;

		public static int err_missing_pdf_viewer = 2131231237;

		public static int err_no_activity_found = 2131231243;

		public static int error = 2131231092;

		public static int error_no_pdf_reader_available = 2131231244;

		public static int event = 2131231007;

		public static int event_detail_time_place_alert_venue_unavailable = 2131230854;

		public static int event_list_date_format = 2131230815;

		public static int event_list_datetime_format = 2131230813;

		public static int event_list_day_format = 2131230816;

		public static int event_list_daytime_format = 2131230814;

		public static int event_list_time_format = 2131230812;

		public static int event_url_x = 2131231031;

		public static int eventdetail_doc_loading = 2131231234;

		public static int eventdetail_doc_permission_required = 2131231232;

		public static int eventdetail_doc_permission_required_title = 2131231233;

		public static int eventdetail_doc_unavailable = 2131231231;

		public static int eventdetail_documents = 2131231230;

		public static int eventdetail_friends = 2131231235;

		public static int eventdetail_highlighted_session = 2131231224;

		public static int eventdetail_register_closed = 2131231228;

		public static int eventdetail_register_pending = 2131231227;

		public static int eventdetail_register_required = 2131231225;

		public static int eventdetail_registered = 2131231226;

		public static int eventdetail_seats_available = 2131231229;

		public static int events = 2131231006;

		public static int eventsfilter_categories = 2131231346;

		public static int eventsfilter_price = 2131231347;

		public static int eventsfilter_proximity = 2131231345;

		public static int eventsfilter_time = 2131231344;

		public static int eventsfilter_title = 2131231343;

		public static int eventsfilters_categories = 2131231183;

		public static int eventsfilters_friends = 2131231181;

		public static int eventsfilters_friends_descr = 2131231182;

		public static int eventsfilters_price = 2131231184;

		public static int eventsfilters_proximity = 2131231180;

		public static int eventsfilters_time = 2131231179;

		public static int eventsfilters_title = 2131231178;

		public static int eventtype_details_custom_fragment = 2131230829;

		public static int export_all_notes = 2131231297;

		public static int export_note_body_my_notes = 2131231299;

		public static int export_note_body_my_rating = 2131231298;

		public static int export_note_subject = 2131231300;

		public static int export_notes = 2131231295;

		public static int export_this_note = 2131231296;

		public static int failed_to_load = 2131231241;

		public static int favorite_bar_classname = 2131230802;

		public static int favorite_eventlist_classname = 2131230803;

		public static int favorite_this_item = 2131230874;

		public static int favorites = 2131231349;

		public static int favorites_reminder_notif_subtitle = 2131231161;

		public static int favorites_reminder_notif_title = 2131231160;

		public static int favorites_tootlip_login_to_sync = 2131231334;

		public static int favorites_tootlip_share_my_sched = 2131231333;

		public static int feedback = 2131231166;

		public static int feedback_answer_missing = 2131231168;

		public static int feedback_api_url = 2131230839;

		public static int feedback_confirmation = 2131231169;

		public static int feedback_dialog_title = 2131231167;

		public static int feedback_error_already_submitted = 2131231171;

		public static int feedback_http_auth_password = 2131230838;

		public static int feedback_http_auth_username = 2131230837;

		public static int feedback_internet_connection_required = 2131231174;

		public static int feedback_submissions_delegate = 2131231354;

		public static int feedback_submit_failed = 2131231172;

		public static int feedback_submit_successful = 2131231173;

		public static int feedback_thank_you = 2131231170;

		public static int filters = 2131231017;

		public static int filters_categories = 2131231175;

		public static int filters_category_select_ = 2131231176;

		public static int filters_category_x_selected = 2131231177;

		public static int find_me = 2131231008;

		public static int fmt_day_x = 2131230960;

		public static int fmt_x_events = 2131230961;

		public static int free = 2131231146;

		public static int friends_here = 2131230934;

		public static int friends_x = 2131230930;

		public static int gallery = 2131231111;

		public static int generic_error_msg = 2131231242;

		public static int get_tickets = 2131231022;

		public static int gmaps = 2131230989;

		public static int gmapsdirections = 2131230990;

		public static int gmapsnavigation = 2131230991;

		public static int group_text_message = 2131231294;

		public static int hide = 2131231128;

		public static int indexes = 2131230853;

		public static int info = 2131230993;

		public static int initialise_database = 2131231044;

		public static int initialise_new_database = 2131231045;

		public static int internet_connection_error = 2131231239;

		public static int internet_connection_required = 2131231240;

		public static int internet_connection_required_schedule = 2131231037;

		public static int internet_connection_required_schedule_quit = 2131231039;

		public static int internet_connection_required_schedule_try_again = 2131231038;

		public static int internet_connection_sdcard_required = 2131231036;

		public static int livexp_about_app = 2131231271;

		public static int livexp_aurasma = 2131231293;

		public static int livexp_banner_ad = 2131231289;

		public static int livexp_facebook = 2131231282;

		public static int livexp_fb_checkin = 2131231286;

		public static int livexp_festival_faq = 2131231275;

		public static int livexp_festival_faq_url = 2131231276;

		public static int livexp_fs_checkin = 2131231287;

		public static int livexp_local_gallery = 2131231270;

		public static int livexp_news = 2131231283;

		public static int livexp_post_photo = 2131231285;

		public static int livexp_radio = 2131231281;

		public static int livexp_store = 2131231273;

		public static int livexp_store_url = 2131231274;

		public static int livexp_tickets = 2131231272;

		public static int livexp_tweets = 2131231278;

		public static int livexp_tweets_url = 2131231279;

		public static int livexp_twitter = 2131231277;

		public static int livexp_view_fb_friends = 2131231288;

		public static int livexp_view_gallery = 2131231284;

		public static int livexp_website = 2131231280;

		public static int livexp_website_additional1 = 2131231291;

		public static int livexp_website_additional2 = 2131231292;

		public static int livexp_youtube = 2131231290;

		public static int loading = 2131231141;

		public static int loading_venue = 2131231013;

		public static int locate_me = 2131231009;

		public static int location_unavailable = 2131230940;

		public static int location_unavailable_check_connection = 2131230938;

		public static int location_unavailable_manual_pin = 2131230937;

		public static int login = 2131230883;

		public static int login_check = 2131230887;

		public static int login_failed_generic_msg = 2131230888;

		public static int login_network_error = 2131230890;

		public static int login_password_error = 2131230889;

		public static int login_password_internet_error = 2131230891;

		public static int login_to_sync = 2131230892;

		public static int login_to_your_account = 2131230886;

		public static int logout = 2131230884;

		public static int logout_prompt = 2131230885;

		public static int logout_successful = 2131230957;

		public static int map = 2131230969;

		public static int map_box_line_1 = 2131230794;

		public static int map_box_line_2 = 2131230795;

		public static int map_box_line_2_time_start_format = 2131230796;

		public static int map_box_line_2_time_stop_format = 2131230797;

		public static int map_directions_provider = 2131230793;

		public static int map_filters = 2131231018;

		public static int map_mypin_host = 2131230801;

		public static int map_mypin_share_url = 2131230800;

		public static int map_overlay_collection_url = 2131230799;

		public static int map_overlay_unavailable_toast = 2131230986;

		public static int map_overlay_url = 2131230798;

		public static int mapquest = 2131230992;

		public static int maps = 2131230985;

		public static int maps_zoom_to_browse_more = 2131231021;

		public static int multievent_catalog_header_categories = 2131231195;

		public static int multievent_catalog_header_featured = 2131231194;

		public static int multievent_catalog_header_recently_viewed = 2131231196;

		public static int multievent_coming_soon = 2131231197;

		public static int multievent_detail_end_date_x = 2131231207;

		public static int multievent_detail_heading_about = 2131231202;

		public static int multievent_detail_heading_description = 2131231203;

		public static int multievent_detail_heading_registration = 2131231201;

		public static int multievent_detail_heading_visitwebsite = 2131231205;

		public static int multievent_detail_heading_website = 2131231204;

		public static int multievent_detail_launch_event_guide = 2131231209;

		public static int multievent_detail_location_x = 2131231208;

		public static int multievent_detail_register_to_attend = 2131231211;

		public static int multievent_detail_registered_to_attend = 2131231212;

		public static int multievent_detail_start_date_x = 2131231206;

		public static int multievent_detail_title_events = 2131231210;

		public static int multievent_picker_attended_events = 2131231220;

		public static int multievent_picker_authentication_required = 2131231217;

		public static int multievent_picker_empty_msg = 2131231198;

		public static int multievent_picker_location_wait = 2131231222;

		public static int multievent_picker_main_all_events = 2131231214;

		public static int multievent_picker_main_my_events = 2131231213;

		public static int multievent_picker_main_view_all_events_button_text = 2131231216;

		public static int multievent_picker_main_view_all_events_header = 2131231215;

		public static int multievent_picker_no_my_event_msg = 2131231200;

		public static int multievent_picker_previous_events = 2131231219;

		public static int multievent_picker_recent_remove_confirm = 2131231223;

		public static int multievent_picker_upcoming_events = 2131231218;

		public static int multievent_picker_update_error_msg = 2131231199;

		public static int multievent_search_hint = 2131231221;

		public static int multiple_accounts_positive = 2131230879;

		public static int multiple_accounts_text = 2131230878;

		public static int multiple_accounts_title = 2131230877;

		public static int multiple_db_download_prompt = 2131231124;

		public static int my_friend_sched_no_fav = 2131231324;

		public static int name = 2131231109;

		public static int no = 2131231130;

		public static int no_entry_in_calendar = 2131231155;

		public static int no_event_to_display = 2131231301;

		public static int no_events = 2131230965;

		public static int no_favorite_events = 2131231337;

		public static int no_favorite_notes = 2131231340;

		public static int no_favorite_participants = 2131231339;

		public static int no_favorite_venues = 2131231338;

		public static int no_favorites = 2131230875;

		public static int no_name = 2131230962;

		public static int no_notes = 2131230876;

		public static int no_notifications = 2131231068;

		public static int no_result_found = 2131231059;

		public static int no_time = 2131230963;

		public static int no_venue = 2131230964;

		public static int notes = 2131230995;

		public static int ok = 2131231055;

		public static int on_now = 2131230847;

		public static int only_this_event = 2131231153;

		public static int oops = 2131231034;

		public static int open_in_browser_question = 2131231054;

		public static int open_in_browser_title = 2131231053;

		public static int open_using = 2131231142;

		public static int open_with = 2131231131;

		public static int option_remove_pin = 2131231073;

		public static int option_rename_pin = 2131231072;

		public static int oreilly_feedback_authentication_error = 2131231352;

		public static int oreilly_feedback_general_error = 2131231351;

		public static int oreilly_feedback_missing_rating = 2131231353;

		public static int other = 2131231133;

		public static int paid = 2131231147;

		public static int part_of = 2131230976;

		public static int participants = 2131230975;

		public static int participating = 2131230974;

		public static int performing = 2131230970;

		public static int phone = 2131231000;

		public static int pid = 2131230756;

		public static int pin_share_default_label = 2131231084;

		public static int pin_share_email_body = 2131231081;

		public static int pin_share_email_subject = 2131231080;

		public static int pin_share_fb_body = 2131231079;

		public static int pin_share_fb_subject = 2131231078;

		public static int pin_share_sms_body = 2131231082;

		public static int pin_share_twitter_body = 2131231083;

		public static int places = 2131230850;

		public static int placesfilters_title = 2131231190;

		public static int please_enter_characters = 2131231060;

		public static int popular = 2131231118;

		public static int post = 2131231123;

		public static int post_photo = 2131230942;

		public static int post_to_facebook = 2131231119;

		public static int post_to_googleplus = 2131231120;

		public static int powered_by_company = 2131230835;

		public static int powered_by_website = 2131230836;

		public static int pref_airmail_enabled = 2131231069;

		public static int preferences = 2131231342;

		public static int press_back_to_cancel = 2131231043;

		public static int price = 2131231003;

		public static int profile = 2131231165;

		public static int push_notifications = 2131231066;

		public static int radio = 2131231125;

		public static int random = 2131230808;

		public static int rate = 2131231089;

		public static int rate_this_app = 2131231026;

		public static int rate_this_app_question = 2131231236;

		public static int recent = 2131231117;

		public static int refresh = 2131230906;

		public static int refreshing = 2131230907;

		public static int register = 2131231248;

		public static int reminder = 2131231149;

		public static int reminders = 2131231148;

		public static int remove_all_from_calendar = 2131231158;

		public static int remove_all_user_pins = 2131231071;

		public static int remove_from_myschedule = 2131230871;

		public static int removing_all_from_calendar = 2131231163;

		public static int rename_pin_prompt = 2131231074;

		public static int reset = 2131231143;

		public static int resource_db_field_default = 2131230826;

		public static int resource_db_field_key = 2131230824;

		public static int resource_db_field_value = 2131230825;

		public static int resource_db_table = 2131230823;

		public static int resubmit = 2131231095;

		public static int schedule = 2131230845;

		public static int schedule_event_disabled_alert_message = 2131230856;

		public static int schedule_event_disabled_alert_title = 2131230855;

		public static int schedule_event_disabled_unregistered_alert_message_x = 2131230858;

		public static int schedule_event_disabled_unregistered_alert_title = 2131230857;

		public static int schedule_event_disabled_unregistered_negative_button = 2131230860;

		public static int schedule_event_disabled_unregistered_positive_button = 2131230859;

		public static int schedule_event_favorite_unregistered_button = 2131230869;

		public static int schedule_event_favorite_unregistered_message = 2131230868;

		public static int schedule_event_favorite_unregistered_title = 2131230867;

		public static int schedule_event_registered_alert_message = 2131230864;

		public static int schedule_event_registered_negative_button = 2131230865;

		public static int schedule_event_registered_positive_button = 2131230866;

		public static int schedule_event_unregistered_alert_message = 2131230861;

		public static int schedule_event_unregistered_negative_button = 2131230862;

		public static int schedule_event_unregistered_positive_button = 2131230863;

		public static int schedule_update_available = 2131231047;

		public static int schedule_updated_click = 2131231048;

		public static int search_activity_class = 2131230830;

		public static int search_header_other = 2131231355;

		public static int search_hint = 2131231058;

		public static int search_in = 2131231061;

		public static int select_a_day = 2131230959;

		public static int select_calendar = 2131231164;

		public static int select_image = 2131231104;

		public static int send_failed = 2131231103;

		public static int send_feedback = 2131231025;

		public static int send_message = 2131231138;

		public static int sending = 2131231102;

		public static int server_root = 2131230760;

		public static int server_root_live = 2131230759;

		public static int server_root_staging = 2131230758;

		public static int session_reminder = 2131231150;

		public static int settings_db_field_default = 2131230822;

		public static int settings_db_field_key = 2131230820;

		public static int settings_db_field_value = 2131230821;

		public static int settings_db_table = 2131230819;

		public static int share_location = 2131230917;

		public static int share_my_sched = 2131231310;

		public static int share_my_sched_activate_subtitle1 = 2131231326;

		public static int share_my_sched_activate_subtitle2 = 2131231327;

		public static int share_my_sched_activate_subtitle3 = 2131231328;

		public static int share_my_sched_activate_title = 2131231325;

		public static int share_my_sched_activated_post_to_facebook = 2131231332;

		public static int share_my_sched_activated_subtitle = 2131231331;

		public static int share_my_sched_activated_title = 2131231330;

		public static int share_my_sched_all_friends = 2131231323;

		public static int share_my_sched_facebook = 2131231329;

		public static int share_my_sched_facebook_friends = 2131231321;

		public static int share_my_sched_invite_body = 2131231318;

		public static int share_my_sched_invite_fail = 2131231316;

		public static int share_my_sched_invite_subject = 2131231317;

		public static int share_my_sched_invite_success = 2131231315;

		public static int share_my_sched_invite_title = 2131231314;

		public static int share_my_sched_no_friend = 2131231322;

		public static int share_my_sched_post_fail = 2131231320;

		public static int share_my_sched_post_success = 2131231319;

		public static int share_my_sched_tab = 2131231311;

		public static int share_my_sched_toggle_btn = 2131231313;

		public static int share_my_sched_toggle_title = 2131231312;

		public static int share_pin = 2131231015;

		public static int show = 2131230978;

		public static int show_all = 2131231085;

		public static int show_less = 2131231087;

		public static int show_more = 2131231086;

		public static int show_more_items = 2131231191;

		public static int shows = 2131230979;

		public static int skip = 2131231051;

		public static int social_photo_average_rating = 2131231098;

		public static int social_photo_please_rate = 2131231097;

		public static int social_photo_send_rating_failure = 2131231101;

		public static int social_photo_send_rating_success = 2131231100;

		public static int social_photo_sending_rating = 2131231099;

		public static int social_photo_your_rating = 2131231096;

		public static int sponsors = 2131230994;

		public static int stop_locate_me = 2131231010;

		public static int subevents = 2131230971;

		public static int submit = 2131231093;

		public static int submiting = 2131231094;

		public static int submitted_by_x = 2131231088;

		public static int success = 2131231091;

		public static int sync_account_help = 2131230909;

		public static int sync_complete = 2131230908;

		public static int sync_email_support = 2131230912;

		public static int sync_error = 2131230894;

		public static int sync_forgot_password = 2131230911;

		public static int sync_http_auth_password = 2131230805;

		public static int sync_http_auth_username = 2131230804;

		public static int sync_internet_connection_required = 2131230913;

		public static int sync_later = 2131230897;

		public static int sync_new_user_sign_up = 2131230910;

		public static int sync_now = 2131230898;

		public static int sync_provider_class = 2131230831;

		public static int sync_pull_push_message = 2131230900;

		public static int sync_pull_push_title = 2131230899;

		public static int sync_pull_to_phone = 2131230901;

		public static int sync_pull_to_phone_confirmation = 2131230902;

		public static int sync_push_to_website = 2131230903;

		public static int sync_push_to_website_confirmation = 2131230904;

		public static int sync_salt = 2131230809;

		public static int sync_to_web = 2131230893;

		public static int sync_to_web_error = 2131230895;

		public static int sync_to_web_message = 2131230896;

		public static int syncing = 2131230905;

		public static int tap_again_for_more_info = 2131231011;

		public static int tap_and_hold_to_move = 2131231012;

		public static int tell_a_friend = 2131231027;

		public static int terms_of_use = 2131231121;

		public static int terms_of_use_message = 2131231122;

		public static int thumbnail = 2131231112;

		public static int top_filter_details_fragment_class = 2131230828;

		public static int top_filter_list_adapter_class = 2131230827;

		public static int topfilter_all = 2131231126;

		public static int topfilters_picker_title = 2131230789;

		public static int topfilters_title = 2131230788;

		public static int total_x = 2131230929;

		public static int twitter_start_string = 2131230784;

		public static int update_dialog_message = 2131230751;

		public static int update_dialog_negative_button = 2131230752;

		public static int update_dialog_positive_button = 2131230753;

		public static int update_dialog_title = 2131230750;

		public static int updating_attendee_list = 2131231137;

		public static int updating_database = 2131231046;

		public static int use_car_icon = 2131231076;

		public static int use_pin_icon = 2131231075;

		public static int use_tent_icon = 2131231077;

		public static int venue = 2131230972;

		public static int venue_detail_map_building_title = 2131231192;

		public static int venue_detail_map_floor_title = 2131231193;

		public static int venues = 2131230973;

		public static int view_attendees = 2131231135;

		public static int view_category = 2131230984;

		public static int view_friends_here = 2131230928;

		public static int view_photo_gallery = 2131230941;

		public static int visit_eventtype_website = 2131231024;

		public static int visit_facebook_page = 2131230943;

		public static int visit_twitter = 2131230944;

		public static int visit_website = 2131231023;

		public static int waiting_for_gps_location = 2131230936;

		public static int waiting_for_location = 2131230939;

		public static int web_info_url = 2131230810;

		public static int website_url = 2131230811;

		public static int when = 2131231004;

		public static int where_Eventort = 2131231348;

		public static int where_Venue = 2131231005;

		public static int wide_pictures_fixed_ratio = 2131230844;

		public static int with_fb_places = 2131230925;

		public static int with_fs_places = 2131230926;

		public static int x_date_x_events = 2131231116;

		public static int x_events_first = 2131231032;

		public static int x_events_next = 2131231033;

		public static int x_km = 2131231188;

		public static int x_uuid = 2131231115;

		public static int yes = 2131231129;

		public static int youtube = 2131231140;
	}

	public final static class style {

		public static int CustomActionBar = 2131362093;

		public static int CustomActionBarDebug = 2131362092;

		public static int CustomActionButton = 2131362096;

		public static int CustomDropDownNav = 2131362095;

		public static int CustomTabWidgetText = 2131362090;

		public static int CustomTextAppearance_Sherlock_Widget_ActionBar_Title = 2131362094;

		public static int DialogWindowTitle_Sherlock = 2131361844;

		public static int DialogWindowTitle_Sherlock_Light = 2131361845;

		public static int MenuDrawer = 2131362081;

		public static int MenuDrawer_Widget = 2131362082;

		public static int MenuDrawer_Widget_Category = 2131362086;

		public static int MenuDrawer_Widget_Icon = 2131362087;

		public static int MenuDrawer_Widget_Pid = 2131362085;

		public static int MenuDrawer_Widget_Text = 2131362083;

		public static int MenuDrawer_Widget_Title = 2131362084;

		public static int Sherlock___TextAppearance_Small = 2131361864;

		public static int Sherlock___Theme = 2131361867;

		public static int Sherlock___Theme_DarkActionBar = 2131361869;

		public static int Sherlock___Theme_Dialog = 2131361870;

		public static int Sherlock___Theme_Light = 2131361868;

		public static int Sherlock___Widget_ActionBar = 2131361794;

		public static int Sherlock___Widget_ActionMode = 2131361815;

		public static int Sherlock___Widget_ActivityChooserView = 2131361823;

		public static int Sherlock___Widget_Holo_DropDownItem = 2131361834;

		public static int Sherlock___Widget_Holo_ListView = 2131361831;

		public static int Sherlock___Widget_Holo_Spinner = 2131361828;

		public static int TextAppearance_Sherlock_DialogWindowTitle = 2131361862;

		public static int TextAppearance_Sherlock_Light_DialogWindowTitle = 2131361863;

		public static int TextAppearance_Sherlock_Light_Small = 2131361866;

		public static int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131361857;

		public static int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131361859;

		public static int TextAppearance_Sherlock_Small = 2131361865;

		public static int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131361846;

		public static int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131361849;

		public static int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131361850;

		public static int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131361847;

		public static int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131361848;

		public static int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131361853;

		public static int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131361854;

		public static int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131361851;

		public static int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131361852;

		public static int TextAppearance_Sherlock_Widget_DropDownItem = 2131361861;

		public static int TextAppearance_Sherlock_Widget_PopupMenu = 2131361855;

		public static int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131361856;

		public static int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131361858;

		public static int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131361860;

		public static int Theme_AzimovTheme = 2131362088;

		public static int Theme_AzimovTheme_Light = 2131362089;

		public static int Theme_AzimovThemeDebug = 2131362091;

		public static int Theme_Sherlock = 2131361871;

		public static int Theme_Sherlock_Dialog = 2131361879;

		public static int Theme_Sherlock_ForceOverflow = 2131361876;

		public static int Theme_Sherlock_Light = 2131361872;

		public static int Theme_Sherlock_Light_DarkActionBar = 2131361873;

		public static int Theme_Sherlock_Light_DarkActionBar_ForceOverflow = 2131361878;

		public static int Theme_Sherlock_Light_Dialog = 2131361880;

		public static int Theme_Sherlock_Light_ForceOverflow = 2131361877;

		public static int Theme_Sherlock_Light_NoActionBar = 2131361875;

		public static int Theme_Sherlock_NoActionBar = 2131361874;

		public static int Widget = 2131361792;

		public static int Widget_MenuDrawer = 2131361793;

		public static int Widget_Sherlock_ActionBar = 2131361795;

		public static int Widget_Sherlock_ActionBar_Solid = 2131361796;

		public static int Widget_Sherlock_ActionBar_TabBar = 2131361803;

		public static int Widget_Sherlock_ActionBar_TabText = 2131361806;

		public static int Widget_Sherlock_ActionBar_TabView = 2131361800;

		public static int Widget_Sherlock_ActionButton = 2131361809;

		public static int Widget_Sherlock_ActionButton_CloseMode = 2131361811;

		public static int Widget_Sherlock_ActionButton_Overflow = 2131361813;

		public static int Widget_Sherlock_ActionMode = 2131361816;

		public static int Widget_Sherlock_ActivityChooserView = 2131361824;

		public static int Widget_Sherlock_Button_Small = 2131361826;

		public static int Widget_Sherlock_DropDownItem_Spinner = 2131361835;

		public static int Widget_Sherlock_Light_ActionBar = 2131361797;

		public static int Widget_Sherlock_Light_ActionBar_Solid = 2131361798;

		public static int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131361799;

		public static int Widget_Sherlock_Light_ActionBar_TabBar = 2131361804;

		public static int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131361805;

		public static int Widget_Sherlock_Light_ActionBar_TabText = 2131361807;

		public static int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131361808;

		public static int Widget_Sherlock_Light_ActionBar_TabView = 2131361801;

		public static int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131361802;

		public static int Widget_Sherlock_Light_ActionButton = 2131361810;

		public static int Widget_Sherlock_Light_ActionButton_CloseMode = 2131361812;

		public static int Widget_Sherlock_Light_ActionButton_Overflow = 2131361814;

		public static int Widget_Sherlock_Light_ActionMode = 2131361817;

		public static int Widget_Sherlock_Light_ActionMode_Inverse = 2131361818;

		public static int Widget_Sherlock_Light_ActivityChooserView = 2131361825;

		public static int Widget_Sherlock_Light_Button_Small = 2131361827;

		public static int Widget_Sherlock_Light_DropDownItem_Spinner = 2131361836;

		public static int Widget_Sherlock_Light_ListPopupWindow = 2131361820;

		public static int Widget_Sherlock_Light_ListView_DropDown = 2131361833;

		public static int Widget_Sherlock_Light_PopupMenu = 2131361822;

		public static int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131361838;

		public static int Widget_Sherlock_Light_ProgressBar = 2131361840;

		public static int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131361842;

		public static int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131361830;

		public static int Widget_Sherlock_ListPopupWindow = 2131361819;

		public static int Widget_Sherlock_ListView_DropDown = 2131361832;

		public static int Widget_Sherlock_PopupMenu = 2131361821;

		public static int Widget_Sherlock_PopupWindow_ActionMode = 2131361837;

		public static int Widget_Sherlock_ProgressBar = 2131361839;

		public static int Widget_Sherlock_ProgressBar_Horizontal = 2131361841;

		public static int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131361829;

		public static int Widget_Sherlock_TextView_SpinnerItem = 2131361843;

		public static int android_list = 2131361905;

		public static int calendar_link_icon = 2131362065;

		public static int calendar_link_title = 2131362064;

		public static int cat_arrow = 2131361972;

		public static int content_lines = 2131361941;

		public static int countdown_banner = 2131362053;

		public static int countdown_banner_background = 2131362054;

		public static int countdown_banner_counter = 2131362055;

		public static int countdown_banner_counter_element = 2131362056;

		public static int day_bar = 2131361922;

		public static int day_bar_btn = 2131361921;

		public static int day_button = 2131361923;

		public static int day_date = 2131361925;

		public static int day_name = 2131361924;

		public static int default_btn_secondary_style = 2131362067;

		public static int default_btn_style = 2131362066;

		public static int detail = 2131361944;

		public static int detail_category_header = 2131361959;

		public static int detail_favorite_add = 2131361980;

		public static int detail_grid = 2131361961;

		public static int detail_header = 2131361945;

		public static int detail_header_text = 2131361955;

		public static int detail_header_text_bg = 2131361953;

		public static int detail_header_text_subtitle = 2131361957;

		public static int detail_header_wide = 2131361946;

		public static int detail_header_wide_text = 2131361956;

		public static int detail_header_wide_text_bg = 2131361954;

		public static int detail_ishighlighted_label = 2131361958;

		public static int detail_label = 2131361965;

		public static int detail_line = 2131361962;

		public static int detail_line_clickable = 2131361963;

		public static int detail_page = 2131361942;

		public static int detail_scroll = 2131361943;

		public static int detail_separator = 2131361964;

		public static int detail_tab_client = 2131361960;

		public static int detail_thumb = 2131361949;

		public static int detail_thumb_bg = 2131361947;

		public static int detail_type_description_layout = 2131361986;

		public static int detail_type_film_status_board = 2131361979;

		public static int detail_type_film_status_board_text = 2131361981;

		public static int detail_type_header = 2131361973;

		public static int detail_type_header_text = 2131361977;

		public static int detail_type_header_text_bg = 2131361976;

		public static int detail_type_label = 2131361978;

		public static int detail_type_separator = 2131361990;

		public static int detail_type_thumb = 2131361975;

		public static int detail_type_thumb_bg = 2131361974;

		public static int detail_type_value = 2131361989;

		public static int detail_value = 2131361966;

		public static int detail_venue_buttons = 2131361997;

		public static int detail_venue_details = 2131361998;

		public static int detail_venue_grid = 2131361999;

		public static int detail_venue_label = 2131362000;

		public static int detail_venue_value = 2131362001;

		public static int detail_wide_picture = 2131361952;

		public static int detail_wide_picture_bg = 2131361948;

		public static int discover = 2131362080;

		public static int discover_progress_bar = 2131362079;

		public static int empty_favorite_icon = 2131362047;

		public static int empty_favorite_subtitle = 2131362049;

		public static int empty_favorite_title = 2131362048;

		public static int empty_whatson_date = 2131362051;

		public static int empty_whatson_filter = 2131362052;

		public static int empty_whatson_title = 2131362050;

		public static int event_arrow = 2131361967;

		public static int event_category_color = 2131361971;

		public static int event_category_name = 2131361970;

		public static int event_category_thumb = 2131361968;

		public static int event_category_topcat = 2131361969;

		public static int event_color = 2131361935;

		public static int event_date = 2131361931;

		public static int event_distance = 2131361934;

		public static int event_favorite = 2131361930;

		public static int event_friends_count = 2131361938;

		public static int event_friends_count_icon = 2131361939;

		public static int event_friends_count_number = 2131361940;

		public static int event_location = 2131361933;

		public static int event_name = 2131361932;

		public static int event_reminder = 2131361937;

		public static int event_reminder_separator = 2131361936;

		public static int event_thumb = 2131361928;

		public static int event_thumb_layout = 2131361927;

		public static int event_thumb_quick_play = 2131361929;

		public static int event_type_color = 2131361982;

		public static int event_type_description_addtomyschedule_txt = 2131361988;

		public static int event_type_description_fave = 2131361987;

		public static int event_type_name = 2131361984;

		public static int event_type_shows = 2131361985;

		public static int event_type_thumb = 2131361983;

		public static int events = 2131361926;

		public static int events_filters_action_buttons_container = 2131362046;

		public static int fav_sync_bar_btn = 2131362059;

		public static int fav_sync_bar_login_btn = 2131362060;

		public static int fav_sync_bar_logout_btn = 2131362062;

		public static int fav_sync_bar_sync_btn = 2131362061;

		public static int footer_tab = 2131361892;

		public static int footer_tabbar = 2131361890;

		public static int footer_text = 2131361893;

		public static int footer_text_normal = 2131361894;

		public static int footer_text_selected = 2131361895;

		public static int footer_top_line = 2131361891;

		public static int gallery_header_thumb = 2131362029;

		public static int gallery_thumb = 2131362028;

		public static int general_row = 2131362031;

		public static int general_row_details = 2131362032;

		public static int header = 2131361881;

		public static int header_button = 2131361885;

		public static int header_button_left = 2131361886;

		public static int header_button_left_transparent = 2131361888;

		public static int header_button_right = 2131361887;

		public static int header_button_right_transparent = 2131361889;

		public static int header_imagebutton = 2131361884;

		public static int header_separator = 2131361883;

		public static int header_title = 2131361882;

		public static int header_wide_play = 2131361951;

		public static int hor_tab_btn = 2131362041;

		public static int info_bg = 2131362018;

		public static int info_button = 2131362022;

		public static int info_button_container = 2131362021;

		public static int info_header = 2131362015;

		public static int info_picture_landscape = 2131362017;

		public static int info_picture_portrait = 2131362016;

		public static int info_scrollview = 2131362019;

		public static int info_text_bg = 2131362020;

		public static int info_two_line_button = 2131362023;

		public static int instruction_header = 2131362026;

		public static int instruction_text = 2131362027;

		public static int liveImagePreview = 2131362014;

		public static int liveImagesContainer = 2131362013;

		public static int live_arrow = 2131362012;

		public static int live_name = 2131362011;

		public static int live_thumb = 2131362010;

		public static int livexp_gallery_thumb = 2131362030;

		public static int notesExportBtn = 2131362043;

		public static int popularity = 2131362074;

		public static int popularity_avatar = 2131362076;

		public static int popularity_avatars = 2131362075;

		public static int popularity_show_all_users = 2131362077;

		public static int popularity_show_all_users_arrow = 2131362078;

		public static int ratingBarYellow = 2131362042;

		public static int row = 2131361908;

		public static int row_1line_simple_text = 2131362045;

		public static int row_action_button = 2131361920;

		public static int row_checkmark = 2131361917;

		public static int row_distance = 2131361918;

		public static int row_favorite = 2131361914;

		public static int row_fb_friends = 2131361909;

		public static int row_header = 2131362033;

		public static int row_header_2 = 2131362034;

		public static int row_header_2_item = 2131362035;

		public static int row_header_2_item_subtitle = 2131362037;

		public static int row_header_2_item_title = 2131362036;

		public static int row_list = 2131361906;

		public static int row_registration = 2131361919;

		public static int row_separator = 2131361915;

		public static int row_subtitle = 2131361913;

		public static int row_text = 2131361911;

		public static int row_thumb = 2131361910;

		public static int row_ticket = 2131361916;

		public static int row_title = 2131361912;

		public static int row_title_checkmark = 2131362063;

		public static int row_white = 2131361907;

		public static int scrollview = 2131361904;

		public static int search_tab_client = 2131362024;

		public static int search_text = 2131362025;

		public static int share_my_sched_invite = 2131362071;

		public static int share_my_sched_invite_btn = 2131362073;

		public static int share_my_sched_invite_title = 2131362072;

		public static int share_my_sched_toggle = 2131362068;

		public static int share_my_sched_toggle_btn = 2131362070;

		public static int share_my_sched_toggle_title = 2131362069;

		public static int tab_view_title = 2131362057;

		public static int tab_view_title_top_filter = 2131362058;

		public static int tabbar_bg = 2131361896;

		public static int tabbar_button_center = 2131361900;

		public static int tabbar_button_left = 2131361899;

		public static int tabbar_button_model = 2131361898;

		public static int tabbar_button_model_text = 2131361897;

		public static int tabbar_button_right = 2131361901;

		public static int tabs_bg = 2131361902;

		public static int tabs_tab = 2131361903;

		public static int thumb_zoom = 2131361950;

		public static int timeplace_arrow = 2131361994;

		public static int timeplace_event_date = 2131361993;

		public static int timeplace_thumb = 2131361991;

		public static int timeplace_venue_name = 2131361992;

		public static int top_bar_1line_button = 2131362040;

		public static int top_bar_1line_text = 2131362039;

		public static int top_filter_1line_image = 2131362038;

		public static int venue_cat_arrow = 2131362009;

		public static int venue_category_color = 2131362008;

		public static int venue_category_name = 2131362007;

		public static int venue_category_thumb = 2131362006;

		public static int venue_location = 2131362004;

		public static int venue_map = 2131362005;

		public static int venue_name = 2131362003;

		public static int venue_scrollview = 2131361995;

		public static int venue_thumb = 2131362002;

		public static int venues = 2131361996;

		public static int videoPlayerContainer = 2131362044;
	}

	public final static class styleable {

		public static final int[] MapAttrs = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
				2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };

		public static int MapAttrs_cameraBearing = 1;

		public static int MapAttrs_cameraTargetLat = 2;

		public static int MapAttrs_cameraTargetLng = 3;

		public static int MapAttrs_cameraTilt = 4;

		public static int MapAttrs_cameraZoom = 5;

		public static int MapAttrs_mapType = 0;

		public static int MapAttrs_uiCompass = 6;

		public static int MapAttrs_uiRotateGestures = 7;

		public static int MapAttrs_uiScrollGestures = 8;

		public static int MapAttrs_uiTiltGestures = 9;

		public static int MapAttrs_uiZoomControls = 10;

		public static int MapAttrs_uiZoomGestures = 11;

		public static int MapAttrs_useViewLifecycle = 12;

		public static int MapAttrs_zOrderOnTop = 13;

		public static final int[] MenuDrawer = { 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
				2130771989, 2130771990 };

		public static int MenuDrawer_mdArrowDrawable = 3;

		public static int MenuDrawer_mdContentBackground = 0;

		public static int MenuDrawer_mdDropShadow = 7;

		public static int MenuDrawer_mdDropShadowColor = 6;

		public static int MenuDrawer_mdDropShadowEnabled = 4;

		public static int MenuDrawer_mdDropShadowWidth = 5;

		public static int MenuDrawer_mdMenuBackground = 1;

		public static int MenuDrawer_mdMenuWidth = 2;

		public static final int[] ResizableImageView = { 2130772072 };

		public static int ResizableImageView_fixedRatio = 0;

		public static final int[] SherlockActionBar = { 2130771991, 2130771992, 2130771993, 2130771994, 2130771995,
				2130771996, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055,
				2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061 };

		public static int SherlockActionBar_background = 2;

		public static int SherlockActionBar_backgroundSplit = 3;

		public static int SherlockActionBar_backgroundStacked = 12;

		public static int SherlockActionBar_customNavigationLayout = 13;

		public static int SherlockActionBar_displayOptions = 7;

		public static int SherlockActionBar_divider = 5;

		public static int SherlockActionBar_height = 4;

		public static int SherlockActionBar_homeLayout = 14;

		public static int SherlockActionBar_icon = 10;

		public static int SherlockActionBar_indeterminateProgressStyle = 16;

		public static int SherlockActionBar_itemPadding = 18;

		public static int SherlockActionBar_logo = 11;

		public static int SherlockActionBar_navigationMode = 6;

		public static int SherlockActionBar_progressBarPadding = 17;

		public static int SherlockActionBar_progressBarStyle = 15;

		public static int SherlockActionBar_subtitle = 9;

		public static int SherlockActionBar_subtitleTextStyle = 1;

		public static int SherlockActionBar_title = 8;

		public static int SherlockActionBar_titleTextStyle = 0;

		public static final int[] SherlockActionMenuItemView = { 16843071 };

		public static int SherlockActionMenuItemView_android_minWidth = 0;

		public static final int[] SherlockActionMode = { 2130771991, 2130771992, 2130771993, 2130771994, 2130771995 };

		public static int SherlockActionMode_background = 2;

		public static int SherlockActionMode_backgroundSplit = 3;

		public static int SherlockActionMode_height = 4;

		public static int SherlockActionMode_subtitleTextStyle = 1;

		public static int SherlockActionMode_titleTextStyle = 0;

		public static final int[] SherlockActivityChooserView = { 16842964, 2130772070, 2130772071 };

		public static int SherlockActivityChooserView_android_background = 0;

		public static int SherlockActivityChooserView_expandActivityOverflowButtonDrawable = 2;

		public static int SherlockActivityChooserView_initialActivityCount = 1;

		public static final int[] SherlockMenuGroup = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };

		public static int SherlockMenuGroup_android_checkableBehavior = 5;

		public static int SherlockMenuGroup_android_enabled = 0;

		public static int SherlockMenuGroup_android_id = 1;

		public static int SherlockMenuGroup_android_menuCategory = 3;

		public static int SherlockMenuGroup_android_orderInCategory = 4;

		public static int SherlockMenuGroup_android_visible = 2;

		public static final int[] SherlockMenuItem = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
				16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 16843481, 16843515, 16843516,
				16843657 };

		public static int SherlockMenuItem_android_actionLayout = 14;

		public static int SherlockMenuItem_android_actionProviderClass = 16;

		public static int SherlockMenuItem_android_actionViewClass = 15;

		public static int SherlockMenuItem_android_alphabeticShortcut = 9;

		public static int SherlockMenuItem_android_checkable = 11;

		public static int SherlockMenuItem_android_checked = 3;

		public static int SherlockMenuItem_android_enabled = 1;

		public static int SherlockMenuItem_android_icon = 0;

		public static int SherlockMenuItem_android_id = 2;

		public static int SherlockMenuItem_android_menuCategory = 5;

		public static int SherlockMenuItem_android_numericShortcut = 10;

		public static int SherlockMenuItem_android_onClick = 12;

		public static int SherlockMenuItem_android_orderInCategory = 6;

		public static int SherlockMenuItem_android_showAsAction = 13;

		public static int SherlockMenuItem_android_title = 7;

		public static int SherlockMenuItem_android_titleCondensed = 8;

		public static int SherlockMenuItem_android_visible = 4;

		public static final int[] SherlockMenuView = { 2130772062, 2130772063, 2130772064, 2130772065, 2130772066,
				2130772067, 2130772068, 2130772069 };

		public static int SherlockMenuView_headerBackground = 3;

		public static int SherlockMenuView_horizontalDivider = 1;

		public static int SherlockMenuView_itemBackground = 4;

		public static int SherlockMenuView_itemIconDisabledAlpha = 6;

		public static int SherlockMenuView_itemTextAppearance = 0;

		public static int SherlockMenuView_preserveIconSpacing = 7;

		public static int SherlockMenuView_verticalDivider = 2;

		public static int SherlockMenuView_windowAnimationStyle = 5;

		public static final int[] SherlockSpinner = { 16842927, 16843125, 16843126, 16843131, 16843362, 16843436,
				16843437, 16843773 };

		public static int SherlockSpinner_android_dropDownHorizontalOffset = 5;

		public static int SherlockSpinner_android_dropDownSelector = 1;

		public static int SherlockSpinner_android_dropDownVerticalOffset = 6;

		public static int SherlockSpinner_android_dropDownWidth = 4;

		public static int SherlockSpinner_android_gravity = 0;

		public static int SherlockSpinner_android_popupBackground = 2;

		public static int SherlockSpinner_android_popupPromptView = 7;

		public static int SherlockSpinner_android_prompt = 3;

		public static final int[] SherlockTheme = { 16842839, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001,
				2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
				2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017,
				2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025,
				2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033,
				2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041,
				2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048 };

		public static int SherlockTheme_absForceOverflow = 52;

		public static int SherlockTheme_actionBarDivider = 9;

		public static int SherlockTheme_actionBarItemBackground = 10;

		public static int SherlockTheme_actionBarSize = 8;

		public static int SherlockTheme_actionBarSplitStyle = 6;

		public static int SherlockTheme_actionBarStyle = 5;

		public static int SherlockTheme_actionBarTabBarStyle = 2;

		public static int SherlockTheme_actionBarTabStyle = 1;

		public static int SherlockTheme_actionBarTabTextStyle = 3;

		public static int SherlockTheme_actionBarWidgetTheme = 7;

		public static int SherlockTheme_actionButtonStyle = 38;

		public static int SherlockTheme_actionDropDownStyle = 37;

		public static int SherlockTheme_actionMenuTextAppearance = 11;

		public static int SherlockTheme_actionMenuTextColor = 12;

		public static int SherlockTheme_actionModeBackground = 15;

		public static int SherlockTheme_actionModeCloseButtonStyle = 14;

		public static int SherlockTheme_actionModeCloseDrawable = 17;

		public static int SherlockTheme_actionModePopupWindowStyle = 19;

		public static int SherlockTheme_actionModeShareDrawable = 18;

		public static int SherlockTheme_actionModeSplitBackground = 16;

		public static int SherlockTheme_actionModeStyle = 13;

		public static int SherlockTheme_actionOverflowButtonStyle = 4;

		public static int SherlockTheme_actionSpinnerItemStyle = 43;

		public static int SherlockTheme_activatedBackgroundIndicator = 51;

		public static int SherlockTheme_activityChooserViewStyle = 50;

		public static int SherlockTheme_android_windowIsFloating = 0;

		public static int SherlockTheme_buttonStyleSmall = 20;

		public static int SherlockTheme_dividerVertical = 36;

		public static int SherlockTheme_dropDownListViewStyle = 40;

		public static int SherlockTheme_dropdownListPreferredItemHeight = 42;

		public static int SherlockTheme_homeAsUpIndicator = 39;

		public static int SherlockTheme_listPopupWindowStyle = 49;

		public static int SherlockTheme_listPreferredItemHeightSmall = 30;

		public static int SherlockTheme_listPreferredItemPaddingLeft = 31;

		public static int SherlockTheme_listPreferredItemPaddingRight = 32;

		public static int SherlockTheme_popupMenuStyle = 41;

		public static int SherlockTheme_spinnerDropDownItemStyle = 29;

		public static int SherlockTheme_spinnerItemStyle = 28;

		public static int SherlockTheme_textAppearanceLargePopupMenu = 22;

		public static int SherlockTheme_textAppearanceListItemSmall = 33;

		public static int SherlockTheme_textAppearanceSmall = 24;

		public static int SherlockTheme_textAppearanceSmallPopupMenu = 23;

		public static int SherlockTheme_textColorPrimary = 25;

		public static int SherlockTheme_textColorPrimaryDisableOnly = 26;

		public static int SherlockTheme_textColorPrimaryInverse = 27;

		public static int SherlockTheme_windowActionBar = 45;

		public static int SherlockTheme_windowActionBarOverlay = 46;

		public static int SherlockTheme_windowActionModeOverlay = 47;

		public static int SherlockTheme_windowContentOverlay = 21;

		public static int SherlockTheme_windowMinWidthMajor = 34;

		public static int SherlockTheme_windowMinWidthMinor = 35;

		public static int SherlockTheme_windowNoTitle = 44;

		public static int SherlockTheme_windowSplitActionBar = 48;

		public static final int[] TogglePrefAttrs = { 16842900 };

		public static int TogglePrefAttrs_android_preferenceLayoutChild = 0;
	}

	public final static class xml {

		public static int app_preferences = 2131034112;
	}
}
