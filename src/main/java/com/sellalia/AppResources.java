/*
 * Holds numeric resource handles for an Android app as compile-time int constants, grouped by
 * resource kind into nested static final classes: icon and background drawables, layouts, strings,
 * styles, styleable attribute tables, dimensions, colors, animations and view IDs. Nothing here
 * runs logic or keeps state. Callers read a constant by its qualified name and pass the int to
 * whatever API accepts a resource handle. In most groups the names are in ASCII order and the
 * values climb by one in that order, and the value ranges of the groups do not overlap.
 * StyleableAttrs is the only group with arrays, and it pairs them with index constants.
 */
package com.sellalia;

/**
 * Outer container with no fields or methods of its own; it only scopes the nested groups, so a
 * reference reads AppResources.Group.name. It is final, so it cannot be subclassed. All ten nested
 * classes are static, so no instance of the outer class is needed to reach a constant. Each int
 * field is a constant variable initialised from a literal, so the Java compiler copies its value
 * into every class that refers to it. Changing a number here therefore has no effect on callers
 * that are already compiled until they are rebuilt as well.
 */
public final class AppResources {

    /**
     * Handles for image drawables, 163 entries in all. Many come in pairs whose names end in
     * _normal and in a select or selected suffix, and the two values of a pair are one apart:
     * btm_banky_normal is 2131296271 and btm_banky_selected is 2131296272. The pairing exists only
     * in the names; nothing in this class links the two values. Some names also appear in other
     * groups with different numbers, so the enclosing class decides which handle a reference gets.
     */
    public static final class DrawableIconResources {

        /**
         * The group starts at 2131296256, and each entry is one higher than the one above it up to
         * filed_top_white at 2131296331. The last entry, up, is 2131296428. These are plain ints,
         * so two entries given the same value could not be told apart by any code that receives
         * them. That is why a new entry needs a number no other constant in any group uses.
         */
        public static final int account_add_normal = 2131296256;
        public static final int account_add_select = 2131296257;
        public static final int account_clear_normal = 2131296258;
        public static final int account_clear_select = 2131296259;
        public static final int account_normal = 2131296260;
        public static final int account_select = 2131296261;
        public static final int appicon = 2131296262;
        public static final int arrow_gray = 2131296263;
        public static final int arrow_spinner = 2131296264;
        public static final int arrow_spinner_gray = 2131296265;
        public static final int arrow_ss = 2131296266;
        public static final int back_normal = 2131296267;
        public static final int backspace = 2131296268;
        /**
         * The btg_ prefix sorts before btm_ because 'g' is lower than 'm' in ASCII. In this group,
         * a name's position in ASCII order and the size of its value rise together.
         */
        public static final int btg_icon_priority_0_normal = 2131296269;
        public static final int btg_icon_priority_0_selected = 2131296270;
        public static final int btm_banky_normal = 2131296271;
        public static final int btm_banky_selected = 2131296272;
        public static final int btm_exercise_normal = 2131296273;
        public static final int btm_exercise_selected = 2131296274;
        public static final int btm_hq_normal = 2131296275;
        public static final int btm_hq_select = 2131296276;
        public static final int btm_lock_normal = 2131296277;
        public static final int btm_lock_selected = 2131296278;
        public static final int btm_more_normal = 2131296279;
        public static final int btm_more_select = 2131296280;
        public static final int btm_order_normal = 2131296281;
        public static final int btm_order_selected = 2131296282;
        public static final int btm_policy_normal = 2131296283;
        public static final int btm_policy_select = 2131296284;
        public static final int btm_setting_normal = 2131296285;
        public static final int btm_setting_select = 2131296286;
        public static final int btm_shuaixuan_normal = 2131296287;
        public static final int btm_shuaixuan_select = 2131296288;
        public static final int btm_sy_normal = 2131296289;
        public static final int btm_sy_select = 2131296290;
        public static final int btm_trade_normal = 2131296291;
        public static final int btm_trade_select = 2131296292;
        public static final int btm_zx_normal = 2131296293;
        public static final int btm_zx_select = 2131296294;
        /**
         * The btmsub_ entries follow every btm_ entry because, after the shared prefix btm, the
         * character '_' (95) is lower than 's' (115). So btm_zx_select at 2131296294 comes
         * directly before btmsub_detail_normal at 2131296295.
         */
        public static final int btmsub_detail_normal = 2131296295;
        public static final int btmsub_detail_select = 2131296296;
        public static final int btmsub_dish_normal = 2131296297;
        public static final int btmsub_dish_select = 2131296298;
        public static final int btmsub_kline_normal = 2131296299;
        public static final int btmsub_kline_select = 2131296300;
        public static final int btmsub_order_normal = 2131296301;
        public static final int btmsub_order_select = 2131296302;
        /**
         * The suffix of this name is spelled differently from its neighbours. Java matches
         * identifiers exactly, so any reference must repeat this spelling as written here, or it
         * will not compile.
         */
        public static final int btmsub_tshare_noraml = 2131296303;
        public static final int btmsub_tshare_select = 2131296304;
        public static final int btn_add_zx = 2131296305;
        public static final int btn_backhand_click = 2131296306;
        public static final int btn_backhand_normal = 2131296307;
        public static final int btn_bottom_redline = 2131296308;
        public static final int btn_cancleorder_click = 2131296309;
        public static final int btn_cancleorder_normal = 2131296310;
        /**
         * A constant named btn_del also exists in ViewIdResources with the value 2131165264. The
         * two are unrelated numbers that happen to share a simple name, so importing both nested
         * classes statically would make an unqualified btn_del ambiguous.
         */
        public static final int btn_del = 2131296311;
        public static final int btn_del_click = 2131296312;
        public static final int btn_del_normal = 2131296313;
        public static final int btn_del_zx = 2131296314;
        public static final int btn_filter_normal = 2131296315;
        public static final int btn_filter_select = 2131296316;
        public static final int btn_focus = 2131296317;
        public static final int btn_no_bottom = 2131296318;
        public static final int btn_redbar = 2131296319;
        public static final int btn_whitebar = 2131296320;
        public static final int cb_checked = 2131296321;
        public static final int cb_disable = 2131296322;
        public static final int cb_normal = 2131296323;
        public static final int clear = 2131296324;
        public static final int default_ptr_flip = 2131296325;
        public static final int default_ptr_rotate = 2131296326;
        public static final int down = 2131296327;
        public static final int filed_handle = 2131296328;
        public static final int filed_handle_white = 2131296329;
        public static final int filed_top = 2131296330;
        public static final int filed_top_white = 2131296331;
        /**
         * The step here is eleven rather than one: filed_top_white above is 2131296331 and
         * indicator_arrow is 2131296342. From here on the entries again rise by one, ending at
         * 2131296428. Code that derives one handle from another by adding an offset would land on
         * the wrong value across this jump.
         */
        public static final int indicator_arrow = 2131296342;
        public static final int keyboard_cb_checked = 2131296343;
        public static final int keyboard_cb_normal = 2131296344;
        public static final int keyboard_del = 2131296345;
        public static final int keyboard_minus = 2131296346;
        public static final int keyboard_plus = 2131296347;
        public static final int keyboard_point = 2131296348;
        public static final int keyboard_spinner = 2131296349;
        public static final int label_circle_normal = 2131296350;
        public static final int label_circle_select = 2131296351;
        public static final int login_icon = 2131296352;
        public static final int login_keep_online = 2131296353;
        public static final int login_key = 2131296354;
        public static final int login_pwd = 2131296355;
        public static final int login_tx_pwd = 2131296356;
        public static final int login_user = 2131296357;
        /**
         * The logo names are in string order, not numeric order. logo1 is 2131296358 and is
         * followed by logo10 through logo14 (2131296359 to 2131296363), and only then by logo2 at
         * 2131296364. Picking a logo by building its number from an integer and assuming the
         * handles rise with it would therefore pick the wrong image.
         */
        public static final int logo1 = 2131296358;
        public static final int logo10 = 2131296359;
        public static final int logo11 = 2131296360;
        public static final int logo12 = 2131296361;
        public static final int logo13 = 2131296362;
        public static final int logo14 = 2131296363;
        /**
         * logo2 through logo9 run from 2131296364 to 2131296371. logo9 is the highest logo handle
         * even though logo14 names the largest number.
         */
        public static final int logo2 = 2131296364;
        public static final int logo3 = 2131296365;
        public static final int logo4 = 2131296366;
        public static final int logo5 = 2131296367;
        public static final int logo6 = 2131296368;
        public static final int logo7 = 2131296369;
        public static final int logo8 = 2131296370;
        public static final int logo9 = 2131296371;
        /**
         * The menu_ entries sort after the logo entries because 'm' follows 'l'. They rise by one
         * from 2131296372 to menu_zytg at 2131296381.
         */
        public static final int menu_bbwy = 2131296372;
        public static final int menu_cl_trade = 2131296373;
        public static final int menu_futures_trade = 2131296374;
        public static final int menu_gp_hq = 2131296375;
        public static final int menu_gp_trade = 2131296376;
        public static final int menu_hqbj = 2131296377;
        public static final int menu_hysx = 2131296378;
        public static final int menu_qq_trade = 2131296379;
        public static final int menu_zxsp = 2131296380;
        public static final int menu_zytg = 2131296381;
        public static final int new_button_gray_2 = 2131296382;
        public static final int order_cancel = 2131296383;
        public static final int policy_cb_buy = 2131296384;
        public static final int policy_cb_buy_normal = 2131296385;
        public static final int policy_cb_normal = 2131296386;
        public static final int policy_cb_sell = 2131296387;
        public static final int policy_cb_sell_normal = 2131296388;
        public static final int pop_search_text = 2131296389;
        /**
         * ql_btn_noselect through ql_zhongtai_yyb_icon sit after qqbd_? No: here the ql_ entries
         * come before the qqbd_ entries, because after the shared 'q' the character 'l' (108) is
         * lower than 'q' (113).
         */
        public static final int ql_btn_noselect = 2131296390;
        public static final int ql_btn_radio_off_pressed = 2131296391;
        public static final int ql_btn_radio_on_pressed = 2131296392;
        public static final int ql_btn_select = 2131296393;
        public static final int ql_btn_trend_left = 2131296394;
        public static final int ql_btn_trend_right = 2131296395;
        public static final int ql_zhongtai_yyb_icon = 2131296396;
        public static final int qqbd_bottom = 2131296397;
        public static final int qqbd_left = 2131296398;
        public static final int qqbd_right = 2131296399;
        public static final int qqbd_search = 2131296400;
        public static final int qqbd_top = 2131296401;
        public static final int rbtn_off = 2131296402;
        public static final int rbtn_on = 2131296403;
        public static final int selected = 2131296404;
        public static final int set_time = 2131296405;
        public static final int sh_trade_plus = 2131296406;
        public static final int share = 2131296407;
        public static final int sort_down = 2131296408;
        public static final int sort_up = 2131296409;
        /**
         * The four sy_picture entries are consecutive, 2131296410 to 2131296413, and their names
         * differ only in the trailing digit. Each digit is a single character, so string order and
         * numeric order agree for this set.
         */
        public static final int sy_picture_1 = 2131296410;
        public static final int sy_picture_2 = 2131296411;
        public static final int sy_picture_3 = 2131296412;
        public static final int sy_picture_4 = 2131296413;
        public static final int tbt_more = 2131296414;
        /**
         * ViewIdResources has a tbt_search constant of its own, 2131165706. The drawable here is
         * 2131296416. Which of the two a reference gets depends only on the nested class named
         * before it.
         */
        public static final int tbt_refresh = 2131296415;
        public static final int tbt_search = 2131296416;
        public static final int tbt_shaixuan = 2131296417;
        public static final int trade_buy = 2131296418;
        public static final int trade_cancleorder = 2131296419;
        public static final int trade_lock = 2131296420;
        public static final int trade_order = 2131296421;
        public static final int trade_position = 2131296422;
        public static final int trade_query = 2131296423;
        public static final int trade_sell = 2131296424;
        public static final int trade_verticalline = 2131296425;
        public static final int txbj_title_normal = 2131296426;
        public static final int txbj_title_press = 2131296427;
        /**
         * The last icon entry. The 163 entries cover 173 numbers, 2131296256 to 2131296428, and
         * the ten extra numbers all come from the single jump at indicator_arrow.
         */
        public static final int up = 2131296428;
    }

    /**
     * Handles for drawables whose names describe backgrounds, selectors and shapes, 123 entries.
     * Several names echo icon names, such as btm_banky_selector next to btm_banky_normal and
     * btm_banky_selected. The values live in a separate range, 2131099648 to 2131099770, so an
     * icon handle and a background handle never coincide.
     */
    public static final class DrawableBackgroundResources {

