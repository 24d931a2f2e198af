package kr.co.talvenix.runners.baidu;

/**
 * Holds resource identifier constants. This section lists the view identifiers
 * from webview_fail_view through the yx_xlistview_header_time entries.
 */
public final class R {

	public static final class id {

		public static final int webview_fail_view = 0x7f090232;

		public static final int webview_loading_text = 0x7f0902b4;

		public static final int worklayout = 0x7f0902bb;

		public static final int yodo1_community_dialog_wait_parentview = 0x7f090282;

		public static final int yodo1_community_dialog_wait_progressbar = 0x7f090283;

		public static final int yx_add_topic = 0x7f09032b;

		public static final int yx_all_ranking_data = 0x7f090368;

		public static final int yx_all_ranking_title = 0x7f090367;

		public static final int yx_back = 0x7f0902c0;

		public static final int yx_btn1 = 0x7f0903d1;

		public static final int yx_btn2 = 0x7f0903d4;

		public static final int yx_btn3 = 0x7f0903d7;

		public static final int yx_btn4 = 0x7f0903da;

		public static final int yx_btn5 = 0x7f0903dd;

		public static final int yx_btn_friends_add = 0x7f09028b;

		public static final int yx_btn_friends_change = 0x7f09028a;

		public static final int yx_btn_icon = 0x7f090261;

		public static final int yx_btn_text = 0x7f090262;

		public static final int yx_check1 = 0x7f0903d3;

		public static final int yx_check2 = 0x7f0903d6;

		public static final int yx_check3 = 0x7f0903d9;

		public static final int yx_check4 = 0x7f0903dc;

		public static final int yx_check5 = 0x7f0903df;

		public static final int yx_comment_in = 0x7f0903f1;

		public static final int yx_comment_reply = 0x7f090274;

		public static final int yx_comment_send = 0x7f0903f4;

		public static final int yx_comment_speak = 0x7f0903f2;

		public static final int yx_comment_text = 0x7f0903f3;

		public static final int yx_comment_time = 0x7f09026f;

		public static final int yx_commentedit_edit = 0x7f090265;

		public static final int yx_commentedit_record = 0x7f090267;

		public static final int yx_commentedit_text = 0x7f090266;

		public static final int yx_commentedit_title_left = 0x7f09026a;

		public static final int yx_commentedit_title_middle = 0x7f09026b;

		public static final int yx_commentedit_title_right = 0x7f09026c;

		public static final int yx_commentedit_voice = 0x7f090263;

		public static final int yx_commentedit_voice_text = 0x7f090264;

		public static final int yx_commentlist_nickname = 0x7f09026e;

		public static final int yx_commentlist_profile = 0x7f09026d;

		public static final int yx_commentlist_topic_text = 0x7f090272;

		public static final int yx_commentlist_voice = 0x7f090270;

		public static final int yx_commentlist_voice_text = 0x7f090271;

		public static final int yx_contact_content = 0x7f0902ac;

		public static final int yx_contact_name = 0x7f0902b0;

		public static final int yx_contact_send = 0x7f0902ae;

		public static final int yx_contact_tel = 0x7f0902af;

		public static final int yx_contact_title = 0x7f0902b1;

		public static final int yx_default_profile_1 = 0x7f09038f;

		public static final int yx_default_profile_2 = 0x7f090390;

		public static final int yx_default_profile_3 = 0x7f090391;

		public static final int yx_default_profile_4 = 0x7f090392;

		public static final int yx_delete = 0x7f090279;

		public static final int yx_desc = 0x7f0903ed;

		public static final int yx_detail_floor = 0x7f0903a0;

		public static final int yx_detail_louzhu = 0x7f09039e;

		public static final int yx_detail_notitle = 0x7f09039c;

		public static final int yx_detail_time = 0x7f09039f;

		public static final int yx_detail_username = 0x7f09039d;

		public static final int yx_digit_0 = 0x7f090357;

		public static final int yx_digit_1 = 0x7f090356;

		public static final int yx_digit_2 = 0x7f090355;

		public static final int yx_digit_3 = 0x7f090353;

		public static final int yx_digit_4 = 0x7f090352;

