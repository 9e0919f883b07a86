package com.cynonex.MobileKTV;

public final class R {

	public static final class drawable {
		public static final int activity_icon=0x7f020000;
		
		public static final int add_friend_item_contact_icon=0x7f020001;
		
		public static final int add_friend_item_weibo_icon=0x7f020002;
		
		public static final int add_friend_page_divide_v=0x7f020003;
		
		public static final int aixin=0x7f020004;
		
		public static final int album_bg=0x7f020005;
		
		public static final int album_cover=0x7f020006;
		
		public static final int album_cover_bg=0x7f020007;
		
		public static final int album_image=0x7f020008;
		
		public static final int album_pin=0x7f020009;
		
		public static final int app_home_tab_bg=0x7f02000a;
		
		public static final int app_home_title_bg=0x7f02000b;
		
		public static final int app_icon=0x7f02000c;
		
		public static final int app_toast_bg=0x7f02000d;
		
		public static final int arrow_right_darkgray=0x7f02000e;
		
		public static final int arrow_right_white=0x7f02000f;
		
		public static final int baiyan=0x7f020010;
		
		public static final int banner_filter2=0x7f020011;
		
		public static final int bg_add_friend_btn=0x7f020012;
		
		public static final int bg_btn_emoji=0x7f020013;
		
		public static final int bg_btn_pic=0x7f020014;
		
		public static final int bg_btn_take_pic=0x7f020015;
		
		public static final int bg_btn_touzi=0x7f020016;
		
		public static final int bg_company_home_name=0x7f020017;
		
		public static final int bg_content=0x7f020018;
		
		public static final int bg_default_item=0x7f020019;
		
		public static final int bg_default_item_hl=0x7f02001a;
		
		public static final int bg_default_item_n=0x7f02001b;
		
		public static final int bg_emoji_view_botom_right=0x7f02001c;
		
		public static final int bg_emoji_view_bottom=0x7f02001d;
		
		public static final int bg_emoji_view_bottom_left=0x7f02001e;
		
		public static final int bg_interaction_blessing=0x7f02001f;
		
		public static final int bg_interaction_edit_text=0x7f020020;
		
		public static final int bg_ktv_home_listitem=0x7f020021;
		
		public static final int bg_logo=0x7f020022;
		
		public static final int bg_magic_brow_detail_no_owned=0x7f020023;
		
		public static final int bg_magic_brow_detail_owned=0x7f020024;
		
		public static final int bg_match_listitem=0x7f020025;
		
		public static final int bg_match_listitem_text=0x7f020026;
		
		public static final int bg_match_listitem_text_rect=0x7f020027;
		
		public static final int bizui=0x7f020028;
		
		public static final int blank_rect=0x7f020029;
		
		public static final int book_right_arrow=0x7f02002a;
		
		public static final int book_room_logo_bg=0x7f02002b;
		
		public static final int bottom_tab_company_bg_hl=0x7f02002c;
		
		public static final int bottom_tab_company_bg_n=0x7f02002d;
		
		public static final int bottom_tab_custom_activity_bg_n=0x7f02002e;
		
		public static final int bottom_tab_discover_bg_hl=0x7f02002f;
		
		public static final int bottom_tab_discover_bg_n=0x7f020030;
		
		public static final int bottom_tab_kge_bg_hl=0x7f020031;
		
		public static final int bottom_tab_kge_bg_n=0x7f020032;
		
		public static final int bottom_tab_mykme_bg_hl=0x7f020033;
		
		public static final int bottom_tab_mykme_bg_n=0x7f020034;
		
		public static final int bottom_view_bg=0x7f020035;
		
		public static final int brightcontrast_filter=0x7f020036;
		
		public static final int btn_bg_cancel=0x7f020037;
		
		public static final int btn_bg_cancel_hl=0x7f020038;
		
		public static final int btn_bg_cancel_n=0x7f020039;
		
		public static final int btn_bg_confirm=0x7f02003a;
		
		public static final int btn_bg_confirm_hl=0x7f02003b;
		
		public static final int btn_bg_confirm_n=0x7f02003c;
		
		public static final int btn_big_rect_roundcorner_green=0x7f02003d;
		
		public static final int btn_big_rect_roundcorner_green_hl=0x7f02003e;
		
		public static final int btn_big_rect_roundcorner_green_n=0x7f02003f;
		
