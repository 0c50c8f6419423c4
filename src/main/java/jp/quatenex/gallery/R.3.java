package jp.quatenex.gallery;

public final class R {

	public static final class id {
		public static int comment_count = 2131165428;

		public static int comment_layout = 2131165541;

		public static int comment_image = 2131165542;

		public static int comment_count_imageview = 2131165427;

		public static int like_image = 2131165539;

		public static int like_layout = 2131165538;

		public static int like_count = 2131165540;

		public static int feed_layout = 2131165543;

		public static int likeUsersPortraitListLayout = 2131165545;

		public static int likeUser1 = 2131165546;

		public static int likeUser2 = 2131165547;

		public static int likeUser3 = 2131165548;

		public static int likeUser4 = 2131165549;

		public static int likeUser5 = 2131165550;

		public static int likeUser6 = 2131165551;

		public static int likeUser7 = 2131165552;

		public static int commentItemLayout = 2131165568;

		public static int comment1 = 2131165556;

		public static int commentMoreBtnLayout = 2131165227;

		public static int comment_more_layout = 2131165562;

		public static int comment_more_text = 2131165563;

		public static int commentEndBody = 2131165219;

		public static int likeTopLayout = 2131165228;

		public static int noDataMsg = 2131165229;

		public static int commentReplyMoreBtnLayout = 2131165230;

		public static int commentCountTextView = 2131165874;

		public static int listId = 2131165234;

		public static int listDate = 2131165235;

		public static int listContents = 2131165236;

		public static int commentEditText = 2131165237;

		public static int date = 2131165334;

		public static int common_default_image = 2131165259;

		public static int common_title = 2131165272;

		public static int empty_view = 2131165270;

		public static int dragLayer = 2131165924;

		public static int error_title = 2131165209;

		public static int error_body = 2131165210;

		public static int layout_attach = 2131165319;

		public static int img_action = 2131165320;

		public static int load_fail = 2131165324;

		public static int error_mark = 2131165325;

		public static int icon_arrow = 2131165328;

		public static int folder_image_layout = 2131165322;

		public static int folder_image = 2131165323;

		public static int folder_name = 2131165329;

		public static int folder_image_count = 2131165330;

		public static int image_layout = 2131165331;

		public static int image_select = 2131165332;

		public static int listview = 2131165391;

		public static int gridview = 2131165188;

		public static int fragment_container = 2131165355;

		public static int infobar_divider = 2131165361;

		public static int infobar_top_index_textview = 2131165360;

		public static int infobar_top_total_count_textview = 2131165362;

		public static int folder_select_layout = 2131165363;

		public static int image_select_layout = 2131165365;

		public static int info_close = 2131165406;

		public static int info_flipper = 2131165405;

		public static int listStar = 2131165830;

		public static int infoBarTopLayout = 2131165837;

		public static int infoBarTopIndexTextView = 2131165839;

		public static int infoBarTopTotalCountTextView = 2131165840;

		public static int infoBarBottomLayout = 2131165842;

		public static int infoBarBottomTextView = 2131165843;

		public static int likeUsersWrapLayout = 2131165544;

		public static int likeUsersCountTextView = 2131165846;

		public static int likeUsersListView = 2131165848;

		public static int mediaUploadDialogueLayout = 2131165850;

		public static int mediaUploadTotalProgressBar = 2131165855;

		public static int musicCommentInfo = 2131165742;

		public static int endCommentInfo = 2131165220;

		public static int likeProfileImageLayout = 2131165410;

		public static int error_text1 = 2131165668;

		public static int entirePostDetailCafeNameLayout = 2131165604;

		public static int firstItemExtraBottomPaddingLayout = 2131165571;

		public static int commenterPortraitLayout = 2131165460;

		public static int filter_top_layout = 2131165354;

		public static int filter_layout = 2131165241;

		public static int detail_song = 2131165750;

		public static int main_background = 2131165280;

		public static int mediaUploadTotalIndexTextView = 2131165857;

		public static int image_view = 2131165585;

		public static int common_media_thumbnail = 2131165258;

		public static int iv_icon = 2131165312;

		public static int dropdownMenuItemTitle = 2131165307;

		public static int navernotice_webview = 2131165769;

