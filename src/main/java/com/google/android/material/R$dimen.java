/*
 * Holds named int identifiers, one public static final int per entry, so other code can refer to
 * an entry by field name instead of a raw hexadecimal number. Most fields get their value where
 * they are declared and are compile-time constants, which javac copies into each class that reads
 * them. The other fields are declared blank and are filled by the static initializer at the end,
 * which runs once when the JVM initializes this class. The class has no instances and no mutable
 * state, and nothing here turns an identifier into an actual size; that happens wherever the
 * number is passed.
 */
package com.google.android.material;

/** contains useful constants to access dimensions in your code. */
public final class R$dimen {

  /**
   * The class is final and this is its only constructor, so no code outside the class can create
   * an instance or a subclass. Every use goes through a static field, for example
   * R$dimen.abc_switch_padding, never through an object of this type.
   */
  private R$dimen() {
    /* prevent instantiation */
  }

  /**
   * An initialized field like this one is a constant variable in Java terms. A class that reads
   * abc_action_bar_content_inset_material has 0x7f070009 written into its own bytecode at compile
   * time. If the value here changes, readers that are already compiled keep the old number until
   * they are recompiled. Because it is a constant, it may also be used as a switch case label or
   * as an annotation argument.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f070009;
  /**
   * All the way down the list, fields are sorted by name and their values rise in the same order,
   * from 0x7f070009 here to 0x7f070225 on the last field. The blank fields take values from the
   * static block that fit this same rising sequence. Nothing in the class depends on the order,
   * but it makes a misplaced or repeated number stand out when reading the list.
   */
  public static final int abc_action_bar_content_inset_with_nav = 0x7f07000a;
  public static final int abc_action_bar_default_height_material = 0x7f07000b;
  public static final int abc_action_bar_default_padding_end_material = 0x7f07000c;
  public static final int abc_action_bar_default_padding_start_material = 0x7f07000d;
  public static final int abc_action_bar_elevation_material = 0x7f07000e;
  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07000f;
  public static final int abc_action_bar_overflow_padding_end_material = 0x7f070010;
  public static final int abc_action_bar_overflow_padding_start_material = 0x7f070011;
  public static final int abc_action_bar_stacked_max_height = 0x7f070012;
  public static final int abc_action_bar_stacked_tab_max_width = 0x7f070013;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f070014;
  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f070015;
  public static final int abc_action_button_min_height_material = 0x7f070016;
  public static final int abc_action_button_min_width_material = 0x7f070017;
  public static final int abc_action_button_min_width_overflow_material = 0x7f070018;
  public static final int abc_alert_dialog_button_bar_height = 0x7f070019;
  public static final int abc_alert_dialog_button_dimen = 0x7f07001a;
  public static final int abc_button_inset_horizontal_material = 0x7f07001b;
  public static final int abc_button_inset_vertical_material = 0x7f07001c;
  public static final int abc_button_padding_horizontal_material = 0x7f07001d;
  public static final int abc_button_padding_vertical_material = 0x7f07001e;
  public static final int abc_cascading_menus_min_smallest_width = 0x7f07001f;
  public static final int abc_config_prefDialogWidth = 0x7f070020;
  public static final int abc_control_corner_material = 0x7f070021;
  public static final int abc_control_inset_material = 0x7f070022;
  public static final int abc_control_padding_material = 0x7f070023;
  public static final int abc_dialog_corner_radius_material = 0x7f070024;
  public static final int abc_dialog_fixed_height_major = 0x7f070025;
  public static final int abc_dialog_fixed_height_minor = 0x7f070026;
  public static final int abc_dialog_fixed_width_major = 0x7f070027;
  public static final int abc_dialog_fixed_width_minor = 0x7f070028;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070029;
  public static final int abc_dialog_list_padding_top_no_title = 0x7f07002a;
  public static final int abc_dialog_min_width_major = 0x7f07002b;
  public static final int abc_dialog_min_width_minor = 0x7f07002c;
  public static final int abc_dialog_padding_material = 0x7f07002d;
  public static final int abc_dialog_padding_top_material = 0x7f07002e;
  public static final int abc_dialog_title_divider_material = 0x7f07002f;
  public static final int abc_disabled_alpha_material_dark = 0x7f070030;
  public static final int abc_disabled_alpha_material_light = 0x7f070031;
  public static final int abc_dropdownitem_icon_width = 0x7f070032;
  public static final int abc_dropdownitem_text_padding_left = 0x7f070033;
  public static final int abc_dropdownitem_text_padding_right = 0x7f070034;
  public static final int abc_edit_text_inset_bottom_material = 0x7f070035;
  public static final int abc_edit_text_inset_horizontal_material = 0x7f070036;
  public static final int abc_edit_text_inset_top_material = 0x7f070037;
  public static final int abc_floating_window_z = 0x7f070038;
  public static final int abc_list_item_height_large_material = 0x7f070039;
  public static final int abc_list_item_height_material = 0x7f07003a;
  public static final int abc_list_item_height_small_material = 0x7f07003b;
  public static final int abc_list_item_padding_horizontal_material = 0x7f07003c;
  public static final int abc_panel_menu_list_width = 0x7f07003d;
  public static final int abc_progress_bar_height_material = 0x7f07003e;
  public static final int abc_search_view_preferred_height = 0x7f07003f;
  public static final int abc_search_view_preferred_width = 0x7f070040;
  public static final int abc_seekbar_track_background_height_material = 0x7f070041;
  public static final int abc_seekbar_track_progress_height_material = 0x7f070042;
  public static final int abc_select_dialog_padding_start_material = 0x7f070043;
  public static final int abc_switch_padding = 0x7f070044;
  public static final int abc_text_size_body_1_material = 0x7f070045;
  public static final int abc_text_size_body_2_material = 0x7f070046;
  public static final int abc_text_size_button_material = 0x7f070047;
  public static final int abc_text_size_caption_material = 0x7f070048;
  public static final int abc_text_size_display_1_material = 0x7f070049;
  public static final int abc_text_size_display_2_material = 0x7f07004a;
  public static final int abc_text_size_display_3_material = 0x7f07004b;
  public static final int abc_text_size_display_4_material = 0x7f07004c;
  public static final int abc_text_size_headline_material = 0x7f07004d;
  public static final int abc_text_size_large_material = 0x7f07004e;
  public static final int abc_text_size_medium_material = 0x7f07004f;
  public static final int abc_text_size_menu_header_material = 0x7f070050;
  public static final int abc_text_size_menu_material = 0x7f070051;
  public static final int abc_text_size_small_material = 0x7f070052;
  public static final int abc_text_size_subhead_material = 0x7f070053;
  public static final int abc_text_size_subtitle_material_toolbar = 0x7f070054;
  public static final int abc_text_size_title_material = 0x7f070055;
  public static final int abc_text_size_title_material_toolbar = 0x7f070056;
  /**
   * Neighbouring identifiers are not always consecutive. action_bar_size is 0x7f070057, and the
   * next field, appcompat_dialog_background_inset, is 0x7f070062, a step of 0x0B, or eleven. Code
   * must never derive one identifier by adding one to another; it should always name the field it
   * wants.
   */
  public static final int action_bar_size = 0x7f070057;
  public static final int appcompat_dialog_background_inset = 0x7f070062;
  public static final int cardview_compat_inset_shadow = 0x7f070069;
  public static final int cardview_default_elevation = 0x7f07006a;
  public static final int cardview_default_radius = 0x7f07006b;
  public static final int compat_button_inset_horizontal_material = 0x7f07006f;
  public static final int compat_button_inset_vertical_material = 0x7f070070;
  public static final int compat_button_padding_horizontal_material = 0x7f070071;
  public static final int compat_button_padding_vertical_material = 0x7f070072;
  public static final int compat_control_corner_material = 0x7f070073;
  public static final int compat_notification_large_icon_max_height = 0x7f070074;
  public static final int compat_notification_large_icon_max_width = 0x7f070075;
  /**
   * default_dimension is 0x7f070078, and the blank field just after it receives 0x7f070079 from
   * the static block. The rising order therefore holds across both kinds of field, even though
   * their values are written in two separate places in the file.
   */
  public static final int default_dimension = 0x7f070078;
  /**
   * This is the first blank final: it has no initializer, so its value comes only from the static
   * block. Java's definite-assignment rule makes the block assign it exactly once. Deleting that
   * assignment, or giving this field an initializer while the assignment remains, causes a compile
   * error rather than a wrong value at run time.
   */
  public static final int design_appbar_elevation;
  public static final int design_bottom_navigation_active_item_max_width;
  public static final int design_bottom_navigation_active_item_min_width;
  /**
   * Initialized and blank fields are mixed within one sorted list.
   * design_bottom_navigation_active_text_size is a constant, 0x7f07007c, while the fields around
   * it are blank and get 0x7f07007b and 0x7f07007e in the static block. To know whether a field is
   * a compile-time constant, check that field's own declaration, not the group it sits in.
   */
  public static final int design_bottom_navigation_active_text_size = 0x7f07007c;
  public static final int design_bottom_navigation_elevation = 0x7f07007d;
  public static final int design_bottom_navigation_height;
  public static final int design_bottom_navigation_icon_size;
  public static final int design_bottom_navigation_item_max_width;
  public static final int design_bottom_navigation_item_min_width;
  public static final int design_bottom_navigation_margin;
  public static final int design_bottom_navigation_shadow_height = 0x7f070083;
  public static final int design_bottom_navigation_text_size = 0x7f070084;
  public static final int design_bottom_sheet_elevation = 0x7f070085;
  public static final int design_bottom_sheet_modal_elevation = 0x7f070086;
  /**
   * A blank final is not a constant variable. Reading it from another class compiles to a real
   * static field read, and that read starts initialization of R$dimen if it has not happened yet.
   * Reading an initialized field like design_bottom_sheet_modal_elevation just above does not,
   * because its number is already inside the reader's bytecode.
   */
  public static final int design_bottom_sheet_peek_height_min;
  public static final int design_fab_border_width = 0x7f070088;
  public static final int design_fab_elevation = 0x7f070089;
  public static final int design_fab_image_size = 0x7f07008a;
  /**
   * A blank field cannot be a case label: a switch with case R$dimen.design_fab_size_mini does not
   * compile, while case R$dimen.design_fab_border_width does. Code that branches on these
   * identifiers must compare them with if/else, or use only the initialized fields as labels.
   */
  public static final int design_fab_size_mini;
  public static final int design_fab_size_normal;
  public static final int design_fab_translation_z_hovered_focused = 0x7f07008d;
  public static final int design_fab_translation_z_pressed = 0x7f07008e;
  public static final int design_navigation_elevation = 0x7f07008f;
  public static final int design_navigation_icon_padding = 0x7f070090;
  public static final int design_navigation_icon_size;
  public static final int design_navigation_item_horizontal_padding = 0x7f070092;
  public static final int design_navigation_item_icon_padding = 0x7f070093;
  public static final int design_navigation_max_width = 0x7f070094;
  public static final int design_navigation_padding_bottom = 0x7f070095;
  public static final int design_navigation_separator_vertical_padding;
  public static final int design_snackbar_action_inline_max_width = 0x7f070097;
  public static final int design_snackbar_action_text_color_alpha = 0x7f070098;
  public static final int design_snackbar_background_corner_radius = 0x7f070099;
  public static final int design_snackbar_elevation = 0x7f07009a;
  public static final int design_snackbar_extra_spacing_horizontal = 0x7f07009b;
  public static final int design_snackbar_max_width = 0x7f07009c;
  public static final int design_snackbar_min_width = 0x7f07009d;
  public static final int design_snackbar_padding_horizontal = 0x7f07009e;
  /**
   * Both snackbar vertical padding fields are blank. The static block assigns them 0x7f07009f and
   * 0x7f0700a0, which sit between design_snackbar_padding_horizontal at 0x7f07009e and
   * design_snackbar_text_size at 0x7f0700a1.
   */
  public static final int design_snackbar_padding_vertical;
  public static final int design_snackbar_padding_vertical_2lines;
  public static final int design_snackbar_text_size = 0x7f0700a1;
  public static final int design_tab_max_width = 0x7f0700a2;
  public static final int design_tab_scrollable_min_width;
  public static final int design_tab_text_size = 0x7f0700a4;
  public static final int design_tab_text_size_2line;
  public static final int design_textinput_caption_translate_y;
  public static final int disabled_alpha_material_dark = 0x7f0700a7;
  public static final int disabled_alpha_material_light = 0x7f0700a8;
  public static final int fastscroll_default_thickness = 0x7f0700ab;
  public static final int fastscroll_margin = 0x7f0700ac;
  public static final int fastscroll_minimum_range = 0x7f0700ad;
  public static final int highlight_alpha_material_colored = 0x7f0700c3;
  public static final int highlight_alpha_material_dark = 0x7f0700c4;
  public static final int highlight_alpha_material_light = 0x7f0700c5;
  public static final int hint_alpha_material_dark = 0x7f0700c6;
  public static final int hint_alpha_material_light = 0x7f0700c7;
  public static final int hint_pressed_alpha_material_dark = 0x7f0700c8;
  public static final int hint_pressed_alpha_material_light = 0x7f0700c9;
  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700d2;
  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700d3;
  public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700d4;
  public static final int material_emphasis_disabled = 0x7f0700e3;
  public static final int material_emphasis_high_type = 0x7f0700e4;
  public static final int material_emphasis_medium = 0x7f0700e5;
  public static final int material_text_view_test_line_height = 0x7f0700e6;
  public static final int material_text_view_test_line_height_override = 0x7f0700e7;
  public static final int mtrl_alert_dialog_background_inset_bottom = 0x7f0700e8;
  public static final int mtrl_alert_dialog_background_inset_end = 0x7f0700e9;
  public static final int mtrl_alert_dialog_background_inset_start = 0x7f0700ea;
  public static final int mtrl_alert_dialog_background_inset_top = 0x7f0700eb;
  public static final int mtrl_alert_dialog_picker_background_inset = 0x7f0700ec;
  /**
   * The mtrl_badge group has both kinds. First come four blank fields, then mtrl_badge_text_size
   * as the constant 0x7f0700f1, then one more blank field that gets 0x7f0700f2. Whether a badge
   * field can be a case label or gets inlined depends on each single declaration.
   */
  public static final int mtrl_badge_horizontal_edge_offset;
  public static final int mtrl_badge_long_text_horizontal_padding;
  public static final int mtrl_badge_radius;
  public static final int mtrl_badge_text_horizontal_edge_offset;
  public static final int mtrl_badge_text_size = 0x7f0700f1;
  public static final int mtrl_badge_with_text_radius;
  /**
   * This field sorts before mtrl_bottomappbar_fab_bottom_margin because an uppercase O comes
   * before an underscore in character order. Its smaller value, 0x7f0700f3 against 0x7f0700f4,
   * matches that placement.
   */
  public static final int mtrl_bottomappbar_fabOffsetEndMode;
  public static final int mtrl_bottomappbar_fab_bottom_margin;
  public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f0700f5;
  public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f0700f6;
  public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f0700f7;
  public static final int mtrl_bottomappbar_height = 0x7f0700f8;
  public static final int mtrl_btn_corner_radius = 0x7f0700f9;
  public static final int mtrl_btn_dialog_btn_min_width = 0x7f0700fa;
  public static final int mtrl_btn_disabled_elevation = 0x7f0700fb;
  public static final int mtrl_btn_disabled_z = 0x7f0700fc;
  public static final int mtrl_btn_elevation = 0x7f0700fd;
  public static final int mtrl_btn_focused_z = 0x7f0700fe;
  public static final int mtrl_btn_hovered_z = 0x7f0700ff;
  public static final int mtrl_btn_icon_btn_padding_left = 0x7f070100;
  public static final int mtrl_btn_icon_padding = 0x7f070101;
  public static final int mtrl_btn_inset = 0x7f070102;
  public static final int mtrl_btn_letter_spacing = 0x7f070103;
  public static final int mtrl_btn_padding_bottom = 0x7f070104;
  public static final int mtrl_btn_padding_left = 0x7f070105;
  public static final int mtrl_btn_padding_right = 0x7f070106;
  public static final int mtrl_btn_padding_top = 0x7f070107;
  public static final int mtrl_btn_pressed_z = 0x7f070108;
  public static final int mtrl_btn_stroke_size = 0x7f070109;
  public static final int mtrl_btn_text_btn_icon_padding = 0x7f07010a;
  public static final int mtrl_btn_text_btn_padding_left = 0x7f07010b;
  public static final int mtrl_btn_text_btn_padding_right = 0x7f07010c;
  public static final int mtrl_btn_text_size = 0x7f07010d;
  public static final int mtrl_btn_z = 0x7f07010e;
  public static final int mtrl_calendar_action_height = 0x7f07010f;
  public static final int mtrl_calendar_action_padding = 0x7f070110;
  /**
   * The calendar group mixes constant and blank fields closely. In the static block,
   * mtrl_calendar_bottom_padding and mtrl_calendar_content_padding get 0x7f070111 and 0x7f070112,
   * just after mtrl_calendar_action_padding at 0x7f070110 and just before mtrl_calendar_day_corner
   * at 0x7f070113.
   */
  public static final int mtrl_calendar_bottom_padding;
  public static final int mtrl_calendar_content_padding;
  public static final int mtrl_calendar_day_corner = 0x7f070113;
  public static final int mtrl_calendar_day_height;
  public static final int mtrl_calendar_day_horizontal_padding = 0x7f070115;
  public static final int mtrl_calendar_day_today_stroke = 0x7f070116;
  public static final int mtrl_calendar_day_vertical_padding = 0x7f070117;
  public static final int mtrl_calendar_day_width;
  public static final int mtrl_calendar_days_of_week_height;
  public static final int mtrl_calendar_dialog_background_inset;
  public static final int mtrl_calendar_header_content_padding = 0x7f07011b;
  public static final int mtrl_calendar_header_content_padding_fullscreen = 0x7f07011c;
  public static final int mtrl_calendar_header_divider_thickness = 0x7f07011d;
  public static final int mtrl_calendar_header_height = 0x7f07011e;
  public static final int mtrl_calendar_header_height_fullscreen = 0x7f07011f;
  public static final int mtrl_calendar_header_selection_line_height = 0x7f070120;
  public static final int mtrl_calendar_header_text_padding = 0x7f070121;
  public static final int mtrl_calendar_header_toggle_margin_bottom = 0x7f070122;
  public static final int mtrl_calendar_header_toggle_margin_top = 0x7f070123;
  public static final int mtrl_calendar_landscape_header_width = 0x7f070124;
  /**
   * This field starts a run of six blank fields in a row. The static block assigns them 0x7f070125
   * through 0x7f07012a in the same order, so their values stay in line with this list and fall
   * between 0x7f070124 and 0x7f07012b.
   */
  public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis;
  public static final int mtrl_calendar_month_horizontal_padding;
  public static final int mtrl_calendar_month_vertical_padding;
  public static final int mtrl_calendar_navigation_bottom_padding;
  public static final int mtrl_calendar_navigation_height;
  public static final int mtrl_calendar_navigation_top_padding;
  public static final int mtrl_calendar_pre_l_text_clip_padding = 0x7f07012b;
  public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7f07012c;
  public static final int mtrl_calendar_selection_text_baseline_to_bottom = 0x7f07012d;
  public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7f07012e;
  public static final int mtrl_calendar_selection_text_baseline_to_top = 0x7f07012f;
  public static final int mtrl_calendar_text_input_padding_top = 0x7f070130;
  public static final int mtrl_calendar_title_baseline_to_top = 0x7f070131;
  public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7f070132;
  public static final int mtrl_calendar_year_corner = 0x7f070133;
  public static final int mtrl_calendar_year_height = 0x7f070134;
  public static final int mtrl_calendar_year_horizontal_padding = 0x7f070135;
  public static final int mtrl_calendar_year_vertical_padding = 0x7f070136;
  public static final int mtrl_calendar_year_width = 0x7f070137;
  public static final int mtrl_card_checked_icon_margin;
  public static final int mtrl_card_checked_icon_size;
  public static final int mtrl_card_corner_radius = 0x7f07013a;
  public static final int mtrl_card_dragged_z = 0x7f07013b;
  public static final int mtrl_card_elevation = 0x7f07013c;
  public static final int mtrl_card_spacing = 0x7f07013d;
  public static final int mtrl_chip_pressed_translation_z = 0x7f07013e;
  public static final int mtrl_chip_text_size = 0x7f07013f;
  public static final int mtrl_edittext_rectangle_top_offset;
  public static final int mtrl_exposed_dropdown_menu_popup_elevation;
  public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7f070142;
  public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding;
  public static final int mtrl_extended_fab_bottom_padding = 0x7f070144;
  public static final int mtrl_extended_fab_corner_radius = 0x7f070145;
  public static final int mtrl_extended_fab_disabled_elevation = 0x7f070146;
  public static final int mtrl_extended_fab_disabled_translation_z = 0x7f070147;
  public static final int mtrl_extended_fab_elevation = 0x7f070148;
  public static final int mtrl_extended_fab_end_padding = 0x7f070149;
  public static final int mtrl_extended_fab_end_padding_icon = 0x7f07014a;
  public static final int mtrl_extended_fab_icon_size = 0x7f07014b;
  public static final int mtrl_extended_fab_icon_text_spacing = 0x7f07014c;
  public static final int mtrl_extended_fab_min_height = 0x7f07014d;
  public static final int mtrl_extended_fab_min_width = 0x7f07014e;
  public static final int mtrl_extended_fab_start_padding = 0x7f07014f;
  public static final int mtrl_extended_fab_start_padding_icon = 0x7f070150;
  public static final int mtrl_extended_fab_top_padding = 0x7f070151;
  public static final int mtrl_extended_fab_translation_z_base = 0x7f070152;
  public static final int mtrl_extended_fab_translation_z_hovered_focused = 0x7f070153;
  public static final int mtrl_extended_fab_translation_z_pressed = 0x7f070154;
  public static final int mtrl_fab_elevation = 0x7f070155;
  public static final int mtrl_fab_min_touch_target;
  public static final int mtrl_fab_translation_z_hovered_focused = 0x7f070157;
  public static final int mtrl_fab_translation_z_pressed = 0x7f070158;
  public static final int mtrl_high_ripple_default_alpha = 0x7f070159;
  public static final int mtrl_high_ripple_focused_alpha = 0x7f07015a;
  public static final int mtrl_high_ripple_hovered_alpha = 0x7f07015b;
  public static final int mtrl_high_ripple_pressed_alpha = 0x7f07015c;
  public static final int mtrl_large_touch_target = 0x7f07015d;
  public static final int mtrl_low_ripple_default_alpha = 0x7f07015e;
  public static final int mtrl_low_ripple_focused_alpha = 0x7f07015f;
  public static final int mtrl_low_ripple_hovered_alpha = 0x7f070160;
  public static final int mtrl_low_ripple_pressed_alpha = 0x7f070161;
  /**
   * mtrl_min_touch_target_size is blank and gets 0x7f070162. mtrl_fab_min_touch_target, higher up,
   * is also blank and gets 0x7f070156. Both must be read at run time, not used as constant
   * expressions.
   */
  public static final int mtrl_min_touch_target_size;
  public static final int mtrl_navigation_elevation = 0x7f070163;
  public static final int mtrl_navigation_item_horizontal_padding = 0x7f070164;
  public static final int mtrl_navigation_item_icon_padding = 0x7f070165;
  public static final int mtrl_navigation_item_icon_size = 0x7f070166;
  public static final int mtrl_navigation_item_shape_horizontal_margin = 0x7f070167;
  public static final int mtrl_navigation_item_shape_vertical_margin = 0x7f070168;
  public static final int mtrl_shape_corner_size_large_component = 0x7f070169;
  public static final int mtrl_shape_corner_size_medium_component = 0x7f07016a;
  /**
   * Of the three mtrl_shape_corner_size fields, only this one is blank. Its assigned value,
   * 0x7f07016b, follows straight on from the medium-component field at 0x7f07016a.
   */
  public static final int mtrl_shape_corner_size_small_component;
  public static final int mtrl_slider_halo_radius = 0x7f07016c;
  public static final int mtrl_slider_label_padding;
  public static final int mtrl_slider_label_radius = 0x7f07016e;
  public static final int mtrl_slider_label_square_side = 0x7f07016f;
  public static final int mtrl_slider_thumb_elevation = 0x7f070170;
  public static final int mtrl_slider_thumb_radius = 0x7f070171;
  public static final int mtrl_slider_track_height = 0x7f070172;
  public static final int mtrl_slider_track_side_padding;
  public static final int mtrl_slider_track_top;
  public static final int mtrl_slider_widget_height;
  public static final int mtrl_snackbar_action_text_color_alpha = 0x7f070176;
  public static final int mtrl_snackbar_background_corner_radius;
  public static final int mtrl_snackbar_background_overlay_color_alpha = 0x7f070178;
  public static final int mtrl_snackbar_margin = 0x7f070179;
  public static final int mtrl_switch_thumb_elevation;
  public static final int mtrl_textinput_box_corner_radius_medium = 0x7f07017b;
  public static final int mtrl_textinput_box_corner_radius_small = 0x7f07017c;
  /**
   * This field begins four blank text-input fields in a row. The static block gives them
   * 0x7f07017d through 0x7f070180, between mtrl_textinput_box_corner_radius_small at 0x7f07017c
   * and mtrl_textinput_end_icon_margin_start at 0x7f070181.
   */
  public static final int mtrl_textinput_box_label_cutout_padding;
  public static final int mtrl_textinput_box_stroke_width_default;
  public static final int mtrl_textinput_box_stroke_width_focused;
  public static final int mtrl_textinput_counter_margin_start;
  public static final int mtrl_textinput_end_icon_margin_start = 0x7f070181;
  public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f070182;
  public static final int mtrl_textinput_start_icon_margin_end = 0x7f070183;
  public static final int mtrl_toolbar_default_height = 0x7f070184;
  /**
   * mtrl_tooltip_arrowSize is the last blank field, and it gets 0x7f070185. That value sits
   * between mtrl_toolbar_default_height at 0x7f070184 and mtrl_tooltip_cornerSize at 0x7f070186,
   * so the rising order still holds where the two kinds of field meet.
   */
  public static final int mtrl_tooltip_arrowSize;
  public static final int mtrl_tooltip_cornerSize = 0x7f070186;
  public static final int mtrl_tooltip_minHeight = 0x7f070187;
  public static final int mtrl_tooltip_minWidth = 0x7f070188;
  public static final int mtrl_tooltip_padding = 0x7f070189;
  public static final int mtrl_transition_shared_axis_slide_distance = 0x7f07018a;
  public static final int notification_action_icon_size = 0x7f07018b;
  public static final int notification_action_text_size = 0x7f07018c;
  public static final int notification_big_circle_margin = 0x7f07018d;
  public static final int notification_content_margin_start = 0x7f070190;
  public static final int notification_large_icon_height = 0x7f070191;
  public static final int notification_large_icon_width = 0x7f070192;
  public static final int notification_main_column_padding_top = 0x7f070193;
  public static final int notification_media_narrow_margin = 0x7f070194;
  public static final int notification_right_icon_size = 0x7f070195;
  public static final int notification_right_side_padding_top = 0x7f070196;
  public static final int notification_small_icon_background_padding = 0x7f070197;
  public static final int notification_small_icon_size_as_large = 0x7f070198;
  public static final int notification_subtext_size = 0x7f070199;
  public static final int notification_top_pad = 0x7f07019a;
  public static final int notification_top_pad_large_text = 0x7f07019b;
  /**
   * Values jump from 0x7f07019b on notification_top_pad_large_text to 0x7f07021a here, a step of
   * 0x7f. This is another spot where neighbouring fields are far apart in value.
   */
  public static final int test_mtrl_calendar_day_cornerSize = 0x7f07021a;
  public static final int tooltip_corner_radius = 0x7f07021e;
  public static final int tooltip_horizontal_padding = 0x7f07021f;
  public static final int tooltip_margin = 0x7f070220;
  public static final int tooltip_precise_anchor_extra_offset = 0x7f070221;
  public static final int tooltip_precise_anchor_threshold = 0x7f070222;
  public static final int tooltip_vertical_padding = 0x7f070223;
  public static final int tooltip_y_offset_non_touch = 0x7f070224;
  /**
   * This is the last declared field and holds the largest value in the class, 0x7f070225.
   * Everything after it only assigns the blank fields declared above.
   */
  public static final int tooltip_y_offset_touch = 0x7f070225;

