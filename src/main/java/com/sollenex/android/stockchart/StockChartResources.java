/*
 * Collects the integer resource ids used by the stock chart module into static nested groups:
 * theme attributes, colors, drawables, layouts, view ids and one small trading group. No logic
 * runs here. Callers read a constant, for example StockChartResources.ColorIds.chart_red_color,
 * and pass it to whatever lookup takes an id. Most groups hold literal numbers, so they are only
 * correct while they match the ids packaged with the app. ViewIds instead takes its values from
 * the R.id class of this same package. Every field is static, so nothing here needs an instance.
 */
package com.sollenex.android.stockchart;

/**
 * Resource ids used by the stock chart module.
 **/

public final class StockChartResources {

    /**
     * Theme attribute ids. Many names line up with a day entry and a _night entry in ColorIds or
     * DrawableIds. For example, attr_chart_red_color matches chart_red_color and
     * chart_red_color_night, and attr_pop_bg matches pop_bg and pop_bg_night. When adding a themed
     * resource, keep the three names aligned the same way so the groups stay easy to cross-check
     * by name.
     */
    public static final class AttrIds{
        /**
         * Literal initializers make these compile-time constants, so javac copies the number into
         * every class that reads it. After changing a value here, recompile every caller, or the
         * callers keep the old number.
         */
        public static final int attr_bg_button = 2130771982;
        public static final int attr_bg_color = 2130771984;
        public static final int attr_bg_mask_current_press = 2130771988;
        public static final int attr_bg_pankou_border = 2130771989;
        public static final int attr_chart_border_color = 2130772001;
        public static final int attr_chart_green_color = 2130772005;
        /**
         * The field is named with szie, while the matching colors are text_chart_pankou_size_day
         * and _night. Callers must use this exact spelling.
         */
        public static final int attr_chart_pankou_szie_text_color = 2130772006;
        public static final int attr_chart_period_container_bg_color = 2130772007;
        public static final int attr_chart_period_selected_bg = 2130772008;
        public static final int attr_chart_red_color = 2130772009;
        public static final int attr_chart_split_color = 2130772010;
        public static final int attr_chart_tab_text_color = 2130772011;
        public static final int attr_chart_text_color = 2130772012;
        public static final int attr_horizontal_pankou_left_item_color = 2130772019;
        public static final int attr_horizontal_pankou_right_item_color = 2130772020;
        /**
         * The seven float button attributes match the ic_chart_float_btn_* day and _night pairs in
         * DrawableIds and the float_btn_* entries in ViewIds.
         */
        public static final int attr_ic_chart_float_btn_collapse = 2130772021;
        public static final int attr_ic_chart_float_btn_expand = 2130772022;
        public static final int attr_ic_chart_float_btn_fullscreen = 2130772023;
        public static final int attr_ic_chart_float_btn_left = 2130772024;
        public static final int attr_ic_chart_float_btn_minus = 2130772025;
        public static final int attr_ic_chart_float_btn_plus = 2130772026;
        public static final int attr_ic_chart_float_btn_right = 2130772027;
        public static final int attr_kline_config_top_border = 2130772110;
        public static final int attr_kline_setting_icon = 2130772111;
        public static final int attr_pankou_btn_bg_color_selector = 2130772127;
        public static final int attr_pankou_btn_font_color_selector = 2130772128;
        public static final int attr_pankou_btn_text_color = 2130772129;
        public static final int attr_pankou_size_button_background = 2130772130;
        public static final int attr_pankou_top_border = 2130772131;
        public static final int attr_pop_bg = 2130772133;
        public static final int attr_pre_post_color = 2130772135;
        public static final int attr_stc_list_selector = 2130772139;
        public static final int attr_stock_chart_fill_color = 2130772140;
        public static final int attr_text_level1_color = 2130772155;
        public static final int attr_text_level2_color = 2130772156;
        public static final int attr_text_level3_color = 2130772157;
        public static final int attr_text_level4_color = 2130772158;
        /**
         * These three come after attr_text_level4_color but carry smaller numbers than it.
         * Declaration order has no effect, because each constant is read by name and never by
         * position.
         */
        public static final int attr_chart_btn_bg_color_selector = 2130772002;
        public static final int attr_chart_btn_font_color_selector = 2130772003;
        public static final int attr_chart_btn_text_color = 2130772004;
        /**
         * Matches trade_detail_empty and trade_detail_empty_night in DrawableIds, following the
         * same day/night naming as the color attributes above.
         */
        public static final int attr_trade_detail_empty = 2130772161;
    }