		public static int gallery_all_photos = 2131165348;

		public static int detail_settings = 2131165650;

		public static int common_video_overlay_mark = 2131165260;

		public static int index_display = 2131165359;

		public static int modified_time = 2131165429;

		public static int count_comment = 2131165983;

		public static int count_like = 2131165985;

		public static int image_overlap_play = 2131165977;

		public static int image_error = 2131165978;

		public static int image_size = 2131165374;

		public static int no_location_info = 2131165382;

		public static int locationviewer_mapview = 2131165383;

		public static int info_icon = 2131165403;

		public static int info_text = 2131165404;

		public static int intro_image = 2131165408;

		public static int intro_logo = 2131165409;

		public static int likePortraitLayout = 2131165497;

		public static int message_title = 2131165204;

		public static int notice_text = 2131165494;

		public static int new_flag = 2131165439;

		public static int noti_cafename = 2131165509;

		public static int notification_type = 2131165507;

		public static int notification_arrow = 2131165266;

		public static int notice_dont_show_again_checkBox = 2131165771;

		public static int photoTitleTv = 2131165795;

		public static int postAttachLocationImageView = 2131165910;

		public static int notificationsound_frame = 2131165953;

		public static int negativeButton = 2131165199;

		public static int email_edit = 2131165689;

		public static int error_text2 = 2131165669;

		public static int newsEndBody = 2131165782;

		public static int image_title_center = 2131165276;

		public static int downloadImageViewImage = 2131165590;

		public static int content = 2131165533;

		public static int download_imageview = 2131165299;

		public static int error_text = 2131165647;

		public static int imageCell = 2131165523;

		public static int main_form = 2131165281;

		public static int download = 2131165841;

		public static int locationMapParentView = 2131165882;

		public static int likeUserTimeTextView = 2131165500;

		public static int list_layout = 2131165525;

		public static int listTitleImage = 2131165788;

		public static int info_bar_bottom_layout = 2131165344;

		public static int newsEndDate = 2131165785;

		public static int commentButtonLayout = 2131165873;

		public static int filter_layout_top = 2131165240;

		public static int main_frame = 2131165737;

		public static int login_menu = 2131165994;

		public static int imagemap_content = 2131165389;

		public static int intro_background = 2131165407;

		public static int likeUserNameTextView = 2131165499;

		public static int navigationButtonLayout = 2131165867;

		public static int item_selector = 2131165752;

		public static int discography_detail = 2131165293;

		public static int listLikeCount = 2131165793;

		public static int close_button = 2131165373;

		public static int comment2 = 2131165559;

		public static int commentBGLayout = 2131165566;

		public static int commentItemCommentTextView = 2131165466;

		public static int commentItemSeeMoreLayout = 2131165573;

		public static int commentItemTextWrapLayout = 2131165459;

		public static int commentItemTimeTextView = 2131165464;

		public static int commentItemWriterNameTextView = 2131165463;

		public static int commentItemWriterWrapLayout = 2131165462;

		public static int commentProfileImage = 2131165233;

		public static int commentProfileImageLayout = 2131165232;

		public static int commentWrapLayout = 2131165555;

		public static int commenterPortraitImageEffect = 2131165570;

		public static int commenterPortraitImageView = 2131165461;

		public static int common_image_progress = 2131165261;

		public static int common_media_frame = 2131165257;

		public static int confirmBtn = 2131165616;

		public static int contentEditText = 2131165916;

		public static int contentEditTextLayout = 2131165911;

		public static int contentExtraBottomLayout = 2131165564;

		public static int currentLocationButton = 2131165889;

		public static int current_password_edit = 2131165661;

		public static int custom_binding_tag = 2131165193;

		public static int dateTitle = 2131165779;

		public static int date_album = 2131165746;

		public static int day_of_week = 2131165335;

		public static int description = 2131165610;

		public static int description_text = 2131165489;

		public static int detail_settings_text = 2131165651;

		public static int dialog_text = 2131165310;

		public static int dimmedView = 2131165283;

		public static int discographyTitle = 2131165297;

		public static int discography_detail_text = 2131165295;

		public static int discography_frame = 2131165294;

		public static int discography_layout = 2131165296;

		public static int divider = 2131165347;