        /**
         * The first entry is 2131099648. Each later entry is exactly one higher, with no jumps:
         * the 123 entries use the 123 numbers up to 2131099770. A background handle can be checked
         * against the range 2131099648 to 2131099770 to tell it from the handles of other groups.
         */
        public static final int bg_code_border1 = 2131099648;
        public static final int bg_dialog_view = 2131099649;
        public static final int bg_item_choicetime = 2131099650;
        public static final int bg_popwindow = 2131099651;
        public static final int bg_rectangle_gray = 2131099652;
        public static final int bg_rectangle_green = 2131099653;
        public static final int bg_rectangle_red = 2131099654;
        public static final int bg_rectangle_white = 2131099655;
        public static final int bg_rectangle_yellow = 2131099656;
        public static final int bg_search_corner = 2131099657;
        public static final int bg_traditional_order = 2131099658;
        /**
         * btm_banky_selector (2131099659) and the icon btm_banky_normal (2131296271) have
         * different values. Passing one where the other is expected supplies a different drawable,
         * not the same one through another name.
         */
        public static final int btm_banky_selector = 2131099659;
        public static final int btm_exercise_selector = 2131099660;
        public static final int btm_hq = 2131099661;
        public static final int btm_hy = 2131099662;
        public static final int btm_lock_selector = 2131099663;
        public static final int btm_more = 2131099664;
        public static final int btm_order_selector = 2131099665;
        public static final int btm_policy = 2131099666;
        public static final int btm_setting = 2131099667;
        public static final int btm_sub_detail = 2131099668;
        public static final int btm_sub_dish = 2131099669;
        public static final int btm_sub_kline = 2131099670;
        public static final int btm_sub_order = 2131099671;
        public static final int btm_sub_tshare = 2131099672;
        public static final int btm_sy = 2131099673;
        public static final int btm_trade = 2131099674;
        public static final int btm_zx = 2131099675;
        /**
         * btmbar_bg_selector comes after btm_zx, because after btm the character 'b' (98) is
         * higher than '_' (95). Entries sharing a prefix can be split apart by this kind of
         * ordering.
         */
        public static final int btmbar_bg_selector = 2131099676;
        public static final int btn_account_add = 2131099677;
        public static final int btn_account_clear = 2131099678;
        public static final int btn_backhand = 2131099679;
        public static final int btn_bg_2 = 2131099680;
        public static final int btn_bg_selector = 2131099681;
        public static final int btn_black_gray_selector = 2131099682;
        /**
         * The name ends in seletor, not selector, and the same holds for several neighbours.
         * References have to copy these spellings exactly.
         */
        public static final int btn_blue_bg_seletor = 2131099683;
        public static final int btn_blue_full = 2131099684;
        public static final int btn_blue_normal_shape = 2131099685;
        public static final int btn_blue_pressed_shape = 2131099686;
        public static final int btn_blue_selector = 2131099687;
        public static final int btn_cancel_bj = 2131099688;
        public static final int btn_cancel_normal_shape = 2131099689;
        public static final int btn_cancel_pressed_shape = 2131099690;
        public static final int btn_cancleorder = 2131099691;
        public static final int btn_coner_black = 2131099692;
        public static final int btn_coner_gray = 2131099693;
        public static final int btn_coner_white = 2131099694;
        public static final int btn_darkgray_full = 2131099695;
        public static final int btn_del_selector = 2131099696;
        public static final int btn_gray = 2131099697;
        public static final int btn_gray1_full = 2131099698;
        public static final int btn_gray_black_selector = 2131099699;
        public static final int btn_gray_full = 2131099700;
        public static final int btn_green = 2131099701;
        public static final int btn_green_full = 2131099702;
        public static final int btn_jichuzuhe_item_full = 2131099703;
        public static final int btn_kc_selector = 2131099704;
        public static final int btn_keyboard_bg = 2131099705;
        public static final int btn_keyboard_num_bg = 2131099706;
        public static final int btn_press = 2131099707;
        public static final int btn_red = 2131099708;
        public static final int btn_red_full = 2131099709;
        public static final int btn_red_full_red = 2131099710;
        public static final int btn_ring_selector = 2131099711;
        public static final int btn_singlechoice_selector = 2131099712;
        public static final int btn_stroke_seletor = 2131099713;
        public static final int btn_sub_blue = 2131099714;
        public static final int btn_sub_green = 2131099715;
        public static final int btn_sub_red = 2131099716;
        public static final int btn_white_gray_selector = 2131099717;
        public static final int cb_selector = 2131099718;
        public static final int comment_stu_bg = 2131099719;
        public static final int comment_stu_tv_bg = 2131099720;
        public static final int cursor_bg = 2131099721;
        public static final int dot_normal = 2131099722;
        public static final int dot_select = 2131099723;
        public static final int drop_down_bg = 2131099724;
        public static final int drop_down_lockbg = 2131099725;
        /**
         * ColorResources also declares exercise_btn_bg, as 2130968607. The drawable here is
         * 2131099726. The shared name does not make the values interchangeable.
         */
        public static final int exercise_btn_bg = 2131099726;
        public static final int hybj_rbtn_selector = 2131099727;
        public static final int indicator_bg_bottom = 2131099728;
        public static final int indicator_bg_top = 2131099729;
        public static final int jiechuzuhe_btn_bg = 2131099730;
        public static final int keyboard_blue_bg = 2131099731;
        public static final int keyboard_cb = 2131099732;
        public static final int keyboard_gray_bg = 2131099733;
        public static final int keyboard_red_bg = 2131099734;
        public static final int label_circle = 2131099735;
        public static final int order_tip = 2131099736;
        public static final int order_tip_tip = 2131099737;
        public static final int popup_shape = 2131099738;
        public static final int popup_shape1 = 2131099739;
        public static final int progress_circle_shape = 2131099740;
        public static final int ql_click_selector_bg = 2131099741;
        public static final int ql_other_click_selector = 2131099742;
        /**
         * LayoutResources declares a constant with this same name, valued 2131230930. This one is
         * 2131099743. The two belong to different groups and different ranges.
         */
        public static final int ql_sppine_item_text = 2131099743;
        public static final int quick_order_selector = 2131099744;
        public static final int radiobutton_background_checked = 2131099745;
        public static final int radiobutton_background_unchecked = 2131099746;
        public static final int rbtn_hybj_bg = 2131099747;
        public static final int rbtn_no_bottom_select = 2131099748;
        public static final int rbtn_select = 2131099749;
        public static final int rdbtn_selector = 2131099750;
        public static final int red_verical_line = 2131099751;
        public static final int shape_left_coner_checked = 2131099752;
        public static final int shape_left_coner_normal = 2131099753;
        public static final int shape_left_selector = 2131099754;
        public static final int shape_right_coner_checked = 2131099755;
        public static final int shape_right_coner_normal = 2131099756;
        public static final int shape_right_selector = 2131099757;
        /**
         * splash is 2131099758: it is the 111th entry, so its value is 2131099648 plus 110.
         */
        public static final int splash = 2131099758;
        public static final int sub_position_bg_seletor = 2131099759;
        public static final int title_btn_bg_seletor = 2131099760;
        public static final int txbj_light_bg = 2131099761;
        public static final int txbj_list_itme_red_seletor = 2131099762;
        public static final int txbj_list_itme_white_seletor = 2131099763;
        public static final int txbj_title_icon_seletor = 2131099764;
        public static final int update_dialog_title_bg = 2131099765;
        public static final int update_layer_list_progressbar = 2131099766;
        public static final int update_shape_bg_dialog_radiu_10 = 2131099767;
        public static final int wheel_bg = 2131099768;
        public static final int wheel_val = 2131099769;
        /**
         * The last background entry, 2131099770. It is exactly 122 above the first entry, which
         * confirms the group has no gaps.
         */
        public static final int white_round_coner_bg = 2131099770;
    }

    /**
     * Handles for layouts, 265 entries numbered without jumps from 2131230720 to 2131230984. The
     * names group into activity, fragment, item, dialog, keyboard, title and view families by
     * prefix. The ordering is plain ASCII over the whole name, so families sit wherever their
     * prefix sorts, not in any structural order.
     */
    public static final class LayoutResources {

