/*
 * Holds a table of named int constants, one public static final field per name, with values that
 * rise in declaration order so no two are alike. Some fields get their value in the declaration,
 * which makes them compile-time constants that javac copies into every class that reads them. The
 * rest are blank finals that get their value only when the static initializer at the end runs
 * during class initialization. There are no methods and no mutable state, and reading a blank
 * final from another class first triggers that initialization, so callers always see the assigned
 * number.
 */
package app.resources;

/**
 * Only static fields are declared, and final stops any subclass from adding to or shadowing them.
 */
public final class Drawables {
    /**
     * Blank final: its value, 2131230726, is assigned in the static block below, so it is not a
     * constant expression and cannot be used as a switch case label, while fields with an inline
     * value can.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Inline value makes this a compile-time constant, so javac copies 2131230727 into each
     * referencing class; a changed value only reaches those classes when they are recompiled,
     * unlike the blank finals, which are read at run time.
     */
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * Inline and blank-final fields interleave in one numeric sequence:
     * abc_btn_check_material_anim gets 2131230730 in the static block, this field and the next
     * take 2131230731 and 2131230732, and abc_btn_colored_material continues at 2131230733.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
    /**
     * The three abc_cab_ fields run 2131230741 to 2131230743 from the static block, and the inline
     * abc_control_background_material below picks up at 2131230744, so a new entry must not reuse
     * a number from either style.
     */
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230744;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230748;
    public static final int abc_ic_clear_material = 2131230749;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230751;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230754;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230758;
    public static final int abc_ic_star_black_16dp = 2131230759;
    public static final int abc_ic_star_black_36dp = 2131230760;
    public static final int abc_ic_star_black_48dp = 2131230761;
    public static final int abc_ic_star_half_black_16dp = 2131230762;
    public static final int abc_ic_star_half_black_36dp = 2131230763;
    public static final int abc_ic_star_half_black_48dp = 2131230764;
    public static final int abc_ic_voice_search_api_material = 2131230765;
    public static final int abc_item_background_holo_dark = 2131230766;
    public static final int abc_item_background_holo_light = 2131230767;
    public static final int abc_list_divider_material = 2131230768;
    /**
     * Assigned 2131230769 in the static block, filling the slot between the inline 2131230768
     * above and 2131230770 below.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131230770;
    public static final int abc_list_longpressed_holo = 2131230771;
    public static final int abc_list_pressed_holo_dark = 2131230772;
    public static final int abc_list_pressed_holo_light = 2131230773;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230774;
    public static final int abc_list_selector_background_transition_holo_light = 2131230775;
    public static final int abc_list_selector_disabled_holo_dark = 2131230776;
    public static final int abc_list_selector_disabled_holo_light = 2131230777;
    public static final int abc_list_selector_holo_dark = 2131230778;
    public static final int abc_list_selector_holo_light = 2131230779;
    /**
     * The next five blank finals take 2131230780 to 2131230784 in the static block, directly
     * before the inline 2131230785 of abc_scrubber_control_off_mtrl_alpha.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230788;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230789;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230798;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * Values need not be contiguous: this 2131230811 is followed by 2131230814, so 2131230812 and
     * 2131230813 belong to no field here.
     */
    public static final int abc_vector_test = 2131230811;
    public static final int btn_checkbox_checked_mtrl = 2131230814;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230815;
    public static final int btn_checkbox_unchecked_mtrl = 2131230816;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230817;
    public static final int btn_radio_off_mtrl = 2131230818;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230819;
    public static final int btn_radio_on_mtrl = 2131230820;
    /**
     * A larger gap follows: 2131230821 here, then 2131230914 for notification_action_background.
     */
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230821;
    public static final int notification_action_background = 2131230914;
    public static final int notification_bg = 2131230915;
    public static final int notification_bg_low = 2131230916;
    public static final int notification_bg_low_normal = 2131230917;
    public static final int notification_bg_low_pressed = 2131230918;
    public static final int notification_bg_normal = 2131230919;
    public static final int notification_bg_normal_pressed = 2131230920;
    public static final int notification_icon_background = 2131230921;
    public static final int notification_template_icon_bg = 2131230922;
    public static final int notification_template_icon_low_bg = 2131230923;
    public static final int notification_tile_bg = 2131230924;
    public static final int notify_panel_notification_icon_bg = 2131230925;
    /**
     * Jumps from 2131230925 above to 2131230945, and tooltip_frame_light ends the table at
     * 2131230946.
     */
    public static final int tooltip_frame_dark = 2131230945;
    public static final int tooltip_frame_light = 2131230946;