		public static final int btn_big_rect_roundcorner_red=0x7f020040;
		
		public static final int btn_big_rect_roundcorner_red_hl=0x7f020041;
		
		public static final int btn_big_rect_roundcorner_red_n=0x7f020042;
		
		public static final int btn_black_transparence_round_bg=0x7f020043;
		
		public static final int btn_blue=0x7f020044;
		
		public static final int btn_blue_hl=0x7f020045;
		
		public static final int btn_blue_n=0x7f020046;
		
		public static final int btn_booing=0x7f020047;
		
		public static final int btn_booing2=0x7f020048;
		
		public static final int btn_booing_hl=0x7f020049;
		
		public static final int btn_booing_hl2=0x7f02004a;
		
		public static final int btn_booing_large=0x7f02004b;
		
		public static final int btn_booing_large_hl=0x7f02004c;
		
		public static final int btn_booing_large_n=0x7f02004d;
		
		public static final int btn_booing_n=0x7f02004e;
		
		public static final int btn_booing_n2=0x7f02004f;
		
		public static final int btn_book_room_hl=0x7f020050;
		
		public static final int btn_book_room_n=0x7f020051;
		
		public static final int btn_bookroom=0x7f020052;
		
		public static final int btn_cabasa2=0x7f020053;
		
		public static final int btn_cabasa_hl=0x7f020054;
		
		public static final int btn_cabasa_hl2=0x7f020055;
		
		public static final int btn_cabasa_n=0x7f020056;
		
		public static final int btn_cabasa_n2=0x7f020057;
		
		public static final int btn_cabasa_selected=0x7f020058;
		
		public static final int btn_cabasa_selected2=0x7f020059;
		
		public static final int btn_check_box=0x7f02005a;
		
		public static final int btn_check_box_checked=0x7f02005b;
		
		public static final int btn_check_box_unchecked=0x7f02005c;
		
		public static final int btn_cheer=0x7f02005d;
		
		public static final int btn_cheer2=0x7f02005e;
		
		public static final int btn_cheer_hl=0x7f02005f;
		
		public static final int btn_cheer_hl2=0x7f020060;
		
		public static final int btn_cheer_large=0x7f020061;
		
		public static final int btn_cheer_large_hl=0x7f020062;
		
		public static final int btn_cheer_large_n=0x7f020063;
		
		public static final int btn_cheer_n=0x7f020064;
		
		public static final int btn_cheer_n2=0x7f020065;
		
		public static final int btn_close_page=0x7f020066;
		
		public static final int btn_close_page_hl=0x7f020067;
		
		public static final int btn_close_page_n=0x7f020068;
		
		public static final int btn_collect=0x7f020069;
		
		public static final int btn_collect_hl=0x7f02006a;
		
		public static final int btn_collect_n=0x7f02006b;
		
		public static final int btn_common_login_register=0x7f02006c;
		
		public static final int btn_contact=0x7f02006d;
		
		public static final int btn_contact_hl=0x7f02006e;
		
		public static final int btn_contact_n=0x7f02006f;
		
		public static final int btn_cut_song=0x7f020070;
		
		public static final int btn_cut_song2=0x7f020071;
		
		public static final int btn_cut_song_hl=0x7f020072;
		
		public static final int btn_cut_song_hl2=0x7f020073;
		
		public static final int btn_cut_song_n=0x7f020074;
		
		public static final int btn_cut_song_n2=0x7f020075;
		
		public static final int btn_drum2=0x7f020076;
		
		public static final int btn_drum_hl=0x7f020077;
		
		public static final int btn_drum_hl2=0x7f020078;
		
		public static final int btn_drum_n=0x7f020079;
		
		public static final int btn_drum_n2=0x7f02007a;
		
		public static final int btn_drum_selected=0x7f02007b;
		
		public static final int btn_drum_selected2=0x7f02007c;
		
		public static final int btn_emoji=0x7f02007d;
		
		public static final int btn_emoji_hl=0x7f02007e;
		
		public static final int btn_emoji_n=0x7f02007f;
		
		public static final int btn_fg_shade=0x7f020080;
		
		public static final int btn_find_password=0x7f020081;
		
		public static final int btn_gray_round_bg=0x7f020082;
		
		public static final int btn_gray_round_bg_hl=0x7f020083;
		
