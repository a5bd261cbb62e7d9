/*
 * Maps string names to int ids. Inline-initialized fields are compile-time constants copied into
 * callers, while the blank finals are filled by the static block when the class initializes. The
 * abc_ strings occupy 2131886081 through 2131886107, one apart.
 */
package app.res.ids;

public final class StringIds {
    public static final int abc_action_bar_home_description = 2131886081;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131886083;
    public static final int abc_action_mode_done = 2131886084;
    public static final int abc_activity_chooser_view_see_all = 2131886085;
    public static final int abc_activitychooserview_choose_application = 2131886086;
    public static final int abc_capital_off = 2131886087;
    public static final int abc_capital_on = 2131886088;
    /**
     * The ten shortcut-label fields from here through abc_prepend_shortcut_label are blank finals.
     * The static block gives them 2131886089 through 2131886098.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131886099;
    public static final int abc_searchview_description_clear = 2131886100;
    public static final int abc_searchview_description_query = 2131886101;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131886103;
    public static final int abc_searchview_description_voice = 2131886104;
    public static final int abc_shareactionprovider_share_with = 2131886105;
    public static final int abc_shareactionprovider_share_with_application = 2131886106;
    public static final int abc_toolbar_collapse_description = 2131886107;
    /**
     * After abc_toolbar_collapse_description (2131886107) the ids jump to 2131886230 here and
     * 2131886238 next.
     */
    public static final int search_menu_title = 2131886230;
    public static final int status_bar_notification_info_overflow = 2131886238;

    static {
        // Runs once on class initialization. Here 2131886082 sits between the inline home
        // description (2131886081) and the overflow description (2131886083).
        abc_action_bar_up_description = 2131886082;
        abc_menu_alt_shortcut_label = 2131886089;
        abc_menu_ctrl_shortcut_label = 2131886090;
        abc_menu_delete_shortcut_label = 2131886091;
        abc_menu_enter_shortcut_label = 2131886092;
        abc_menu_function_shortcut_label = 2131886093;
        abc_menu_meta_shortcut_label = 2131886094;
        abc_menu_shift_shortcut_label = 2131886095;
        abc_menu_space_shortcut_label = 2131886096;
        abc_menu_sym_shortcut_label = 2131886097;
        abc_prepend_shortcut_label = 2131886098;
        // 2131886102 fills the slot between the query (2131886101) and submit (2131886103)
        // descriptions.
        abc_searchview_description_search = 2131886102;
    }
}