        /**
         * First layout entry, 2131230720. Any entry's value is this number plus its position
         * counted from zero. For example, ql_activity_main at position 40 is 2131230760.
         */
        public static final int activity_dialog_view = 2131230720;
        /**
         * activity_main and ql_activity_main (2131230760) are separate constants with separate
         * values. The prefix is the only difference in their names.
         */
        public static final int activity_main = 2131230721;
        public static final int activity_splash = 2131230722;
        public static final int choictime_poupwindow = 2131230723;
        public static final int head_title = 2131230724;
        public static final int lin_content = 2131230725;
        public static final int opt_trade_activity_update_apk = 2131230726;
        public static final int opt_trade_view_dialog_custom = 2131230727;
        /**
         * The horizontal and vertical pull_to_refresh header layouts are adjacent entries,
         * 2131230728 and 2131230729. "horizontal" sorts before "vertical" because 'h' is lower
         * than 'v'.
         */
        public static final int pull_to_refresh_header_horizontal = 2131230728;
        public static final int pull_to_refresh_header_vertical = 2131230729;
        public static final int ql_activity_about_us = 2131230730;
        public static final int ql_activity_account_add = 2131230731;
        public static final int ql_activity_account_manage = 2131230732;
        public static final int ql_activity_auth_code = 2131230733;
        public static final int ql_activity_bbwy = 2131230734;
        public static final int ql_activity_beak = 2131230735;
        public static final int ql_activity_beak_name = 2131230736;
        public static final int ql_activity_choose_contract = 2131230737;
        public static final int ql_activity_connect_server = 2131230738;
        public static final int ql_activity_default_price = 2131230739;
        public static final int ql_activity_disclaimer = 2131230740;
        public static final int ql_activity_education = 2131230741;
        public static final int ql_activity_entrust_set = 2131230742;
        public static final int ql_activity_entrustbtn_style = 2131230743;
        public static final int ql_activity_error_tips = 2131230744;
        public static final int ql_activity_exercise = 2131230745;
        public static final int ql_activity_futuresmain_layout = 2131230746;
        public static final int ql_activity_group_deposit = 2131230747;
        public static final int ql_activity_hebinexercise = 2131230748;
        public static final int ql_activity_history_open = 2131230749;
        public static final int ql_activity_hybj = 2131230750;
        public static final int ql_activity_hybj_filter = 2131230751;
        public static final int ql_activity_important_remind = 2131230752;
        public static final int ql_activity_klineseting = 2131230753;
        public static final int ql_activity_landscape = 2131230754;
        public static final int ql_activity_lockunlock = 2131230755;
        public static final int ql_activity_login = 2131230756;
        public static final int ql_activity_login_forall = 2131230757;
        public static final int ql_activity_login_gp = 2131230758;
        public static final int ql_activity_login_qq = 2131230759;
        public static final int ql_activity_main = 2131230760;
        public static final int ql_activity_manage_zx = 2131230761;
        public static final int ql_activity_modfiy_pwd = 2131230762;
        public static final int ql_activity_money_info = 2131230763;
        public static final int ql_activity_mtxbj = 2131230764;
        public static final int ql_activity_my_choose = 2131230765;
        public static final int ql_activity_mystock = 2131230766;
        public static final int ql_activity_notice = 2131230767;
        public static final int ql_activity_options_cancel = 2131230768;
        public static final int ql_activity_options_detail = 2131230769;
        public static final int ql_activity_options_open = 2131230770;
        public static final int ql_activity_options_query = 2131230771;
        public static final int ql_activity_options_query_manage = 2131230772;
        public static final int ql_activity_policy_order = 2131230773;
        public static final int ql_activity_policy_select = 2131230774;
        public static final int ql_activity_policy_title = 2131230775;
        public static final int ql_activity_policy_trade = 2131230776;
        public static final int ql_activity_pop_search = 2131230777;
        public static final int ql_activity_query_history_order = 2131230778;
        public static final int ql_activity_select_brokers = 2131230779;
        public static final int ql_activity_select_server = 2131230780;
        public static final int ql_activity_share = 2131230781;
        public static final int ql_activity_skin_chang = 2131230782;
        public static final int ql_activity_stock_info_entry = 2131230783;
        public static final int ql_activity_stock_open = 2131230784;
        public static final int ql_activity_sub_main = 2131230785;
        public static final int ql_activity_system_setting = 2131230786;
        public static final int ql_activity_trade = 2131230787;
        public static final int ql_activity_trade_qq = 2131230788;
        public static final int ql_activity_triple_bond_trust = 2131230789;
        public static final int ql_activity_triple_bond_trust_bottom = 2131230790;
        public static final int ql_activity_txbj = 2131230791;
        public static final int ql_activity_txbj_filedmanage = 2131230792;
        public static final int ql_activity_txbj_subtitle = 2131230793;
        public static final int ql_activity_txbj_title_manage = 2131230794;
        public static final int ql_activity_web = 2131230795;
        public static final int ql_activity_withdraw_open = 2131230796;
        /**
         * ql_adapter_beak_name follows the whole ql_activity_ run because after ql_a the character
         * 'd' (100) is higher than 'c' (99).
         */
        public static final int ql_adapter_beak_name = 2131230797;
        public static final int ql_bank_dialog = 2131230798;
        public static final int ql_bbwy_powin = 2131230799;
        public static final int ql_bbwy_powin_list = 2131230800;
        public static final int ql_dialog_command_pwd = 2131230801;
        public static final int ql_dialog_error_tip = 2131230802;
        public static final int ql_dialog_gropdeposit = 2131230803;
        public static final int ql_dialog_multifunction = 2131230804;
        public static final int ql_dialog_order_confirm = 2131230805;
        public static final int ql_dialog_separate = 2131230806;
        public static final int ql_dialog_singlechoice = 2131230807;
        public static final int ql_dialog_singlechoise_item_second = 2131230808;
        public static final int ql_dialog_singlechoise_itme = 2131230809;
        /**
         * The ql_fragment_ run starts here at 2131230810 and ends with ql_fragment_zx at
         * 2131230854: 45 consecutive entries.
         */
        public static final int ql_fragment_auto_exercise = 2131230810;
        public static final int ql_fragment_bank_query = 2131230811;
        public static final int ql_fragment_bank_yan = 2131230812;
        public static final int ql_fragment_base_orderquery = 2131230813;
        public static final int ql_fragment_base_query = 2131230814;
        public static final int ql_fragment_base_query1 = 2131230815;
        public static final int ql_fragment_choose_all_contract = 2131230816;
        public static final int ql_fragment_choose_mine_contract = 2131230817;
        public static final int ql_fragment_combination = 2131230818;
        public static final int ql_fragment_detail = 2131230819;
        public static final int ql_fragment_dish = 2131230820;
        public static final int ql_fragment_exercise = 2131230821;
        public static final int ql_fragment_hebinexercise = 2131230822;
        public static final int ql_fragment_history_query = 2131230823;
        public static final int ql_fragment_kline = 2131230824;
        public static final int ql_fragment_leftscl_list = 2131230825;
        public static final int ql_fragment_mbase_query = 2131230826;
        public static final int ql_fragment_menu_right = 2131230827;
        public static final int ql_fragment_more = 2131230828;
        public static final int ql_fragment_order_options = 2131230829;
        public static final int ql_fragment_order_options_content = 2131230830;
        public static final int ql_fragment_order_options_fourkey = 2131230831;
        public static final int ql_fragment_order_options_threekey = 2131230832;
        public static final int ql_fragment_order_options_traditional = 2131230833;
        public static final int ql_fragment_order_qq = 2131230834;
        public static final int ql_fragment_order_query = 2131230835;
        public static final int ql_fragment_policy_select = 2131230836;
        public static final int ql_fragment_position = 2131230837;
        public static final int ql_fragment_qqbd = 2131230838;
        public static final int ql_fragment_separate = 2131230839;
        public static final int ql_fragment_setting = 2131230840;
        public static final int ql_fragment_stock_rmb = 2131230841;
        public static final int ql_fragment_stock_withdraw = 2131230842;
        public static final int ql_fragment_sub_position = 2131230843;
        public static final int ql_fragment_subject = 2131230844;
        public static final int ql_fragment_subject_new = 2131230845;
        public static final int ql_fragment_sy = 2131230846;
        public static final int ql_fragment_sy_foot = 2131230847;
        public static final int ql_fragment_sy_lst = 2131230848;
        public static final int ql_fragment_trade = 2131230849;
        public static final int ql_fragment_trade_options = 2131230850;
        public static final int ql_fragment_trade_stock = 2131230851;
        public static final int ql_fragment_trend = 2131230852;
        public static final int ql_fragment_txbj = 2131230853;
        public static final int ql_fragment_zx = 2131230854;
        /**
         * The ql_item_ run starts at 2131230855, right after the last ql_fragment_ entry, because
         * 'i' follows 'f'.
         */
        public static final int ql_item_deposit_type = 2131230855;
        public static final int ql_item_elv_group = 2131230856;
        public static final int ql_item_gridview_menu = 2131230857;
        public static final int ql_item_listview_bankquery = 2131230858;
        public static final int ql_item_listview_base_orderquery = 2131230859;
        public static final int ql_item_listview_basequery = 2131230860;
        public static final int ql_item_listview_basequery1 = 2131230861;
        public static final int ql_item_listview_code = 2131230862;
        public static final int ql_item_listview_contract_select = 2131230863;
        public static final int ql_item_listview_dish = 2131230864;
        public static final int ql_item_listview_five_disc = 2131230865;
        public static final int ql_item_listview_historyquery = 2131230866;
        public static final int ql_item_listview_hq = 2131230867;
        public static final int ql_item_listview_hybj = 2131230868;
        public static final int ql_item_listview_lockunlock = 2131230869;
        public static final int ql_item_listview_manage_zx = 2131230870;
        public static final int ql_item_listview_optionsdetail = 2131230871;
        public static final int ql_item_listview_optionsopen = 2131230872;
        public static final int ql_item_listview_orderopen = 2131230873;
        public static final int ql_item_listview_orderquery = 2131230874;
        public static final int ql_item_listview_policy_content = 2131230875;
        public static final int ql_item_listview_policy_title = 2131230876;
        public static final int ql_item_listview_position = 2131230877;
        public static final int ql_item_listview_qq_detail = 2131230878;
        public static final int ql_item_listview_rightmenu = 2131230879;
        public static final int ql_item_listview_saletenstalls = 2131230880;
        public static final int ql_item_listview_separate = 2131230881;
        public static final int ql_item_listview_spinner = 2131230882;
        public static final int ql_item_listview_stock_position = 2131230883;
        public static final int ql_item_listview_stock_position_chedan = 2131230884;
        public static final int ql_item_listview_stock_position_content = 2131230885;
        public static final int ql_item_listview_sub_position = 2131230886;
        public static final int ql_item_listview_sub_position_cc = 2131230887;
        public static final int ql_item_listview_sub_position_chedan = 2131230888;
        public static final int ql_item_listview_sub_position_deal = 2131230889;
        public static final int ql_item_listview_sub_position_deal_cc = 2131230890;
        public static final int ql_item_listview_sub_position_guadan = 2131230891;
        public static final int ql_item_listview_sub_position_wutuo = 2131230892;
        public static final int ql_item_listview_textview = 2131230893;
        public static final int ql_item_listview_txbj = 2131230894;
        public static final int ql_item_listview_txbj_filedmanage = 2131230895;
        public static final int ql_item_listview_txbj_mid = 2131230896;
        public static final int ql_item_listview_txbj_right = 2131230897;
        public static final int ql_item_listview_txbj_titlemanage = 2131230898;
        public static final int ql_item_listview_zx = 2131230899;
        public static final int ql_item_mlistview_base_orderquery = 2131230900;
        public static final int ql_item_mlistview_mtxbj = 2131230901;
        public static final int ql_item_mlistview_query = 2131230902;
        public static final int ql_item_mlistview_txbj = 2131230903;
        public static final int ql_item_money_info = 2131230904;
        public static final int ql_item_notice_title = 2131230905;
        public static final int ql_item_opquery_content = 2131230906;
        public static final int ql_item_opquery_content_black = 2131230907;
        public static final int ql_item_opquery_title = 2131230908;
        public static final int ql_item_search_list_item = 2131230909;
        public static final int ql_item_setting = 2131230910;
        public static final int ql_item_setting_title = 2131230911;
        public static final int ql_item_subject_lst = 2131230912;
        public static final int ql_item_subtitle_item = 2131230913;
        public static final int ql_item_textview = 2131230914;
        public static final int ql_item_trade = 2131230915;
        /**
         * The ql_keyboard_ layouts are six consecutive handles, 2131230916 to 2131230921. The
         * order follows the suffix text (contract, hand, price, queryhy, sub_price, subject), not
         * how the keyboards relate.
         */
        public static final int ql_keyboard_contract = 2131230916;
        public static final int ql_keyboard_hand = 2131230917;
        public static final int ql_keyboard_price = 2131230918;
        public static final int ql_keyboard_queryhy = 2131230919;
        public static final int ql_keyboard_sub_price = 2131230920;
        public static final int ql_keyboard_subject = 2131230921;
        public static final int ql_landscape_trend = 2131230922;
        public static final int ql_listview_qqbd = 2131230923;
        public static final int ql_pop_klineinfo = 2131230924;
        public static final int ql_popupwin_dialog = 2131230925;
        public static final int ql_popupwin_login = 2131230926;
        public static final int ql_progressdialog = 2131230927;
        public static final int ql_pwindow_entrust = 2131230928;
        public static final int ql_spinner_yyb_item = 2131230929;
        public static final int ql_sppine_item_text = 2131230930;
        public static final int ql_stock_info_show = 2131230931;
        /**
         * ql_title here is a layout at 2131230932. The ql_title_ layouts that follow are separate
         * handles and keep rising by one up to ql_title_zhsb at 2131230939.
         */
        public static final int ql_title = 2131230932;
        public static final int ql_title_hq = 2131230933;
        public static final int ql_title_hybj = 2131230934;
        public static final int ql_title_mtxbj = 2131230935;
        public static final int ql_title_nobtn = 2131230936;
        public static final int ql_title_triple_bond_trust = 2131230937;
        public static final int ql_title_txbj = 2131230938;
        public static final int ql_title_zhsb = 2131230939;
        public static final int ql_toast_custom_view = 2131230940;
        public static final int ql_toast_main = 2131230941;
        public static final int ql_trend_list_item = 2131230942;
        public static final int ql_view_date_picker = 2131230943;
        public static final int ql_view_divider_h = 2131230944;
        public static final int ql_view_divider_v = 2131230945;
        public static final int ql_view_dropdownlist_popupwindow = 2131230946;
        public static final int ql_view_dropdownlistview = 2131230947;
        public static final int ql_view_market_picker = 2131230948;
        public static final int ql_view_menu_right = 2131230949;
        public static final int ql_view_orderopen_title = 2131230950;
        public static final int ql_view_orderqq_oper = 2131230951;
        public static final int ql_view_pop_keyboard = 2131230952;
        public static final int ql_view_poup_codetable = 2131230953;
        public static final int ql_view_security_verify = 2131230954;
        public static final int ql_view_slide_content = 2131230955;
        public static final int ql_view_slide_main = 2131230956;
        public static final int ql_view_slide_webview = 2131230957;
        public static final int ql_view_trend_popup = 2131230958;
        public static final int ql_view_trend_popup1 = 2131230959;
        /**
         * The qlgf_ layouts come after every ql_ layout because after ql the character '_' (95) is
         * lower than 'g' (103). Several share a suffix with a ql_ layout, such as
         * qlgf_activity_choose_contract (2131230960) and ql_activity_choose_contract (2131230737),
         * and each pair has two distinct values.
         */
        public static final int qlgf_activity_choose_contract = 2131230960;
        public static final int qlgf_activity_entrustbtn_style = 2131230961;
        public static final int qlgf_activity_my_choose = 2131230962;
        public static final int qlgf_activity_options_open = 2131230963;
        public static final int qlgf_activity_sub_main = 2131230964;
        public static final int qlgf_detail_trend = 2131230965;
        public static final int qlgf_dialog_order = 2131230966;
        public static final int qlgf_dialog_quickorder = 2131230967;
        public static final int qlgf_fragment_base_query = 2131230968;
        public static final int qlgf_fragment_cancel = 2131230969;
        public static final int qlgf_fragment_choose_all_contract = 2131230970;
        public static final int qlgf_fragment_choose_mine_contract = 2131230971;
        public static final int qlgf_fragment_dish = 2131230972;
        public static final int qlgf_fragment_entrust_set = 2131230973;
        public static final int qlgf_fragment_hysx = 2131230974;
        public static final int qlgf_fragment_kline = 2131230975;
        public static final int qlgf_fragment_trend = 2131230976;
        public static final int qlgf_fragment_txbj = 2131230977;
        public static final int qlgf_item_listview_cancel = 2131230978;
        public static final int qlgf_item_listview_hybj = 2131230979;
        public static final int qlgf_item_listview_optionsopen = 2131230980;
        public static final int qlgf_keyboard_price = 2131230981;
        public static final int qlgf_order_tip = 2131230982;
        public static final int qlgf_stock_info_show = 2131230983;
        /**
         * The last layout entry, 2131230984. It is 264 above the first, matching the 265 entries.
         */
        public static final int view_marketpopupwindow = 2131230984;
    }

    /**
     * Handles for string resources, 203 entries with no jumps from 2131361792 to 2131361994. The
     * constant names are identifiers only; this class does not contain the text they refer to, so
     * nothing here tells what a string says.
     */
    public static final class StringResources {