		public static final int btn_gray_round_bg_n=0x7f020084;
		
		public static final int btn_keyboard=0x7f020085;
		
		public static final int btn_keyboard_hl=0x7f020086;
		
		public static final int btn_keyboard_n=0x7f020087;
		
		public static final int btn_link_textview=0x7f020088;
		
		public static final int btn_link_textview_hl=0x7f020089;
		
		public static final int btn_link_textview_n=0x7f02008a;
		
		public static final int btn_loc_bg=0x7f02008b;
		
		public static final int btn_loc_bg_hl=0x7f02008c;
		
		public static final int btn_loc_bg_n=0x7f02008d;
		
		public static final int btn_login=0x7f02008e;
		
		public static final int btn_login_hl=0x7f02008f;
		
		public static final int btn_login_n=0x7f020090;
		
		public static final int btn_map_view=0x7f020091;
		
		public static final int btn_map_view_hl=0x7f020092;
		
		public static final int btn_map_view_n=0x7f020093;
		
		public static final int btn_mic_decrease=0x7f020094;
		
		public static final int btn_mic_decrease_hl=0x7f020095;
		
		public static final int btn_mic_decrease_n=0x7f020096;
		
		public static final int btn_mic_increase=0x7f020097;
		
		public static final int btn_mic_increase_hl=0x7f020098;
		
		public static final int btn_mic_increase_n=0x7f020099;
		
		public static final int btn_modify_phone_bg=0x7f02009a;
		
		public static final int btn_more=0x7f02009b;
		
		public static final int btn_more_hl=0x7f02009c;
		
		public static final int btn_more_n=0x7f02009d;
		
		public static final int btn_music_decrease=0x7f02009e;
		
		public static final int btn_music_decrease_hl=0x7f02009f;
		
		public static final int btn_music_decrease_n=0x7f0200a0;
		
		public static final int btn_music_increase=0x7f0200a1;
		
		public static final int btn_music_increase_hl=0x7f0200a2;
		
		public static final int btn_music_increase_n=0x7f0200a3;
		
		public static final int btn_mute=0x7f0200a4;
		
		public static final int btn_mute_hl=0x7f0200a5;
		
		public static final int btn_mute_n=0x7f0200a6;
		
		public static final int btn_navibar_bg_hl=0x7f0200a7;
		
		public static final int btn_navibar_bg_n=0x7f0200a8;
		
		public static final int btn_new_event_bg=0x7f0200a9;
		
		public static final int btn_orange=0x7f0200aa;
		
		public static final int btn_orange_bg=0x7f0200ab;
		
		public static final int btn_orange_bg_hl=0x7f0200ac;
		
		public static final int btn_orange_bg_n=0x7f0200ad;
		
		public static final int btn_orange_hl=0x7f0200ae;
		
		public static final int btn_orange_n=0x7f0200af;
		
		public static final int btn_ori_acc=0x7f0200b0;
		
		public static final int btn_ori_acc2=0x7f0200b1;
		
		public static final int btn_ori_acc_hl=0x7f0200b2;
		
		public static final int btn_ori_acc_hl2=0x7f0200b3;
		
		public static final int btn_ori_acc_n=0x7f0200b4;
		
		public static final int btn_ori_acc_n2=0x7f0200b5;
		
		public static final int btn_pause_play=0x7f0200b6;
		
		public static final int btn_pause_play2=0x7f0200b7;
		
		public static final int btn_pause_play_hl=0x7f0200b8;
		
		public static final int btn_pause_play_hl2=0x7f0200b9;
		
		public static final int btn_pause_play_n=0x7f0200ba;
		
		public static final int btn_pause_play_n2=0x7f0200bb;
		
		public static final int btn_pe_play_record_hl=0x7f0200bc;
		
		public static final int btn_pe_play_record_n=0x7f0200bd;
		
		public static final int btn_picksong=0x7f0200be;
		
		public static final int btn_picksong_hl=0x7f0200bf;
		
		public static final int btn_picksong_n=0x7f0200c0;
		
		public static final int btn_player_pause=0x7f0200c1;
		
		public static final int btn_player_play=0x7f0200c2;
		
		public static final int btn_rect_blue=0x7f0200c3;
		
		public static final int btn_rect_default_blue_hl=0x7f0200c4;
		
		public static final int btn_rect_default_blue_n=0x7f0200c5;
		
