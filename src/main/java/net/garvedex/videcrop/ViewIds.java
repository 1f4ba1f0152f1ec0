/*
 * Maps a fixed set of names to int values, one public static final field per name, so other code
 * can refer to each value by name. The class has no instance state and no methods; its only
 * behaviour is the static block that assigns the fields left blank in their declarations. Fields
 * are declared in name order, and their values strictly ascend in that same order, so no two names
 * share a value. Fields with a literal initializer are compile-time constants; the ones set in the
 * static block are not, which limits how callers may use them.
 */
package net.garvedex.videcrop;

public final class ViewIds {
	/**
	 * With a literal initializer this field is a constant variable, as is every field declared
	 * this way. A class reading ViewIds.action_bar gets the literal compiled into its own code, so
	 * a changed value here reaches callers only once they are recompiled.
	 */
	public static final int action_bar = 2131296322;
	public static final int action_bar_activity_content = 2131296323;
	public static final int action_bar_container = 2131296324;
	public static final int action_bar_root = 2131296325;
	public static final int action_bar_spinner = 2131296326;
	public static final int action_bar_subtitle = 2131296327;
	public static final int action_bar_title = 2131296328;
	public static final int action_container = 2131296329;
	public static final int action_context_bar = 2131296330;
	public static final int action_divider = 2131296331;
	public static final int action_image = 2131296334;
	public static final int action_menu_divider = 2131296336;
	public static final int action_menu_presenter = 2131296337;
	public static final int action_mode_bar = 2131296338;
	public static final int action_mode_bar_stub = 2131296339;
	public static final int action_mode_close_button = 2131296340;
	public static final int action_text = 2131296344;
	public static final int actions = 2131296347;
	public static final int activity_chooser_view_content = 2131296348;
	public static final int add = 2131296351;
	public static final int alertTitle = 2131296366;
	/**
	 * Blank final, valued in the static block. It is not a constant expression, so unlike async
	 * below it cannot be a switch case label, and callers read it at run time after this class is
	 * initialized.
	 */
	public static final int aspectMenu;
	public static final int async = 2131296388;
	public static final int barrier = 2131296404;
	public static final int blocking = 2131296407;
	public static final int bottom = 2131296410;
	public static final int buttonPanel = 2131296535;
	public static final int chains = 2131296576;
	public static final int checkbox = 2131296583;
	public static final int chronometer = 2131296588;
	public static final int clBottomMenu = 2131296592;
	public static final int content = 2131296614;
	public static final int contentPanel = 2131296616;
	/**
	 * cropVideoView and cropView get 2131296635 and 2131296636 in the static block, between
	 * contentPanel (2131296616) and custom (2131296637), keeping the ascending order.
	 */
	public static final int cropVideoView;
	public static final int cropView;
	public static final int custom = 2131296637;
	public static final int customPanel = 2131296638;
	public static final int decor_content_parent = 2131296645;
	public static final int default_activity_button = 2131296646;
	public static final int dimensions = 2131296661;
	public static final int direct = 2131296662;
	public static final int divider = 2131296666;
	public static final int edit_query = 2131296696;
	public static final int end = 2131296714;
	/**
	 * The exo_ values run from 2131296739 to 2131296759 but skip some, such as 2131296740 and
	 * 2131296745, which no field holds. Values ascend but need not be consecutive.
	 */
	public static final int exo_artwork = 2131296739;
	public static final int exo_content_frame = 2131296741;
	public static final int exo_controller = 2131296742;
	public static final int exo_controller_placeholder = 2131296743;
	public static final int exo_duration = 2131296744;
	public static final int exo_ffwd = 2131296746;
	public static final int exo_next = 2131296747;
	public static final int exo_overlay = 2131296748;
	public static final int exo_pause = 2131296749;
	public static final int exo_play = 2131296750;
	public static final int exo_position = 2131296751;
	public static final int exo_prev = 2131296752;
	public static final int exo_progress = 2131296753;
	public static final int exo_repeat_toggle = 2131296755;
	public static final int exo_rew = 2131296756;
	public static final int exo_shuffle = 2131296757;
	public static final int exo_shutter = 2131296758;
	public static final int exo_subtitles = 2131296759;
	public static final int expand_activities_button = 2131296764;
	public static final int expanded_menu = 2131296766;
	public static final int fill = 2131296777;
	public static final int fit = 2131296785;
	public static final int fixed_height = 2131296793;
	public static final int fixed_width = 2131296794;
	public static final int forever = 2131296808;
	public static final int gone = 2131296832;
	public static final int group_divider = 2131296841;
	public static final int home = 2131296857;
	public static final int icon = 2131296871;
	public static final int icon_group = 2131296872;
	public static final int image = 2131296875;
	public static final int info = 2131296896;
	public static final int invisible = 2131296897;
	public static final int italic = 2131296898;
	public static final int iv16by9 = 2131296908;
	public static final int iv4by3 = 2131296909;
	public static final int ivAspectLandscape = 2131296915;
	public static final int ivAspectPortrait = 2131296916;
	/**
	 * ivAspectRatio, ivDone and ivPlay are blank finals whose static-block values (2131296917,
	 * 2131296925, 2131296953) still fall in order between their neighbours.
	 */
	public static final int ivAspectRatio;
	public static final int ivCustom = 2131296924;
	public static final int ivDone;
	public static final int ivPlay;
	public static final int ivSquare = 2131296961;
	public static final int left = 2131297017;
	public static final int line1 = 2131297026;
	public static final int line3 = 2131297027;
	public static final int listMode = 2131297031;
	public static final int list_item = 2131297032;
	public static final int message = 2131297202;
	public static final int multiply = 2131297239;
	public static final int none = 2131297266;
	public static final int normal = 2131297267;
	public static final int notification_background = 2131297268;
	public static final int notification_main_column = 2131297269;
	public static final int notification_main_column_container = 2131297270;
	public static final int off = 2131297271;
	public static final int on = 2131297272;
	public static final int onTouch = 2131297273;
	public static final int packed = 2131297285;
	public static final int parent = 2131297291;
	public static final int parentPanel = 2131297292;
	public static final int pbCropProgress;
	public static final int percent = 2131297310;
	public static final int playerView;
	public static final int progress_circular = 2131297362;
	public static final int progress_horizontal = 2131297363;
	public static final int radio = 2131297374;
	public static final int right = 2131297513;
	public static final int right_icon = 2131297514;
	public static final int right_side = 2131297515;
	public static final int screen = 2131297645;
	public static final int scrollIndicatorDown = 2131297648;
	public static final int scrollIndicatorUp = 2131297649;
	public static final int scrollView = 2131297651;
	public static final int search_badge = 2131297658;
	public static final int search_bar = 2131297659;
	public static final int search_button = 2131297660;
	public static final int search_close_btn = 2131297661;
	public static final int search_edit_frame = 2131297662;
	public static final int search_go_btn = 2131297664;
	public static final int search_mag_icon = 2131297666;
	public static final int search_plate = 2131297667;
	public static final int search_src_text = 2131297668;
	public static final int search_voice_btn = 2131297671;
	public static final int select_dialog_listview = 2131297679;
	public static final int shortcut = 2131297689;
	public static final int spacer = 2131297716;
	public static final int split_action_bar = 2131297725;
	public static final int spread = 2131297730;
	public static final int spread_inside = 2131297731;
	/**
	 * squa is set to 2131297732 in the static block, right after spread_inside (2131297731). A new
	 * field placed here keeps the ordering only with a value between 2131297733 and 2131297737,
	 * below src_atop's 2131297738.
	 */
	public static final int squa;
	public static final int src_atop = 2131297738;
	public static final int src_in = 2131297739;
	public static final int src_over = 2131297740;
	public static final int standard = 2131297742;
	public static final int start = 2131297743;
	public static final int submenuarrow = 2131297754;
	public static final int submit_area = 2131297755;
	public static final int surface_view = 2131297780;
	public static final int tabMode = 2131297796;
	public static final int tag_transition_group = 2131297803;
	public static final int tag_unhandled_key_event_manager = 2131297804;
	public static final int tag_unhandled_key_listeners = 2131297805;
	/**
	 * text is a blank final set to 2131297815, while text2 keeps a literal initializer, so only
	 * text2 is usable where Java requires a constant expression.
	 */
	public static final int text;
	public static final int text2 = 2131297817;
	public static final int textSpacerNoButtons = 2131297821;
	public static final int textSpacerNoTitle = 2131297822;
	public static final int texture_view = 2131297830;
	public static final int time = 2131297840;
	public static final int title = 2131297844;
	public static final int titleDividerNoCustom = 2131297845;
	public static final int title_template = 2131297846;
	public static final int tmbProgress;
	public static final int top = 2131297859;
	public static final int topPanel = 2131297860;
	/**
	 * The six tvAspect values are consecutive, 2131297903 to 2131297908. tvCropProgress,
	 * tvDuration and tvProgress after them are blank finals.
	 */
	public static final int tvAspect16by9 = 2131297903;
	public static final int tvAspect4by3 = 2131297904;
	public static final int tvAspectCustom = 2131297905;
	public static final int tvAspectLandscape = 2131297906;
	public static final int tvAspectPortrait = 2131297907;
	public static final int tvAspectSquare = 2131297908;
	public static final int tvCropProgress;
	public static final int tvDuration;
	public static final int tvProgress;
	public static final int uniform = 2131298042;
	public static final int up = 2131298044;
	public static final int wrap = 2131298098;
	public static final int wrap_content = 2131298099;
	/**
	 * The largest value in the class, 2131298103, is still below Integer.MAX_VALUE (2147483647),
	 * so every value fits in an int.
	 */
	public static final int zoom = 2131298103;

	static {
		// Runs once, when the class is initialized, and assigns each of the fourteen blank finals
		// exactly once. Java rejects the class at compile time if one is left unassigned or
		// assigned twice, so any new field declared without an initializer needs its own line
		// here.
		aspectMenu = 2131296387;
		cropVideoView = 2131296635;
		cropView = 2131296636;
		ivAspectRatio = 2131296917;
		ivDone = 2131296925;
		ivPlay = 2131296953;
		pbCropProgress = 2131297302;
		playerView = 2131297317;
		squa = 2131297732;
		text = 2131297815;
		tmbProgress = 2131297850;
		tvCropProgress = 2131297915;
		tvDuration = 2131297924;
		// Reading any of these fields from other code first triggers this block, so callers never
		// see the default 0.
		tvProgress = 2131297970;
	}
}