		public static int dot = 2131165246;

		public static int downloadImageView = 2131165305;

		public static int downloadImageViewVideo = 2131165589;

		public static int download_backgroundImage = 2131165298;

		public static int dropdownMenuBtn = 2131165289;

		public static int dropdownMenuItemBtn = 2131165306;

		public static int dropdownMenuItemNewBadge = 2131165308;

		public static int dropdownMenuItemsLayout = 2131165288;

		public static int dropdownMenuItemsScrollView = 2131165287;

		public static int dropdownMenuLayout = 2131165284;

		public static int dropdownMenuTitle = 2131165286;

		public static int dropdownSelectedMenuItem = 2131165309;

		public static int dropdownWrapingMenuItemsLayout = 2131165285;

		public static int edit = 2131165667;

		public static int editLayoutBottomMarginView = 2131165917;

		public static int effect_background = 2131165304;

		public static int emptySpace = 2131165468;

		public static int emptySpaceBottom = 2131165470;

		public static int emptySpaceTop = 2131165469;

		public static int emptyView = 2131165267;

		public static int empty_text = 2131165345;

		public static int error_text3 = 2131165670;

		public static int error_text4 = 2131165671;

		public static int facebook_btn = 2131165710;

		public static int facebook_btn2 = 2131165715;

		public static int facebook_btn3 = 2131165716;

		public static int failView = 2131165238;

		public static int failViewWrapper = 2131165395;

		public static int favorite_cafe = 2131165440;

		public static int favorite_cafe_item = 2131165476;

		public static int favorite_cafe_list = 2131165442;

		public static int favorite_cafe_title = 2131165441;

		public static int filter1 = 2131165245;

		public static int filter2 = 2131165247;

		public static int filter_content = 2131165242;

		public static int firstMediaItemTopPadding = 2131165603;

		public static int folder_tab_select = 2131165350;

		public static int folder_tab_text = 2131165349;

		public static int footerOnly = 2131165184;

		public static int footer_divider = 2131165248;

		public static int footer_padding = 2131165251;

		public static int footer_progress = 2131165250;

		public static int footer_region = 2131165249;

		public static int gallery_album = 2131165759;

		public static int gallery_title = 2131165346;

		public static int header_divider = 2131165256;

		public static int header_last_update_time = 2131165255;

		public static int header_progress = 2131165253;

		public static int header_region = 2131165252;

		public static int header_title = 2131165254;

		public static int hiddenLayout = 2131165465;

		public static int home_menu = 2131165991;

		public static int image = 2131165290;

		public static int imageColorFilter = 2131165524;

		public static int imageTitle = 2131165800;

		public static int imageView = 2131165797;

		public static int imageViewFrame = 2131165799;

		public static int image_added_date = 2131165378;

		public static int image_album = 2131165744;

		public static int image_buffering = 2131165766;

		public static int image_comment = 2131165982;

		public static int image_count = 2131165336;

		public static int image_like = 2131165984;

		public static int image_loading_progress = 2131165302;

		public static int image_location_title = 2131165381;

		public static int image_name = 2131165372;

		public static int image_preload_tag = 2131165191;

		public static int image_progress_tag = 2131165190;

		public static int image_resolution = 2131165376;

		public static int image_resolution_title = 2131165375;

		public static int image_seekbar = 2131165767;

		public static int image_storage = 2131165379;

		public static int image_taken_date = 2131165377;

		public static int image_thumbnail = 2131165976;

		public static int image_title = 2131165215;

		public static int imagemap_layout = 2131165387;

		public static int imagemap_scroll = 2131165388;

		public static int indexDisplay = 2131165838;

		public static int info = 2131165831;

		public static int infobar_bottom_layout = 2131165367;

		public static int infobar_top_layout = 2131165357;

		public static int infobar_top_select = 2131165366;

		public static int invite_count = 2131165477;

		public static int item_album = 2131165751;

		public static int label = 2131165665;

		public static int langDivider1 = 2131165431;

		public static int langDivider2 = 2131165433;

		public static int langDivider3 = 2131165435;

		public static int langDivider4 = 2131165437;

		public static int lastItemExtraPaddingLayout = 2131165572;

		public static int layout_btn = 2131165314;