		public static final int btn_red=0x7f0200c6;
		
		public static final int btn_red_hl=0x7f0200c7;
		
		public static final int btn_red_n=0x7f0200c8;
		
		public static final int btn_remote_control=0x7f0200c9;
		
		public static final int btn_remote_control_hl=0x7f0200ca;
		
		public static final int btn_remote_control_n=0x7f0200cb;
		
		public static final int btn_resong=0x7f0200cc;
		
		public static final int btn_resong2=0x7f0200cd;
		
		public static final int btn_resong_hl=0x7f0200ce;
		
		public static final int btn_resong_hl2=0x7f0200cf;
		
		public static final int btn_resong_n=0x7f0200d0;
		
		public static final int btn_resong_n2=0x7f0200d1;
		
		public static final int btn_scan_hl=0x7f0200d2;
		
		public static final int btn_send_more=0x7f0200d3;
		
		public static final int btn_send_more_hl=0x7f0200d4;
		
		public static final int btn_send_more_n=0x7f0200d5;
		
		public static final int btn_send_picture=0x7f0200d6;
		
		public static final int btn_send_picture_disable=0x7f0200d7;
		
		public static final int btn_send_picture_hl=0x7f0200d8;
		
		public static final int btn_send_picture_n=0x7f0200d9;
		
		public static final int btn_send_text=0x7f0200da;
		
		public static final int btn_send_text_disable=0x7f0200db;
		
		public static final int btn_send_text_hl=0x7f0200dc;
		
		public static final int btn_send_text_n=0x7f0200dd;
		
		public static final int btn_show_all=0x7f0200de;
		
		public static final int btn_sound_decrease=0x7f0200df;
		
		public static final int btn_sound_decrease_hl=0x7f0200e0;
		
		public static final int btn_sound_decrease_n=0x7f0200e1;
		
		public static final int btn_sound_increase=0x7f0200e2;
		
		public static final int btn_sound_increase_hl=0x7f0200e3;
		
		public static final int btn_sound_increase_n=0x7f0200e4;
		
		public static final int btn_start_book_hl=0x7f0200e5;
		
		public static final int btn_start_book_n=0x7f0200e6;
		
		public static final int btn_take_picture=0x7f0200e7;
		
		public static final int btn_take_picture_disable=0x7f0200e8;
		
		public static final int btn_take_picture_hl=0x7f0200e9;
		
		public static final int btn_take_picture_n=0x7f0200ea;
		
		public static final int btn_text_template=0x7f0200eb;
		
		public static final int btn_text_template_hl=0x7f0200ec;
		
		public static final int btn_text_template_n=0x7f0200ed;
		
		public static final int bus=0x7f0200ee;
		
		public static final int button_text_color=0x7f0200ef;
		
		public static final int capture_dialog_bg=0x7f0200f0;
		
		public static final int capture_qrcode_hint=0x7f0200f1;
		
		public static final int car=0x7f0200f2;
		
		public static final int cell_button=0x7f0200f3;
		
		public static final int cell_button_hl=0x7f0200f4;
		
		public static final int cell_button_n=0x7f0200f5;
		
		public static final int cell_button_share_bg=0x7f0200f6;
		
		public static final int cell_button_share_bg_hl=0x7f0200f7;
		
		public static final int cell_button_share_bg_n=0x7f0200f8;
		
		public static final int cell_hidden_menu_bg=0x7f0200f9;
		
		public static final int cell_hidden_menu_bg_hl=0x7f0200fa;
		
		public static final int cell_hidden_menu_bg_n=0x7f0200fb;
		
		public static final int cell_hidden_menu_collect=0x7f0200fc;
		
		public static final int cell_hidden_menu_delete=0x7f0200fd;
		
		public static final int cell_hidden_menu_dianbo=0x7f0200fe;
		
		public static final int cell_hidden_menu_no_pingfen=0x7f0200ff;
		
		public static final int cell_hidden_menu_pk=0x7f020100;
		
		public static final int cell_hidden_menu_save_mv=0x7f020101;
		
		public static final int cell_hidden_menu_share=0x7f020102;
		
		public static final int cell_hidden_menu_top=0x7f020103;
		
		public static final int cell_hidden_menubar_bg=0x7f020104;
	}


	public static final class id {
		public static final int status_msg=0x7f070146;
		