		public static final int yx_digit_5 = 0x7f090351;

		public static final int yx_digit_6 = 0x7f09034f;

		public static final int yx_digit_7 = 0x7f09034e;

		public static final int yx_digit_8 = 0x7f09034d;

		public static final int yx_down = 0x7f0903ef;

		public static final int yx_download_area = 0x7f0902e0;

		public static final int yx_edit_topic = 0x7f09032c;

		public static final int yx_fgx = 0x7f0902ad;

		public static final int yx_footer_progressBar = 0x7f090285;

		public static final int yx_footer_tips = 0x7f090286;

		public static final int yx_friend_base_info_left = 0x7f09031a;

		public static final int yx_friend_base_info_right = 0x7f090320;

		public static final int yx_friend_check_left = 0x7f09031b;

		public static final int yx_friend_check_right = 0x7f090321;

		public static final int yx_friend_list_item_left = 0x7f090318;

		public static final int yx_friend_list_item_right = 0x7f09031e;

		public static final int yx_friend_nickname_left = 0x7f09031c;

		public static final int yx_friend_nickname_right = 0x7f090322;

		public static final int yx_friend_profile_left = 0x7f090319;

		public static final int yx_friend_profile_right = 0x7f09031f;

		public static final int yx_friend_score_left = 0x7f09031d;

		public static final int yx_friend_score_right = 0x7f090323;

		public static final int yx_friends_list = 0x7f090316;

		public static final int yx_game_list = 0x7f0902de;

		public static final int yx_getluck_list_checkbox = 0x7f09028c;

		public static final int yx_getluck_list_nickname = 0x7f09028e;

		public static final int yx_getluck_list_profile = 0x7f09028d;

		public static final int yx_getluck_list_score = 0x7f09028f;

		public static final int yx_getluck_title_middle = 0x7f090291;

		public static final int yx_head_topic_comment_count = 0x7f0902a1;

		public static final int yx_head_topic_label = 0x7f09029a;

		public static final int yx_head_topic_nickname = 0x7f09029b;

		public static final int yx_head_topic_profile = 0x7f090299;

		public static final int yx_head_topic_screen_shot = 0x7f0902a0;

		public static final int yx_head_topic_text = 0x7f09029f;

		public static final int yx_head_topic_voice = 0x7f09029d;

		public static final int yx_head_topic_voice_or_text = 0x7f09029c;

		public static final int yx_head_topic_voice_text = 0x7f09029e;

		public static final int yx_home_head_topic = 0x7f090292;

		public static final int yx_home_more_game = 0x7f090297;

		public static final int yx_home_title_icon_edit = 0x7f0902e6;

		public static final int yx_home_title_icon_msg_hint = 0x7f0902a6;

		public static final int yx_home_title_left = 0x7f090290;

		public static final int yx_home_title_message = 0x7f0902a5;

		public static final int yx_home_title_middle = 0x7f0902a2;

		public static final int yx_home_title_refresh = 0x7f0902a4;

		public static final int yx_home_title_right = 0x7f0902e5;

		public static final int yx_icon = 0x7f0903e9;

		public static final int yx_index_head_line = 0x7f090298;

		public static final int yx_index_linear = 0x7f0902a7;

		public static final int yx_indicator_container = 0x7f090293;

		public static final int yx_iv1 = 0x7f0903ea;

		public static final int yx_iv2 = 0x7f0903eb;

		public static final int yx_iv3 = 0x7f0903ec;

		public static final int yx_loading = 0x7f09038a;

		public static final int yx_login_left = 0x7f0902d3;

		public static final int yx_login_middle = 0x7f0902c1;

		public static final int yx_luyin = 0x7f0903c9;

		public static final int yx_luyin_layout = 0x7f0903c8;

		public static final int yx_luyin_txt = 0x7f0903ca;

		public static final int yx_main_content = 0x7f0902dd;

		public static final int yx_main_tab_and_content = 0x7f0902dc;

		public static final int yx_main_tab_content_container = 0x7f0902a8;

		public static final int yx_main_tabs = 0x7f0902d5;

		public static final int yx_main_title = 0x7f0902db;

		public static final int yx_main_view_game = 0x7f090295;