        /**
         * First string entry, 2131361792. A value is this base plus the entry's position counted
         * from zero. For example, ql_app_name at position 39 is 2131361831.
         */
        public static final int app_name = 2131361792;
        public static final int bbwy_fbdmc_xz = 2131361793;
        public static final int bbwy_fbdmc_ys = 2131361794;
        public static final int bbwy_fbdmc_zy = 2131361795;
        /**
         * Names can end in digits, as in bbwy_fbhmr_ys_0. The digit is part of the identifier and
         * carries no meaning for the value, which here is simply the next number in sequence,
         * 2131361796.
         */
        public static final int bbwy_fbhmr_ys_0 = 2131361796;
        public static final int bbwy_fbhmr_zy_0 = 2131361797;
        public static final int bbwy_fmrrg_xz = 2131361798;
        public static final int bbwy_fmrrg_ys = 2131361799;
        public static final int bbwy_fmrrg_zy = 2131361800;
        public static final int bbwy_fmrrgs_xz = 2131361801;
        public static final int bbwy_fmrrgs_ys = 2131361802;
        public static final int bbwy_fmrrgs_zy = 2131361803;
        public static final int bbwy_four_bhmr_0 = 2131361804;
        public static final int home_age_hint = 2131361805;
        public static final int order_risk_dq = 2131361806;
        public static final int order_risk_today_dq = 2131361807;
        public static final int order_risk_tz = 2131361808;
        public static final int order_risk_xs = 2131361809;
        /**
         * The bottom-pull labels come before the plain pull labels because "from" sorts before
         * "pull" after the shared pull_to_refresh_ prefix. The six constants run from 2131361810
         * to 2131361815.
         */
        public static final int pull_to_refresh_from_bottom_pull_label = 2131361810;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131361811;
        public static final int pull_to_refresh_from_bottom_release_label = 2131361812;
        public static final int pull_to_refresh_pull_label = 2131361813;
        public static final int pull_to_refresh_refreshing_label = 2131361814;
        public static final int pull_to_refresh_release_label = 2131361815;
        /**
         * Names made of ql_ and digits follow string order: ql_1, then ql_10, then the longer
         * digit names, then ql_1520, ql_180_minutes and ql_563. A digit-suffixed name is therefore
         * not a count or index into this group, and its value comes from its sort position alone.
         */
        public static final int ql_1 = 2131361816;
        public static final int ql_10 = 2131361817;
        public static final int ql_131502888 = 2131361818;
        public static final int ql_1520 = 2131361819;
        public static final int ql_180_minutes = 2131361820;
        public static final int ql_563 = 2131361821;
        public static final int ql_about_name = 2131361822;
        public static final int ql_about_version = 2131361823;
        public static final int ql_accept_phone_code = 2131361824;
        public static final int ql_add = 2131361825;
        public static final int ql_add_my_selection = 2131361826;
        public static final int ql_agreement_exercise = 2131361827;
        public static final int ql_all = 2131361828;
        public static final int ql_amount = 2131361829;
        public static final int ql_amount_no_colon = 2131361830;
        /**
         * ql_app_name (2131361831) and app_name (2131361792) are two separate string handles. They
         * share a suffix but not a value.
         */
        public static final int ql_app_name = 2131361831;
        public static final int ql_avaiable_90000 = 2131361832;
        public static final int ql_back = 2131361833;
        public static final int ql_bank_account = 2131361834;
        public static final int ql_bank_fund = 2131361835;
        public static final int ql_bank_transfer_derivative = 2131361836;
        public static final int ql_begin_time = 2131361837;
        public static final int ql_black_white_style = 2131361838;
        public static final int ql_bound_not_required = 2131361839;
        public static final int ql_break_point = 2131361840;
        public static final int ql_buy = 2131361841;
        public static final int ql_buy_more = 2131361842;
        public static final int ql_buyput = 2131361843;
        public static final int ql_cancel = 2131361844;
        public static final int ql_change = 2131361845;
        public static final int ql_click_search = 2131361846;
        public static final int ql_close = 2131361847;
        public static final int ql_close_a_position = 2131361848;
        public static final int ql_code_jianpin = 2131361849;
        public static final int ql_company = 2131361850;
        public static final int ql_confirm = 2131361851;
        public static final int ql_confirm_add = 2131361852;
        public static final int ql_current_month = 2131361853;
        public static final int ql_day_k = 2131361854;
        public static final int ql_deep_imaginary_value = 2131361855;
        public static final int ql_deep_real_value = 2131361856;
        public static final int ql_default_entrust_split_single = 2131361857;
        public static final int ql_default_open_num = 2131361858;
        public static final int ql_derivatives_transfer_bank = 2131361859;
        public static final int ql_drag = 2131361860;
        public static final int ql_ellipsis = 2131361861;
        public static final int ql_end_time = 2131361862;
        public static final int ql_entrust_default_price = 2131361863;
        public static final int ql_entrust_order_risk_tip = 2131361864;
        public static final int ql_every_quarter = 2131361865;
        public static final int ql_execute = 2131361866;
        public static final int ql_exercise = 2131361867;
        public static final int ql_first_login_phone_activate = 2131361868;
        public static final int ql_flow_value = 2131361869;
        public static final int ql_forehead = 2131361870;
        public static final int ql_full_withdrawal = 2131361871;
        public static final int ql_fund_info = 2131361872;
        public static final int ql_get_code = 2131361873;
        public static final int ql_gp_trade_login = 2131361874;
        public static final int ql_hand_num_900 = 2131361875;
        public static final int ql_high = 2131361876;
        public static final int ql_immediate_login = 2131361877;
        public static final int ql_inactive = 2131361878;
        public static final int ql_info_desc = 2131361879;
        public static final int ql_input_account = 2131361880;
        public static final int ql_input_communication_code = 2131361881;
        public static final int ql_input_dynamic_password = 2131361882;
        public static final int ql_input_phone_code = 2131361883;
        public static final int ql_input_trade_secret = 2131361884;
        public static final int ql_input_verification_code = 2131361885;
        public static final int ql_keep_online = 2131361886;
        public static final int ql_left = 2131361887;
        public static final int ql_lock = 2131361888;
        public static final int ql_lock_amount = 2131361889;
        public static final int ql_lockable_quantity = 2131361890;
        public static final int ql_locked_quantity = 2131361891;
        public static final int ql_low = 2131361892;
        public static final int ql_market = 2131361893;
        public static final int ql_max_loss = 2131361894;
        public static final int ql_max_profit = 2131361895;
        public static final int ql_medium_imaginary_value = 2131361896;
        public static final int ql_medium_real_value = 2131361897;
        public static final int ql_minus = 2131361898;
        public static final int ql_minute = 2131361899;
        public static final int ql_more_active = 2131361900;
        public static final int ql_name = 2131361901;
        public static final int ql_name_code = 2131361902;
        public static final int ql_nearly_a_month = 2131361903;
        public static final int ql_nearly_a_week = 2131361904;
        public static final int ql_nearly_six_month = 2131361905;
        public static final int ql_nearly_three_month = 2131361906;
        public static final int ql_new = 2131361907;
        public static final int ql_new_password = 2131361908;
        public static final int ql_new_password_confirm = 2131361909;
        public static final int ql_next_month = 2131361910;
        public static final int ql_next_season = 2131361911;
        public static final int ql_no_position = 2131361912;
        public static final int ql_numerical_value = 2131361913;
        public static final int ql_ok = 2131361914;
        public static final int ql_old_password = 2131361915;
        public static final int ql_one_stock = 2131361916;
        public static final int ql_open = 2131361917;
        public static final int ql_operator_opportunity = 2131361918;
        public static final int ql_operator_record = 2131361919;
        public static final int ql_option_account = 2131361920;
        public static final int ql_option_trade_login = 2131361921;
        public static final int ql_order_confirm = 2131361922;
        public static final int ql_place_order = 2131361923;
        public static final int ql_plus = 2131361924;
        public static final int ql_price_rival_price = 2131361925;
        /**
         * ql_prompt is 2131361926. Positions and values keep pace: it sits 134 entries after
         * app_name, and 2131361792 plus 134 gives this value.
         */
        public static final int ql_prompt = 2131361926;
        public static final int ql_qqbd = 2131361927;
        public static final int ql_qqbdlb = 2131361928;
        public static final int ql_range = 2131361929;
        public static final int ql_red_white_style = 2131361930;
        public static final int ql_right = 2131361931;
        public static final int ql_rights_interests = 2131361932;
        public static final int ql_rise_fall = 2131361933;
        public static final int ql_risk_140 = 2131361934;
        public static final int ql_rival_price = 2131361935;
        public static final int ql_royalty = 2131361936;
        public static final int ql_safe_mode = 2131361937;
        public static final int ql_save_condition = 2131361938;
        public static final int ql_scan_download_app = 2131361939;
        public static final int ql_search = 2131361940;
        public static final int ql_securities_code = 2131361941;
        public static final int ql_securities_name = 2131361942;
        public static final int ql_sell = 2131361943;
        public static final int ql_sell_empty = 2131361944;
        public static final int ql_setting_tip = 2131361945;
        public static final int ql_shallow_imaginary_value = 2131361946;
        public static final int ql_shallow_real_value = 2131361947;
        public static final int ql_single_split_num = 2131361948;
        public static final int ql_sjwt_fxd = 2131361949;
        public static final int ql_sjwt_keyboard_tip = 2131361950;
        public static final int ql_sjwt_kyzj = 2131361951;
        public static final int ql_sjwt_order_tip = 2131361952;
        public static final int ql_sjwt_price_down = 2131361953;
        public static final int ql_sjwt_price_up = 2131361954;
        public static final int ql_sjwt_zzc = 2131361955;
        public static final int ql_split_time = 2131361956;
        public static final int ql_stock_account = 2131361957;
        public static final int ql_sub_account = 2131361958;
        public static final int ql_subscribe = 2131361959;
        public static final int ql_switch_screen = 2131361960;
        public static final int ql_target_selection = 2131361961;
        public static final int ql_three_order = 2131361962;
        /**
         * LayoutResources has its own ql_title_hq, 2131230933. The string here is 2131361963, so
         * the enclosing class decides whether a reference names text or a layout.
         */
        public static final int ql_title_hq = 2131361963;
        public static final int ql_title_manage_zx = 2131361964;
        public static final int ql_title_sxtj = 2131361965;
        public static final int ql_title_sy = 2131361966;
        public static final int ql_title_zx = 2131361967;
        public static final int ql_to = 2131361968;
        public static final int ql_top = 2131361969;
        public static final int ql_total_value = 2131361970;
        public static final int ql_trade_account = 2131361971;
        public static final int ql_traditional_order = 2131361972;
        public static final int ql_transfer_ammount = 2131361973;
        public static final int ql_unlock = 2131361974;
        public static final int ql_version = 2131361975;
        public static final int ql_very_active = 2131361976;
        public static final int ql_week_k = 2131361977;
        public static final int ql_zq_name = 2131361978;
        /**
         * quick_orde_hand and quick_orde_price use the stem quick_orde. Any reference must use
         * that exact stem.
         */
        public static final int quick_orde_hand = 2131361979;
        public static final int quick_orde_price = 2131361980;
        /**
         * The sqlite_ names are ordinary string handles like the rest. Their values continue the
         * same sequence, from 2131361981 onward, and nothing in this class ties them to a
         * database.
         */
        public static final int sqlite_all_cq = 2131361981;
        public static final int sqlite_all_dq = 2131361982;
        public static final int sqlite_all_tp = 2131361983;
        public static final int sqlite_all_xg = 2131361984;
        public static final int sqlite_my_bdbz = 2131361985;
        public static final int sqlite_my_cqbd = 2131361986;
        public static final int sqlite_my_cqtz = 2131361987;
        /**
         * The five sqlite_my_szqc_ entries differ only in a final single digit, so string order
         * and numeric order agree: _1 is 2131361988 and _5 is 2131361992.
         */
        public static final int sqlite_my_szqc_1 = 2131361988;
        public static final int sqlite_my_szqc_2 = 2131361989;
        public static final int sqlite_my_szqc_3 = 2131361990;
        public static final int sqlite_my_szqc_4 = 2131361991;
        public static final int sqlite_my_szqc_5 = 2131361992;
        public static final int sqlite_my_tp = 2131361993;
        /**
         * The last string entry, 2131361994. It is 202 above the first, matching the 203 entries.
         */
        public static final int sqlite_my_xq = 2131361994;
    }

    /**
     * Handles for styles, 17 entries from 2131427328 to 2131427345. Names that start with a
     * capital letter sort first because uppercase letters come before lowercase in ASCII.
     */
    public static final class StyleResources {

        /**
         * First style entry. AnimFade (2131427328) and AnimTop (2131427329) are consecutive, but
         * the next entry is two higher.
         */
        public static final int AnimFade = 2131427328;
        public static final int AnimTop = 2131427329;
        /**
         * The value here rises by two from AnimTop's 2131427329 to 2131427331. Every later style
         * entry rises by one again. The 17 entries therefore span 18 numbers.
         */
        public static final int AppStartLoadTheme = 2131427331;
        public static final int MyActivityDialogStyle = 2131427332;
        public static final int MyDialogStyle = 2131427333;
        public static final int PopupAnimation = 2131427334;
        public static final int PopupWindow = 2131427335;
        public static final int TextView_qq_detail = 2131427336;
        public static final int TextView_rvl = 2131427337;
        public static final int TextView_stock_detail = 2131427338;
        /**
         * btn_sjwt is the first lowercase name and follows TextView_stock_detail because 'b' (98)
         * is higher than every uppercase letter. Sorting is case-sensitive throughout this class.
         */
        public static final int btn_sjwt = 2131427339;
        public static final int btn_sjwt_num = 2131427340;
        public static final int dialog = 2131427341;
        public static final int dialog1 = 2131427342;
        public static final int horizontal_slide = 2131427343;
        public static final int mProgress_circle = 2131427344;
        /**
         * The last style entry, 2131427345.
         */
        public static final int spinner_style = 2131427345;
    }

    /**
     * Attribute tables for views that read custom XML attributes. Each int[] lists attribute
     * handles in ascending order, and the constants that follow an array give positions inside it.
     * Android's obtainStyledAttributes requires the handle array to be sorted ascending, and it
     * returns values in the same order, so an index constant picks the value for its attribute.
     * Unlike the plain int constants, the arrays are created when this class is first initialised
     * and are not copied into callers.
     */
    public static final class StyleableAttrs {

        /**
         * Eighteen attribute handles in ascending order, from 2130903040 to 2130903090. final only
         * fixes the reference. The elements can still be assigned, and every reader shares this
         * one array object, so a write through it would change what every later lookup sees.
         */
        public static final int[] DragSortListView = new int[]{
                2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903048, 2130903049, 2130903050, 2130903061, 2130903081, 2130903082, 2130903083, 2130903085, 2130903086, 2130903089, 2130903090
        };

        /**
         * Index constants for the array above, numbered 0 through 17 in the same order as its
         * elements. Because the indices are inlined into callers but the array is read at run
         * time, reordering the array without rebuilding the callers would pair each index with a
         * different attribute.
         */
        public static final int DragSortListView_click_remove_id = 0;
        public static final int DragSortListView_collapsed_height = 1;
        public static final int DragSortListView_drag_enabled = 2;
        public static final int DragSortListView_drag_handle_id = 3;
        /**
         * drag_scroll_start is index 4, so it reads element 2130903044. The first seven elements
         * run 2130903040 to 2130903046 with no jumps.
         */
        public static final int DragSortListView_drag_scroll_start = 4;
        public static final int DragSortListView_drag_start_mode = 5;
        public static final int DragSortListView_drop_animation_duration = 6;
        /**
         * Index 7 maps to 2130903048, one step past a jump: element 6 is 2130903046 and element 7
         * is 2130903048. The indices stay consecutive even where the handles do not.
         */
        public static final int DragSortListView_fling_handle_id = 7;
        public static final int DragSortListView_float_alpha = 8;
        /**
         * Index 9 maps to 2130903050. The next element jumps to 2130903061, and the handles in
         * between appear in the other tables below: RecyclerView's layoutManager is 2130903051,
         * and the PercentLayout handles run 2130903052 to 2130903060.
         */
        public static final int DragSortListView_float_background_color = 9;
        /**
         * Index 10 maps to 2130903061. This is the first DragSortListView handle after the
         * PercentLayout run and before the PullToRefresh run.
         */
        public static final int DragSortListView_max_drag_scroll_speed = 10;
        public static final int DragSortListView_remove_animation_duration = 11;
        /**
         * Index 12 maps to 2130903082. remove_animation_duration at index 11 is 2130903081, and
         * the two are consecutive.
         */
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 13;
        public static final int DragSortListView_slide_shuffle_speed = 14;
        public static final int DragSortListView_sort_enabled = 15;
        public static final int DragSortListView_track_drag_sort = 16;
        /**
         * The last index, 17, maps to the last element, 2130903090. The array length is therefore
         * 18, and any index from 18 upward would fall outside it.
         */
        public static final int DragSortListView_use_default_controller = 17;


        /**
         * Nine attribute handles, 2130903052 to 2130903060, one apart with no jumps. The same
         * shared-array rule applies as for the other tables: the elements stay writable behind the
         * final reference.
         */
        public static final int[] PercentLayout_Layout = new int[]{
                2130903052, 2130903053, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060
        };

        /**
         * Positions 0 through 8 for the array above. Because the handles rise by one, each index i
         * reads element 2130903052 plus i.
         */
        public static final int PercentLayout_Layout_layout_heightPercent = 0;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 1;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 2;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        /**
         * marginPercent is index 4, so it reads 2130903056. It sits between marginLeftPercent and
         * marginRightPercent only because its name sorts there, and its index follows from that
         * position.
         */
        public static final int PercentLayout_Layout_layout_marginPercent = 4;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 6;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 7;
        /**
         * The last index, 8, reads 2130903060, the final element of this nine-element array.
         */
        public static final int PercentLayout_Layout_layout_widthPercent = 8;

        /**
         * Nineteen attribute handles, 2130903062 to 2130903080, consecutive and ascending. They
         * directly follow DragSortListView's max_drag_scroll_speed handle, 2130903061.
         */
        public static final int[] PullToRefresh = new int[]{
                2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903079, 2130903080
        };

        /**
         * Positions 0 through 18 for the array above. Since the handles have no jumps, index i
         * reads 2130903062 plus i.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        /**
         * ptrDrawableTop, index 6, reads 2130903068. The five ptrDrawable entries sit in string
         * order (ptrDrawable, Bottom, End, Start, Top), not in the order of screen edges.
         */
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        /**
         * ptrMode is index 12, so its handle is 2130903062 plus 12, that is 2130903074.
         */
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        /**
         * The last index, 18, reads 2130903080, the final element. The array therefore has 19
         * entries.
         */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;

        /**
         * Six handles in ascending order. The first two, 16842948 and 16842993, are far smaller
         * than the rest, so sorting places them first, and they are the two whose index constants
         * carry the android_ prefix. The other four come from the same range as the tables above.
         */
        public static final int[] RecyclerView = new int[]{
                16842948, 16842993, 2130903051, 2130903084, 2130903087, 2130903088
        };

        /**
         * Index 0 reads 16842948 and index 1 reads 16842993. They come first because their handle
         * values are lowest, not because of their names.
         */
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        /**
         * Index 2 reads 2130903051. That value falls between DragSortListView's element 2130903050
         * and PercentLayout's first element 2130903052, so the custom handles of all four tables
         * interleave in one numeric range.
         */
        public static final int RecyclerView_layoutManager = 2;
        /**
         * Index 3 reads 2130903084, and index 4 (spanCount) reads 2130903087. The handles between
         * them appear in DragSortListView as 2130903085 and 2130903086.
         */
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        /**
         * The last index, 5, reads 2130903088, the largest element of this six-element array.
         */
        public static final int RecyclerView_stackFromEnd = 5;
    }

    /**
     * Handles for dimension resources, 42 entries with no jumps from 2131034112 to 2131034153. The
     * names can contain numbers, but the value of each constant is a handle, not the size itself;
     * the actual measurement is not defined in this class.
     */
    public static final class DimenResources {