		public static final int status_text=0x7f07012d;
		
		public static final int stbmainlabel=0x7f0702c6;
		
		public static final int sublabel=0x7f070177;
		
		public static final int subleftlabel=0x7f0702c7;
		
		public static final int submit=0x7f0701d4;
		
		public static final int subtitle_layout=0x7f070324;
		
		public static final int sungnum_view=0x7f0702c8;
		
		public static final int tab_layout=0x7f070096;
		
		public static final int table_view_container=0x7f070205;
		
		public static final int take_pic=0x7f0700da;
		
		public static final int take_picture=0x7f070055;
		
		public static final int talent_name=0x7f0702cf;
		
		public static final int talent_pic=0x7f0702ce;
		
		public static final int template_layout=0x7f07028b;
		
		public static final int text=0x7f0702bc;
		
		public static final int textView0=0x7f070313;
		
		public static final int textView1=0x7f0700cd;
		
		public static final int textView2=0x7f070232;
		
		public static final int textView3=0x7f070287;
		
		public static final int textViewusernamelabel=0x7f070310;
		
		public static final int text_count=0x7f070221;
		
		public static final int text_max_num=0x7f070065;
		
		public static final int text_num=0x7f070064;
		
		public static final int text_template_btn=0x7f070062;
		
		public static final int text_template_list=0x7f070067;
		
		public static final int text_user_nickname=0x7f070240;
		
		public static final int text_view=0x7f070339;
		
		public static final int textviewusername=0x7f070311;
		
		public static final int thumb=0x7f0700a8;
		
		public static final int time_Label=0x7f07017a;
		
		public static final int time_distance=0x7f070195;
		
		public static final int time_label=0x7f070167;
		
		public static final int time_picker_wheel=0x7f07022b;
		
		public static final int time_text=0x7f07021c;
		
		public static final int titleView=0x7f070290;
		
		public static final int title_back=0x7f070265;
		
		public static final int title_center=0x7f0701a2;
		
		public static final int title_demo=0x7f070266;
		
		public static final int title_layout=0x7f070264;
		
		public static final int title_view=0x7f070322;
		
		public static final int toast_checkbox=0x7f070092;
		
		public static final int top=0x7f07000c;
		
		public static final int top_layout=0x7f07009a;
		
		public static final int top_line=0x7f070173;
		
		public static final int top_song=0x7f07012c;
		
		public static final int top_textView=0x7f0701f9;
		
		public static final int top_view=0x7f07002d;
		
		public static final int total_grade_rating_bar=0x7f0701ab;
		
		public static final int totla_grade_text=0x7f0701ac;
		
		public static final int touzi=0x7f0700dc;
		
		public static final int tryRV=0x7f07032d;
		
		public static final int umeng_analyse_appIcon=0x7f0702d3;
		
		public static final int umeng_analyse_description=0x7f0702d7;
		
		public static final int umeng_analyse_notification=0x7f0702d5;
		
		public static final int umeng_analyse_progress_bar=0x7f0702d8;
		
		public static final int umeng_analyse_progress_text=0x7f0702d4;
		
		public static final int umeng_analyse_title=0x7f0702d6;
		
		public static final int umeng_feedback_age_spinner=0x7f0702f9;
		
		public static final int umeng_feedback_appIcon=0x7f0702e8;
		
		public static final int umeng_feedback_atomLinearLayout=0x7f0702d9;
		
		public static final int umeng_feedback_atom_left_margin=0x7f0702da;
		
		public static final int umeng_feedback_atom_right_margin=0x7f0702de;
		
		public static final int umeng_feedback_atomtxt=0x7f0702dc;
		
		public static final int umeng_feedback_bottom_sub=0x7f0702e0;
		
		public static final int umeng_feedback_btnSendFb=0x7f0702e2;
		
		public static final int umeng_feedback_bubble=0x7f0702db;
		
		public static final int umeng_feedback_content=0x7f0702f5;
		
		public static final int umeng_feedback_conversation_title=0x7f0702df;
		
		public static final int umeng_feedback_description=0x7f0702ec;
		
		public static final int umeng_feedback_dev_reply=0x7f0702e6;
		
		public static final int umeng_feedback_editTxtFb=0x7f0702e1;
		
		public static final int umeng_feedback_email=0x7f0702f7;
		
		public static final int umeng_feedback_email2=0x7f0702f8;
		