    /**
     * Color resource ids. A _night variant often sits right after its day entry and carries the
     * next number. For example, chart_green_color is 2131492916 and chart_green_color_night is
     * 2131492917. That adjacency does not hold everywhere: bg is 2131492879, while bg_night is
     * 2131492893.
     */
    public static final class ColorIds {

        /**
         * Like every literal in this group, this value is inlined into callers at compile time, so
         * it can serve as a switch case label.
         */
        public static final int bg = 2131492879;
        public static final int bg_button = 2131492883;
        public static final int bg_button_night = 2131492884;
        public static final int bg_mask_current_press = 2131492890;
        public static final int bg_mask_current_press_night = 2131492891;
        /**
         * A third variant with a _shadow suffix, beside the day and _night press colors. No
         * attribute name in AttrIds matches it.
         */
        public static final int bg_mask_current_press_shadow = 2131492892;
        public static final int bg_night = 2131492893;
        public static final int bg_night_selected = 2131492894;
        public static final int blu_level2 = 2131492897;
        public static final int chart_average_color = 2131492910;
        public static final int chart_bg_color_end = 2131492911;
        public static final int chart_border = 2131492912;
        public static final int chart_border_night = 2131492913;
        public static final int chart_dea_color = 2131492914;
        public static final int chart_dif_color = 2131492915;
        public static final int chart_green_color = 2131492916;
        public static final int chart_green_color_night = 2131492917;
        /**
         * The chart_*_color entries from here to chart_ma5_color have no _night partner in this
         * group, unlike chart_green_color and chart_red_color.
         */
        public static final int chart_last_close_color = 2131492918;
        public static final int chart_line_color = 2131492919;
        public static final int chart_ma10_color = 2131492920;
        public static final int chart_ma20_color = 2131492921;
        public static final int chart_ma30_color = 2131492922;
        public static final int chart_ma5_color = 2131492923;
        public static final int chart_mask_current_text_color = 2131492924;
        public static final int chart_period_btn_normal_night = 2131492925;
        public static final int chart_period_container_bg_color = 2131492926;
        public static final int chart_period_container_bg_color_night = 2131492927;
        public static final int chart_period_selected_bg_color = 2131492928;
        public static final int chart_period_selected_bg_color_night = 2131492929;
        public static final int chart_red_color = 2131492930;
        public static final int chart_red_color_night = 2131492931;
        public static final int chart_split_color = 2131492932;
        public static final int chart_split_color_night = 2131492933;
        public static final int chart_stock_fill_color = 2131492934;
        public static final int chart_stock_fill_color_night = 2131492935;
        public static final int chart_text_color = 2131492936;
        public static final int chart_text_color_night = 2131492937;
        public static final int color_stock_default = 2131492942;
        public static final int gradient_blu_level1_begin = 2131492983;
        public static final int gradient_blu_level1_end = 2131492984;
        public static final int horizontal_pankou_left_item_color = 2131492987;
        public static final int horizontal_pankou_left_item_color_night = 2131492988;
        public static final int horizontal_pankou_right_item_color = 2131492989;
        public static final int horizontal_pankou_right_item_color_night = 2131492990;
        public static final int primary_blue = 2131493021;
        public static final int stc_color_press = 2131493115;
        public static final int stc_pressed_night = 2131493116;
        /**
         * These four use an explicit _day suffix instead of a bare day name. They also carry
         * larger numbers than text_highlight_color below them, another case where source order and
         * value order differ.
         */
        public static final int text_chart_pankou_size_day = 2131493200;
        public static final int text_chart_pankou_size_night = 2131493201;
        public static final int text_chart_tab_color_day = 2131493202;
        public static final int text_chart_tab_color_night = 2131493203;
        public static final int text_highlight_color = 2131493137;
        /**
         * The four text levels each come as a day and _night pair with consecutive numbers. They
         * match attr_text_level1_color through attr_text_level4_color.
         */
        public static final int text_level1_color = 2131493140;
        public static final int text_level1_color_night = 2131493141;
        public static final int text_level2_color = 2131493142;
        public static final int text_level2_color_night = 2131493143;
        public static final int text_level3_color = 2131493144;
        public static final int text_level3_color_night = 2131493145;
        public static final int text_level4_color = 2131493146;
        public static final int text_level4_color_night = 2131493147;
        public static final int title_content = 2131493150;
        public static final int transparent = 2131493153;
        
    }    
        