         /**
          * The SPACE_ names are in string order: SPACE_1, SPACE_10, SPACE_20, SPACE_25, SPACE_30,
          * SPACE_35, SPACE_40, SPACE_5. The number inside a name does not line up with the
          * handle's rank.
          */
         public static final int SPACE_1 = 2131034112;
         public static final int SPACE_10 = 2131034113;
         public static final int SPACE_20 = 2131034114;
         public static final int SPACE_25 = 2131034115;
         public static final int SPACE_30 = 2131034116;
         public static final int SPACE_35 = 2131034117;
         public static final int SPACE_40 = 2131034118;
         /**
          * SPACE_5 has the largest handle of the SPACE_ entries, 2131034119, even though its name
          * holds the smallest number. Sorting places "5" after "40".
          */
         public static final int SPACE_5 = 2131034119;
         /**
          * bbwy_12 follows every SPACE_ entry because lowercase 'b' is higher than uppercase 'S'
          * in ASCII. Its value, 2131034120, continues the sequence by one.
          */
         public static final int bbwy_12 = 2131034120;
         public static final int bbwy_three_mgbtn = 2131034121;
         public static final int bbwy_three_mgtop = 2131034122;
         public static final int bbwy_three_mgtop2 = 2131034123;
         public static final int btn_char = 2131034124;
         public static final int btn_margin = 2131034125;
         public static final int btn_number = 2131034126;
         /**
          * ViewIdResources also has a constant named divider, 2131165328. The dimension handle
          * here is 2131034127, and the two are not interchangeable.
          */
         public static final int divider = 2131034127;
         public static final int five_h = 2131034128;
         public static final int font_big18 = 2131034129;
         public static final int font_mid12 = 2131034130;
         public static final int font_mid15 = 2131034131;
         public static final int font_sm6 = 2131034132;
         public static final int gp_title_height = 2131034133;
         public static final int header_footer_left_right_padding = 2131034134;
         public static final int header_footer_top_bottom_padding = 2131034135;
         public static final int indicator_corner_radius = 2131034136;
         public static final int indicator_internal_padding = 2131034137;
         public static final int indicator_right_padding = 2131034138;
         public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034139;
         public static final int item_touch_helper_swipe_escape_max_velocity = 2131034140;
         public static final int item_touch_helper_swipe_escape_velocity = 2131034141;
         public static final int keyboard_item_h = 2131034142;
         public static final int keyboard_num_item_h = 2131034143;
         public static final int kline_popupinfo_width = 2131034144;
         public static final int line_h = 2131034145;
         public static final int magnify_shrink = 2131034146;
         public static final int popup_width = 2131034147;
         public static final int popupinfo_width = 2131034148;
         public static final int stock_head_h = 2131034149;
         public static final int sub_text_12 = 2131034150;
         public static final int sub_text_14 = 2131034151;
         public static final int text_coordinate = 2131034152;
         /**
          * The last dimension entry, 2131034153. It is 41 above the first, matching the 42
          * entries.
          */
         public static final int title_height = 2131034153;
    }

    /**
     * Handles for color resources, 147 entries with no jumps from 2130968576 to 2130968722. Some
     * names end in selector or seletor and some do not; the class treats all of them as plain
     * handles of the same kind.
     */
    public static final class ColorResources {

        /**
         * First color entry, 2130968576. Any entry's value is this base plus its position counted
         * from zero. For example, red at position 123 is 2130968699.
         */
        public static final int background_tab_pressed = 2130968576;
        public static final int beak_text_blue = 2130968577;
        public static final int bg_border = 2130968578;
        public static final int bg_btmbar = 2130968579;
        public static final int bg_exercise_bg = 2130968580;
        public static final int bg_exercise_gray = 2130968581;
        public static final int bg_exercise_normal = 2130968582;
        public static final int bg_exercise_red = 2130968583;
        public static final int bg_gray = 2130968584;
        public static final int bg_jiechuzuhe_bg = 2130968585;
        public static final int bg_order_selector = 2130968586;
        public static final int bg_red = 2130968587;
        public static final int bg_red_select = 2130968588;
        public static final int bg_three_key_close = 2130968589;
        public static final int bg_white = 2130968590;
        public static final int blue_text_selector = 2130968591;
        public static final int btmbar_text_selector = 2130968592;
        public static final int btn_bg = 2130968593;
        public static final int btn_blue_normal = 2130968594;
        public static final int btn_blue_pressed = 2130968595;
        public static final int btn_gray_normal = 2130968596;
        public static final int btn_gray_pressed_status = 2130968597;
        public static final int btn_ok_seletor = 2130968598;
        public static final int btn_text_blue_seletor = 2130968599;
        public static final int btn_text_red_seletor = 2130968600;
        public static final int btn_text_right = 2130968601;
        public static final int btn_text_seletor = 2130968602;
        public static final int btn_text_seletor_blue = 2130968603;
        public static final int btn_text_seletor_gree = 2130968604;
        public static final int divider_gray = 2130968605;
        public static final int drak_gray = 2130968606;
        /**
         * DrawableBackgroundResources has its own exercise_btn_bg, 2131099726. The color handle
         * here is 2130968607.
         */
        public static final int exercise_btn_bg = 2130968607;
        public static final int exercise_btn_text_selector = 2130968608;
        public static final int gray_2 = 2130968609;
        public static final int gray_3 = 2130968610;
        public static final int home_item_green = 2130968611;
        public static final int hybj_rbtn_text_selector = 2130968612;
        public static final int hybj_spinner_bg = 2130968613;
        public static final int jiechuzuhe_btn_text_selector = 2130968614;
        public static final int keyboard_bg = 2130968615;
        public static final int keyboard_blue = 2130968616;
        public static final int keyboard_darkblue = 2130968617;
        public static final int keyboard_divider = 2130968618;
        public static final int keyboard_gray = 2130968619;
        public static final int keyboard_text = 2130968620;
        public static final int label_circle_text_selector = 2130968621;
        public static final int light_gray = 2130968622;
        public static final int notice_black = 2130968623;
        public static final int notice_red_white_selector = 2130968624;
        /**
         * The qlColor entries come before ql_btn_bg because uppercase 'C' (67) is lower than '_'
         * (95) in ASCII. This puts qlColorTitle at 2130968631, directly before ql_btn_bg at
         * 2130968632.
         */
        public static final int qlColorBorder = 2130968625;
        public static final int qlColorControlBarBg = 2130968626;
        public static final int qlColorDivider = 2130968627;
        public static final int qlColorTextBlue = 2130968628;
        public static final int qlColorTextYestady = 2130968629;
        public static final int qlColorTextmain = 2130968630;
        public static final int qlColorTitle = 2130968631;
        public static final int ql_btn_bg = 2130968632;
        public static final int ql_detail_title_text = 2130968633;
        public static final int ql_divider = 2130968634;
        public static final int ql_gf_divider = 2130968635;
        public static final int ql_gf_drak_gray = 2130968636;
        public static final int ql_gf_fuchsine = 2130968637;
        public static final int ql_gf_light_gray = 2130968638;
        public static final int ql_gf_light_green = 2130968639;
        public static final int ql_gf_order_tip_blue = 2130968640;
        public static final int ql_gf_page_bg = 2130968641;
        public static final int ql_gf_slight_red = 2130968642;
        public static final int ql_gf_text_black_main = 2130968643;
        public static final int ql_gf_text_gray = 2130968644;
        public static final int ql_gf_text_orange = 2130968645;
        public static final int ql_gf_text_white_main = 2130968646;
        public static final int ql_gf_title_bg = 2130968647;
        public static final int ql_hybj_filed_bg = 2130968648;
        public static final int ql_hybj_filed_selected_bg = 2130968649;
        public static final int ql_item_click = 2130968650;
        /**
         * ql_kline_1 to ql_kline_6 are consecutive, 2130968651 to 2130968656. The moving-average
         * names that follow are ordered ma10, ma20, ma5 by string comparison, so ql_kline_ma5 has
         * the highest value of the three, 2130968659.
         */
        public static final int ql_kline_1 = 2130968651;
        public static final int ql_kline_2 = 2130968652;
        public static final int ql_kline_3 = 2130968653;
        public static final int ql_kline_4 = 2130968654;
        public static final int ql_kline_5 = 2130968655;
        public static final int ql_kline_6 = 2130968656;
        public static final int ql_kline_ma10 = 2130968657;
        public static final int ql_kline_ma20 = 2130968658;
        public static final int ql_kline_ma5 = 2130968659;
        public static final int ql_more_list_bg = 2130968660;
        public static final int ql_other_item_click = 2130968661;
        public static final int ql_page_bg = 2130968662;
        public static final int ql_price_down = 2130968663;
        public static final int ql_price_up = 2130968664;
        public static final int ql_qh_text_yellow = 2130968665;
        public static final int ql_qqbd_lv_bg = 2130968666;
        public static final int ql_qqbd_name_bg = 2130968667;
        public static final int ql_qqbd_red = 2130968668;
        public static final int ql_radio_button_bg = 2130968669;
        public static final int ql_red_button = 2130968670;
        public static final int ql_text_hint = 2130968671;
        public static final int ql_text_lblack = 2130968672;
        public static final int ql_text_main = 2130968673;
        public static final int ql_title_bg = 2130968674;
        public static final int ql_title_text_title_right = 2130968675;
        public static final int ql_trend_line_cc = 2130968676;
        public static final int ql_trend_status_bg = 2130968677;
        public static final int ql_txbj_dark = 2130968678;
        public static final int ql_txbj_darkred = 2130968679;
        public static final int ql_txbj_divider_bg = 2130968680;
        public static final int ql_txbj_lable = 2130968681;
        public static final int ql_txbj_put_bg = 2130968682;
        public static final int ql_txbj_put_filed_bg = 2130968683;
        public static final int ql_txbj_put_text = 2130968684;
        public static final int ql_txbj_subscribe_bg = 2130968685;
        public static final int ql_txbj_subscribe_filed_bg = 2130968686;
        public static final int ql_txbj_subscribe_text = 2130968687;
        public static final int ql_txbj_text = 2130968688;
        public static final int ql_txbj_zxj = 2130968689;
        public static final int ql_txbj_zxj_bg = 2130968690;
        public static final int ql_txbj_zxj_default_bg = 2130968691;
        public static final int ql_txbj_zxj_filed_selected = 2130968692;
        public static final int ql_txbj_zxj_filed_text = 2130968693;
        public static final int ql_txbj_zxj_selected_bg = 2130968694;
        public static final int ql_txbj_zxj_text = 2130968695;
        public static final int ql_yellow = 2130968696;
        public static final int ql_zx_list_text = 2130968697;
        public static final int ql_zx_list_title_bg = 2130968698;
        /**
         * red is a separate handle from ql_qqbd_red, text_red and bg_red. Each has its own value,
         * here 2130968699.
         */
        public static final int red = 2130968699;
        public static final int red_black_text_selector = 2130968700;
        public static final int red_gray_text_selector = 2130968701;
        public static final int red_white_text_selector = 2130968702;
        public static final int red_white_text_selector_notice = 2130968703;
        public static final int sub_btn_bg = 2130968704;
        public static final int sub_btn_qbg = 2130968705;
        public static final int sub_text_green = 2130968706;
        public static final int sub_text_orange = 2130968707;
        public static final int sub_text_red = 2130968708;
        public static final int sub_text_white = 2130968709;
        public static final int text_bd_name = 2130968710;
        public static final int text_blue = 2130968711;
        public static final int text_gray = 2130968712;
        public static final int text_green = 2130968713;
        public static final int text_keyboard = 2130968714;
        public static final int text_main_red_selector = 2130968715;
        public static final int text_orange = 2130968716;
        public static final int text_order_selector = 2130968717;
        public static final int text_red = 2130968718;
        public static final int text_redwhite_seletor = 2130968719;
        public static final int text_trade_title_selector = 2130968720;
        public static final int text_traditional_order_selector = 2130968721;
        /**
         * The last color entry, 2130968722. It is 146 above the first, matching the 147 entries.
         */
        public static final int transparent = 2130968722;
    }

    /**
     * Handles for animation resources, 15 entries using the consecutive numbers 2130771968 to
     * 2130771982. Unlike the other groups, the declarations are not in value or name order, so a
     * neighbour in the source is not a neighbour in value. Each constant has to be read for its
     * own literal.
     */
    public static final class AnimationResources {
        /**
         * refresh is declared first but its value, 2130771972, is only the fifth lowest in this
         * group.
         */
        public static final int refresh = 2130771972;
        public static final int push_top_in = 2130771970;
        public static final int push_top_out = 2130771971;
        /**
         * The slide_ pairs are listed by direction rather than by value. slide_in_from_top is
         * 2130771976, and slide_in_from_bottom, declared next, is lower at 2130771973.
         */
        public static final int slide_in_from_top = 2130771976;
        public static final int slide_in_from_bottom = 2130771973;
        public static final int slide_out_to_bottom = 2130771977;
        public static final int slide_in_from_right = 2130771975;
        public static final int slide_out_to_right = 2130771979;
        public static final int slide_in_from_left = 2130771974;
        public static final int slide_out_to_left = 2130771978;
        /**
         * slide_out_to_top, 2130771980, is the highest of the slide_ handles. The slide_ entries
         * cover the consecutive values 2130771973 to 2130771980.
         */
        public static final int slide_out_to_top = 2130771980;
        public static final int window_in = 2130771981;
        public static final int window_out = 2130771982;
        /**
         * popup_enter holds the lowest value in the group, 2130771968, even though it is declared
         * near the end. popup_exit follows at 2130771969.
         */
        public static final int popup_enter = 2130771968;
        public static final int popup_exit = 2130771969;
    }

