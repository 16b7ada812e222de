/*
 * Groups integer resource identifiers into five static holder classes: LayoutRes, StringRes,
 * IdRes, DimenRes and AnimRes. Callers read them as AppResources.Group.name. Most fields take
 * their value from a literal, and each group also has a few blank finals filled in its own static
 * initializer. Callers read both kinds the same way. No state is shared between groups, and there
 * are no methods besides the empty constructors.
 */
package com.sollenex.android.base;

/**
 * Holds integer resource identifiers grouped by kind in nested classes. In the values shown each
 * group keeps its own numeric range, for example layouts from 2130903040 to 2130903441 and
 * animations from 2130968576 to 2130968611, so no number appears in two groups. Fields with a
 * literal initializer are compile-time constants, which the Java compiler copies into every class
 * that reads them. After editing such a number, every referencing class has to be recompiled or it
 * keeps the old value.
 */
public final class AppResources {
    /**
     * Layout identifiers. Names may repeat names in other groups with different values, so always
     * qualify a field by its nested class.
     */
    public static final class LayoutRes {
        
        /**
         * Lowest layout value; this field and the next ten run consecutively from 2130903040 to
         * 2130903050.
         */
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_button_bar_material = 2130903049;
        public static final int abc_alert_dialog_material = 2130903050;
        /**
         * Values are not contiguous: the previous entry is 2130903050 and this one 2130903052, so
         * one identifier must not be computed by adding an offset to another.
         */
        public static final int abc_dialog_title_material = 2130903052;
        /**
         * Resumes at 2130903053, one past abc_dialog_title_material's 2130903052. The fourteen
         * fields through abc_select_dialog_material run without gaps up to 2130903066.
         */
        public static final int abc_expanded_menu_layout = 2130903053;
        public static final int abc_list_menu_item_checkbox = 2130903054;
        public static final int abc_list_menu_item_icon = 2130903055;
        public static final int abc_list_menu_item_layout = 2130903056;
        public static final int abc_list_menu_item_radio = 2130903057;
        public static final int abc_popup_menu_header_item_layout = 2130903058;
        public static final int abc_popup_menu_item_layout = 2130903059;
        public static final int abc_screen_content_include = 2130903060;
        public static final int abc_screen_simple = 2130903061;
        public static final int abc_screen_simple_overlay_action_mode = 2130903062;
        public static final int abc_screen_toolbar = 2130903063;
        public static final int abc_search_dropdown_item_icons_2line = 2130903064;
        public static final int abc_search_view = 2130903065;
        /**
         * After this 2130903066, the next literal value jumps to common_action_bar's 2130903126,
         * so the 59 values in between have no field in this class.
         */
        public static final int abc_select_dialog_material = 2130903066;
        /**
         * Same name as IdRes.common_action_bar, but this one is 2130903126 and that one
         * 2131624467; mixing them up passes a number from the wrong range.
         */
        public static final int common_action_bar = 2130903126;
        /**
         * Blank final, assigned only in the static block below. Unlike the literal-initialized
         * fields it is not a compile-time constant, so readers fetch it at run time, and it cannot
         * serve as a switch case label or an annotation value.
         */
        public static final int common_root_layout;
        /**
         * 2130903150 sits above common_root_layout's 2130903133 from the static block; fields are
         * ordered by name, not by value or by how they are assigned.
         */
        public static final int email_auto_text_list_item = 2130903150;
        public static final int floating_action_menu_item = 2130903155;
        /**
         * The notification_ layouts lie close together but are not contiguous: 2130903224,
         * 2130903225 and 2130903226, then 2130903228, 2130903233, 2130903235 and 2130903236.
         */
        public static final int notification_media_action = 2130903224;
        public static final int notification_media_cancel_action = 2130903225;
        public static final int notification_template_big_media = 2130903226;
        public static final int notification_template_big_media_narrow = 2130903228;
        public static final int notification_template_media = 2130903233;
        public static final int notification_template_part_chronometer = 2130903235;
        public static final int notification_template_part_time = 2130903236;
        /**
         * ptr_empty_view, ptr_header and ptr_load_more take 2130903238 to 2130903240, in the same
         * order by name and by value.
         */
        public static final int ptr_empty_view = 2130903238;
        public static final int ptr_header = 2130903239;
        public static final int ptr_load_more = 2130903240;
        /**
         * The three select_dialog_ layouts are consecutive, 2130903244 to 2130903246.
         */
        public static final int select_dialog_item_material = 2130903244;
        public static final int select_dialog_multichoice_material = 2130903245;
        public static final int select_dialog_singlechoice_material = 2130903246;
        /**
         * Jumps by 125, from the previous field's 2130903246 to 2130903371.
         */
        public static final int support_simple_spinner_dropdown_item = 2130903371;
        public static final int vpi_item_simple_tab_indicator = 2130903412;
        public static final int widget_common_dialog = 2130903417;
        public static final int widget_order_select_menu = 2130903427;
        public static final int widget_popup_menu_item_layout = 2130903430;
        public static final int widget_progress_view = 2130903433;
        public static final int widget_toast = 2130903439;
        /**
         * Largest layout value shown; the widget_ fields rise from 2130903417 to this 2130903441
         * in uneven steps of 10, 3, 3, 6 and 2.
         */
        public static final int widget_trade_keyboard = 2130903441;
        