    /**
     * Drawable resource ids, mostly day and _night pairs. Some names here mention color or
     * selector, such as chart_btn_text_color and pankou_btn_bg_color_selector, yet they live in
     * this group rather than ColorIds. To find the right group for a name, look at the resource
     * type, not the wording.
     */
    public static final class DrawableIds {
        public static final int bg_chart_indicator_tab = 2130837618;
        public static final int bg_chart_indicator_tab_night = 2130837619;
        public static final int bg_pankou_border = 2130837633;
        public static final int bg_pankou_border_night = 2130837634;
        public static final int bg_pankou_buy_indicator = 2130837635;
        public static final int bg_pankou_sell_indicator = 2130837636;
        public static final int big_period_btn_bottom_border = 2130837658;
        public static final int blink_point_view_background = 2130837660;
        public static final int chart_btn_bg_color_selector_night = 2130837706;
        public static final int chart_btn_font_color_selector = 2130837707;
        public static final int chart_btn_text_color = 2130837708;
        public static final int chart_btn_text_color_night = 2130837709;
        /**
         * The three danmu_btn_bg entries have no _night variants. The only other danmu name in
         * this class is the danmu_show view id.
         */
        public static final int danmu_btn_bg_normal = 2130837717;
        public static final int danmu_btn_bg_press = 2130837718;
        public static final int danmu_btn_bg_selector = 2130837719;        
        /**
         * Each float button icon has a _night partner with the next number. For example,
         * ic_chart_float_btn_collapse is 2130837893 and its _night form is 2130837894.
         */
        public static final int ic_chart_float_btn_collapse = 2130837893;
        public static final int ic_chart_float_btn_collapse_night = 2130837894;
        public static final int ic_chart_float_btn_expand = 2130837895;
        public static final int ic_chart_float_btn_expand_night = 2130837896;
        public static final int ic_chart_float_btn_fullscreen = 2130837897;
        public static final int ic_chart_float_btn_fullscreen_night = 2130837898;
        public static final int ic_chart_float_btn_left = 2130837899;
        public static final int ic_chart_float_btn_left_night = 2130837900;
        public static final int ic_chart_float_btn_minus = 2130837901;
        public static final int ic_chart_float_btn_minus_night = 2130837902;
        public static final int ic_chart_float_btn_plus = 2130837903;
        public static final int ic_chart_float_btn_plus_night = 2130837904;
        public static final int ic_chart_float_btn_right = 2130837905;
        public static final int ic_chart_float_btn_right_night = 2130837906;
        /**
         * These two end in _day and _night, while the matching attribute is named
         * attr_kline_setting_icon. Search by the kline_setting part of the name when
         * cross-checking.
         */
        public static final int ic_kline_setting_day = 2130837907;
        public static final int ic_kline_setting_night = 2130837908;
        public static final int ic_triangle_down_small = 2130837911;
        public static final int ic_triangle_up_small = 2130837912;
        public static final int icon_arrow_down = 2130837919;
        public static final int icon_stock_close = 2130838095;
        public static final int kline_config_top_border = 2130838189;
        public static final int kline_config_top_border_night = 2130838190;
        public static final int pankou_btn_bg_color_selector = 2130838263;
        public static final int pankou_btn_bg_color_selector_night = 2130838264;
        public static final int pankou_btn_font_color_selector = 2130838265;
        public static final int pankou_btn_font_color_selector_night = 2130838266;
        public static final int pankou_btn_text_color = 2130838267;
        public static final int pankou_btn_text_color_night = 2130838268;
        public static final int pankou_size_button_background = 2130838269;
        public static final int pankou_size_button_background_night = 2130838270;
        public static final int pankou_top_border = 2130838271;
        public static final int pankou_top_border_night = 2130838272;
        /**
         * period_btn_bottom_border has a _night partner, but big_period_btn_bottom_border above
         * has none.
         */
        public static final int period_btn_bottom_border = 2130838273;
        public static final int period_btn_bottom_border_night = 2130838274;
        public static final int pop_bg = 2130838279;
        public static final int pop_bg_night = 2130838280;