		public static final int umeng_feedback_exitBtn=0x7f0702f0;
		
		public static final int umeng_feedback_feedbackpreview=0x7f0702e5;
		
		public static final int umeng_feedback_gender_spinner=0x7f0702fa;
		
		public static final int umeng_feedback_goback_btn=0x7f0702f3;
		
		public static final int umeng_feedback_imgBtn_submitFb=0x7f0702e3;
		
		public static final int umeng_feedback_name=0x7f0702f6;
		
		public static final int umeng_feedback_new_dev_reply_box=0x7f0702ef;
		
		public static final int umeng_feedback_new_reply_alert_title=0x7f0702ee;
		
		public static final int umeng_feedback_new_reply_notifier=0x7f0702e4;
		
		public static final int umeng_feedback_notification=0x7f0702ea;
		
		public static final int umeng_feedback_progress_bar=0x7f0702ed;
		
		public static final int umeng_feedback_progress_text=0x7f0702e9;
		
		public static final int umeng_feedback_rootId=0x7f0702f2;
		
		public static final int umeng_feedback_see_detail_btn=0x7f0702f1;
		
		public static final int umeng_feedback_see_list_btn=0x7f0702f4;
		
		public static final int umeng_feedback_stateOrTime=0x7f0702dd;
		
		public static final int umeng_feedback_state_or_date=0x7f0702e7;
		
		public static final int umeng_feedback_submit=0x7f0702fb;
		
		public static final int umeng_feedback_title=0x7f0702eb;
		
		public static final int up_textview=0x7f070093;
		
		public static final int user_head=0x7f0700c2;
		
		public static final int user_info_play_btn_layout=0x7f070214;
		
		public static final int user_logo=0x7f07018d;
		
		public static final int user_modify_passwd_first_edit=0x7f070315;
		
		public static final int user_modify_passwd_old_edit=0x7f070314;
		
		public static final int user_name=0x7f0700c1;
		
		public static final int user_nickname=0x7f070236;
		
		public static final int user_portrait=0x7f070235;
		
		public static final int user_register_finish_btn=0x7f07031e;
		
		public static final int user_register_passwd_first_edit=0x7f07031c;
		
		public static final int user_register_passwd_second_edit=0x7f07031d;
		
		public static final int user_register_phone_num_edit=0x7f0702fc;
		
		public static final int user_register_read_declare_btn=0x7f0702ff;
		
		public static final int user_register_readdeclare_checkbox=0x7f0702fe;
		
		public static final int user_register_resend_validatecode_btn=0x7f070301;
		
		public static final int user_register_validate_edit=0x7f070300;
		
		public static final int val_cancel_test=0x7f07003a;
		
		public static final int valid_code=0x7f070233;
		
		public static final int value_view=0x7f070164;
		
		public static final int verify_code=0x7f0701d2;
		
		public static final int vertical=0x7f07001a;
		
		public static final int view=0x7f07005f;
		
		public static final int view_fillper=0x7f0701a7;
		
		public static final int view_filpper=0x7f07022c;
		
		public static final int view_flipper=0x7f070188;
		
		public static final int view_pager=0x7f070059;
		
		public static final int viewer=0x7f070222;
		
		public static final int viewfinder_view=0x7f070262;
		
		public static final int walking=0x7f07003f;
		
		public static final int web_view=0x7f070207;
		
		public static final int web_view_ctrl=0x7f070189;
		
		public static final int webview=0x7f07000a;
		
		public static final int weekday=0x7f0702d2;
		
		public static final int xlistview_footer_content=0x7f07032e;
		
		public static final int xlistview_footer_hint_textview=0x7f070330;
		
		public static final int xlistview_footer_progressbar=0x7f07032f;
		
		public static final int xlistview_header_arrow=0x7f070336;
		
		public static final int xlistview_header_content=0x7f070331;
		
		public static final int xlistview_header_hint_textview=0x7f070333;
		
		public static final int xlistview_header_progressbar=0x7f070337;
		
		public static final int xlistview_header_text=0x7f070332;
		
		public static final int xlistview_header_time=0x7f070335;
		
		public static final int xlistview_header_time_container=0x7f070334;
		
		public static final int youhui_image_view=0x7f070338;
		
		public static final int youhui_layout=0x7f0701b6;
		
	}
}