		public static final int yx_moregame_title_middle = 0x7f0902e4;

		public static final int yx_msg_center_grid = 0x7f0902e7;

		public static final int yx_msg_center_item_container = 0x7f0902e8;

		public static final int yx_msg_center_number = 0x7f0902ea;

		public static final int yx_msg_center_title = 0x7f0902e9;

		public static final int yx_msgcenter_title_left = 0x7f0902eb;

		public static final int yx_msglist_list = 0x7f0902ed;

		public static final int yx_msglist_title_left = 0x7f090314;

		public static final int yx_msglist_title_text = 0x7f090315;

		public static final int yx_my_add_friends = 0x7f090375;

		public static final int yx_my_invitation_friends = 0x7f090374;

		public static final int yx_my_joined_topic_list = 0x7f090327;

		public static final int yx_my_ranking_data = 0x7f09036c;

		public static final int yx_my_ranking_jifen = 0x7f09036d;

		public static final int yx_my_ranking_title = 0x7f09036b;

		public static final int yx_my_sapce_toast_close = 0x7f090339;

		public static final int yx_my_screen_shot = 0x7f090389;

		public static final int yx_my_space_base_info = 0x7f09032d;

		public static final int yx_my_space_bind_text = 0x7f090331;

		public static final int yx_my_space_change = 0x7f090333;

		public static final int yx_my_space_edit_nickname = 0x7f090332;

		public static final int yx_my_space_my_friend = 0x7f090336;

		public static final int yx_my_space_my_replid_topic = 0x7f090330;

		public static final int yx_my_space_my_topic = 0x7f090335;

		public static final int yx_my_space_nickname = 0x7f09032f;

		public static final int yx_my_space_profile = 0x7f09032e;

		public static final int yx_my_space_toast = 0x7f090334;

		public static final int yx_my_spcace_toast_layout = 0x7f090338;

		public static final int yx_my_topic = 0x7f09032a;

		public static final int yx_name = 0x7f0903cf;

		public static final int yx_net_error = 0x7f0902b3;

		public static final int yx_noticelist_new = 0x7f0902f0;

		public static final int yx_noticelist_profile = 0x7f0902ee;

		public static final int yx_noticelist_text = 0x7f0902f2;

		public static final int yx_noticelist_time = 0x7f0902f1;

		public static final int yx_noticelist_title = 0x7f0902ef;

		public static final int yx_notify_detail_content = 0x7f0902f3;

		public static final int yx_notify_detail_time = 0x7f0902f4;

		public static final int yx_other_space_baidu_username = 0x7f09033e;

		public static final int yx_other_space_base_info = 0x7f09033b;

		public static final int yx_other_space_be_friend = 0x7f090341;

		public static final int yx_other_space_be_friend_txt = 0x7f090343;

		public static final int yx_other_space_chat = 0x7f09033f;

		public static final int yx_other_space_my_topic = 0x7f090340;

		public static final int yx_other_space_nickname = 0x7f09033d;

		public static final int yx_other_space_profile = 0x7f09033c;

		public static final int yx_otherspace_title_middle = 0x7f090344;

		public static final int yx_partake_label = 0x7f090325;

		public static final int yx_partake_time = 0x7f090326;

		public static final int yx_partake_type = 0x7f090324;

		public static final int yx_pic_bg = 0x7f0903a3;

		public static final int yx_pic_change_verifycode = 0x7f0903bf;

		public static final int yx_pic_del = 0x7f0903a4;

		public static final int yx_pic_layout = 0x7f0903a2;

		public static final int yx_pic_selcet = 0x7f09035d;

		public static final int yx_pic_verifycode = 0x7f0903bc;

		public static final int yx_pic_verifycodeImg = 0x7f0903be;

		public static final int yx_pic_verifycode_edittext = 0x7f0903bd;

		public static final int yx_pic_windows = 0x7f090399;

		public static final int yx_player_count = 0x7f0902a3;

		public static final int yx_post_tieba_bottom = 0x7f09035a;

		public static final int yx_post_tieba_content = 0x7f090359;

		public static final int yx_post_tieba_left = 0x7f090360;