        /**
         * The two arrow drawables have no _night forms, while trade_detail_empty, just below,
         * does.
         */
        public static final int trade_detail_arrow_down = 2130838616;
        public static final int trade_detail_arrow_up = 2130838617;
        public static final int trade_detail_empty = 2130838618;
        public static final int trade_detail_empty_night = 2130838619;

    }

    /**
     * Layout resource ids for the big and small chart fragments, list items, menus and widgets.
     * Each one is a literal, so the recompile-all-callers rule from the groups above applies here
     * too.
     */
    public static final class LayoutIds
    {
        public static final int big_chart_more_menu = 2130903113;
        public static final int fragment_big_chart = 2130903160;
        public static final int fragment_small_chart = 2130903176;
        public static final int horizontal_pankou_bar = 2130903184;
        public static final int horizontal_pankou_level_one_item = 2130903185;
        public static final int horizontal_pankou_level_two_item = 2130903186;
        public static final int item_big_chart_indicator = 2130903189;
        public static final int item_pankou_detail = 2130903193;
        /**
         * The divider layout is separate from the item layout. Code that builds a wudang list can
         * inflate it between rows, independently of the item.
         */
        public static final int item_pankou_wudang = 2130903194;
        public static final int item_pankou_wudang_divider = 2130903195;
        public static final int minute_kline_menu = 2130903220;
        public static final int view_big_chart_indicator = 2130903406;
        public static final int view_chart_float_button = 2130903407;
        public static final int widget_pankou_view = 2130903429;

    }

    /**
     * View ids. Unlike the other groups, each field here is read from R.id. R resolves, with no
     * import, to the R class in this same package. If those R.id fields are not compile-time
     * constants, these fields are not either, so they cannot be switch case labels; if/else
     * comparisons work in both cases.
     */
    public static final class ViewIds
    {
        /**
         * The value equals R.id.leftBlankView as built with this class. If the view's id is
         * renamed in a layout, this reference must change as well, or the class no longer
         * compiles.
         */
        public static final int leftBlankView = R.id.leftBlankView;
        public static final int small_chart_container = R.id.small_chart_container;
        public static final int small_chart_data_indicator_label_kline_type_view = R.id.small_chart_data_indicator_label_kline_type_view;
        public static final int small_chart_data_indicator_label_view = R.id.small_chart_data_indicator_label_view;
        public static final int small_chart_data_indicator_label_wrapper = R.id.small_chart_data_indicator_label_wrapper;
        public static final int small_chart_pankou_view = R.id.small_chart_pankou_view;
        /**
         * The big chart names mirror the small chart names above: container, indicator label
         * views, label wrapper and pankou view. Code that serves both sizes can pick one set or
         * the other.
         */
        public static final int big_chart_container = R.id.big_chart_container;
        public static final int big_chart_data_indicator_label_kline_type_view = R.id.big_chart_data_indicator_label_kline_type_view;
        public static final int big_chart_data_indicator_label_view = R.id.big_chart_data_indicator_label_view;
        public static final int big_chart_data_indicator_label_wrapper = R.id.big_chart_data_indicator_label_wrapper;
        public static final int big_chart_pankou_view = R.id.big_chart_pankou_view;
        public static final int kline_config_btn = R.id.kline_config_btn;
        public static final int big_chart_kline_config_container = R.id.big_chart_kline_config_container;
        public static final int big_chart_kline_config_type = R.id.big_chart_kline_config_type;
        /**
         * The three kline_type ids name the before, normal and after choices, all held inside
         * big_chart_kline_config_container.
         */
        public static final int kline_type_before = R.id.kline_type_before;
        public static final int kline_type_normal = R.id.kline_type_normal;
        public static final int kline_type_after = R.id.kline_type_after;
        public static final int big_chart_indicator_type_divider = R.id.big_chart_indicator_type_divider;
        public static final int big_chart_indicator_wrapper = R.id.big_chart_indicator_wrapper;
        public static final int big_chart_indicator_divider = R.id.big_chart_indicator_divider;
        public static final int top_indicator_wrapper = R.id.top_indicator_wrapper;
        public static final int bottom_indicator_wrapper = R.id.bottom_indicator_wrapper;
        public static final int float_btn_top_chart_wrapper = R.id.float_btn_top_chart_wrapper;
        public static final int float_btn_expand_wrapper = R.id.float_btn_expand_wrapper;
        /**
         * Each float button id matches an icon pair in DrawableIds and an attribute in AttrIds.
         * float_btn_full_screen_top and float_btn_full_screen are two separate ids, so both need
         * handling wherever full screen is triggered.
         */
        public static final int float_btn_expand = R.id.float_btn_expand;
        public static final int float_btn_plus = R.id.float_btn_plus;
        public static final int float_btn_minus = R.id.float_btn_minus;
        public static final int float_btn_left = R.id.float_btn_left;
        public static final int float_btn_right = R.id.float_btn_right;
        public static final int float_btn_full_screen_top = R.id.float_btn_full_screen_top;
        public static final int float_btn_bottom_chart_wrapper = R.id.float_btn_bottom_chart_wrapper;
        public static final int float_btn_full_screen = R.id.float_btn_full_screen;