		public static int left_empty = 2131165371;

		public static int likeButtonLayout = 2131165870;

		public static int likeCountTextView = 2131165872;

		public static int likeId = 2131165412;

		public static int likeLayout = 2131165413;

		public static int likePortraitImageViewForPostdetail = 2131165301;

		public static int likeProfileImage = 2131165411;

		public static int likeStatusImageView = 2131165871;

		public static int likeUserPortraitImageView = 2131165498;

		public static int likeUsersContentLayout = 2131165847;

		public static int like_header_title = 2131165845;

		public static int like_profile_imageview = 2131165300;

		public static int line_icon = 2131165654;

		public static int line_info_layout = 2131165653;

		public static int line_user_name = 2131165655;

		public static int listCommentCount = 2131165791;

		public static int listCommentIcon = 2131165790;

		public static int listDivider = 2131165620;

		public static int listLikeIcon = 2131165792;

		public static int listTitle = 2131165789;

		public static int listTitleImageLayout = 2131165787;

		public static int listView = 2131165343;

		public static int list_body_layout = 2131165526;

		public static int list_btm_shadow = 2131165448;

		public static int list_item_post_detail_comment = 2131165565;

		public static int listview_song = 2131165761;

		public static int listview_video = 2131165986;

		public static int livedoor_btn = 2131165711;

		public static int livedoor_btn2 = 2131165717;

		public static int livedoor_btn3 = 2131165718;

		public static int location = 2131165534;

		public static int locationLayout = 2131165601;

		public static int locationText = 2131165602;

		public static int locationTextView = 2131165884;

		public static int location_layout = 2131165380;

		public static int lock = 2131165422;

		public static int locked = 2131165615;

		public static int lodingProgress = 2131165621;

		public static int login_account_link_layout = 2131165684;

		public static int login_account_link_text = 2131165683;

		public static int login_body = 2131165673;

		public static int login_chk_text_agree = 2131165701;

		public static int login_chk_text_agree2 = 2131165702;

		public static int login_chk_text_and = 2131165706;

		public static int login_chk_text_at = 2131165708;

		public static int login_chk_text_naver_is = 2131165703;

		public static int login_chk_text_of = 2131165704;

		public static int login_chk_text_privacy = 2131165707;

		public static int login_chk_text_rules = 2131165705;

		public static int login_facebook_btn = 2131165686;

		public static int login_facebook_button = 2131165676;

		public static int login_forgot_passwd = 2131165692;

		public static int login_line_button = 2131165675;

		public static int login_link_name = 2131165698;

		public static int login_livedoor_btn = 2131165685;

		public static int login_livedoor_button = 2131165679;

		public static int login_livedoor_yahoo = 2131165680;

		public static int login_login_btn = 2131165691;

		public static int login_naver_account = 2131165688;

		public static int login_naver_agree_text_container = 2131165695;

		public static int login_naver_corporation = 2131165674;

		public static int login_naverjapan_button = 2131165681;

		public static int login_new_account_btn = 2131165693;

		public static int login_oauth_type = 2131165697;

		public static int login_only_japan_layout = 2131165678;

		public static int login_radio_en = 2131165730;

		public static int login_radio_group = 2131165728;

		public static int login_radio_ja = 2131165729;

		public static int login_radio_ko = 2131165731;

		public static int login_radio_zh = 2131165732;

		public static int login_radio_zhTw = 2131165733;

		public static int login_result_text = 2131165712;

		public static int login_twitter_btn = 2131165687;

		public static int login_twitter_button = 2131165677;

		public static int logoutBtn = 2131165645;

		public static int lunch = 2131165727;

		public static int mainLanguage = 2131165430;

		public static int main_container = 2131165631;

		public static int main_gallery = 2131165738;

		public static int main_left = 2131165739;

		public static int main_right = 2131165740;

		public static int mapview_balloon_inner_layout = 2131165338;

		public static int mapview_balloon_item_snippet = 2131165340;

		public static int mapview_balloon_item_title = 2131165339;

		public static int mapview_balloon_main_layout = 2131165337;

		public static int mediaUploadCancelButton = 2131165860;

		public static int mediaUploadCurrentIndexTextView = 2131165856;

		public static int mediaUploadCurrentPercentageTextView = 2131165859;

