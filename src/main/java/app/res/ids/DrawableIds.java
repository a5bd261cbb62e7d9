/*
 * Maps drawable names to fixed int ids; the class has only public static final int fields and no
 * methods. Fields given a value on their declaration are compile-time constants, and javac copies
 * those values into any class that reads them. The other fields are blank finals that the static
 * initializer fills, so readers fetch them from this class at run time, which first runs that
 * initializer. Within each name group the ids rise by one in declaration order.
 */
package app.res.ids;

/**
 * Only static ints live here, so there is no instance state. Callers read the fields directly, and
 * since ids are compared by value, each field holds a distinct number.
 */
public final class DrawableIds {
    /**
     * Blank final: Java requires exactly one assignment to it in the static block, so removing
     * that assignment or adding a second one stops compilation. Its value, 2131230736, opens the
     * run that ends at abc_vector_test with 2131230821, one higher per field.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Initialized on the declaration, so this is a constant variable. javac inlines 2131230737
     * into callers, which can also use it as a switch case label. Changing the number means
     * recompiling those callers, which is not needed for the blank finals around it.
     */
    public static final int abc_action_bar_item_background_material = 2131230737;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    /**
     * The static block sets this to 2131230740. That is one above abc_btn_check_material
     * (2131230739) and one below abc_btn_check_to_on_mtrl_000 (2131230741), so the run stays
     * unbroken even though the assignment sits elsewhere.
     */
    public static final int abc_btn_check_material_anim;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230741;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230742;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230747;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230748;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230749;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230750;
    /**
     * This field and the next two get 2131230751 to 2131230753 in the static block, filling the
     * slot between abc_btn_switch_to_on_mtrl_00012 (2131230750) and
     * abc_control_background_material (2131230754).
     */
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230754;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230758;
    public static final int abc_ic_clear_material = 2131230759;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230761;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230764;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230768;
    public static final int abc_ic_star_black_16dp = 2131230769;
    public static final int abc_ic_star_black_36dp = 2131230770;
    public static final int abc_ic_star_black_48dp = 2131230771;
    public static final int abc_ic_star_half_black_16dp = 2131230772;
    public static final int abc_ic_star_half_black_36dp = 2131230773;
    public static final int abc_ic_star_half_black_48dp = 2131230774;
    public static final int abc_ic_voice_search_api_material = 2131230775;
    public static final int abc_item_background_holo_dark = 2131230776;
    public static final int abc_item_background_holo_light = 2131230777;
    public static final int abc_list_divider_material = 2131230778;
    /**
     * Assigned 2131230779 later, between abc_list_divider_material (2131230778) and
     * abc_list_focused_holo (2131230780). Unlike those two inline neighbours, a blank final cannot
     * serve as a switch case label.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131230780;
    public static final int abc_list_longpressed_holo = 2131230781;
    public static final int abc_list_pressed_holo_dark = 2131230782;
    public static final int abc_list_pressed_holo_light = 2131230783;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230784;
    public static final int abc_list_selector_background_transition_holo_light = 2131230785;
    public static final int abc_list_selector_disabled_holo_dark = 2131230786;
    public static final int abc_list_selector_disabled_holo_light = 2131230787;
    public static final int abc_list_selector_holo_dark = 2131230788;
    public static final int abc_list_selector_holo_light = 2131230789;
    /**
     * The five fields from here to abc_ratingbar_small_material get 2131230790 through 2131230794
     * in the static block, continuing from abc_list_selector_holo_light at 2131230789.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230795;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230796;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230797;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230798;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230799;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230808;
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
     * Last of the abc_ run, at 2131230821. The next field jumps to 2131230831, so ids in different
     * name groups are not contiguous, and one cannot be reached from another by adding one.
     */
    public static final int abc_vector_test = 2131230821;
    /**
     * Checkbox and radio ids, 2131230831 through 2131230838, one apart and all initialized inline.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230831;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230832;
    public static final int btn_checkbox_unchecked_mtrl = 2131230833;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230834;
    public static final int btn_radio_off_mtrl = 2131230835;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230836;
    public static final int btn_radio_on_mtrl = 2131230837;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230838;
    /**
     * Notification ids run one apart, from 2131230917 here to 2131230928 at
     * notify_panel_notification_icon_bg.
     */
    public static final int notification_action_background = 2131230917;
    public static final int notification_bg = 2131230918;
    public static final int notification_bg_low = 2131230919;
    public static final int notification_bg_low_normal = 2131230920;
    public static final int notification_bg_low_pressed = 2131230921;
    public static final int notification_bg_normal = 2131230922;
    public static final int notification_bg_normal_pressed = 2131230923;
    public static final int notification_icon_background = 2131230924;
    public static final int notification_template_icon_bg = 2131230925;
    public static final int notification_template_icon_low_bg = 2131230926;
    public static final int notification_tile_bg = 2131230927;
    public static final int notify_panel_notification_icon_bg = 2131230928;
    /**
     * The two tooltip frames take 2131230957 and 2131230958.
     */
    public static final int tooltip_frame_dark = 2131230957;
    public static final int tooltip_frame_light = 2131230958;