        /**
         * Blank lines in this group only separate names into visual sets. They have no effect on
         * any value.
         */
        public static final int small_chart_current_kline_info_top = R.id.small_chart_current_kline_info_top;
        public static final int small_chart_current_kline_info_bottom = R.id.small_chart_current_kline_info_bottom;

        public static final int count_down = R.id.count_down;

        public static final int small_chart_current_kline_info = R.id.small_chart_current_kline_info;
        public static final int small_chart_stock_info_container = R.id.small_chart_stock_info_container;
        public static final int small_period_container = R.id.small_period_container;
        public static final int minute_period_container = R.id.minute_period_container;

        /**
         * The current_kline fields from here to current_kline_volume give one id per displayed
         * field: time, handover, open, high, close, low, percent and volume.
         */
        public static final int current_kline_time = R.id.current_kline_time;
        public static final int current_kline_handover = R.id.current_kline_handover;

        public static final int current_kline_open = R.id.current_kline_open;
        public static final int current_kline_high = R.id.current_kline_high;
        public static final int current_kline_close = R.id.current_kline_close;
        public static final int current_kline_low = R.id.current_kline_low;
        public static final int current_kline_percent = R.id.current_kline_percent;
        public static final int current_kline_volume = R.id.current_kline_volume;

        public static final int horizontal_pankou_buy_bar = R.id.horizontal_pankou_buy_bar;
        public static final int horizontal_pankou_sell_bar = R.id.horizontal_pankou_sell_bar;
        public static final int horizontal_pankou_buy_percent = R.id.horizontal_pankou_buy_percent;
        public static final int horizontal_pankou_sell_percent = R.id.horizontal_pankou_sell_percent;
        public static final int horizontal_pankou_size_button = R.id.horizontal_pankou_size_button;
        /**
         * Spelled wraper, unlike the wrapper spelling elsewhere in this group. The R.id reference
         * must use the same spelling, so a typo here fails to compile rather than failing at run
         * time.
         */
        public static final int pankou_size_button_wraper = R.id.pankou_size_button_wraper;
        public static final int level_one = R.id.level_one;
        public static final int level_two = R.id.level_two;
        public static final int level_two_buy_container = R.id.level_two_buy_container;
        public static final int level_two_sell_container = R.id.level_two_sell_container;

        /**
         * price, amount and name are generic ids. Android shares one R.id value across every
         * layout that declares the same id, so a lookup finds the first match inside whichever
         * view tree it searches.
         */
        public static final int price = R.id.price;
        public static final int amount = R.id.amount;
        public static final int name = R.id.name;
        public static final int pankou_detail = R.id.pankou_detail;
        public static final int pankou_detail_btn_wrapper = R.id.pankou_detail_btn_wrapper;
        public static final int wudang_container = R.id.wudang_container;
        public static final int detail_arrow = R.id.detail_arrow;
        public static final int detail_list_wrapper = R.id.detail_list_wrapper;
        public static final int detail_list = R.id.detail_list;
        /**
         * detail_empty_view, empty_image and empty_desc go with the trade_detail_empty drawable
         * and attr_trade_detail_empty attribute.
         */
        public static final int detail_empty_view = R.id.detail_empty_view;
        public static final int empty_image = R.id.empty_image;
        public static final int empty_desc = R.id.empty_desc;

        public static final int indicator = R.id.indicator;
        public static final int danmu_show = R.id.danmu_show;
    }

    /**
     * Two literal ids whose group name does not state a resource type. pk_buy is 2131166131, one
     * below pk_sell at 2131166132. Like the other literals, both are inlined into callers at
     * compile time.
     */
    public static final class PankouTradeIds {
        public static final int pk_buy = 2131166131;
        public static final int pk_sell = 2131166132;
    }
    
}