        static {
            // Every blank final field of this class must be assigned exactly once here; removing
            // an assignment or adding a second one is a compile error. Moving the value into the
            // declaration would turn the field into an inlined constant again.
            common_root_layout = 2130903133;
        }
        
        /**
         * All members are static; the public no-argument constructor only permits instantiation
         * and adds no state.
         */
        public LayoutRes() {
            // Calls Object's no-argument constructor explicitly; the compiler would insert the
            // same call if it were left out.
            super();
        }
    }
    
    /**
     * String identifiers. Field order is alphabetical, not numeric, so neither position nor
     * adjacency says anything about the value.
     */
    public static final class StringRes {
        
        /**
         * Starts the lowest string run at 2131165184. Together with the abc_search,
         * abc_shareactionprovider and abc_toolbar fields, search_menu_title and
         * status_bar_notification_info_overflow, it covers 2131165184 to 2131165204 with no gaps,
         * spread over three places in the list.
         */
        public static final int abc_action_bar_home_description = 2131165184;
        public static final int abc_action_bar_home_description_format = 2131165185;
        public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
        public static final int abc_action_bar_up_description = 2131165187;
        public static final int abc_action_menu_overflow_description = 2131165188;
        public static final int abc_action_mode_done = 2131165189;
        public static final int abc_activity_chooser_view_see_all = 2131165190;
        public static final int abc_activitychooserview_choose_application = 2131165191;
        public static final int abc_capital_off = 2131165192;
        /**
         * Ends the first ten-field run at 2131165193; numerically the run continues at
         * abc_search_hint, not at the next field.
         */
        public static final int abc_capital_on = 2131165193;
        /**
         * The abc_font_family entries run from 2131165979 to 2131165990, yet they sit between
         * abc_capital_on at 2131165193 and abc_search_hint at 2131165194.
         */
        public static final int abc_font_family_body_1_material = 2131165979;
        /**
         * These eleven follow the body_1 entry's 2131165979 without gaps, ending at 2131165990.
         */
        public static final int abc_font_family_body_2_material = 2131165980;
        public static final int abc_font_family_button_material = 2131165981;
        public static final int abc_font_family_caption_material = 2131165982;
        public static final int abc_font_family_display_1_material = 2131165983;
        public static final int abc_font_family_display_2_material = 2131165984;
        public static final int abc_font_family_display_3_material = 2131165985;
        public static final int abc_font_family_display_4_material = 2131165986;
        public static final int abc_font_family_headline_material = 2131165987;
        public static final int abc_font_family_menu_material = 2131165988;
        public static final int abc_font_family_subhead_material = 2131165989;
        public static final int abc_font_family_title_material = 2131165990;
        /**
         * 2131165194 is the value right after abc_capital_on, although twelve font-family fields
         * stand between them.
         */
        public static final int abc_search_hint = 2131165194;
        public static final int abc_searchview_description_clear = 2131165195;
        public static final int abc_searchview_description_query = 2131165196;
        public static final int abc_searchview_description_search = 2131165197;
        public static final int abc_searchview_description_submit = 2131165198;
        public static final int abc_searchview_description_voice = 2131165199;
        public static final int abc_shareactionprovider_share_with = 2131165200;
        public static final int abc_shareactionprovider_share_with_application = 2131165201;
        /**
         * Ends at 2131165202; the run picks up again at search_menu_title with 2131165203.
         */
        public static final int abc_toolbar_collapse_description = 2131165202;
        /**
         * Each name ending in app_name has its own value: app_name 2131165997, dns_app_name
         * 2131166040, foundation_app_name 2131166052 and xqc_app_name 2131166324.
         */
        public static final int app_name = 2131165997;
        /**
         * cancel (2131166006) and common_cancel (2131165334) are separate identifiers 672 apart,
         * so one cannot stand in for the other.
         */
        public static final int cancel = 2131166006;
        public static final int common_cancel = 2131165334;
        /**
         * common_more's 2131165348 is 14 above common_cancel's 2131165334.
         */
        public static final int common_more = 2131165348;
        public static final int confirm = 2131166024;
        public static final int dns_app_name = 2131166040;
        public static final int empty_desc_default = 2131166044;
        public static final int foundation_app_name = 2131166052;
        public static final int hint = 2131166058;
        /**
         * loading is 2131166101, while the blank finals message_occur_exception and
         * network_not_available get 2131166114 and 2131166116 in the static block, so literal and
         * static-block values interleave within one numeric range.
         */
        public static final int loading = 2131166101;
        /**
         * Like the other fields without an initializer in this class, assigned in the static
         * block, so its value is read from this class at run time rather than copied into callers.
         */
        public static final int message_occur_exception;
        /**
         * Assigned 2131166116 in the static block, two above message_occur_exception; no field
         * here uses 2131166115.
         */
        public static final int network_not_available;
        /**
         * ptr_empty_desc_default and the four pull labels after it run consecutively from
         * 2131166140 to 2131166144.
         */
        public static final int ptr_empty_desc_default = 2131166140;
        public static final int pull_to_refresh_pull_label = 2131166141;
        public static final int pull_to_refresh_refreshing_label = 2131166142;
        public static final int pull_to_refresh_release_label = 2131166143;
        public static final int pull_up_to_refresh_pull_label = 2131166144;
        public static final int remind_band_text = 2131166167;
        /**
         * A blank final set to 2131166170 below; the nearest literal values are remind_band_text's
         * 2131166167 and tap_more's 2131166267.
         */
        public static final int requesting;
        /**
         * Resumes the low abc_ run: 2131165203 comes right after
         * abc_toolbar_collapse_description's 2131165202.
         */
        public static final int search_menu_title = 2131165203;
        public static final int status_bar_notification_info_overflow = 2131165204;
        public static final int tap_more = 2131166267;
        /**
         * tip_error_ssl and tip_time_out are blank finals set to 2131166277 and 2131166287, ten
         * apart, between tap_more's 2131166267 and xqc_app_name's 2131166324.
         */
        public static final int tip_error_ssl;
        public static final int tip_time_out;
        public static final int xqc_app_name = 2131166324;
        /**
         * Highest string value shown, 2131166325, one above xqc_app_name; like every field here it
         * holds only an identifier number.
         */
        public static final int xqc_ssl_keystore_pass = 2131166325;
        