		public static int mediaUploadCurrentProgressBar = 2131165858;

		public static int media_count = 2131165537;

		public static int media_count_layout = 2131165536;

		public static int media_horizontal_list = 2131165535;

		public static int memberNameTextView = 2131165445;

		public static int memberOwnerTextView = 2131165446;

		public static int memberPortraitImageView = 2131165444;

		public static int memberPortraitLayout = 2131165443;

		public static int memberTimeTextView = 2131165447;

		public static int member_count = 2131165485;

		public static int member_icon = 2131165484;

		public static int menuChecked = 2131165617;

		public static int message = 2131165205;

		public static int messageText = 2131165203;

		public static int messageTextBg = 2131165202;

		public static int messageThreadStatusTextView = 2131165586;

		public static int mobile_email_layout = 2131165628;

		public static int mobile_email_text = 2131165630;

		public static int mobile_email_title = 2131165629;

		public static int more_arrow = 2131165452;

		public static int more_layout = 2131165451;

		public static int moveBoardItem = 2131165501;

		public static int move_left_album = 2131165758;

		public static int move_right_album = 2131165760;

		public static int musicEndBody = 2131165743;

		public static int musicview = 2131165741;

		public static int mypost_menu = 2131165995;

		public static int name_album = 2131165747;

		public static int name_song = 2131165748;

		public static int naver_notice_divider_line = 2131165774;

		public static int navernotice_webview_eventlayout = 2131165770;

		public static int new_badge = 2131165264;

		public static int new_count = 2131165265;

		public static int new_count_layout = 2131165263;

		public static int new_password_edit = 2131165662;

		public static int newsEndContents = 2131165783;

		public static int newsEndTitle = 2131165784;

		public static int newsEndView = 2131165780;

		public static int newsListView = 2131165786;

		public static int newsview = 2131165781;

		public static int no_cafe_message = 2131165398;

		public static int no_cafe_text = 2131165268;

		public static int no_cafe_title = 2131165397;

		public static int notFoundCafeViewWrapper = 2131165396;

		public static int noti_body = 2131165511;

		public static int noti_user_count = 2131165518;

		public static int noticeUser1 = 2131165513;

		public static int noticeUser2 = 2131165514;

		public static int noticeUser3 = 2131165515;

		public static int noticeUser4 = 2131165516;

		public static int noticeUser5 = 2131165517;

		public static int notice_bottom_line = 2131165496;

		public static int notice_close = 2131165773;

		public static int notice_date = 2131165495;

		public static int notice_dont_show_again_text = 2131165772;

		public static int notice_image = 2131165493;

		public static int notice_menu = 2131165993;

		public static int notice_top_line = 2131165492;

		public static int notification_bottom_layout = 2131165512;

		public static int notification_top_layout = 2131165508;

		public static int notificationsound_cancel = 2131165955;

		public static int notificationsound_ok = 2131165954;

		public static int oauth_icon = 2131165657;

		public static int oauth_layout_with_line = 2131165652;

		public static int oauth_user_name = 2131165658;

		public static int opener = 2131165483;

		public static int opener_textview = 2131165482;

		public static int other_info_layout = 2131165656;

		public static int passwd_edit = 2131165690;

		public static int password_notice_text = 2131165660;

		public static int password_settings = 2131165648;

		public static int password_settings_text = 2131165649;

		public static int pc_email_layout = 2131165625;

		public static int pc_email_text = 2131165627;

		public static int pc_email_title = 2131165626;

		public static int photoAttachDefaultImageView = 2131165925;

		public static int photoDetail = 2131165262;

		public static int photoGridView = 2131165802;

		public static int photoLockImg = 2131165798;

		public static int photoScrollView = 2131165927;

		public static int photoShareBtn = 2131165796;

		public static int photoTitleBar = 2131165794;

		public static int photoUploadLayout = 2131165851;

		public static int photoUploadThumbnailImageView = 2131165852;

		public static int photo_list_row_items = 2131165801;

		public static int popupmenu_table = 2131165803;

		public static int positiveButton = 2131165198;

		public static int postAttachButtonsLayout = 2131165898;

		public static int postAttachPhotoArrow = 2131165905;
	}
}
