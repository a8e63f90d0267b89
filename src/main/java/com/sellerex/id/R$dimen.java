/*
 * Maps each of 462 dimension names to its own int constant, held in one final class that callers
 * reach only through static fields. The values run from 2131165184 (0x7F070000) to 2131165738
 * (0x7F07022A). They rise in the same order in which the field names sort by character code, so a
 * higher value always means a later name. Nothing here computes, caches or shares state. Each
 * constant is a literal, and no field depends on another field or on any order of calls.
 */
package com.sellerex.id;

/**
 * The class is final and its one constructor is private, so it can be neither extended nor
 * instantiated from outside, and every use goes through the static fields. Each field is static
 * final int with a literal initializer, so Java treats it as a constant expression. Callers
 * compiled against it embed the number itself rather than reading the field at run time, and they
 * may use it as a switch case label. A value changed here does not reach callers that were already
 * compiled until they are rebuilt too.
 */
public final class R$dimen {
    /**
     * The first nine names are upper-case size steps, sorted by character code rather than by
     * size: L, M, S, XL, XS, XXL, XXS, XXXL, XXXS. Their values follow that order, so L is
     * 2131165184 and XXXS is 2131165184 + 8 = 2131165192, and nothing in the numbers tells which
     * step is larger. These names come first because capital letters sort below every lower-case
     * name that follows.
     */
    public static final int L = 2131165184;
    public static final int M = 2131165185;
    public static final int S = 2131165186;
    public static final int XL = 2131165187;
    /**
     * XS comes before XXL because at the second character 'S' (83) sorts below 'X' (88). The same
     * rule puts XXS after XXL and leaves XXXS last among the upper-case names.
     */
    public static final int XS = 2131165188;
    public static final int XXL = 2131165189;
    public static final int XXS = 2131165190;
    public static final int XXXL = 2131165191;
    public static final int XXXS = 2131165192;
    /**
     * The abc_ entries continue the sequence without a break. This one is 2131165193, one above
     * XXXS, and each following line adds one, up to 2131165270 at
     * abc_text_size_title_material_toolbar. The prefix is only part of the name and the type is
     * still a bare int, so the compiler will not stop one of these keys from being passed where
     * some unrelated int is expected.
     */
    public static final int abc_action_bar_content_inset_material = 2131165193;
    public static final int abc_action_bar_content_inset_with_nav = 2131165194;
    public static final int abc_action_bar_default_height_material = 2131165195;
    public static final int abc_action_bar_default_padding_end_material = 2131165196;
    public static final int abc_action_bar_default_padding_start_material = 2131165197;
    public static final int abc_action_bar_elevation_material = 2131165198;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165199;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165200;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165201;
    public static final int abc_action_bar_stacked_max_height = 2131165202;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165203;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165204;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165205;
    public static final int abc_action_button_min_height_material = 2131165206;
    public static final int abc_action_button_min_width_material = 2131165207;
    public static final int abc_action_button_min_width_overflow_material = 2131165208;
    public static final int abc_alert_dialog_button_bar_height = 2131165209;
    public static final int abc_alert_dialog_button_dimen = 2131165210;
    public static final int abc_button_inset_horizontal_material = 2131165211;
    public static final int abc_button_inset_vertical_material = 2131165212;
    public static final int abc_button_padding_horizontal_material = 2131165213;
    public static final int abc_button_padding_vertical_material = 2131165214;
    public static final int abc_cascading_menus_min_smallest_width = 2131165215;
    public static final int abc_config_prefDialogWidth = 2131165216;
    public static final int abc_control_corner_material = 2131165217;
    public static final int abc_control_inset_material = 2131165218;
    public static final int abc_control_padding_material = 2131165219;
    public static final int abc_dialog_corner_radius_material = 2131165220;
    public static final int abc_dialog_fixed_height_major = 2131165221;
    public static final int abc_dialog_fixed_height_minor = 2131165222;
    public static final int abc_dialog_fixed_width_major = 2131165223;
    public static final int abc_dialog_fixed_width_minor = 2131165224;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165225;
    public static final int abc_dialog_list_padding_top_no_title = 2131165226;
    public static final int abc_dialog_min_width_major = 2131165227;
    public static final int abc_dialog_min_width_minor = 2131165228;
    public static final int abc_dialog_padding_material = 2131165229;
    public static final int abc_dialog_padding_top_material = 2131165230;
    public static final int abc_dialog_title_divider_material = 2131165231;
    /**
     * This name mentions alpha rather than a length, yet the field holds the same kind of int key
     * as its neighbours. The class records only a pairing of name and number, not what the named
     * entry measures or in what unit.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165232;
    public static final int abc_disabled_alpha_material_light = 2131165233;
    public static final int abc_dropdownitem_icon_width = 2131165234;
    public static final int abc_dropdownitem_text_padding_left = 2131165235;
    public static final int abc_dropdownitem_text_padding_right = 2131165236;
    public static final int abc_edit_text_inset_bottom_material = 2131165237;
    public static final int abc_edit_text_inset_horizontal_material = 2131165238;
    public static final int abc_edit_text_inset_top_material = 2131165239;
    public static final int abc_floating_window_z = 2131165240;
    public static final int abc_list_item_height_large_material = 2131165241;
    public static final int abc_list_item_height_material = 2131165242;
    public static final int abc_list_item_height_small_material = 2131165243;
    public static final int abc_list_item_padding_horizontal_material = 2131165244;
    public static final int abc_panel_menu_list_width = 2131165245;
    public static final int abc_progress_bar_height_material = 2131165246;
    public static final int abc_search_view_preferred_height = 2131165247;
    public static final int abc_search_view_preferred_width = 2131165248;
    public static final int abc_seekbar_track_background_height_material = 2131165249;
    public static final int abc_seekbar_track_progress_height_material = 2131165250;
    public static final int abc_select_dialog_padding_start_material = 2131165251;
    public static final int abc_switch_padding = 2131165252;
    public static final int abc_text_size_body_1_material = 2131165253;
    public static final int abc_text_size_body_2_material = 2131165254;
    public static final int abc_text_size_button_material = 2131165255;
    public static final int abc_text_size_caption_material = 2131165256;
    public static final int abc_text_size_display_1_material = 2131165257;
    public static final int abc_text_size_display_2_material = 2131165258;
    public static final int abc_text_size_display_3_material = 2131165259;
    public static final int abc_text_size_display_4_material = 2131165260;
    public static final int abc_text_size_headline_material = 2131165261;
    public static final int abc_text_size_large_material = 2131165262;
    public static final int abc_text_size_medium_material = 2131165263;
    public static final int abc_text_size_menu_header_material = 2131165264;
    public static final int abc_text_size_menu_material = 2131165265;
    public static final int abc_text_size_small_material = 2131165266;
    public static final int abc_text_size_subhead_material = 2131165267;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165268;
    public static final int abc_text_size_title_material = 2131165269;
    public static final int abc_text_size_title_material_toolbar = 2131165270;
    /**
     * action_bar_size is 2131165271, but the next field, add_friends_fab_height, is 2131165274, so
     * 2131165272 and 2131165273 have no name in this class. Code that walks the range by adding
     * one cannot assume that every number in it matches a field here.
     */
    public static final int action_bar_size = 2131165271;
    /**
     * From here to body_overdraw the values again rise by one per line, from 2131165274 through
     * 2131165285. The add_friends_ names sit together only because they sort together.
     */
    public static final int add_friends_fab_height = 2131165274;
    public static final int add_friends_fab_icon_size = 2131165275;
    public static final int add_friends_fab_margin = 2131165276;
    public static final int add_friends_fab_size_half = 2131165277;
    public static final int add_friends_fab_width = 2131165278;
    public static final int add_friends_list_item_button_row_height = 2131165279;
    public static final int add_friends_share_link_button_height = 2131165280;
    public static final int add_friends_share_link_icon_width = 2131165281;
    /**
     * abc_ opens the lower-case names because "ab" sorts before "ac", "ad" and "ap" at the second
     * letter. That is why action_bar_size, add_friends_ and this appcompat_ entry, 2131165282,
     * follow it in that order.
     */
    public static final int appcompat_dialog_background_inset = 2131165282;
    public static final int arrow_margin = 2131165283;
    public static final int authentication_register_now_arrow_size = 2131165284;
    public static final int body_overdraw = 2131165285;
    /**
     * A second jump: body_overdraw ends at 2131165285 and button_height starts at 2131165288,
     * skipping two numbers. From here the run is unbroken for 336 fields, from 2131165288 to
     * 2131165623 at row_button_min_width.
     */
    public static final int button_height = 2131165288;
    public static final int cardview_compat_inset_shadow = 2131165289;
    public static final int cardview_default_elevation = 2131165290;
    public static final int cardview_default_radius = 2131165291;
    public static final int check_mark_strip_check_mark_size = 2131165292;
    public static final int checkbox_height = 2131165293;
    public static final int checkbox_width = 2131165294;
    public static final int compat_button_inset_horizontal_material = 2131165295;
    public static final int compat_button_inset_vertical_material = 2131165296;
    public static final int compat_button_padding_horizontal_material = 2131165297;
    public static final int compat_button_padding_vertical_material = 2131165298;
    public static final int compat_control_corner_material = 2131165299;
    public static final int compat_notification_large_icon_max_height = 2131165300;
    public static final int compat_notification_large_icon_max_width = 2131165301;
    public static final int connected_game_checkmark_size = 2131165302;
    public static final int connected_game_icon_size = 2131165303;
    /**
     * default_dimension is an ordinary entry at 2131165304, placed by its name between
     * connected_game_icon_size and design_appbar_elevation. Its name gives it no special role
     * here, and no code in this class falls back to it for any other key.
     */
    public static final int default_dimension = 2131165304;
    /**
     * The design_ entries and the later mtrl_ entries have similar names, such as
     * design_fab_elevation at 2131165321 and mtrl_fab_elevation at 2131165525. They are still
     * separate keys with separate values, so swapping one for the other changes which key a caller
     * passes.
     */
    public static final int design_appbar_elevation = 2131165305;
    public static final int design_bottom_navigation_active_item_max_width = 2131165306;
    public static final int design_bottom_navigation_active_item_min_width = 2131165307;
    public static final int design_bottom_navigation_active_text_size = 2131165308;
    public static final int design_bottom_navigation_elevation = 2131165309;
    public static final int design_bottom_navigation_height = 2131165310;
    public static final int design_bottom_navigation_icon_size = 2131165311;
    public static final int design_bottom_navigation_item_max_width = 2131165312;
    public static final int design_bottom_navigation_item_min_width = 2131165313;
    public static final int design_bottom_navigation_margin = 2131165314;
    public static final int design_bottom_navigation_shadow_height = 2131165315;
    public static final int design_bottom_navigation_text_size = 2131165316;
    public static final int design_bottom_sheet_elevation = 2131165317;
    public static final int design_bottom_sheet_modal_elevation = 2131165318;
    public static final int design_bottom_sheet_peek_height_min = 2131165319;
    public static final int design_fab_border_width = 2131165320;
    public static final int design_fab_elevation = 2131165321;
    public static final int design_fab_image_size = 2131165322;
    public static final int design_fab_size_mini = 2131165323;
    public static final int design_fab_size_normal = 2131165324;
    public static final int design_fab_translation_z_hovered_focused = 2131165325;
    public static final int design_fab_translation_z_pressed = 2131165326;
    public static final int design_navigation_elevation = 2131165327;
    public static final int design_navigation_icon_padding = 2131165328;
    public static final int design_navigation_icon_size = 2131165329;
    public static final int design_navigation_item_horizontal_padding = 2131165330;
    public static final int design_navigation_item_icon_padding = 2131165331;
    public static final int design_navigation_max_width = 2131165332;
    public static final int design_navigation_padding_bottom = 2131165333;
    public static final int design_navigation_separator_vertical_padding = 2131165334;
    public static final int design_snackbar_action_inline_max_width = 2131165335;
    public static final int design_snackbar_action_text_color_alpha = 2131165336;
    public static final int design_snackbar_background_corner_radius = 2131165337;
    public static final int design_snackbar_elevation = 2131165338;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165339;
    public static final int design_snackbar_max_width = 2131165340;
    public static final int design_snackbar_min_width = 2131165341;
    public static final int design_snackbar_padding_horizontal = 2131165342;
    public static final int design_snackbar_padding_vertical = 2131165343;
    public static final int design_snackbar_padding_vertical_2lines = 2131165344;
    public static final int design_snackbar_text_size = 2131165345;
    public static final int design_tab_max_width = 2131165346;
    public static final int design_tab_scrollable_min_width = 2131165347;
    public static final int design_tab_text_size = 2131165348;
    public static final int design_tab_text_size_2line = 2131165349;
    public static final int design_textinput_caption_translate_y = 2131165350;
    /**
     * disabled_alpha_material_dark (2131165351) and abc_disabled_alpha_material_dark (2131165232)
     * differ only in the prefix of their names. They are distinct constants, and neither is an
     * alias of the other.
     */
    public static final int disabled_alpha_material_dark = 2131165351;
    public static final int disabled_alpha_material_light = 2131165352;
    public static final int dropdown_button_height = 2131165353;
    public static final int fab_padding = 2131165354;
    public static final int fastscroll_default_thickness = 2131165355;
    public static final int fastscroll_margin = 2131165356;
    public static final int fastscroll_minimum_range = 2131165357;
    public static final int fastscroll_thickness = 2131165358;
    public static final int flat_tab_bar_height = 2131165359;
    public static final int flat_tab_icon_size = 2131165360;
    public static final int floating_element_thickness = 2131165361;
    /**
     * The flow_page_ fields are sorted by their full names, so the login, register and general
     * input margins mix alphabetically rather than grouping by screen. Their values, 2131165362
     * through 2131165373, follow that mixed order.
     */
    public static final int flow_page_button_margin_top = 2131165362;
    public static final int flow_page_illustration_height = 2131165363;
    public static final int flow_page_illustration_margin_start = 2131165364;
    public static final int flow_page_illustration_margin_top = 2131165365;
    public static final int flow_page_illustration_width = 2131165366;
    public static final int flow_page_input_margin_top = 2131165367;
    public static final int flow_page_login_input_email_margin_top = 2131165368;
    public static final int flow_page_register_input_contact_detail_margin_top = 2131165369;
    public static final int flow_page_register_input_email_margin_top = 2131165370;
    public static final int flow_page_register_terms_margin_top = 2131165371;
    public static final int flow_page_subtitle_margin_top = 2131165372;
    public static final int flow_page_title_margin_top = 2131165373;
    public static final int friend_icon_size = 2131165374;
    public static final int friend_list_bottom_padding = 2131165375;
    public static final int friend_list_game_icon_size = 2131165376;
    public static final int head_shadow_margin_end = 2131165377;
    public static final int head_shadow_width = 2131165378;
    public static final int highlight_alpha_material_colored = 2131165379;
    public static final int highlight_alpha_material_dark = 2131165380;
    public static final int highlight_alpha_material_light = 2131165381;
    public static final int hint_alpha_material_dark = 2131165382;
    public static final int hint_alpha_material_light = 2131165383;
    public static final int hint_pressed_alpha_material_dark = 2131165384;
    public static final int hint_pressed_alpha_material_light = 2131165385;
    public static final int id_name_margin = 2131165386;
    public static final int info_button_size = 2131165387;
    public static final int ingame_friend_list_game_icon_size = 2131165388;
    public static final int input_height = 2131165389;
    public static final int input_padding_horizontal = 2131165390;
    public static final int input_valid_padding_end = 2131165391;
    public static final int input_valid_size = 2131165392;
    public static final int invite_friends_row_icon_size = 2131165393;
    /**
     * Inside a shared prefix, order is again by character: max_drag sorts before
     * swipe_escape_max_velocity, which sorts before swipe_escape_velocity because 'm' is below
     * 'v'. That gives them 2131165394, 2131165395 and 2131165396.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165394;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165395;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165396;
    public static final int landscape_navigation_height = 2131165397;
    public static final int list_item_button_row_height = 2131165398;
    public static final int list_item_image_horizontal_margin = 2131165399;
    public static final int list_item_indented_margin = 2131165400;
    public static final int list_item_row_close_button_offset = 2131165401;
    public static final int list_item_row_height = 2131165402;
    public static final int list_item_row_height_slim = 2131165403;
    public static final int list_padding_horizontal = 2131165404;
    public static final int list_padding_vertical = 2131165405;
    public static final int logo_height = 2131165406;
    public static final int logo_subtitle_width = 2131165407;
    public static final int maintenance_mode_button_margin_bottom = 2131165408;
    public static final int maintenance_mode_image_margin_top = 2131165409;
    public static final int maintenance_mode_title_margin_top = 2131165410;
    /**
     * The material_ names come before the mtrl_ run because at the second letter 'a' sorts below
     * 't'. The five material_ fields take 2131165411 through 2131165415, and mtrl_ begins at
     * 2131165416.
     */
    public static final int material_emphasis_disabled = 2131165411;
    public static final int material_emphasis_high_type = 2131165412;
    public static final int material_emphasis_medium = 2131165413;
    /**
     * Names with test in them, here and at test_mtrl_calendar_day_cornerSize, are declared public
     * static final like every other field. The compiler treats them no differently, and any caller
     * may reference them.
     */
    public static final int material_text_view_test_line_height = 2131165414;
    public static final int material_text_view_test_line_height_override = 2131165415;
    /**
     * The mtrl_ run holds 163 fields, from 2131165416 here to 2131165578 at
     * mtrl_transition_shared_axis_slide_distance, each one above the last. Adding a field in the
     * middle of a run would shift every later value unless the numbering is kept as it stands.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 2131165416;
    public static final int mtrl_alert_dialog_background_inset_end = 2131165417;
    public static final int mtrl_alert_dialog_background_inset_start = 2131165418;
    public static final int mtrl_alert_dialog_background_inset_top = 2131165419;
    public static final int mtrl_alert_dialog_picker_background_inset = 2131165420;
    public static final int mtrl_badge_horizontal_edge_offset = 2131165421;
    public static final int mtrl_badge_long_text_horizontal_padding = 2131165422;
    public static final int mtrl_badge_radius = 2131165423;
    public static final int mtrl_badge_text_horizontal_edge_offset = 2131165424;
    public static final int mtrl_badge_text_size = 2131165425;
    public static final int mtrl_badge_with_text_radius = 2131165426;
    /**
     * Mixed-case names follow the same character order. In fabOffsetEndMode the 'O' (79) sorts
     * below '_' (95), so this field, 2131165427, comes just before
     * mtrl_bottomappbar_fab_bottom_margin at 2131165428.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165427;
    public static final int mtrl_bottomappbar_fab_bottom_margin = 2131165428;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165429;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165430;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165431;
    public static final int mtrl_bottomappbar_height = 2131165432;
    public static final int mtrl_btn_corner_radius = 2131165433;
    public static final int mtrl_btn_dialog_btn_min_width = 2131165434;
    public static final int mtrl_btn_disabled_elevation = 2131165435;
    public static final int mtrl_btn_disabled_z = 2131165436;
    public static final int mtrl_btn_elevation = 2131165437;
    public static final int mtrl_btn_focused_z = 2131165438;
    public static final int mtrl_btn_hovered_z = 2131165439;
    public static final int mtrl_btn_icon_btn_padding_left = 2131165440;
    public static final int mtrl_btn_icon_padding = 2131165441;
    public static final int mtrl_btn_inset = 2131165442;
    public static final int mtrl_btn_letter_spacing = 2131165443;
    public static final int mtrl_btn_padding_bottom = 2131165444;
    public static final int mtrl_btn_padding_left = 2131165445;
    public static final int mtrl_btn_padding_right = 2131165446;
    public static final int mtrl_btn_padding_top = 2131165447;
    public static final int mtrl_btn_pressed_z = 2131165448;
    public static final int mtrl_btn_stroke_size = 2131165449;
    public static final int mtrl_btn_text_btn_icon_padding = 2131165450;
    public static final int mtrl_btn_text_btn_padding_left = 2131165451;
    public static final int mtrl_btn_text_btn_padding_right = 2131165452;
    public static final int mtrl_btn_text_size = 2131165453;
    public static final int mtrl_btn_z = 2131165454;
    public static final int mtrl_calendar_action_height = 2131165455;
    public static final int mtrl_calendar_action_padding = 2131165456;
    public static final int mtrl_calendar_bottom_padding = 2131165457;
    public static final int mtrl_calendar_content_padding = 2131165458;
    public static final int mtrl_calendar_day_corner = 2131165459;
    public static final int mtrl_calendar_day_height = 2131165460;
    public static final int mtrl_calendar_day_horizontal_padding = 2131165461;
    public static final int mtrl_calendar_day_today_stroke = 2131165462;
    public static final int mtrl_calendar_day_vertical_padding = 2131165463;
    public static final int mtrl_calendar_day_width = 2131165464;
    public static final int mtrl_calendar_days_of_week_height = 2131165465;
    public static final int mtrl_calendar_dialog_background_inset = 2131165466;
    public static final int mtrl_calendar_header_content_padding = 2131165467;
    public static final int mtrl_calendar_header_content_padding_fullscreen = 2131165468;
    public static final int mtrl_calendar_header_divider_thickness = 2131165469;
    public static final int mtrl_calendar_header_height = 2131165470;
    public static final int mtrl_calendar_header_height_fullscreen = 2131165471;
    public static final int mtrl_calendar_header_selection_line_height = 2131165472;
    public static final int mtrl_calendar_header_text_padding = 2131165473;
    public static final int mtrl_calendar_header_toggle_margin_bottom = 2131165474;
    public static final int mtrl_calendar_header_toggle_margin_top = 2131165475;
    public static final int mtrl_calendar_landscape_header_width = 2131165476;
    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131165477;
    public static final int mtrl_calendar_month_horizontal_padding = 2131165478;
    public static final int mtrl_calendar_month_vertical_padding = 2131165479;
    public static final int mtrl_calendar_navigation_bottom_padding = 2131165480;
    public static final int mtrl_calendar_navigation_height = 2131165481;
    public static final int mtrl_calendar_navigation_top_padding = 2131165482;
    public static final int mtrl_calendar_pre_l_text_clip_padding = 2131165483;
    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131165484;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131165485;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131165486;
    public static final int mtrl_calendar_selection_text_baseline_to_top = 2131165487;
    public static final int mtrl_calendar_text_input_padding_top = 2131165488;
    public static final int mtrl_calendar_title_baseline_to_top = 2131165489;
    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131165490;
    public static final int mtrl_calendar_year_corner = 2131165491;
    public static final int mtrl_calendar_year_height = 2131165492;
    public static final int mtrl_calendar_year_horizontal_padding = 2131165493;
    public static final int mtrl_calendar_year_vertical_padding = 2131165494;
    public static final int mtrl_calendar_year_width = 2131165495;
    public static final int mtrl_card_checked_icon_margin = 2131165496;
    public static final int mtrl_card_checked_icon_size = 2131165497;
    public static final int mtrl_card_corner_radius = 2131165498;
    public static final int mtrl_card_dragged_z = 2131165499;
    public static final int mtrl_card_elevation = 2131165500;
    public static final int mtrl_card_spacing = 2131165501;
    public static final int mtrl_chip_pressed_translation_z = 2131165502;
    public static final int mtrl_chip_text_size = 2131165503;
    public static final int mtrl_edittext_rectangle_top_offset = 2131165504;
    public static final int mtrl_exposed_dropdown_menu_popup_elevation = 2131165505;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131165506;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131165507;
    public static final int mtrl_extended_fab_bottom_padding = 2131165508;
    public static final int mtrl_extended_fab_corner_radius = 2131165509;
    public static final int mtrl_extended_fab_disabled_elevation = 2131165510;
    public static final int mtrl_extended_fab_disabled_translation_z = 2131165511;
    public static final int mtrl_extended_fab_elevation = 2131165512;
    public static final int mtrl_extended_fab_end_padding = 2131165513;
    public static final int mtrl_extended_fab_end_padding_icon = 2131165514;
    public static final int mtrl_extended_fab_icon_size = 2131165515;
    public static final int mtrl_extended_fab_icon_text_spacing = 2131165516;
    public static final int mtrl_extended_fab_min_height = 2131165517;
    public static final int mtrl_extended_fab_min_width = 2131165518;
    public static final int mtrl_extended_fab_start_padding = 2131165519;
    public static final int mtrl_extended_fab_start_padding_icon = 2131165520;
    public static final int mtrl_extended_fab_top_padding = 2131165521;
    public static final int mtrl_extended_fab_translation_z_base = 2131165522;
    public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131165523;
    public static final int mtrl_extended_fab_translation_z_pressed = 2131165524;
    public static final int mtrl_fab_elevation = 2131165525;
    /**
     * Three similar touch-target names are far apart because of sorting: mtrl_fab_min_touch_target
     * is 2131165526, mtrl_large_touch_target is 2131165533 and mtrl_min_touch_target_size is
     * 2131165538. Each is its own key.
     */
    public static final int mtrl_fab_min_touch_target = 2131165526;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131165527;
    public static final int mtrl_fab_translation_z_pressed = 2131165528;
    public static final int mtrl_high_ripple_default_alpha = 2131165529;
    public static final int mtrl_high_ripple_focused_alpha = 2131165530;
    public static final int mtrl_high_ripple_hovered_alpha = 2131165531;
    public static final int mtrl_high_ripple_pressed_alpha = 2131165532;
    public static final int mtrl_large_touch_target = 2131165533;
    public static final int mtrl_low_ripple_default_alpha = 2131165534;
    public static final int mtrl_low_ripple_focused_alpha = 2131165535;
    public static final int mtrl_low_ripple_hovered_alpha = 2131165536;
    public static final int mtrl_low_ripple_pressed_alpha = 2131165537;
    public static final int mtrl_min_touch_target_size = 2131165538;
    public static final int mtrl_navigation_elevation = 2131165539;
    public static final int mtrl_navigation_item_horizontal_padding = 2131165540;
    public static final int mtrl_navigation_item_icon_padding = 2131165541;
    public static final int mtrl_navigation_item_icon_size = 2131165542;
    public static final int mtrl_navigation_item_shape_horizontal_margin = 2131165543;
    public static final int mtrl_navigation_item_shape_vertical_margin = 2131165544;
    public static final int mtrl_shape_corner_size_large_component = 2131165545;
    public static final int mtrl_shape_corner_size_medium_component = 2131165546;
    public static final int mtrl_shape_corner_size_small_component = 2131165547;
    public static final int mtrl_slider_halo_radius = 2131165548;
    public static final int mtrl_slider_label_padding = 2131165549;
    public static final int mtrl_slider_label_radius = 2131165550;
    public static final int mtrl_slider_label_square_side = 2131165551;
    public static final int mtrl_slider_thumb_elevation = 2131165552;
    public static final int mtrl_slider_thumb_radius = 2131165553;
    public static final int mtrl_slider_track_height = 2131165554;
    public static final int mtrl_slider_track_side_padding = 2131165555;
    public static final int mtrl_slider_track_top = 2131165556;
    public static final int mtrl_slider_widget_height = 2131165557;
    public static final int mtrl_snackbar_action_text_color_alpha = 2131165558;
    public static final int mtrl_snackbar_background_corner_radius = 2131165559;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 2131165560;
    public static final int mtrl_snackbar_margin = 2131165561;
    public static final int mtrl_switch_thumb_elevation = 2131165562;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131165563;
    public static final int mtrl_textinput_box_corner_radius_small = 2131165564;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131165565;
    public static final int mtrl_textinput_box_stroke_width_default = 2131165566;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131165567;
    public static final int mtrl_textinput_counter_margin_start = 2131165568;
    public static final int mtrl_textinput_end_icon_margin_start = 2131165569;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131165570;
    public static final int mtrl_textinput_start_icon_margin_end = 2131165571;
    public static final int mtrl_toolbar_default_height = 2131165572;
    public static final int mtrl_tooltip_arrowSize = 2131165573;
    public static final int mtrl_tooltip_cornerSize = 2131165574;
    public static final int mtrl_tooltip_minHeight = 2131165575;
    public static final int mtrl_tooltip_minWidth = 2131165576;
    public static final int mtrl_tooltip_padding = 2131165577;
    public static final int mtrl_transition_shared_axis_slide_distance = 2131165578;
    /**
     * The notification_ fields follow the mtrl_ run directly because 'n' follows 'm'. They fill
     * 2131165579 through 2131165595 with no gaps.
     */
    public static final int notification_action_icon_size = 2131165579;
    public static final int notification_action_text_size = 2131165580;
    public static final int notification_big_circle_margin = 2131165581;
    public static final int notification_button_width_max = 2131165582;
    public static final int notification_button_width_min = 2131165583;
    public static final int notification_content_margin_start = 2131165584;
    public static final int notification_large_icon_height = 2131165585;
    public static final int notification_large_icon_width = 2131165586;
    public static final int notification_main_column_padding_top = 2131165587;
    public static final int notification_media_narrow_margin = 2131165588;
    public static final int notification_right_icon_size = 2131165589;
    public static final int notification_right_side_padding_top = 2131165590;
    public static final int notification_small_icon_background_padding = 2131165591;
    public static final int notification_small_icon_size_as_large = 2131165592;
    public static final int notification_subtext_size = 2131165593;
    public static final int notification_top_pad = 2131165594;
    public static final int notification_top_pad_large_text = 2131165595;
    public static final int onboarding_content_margin_horizontal = 2131165596;
    public static final int onboarding_continue_margin = 2131165597;
    public static final int onboarding_friends_max_width = 2131165598;
    public static final int onboarding_image_size = 2131165599;
    public static final int onboarding_title_margin = 2131165600;
    public static final int profile_head_image_margin_bottom = 2131165601;
    public static final int profile_head_name_margin_top = 2131165602;
    /**
     * profile_head_tab_height (2131165603) sorts before profile_head_tabs_height (2131165604)
     * because after "tab" the '_' (95) is below 's' (115). The two differ by one letter but are
     * not interchangeable.
     */
    public static final int profile_head_tab_height = 2131165603;
    public static final int profile_head_tabs_height = 2131165604;
    public static final int profile_image_container_size = 2131165605;
    public static final int profile_image_editor_background_margin_horizontal = 2131165606;
    public static final int profile_image_editor_background_padding_horizontal = 2131165607;
    public static final int profile_image_editor_checkmark_size = 2131165608;
    public static final int profile_image_editor_image_margin_horizontal = 2131165609;
    public static final int profile_image_editor_image_padding_horizontal = 2131165610;
    public static final int profile_margin_top = 2131165611;
    /**
     * A name that extends another sorts right after it, so profile_margin_top is 2131165611 and
     * profile_margin_top_revert is 2131165612.
     */
    public static final int profile_margin_top_revert = 2131165612;
    public static final int profile_name_margin_bottom = 2131165613;
    public static final int profile_name_margin_horizontal = 2131165614;
    public static final int profile_name_margin_top = 2131165615;
    public static final int profile_online_indicator_margin = 2131165616;
    public static final int public_profile_tab_bar_height = 2131165617;
    public static final int public_profile_tag_margin_bottom = 2131165618;
    public static final int region_code_dialog_max_width = 2131165619;
    public static final int row_button_horizontal_padding = 2131165620;
    public static final int row_button_max_width = 2131165621;
    public static final int row_button_min_height = 2131165622;
    /**
     * row_button_min_width, at 2131165623, ends the long unbroken run. The next field,
     * search_input_height, is 2131165709, which is 86 higher, so the 85 numbers between them have
     * no name here.
     */
    public static final int row_button_min_width = 2131165623;
    /**
     * After the large jump the values continue at 2131165709 and 2131165710, for two fields before
     * the next break.
     */
    public static final int search_input_height = 2131165709;
    public static final int search_input_margin_vertical = 2131165710;
    public static final int sub_page_tab_bar_height = 2131165711;
    /**
     * tab_button_inset_end is 2131165716, five past sub_page_tab_bar_height at 2131165711, so four
     * numbers are skipped. From here to the last field every step is one again.
     */
    public static final int tab_button_inset_end = 2131165716;
    public static final int tab_icon_margin_in_landscape = 2131165717;
    public static final int tab_indicator_guide_height = 2131165718;
    public static final int tab_indicator_guide_width = 2131165719;
    public static final int tab_title_margin_in_landscape = 2131165720;
    public static final int tablet_panel_width = 2131165721;
    /**
     * test_mtrl_calendar_day_cornerSize sorts under t, not beside the mtrl_calendar_ fields,
     * because the whole name, prefix included, decides the order. Its value, 2131165722, falls
     * among the tab_ and title_ entries.
     */
    public static final int test_mtrl_calendar_day_cornerSize = 2131165722;
    public static final int title_spacing = 2131165723;
    public static final int toolbar_back_button_width = 2131165724;
    public static final int toolbar_margin_horizontal = 2131165725;
    public static final int tooltip_corner_radius = 2131165726;
    public static final int tooltip_horizontal_padding = 2131165727;
    public static final int tooltip_margin = 2131165728;
    public static final int tooltip_precise_anchor_extra_offset = 2131165729;
    public static final int tooltip_precise_anchor_threshold = 2131165730;
    public static final int tooltip_vertical_padding = 2131165731;
    public static final int tooltip_y_offset_non_touch = 2131165732;
    public static final int tooltip_y_offset_touch = 2131165733;
    public static final int tutorial_bottom_margin = 2131165734;
    public static final int tutorial_button_margin_bottom = 2131165735;
    public static final int tutorial_button_margin_vertical = 2131165736;
    public static final int tutorial_image_padding = 2131165737;
    /**
     * tutorial_text_width has the last and highest value, 2131165738, which is 554 above L at
     * 2131165184. It is 16317909 below Integer.MAX_VALUE (2147483647), so the table is far from
     * int overflow. A new constant must still differ from all of these, because two names sharing
     * one number could not be told apart by value.
     */
    public static final int tutorial_text_width = 2131165738;

    /**
     * This private constructor is the only one, so new R$dimen() does not compile outside this
     * class. There is no instance state, and nothing in the class calls it.
     */
    private R$dimen() {
    }
}
