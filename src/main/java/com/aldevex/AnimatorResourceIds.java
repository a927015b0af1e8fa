/*
 * Holds compile-time int ids for animator resources: fragment transitions, motion specs,
 * state-list animators and line interpolators, as the field names show. The 23 values run without
 * gaps from 2130837504 to 2130837526, and no two fields share a value, though the fields are not
 * declared in numeric order.
 */
package com.aldevex;

public final class AnimatorResourceIds {
	/**
	 * As static final int literals these are copied into every class that reads them, so a changed
	 * value reaches those classes only when they are recompiled.
	 */
	public static final int fragment_close = 2130837507;

	public static final int design_fab_show_motion_spec = 2130837506;

	public static final int mtrl_btn_state_list_anim = 2130837515;

	public static final int fragment_slide_up = 2130837510;

	public static final int linear_indeterminate_line1_tail_interpolator = 2130837512;

	public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837526;

	public static final int design_appbar_state_list_animator = 2130837504;

	public static final int design_fab_hide_motion_spec = 2130837505;

	public static final int fragment_open = 2130837508;

	public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837525;

	public static final int mtrl_extended_fab_hide_motion_spec = 2130837520;

	public static final int mtrl_fab_show_motion_spec = 2130837524;

	public static final int mtrl_card_state_list_anim = 2130837517;

	public static final int mtrl_btn_unelevated_state_list_anim = 2130837516;

	public static final int linear_indeterminate_line1_head_interpolator = 2130837511;

	public static final int fragment_slide_down = 2130837509;

	public static final int mtrl_extended_fab_state_list_animator = 2130837522;

	public static final int mtrl_extended_fab_show_motion_spec = 2130837521;

	public static final int mtrl_fab_hide_motion_spec = 2130837523;

	public static final int linear_indeterminate_line2_tail_interpolator = 2130837514;

	public static final int linear_indeterminate_line2_head_interpolator = 2130837513;

	public static final int mtrl_chip_state_list_anim = 2130837518;

	public static final int mtrl_extended_fab_change_size_motion_spec = 2130837519;
}
