/*
 * Declares a flat table of int identifiers, one public static final field per name, with no
 * methods, state or behavior; other code refers to an entry by its field name. Each value is a
 * compile-time constant, so javac copies it into any class that reads it, and a changed value
 * reaches those classes only when they are recompiled as well.
 */
package com.l4digital.fastscroll;

/**
 * Every member is static, so the class never needs an instance, and being final it cannot be
 * subclassed to add or shadow entries.
 */
public final class d_2 {

	/**
	 * Values rise strictly in declaration order from here to the last field, so no two fields
	 * share a value and each value maps back to exactly one name.
	 */
	public static final int action0 = 0x7f090041;

	public static final int action_bar = 0x7f090042;

	public static final int action_bar_activity_content = 0x7f090043;

	public static final int action_bar_container = 0x7f090044;

	public static final int action_bar_root = 0x7f090045;

	public static final int action_bar_spinner = 0x7f090046;

	public static final int action_bar_subtitle = 0x7f090047;

	public static final int action_bar_title = 0x7f090048;

	public static final int action_container = 0x7f090049;

	public static final int action_context_bar = 0x7f09004a;

	public static final int action_divider = 0x7f09004b;

	/**
	 * The step from action_divider to action_image skips values, as do many later steps, so the
	 * numbers are not consecutive and a field's value cannot be worked out from its position in
	 * the table.
	 */
	public static final int action_image = 0x7f09004e;

	public static final int action_menu_divider = 0x7f090050;

	public static final int action_menu_presenter = 0x7f090051;

	public static final int action_mode_bar = 0x7f090052;

	public static final int action_mode_bar_stub = 0x7f090053;

	public static final int action_mode_close_button = 0x7f090054;

	public static final int action_text = 0x7f090058;

	public static final int actions = 0x7f09005b;

	public static final int activity_chooser_view_content = 0x7f09005c;

	public static final int add = 0x7f09005f;

	public static final int alertTitle = 0x7f09006e;

	public static final int async = 0x7f090084;

	public static final int auto = 0x7f09008b;

	public static final int barrier = 0x7f090094;

	public static final int blocking = 0x7f090097;

	public static final int bottom = 0x7f09009a;

	public static final int buttonPanel = 0x7f090117;

	public static final int cancel_action = 0x7f090122;

	public static final int center = 0x7f09013b;

	public static final int chains = 0x7f090140;

	public static final int checkbox = 0x7f090147;

	public static final int chronometer = 0x7f09014c;

	public static final int container = 0x7f090165;

	public static final int contentPanel = 0x7f090168;

	public static final int coordinator = 0x7f09016c;

	public static final int custom = 0x7f09017d;

	public static final int customPanel = 0x7f09017e;

	public static final int decor_content_parent = 0x7f090185;

	public static final int default_activity_button = 0x7f090186;

	public static final int design_bottom_sheet = 0x7f09018c;

	public static final int design_menu_item_action_area = 0x7f09018d;

	public static final int design_menu_item_action_area_stub = 0x7f09018e;

	public static final int design_menu_item_text = 0x7f09018f;

	public static final int design_navigation_view = 0x7f090190;

	public static final int dimensions = 0x7f090195;

	public static final int direct = 0x7f090196;

	public static final int edit_query = 0x7f0901b8;

	public static final int end = 0x7f0901ca;

	public static final int end_padder = 0x7f0901cb;

	public static final int expand_activities_button = 0x7f0901fc;

	public static final int expanded_menu = 0x7f0901fe;

	/**
	 * fastscroll_bubble, fastscroll_handle, fastscroll_scrollbar, fastscroll_track and
	 * fastscroller are the only names here carrying the package's own prefix, and their values run
	 * consecutively.
	 */
	public static final int fastscroll_bubble = 0x7f090204;

	public static final int fastscroll_handle = 0x7f090205;

	public static final int fastscroll_scrollbar = 0x7f090206;

	public static final int fastscroll_track = 0x7f090207;

	public static final int fastscroller = 0x7f090208;

	public static final int fill = 0x7f090209;

	public static final int fixed = 0x7f090218;

	public static final int forever = 0x7f090228;

	public static final int ghost_view = 0x7f09023b;

	/**
	 * gone, invisible and visible are plain identifiers in this table, not the small visibility
	 * flags that View.setVisibility accepts, so passing one of them there would hand it a
	 * different int.
	 */
	public static final int gone = 0x7f090240;

	public static final int home = 0x7f090259;

	public static final int icon = 0x7f090267;

	public static final int icon_group = 0x7f090268;

	public static final int image = 0x7f09026b;

	public static final int info = 0x7f090280;

	public static final int invisible = 0x7f090281;

	public static final int italic = 0x7f090282;

	public static final int item_touch_helper_previous_elevation = 0x7f09028b;