    static {
        // Runs once, when the class is first initialized, and assigns every blank final above
        // before any code can read it. No value depends on another field, so statement order does
        // not change the results, although it follows the ascending ids.
        abc_ab_share_pack_mtrl_alpha = 2131230736;
        abc_btn_borderless_material = 2131230738;
        abc_btn_check_material = 2131230739;
        abc_btn_check_material_anim = 2131230740;
        abc_btn_colored_material = 2131230743;
        abc_btn_default_mtrl_shape = 2131230744;
        abc_btn_radio_material = 2131230745;
        abc_btn_radio_material_anim = 2131230746;
        abc_cab_background_internal_bg = 2131230751;
        abc_cab_background_top_material = 2131230752;
        abc_cab_background_top_mtrl_alpha = 2131230753;
        abc_dialog_material_background = 2131230755;
        abc_edit_text_material = 2131230756;
        abc_ic_ab_back_material = 2131230757;
        abc_ic_commit_search_api_mtrl_alpha = 2131230760;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230762;
        abc_ic_menu_cut_mtrl_alpha = 2131230763;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230765;
        abc_ic_menu_selectall_mtrl_alpha = 2131230766;
        abc_ic_menu_share_mtrl_alpha = 2131230767;
        abc_list_divider_mtrl_alpha = 2131230779;
        abc_menu_hardkey_panel_mtrl_mult = 2131230790;
        abc_popup_background_mtrl_mult = 2131230791;
        abc_ratingbar_indicator_material = 2131230792;
        abc_ratingbar_material = 2131230793;
        abc_ratingbar_small_material = 2131230794;
        abc_seekbar_thumb_material = 2131230800;
        abc_seekbar_tick_mark_material = 2131230801;
        abc_seekbar_track_material = 2131230802;
        abc_spinner_mtrl_am_alpha = 2131230803;
        abc_spinner_textfield_background_material = 2131230804;
        abc_switch_thumb_material = 2131230805;
        abc_switch_track_mtrl_alpha = 2131230806;
        abc_tab_indicator_material = 2131230807;
        // 2131230809 follows the inline abc_tab_indicator_mtrl_alpha (2131230808).
        abc_text_cursor_material = 2131230809;
        abc_text_select_handle_left_mtrl_dark = 2131230810;
        abc_text_select_handle_left_mtrl_light = 2131230811;
        abc_text_select_handle_middle_mtrl_dark = 2131230812;
        abc_text_select_handle_middle_mtrl_light = 2131230813;
        abc_text_select_handle_right_mtrl_dark = 2131230814;
        abc_text_select_handle_right_mtrl_light = 2131230815;
        abc_textfield_activated_mtrl_alpha = 2131230816;
        abc_textfield_default_mtrl_alpha = 2131230817;
        abc_textfield_search_activated_mtrl_alpha = 2131230818;
        abc_textfield_search_default_mtrl_alpha = 2131230819;
        // Final assignment, 2131230820. The only higher abc_ id is abc_vector_test at 2131230821,
        // which is set inline.
        abc_textfield_search_material = 2131230820;
    }
}