	/**
	 * Handles for view IDs, 846 entries from 2131165184 to 2131166038. Unlike most groups, the
	 * values are not contiguous: the span is nine numbers wider than the entry count because the
	 * sequence jumps at six places. Names are case-sensitive and in ASCII order, so names that
	 * differ only in letter case are separate constants with separate values.
	 */
	public static final class ViewIdResources {
		/**
		 * The first view ID, 2131165184. bhmrView follows at 2131165185, and then the sequence
		 * jumps by two.
		 */
		public static final int bdmcView = 2131165184;
		public static final int bhmrView = 2131165185;
		/**
		 * The step from bhmrView (2131165185) to bottom (2131165187) is two. Counting positions
		 * from the first entry therefore gives a value one too low from here on.
		 */
		public static final int bottom = 2131165187;
		public static final int bottom_tv_cbj = 2131165188;
		public static final int bottom_tv_cclb = 2131165189;
		public static final int bottom_tv_fdyk = 2131165190;
		public static final int bottom_tv_hymc = 2131165191;
		public static final int bottom_tv_kysl = 2131165192;
		public static final int bottom_tv_qqlb = 2131165193;
		public static final int bottom_tv_sjcc = 2131165194;
		public static final int bottom_tv_ywczybzj = 2131165195;
		public static final int bottom_tv_zhdjsl = 2131165196;
		public static final int bottom_tv_zxj = 2131165197;
		public static final int bt_buy = 2131165198;
		public static final int bt_buy_ping = 2131165199;
		public static final int bt_check = 2131165200;
		public static final int bt_sell = 2131165201;
		public static final int bt_sell_ping = 2131165202;
		/**
		 * The btn_ digit names follow string order: btn_0, btn_00, btn_000, btn_002, btn_1,
		 * btn_10, btn_100 and so on. Names like btn_300 and btn_510 land between btn_3 and btn_4
		 * and between btn_5 and btn_6, and their values follow those positions, not the numbers in
		 * the names.
		 */
		public static final int btn_0 = 2131165203;
		public static final int btn_00 = 2131165204;
		public static final int btn_000 = 2131165205;
		public static final int btn_002 = 2131165206;
		public static final int btn_1 = 2131165207;
		public static final int btn_10 = 2131165208;
		public static final int btn_100 = 2131165209;
		public static final int btn_1000 = 2131165210;
		public static final int btn_10000 = 2131165211;
		public static final int btn_2 = 2131165212;
		public static final int btn_3 = 2131165213;
		public static final int btn_300 = 2131165214;
		public static final int btn_4 = 2131165215;
		public static final int btn_5 = 2131165216;
		public static final int btn_510 = 2131165217;
		public static final int btn_6 = 2131165218;
		public static final int btn_600 = 2131165219;
		public static final int btn_601 = 2131165220;
		public static final int btn_7 = 2131165221;
		public static final int btn_8 = 2131165222;
		public static final int btn_9 = 2131165223;
		/**
		 * btn_A to btn_Z come right after btn_9 because digits sort below uppercase letters. Their
		 * values rise by one from 2131165224 to 2131165249.
		 */
		public static final int btn_A = 2131165224;
		public static final int btn_B = 2131165225;
		public static final int btn_C = 2131165226;
		public static final int btn_D = 2131165227;
		public static final int btn_E = 2131165228;
		public static final int btn_F = 2131165229;
		public static final int btn_G = 2131165230;
		public static final int btn_H = 2131165231;
		public static final int btn_I = 2131165232;
		public static final int btn_J = 2131165233;
		public static final int btn_K = 2131165234;
		public static final int btn_L = 2131165235;
		public static final int btn_M = 2131165236;
		public static final int btn_N = 2131165237;
		public static final int btn_O = 2131165238;
		public static final int btn_P = 2131165239;
		public static final int btn_Q = 2131165240;
		public static final int btn_R = 2131165241;
		public static final int btn_S = 2131165242;
		public static final int btn_T = 2131165243;
		public static final int btn_U = 2131165244;
		public static final int btn_V = 2131165245;
		public static final int btn_W = 2131165246;
		public static final int btn_X = 2131165247;
		public static final int btn_Y = 2131165248;
		public static final int btn_Z = 2131165249;
		/**
		 * btn_add follows btn_Z because lowercase letters sort above uppercase ones. It continues
		 * the sequence at 2131165250.
		 */
		public static final int btn_add = 2131165250;
		public static final int btn_add_zi = 2131165251;
		public static final int btn_agree = 2131165252;
		public static final int btn_beak_cx = 2131165253;
		public static final int btn_beak_cx_text = 2131165254;
		public static final int btn_beak_pingtoyh = 2131165255;
		public static final int btn_beak_xxcx = 2131165256;
		public static final int btn_beak_yhtoping = 2131165257;
		public static final int btn_cancel = 2131165258;
		public static final int btn_clean = 2131165259;
		public static final int btn_cleanl = 2131165260;
		public static final int btn_clear = 2131165261;
		public static final int btn_close = 2131165262;
		public static final int btn_confirm = 2131165263;
		/**
		 * DrawableIconResources declares its own btn_del, 2131296311. This view ID is 2131165264,
		 * and the two refer to different kinds of resource.
		 */
		public static final int btn_del = 2131165264;
		public static final int btn_del_1 = 2131165265;
		public static final int btn_del_2 = 2131165266;
		public static final int btn_delete = 2131165267;
		public static final int btn_dsj = 2131165268;
		public static final int btn_dtj = 2131165269;
		public static final int btn_fs = 2131165270;
		public static final int btn_gdj = 2131165271;
		public static final int btn_getVerCode = 2131165272;
		public static final int btn_green = 2131165273;
		public static final int btn_kc = 2131165274;
		public static final int btn_login_trade = 2131165275;
		public static final int btn_ok = 2131165276;
		public static final int btn_operator = 2131165277;
		public static final int btn_order = 2131165278;
		public static final int btn_pc = 2131165279;
		public static final int btn_pc2 = 2131165280;
		public static final int btn_pc3 = 2131165281;
		public static final int btn_perform = 2131165282;
		public static final int btn_r1 = 2131165283;
		public static final int btn_red = 2131165284;
		public static final int btn_select = 2131165285;
		public static final int btn_sjfok = 2131165286;
		public static final int btn_sjioc = 2131165287;
		public static final int btn_sjzx = 2131165288;
		public static final int btn_stock_out = 2131165289;
		public static final int btn_sub_add = 2131165290;
		public static final int btn_sub_delete = 2131165291;
		public static final int btn_sub_maichu = 2131165292;
		public static final int btn_sub_mairu = 2131165293;
		public static final int btn_sub_mr = 2131165294;
		public static final int btn_submit = 2131165295;
		public static final int btn_sure = 2131165296;
		public static final int btn_sz1 = 2131165297;
		public static final int btn_sz2 = 2131165298;
		public static final int btn_sz3 = 2131165299;
		public static final int btn_sz4 = 2131165300;
		public static final int btn_sz5 = 2131165301;
		public static final int btn_toast_no = 2131165302;
		public static final int btn_toast_ok = 2131165303;
		public static final int btn_toggle = 2131165304;
		public static final int btn_traditional_buy = 2131165305;
		public static final int btn_traditional_sell = 2131165306;
		public static final int btn_turn123 = 2131165307;
		public static final int btn_unLogin = 2131165308;
		public static final int btn_ztj = 2131165309;
		public static final int cancel_btn = 2131165310;
		public static final int cb_covered = 2131165311;
		public static final int cb_fok = 2131165312;
		public static final int clickRemove = 2131165313;
		public static final int code = 2131165314;
		public static final int content = 2131165315;
		public static final int contentScrollView = 2131165316;
		/**
		 * content_Left (2131165317) comes before content_right (2131165318) because uppercase 'L'
		 * is lower than lowercase 'r'. The mixed case is part of the identifier.
		 */
		public static final int content_Left = 2131165317;
		public static final int content_right = 2131165318;
		public static final int cursor = 2131165319;
		public static final int date_1 = 2131165320;
		public static final int date_2 = 2131165321;
		public static final int date_3 = 2131165322;
		public static final int date_4 = 2131165323;
		public static final int date_5 = 2131165324;
		public static final int ddListview = 2131165325;
		/**
		 * The step from ddListview (2131165325) to divide (2131165327) is two. This is the second
		 * of the six jumps in this group.
		 */
		public static final int divide = 2131165327;
		/**
		 * DimenResources also has a divider, 2131034127. This view ID is 2131165328, so the nested
		 * class named before divider decides which handle is meant.
		 */
		public static final int divider = 2131165328;
		public static final int divider_line = 2131165329;
		public static final int dslv = 2131165330;
		public static final int ed_sub_num = 2131165331;
		public static final int elv = 2131165332;
		public static final int elv_qq = 2131165333;
		public static final int et_authCode = 2131165334;
		public static final int et_beak_kzczj = 2131165335;
		public static final int et_beak_zzje = 2131165336;
		public static final int et_clValue = 2131165337;
		public static final int et_confirmPwd = 2131165338;
		public static final int et_hand = 2131165339;
		public static final int et_input = 2131165340;
		public static final int et_key = 2131165341;
		public static final int et_kssl = 2131165342;
		public static final int et_kxqnum = 2131165343;
		public static final int et_newPwd = 2131165344;
		public static final int et_num = 2131165345;
		public static final int et_phone = 2131165346;
		public static final int et_price = 2131165347;
		public static final int et_price2 = 2131165348;
		public static final int et_pwd = 2131165349;
		public static final int et_rengouhyname = 2131165350;
		public static final int et_renguhyname = 2131165351;
		public static final int et_sdsl = 2131165352;
		public static final int et_smsCode = 2131165353;
		public static final int et_sub_price = 2131165354;
		public static final int et_tx_pwd = 2131165355;
		public static final int et_user = 2131165356;
		public static final int et_wtnum = 2131165357;
		public static final int et_zhanghu = 2131165358;
		public static final int et_zhanghu_zi = 2131165359;
		public static final int et_zqdm = 2131165360;
		public static final int et_zqmc = 2131165361;
		public static final int first_subtitle = 2131165362;
		public static final int fl_beak_query = 2131165363;
		public static final int fl_container = 2131165364;
		public static final int fl_content = 2131165365;
		public static final int fl_control = 2131165366;
		public static final int fl_history_open = 2131165367;
		public static final int fl_inner = 2131165368;
		public static final int fl_main = 2131165369;
		public static final int fl_query = 2131165370;
		public static final int fl_withd_open = 2131165371;
		public static final int flingRemove = 2131165372;
		/**
		 * The step from flingRemove (2131165372) to grid (2131165374) is two. This is the third
		 * jump in this group.
		 */
		public static final int grid = 2131165374;
		public static final int gv_menu = 2131165375;
		public static final int hscl_content = 2131165376;
		public static final int hscl_header = 2131165377;
		public static final int hscl_left = 2131165378;
		public static final int hscl_right = 2131165379;
		public static final int hscl_title_left = 2131165380;
		public static final int hscl_title_right = 2131165381;
		public static final int hsl_qqbd = 2131165382;
		public static final int hsvc = 2131165383;
		public static final int hyd_1 = 2131165384;
		public static final int hyd_2 = 2131165385;
		public static final int hyd_3 = 2131165386;
		public static final int hyd_4 = 2131165387;
		public static final int id_drawerLayout = 2131165388;
		public static final int id_right_menu = 2131165389;
		public static final int imageView = 2131165390;
		public static final int imageView2 = 2131165391;
		public static final int imageView3 = 2131165392;
		public static final int imageView4 = 2131165393;
		public static final int imageView5 = 2131165394;
		/**
		 * The item_datav entries are in string order. item_datav10_left comes first, then 11 to
		 * 19, then item_datav1_left, because '0' (48) sorts below '_' (95) at the character after
		 * "item_datav1".
		 */
		public static final int item_datav10_left = 2131165395;
		public static final int item_datav10_right = 2131165396;
		public static final int item_datav11_left = 2131165397;
		public static final int item_datav11_right = 2131165398;
		public static final int item_datav12_left = 2131165399;
		public static final int item_datav12_right = 2131165400;
		public static final int item_datav13_left = 2131165401;
		public static final int item_datav13_right = 2131165402;
		public static final int item_datav14_left = 2131165403;
		public static final int item_datav14_right = 2131165404;
		public static final int item_datav15_left = 2131165405;
		public static final int item_datav15_right = 2131165406;
		public static final int item_datav16_left = 2131165407;
		public static final int item_datav16_right = 2131165408;
		public static final int item_datav17_left = 2131165409;
		public static final int item_datav17_right = 2131165410;
		public static final int item_datav18_left = 2131165411;
		public static final int item_datav18_right = 2131165412;
		public static final int item_datav19_left = 2131165413;
		public static final int item_datav19_right = 2131165414;
		/**
		 * item_datav1_left and item_datav1_right are 2131165415 and 2131165416. They come after
		 * item_datav19_right (2131165414), and item_datav20_left follows them. So datav1 is not
		 * the lowest of the set.
		 */
		public static final int item_datav1_left = 2131165415;
		public static final int item_datav1_right = 2131165416;
		/**
		 * item_datav20 sits between item_datav1 and item_datav2 because "item_datav2" followed by
		 * '0' sorts before "item_datav2" followed by '_'. The twenty left and right pairs take
		 * forty consecutive values, 2131165395 to 2131165434.
		 */
		public static final int item_datav20_left = 2131165417;
		public static final int item_datav20_right = 2131165418;
		public static final int item_datav2_left = 2131165419;
		public static final int item_datav2_right = 2131165420;
		public static final int item_datav3_left = 2131165421;
		public static final int item_datav3_right = 2131165422;
		public static final int item_datav4_left = 2131165423;
		public static final int item_datav4_right = 2131165424;
		public static final int item_datav5_left = 2131165425;
		public static final int item_datav5_right = 2131165426;
		public static final int item_datav6_left = 2131165427;
		public static final int item_datav6_right = 2131165428;
		public static final int item_datav7_left = 2131165429;
		public static final int item_datav7_right = 2131165430;
		public static final int item_datav8_left = 2131165431;
		public static final int item_datav8_right = 2131165432;
		public static final int item_datav9_left = 2131165433;
		public static final int item_datav9_right = 2131165434;
		public static final int item_scroll_left = 2131165435;
		public static final int item_scroll_right = 2131165436;
		public static final int item_titlev = 2131165437;
		public static final int item_touch_helper_previous_elevation = 2131165438;
		public static final int iv = 2131165439;
		public static final int iv_accType = 2131165440;
		public static final int iv_arrow = 2131165441;
		public static final int iv_authCode = 2131165442;
		public static final int iv_backhand = 2131165443;
		public static final int iv_beak_ic = 2131165444;
		public static final int iv_btn = 2131165445;
		public static final int iv_choise = 2131165446;
		public static final int iv_defaultDivide = 2131165447;
		public static final int iv_del = 2131165448;
		public static final int iv_dismiss = 2131165449;
		public static final int iv_entrust = 2131165450;
		public static final int iv_handle = 2131165451;
		public static final int iv_icon = 2131165452;
		public static final int iv_left = 2131165453;
		public static final int iv_minus = 2131165454;
		public static final int iv_more = 2131165455;
		public static final int iv_notice_cursor = 2131165456;
		public static final int iv_order = 2131165457;
		public static final int iv_plus = 2131165458;
		public static final int iv_point = 2131165459;
		public static final int iv_qsicon = 2131165460;
		public static final int iv_refresh = 2131165461;
		public static final int iv_right = 2131165462;
		public static final int iv_risk = 2131165463;
		public static final int iv_save = 2131165464;
		public static final int iv_select = 2131165465;
		public static final int iv_selected = 2131165466;
		public static final int iv_selected2 = 2131165467;
		public static final int iv_selected3 = 2131165468;
		public static final int iv_separate = 2131165469;
		public static final int iv_sx = 2131165470;
		public static final int iv_title = 2131165471;
		public static final int iv_top = 2131165472;
		public static final int iv_user = 2131165473;
		public static final int iv_yyb = 2131165474;
		public static final int iv_yyb2 = 2131165475;
		public static final int klineView = 2131165476;
		/**
		 * The ten kline_popinfo_field entries differ only in a single final digit, 0 to 9, so
		 * string order and value order agree. field0 is 2131165477 and field9 is 2131165486.
		 */
		public static final int kline_popinfo_field0 = 2131165477;
		public static final int kline_popinfo_field1 = 2131165478;
		public static final int kline_popinfo_field2 = 2131165479;
		public static final int kline_popinfo_field3 = 2131165480;
		public static final int kline_popinfo_field4 = 2131165481;
		public static final int kline_popinfo_field5 = 2131165482;
		public static final int kline_popinfo_field6 = 2131165483;
		public static final int kline_popinfo_field7 = 2131165484;
		public static final int kline_popinfo_field8 = 2131165485;
		public static final int kline_popinfo_field9 = 2131165486;
		public static final int layout_btn = 2131165487;
		public static final int layout_content = 2131165488;
		public static final int layout_gp = 2131165489;
		public static final int layout_gp_block = 2131165490;
		public static final int layout_gzqh_ccl = 2131165491;
		public static final int layout_gzqh_cje = 2131165492;
		public static final int layout_gzqh_cjl = 2131165493;
		public static final int layout_gzqh_jsj = 2131165494;
		public static final int layout_hsl = 2131165495;
		public static final int layout_logingp_on = 2131165496;
		public static final int layout_loginqq_on = 2131165497;
		public static final int layout_qq = 2131165498;
		public static final int layout_qq_block = 2131165499;
		public static final int lhsv = 2131165500;
		public static final int lhsv_Content = 2131165501;
		public static final int lhsv_title = 2131165502;
		public static final int lin_year_title = 2131165503;
		public static final int line_bzjsf = 2131165504;
		public static final int line_bzjsq = 2131165505;
		public static final int linearLayout_1 = 2131165506;
		public static final int linearLayout_2 = 2131165507;
		/**
		 * listView (2131165508) and listview (2131165510) are different constants. list_bbwy_powin
		 * sits between them because 'V' (86) is lower than '_' (95), and '_' is lower than 'v'
		 * (118).
		 */
		public static final int listView = 2131165508;
		public static final int list_bbwy_powin = 2131165509;
		public static final int listview = 2131165510;
		public static final int ll_Txbj = 2131165511;
		public static final int ll_agree = 2131165512;
		public static final int ll_authCode = 2131165513;
		public static final int ll_bd = 2131165514;
		public static final int ll_bottom_left = 2131165515;
		public static final int ll_bottom_right = 2131165516;
		public static final int ll_button = 2131165517;
		public static final int ll_clType = 2131165518;
		public static final int ll_clbd = 2131165519;
		public static final int ll_code_table = 2131165520;
		public static final int ll_content = 2131165521;
		public static final int ll_content_group = 2131165522;
		public static final int ll_contract = 2131165523;
		public static final int ll_date = 2131165524;
		public static final int ll_dots = 2131165525;
		public static final int ll_entry = 2131165526;
		public static final int ll_group = 2131165527;
		public static final int ll_header_group = 2131165528;
		public static final int ll_history_title = 2131165529;
		public static final int ll_hsv = 2131165530;
		public static final int ll_infos = 2131165531;
		public static final int ll_itme = 2131165532;
		public static final int ll_keyboadrd = 2131165533;
		public static final int ll_left = 2131165534;
		public static final int ll_left_group = 2131165535;
		public static final int ll_main = 2131165536;
		public static final int ll_main_fourkey = 2131165537;
		public static final int ll_main_threekey = 2131165538;
		public static final int ll_main_traditional = 2131165539;
		public static final int ll_mid_group = 2131165540;
		public static final int ll_month = 2131165541;
		public static final int ll_notice_title = 2131165542;
		public static final int ll_nowPrice = 2131165543;
		public static final int ll_oper = 2131165544;
		public static final int ll_operType = 2131165545;
		public static final int ll_order1 = 2131165546;
		public static final int ll_order2 = 2131165547;
		public static final int ll_order3 = 2131165548;
		public static final int ll_order_tip = 2131165549;
		public static final int ll_parm = 2131165550;
		public static final int ll_price_add = 2131165551;
		public static final int ll_price_add2 = 2131165552;
		public static final int ll_price_del = 2131165553;
		public static final int ll_price_del2 = 2131165554;
		public static final int ll_price_now = 2131165555;
		public static final int ll_right = 2131165556;
		public static final int ll_right_group = 2131165557;
		public static final int ll_right_price = 2131165558;
		public static final int ll_rigth = 2131165559;
		public static final int ll_root = 2131165560;
		public static final int ll_sd = 2131165561;
		public static final int ll_select_gp = 2131165562;
		public static final int ll_settingWay = 2131165563;
		public static final int ll_sh = 2131165564;
		public static final int ll_show = 2131165565;
		public static final int ll_show_stock = 2131165566;
		public static final int ll_stock = 2131165567;
		public static final int ll_stock_chedan = 2131165568;
		public static final int ll_sub_dl_group = 2131165569;
		public static final int ll_sub_gd_group = 2131165570;
		public static final int ll_sub_jia = 2131165571;
		public static final int ll_sub_jian = 2131165572;
		public static final int ll_subject_main = 2131165573;
		public static final int ll_sz = 2131165574;
		public static final int ll_target = 2131165575;
		public static final int ll_title = 2131165576;
		public static final int ll_title_group = 2131165577;
		public static final int ll_title_left = 2131165578;
		public static final int ll_title_right = 2131165579;
		public static final int ll_top = 2131165580;
		public static final int ll_top_left = 2131165581;
		public static final int ll_top_right = 2131165582;
		public static final int ll_trendView = 2131165583;
		public static final int ll_zxj = 2131165584;
		public static final int llyt_click_details = 2131165585;
		public static final int lst_bank_yh = 2131165586;
		public static final int lst_remind = 2131165587;
		public static final int lst_sub_Buy = 2131165588;
		public static final int lv = 2131165589;
		/**
		 * lv_Left (2131165590) and lv_left (2131165600) differ only in case and have different
		 * values. A reference that changes the case names the other constant.
		 */
		public static final int lv_Left = 2131165590;
		public static final int lv_brokers = 2131165591;
		public static final int lv_bs = 2131165592;
		public static final int lv_chose = 2131165593;
		public static final int lv_code = 2131165594;
		public static final int lv_detail = 2131165595;
		public static final int lv_five = 2131165596;
		public static final int lv_grid = 2131165597;
		public static final int lv_group = 2131165598;
		public static final int lv_hybj = 2131165599;
		public static final int lv_left = 2131165600;
		public static final int lv_menu = 2131165601;
		public static final int lv_mid = 2131165602;
		public static final int lv_money_info = 2131165603;
		public static final int lv_notice_grid = 2131165604;
		public static final int lv_policy = 2131165605;
		public static final int lv_qqbd = 2131165606;
		public static final int lv_query = 2131165607;
		public static final int lv_right = 2131165608;
		public static final int lv_setting = 2131165609;
		public static final int lv_stock_grid = 2131165610;
		public static final int lv_sub_grid = 2131165611;
		public static final int lv_titleManage = 2131165612;
		public static final int lv_type = 2131165613;
		public static final int lv_zx = 2131165614;
		public static final int mProgressBar = 2131165615;
		/**
		 * The step from mProgressBar (2131165615) to menuRightView (2131165617) is two. This is
		 * the fourth jump in this group.
		 */
		public static final int menuRightView = 2131165617;
		public static final int message = 2131165618;
		public static final int myPager = 2131165619;
		public static final int name = 2131165620;
		public static final int negativeButton = 2131165621;
		public static final int nzdView = 2131165622;
		public static final int onDown = 2131165623;
		public static final int onLongPress = 2131165624;
		public static final int onMove = 2131165625;
		public static final int oneLegView = 2131165626;
		public static final int own_keyboard = 2131165627;
		public static final int pb = 2131165628;
		public static final int pb_notice_bar = 2131165629;
		public static final int pop_layout = 2131165630;
		public static final int positiveButton = 2131165631;
		public static final int progress = 2131165632;
		public static final int progressBar = 2131165633;
		/**
		 * The step from progressBar (2131165633) to pull_to_refresh_image (2131165638) is five,
		 * the largest jump in this group. The four pull_to_refresh_ IDs that follow are
		 * consecutive.
		 */
		public static final int pull_to_refresh_image = 2131165638;
		public static final int pull_to_refresh_progress = 2131165639;
		public static final int pull_to_refresh_sub_text = 2131165640;
		public static final int pull_to_refresh_text = 2131165641;
		public static final int ql_btn_radio_pressed = 2131165642;
		public static final int ql_webview = 2131165643;
		public static final int radiobtn_1 = 2131165644;
		public static final int radiobtn_2 = 2131165645;
		public static final int radiobtn_3 = 2131165646;
		public static final int radiogroup = 2131165647;
		public static final int rb_buysell = 2131165648;
		public static final int rb_detail = 2131165649;
		public static final int rbtn_1 = 2131165650;
		public static final int rbtn_2 = 2131165651;
		public static final int rbtn_3 = 2131165652;
		public static final int rbtn_4 = 2131165653;
		public static final int re_klineterm = 2131165654;
		public static final int rg_btm = 2131165655;
		public static final int rg_details = 2131165656;
		public static final int rg_main = 2131165657;
		public static final int rg_qqbd = 2131165658;
		public static final int rg_tab = 2131165659;
		public static final int rl_account = 2131165660;
		public static final int rl_backhand = 2131165661;
		public static final int rl_beak_yh = 2131165662;
		public static final int rl_bottom = 2131165663;
		public static final int rl_btm = 2131165664;
		public static final int rl_buffer = 2131165665;
		public static final int rl_date = 2131165666;
		public static final int rl_defaultDivide = 2131165667;
		public static final int rl_defaultDivideNum = 2131165668;
		public static final int rl_defaultNumber = 2131165669;
		public static final int rl_defaultPrice = 2131165670;
		public static final int rl_entrustbtnstyle = 2131165671;
		public static final int rl_entry = 2131165672;
		public static final int rl_item = 2131165673;
		public static final int rl_login_authcode = 2131165674;
		public static final int rl_main = 2131165675;
		public static final int rl_market = 2131165676;
		public static final int rl_notice_buffer = 2131165677;
		public static final int rl_notice_tab = 2131165678;
		public static final int rl_palyer = 2131165679;
		public static final int rl_show = 2131165680;
		public static final int rl_stock = 2131165681;
		public static final int rl_sub_lst = 2131165682;
		public static final int rl_sub_num = 2131165683;
		public static final int rl_sub_price = 2131165684;
		public static final int rl_sub_subtract = 2131165685;
		public static final int rl_tab = 2131165686;
		public static final int rl_title = 2131165687;
		public static final int rl_trade = 2131165688;
		public static final int rl_yyb_code = 2131165689;
		/**
		 * The step from rl_yyb_code (2131165689) to search_btn (2131165691) is two, the last of
		 * the six jumps. After it the values rise by one to the end of the class.
		 */
		public static final int search_btn = 2131165691;
		public static final int search_edit = 2131165692;
		public static final int searchlist = 2131165693;
		public static final int second_subtitle = 2131165694;
		public static final int seekbar_def = 2131165695;
		public static final int spinner_yyb = 2131165696;
		public static final int switchButton = 2131165697;
		/**
		 * The switchButton numbered names are in string order: 10, 120, 20, 42, 5, 60.
		 * switchButton5 (2131165702) is therefore higher than switchButton42 (2131165701).
		 */
		public static final int switchButton10 = 2131165698;
		public static final int switchButton120 = 2131165699;
		public static final int switchButton20 = 2131165700;
		public static final int switchButton42 = 2131165701;
		public static final int switchButton5 = 2131165702;
		public static final int switchButton60 = 2131165703;
		public static final int tablelayout_char = 2131165704;
		public static final int tablelayout_number = 2131165705;
		/**
		 * DrawableIconResources has a tbt_search too, 2131296416. This view ID is 2131165706.
		 */
		public static final int tbt_search = 2131165706;
		public static final int text1 = 2131165707;
		public static final int title = 2131165708;
		public static final int title_left = 2131165709;
		public static final int title_right = 2131165710;
		public static final int toast_layout_root = 2131165711;
		public static final int top = 2131165712;
		/**
		 * The top_tv_ entries repeat the suffixes of the bottom_tv_ entries in the same order, ten
		 * each. Their values, 2131165713 to 2131165722, are unrelated to the bottom ones
		 * (2131165188 to 2131165197) apart from that order.
		 */
		public static final int top_tv_cbj = 2131165713;
		public static final int top_tv_cclb = 2131165714;
		public static final int top_tv_fdyk = 2131165715;
		public static final int top_tv_hymc = 2131165716;
		public static final int top_tv_kysl = 2131165717;
		public static final int top_tv_qqlb = 2131165718;
		public static final int top_tv_sjcc = 2131165719;
		public static final int top_tv_ywczybzj = 2131165720;
		public static final int top_tv_zhdjsl = 2131165721;
		public static final int top_tv_zxj = 2131165722;
		public static final int tpView = 2131165723;
		public static final int trendLayout = 2131165724;
		public static final int trendView = 2131165725;
		public static final int tvContent = 2131165726;
		/**
		 * tv_1 to tv_6 are consecutive (2131165727 to 2131165732). tv_Dividenum and tv_Landscape
		 * come next because uppercase letters sort above digits but below lowercase.
		 */
		public static final int tv_1 = 2131165727;
		public static final int tv_2 = 2131165728;
		public static final int tv_3 = 2131165729;
		public static final int tv_4 = 2131165730;
		public static final int tv_5 = 2131165731;
		public static final int tv_6 = 2131165732;
		public static final int tv_Dividenum = 2131165733;
		public static final int tv_Landscape = 2131165734;
		public static final int tv_about = 2131165735;
		public static final int tv_account = 2131165736;
		public static final int tv_account_add = 2131165737;
		public static final int tv_account_delect = 2131165738;
		public static final int tv_account_qq_add = 2131165739;
		public static final int tv_account_qq_delect = 2131165740;
		public static final int tv_add_unit = 2131165741;
		public static final int tv_add_unit2 = 2131165742;
		public static final int tv_all = 2131165743;
		public static final int tv_average = 2131165744;
		public static final int tv_bPrice = 2131165745;
		public static final int tv_back = 2131165746;
		public static final int tv_bd = 2131165747;
		public static final int tv_beak_xiala = 2131165748;
		public static final int tv_beak_yh = 2131165749;
		public static final int tv_bigGains = 2131165750;
		public static final int tv_bigLoss = 2131165751;
		public static final int tv_buyText = 2131165752;
		public static final int tv_buyText2 = 2131165753;
		public static final int tv_buy_num = 2131165754;
		public static final int tv_buy_price = 2131165755;
		public static final int tv_bzj = 2131165756;
		public static final int tv_bzjsf = 2131165757;
		public static final int tv_bzjsq = 2131165758;
		public static final int tv_cName1 = 2131165759;
		public static final int tv_cName2 = 2131165760;
		public static final int tv_cName3 = 2131165761;
		public static final int tv_cPrice = 2131165762;
		public static final int tv_cancel = 2131165763;
		public static final int tv_cancelOrder = 2131165764;
		public static final int tv_cangcha = 2131165765;
		public static final int tv_ccfx = 2131165766;
		public static final int tv_celuename = 2131165767;
		public static final int tv_chedan = 2131165768;
		public static final int tv_clType = 2131165769;
		public static final int tv_cldm = 2131165770;
		public static final int tv_clear = 2131165771;
		public static final int tv_clmc = 2131165772;
		public static final int tv_code = 2131165773;
		public static final int tv_comboid = 2131165774;
		public static final int tv_company = 2131165775;
		public static final int tv_content = 2131165776;
		public static final int tv_content1 = 2131165777;
		public static final int tv_contract = 2131165778;
		public static final int tv_customer = 2131165779;
		public static final int tv_dPrice = 2131165780;
		public static final int tv_date = 2131165781;
		public static final int tv_del_unit = 2131165782;
		public static final int tv_del_unit2 = 2131165783;
		public static final int tv_des_info = 2131165784;
		public static final int tv_detail = 2131165785;
		public static final int tv_dl_fdyk = 2131165786;
		public static final int tv_dl_fdyk1 = 2131165787;
		public static final int tv_dl_name = 2131165788;
		public static final int tv_dl_name1 = 2131165789;
		public static final int tv_dl_type = 2131165790;
		public static final int tv_dl_type1 = 2131165791;
		public static final int tv_dl_use = 2131165792;
		public static final int tv_dl_use1 = 2131165793;
		public static final int tv_dqDate = 2131165794;
		public static final int tv_dqDays = 2131165795;
		public static final int tv_dragtip = 2131165796;
		public static final int tv_end = 2131165797;
		public static final int tv_error = 2131165798;
		public static final int tv_fd = 2131165799;
		public static final int tv_fdyk = 2131165800;
		public static final int tv_fdyk1 = 2131165801;
		public static final int tv_fdyk_text = 2131165802;
		public static final int tv_filed1 = 2131165803;
		public static final int tv_filed2 = 2131165804;
		public static final int tv_filed3 = 2131165805;
		public static final int tv_filed4 = 2131165806;
		public static final int tv_filed5 = 2131165807;
		public static final int tv_filed6 = 2131165808;
		public static final int tv_fxd = 2131165809;
		public static final int tv_gd_fdyk = 2131165810;
		public static final int tv_gd_fdyk1 = 2131165811;
		public static final int tv_gd_name = 2131165812;
		public static final int tv_gd_name1 = 2131165813;
		public static final int tv_gd_type = 2131165814;
		public static final int tv_gd_type1 = 2131165815;
		public static final int tv_gd_use = 2131165816;
		public static final int tv_gd_use1 = 2131165817;
		public static final int tv_gp = 2131165818;
		public static final int tv_gp_address = 2131165819;
		public static final int tv_hand = 2131165820;
		public static final int tv_hand_add = 2131165821;
		public static final int tv_hand_del = 2131165822;
		public static final int tv_header = 2131165823;
		public static final int tv_hq = 2131165824;
		public static final int tv_hq_address = 2131165825;
		public static final int tv_hyName = 2131165826;
		public static final int tv_hydm = 2131165827;
		public static final int tv_hynum = 2131165828;
		public static final int tv_item_sub_dj = 2131165829;
		public static final int tv_item_sub_num = 2131165830;
		public static final int tv_item_sub_sell = 2131165831;
		public static final int tv_jia_1 = 2131165832;
		public static final int tv_jian1 = 2131165833;
		public static final int tv_kbnum = 2131165834;
		public static final int tv_kequ = 2131165835;
		public static final int tv_key = 2131165836;
		public static final int tv_key2 = 2131165837;
		public static final int tv_khh = 2131165838;
		public static final int tv_kline_day = 2131165839;
		public static final int tv_kline_minute = 2131165840;
		public static final int tv_kline_month = 2131165841;
		public static final int tv_kline_week = 2131165842;
		public static final int tv_kline_year = 2131165843;
		public static final int tv_klineterm = 2131165844;
		public static final int tv_kqzj = 2131165845;
		public static final int tv_kqzj_text = 2131165846;
		public static final int tv_kssl = 2131165847;
		public static final int tv_ky = 2131165848;
		public static final int tv_kyzj = 2131165849;
		public static final int tv_kyzj_text = 2131165850;
		public static final int tv_label = 2131165851;
		public static final int tv_label2 = 2131165852;
		public static final int tv_label3 = 2131165853;
		public static final int tv_label4 = 2131165854;
		public static final int tv_listXz = 2131165855;
		public static final int tv_listtitle = 2131165856;
		public static final int tv_listtvFd = 2131165857;
		public static final int tv_lock = 2131165858;
		public static final int tv_locked = 2131165859;
		public static final int tv_loginWay = 2131165860;
		public static final int tv_login_ok = 2131165861;
		public static final int tv_login_on = 2131165862;
		public static final int tv_logingp_minute = 2131165863;
		public static final int tv_loginqq_minute = 2131165864;
		public static final int tv_manage = 2131165865;
		public static final int tv_market = 2131165866;
		public static final int tv_market_shanghai = 2131165867;
		public static final int tv_market_shegnzheng = 2131165868;
		public static final int tv_money_label1 = 2131165869;
		public static final int tv_money_label2 = 2131165870;
		public static final int tv_money_label3 = 2131165871;
		public static final int tv_money_label4 = 2131165872;
		public static final int tv_money_label5 = 2131165873;
		public static final int tv_money_label6 = 2131165874;
		public static final int tv_month = 2131165875;
		public static final int tv_more = 2131165876;
		public static final int tv_msg = 2131165877;
		public static final int tv_name = 2131165878;
		public static final int tv_name1 = 2131165879;
		public static final int tv_name2 = 2131165880;
		public static final int tv_name3 = 2131165881;
		public static final int tv_name4 = 2131165882;
		public static final int tv_name5 = 2131165883;
		public static final int tv_name6 = 2131165884;
		public static final int tv_name7 = 2131165885;
		public static final int tv_name8 = 2131165886;
		public static final int tv_notice_result = 2131165887;
		public static final int tv_notice_title = 2131165888;
		public static final int tv_nowPrice = 2131165889;
		public static final int tv_num = 2131165890;
		public static final int tv_operTime = 2131165891;
		public static final int tv_operType = 2131165892;
		public static final int tv_options = 2131165893;
		public static final int tv_order = 2131165894;
		public static final int tv_pLabel = 2131165895;
		public static final int tv_percent = 2131165896;
		public static final int tv_position = 2131165897;
		public static final int tv_prLabel = 2131165898;
		public static final int tv_price = 2131165899;
		public static final int tv_price2 = 2131165900;
		public static final int tv_price_down = 2131165901;
		public static final int tv_price_now = 2131165902;
		public static final int tv_price_up = 2131165903;
		public static final int tv_pro_choice = 2131165904;
		public static final int tv_pro_quanli = 2131165905;
		public static final int tv_pro_yiwu = 2131165906;
		public static final int tv_progress = 2131165907;
		public static final int tv_progress_message = 2131165908;
		public static final int tv_progress_precent = 2131165909;
		public static final int tv_put = 2131165910;
		public static final int tv_qp = 2131165911;
		public static final int tv_qq = 2131165912;
		public static final int tv_qq_address = 2131165913;
		public static final int tv_qs = 2131165914;
		public static final int tv_query = 2131165915;
		public static final int tv_quick = 2131165916;
		public static final int tv_remind = 2131165917;
		public static final int tv_result = 2131165918;
		public static final int tv_rgou = 2131165919;
		public static final int tv_rgu = 2131165920;
		public static final int tv_right = 2131165921;
		public static final int tv_rmb = 2131165922;
		public static final int tv_sPrice = 2131165923;
		public static final int tv_sdsl = 2131165924;
		public static final int tv_sellText = 2131165925;
		public static final int tv_sellText2 = 2131165926;
		public static final int tv_sell_num = 2131165927;
		public static final int tv_sell_price = 2131165928;
		public static final int tv_settingWay = 2131165929;
		public static final int tv_sfbzj = 2131165930;
		public static final int tv_showSx = 2131165931;
		public static final int tv_start = 2131165932;
		public static final int tv_state = 2131165933;
		public static final int tv_status = 2131165934;
		public static final int tv_status3 = 2131165935;
		public static final int tv_stock = 2131165936;
		public static final int tv_stockName = 2131165937;
		public static final int tv_stockName2 = 2131165938;
		public static final int tv_stock_1 = 2131165939;
		public static final int tv_stock_2 = 2131165940;
		public static final int tv_stock_3 = 2131165941;
		public static final int tv_stock_4 = 2131165942;
		public static final int tv_stock_p_hq = 2131165943;
		public static final int tv_stock_p_mc = 2131165944;
		public static final int tv_stock_p_mr = 2131165945;
		public static final int tv_sub_dt = 2131165946;
		public static final int tv_sub_dttv = 2131165947;
		public static final int tv_sub_zdkm = 2131165948;
		public static final int tv_sub_zt = 2131165949;
		public static final int tv_sub_ztdtjia = 2131165950;
		public static final int tv_sub_zttv = 2131165951;
		public static final int tv_subscribe = 2131165952;
		public static final int tv_text = 2131165953;
		public static final int tv_time = 2131165954;
		public static final int tv_time1 = 2131165955;
		public static final int tv_time2 = 2131165956;
		public static final int tv_time3 = 2131165957;
		public static final int tv_time4 = 2131165958;
		public static final int tv_time5 = 2131165959;
		public static final int tv_time6 = 2131165960;
		public static final int tv_time7 = 2131165961;
		public static final int tv_time8 = 2131165962;
		public static final int tv_tip = 2131165963;
		public static final int tv_title = 2131165964;
		public static final int tv_toast_message = 2131165965;
		public static final int tv_toast_message1 = 2131165966;
		public static final int tv_toast_title = 2131165967;
		public static final int tv_trade = 2131165968;
		public static final int tv_trade_buy = 2131165969;
		public static final int tv_trade_sell = 2131165970;
		public static final int tv_trend = 2131165971;
		public static final int tv_type = 2131165972;
		public static final int tv_type1 = 2131165973;
		public static final int tv_update = 2131165974;
		public static final int tv_use = 2131165975;
		public static final int tv_use1 = 2131165976;
		public static final int tv_user = 2131165977;
		public static final int tv_value = 2131165978;
		public static final int tv_value1 = 2131165979;
		public static final int tv_value2 = 2131165980;
		public static final int tv_value3 = 2131165981;
		public static final int tv_value4 = 2131165982;
		public static final int tv_value5 = 2131165983;
		public static final int tv_value6 = 2131165984;
		public static final int tv_value7 = 2131165985;
		public static final int tv_value8 = 2131165986;
		public static final int tv_version = 2131165987;
		public static final int tv_vertical = 2131165988;
		public static final int tv_videoName = 2131165989;
		public static final int tv_xl = 2131165990;
		public static final int tv_xuhao = 2131165991;
		public static final int tv_xz = 2131165992;
		public static final int tv_yk = 2131165993;
		public static final int tv_yk_text = 2131165994;
		public static final int tv_ykph1 = 2131165995;
		public static final int tv_ykph2 = 2131165996;
		public static final int tv_yyb = 2131165997;
		public static final int tv_yzybzj = 2131165998;
		public static final int tv_zd = 2131165999;
		public static final int tv_zf = 2131166000;
		public static final int tv_zqdm = 2131166001;
		public static final int tv_zqmc = 2131166002;
		public static final int tv_zsz = 2131166003;
		public static final int tv_zsz_text = 2131166004;
		public static final int tv_zx = 2131166005;
		public static final int tv_zxj = 2131166006;
		public static final int tv_zzc = 2131166007;
		public static final int tv_zzc_text = 2131166008;
		public static final int txt_dialog_message = 2131166009;
		public static final int txt_dialog_ok = 2131166010;
		public static final int type_1 = 2131166011;
		public static final int type_2 = 2131166012;
		public static final int type_3 = 2131166013;
		public static final int view1 = 2131166014;
		public static final int view2 = 2131166015;
		public static final int view3 = 2131166016;
		public static final int viewGroup = 2131166017;
		public static final int viewPager = 2131166018;
		public static final int view_bank_list_item = 2131166019;
		public static final int view_menu = 2131166020;
		public static final int view_video = 2131166021;
		public static final int vp_content = 2131166022;
		public static final int wdView = 2131166023;
		public static final int wdzzView = 2131166024;
		public static final int webview = 2131166025;
		/**
		 * wh_day, wh_month and wh_year are consecutive, 2131166026 to 2131166028, in alphabetical
		 * order of their suffixes.
		 */
		public static final int wh_day = 2131166026;
		public static final int wh_month = 2131166027;
		public static final int wh_year = 2131166028;
		public static final int wheel = 2131166029;
		public static final int wzView = 2131166030;
		public static final int wzzzView = 2131166031;
		/**
		 * The xsd_ entries run from xsd_1 at 2131166032 to xsd_7 at 2131166038, one apart. xsd_7
		 * holds the highest value in the whole class.
		 */
		public static final int xsd_1 = 2131166032;
		public static final int xsd_2 = 2131166033;
		public static final int xsd_3 = 2131166034;
		public static final int xsd_4 = 2131166035;
		public static final int xsd_5 = 2131166036;
		public static final int xsd_6 = 2131166037;
		/**
		 * The last view ID, 2131166038. It is 854 above the first for 846 entries: six jumps of
		 * one, one and one, one, four and one extra number add up to the nine-number difference.
		 */
		public static final int xsd_7 = 2131166038;
	}
}