        static {
            // Each of the five blank finals declared above is assigned exactly once here, in
            // declaration order.
            message_occur_exception = 2131166114;
            network_not_available = 2131166116;
            requesting = 2131166170;
            tip_error_ssl = 2131166277;
            tip_time_out = 2131166287;
        }
        
        /**
         * An empty public constructor; an instance gives access to nothing beyond the static
         * fields.
         */
        public StringRes() {
            super();
        }
    }
    
    /**
     * View identifiers, all within 2131623936 to 2131625512 in the values shown.
     */
    public static final class IdRes {
        
        /**
         * action0's 2131624689 starts a run that continues with cancel_action 2131624690,
         * status_bar_latest_event_content 2131624691, media_actions 2131624692 and action_divider
         * 2131624693, fields spread far apart in this name-sorted list.
         */
        public static final int action0 = 2131624689;
        /**
         * action_bar_root, action_mode_bar_stub, action_mode_bar, decor_content_parent,
         * action_bar_container, action_bar and action_context_bar take 2131624081 to 2131624087,
         * in that order.
         */
        public static final int action_bar = 2131624086;
        /**
         * Holds 2131623936; no field uses 2131623937, and action_bar_spinner takes 2131623938.
         */
        public static final int action_bar_activity_content = 2131623936;
        public static final int action_bar_container = 2131624085;
        public static final int action_bar_root = 2131624081;
        public static final int action_bar_spinner = 2131623938;
        /**
         * action_bar_title (2131624051) and action_bar_subtitle (2131624052) are numbered in the
         * reverse of their alphabetical order.
         */
        public static final int action_bar_subtitle = 2131624052;
        public static final int action_bar_title = 2131624051;
        public static final int action_context_bar = 2131624087;
        public static final int action_divider = 2131624693;
        public static final int action_menu_divider = 2131623939;
        public static final int action_menu_presenter = 2131623940;
        public static final int action_mode_bar = 2131624083;
        public static final int action_mode_bar_stub = 2131624082;
        public static final int action_mode_close_button = 2131624053;
        public static final int activity_chooser_view_content = 2131624054;
        /**
         * add, multiply, screen, src_atop, src_in and src_over run from 2131623995 to 2131624000,
         * and wrap_content follows at 2131624001.
         */
        public static final int add = 2131623995;
        public static final int alertTitle = 2131624074;
        public static final int always = 2131624031;
        public static final int beginning = 2131624026;
        public static final int both = 2131624039;
        public static final int bottom = 2131624003;
        /**
         * buttonPanel's 2131624061 opens the span up to alertTitle's 2131624074 that spacer,
         * parentPanel, contentPanel, the scroll fields, customPanel, custom, topPanel and
         * title_template fill, with only 2131624067 unused.
         */
        public static final int buttonPanel = 2131624061;
        public static final int cancel_action = 2131624690;
        public static final int center_view = 2131624731;
        public static final int checkbox = 2131624077;
        public static final int chronometer = 2131624698;
        public static final int collapseActionView = 2131624032;
        /**
         * These four are set in the static block and are not constant expressions, so code that
         * branches on them has to compare with if-else instead of switch.
         */
        public static final int common_action_bar;
        public static final int common_action_bar_back;
        public static final int common_action_bar_title;
        public static final int common_content_layout;
        /**
         * The common_dialog fields fill 2131625456 to 2131625466 in a different order from their
         * names; for example, common_dialog_background's 2131625456 comes before common_dialog's
         * 2131625457. common_dialog_title_line's 2131625285 falls outside that run.
         */
        public static final int common_dialog = 2131625457;
        public static final int common_dialog_background = 2131625456;
        public static final int common_dialog_button_line_left = 2131625463;
        public static final int common_dialog_button_line_right = 2131625465;
        public static final int common_dialog_button_view = 2131625461;
        public static final int common_dialog_content = 2131625459;
        public static final int common_dialog_left_btn = 2131625462;
        public static final int common_dialog_mid_btn = 2131625464;
        public static final int common_dialog_right_btn = 2131625466;
        public static final int common_dialog_title = 2131625458;
        public static final int common_dialog_title_line = 2131625285;
        public static final int common_dialog_title_line2 = 2131625460;
        public static final int contentPanel = 2131624064;
        public static final int custom = 2131624071;
        public static final int customPanel = 2131624070;
        public static final int decor_content_parent = 2131624084;
        public static final int default_activity_button = 2131624057;
        public static final int disableHome = 2131623983;
        public static final int edit_query = 2131624088;
        /**
         * empty_desc (2131624502) and empty_view (2131624225) share a prefix but are 277 apart.
         */
        public static final int empty_desc = 2131624502;
        public static final int empty_view = 2131624225;
        public static final int end = 2131623978;
        public static final int end_padder = 2131624707;
        public static final int expand_activities_button = 2131624055;
        public static final int expanded_menu = 2131624076;
        public static final int floating_action_image_view_id = 2131623944;
        public static final int floating_action_tag_item_id = 2131623945;
        public static final int home = 2131623948;
        public static final int homeAsUp = 2131623984;
        public static final int icon = 2131624059;
        public static final int ifRoom = 2131624033;
        public static final int image = 2131624056;
        public static final int info = 2131624699;
        /**
         * The keyboard_ fields and remind_band_text share 2131625508 to 2131625512, with
         * keyboard_view the highest in the class.
         */
        public static final int keyboard_content_view = 2131625508;
        public static final int keyboard_divider = 2131625511;
        public static final int keyboard_password_band = 2131625509;
        public static final int keyboard_view = 2131625512;
        public static final int line1 = 2131624704;
        public static final int line3 = 2131624706;
        public static final int listMode = 2131623980;
        public static final int list_item = 2131624058;
        /**
         * ll_expand_view's 2131624729 starts a run through rl_original_header, center_view, the
         * three pull_to_refresh fields, load_more, load_more_text and load_more_progress, ending
         * at 2131624737. load_more_container's 2131625489 lies outside it.
         */
        public static final int ll_expand_view = 2131624729;
        public static final int load_more = 2131624735;
        public static final int load_more_container = 2131625489;
        public static final int load_more_progress = 2131624737;
        public static final int load_more_text = 2131624736;
        public static final int media_actions = 2131624692;
        public static final int menu_items_container = 2131625467;
        public static final int middle = 2131624027;
        public static final int multiply = 2131623996;
        public static final int never = 2131624034;
        public static final int none = 2131623985;
        public static final int normal = 2131623981;
        public static final int notify = 2131625444;
        public static final int parentPanel = 2131624063;
        public static final int pop_menu_arrow = 2131625398;
        public static final int pop_menu_container = 2131625474;
        /**
         * The seven fields from progress_circular to ptr_web_view are consecutive, 2131623954 to
         * 2131623960.
         */
        public static final int progress_circular = 2131623954;
        public static final int progress_horizontal = 2131623955;
        public static final int ptr_grid_view = 2131623956;
        public static final int ptr_header_view = 2131623957;
        public static final int ptr_list_view = 2131623958;
        public static final int ptr_pull_loading_view = 2131623959;
        public static final int ptr_web_view = 2131623960;
        public static final int pullDownFromTop = 2131624040;
        public static final int pullUpFromBottom = 2131624041;
        public static final int pull_to_refresh_image = 2131624734;
        public static final int pull_to_refresh_progress = 2131624733;
        public static final int pull_to_refresh_text = 2131624732;
        public static final int radio = 2131624079;
        /**
         * Also present in StringRes with a different value: here it is 2131625510, there
         * 2131166167.
         */
        public static final int remind_band_text = 2131625510;
        public static final int rl_original_header = 2131624730;
        public static final int screen = 2131623997;
        public static final int scrollIndicatorDown = 2131624069;
        public static final int scrollIndicatorUp = 2131624065;
        /**
         * scrollView (2131624066) and scroll_view (2131623964) differ only in spelling; their
         * numbers differ by 102.
         */
        public static final int scrollView = 2131624066;
        public static final int scroll_view = 2131623964;
        public static final int search_badge = 2131624090;
        public static final int search_bar = 2131624089;
        public static final int search_button = 2131624091;
        public static final int search_close_btn = 2131624096;
        public static final int search_edit_frame = 2131624092;
        public static final int search_go_btn = 2131624098;
        public static final int search_mag_icon = 2131624093;
        public static final int search_plate = 2131624094;
        public static final int search_src_text = 2131624095;
        public static final int search_voice_btn = 2131624099;
        public static final int select_dialog_listview = 2131624100;
        public static final int shortcut = 2131624078;
        public static final int showCustom = 2131623986;
        public static final int showHome = 2131623987;
        public static final int showTitle = 2131623988;
        public static final int spacer = 2131624062;
        public static final int split_action_bar = 2131623965;
        public static final int src_atop = 2131623998;
        public static final int src_in = 2131623999;
        public static final int src_over = 2131624000;
        public static final int status_bar_latest_event_content = 2131624691;
        public static final int submenuarrow = 2131624080;
        public static final int submit_area = 2131624097;
        public static final int tabMode = 2131623982;
        public static final int tab_container_id = 2131623969;
        public static final int text = 2131624496;
        public static final int text2 = 2131624705;
        public static final int textSpacerNoButtons = 2131624068;
        public static final int time = 2131624697;
        public static final int title = 2131624060;
        public static final int title_template = 2131624073;
        public static final int top = 2131624009;
        public static final int topPanel = 2131624072;
        public static final int triangle = 2131624046;
        public static final int underline = 2131624047;
        public static final int up = 2131623974;
        public static final int useLogo = 2131623989;
        /**
         * widget_toast_icon and widget_toast_text hold adjacent values, 2131625505 and 2131625506.
         */
        public static final int widget_toast_icon = 2131625505;
        public static final int widget_toast_text = 2131625506;
        public static final int withText = 2131624035;
        public static final int wrap_content = 2131624001;
        