    static {
        // Runs once, when the class is initialized, and assigns every blank final exactly once;
        // javac rejects the class if any blank final declared above is left unassigned here or
        // assigned twice, so adding or removing a blank field needs a matching change in this
        // block.
        abc_ab_share_pack_mtrl_alpha = 2131230726;
        abc_btn_borderless_material = 2131230728;
        abc_btn_check_material = 2131230729;
        abc_btn_check_material_anim = 2131230730;
        abc_btn_colored_material = 2131230733;
        abc_btn_default_mtrl_shape = 2131230734;
        abc_btn_radio_material = 2131230735;
        abc_btn_radio_material_anim = 2131230736;
        abc_cab_background_internal_bg = 2131230741;
        abc_cab_background_top_material = 2131230742;
        abc_cab_background_top_mtrl_alpha = 2131230743;
        abc_dialog_material_background = 2131230745;
        abc_edit_text_material = 2131230746;
        abc_ic_ab_back_material = 2131230747;
        abc_ic_commit_search_api_mtrl_alpha = 2131230750;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
        abc_ic_menu_cut_mtrl_alpha = 2131230753;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
        abc_ic_menu_selectall_mtrl_alpha = 2131230756;
        abc_ic_menu_share_mtrl_alpha = 2131230757;
        abc_list_divider_mtrl_alpha = 2131230769;
        abc_menu_hardkey_panel_mtrl_mult = 2131230780;
        abc_popup_background_mtrl_mult = 2131230781;
        abc_ratingbar_indicator_material = 2131230782;
        abc_ratingbar_material = 2131230783;
        abc_ratingbar_small_material = 2131230784;
        // The seekbar trio takes 2131230790 to 2131230792, right after the inline
        // abc_scrubber_track_mtrl_alpha at 2131230789.
        abc_seekbar_thumb_material = 2131230790;
        abc_seekbar_tick_mark_material = 2131230791;
        abc_seekbar_track_material = 2131230792;
        abc_spinner_mtrl_am_alpha = 2131230793;
        abc_spinner_textfield_background_material = 2131230794;
        abc_switch_thumb_material = 2131230795;
        abc_switch_track_mtrl_alpha = 2131230796;
        abc_tab_indicator_material = 2131230797;
        abc_text_cursor_material = 2131230799;
        abc_text_select_handle_left_mtrl_dark = 2131230800;
        abc_text_select_handle_left_mtrl_light = 2131230801;
        abc_text_select_handle_middle_mtrl_dark = 2131230802;
        abc_text_select_handle_middle_mtrl_light = 2131230803;
        abc_text_select_handle_right_mtrl_dark = 2131230804;
        abc_text_select_handle_right_mtrl_light = 2131230805;
        abc_textfield_activated_mtrl_alpha = 2131230806;
        abc_textfield_default_mtrl_alpha = 2131230807;
        abc_textfield_search_activated_mtrl_alpha = 2131230808;
        abc_textfield_search_default_mtrl_alpha = 2131230809;
        // Last assignment, 2131230810, sits directly below the inline abc_vector_test at
        // 2131230811, so the two declaration styles together cover 2131230726 to 2131230811
        // without a hole.
        abc_textfield_search_material = 2131230810;
    }
}