		public static final int yx_post_tieba_right = 0x7f090362;

		public static final int yx_post_tieba_title_text = 0x7f090358;

		public static final int yx_private_letter_bottom = 0x7f0902ff;

		public static final int yx_private_letter_in = 0x7f090300;

		public static final int yx_private_letter_list = 0x7f090305;

		public static final int yx_private_letter_picture = 0x7f090301;

		public static final int yx_private_letter_send = 0x7f090303;

		public static final int yx_private_letter_speak = 0x7f090302;

		public static final int yx_private_letter_text = 0x7f090304;

		public static final int yx_private_letterdetail_chatcontent = 0x7f09030a;

		public static final int yx_private_letterdetail_content = 0x7f090308;

		public static final int yx_private_letterdetail_picbackgroud = 0x7f09030b;

		public static final int yx_private_letterdetail_picture = 0x7f09030c;

		public static final int yx_private_letterdetail_sendtime = 0x7f090306;

		public static final int yx_private_letterdetail_userhead = 0x7f090307;

		public static final int yx_private_letterdetail_voice_text = 0x7f090309;

		public static final int yx_private_parent = 0x7f0902fe;

		public static final int yx_privatelist_new = 0x7f0902fc;

		public static final int yx_privatemsg_mid = 0x7f0902f7;

		public static final int yx_privatemsglist_nickname = 0x7f0902f8;

		public static final int yx_privatemsglist_picture = 0x7f0902fb;

		public static final int yx_privatemsglist_profile = 0x7f0902f6;

		public static final int yx_privatemsglist_text = 0x7f0902f9;

		public static final int yx_privatemsglist_time = 0x7f0902fd;

		public static final int yx_privatemsglist_voice_button = 0x7f0902fa;

		public static final int yx_privatemsglist_voice_text = 0x7f090363;

		public static final int yx_progressbar = 0x7f0902b2;

		public static final int yx_random_player_list = 0x7f090289;

		public static final int yx_rankingslist_all = 0x7f090378;

		public static final int yx_rankingslist_all_list = 0x7f090365;

		public static final int yx_rankingslist_alllist = 0x7f090366;

		public static final int yx_rankingslist_content = 0x7f09036e;

		public static final int yx_rankingslist_friend = 0x7f090377;

		public static final int yx_rankingslist_friendlist = 0x7f09036a;

		public static final int yx_rankingslist_index = 0x7f09036f;

		public static final int yx_rankingslist_my_friends_list = 0x7f090369;

		public static final int yx_rankingslist_nickname = 0x7f090371;

		public static final int yx_rankingslist_profile = 0x7f090370;

		public static final int yx_rankingslist_score = 0x7f090372;

		public static final int yx_rankingslist_title_middle = 0x7f090376;

		public static final int yx_rec_game_desc = 0x7f0902e3;

		public static final int yx_rec_game_download = 0x7f0902e1;

		public static final int yx_rec_game_grid = 0x7f090337;

		public static final int yx_rec_game_icon = 0x7f0902df;

		public static final int yx_rec_game_item_left = 0x7f09037a;

		public static final int yx_rec_game_item_right = 0x7f09037b;

		public static final int yx_rec_game_name = 0x7f0902e2;

		public static final int yx_rec_game_tag = 0x7f090379;

		public static final int yx_rec_games = 0x7f090296;

		public static final int yx_rec_tieba_info = 0x7f09037d;

		public static final int yx_rec_tieba_screen_shot = 0x7f09037c;

		public static final int yx_rec_tieba_text = 0x7f09037f;

		public static final int yx_rec_tieba_voice_or_text = 0x7f09037e;

		public static final int yx_rec_topic_info = 0x7f090382;

		public static final int yx_rec_topic_label = 0x7f090381;

		public static final int yx_rec_topic_list = 0x7f090294;

		public static final int yx_rec_topic_profile = 0x7f090383;

		public static final int yx_rec_topic_screen_shot = 0x7f090380;

		public static final int yx_rec_topic_text = 0x7f090385;

		public static final int yx_rec_topic_voice_container = 0x7f090386;

		public static final int yx_rec_topic_voice_or_text = 0x7f090384;

