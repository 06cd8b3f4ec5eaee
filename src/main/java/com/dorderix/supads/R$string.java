/*
 * Holds Android string resource IDs as int constants, one per named string, so code can fetch text
 * by a fixed number instead of by name. Every member is a public static final int set from a
 * literal, so the class keeps no state and needs no call order. Each value is a compile-time
 * constant that Java copies into any class that reads it when that class is compiled, so changing
 * a value here only reaches readers that are recompiled. Names fall under the prefixes abc_,
 * supads_, tt_ and a few without a prefix. Within each prefix the values come in runs that rise by
 * one in name order, while the file as a whole is sorted by name.
 */
package com.dorderix.supads;

/** Resource type definition r.String */
public final class R$string
{
	/**
	 * Starts a run that rises by one in name order, from 2131558822 here to 2131558860 at
	 * abc_toolbar_collapse_description. For example abc_action_bar_up_description is this value
	 * plus 1. search_menu_title, at 2131558861, continues the same run although it sits further
	 * down the file.
	 */
	public final static int abc_action_bar_home_description = 2131558822;
	public final static int abc_action_bar_up_description = 2131558823;
	public final static int abc_action_menu_overflow_description = 2131558824;
	public final static int abc_action_mode_done = 2131558825;
	public final static int abc_activity_chooser_view_see_all = 2131558826;
	public final static int abc_activitychooserview_choose_application = 2131558827;
	public final static int abc_capital_off = 2131558828;
	public final static int abc_capital_on = 2131558829;
	/**
	 * The font family names run from 2131558830 to 2131558841 in name order. body_1 and body_2
	 * differ by one, as do display_1 through display_4, which run from 2131558834 to 2131558837.
	 */
	public final static int abc_font_family_body_1_material = 2131558830;
	public final static int abc_font_family_body_2_material = 2131558831;
	public final static int abc_font_family_button_material = 2131558832;
	public final static int abc_font_family_caption_material = 2131558833;
	public final static int abc_font_family_display_1_material = 2131558834;
	public final static int abc_font_family_display_2_material = 2131558835;
	public final static int abc_font_family_display_3_material = 2131558836;
	public final static int abc_font_family_display_4_material = 2131558837;
	public final static int abc_font_family_headline_material = 2131558838;
	public final static int abc_font_family_menu_material = 2131558839;
	public final static int abc_font_family_subhead_material = 2131558840;
	public final static int abc_font_family_title_material = 2131558841;
	/**
	 * The shortcut label names run from 2131558842 (alt) to 2131558850 (sym).
	 * abc_prepend_shortcut_label follows at 2131558851, so its position in the run matches its
	 * place in name order.
	 */
	public final static int abc_menu_alt_shortcut_label = 2131558842;
	public final static int abc_menu_ctrl_shortcut_label = 2131558843;
	public final static int abc_menu_delete_shortcut_label = 2131558844;
	public final static int abc_menu_enter_shortcut_label = 2131558845;
	public final static int abc_menu_function_shortcut_label = 2131558846;
	public final static int abc_menu_meta_shortcut_label = 2131558847;
	public final static int abc_menu_shift_shortcut_label = 2131558848;
	public final static int abc_menu_space_shortcut_label = 2131558849;
	public final static int abc_menu_sym_shortcut_label = 2131558850;
	public final static int abc_prepend_shortcut_label = 2131558851;
	/**
	 * The search names take 2131558852 through 2131558857, from the hint to the voice description.
	 * The share names follow at 2131558858 and 2131558859.
	 */
	public final static int abc_search_hint = 2131558852;
	public final static int abc_searchview_description_clear = 2131558853;
	public final static int abc_searchview_description_query = 2131558854;
	public final static int abc_searchview_description_search = 2131558855;
	public final static int abc_searchview_description_submit = 2131558856;
	public final static int abc_searchview_description_voice = 2131558857;
	public final static int abc_shareactionprovider_share_with = 2131558858;
	public final static int abc_shareactionprovider_share_with_application = 2131558859;
	public final static int abc_toolbar_collapse_description = 2131558860;
	/**
	 * At 2131558613 this is the lowest value in the class, below every abc_ entry listed above it.
	 * Values therefore can't be assumed to rise with position in the file. It is also a different
	 * resource from tt_app_name (2131558682) and tt_open_app_name (2131558739).
	 */
	public final static int app_name = 2131558613;
	/**
	 * This pair, 2131558923 and 2131558924, directly follows supads_string_email_bird at
	 * 2131558922 and directly precedes tt_agg_page_close at 2131558925, even though the names sit
	 * apart in the file.
	 */
	public final static int live_in_loading = 2131558923;
	public final static int live_in_loading_failed = 2131558924;
	public final static int search_menu_title = 2131558861;
	/**
	 * Its value 2131558653 is one below supads_string_5star at 2131558654.
	 */
	public final static int status_bar_notification_info_overflow = 2131558653;
	/**
	 * This name lacks the string_ infix that the other supads_ names carry, so a search for
	 * supads_string_ won't find it. Its value 2131558743 is one below supads_string_cancel at
	 * 2131558744.
	 */
	public final static int supads_confirm_exit = 2131558743;
	/**
	 * Starts a supads_ run from 2131558654 here to supads_string_ua at 2131558678. The first tt_
	 * entry, tt_00_00, follows at 2131558679.
	 */
	public final static int supads_string_5star = 2131558654;
	public final static int supads_string_5star_please = 2131558655;
	public final static int supads_string_about = 2131558656;
	public final static int supads_string_ad_expire = 2131558657;
	/**
	 * supads_string_ad_score (2131558658) and supads_string_adscore (2131558717) differ only by an
	 * underscore but are separate resources. Picking the wrong one still compiles and silently
	 * shows other text.
	 */
	public final static int supads_string_ad_score = 2131558658;
	/**
	 * The adscore names form their own run, from 2131558717 to supads_string_adscore_need_more at
	 * 2131558722.
	 */
	public final static int supads_string_adscore = 2131558717;
	public final static int supads_string_adscore_action = 2131558718;
	public final static int supads_string_adscore_consume_content = 2131558719;
	public final static int supads_string_adscore_consume_title = 2131558720;
	public final static int supads_string_adscore_need = 2131558721;
	public final static int supads_string_adscore_need_more = 2131558722;
	public final static int supads_string_agree = 2131558659;
	/**
	 * Starts the longest supads_ run, rising by one in name order from 2131558865 here to
	 * supads_string_you_are_vip at 2131558919. The account, login, payment, price and VIP names
	 * all fall inside it. This entry is a separate resource from supads_string_pp (2131558673) and
	 * supads_string_ua (2131558678).
	 */
	public final static int supads_string_agree_pp_ua = 2131558865;
	public final static int supads_string_are_you_sure_delete_account = 2131558866;
	public final static int supads_string_bird_copyright = 2131558920;
	public final static int supads_string_bird_slogan = 2131558921;
	public final static int supads_string_cancel = 2131558744;
	public final static int supads_string_comment = 2131558660;
	public final static int supads_string_confirm = 2131558724;
	public final static int supads_string_confirm_payment = 2131558867;
	public final static int supads_string_del_account = 2131558868;
	public final static int supads_string_detail_and_price_is = 2131558869;
	public final static int supads_string_disagree = 2131558661;
	public final static int supads_string_disconnected = 2131558725;
	public final static int supads_string_dots_copyright = 2131558745;
	public final static int supads_string_dots_slogan = 2131558746;
	public final static int supads_string_email_bird = 2131558922;
	public final static int supads_string_email_dots = 2131558747;
	public final static int supads_string_email_f2b = 2131558662;
	public final static int supads_string_email_niuniu = 2131558748;
	public final static int supads_string_email_noya = 2131558862;
	public final static int supads_string_email_rain = 2131558663;
	public final static int supads_string_email_show = 2131558729;
	public final static int supads_string_email_snowy = 2131558819;
	public final static int supads_string_enjoy = 2131558870;
	public final static int supads_string_f2b_copyright = 2131558664;
	public final static int supads_string_f2b_slogan = 2131558665;
	public final static int supads_string_feedback = 2131558666;
	public final static int supads_string_feedback_commit = 2131558667;
	public final static int supads_string_feedback_empty = 2131558668;
	public final static int supads_string_feedback_failed = 2131558669;
	public final static int supads_string_feedback_hint_contact = 2131558670;
	public final static int supads_string_feedback_hint_content = 2131558671;
	public final static int supads_string_feedback_succeed = 2131558672;
	public final static int supads_string_get_sms = 2131558871;
	public final static int supads_string_id_is = 2131558872;
	public final static int supads_string_input_mobile = 2131558873;
	public final static int supads_string_input_sms = 2131558874;
	public final static int supads_string_life_vip = 2131558875;
	public final static int supads_string_login = 2131558876;
	public final static int supads_string_login_space = 2131558877;
	public final static int supads_string_logout = 2131558878;
	public final static int supads_string_market_price_is = 2131558879;
	/**
	 * The three market price levels are consecutive, 2131558880 to 2131558882. This matches how
	 * the unprefixed price levels below take 2131558900 to 2131558902.
	 */
	public final static int supads_string_market_price_lv0 = 2131558880;
	public final static int supads_string_market_price_lv1 = 2131558881;
	public final static int supads_string_market_price_lv2 = 2131558882;
	public final static int supads_string_mobile_login = 2131558883;
	public final static int supads_string_month_vip = 2131558884;
	public final static int supads_string_my_account = 2131558885;
	public final static int supads_string_my_vip = 2131558886;
	public final static int supads_string_niuniu_copyright = 2131558749;
	public final static int supads_string_niuniu_slogan = 2131558750;
	public final static int supads_string_no_vip = 2131558887;
	public final static int supads_string_noya_copyright = 2131558863;
	public final static int supads_string_noya_slogan = 2131558864;
	public final static int supads_string_open_vip = 2131558888;
	public final static int supads_string_pay_amount = 2131558889;
	public final static int supads_string_pay_detail = 2131558890;
	public final static int supads_string_pay_mode = 2131558891;
	public final static int supads_string_pay_now = 2131558892;
	public final static int supads_string_pay_right_now = 2131558893;
	public final static int supads_string_payment = 2131558894;
	public final static int supads_string_payment_succeed = 2131558895;
	/**
	 * These three permission names take 2131558806 to 2131558808. They sit between the tt_dislike
	 * run, which ends at 2131558805, and tt_click_replay at 2131558809.
	 */
	public final static int supads_string_permission = 2131558806;
	public final static int supads_string_permission_header = 2131558807;
	public final static int supads_string_permission_list = 2131558808;
	public final static int supads_string_personalize_ad = 2131558896;
	public final static int supads_string_personalize_setting = 2131558897;
	public final static int supads_string_personalize_summary = 2131558898;
	public final static int supads_string_pp = 2131558673;
	public final static int supads_string_price_is = 2131558899;
	/**
	 * Level 0 is at 2131558900, so level 2 is 2131558900 + 2 = 2131558902. The names, not this
	 * arithmetic, are what tie each constant to its text.
	 */
	public final static int supads_string_price_lv0 = 2131558900;
	public final static int supads_string_price_lv1 = 2131558901;
	public final static int supads_string_price_lv2 = 2131558902;
	public final static int supads_string_quick_login = 2131558903;
	public final static int supads_string_rain_copyright = 2131558674;
	public final static int supads_string_rain_slogan = 2131558675;
	public final static int supads_string_real_name = 2131558904;
	public final static int supads_string_recommend = 2131558905;
	public final static int supads_string_refuse = 2131558906;
	public final static int supads_string_renewal_confirm = 2131558907;
	public final static int supads_string_select_payment_method = 2131558908;
	public final static int supads_string_show_copyright = 2131558730;
	public final static int supads_string_show_slogan = 2131558731;
	public final static int supads_string_sms = 2131558909;
	public final static int supads_string_snowy_copyright = 2131558820;
	public final static int supads_string_snowy_slogan = 2131558821;
	/**
	 * The doubled string_ in this name is part of the identifier and must be used as written. Its
	 * value is 2131558910.
	 */
	public final static int supads_string_string_long = 2131558910;
	public final static int supads_string_thank_use = 2131558676;
	public final static int supads_string_tips = 2131558677;
	public final static int supads_string_ua = 2131558678;
	public final static int supads_string_vip_account_is = 2131558912;
	public final static int supads_string_vip_expired_is = 2131558913;
	public final static int supads_string_vip_package = 2131558914;
	public final static int supads_string_vip_right = 2131558915;
	public final static int supads_string_wx_pay = 2131558916;
	public final static int supads_string_year_vip = 2131558917;
	public final static int supads_string_you_are_lifelong_vip = 2131558918;
	public final static int supads_string_you_are_vip = 2131558919;
	/**
	 * Starts a tt_ run from 2131558679 to tt_will_play at 2131558716. The run follows
	 * supads_string_ua at 2131558678.
	 */
	public final static int tt_00_00 = 2131558679;
	public final static int tt_ad = 2131558680;
	public final static int tt_ad_logo_txt = 2131558681;
	/**
	 * Starts a tt_ run that rises in name order from 2131558925 here to
	 * tt_text_privacy_development at 2131558970.
	 */
	public final static int tt_agg_page_close = 2131558925;
	public final static int tt_app_name = 2131558682;
	/**
	 * tt_app_privacy_dialog_title (2131558732), the three tt_common_download names (2131558733 to
	 * 2131558735) and the six tt_open_ names (2131558736 to 2131558741) form one short run.
	 * tt_video_dial_replay closes it at 2131558742.
	 */
	public final static int tt_app_privacy_dialog_title = 2131558732;
	/**
	 * The tt_appdownloader names rise by one in name order from 2131558751 here to
	 * tt_appdownloader_wifi_required_title at 2131558799.
	 */
	public final static int tt_appdownloader_button_cancel_download = 2131558751;
	public final static int tt_appdownloader_button_queue_for_wifi = 2131558752;
	public final static int tt_appdownloader_button_start_now = 2131558753;
	public final static int tt_appdownloader_download_percent = 2131558754;
	public final static int tt_appdownloader_download_remaining = 2131558755;
	public final static int tt_appdownloader_download_unknown_title = 2131558756;
	public final static int tt_appdownloader_duration_hours = 2131558757;
	public final static int tt_appdownloader_duration_minutes = 2131558758;
	public final static int tt_appdownloader_duration_seconds = 2131558759;
	public final static int tt_appdownloader_jump_unknown_source = 2131558760;
	/**
	 * The downloader's cancel and ok labels (2131558761 and 2131558763) are different resources
	 * from tt_label_cancel and tt_label_ok (2131558693 and 2131558694). They also differ from
	 * tt_mediation_label_cancel and tt_mediation_label_ok (2131558977 and 2131558978).
	 */
	public final static int tt_appdownloader_label_cancel = 2131558761;
	public final static int tt_appdownloader_label_cancel_directly = 2131558762;
	public final static int tt_appdownloader_label_ok = 2131558763;
	public final static int tt_appdownloader_label_reserve_wifi = 2131558764;
	public final static int tt_appdownloader_notification_download = 2131558765;
	public final static int tt_appdownloader_notification_download_complete_open = 2131558766;
	public final static int tt_appdownloader_notification_download_complete_with_install = 2131558767;
	public final static int tt_appdownloader_notification_download_complete_without_install = 2131558768;
	public final static int tt_appdownloader_notification_download_continue = 2131558769;
	public final static int tt_appdownloader_notification_download_delete = 2131558770;
	public final static int tt_appdownloader_notification_download_failed = 2131558771;
	public final static int tt_appdownloader_notification_download_install = 2131558772;
	public final static int tt_appdownloader_notification_download_open = 2131558773;
	public final static int tt_appdownloader_notification_download_pause = 2131558774;
	public final static int tt_appdownloader_notification_download_restart = 2131558775;
	public final static int tt_appdownloader_notification_download_resume = 2131558776;
	public final static int tt_appdownloader_notification_download_space_failed = 2131558777;
	public final static int tt_appdownloader_notification_download_waiting_net = 2131558778;
	public final static int tt_appdownloader_notification_download_waiting_wifi = 2131558779;
	public final static int tt_appdownloader_notification_downloading = 2131558780;
	public final static int tt_appdownloader_notification_install_finished_open = 2131558781;
	public final static int tt_appdownloader_notification_insufficient_space_error = 2131558782;
	public final static int tt_appdownloader_notification_need_wifi_for_size = 2131558783;
	public final static int tt_appdownloader_notification_no_internet_error = 2131558784;
	public final static int tt_appdownloader_notification_no_wifi_and_in_net = 2131558785;
	public final static int tt_appdownloader_notification_paused_in_background = 2131558786;
	public final static int tt_appdownloader_notification_pausing = 2131558787;
	public final static int tt_appdownloader_notification_prepare = 2131558788;
	public final static int tt_appdownloader_notification_request_btn_no = 2131558789;
	public final static int tt_appdownloader_notification_request_btn_yes = 2131558790;
	public final static int tt_appdownloader_notification_request_message = 2131558791;
	public final static int tt_appdownloader_notification_request_title = 2131558792;
	public final static int tt_appdownloader_notification_waiting_download_complete_handler = 2131558793;
	public final static int tt_appdownloader_resume_in_wifi = 2131558794;
	public final static int tt_appdownloader_tip = 2131558795;
	public final static int tt_appdownloader_wifi_recommended_body = 2131558796;
	public final static int tt_appdownloader_wifi_recommended_title = 2131558797;
	public final static int tt_appdownloader_wifi_required_body = 2131558798;
	public final static int tt_appdownloader_wifi_required_title = 2131558799;
	public final static int tt_application_detail = 2131558926;
	public final static int tt_auto_play_cancel_text = 2131558683;
	/**
	 * tt_cancel (2131558684), tt_common_download_cancel (2131558735) and supads_string_cancel
	 * (2131558744) share a similar name, but each is its own resource.
	 */
	public final static int tt_cancel = 2131558684;
	public final static int tt_change_other = 2131558927;
	public final static int tt_click_replay = 2131558809;
	public final static int tt_comment_num = 2131558685;
	public final static int tt_comment_num_backup = 2131558686;
	public final static int tt_comment_score = 2131558687;
	public final static int tt_common_download_app_detail = 2131558733;
	public final static int tt_common_download_app_privacy = 2131558734;
	public final static int tt_common_download_cancel = 2131558735;
	public final static int tt_confirm_download = 2131558688;
	public final static int tt_confirm_download_have_app_name = 2131558689;
	/**
	 * The tt_dislike names after the header pair take 2131558800 to 2131558805. The two header
	 * names sit in the earlier run, at 2131558690 and 2131558691.
	 */
	public final static int tt_dislike_comment_hint = 2131558800;
	public final static int tt_dislike_feedback_repeat = 2131558801;
	public final static int tt_dislike_feedback_success = 2131558802;
	public final static int tt_dislike_header_tv_back = 2131558690;
	public final static int tt_dislike_header_tv_title = 2131558691;
	public final static int tt_dislike_other_suggest = 2131558803;
	public final static int tt_dislike_other_suggest_out = 2131558804;
	public final static int tt_dislike_submit = 2131558805;
	/**
	 * tt_download (2131558810) through tt_splash_click_bar_text (2131558818) form a short run. It
	 * is broken by name order, since tt_quit and the splash backup names fall inside it.
	 */
	public final static int tt_download = 2131558810;
	public final static int tt_download_finish = 2131558811;
	public final static int tt_ecomm_page_reward_acquire = 2131558928;
	public final static int tt_ecomm_page_reward_slide_tip = 2131558929;
	public final static int tt_ecomm_page_reward_tip = 2131558930;
	public final static int tt_ensure_exit = 2131558931;
	public final static int tt_feedback = 2131558812;
	/**
	 * tt_full_screen_skip_tx (2131558692), tt_reward_screen_skip_tx (2131558702) and
	 * tt_splash_skip_tv_text (2131558703) are distinct resources. So is
	 * tt_reward_full_skip_count_down (2131558950).
	 */
	public final static int tt_full_screen_skip_tx = 2131558692;
	public final static int tt_image_download_apk = 2131558813;
	public final static int tt_install = 2131558814;
	public final static int tt_label_cancel = 2131558693;
	public final static int tt_label_ok = 2131558694;
	public final static int tt_live_back_btn = 2131558932;
	public final static int tt_live_fans_text = 2131558933;
	public final static int tt_live_feed_btn = 2131558934;
	public final static int tt_live_feed_logo = 2131558935;
	public final static int tt_live_finish = 2131558936;
	public final static int tt_live_full_reward_btn = 2131558937;
	public final static int tt_live_loading_btn = 2131558938;
	public final static int tt_live_loading_text = 2131558939;
	public final static int tt_live_watch_text = 2131558940;
	/**
	 * The two logo names differ only in their suffix and are adjacent values, 2131558941 and
	 * 2131558942.
	 */
	public final static int tt_logo_cn = 2131558941;
	public final static int tt_logo_en = 2131558942;
	/**
	 * The tt_mediation names form the highest run in the class, from 2131558971 here to
	 * 2131558982. 2131558982 is the largest value the class holds.
	 */
	public final static int tt_mediation_format_adapter_name = 2131558971;
	public final static int tt_mediation_format_error_msg = 2131558972;
	public final static int tt_mediation_format_no_ad_error_msg = 2131558973;
	public final static int tt_mediation_format_setting_error_msg = 2131558974;
	public final static int tt_mediation_format_show_success_msg = 2131558975;
	public final static int tt_mediation_format_success_msg = 2131558976;
	public final static int tt_mediation_label_cancel = 2131558977;
	public final static int tt_mediation_label_ok = 2131558978;
	public final static int tt_mediation_permission_denied = 2131558979;
	/**
	 * These three mediation permission descriptions (2131558980 to 2131558982) parallel
	 * tt_request_permission_descript_* further down (2131558698 to 2131558700). The names differ
	 * only by the mediation infix.
	 */
	public final static int tt_mediation_request_permission_descript_external_storage = 2131558980;
	public final static int tt_mediation_request_permission_descript_location = 2131558981;
	public final static int tt_mediation_request_permission_descript_read_phone_state = 2131558982;
	public final static int tt_no_network = 2131558695;
	public final static int tt_open_app_detail_developer = 2131558736;
	public final static int tt_open_app_detail_privacy = 2131558737;
	public final static int tt_open_app_detail_privacy_list = 2131558738;
	public final static int tt_open_app_name = 2131558739;
	public final static int tt_open_app_version = 2131558740;
	public final static int tt_open_landing_page_app_name = 2131558741;
	/**
	 * tt_permission_denied (2131558696) and tt_mediation_permission_denied (2131558979) are
	 * separate resources. tt_permission_list (2131558943) is unrelated to
	 * supads_string_permission_list (2131558808).
	 */
	public final static int tt_permission_denied = 2131558696;
	public final static int tt_permission_list = 2131558943;
	public final static int tt_privacy_back = 2131558944;
	public final static int tt_privacy_policy = 2131558945;
	public final static int tt_privacy_start_download = 2131558946;
	public final static int tt_quit = 2131558815;
	public final static int tt_request_permission_descript_external_storage = 2131558698;
	public final static int tt_request_permission_descript_location = 2131558699;
	public final static int tt_request_permission_descript_read_phone_state = 2131558700;
	public final static int tt_retain_tips_message = 2131558947;
	/**
	 * The reward names are split across runs. tt_reward_feedback and tt_reward_screen_skip_tx sit
	 * at 2131558701 and 2131558702, while the remaining tt_reward_ names lie between 2131558948
	 * and 2131558957.
	 */
	public final static int tt_reward_auto_jump_live = 2131558948;
	public final static int tt_reward_empty = 2131558949;
	public final static int tt_reward_feedback = 2131558701;
	public final static int tt_reward_full_skip_count_down = 2131558950;
	public final static int tt_reward_live_dialog_btn_text = 2131558951;
	public final static int tt_reward_live_dialog_cancel_count_down_text = 2131558952;
	public final static int tt_reward_live_dialog_cancel_text = 2131558953;
	public final static int tt_reward_live_grant = 2131558954;
	public final static int tt_reward_screen_skip_tx = 2131558702;
	public final static int tt_reward_slip_up_lp_tip = 2131558955;
	public final static int tt_reward_slip_up_tip = 2131558956;
	public final static int tt_reward_slip_up_tip2 = 2131558957;
	public final static int tt_slide_up_3d = 2131558958;
	public final static int tt_splash_backup_ad_btn = 2131558816;
	public final static int tt_splash_backup_ad_title = 2131558817;
	public final static int tt_splash_brush_mask_hint = 2131558959;
	public final static int tt_splash_brush_mask_title = 2131558960;
	public final static int tt_splash_click_bar_text = 2131558818;
	/**
	 * The rock and wriggle names take 2131558962 to 2131558968. The style_17 variant at 2131558968
	 * is a separate resource from tt_splash_wriggle_top_text at 2131558967.
	 */
	public final static int tt_splash_default_click_shake = 2131558961;
	public final static int tt_splash_rock_desc = 2131558962;
	public final static int tt_splash_rock_text = 2131558963;
	public final static int tt_splash_rock_top = 2131558964;
	public final static int tt_splash_rock_top_text = 2131558965;
	public final static int tt_splash_skip_tv_text = 2131558703;
	public final static int tt_splash_wriggle_text = 2131558966;
	public final static int tt_splash_wriggle_top_text = 2131558967;
	public final static int tt_splash_wriggle_top_text_style_17 = 2131558968;
	public final static int tt_text_privacy_app_version = 2131558969;
	public final static int tt_text_privacy_development = 2131558970;
	public final static int tt_tip = 2131558704;
	public final static int tt_unlike = 2131558705;
	/**
	 * These three names differ only in their suffix, including its letter case (M and MB). They
	 * map to 2131558706, 2131558707 and 2131558708, so each must be spelled exactly.
	 */
	public final static int tt_video_bytesize = 2131558706;
	public final static int tt_video_bytesize_M = 2131558707;
	public final static int tt_video_bytesize_MB = 2131558708;
	public final static int tt_video_continue_play = 2131558709;
	public final static int tt_video_dial_phone = 2131558710;
	/**
	 * It sits next to tt_video_dial_phone (2131558710) in the file but has the value 2131558742.
	 * Nearby names need not have nearby values.
	 */
	public final static int tt_video_dial_replay = 2131558742;
	public final static int tt_video_download_apk = 2131558711;
	public final static int tt_video_mobile_go_detail = 2131558712;
	public final static int tt_video_retry_des_txt = 2131558713;
	public final static int tt_video_without_wifi_tips = 2131558714;
	public final static int tt_web_title_default = 2131558715;
	/**
	 * Its value 2131558716 ends the tt_ run that starts at tt_00_00 (2131558679).
	 * supads_string_adscore follows at 2131558717.
	 */
	public final static int tt_will_play = 2131558716;
}