  // Assigned here rather than inline, so these are not compile-time constants.
  static {
    // This block runs once, when the JVM initializes R$dimen, and another class can only see a
    // blank field after it has finished. It has 56 assignments, one for each of the 56 blank
    // fields, listed in the same name order: 18 design fields, then 38 mtrl fields. Missing a
    // field or assigning one twice makes the class fail to compile.
    design_appbar_elevation = 0x7f070079;
    design_bottom_navigation_active_item_max_width = 0x7f07007a;
    design_bottom_navigation_active_item_min_width = 0x7f07007b;
    design_bottom_navigation_height = 0x7f07007e;
    design_bottom_navigation_icon_size = 0x7f07007f;
    design_bottom_navigation_item_max_width = 0x7f070080;
    design_bottom_navigation_item_min_width = 0x7f070081;
    design_bottom_navigation_margin = 0x7f070082;
    design_bottom_sheet_peek_height_min = 0x7f070087;
    design_fab_size_mini = 0x7f07008b;
    design_fab_size_normal = 0x7f07008c;
    design_navigation_icon_size = 0x7f070091;
    design_navigation_separator_vertical_padding = 0x7f070096;
    // The two snackbar padding assignments come right after
    // design_navigation_separator_vertical_padding at 0x7f070096. They skip 0x7f070097 through
    // 0x7f07009e, because those values belong to snackbar fields that are initialized where they
    // are declared.
    design_snackbar_padding_vertical = 0x7f07009f;
    design_snackbar_padding_vertical_2lines = 0x7f0700a0;
    design_tab_scrollable_min_width = 0x7f0700a3;
    design_tab_text_size_2line = 0x7f0700a5;
    design_textinput_caption_translate_y = 0x7f0700a6;
    // The badge assignments do not use 0x7f0700f1, because mtrl_badge_text_size holds that value
    // as an inline constant. The next assignment therefore picks up at 0x7f0700f2.
    mtrl_badge_horizontal_edge_offset = 0x7f0700ed;
    mtrl_badge_long_text_horizontal_padding = 0x7f0700ee;
    mtrl_badge_radius = 0x7f0700ef;
    mtrl_badge_text_horizontal_edge_offset = 0x7f0700f0;
    mtrl_badge_with_text_radius = 0x7f0700f2;
    mtrl_bottomappbar_fabOffsetEndMode = 0x7f0700f3;
    mtrl_bottomappbar_fab_bottom_margin = 0x7f0700f4;
    mtrl_calendar_bottom_padding = 0x7f070111;
    mtrl_calendar_content_padding = 0x7f070112;
    mtrl_calendar_day_height = 0x7f070114;
    mtrl_calendar_day_width = 0x7f070118;
    mtrl_calendar_days_of_week_height = 0x7f070119;
    mtrl_calendar_dialog_background_inset = 0x7f07011a;
    // These six calendar assignments match, one for one and in order, the run of six blank
    // calendar fields in the list above. Keep the two runs lined up when adding or moving entries.
    mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7f070125;
    mtrl_calendar_month_horizontal_padding = 0x7f070126;
    mtrl_calendar_month_vertical_padding = 0x7f070127;
    mtrl_calendar_navigation_bottom_padding = 0x7f070128;
    mtrl_calendar_navigation_height = 0x7f070129;
    mtrl_calendar_navigation_top_padding = 0x7f07012a;
    mtrl_card_checked_icon_margin = 0x7f070138;
    mtrl_card_checked_icon_size = 0x7f070139;
    mtrl_edittext_rectangle_top_offset = 0x7f070140;
    mtrl_exposed_dropdown_menu_popup_elevation = 0x7f070141;
    mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7f070143;
    mtrl_fab_min_touch_target = 0x7f070156;
    // mtrl_min_touch_target_size gets 0x7f070162, right after the last low-ripple constant at
    // 0x7f070161 and before mtrl_navigation_elevation at 0x7f070163.
    mtrl_min_touch_target_size = 0x7f070162;
    mtrl_shape_corner_size_small_component = 0x7f07016b;
    mtrl_slider_label_padding = 0x7f07016d;
    mtrl_slider_track_side_padding = 0x7f070173;
    mtrl_slider_track_top = 0x7f070174;
    mtrl_slider_widget_height = 0x7f070175;
    mtrl_snackbar_background_corner_radius = 0x7f070177;
    mtrl_switch_thumb_elevation = 0x7f07017a;
    mtrl_textinput_box_label_cutout_padding = 0x7f07017d;
    mtrl_textinput_box_stroke_width_default = 0x7f07017e;
    mtrl_textinput_box_stroke_width_focused = 0x7f07017f;
    mtrl_textinput_counter_margin_start = 0x7f070180;
    // This is the last assignment in the block. Once it finishes, every blank field holds its
    // number, and any later read from another class sees these values.
    mtrl_tooltip_arrowSize = 0x7f070185;
  }
}