		public static final int yx_rec_topic_voice_text = 0x7f090388;

		public static final int yx_record_sy = 0x7f090269;

		public static final int yx_record_sy_content = 0x7f090268;

		public static final int yx_screenshot_back = 0x7f09038b;

		public static final int yx_screenshot_save = 0x7f09038c;

		public static final int yx_screenshot_smail = 0x7f09038d;

		public static final int yx_semi_0 = 0x7f090354;

		public static final int yx_semi_1 = 0x7f090350;

		public static final int yx_set_profile_btn_left = 0x7f09034b;

		public static final int yx_set_profile_btn_right = 0x7f09034c;

		public static final int yx_set_profile_text = 0x7f09038e;

		public static final int yx_shortmsglist_new = 0x7f090311;

		public static final int yx_shortmsglist_newtime = 0x7f090310;

		public static final int yx_shortmsglist_nickname = 0x7f09030f;

		public static final int yx_shortmsglist_profile = 0x7f09030e;

		public static final int yx_shortmsglist_text = 0x7f090313;

		public static final int yx_shortmsglist_time = 0x7f090312;

		public static final int yx_ta_topic_delete_list = 0x7f090329;

		public static final int yx_ta_topic_list = 0x7f090328;

		public static final int yx_ta_topic_my_list = 0x7f090393;

		public static final int yx_tab_index = 0x7f0902d6;

		public static final int yx_tab_me = 0x7f0902da;

		public static final int yx_tab_rank = 0x7f0902d8;

		public static final int yx_tab_tieba = 0x7f0902d9;

		public static final int yx_tab_topic = 0x7f0902d7;

		public static final int yx_tabcontent = 0x7f0902a9;

		public static final int yx_tabs = 0x7f0902aa;

		public static final int yx_tag_cancel = 0x7f0903ce;

		public static final int yx_tag_change = 0x7f0903d0;

		public static final int yx_tag_txt = 0x7f0903c4;

		public static final int yx_tag_voice = 0x7f0903cb;

		public static final int yx_teiba_detail_abstract = 0x7f0903a1;

		public static final int yx_tel_button = 0x7f090317;

		public static final int yx_tieba_abstract_text = 0x7f0903a9;

		public static final int yx_tieba_answer = 0x7f090398;

		public static final int yx_tieba_detail_left = 0x7f0903a5;

		public static final int yx_tieba_detail_list = 0x7f09039a;

		public static final int yx_tieba_detail_title = 0x7f09039b;

		public static final int yx_tieba_good = 0x7f0903a6;

		public static final int yx_tieba_image = 0x7f09035c;

		public static final int yx_tieba_image_first = 0x7f0903ab;

		public static final int yx_tieba_image_second = 0x7f0903ac;

		public static final int yx_tieba_image_third = 0x7f0903ad;

		public static final int yx_tieba_list = 0x7f0903b1;

		public static final int yx_tieba_mainview_Image = 0x7f0903aa;

		public static final int yx_tieba_message_content = 0x7f0903b7;

		public static final int yx_tieba_message_left = 0x7f0903ba;

		public static final int yx_tieba_message_line = 0x7f0903b8;

		public static final int yx_tieba_message_list = 0x7f0903b3;

		public static final int yx_tieba_message_name = 0x7f0903b5;

		public static final int yx_tieba_message_text = 0x7f0903b9;

		public static final int yx_tieba_message_time = 0x7f0903b6;

		public static final int yx_tieba_pic_layout = 0x7f09035b;

		public static final int yx_tieba_reply_num = 0x7f0903b0;

		public static final int yx_tieba_switch = 0x7f090396;

		public static final int yx_tieba_text = 0x7f090397;

		public static final int yx_tieba_time = 0x7f0903af;

		public static final int yx_tieba_title = 0x7f0903a8;

		public static final int yx_tieba_top = 0x7f0903a7;

		public static final int yx_tieba_username = 0x7f0903ae;

		public static final int yx_tieba_vcode_left = 0x7f0903c0;

		public static final int yx_tieba_vcode_right = 0x7f0903c1;

		public static final int yx_toast_top = 0x7f09033a;