        static {
            // Assigned once during class initialization, before any code outside this class can
            // read these fields.
            common_action_bar = 2131624467;
            // common_action_bar_back's 2131624449 is below common_action_bar's 2131624467, and
            // common_action_bar_title's 2131624125 is much lower still, so the four static-block
            // values are not one block.
            common_action_bar_back = 2131624449;
            common_action_bar_title = 2131624125;
            common_content_layout = 2131624468;
        }
        
        /**
         * No instance state; only the static fields are meant to be read.
         */
        public IdRes() {
            // An explicit superclass call that does nothing beyond Object's own constructor.
            super();
        }
    }
    
    /**
     * Dimension identifiers. Literal-valued fields are inlined into callers, while the two
     * swipe_back entries are read from this class at run time.
     */
    public static final class DimenRes {
        
        /**
         * The first two fields are 2131230792 and 2131230793, but the third drops to 2131230774,
         * so values do not follow field order.
         */
        public static final int abc_action_bar_content_inset_material = 2131230792;
        public static final int abc_action_bar_content_inset_with_nav = 2131230793;
        public static final int abc_action_bar_default_height_material = 2131230774;
        public static final int abc_action_bar_default_padding_end_material = 2131230794;
        public static final int abc_action_bar_default_padding_start_material = 2131230795;
        /**
         * From here the abc_action_ fields climb one by one from 2131230812 to 2131230822, except
         * abc_action_bar_progress_bar_size, which is 2131230775.
         */
        public static final int abc_action_bar_elevation_material = 2131230812;
        public static final int abc_action_bar_icon_vertical_padding_material = 2131230813;
        public static final int abc_action_bar_overflow_padding_end_material = 2131230814;
        public static final int abc_action_bar_overflow_padding_start_material = 2131230815;
        public static final int abc_action_bar_progress_bar_size = 2131230775;
        public static final int abc_action_bar_stacked_max_height = 2131230816;
        public static final int abc_action_bar_stacked_tab_max_width = 2131230817;
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131230818;
        public static final int abc_action_bar_subtitle_top_margin_material = 2131230819;
        public static final int abc_action_button_min_height_material = 2131230820;
        public static final int abc_action_button_min_width_material = 2131230821;
        public static final int abc_action_button_min_width_overflow_material = 2131230822;
        /**
         * Lowest dimension value shown, 2131230720, yet it sits in the middle of the list because
         * of its name.
         */
        public static final int abc_alert_dialog_button_bar_height = 2131230720;
        public static final int abc_button_inset_horizontal_material = 2131230823;
        public static final int abc_button_inset_vertical_material = 2131230824;
        public static final int abc_button_padding_horizontal_material = 2131230825;
        public static final int abc_button_padding_vertical_material = 2131230826;
        public static final int abc_cascading_menus_min_smallest_width = 2131230827;
        /**
         * Holds 2131230785; the six abc_dialog fixed and min width fields then take 2131230786 to
         * 2131230791, just below the first field's 2131230792.
         */
        public static final int abc_config_prefDialogWidth = 2131230785;
        public static final int abc_control_corner_material = 2131230828;
        public static final int abc_control_inset_material = 2131230829;
        public static final int abc_control_padding_material = 2131230830;
        public static final int abc_dialog_fixed_height_major = 2131230786;
        public static final int abc_dialog_fixed_height_minor = 2131230787;
        public static final int abc_dialog_fixed_width_major = 2131230788;
        public static final int abc_dialog_fixed_width_minor = 2131230789;
        public static final int abc_dialog_min_width_major = 2131230790;
        public static final int abc_dialog_min_width_minor = 2131230791;
        /**
         * 2131230833 follows abc_control_padding_material's 2131230830; no field here uses
         * 2131230831, 2131230832 or 2131230835.
         */
        public static final int abc_dialog_padding_material = 2131230833;
        public static final int abc_dialog_padding_top_material = 2131230834;
        public static final int abc_disabled_alpha_material_dark = 2131230836;
        public static final int abc_disabled_alpha_material_light = 2131230837;
        public static final int abc_dropdownitem_icon_width = 2131230838;
        public static final int abc_dropdownitem_text_padding_left = 2131230839;
        public static final int abc_dropdownitem_text_padding_right = 2131230840;
        public static final int abc_edit_text_inset_bottom_material = 2131230841;
        public static final int abc_edit_text_inset_horizontal_material = 2131230842;
        public static final int abc_edit_text_inset_top_material = 2131230843;
        public static final int abc_floating_window_z = 2131230844;
        public static final int abc_list_item_padding_horizontal_material = 2131230845;
        public static final int abc_panel_menu_list_width = 2131230846;
        public static final int abc_progress_bar_height_material = 2131230847;
        public static final int abc_search_view_preferred_height = 2131230848;
        public static final int abc_search_view_preferred_width = 2131230849;
        public static final int abc_seekbar_track_background_height_material = 2131230850;
        public static final int abc_seekbar_track_progress_height_material = 2131230851;
        public static final int abc_select_dialog_padding_start_material = 2131230852;
        /**
         * abc_switch_padding's 2131230806 interrupts the neighbouring run that climbs one by one
         * from 2131230852.
         */
        public static final int abc_switch_padding = 2131230806;
        public static final int abc_text_size_body_1_material = 2131230853;
        public static final int abc_text_size_body_2_material = 2131230854;
        public static final int abc_text_size_button_material = 2131230855;
        public static final int abc_text_size_caption_material = 2131230856;
        public static final int abc_text_size_display_1_material = 2131230857;
        public static final int abc_text_size_display_2_material = 2131230858;
        public static final int abc_text_size_display_3_material = 2131230859;
        public static final int abc_text_size_display_4_material = 2131230860;
        public static final int abc_text_size_headline_material = 2131230861;
        public static final int abc_text_size_large_material = 2131230862;
        public static final int abc_text_size_medium_material = 2131230863;
        public static final int abc_text_size_menu_header_material = 2131230864;
        public static final int abc_text_size_menu_material = 2131230865;
        public static final int abc_text_size_small_material = 2131230866;
        public static final int abc_text_size_subhead_material = 2131230867;
        /**
         * The two _toolbar text sizes, 2131230776 and 2131230777, sit next to 2131230774 and
         * 2131230775 of the abc_action_bar fields rather than next to the surrounding text sizes.
         */
        public static final int abc_text_size_subtitle_material_toolbar = 2131230776;
        public static final int abc_text_size_title_material = 2131230868;
        public static final int abc_text_size_title_material_toolbar = 2131230777;
        /**
         * The fourteen default_ indicator and title fields run without gaps from 2131230877 to
         * 2131230890.
         */
        public static final int default_circle_indicator_radius = 2131230877;
        public static final int default_circle_indicator_stroke_width = 2131230878;
        public static final int default_line_indicator_gap_width = 2131230879;
        public static final int default_line_indicator_line_width = 2131230880;
        public static final int default_line_indicator_stroke_width = 2131230881;
        public static final int default_tab_text_horizontal_margin = 2131230882;
        public static final int default_title_indicator_clip_padding = 2131230883;
        public static final int default_title_indicator_footer_indicator_height = 2131230884;
        public static final int default_title_indicator_footer_indicator_underline_padding = 2131230885;
        public static final int default_title_indicator_footer_line_height = 2131230886;
        public static final int default_title_indicator_footer_padding = 2131230887;
        public static final int default_title_indicator_text_size = 2131230888;
        public static final int default_title_indicator_title_padding = 2131230889;
        public static final int default_title_indicator_top_padding = 2131230890;
        public static final int dialog_button_height = 2131230918;
        public static final int dialog_button_text_size = 2131230919;
        public static final int disabled_alpha_material_dark = 2131230923;
        public static final int disabled_alpha_material_light = 2131230924;
        public static final int empty_view_min_height = 2131230926;
        public static final int floating_action_menu_item_height = 2131230927;
        public static final int highlight_alpha_material_colored = 2131230930;
        public static final int highlight_alpha_material_dark = 2131230931;
        public static final int highlight_alpha_material_light = 2131230932;
        /**
         * notification_large_icon_height and width hold adjacent values, 2131230985 and
         * 2131230986; notification_subtext_size is four higher at 2131230990.
         */
        public static final int notification_large_icon_height = 2131230985;
        public static final int notification_large_icon_width = 2131230986;
        public static final int notification_subtext_size = 2131230990;
        /**
         * Highest literal dimension value, 2131231001; the two swipe_back values assigned below
         * are higher still.
         */
        public static final int ptr_empty_view_min_height = 2131231001;
        public static final int swipe_back_min_distance;
        public static final int swipe_back_threshold_velocity;
        