	public static final int largeLabel = 0x7f0902f1;

	public static final int left = 0x7f0902f9;

	/**
	 * line1 and line3 sit on adjacent values with no line2 entry between them, so numbered names
	 * here do not come in complete runs.
	 */
	public static final int line1 = 0x7f090302;

	public static final int line3 = 0x7f090303;

	public static final int listMode = 0x7f090307;

	public static final int list_item = 0x7f090308;

	public static final int masked = 0x7f09038a;

	public static final int media_actions = 0x7f09038f;

	public static final int message = 0x7f0903b2;

	public static final int mini = 0x7f0903b5;

	public static final int multiply = 0x7f0903d7;

	public static final int navigation_header_container = 0x7f0903e7;

	public static final int none = 0x7f0903f2;

	public static final int normal = 0x7f0903f3;

	public static final int notification_background = 0x7f0903f4;

	public static final int notification_main_column = 0x7f0903f5;

	public static final int notification_main_column_container = 0x7f0903f6;

	public static final int packed = 0x7f090405;

	public static final int parallax = 0x7f09040a;

	public static final int parent = 0x7f09040b;

	public static final int parentPanel = 0x7f09040c;

	public static final int parent_matrix = 0x7f09040f;

	public static final int percent = 0x7f09041e;

	public static final int pin = 0x7f090421;

	public static final int progress_circular = 0x7f090452;

	public static final int progress_horizontal = 0x7f090453;

	public static final int radio = 0x7f09045e;

	public static final int right = 0x7f0904e9;

	public static final int right_icon = 0x7f0904ea;

	public static final int right_side = 0x7f0904eb;

	public static final int save_non_transition_alpha = 0x7f090547;

	public static final int screen = 0x7f09056d;

	public static final int scrollIndicatorDown = 0x7f090570;

	public static final int scrollIndicatorUp = 0x7f090571;

	public static final int scrollView = 0x7f090573;

	public static final int scrollable = 0x7f090575;

	public static final int search_badge = 0x7f09057a;

	public static final int search_bar = 0x7f09057b;

	public static final int search_button = 0x7f09057c;

	public static final int search_close_btn = 0x7f09057d;

	public static final int search_edit_frame = 0x7f09057e;

	public static final int search_go_btn = 0x7f090580;

	public static final int search_mag_icon = 0x7f090582;

	public static final int search_plate = 0x7f090583;

	public static final int search_src_text = 0x7f090584;

	public static final int search_voice_btn = 0x7f090587;

	public static final int select_dialog_listview = 0x7f09058f;

	public static final int shortcut = 0x7f090599;

	public static final int smallLabel = 0x7f0905a9;

	public static final int snackbar_action = 0x7f0905ab;

	public static final int snackbar_text = 0x7f0905ac;

	public static final int spacer = 0x7f0905b4;

	public static final int split_action_bar = 0x7f0905bd;

	public static final int spread = 0x7f0905c2;

	public static final int spread_inside = 0x7f0905c3;

	public static final int src_atop = 0x7f0905ca;

	public static final int src_in = 0x7f0905cb;

	public static final int src_over = 0x7f0905cc;

	public static final int standard = 0x7f0905ce;

	public static final int start = 0x7f0905cf;

	public static final int status_bar_latest_event_content = 0x7f0905d1;

	public static final int submenuarrow = 0x7f0905da;

	public static final int submit_area = 0x7f0905db;

	public static final int tabMode = 0x7f090604;

	public static final int tag_transition_group = 0x7f09060b;

	public static final int text = 0x7f090617;

	public static final int text2 = 0x7f090619;

	public static final int textSpacerNoButtons = 0x7f09061d;

	public static final int textSpacerNoTitle = 0x7f09061e;

	public static final int textinput_counter = 0x7f090623;

	public static final int textinput_error = 0x7f090624;

	public static final int time = 0x7f090630;

	public static final int title = 0x7f090634;

	public static final int titleDividerNoCustom = 0x7f090635;

	public static final int title_template = 0x7f090636;

	public static final int top = 0x7f090643;

	public static final int topPanel = 0x7f090644;

	public static final int touch_outside = 0x7f090648;

	public static final int transition_current_scene = 0x7f090649;

	public static final int transition_layout_save = 0x7f09064c;

	public static final int transition_position = 0x7f09064d;

	public static final int transition_scene_layoutid_cache = 0x7f09064f;

	public static final int transition_transform = 0x7f090650;

	public static final int uniform = 0x7f0906fa;

	public static final int up = 0x7f0906fc;

	public static final int view_offset_helper = 0x7f09071d;

	public static final int visible = 0x7f090721;

	public static final int wrap = 0x7f090732;

	/**
	 * wrap_content holds the largest value in the table, one above wrap.
	 */
	public static final int wrap_content = 0x7f090733;

}