		public static final int yx_top = 0x7f0903b4;

		public static final int yx_topic_content = 0x7f0903e8;

		public static final int yx_topic_title1 = 0x7f0903e3;

		public static final int yx_topic_title2 = 0x7f0903e0;

		public static final int yx_topicdetail_bottom = 0x7f090395;

		public static final int yx_topicdetail_list = 0x7f0903f5;

		public static final int yx_topicdetail_praise = 0x7f0903f9;

		public static final int yx_topicdetail_title_back = 0x7f09030d;

		public static final int yx_topicdetail_title_left = 0x7f0902f5;

		public static final int yx_topicdetail_title_middle = 0x7f0903f7;

		public static final int yx_topicdetail_title_middle_text = 0x7f0902ec;

		public static final int yx_topicdetail_title_right = 0x7f0903f8;

		public static final int yx_topicedit_album = 0x7f09035e;

		public static final int yx_topicedit_bottom = 0x7f0903c3;

		public static final int yx_topicedit_camera = 0x7f09035f;

		public static final int yx_topicedit_content1 = 0x7f0903cc;

		public static final int yx_topicedit_content2 = 0x7f0903c2;

		public static final int yx_topicedit_edit = 0x7f0903c6;

		public static final int yx_topicedit_in = 0x7f0903c5;

		public static final int yx_topicedit_record = 0x7f0903c7;

		public static final int yx_topicedit_screenshot = 0x7f0903cd;

		public static final int yx_topicedit_title_left = 0x7f0903e6;

		public static final int yx_topicedit_title_left1 = 0x7f0903e4;

		public static final int yx_topicedit_title_left2 = 0x7f0903e1;

		public static final int yx_topicedit_title_middle = 0x7f0903e7;

		public static final int yx_topicedit_title_right1 = 0x7f0903e5;

		public static final int yx_topicedit_title_right2 = 0x7f0903e2;

		public static final int yx_topiclist_all = 0x7f0903fe;

		public static final int yx_topiclist_comment_count = 0x7f09027e;

		public static final int yx_topiclist_img = 0x7f090277;

		public static final int yx_topiclist_label = 0x7f090280;

		public static final int yx_topiclist_list = 0x7f0903fa;

		public static final int yx_topiclist_nickname = 0x7f09027a;

		public static final int yx_topiclist_praise_count = 0x7f09027f;

		public static final int yx_topiclist_profile = 0x7f090276;

		public static final int yx_topiclist_screen_shot = 0x7f090278;

		public static final int yx_topiclist_text = 0x7f09027d;

		public static final int yx_topiclist_time = 0x7f090281;

		public static final int yx_topiclist_title_icon_edit = 0x7f0903fc;

		public static final int yx_topiclist_title_middle = 0x7f0903fd;

		public static final int yx_topiclist_title_right = 0x7f0903fb;

		public static final int yx_topiclist_top = 0x7f0903ff;

		public static final int yx_topiclist_voice = 0x7f09027b;

		public static final int yx_topiclist_voice_text = 0x7f09027c;

		public static final int yx_txt1 = 0x7f0903d2;

		public static final int yx_txt2 = 0x7f0903d5;

		public static final int yx_txt3 = 0x7f0903d8;

		public static final int yx_txt4 = 0x7f0903db;

		public static final int yx_txt5 = 0x7f0903de;

		public static final int yx_vcode_content_layout = 0x7f0903bb;

		public static final int yx_view_wrapper = 0x7f090287;

		public static final int yx_voice_small_icon = 0x7f090387;

		public static final int yx_xlistview_footer_content = 0x7f090400;

		public static final int yx_xlistview_footer_hint_textview = 0x7f090402;

		public static final int yx_xlistview_footer_progressbar = 0x7f090401;

		public static final int yx_xlistview_header_arrow = 0x7f090407;

		public static final int yx_xlistview_header_content = 0x7f090403;

		public static final int yx_xlistview_header_hint_textview = 0x7f090405;

		public static final int yx_xlistview_header_progressbar = 0x7f090408;

		public static final int yx_xlistview_header_text = 0x7f090404;

		public static final int yx_xlistview_header_time = 0x7f090406;

	}

}