        static {
            // Reading either swipe_back field initializes DimenRes and runs this block, whereas
            // reading a literal-valued field does not trigger initialization.
            swipe_back_min_distance = 2131231035;
            // Assigned one above swipe_back_min_distance's 2131231035.
            swipe_back_threshold_velocity = 2131231036;
        }
        
        /**
         * Present only so the class can be instantiated; DimenRes has no instance fields.
         */
        public DimenRes() {
            super();
        }
    }
    
    /**
     * Animation identifiers, in the range 2130968576 to 2130968611 in the values shown.
     */
    public static final class AnimRes {
        
        /**
         * The ten abc_ animations run consecutively from 2130968576 to 2130968585.
         */
        public static final int abc_fade_in = 2130968576;
        public static final int abc_fade_out = 2130968577;
        public static final int abc_grow_fade_in_from_bottom = 2130968578;
        public static final int abc_popup_enter = 2130968579;
        public static final int abc_popup_exit = 2130968580;
        public static final int abc_shrink_fade_out_from_bottom = 2130968581;
        public static final int abc_slide_in_bottom = 2130968582;
        public static final int abc_slide_in_top = 2130968583;
        public static final int abc_slide_out_bottom = 2130968584;
        /**
         * After this 2130968585, the next value defined here is push_left_in's 2130968608, so the
         * 22 values from 2130968586 to 2130968607 have no field.
         */
        public static final int abc_slide_out_top = 2130968585;
        /**
         * The four push_ entries are blank finals assigned in the static block. Their values
         * happen to be consecutive, 2130968608 to 2130968611, but nothing in this class enforces
         * that.
         */
        public static final int push_left_in;
        public static final int push_left_out;
        public static final int push_right_in;
        public static final int push_right_out;
        
        static {
            // Assigned in declaration order, and each blank final gets exactly one value here.
            push_left_in = 2130968608;
            push_left_out = 2130968609;
            push_right_in = 2130968610;
            push_right_out = 2130968611;
        }
        
        /**
         * A constructor with no work; AnimRes carries only static data.
         */
        public AnimRes() {
            super();
        }
    }
}
