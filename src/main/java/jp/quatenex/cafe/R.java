package jp.quatenex.cafe;

/**
 * Resource identifiers: styleable attribute indices and style and string resource ids.
 */
public final class R {
    public static final class style {
        public static int Theme_Transparent = 0x7f0c000a;

        public static int Theme_NoTitleBarNoOverlay = 0x7f0c000b;

        public static int Theme_CafeDialog = 0x7f0c000c;

        public static int Theme_CafeDialog_NoDimmed = 0x7f0c000d;

        public static int commonFont = 0x7f0c000e;

        public static int hirobaTab = 0x7f0c000f;

        public static int CommonErrorFont = 0x7f0c0056;

        public static int cafe_common_fail_error_title = 0x7f0c0010;

        public static int cafe_common_fail_error_body = 0x7f0c0011;

        public static int cafe_common_fail_button_font = 0x7f0c0012;

        public static int dialogTitleText = 0x7f0c0013;

        public static int dialogMessageText = 0x7f0c0014;

        public static int dialogButtonText = 0x7f0c0015;

        public static int dialogPositiveButtonText = 0x7f0c0016;

        public static int dialogNegativeButtonText = 0x7f0c0017;

        public static int crop_bottom_button_bg = 0x7f0c0018;

        public static int guideHint = 0x7f0c0019;

        public static int guideButton = 0x7f0c001a;

        public static int mainTabText = 0x7f0c001b;

        public static int networkTestItemLayout = 0x7f0c001c;

        public static int networkTestItemText = 0x7f0c001d;

        public static int networkTestStatusText = 0x7f0c001e;

        public static int networkTestCheckButton = 0x7f0c001f;

        public static int foldedItemText = 0x7f0c0020;

        public static int gnbButton = 0x7f0c0000;

        public static int badgeBase = 0x7f0c0001;

        public static int hirobaBadge = 0x7f0c0002;

        public static int manageMemberBadge = 0x7f0c0003;

        public static int friendsBadge = 0x7f0c0004;

        public static int titleBase = 0x7f0c0005;

        public static int titleButtonText = 0x7f0c0006;

        public static int titleButton = 0x7f0c0007;

        public static int settingItemText = 0x7f0c0008;

        public static int settingItemImage = 0x7f0c0009;

        public static int Animations_PopDownMenu_Center = 0x7f0c0024;

        public static int Animations_PopDownMenu = 0x7f0c0023;

        public static int loginDefaultTheme = 0x7f0c0025;

        public static int loginTitle = 0x7f0c0026;

        public static int loginTextViewColumn = 0x7f0c0027;

        public static int loginEditTextColumn = 0x7f0c0028;

        public static int loginErrorText = 0x7f0c0029;

        public static int loginErrorTextNew = 0x7f0c002a;

        public static int loginAgreeText = 0x7f0c002b;

        public static int loginAgreeLinkText = 0x7f0c002c;

        public static int loginServiceButton = 0x7f0c002d;

        public static int loginServiceOnlyJapanButton = 0x7f0c002e;

        public static int Common = 0x7f0c002f;

        public static int Dao = 0x7f0c0030;

        public static int Formal = 0x7f0c0031;

        public static int NewInfo = 0x7f0c0032;

        public static int Main = 0x7f0c0033;

        public static int Music = 0x7f0c0034;

        public static int News = 0x7f0c0035;

        public static int Photo = 0x7f0c0036;

        public static int Store = 0x7f0c0038;

        public static int Social = 0x7f0c0039;

        public static int Theme_Translucent_NoTitleBar = 0x7f0c003c;

        public static int Theme_NoShadow_NoTitleBar = 0x7f0c003b;

        public static int ApplicationTheme = 0x7f0c003a;

        public static int Video = 0x7f0c0037;

        public static int cafe_no_item = 0x7f0c003d;

        public static int cafeTitle = 0x7f0c003f;

        public static int cafe_titlebar_description = 0x7f0c003e;

        public static int locationInfoTitle = 0x7f0c0040;

        public static int locationTabTitle = 0x7f0c0041;

        public static int spotListContent = 0x7f0c0042;

        public static int Comment_Info = 0x7f0c0043;

        public static int Comment_CommentTabText = 0x7f0c0044;

        public static int Comment_CommentTabCount = 0x7f0c0045;

        public static int Comment_CommentMoreText = 0x7f0c0046;

        public static int Comment_LikeTabText = 0x7f0c0047;

        public static int Comment_LikeTabCount = 0x7f0c0048;

        public static int Comment_ListId = 0x7f0c0049;

        public static int Comment_ListContents = 0x7f0c004a;

        public static int Comment_ListDate = 0x7f0c004b;

        public static int Dialog = 0x7f0c004c;

        public static int Dialog_Progress = 0x7f0c004d;

        public static int BasicFont = 0x7f0c004e;

        public static int BasicBoldFont = 0x7f0c004f;

        public static int BodyFont = 0x7f0c0050;

        public static int BodyBoldFont = 0x7f0c0051;

        public static int ExtraFont = 0x7f0c0052;

        public static int ExtraBoldFont = 0x7f0c0053;

        public static int HighlightFont = 0x7f0c0054;

        public static int HighlightBoldFont = 0x7f0c0055;

        public static int ListTitle = 0x7f0c0057;

        public static int ListTitleDate = 0x7f0c0058;

        public static int ListDate = 0x7f0c0059;

        public static int ListCommentCount = 0x7f0c005a;

        public static int ListLikeCount = 0x7f0c005b;

        public static int ListDetailTitle = 0x7f0c005c;

        public static int ListDetailDate = 0x7f0c005d;

        public static int ListDetailContents = 0x7f0c005e;

        public static int ListOverscrollTitle = 0x7f0c005f;

        public static int ListOverscrollSubTitle = 0x7f0c0060;

        public static int Title_TitleBar = 0x7f0c0061;

        public static int Title_DropdownMenuTitle = 0x7f0c0062;

        public static int Discography_ListTitle = 0x7f0c0063;

        public static int Discography_ListDetailContents = 0x7f0c0064;

        public static int MusicAlbumName = 0x7f0c0065;

        public static int MusicAlbumExtra = 0x7f0c0066;

        public static int MusicAlbumExtraSeparate = 0x7f0c0067;

        public static int MusicSongListTitle = 0x7f0c0068;

        public static int MusicAlbumDivider = 0x7f0c0069;

        public static int MusicListDivider = 0x7f0c006a;

        public static int MusicDetailText = 0x7f0c006b;

        public static int NewInfoTickerBarTitle = 0x7f0c006c;

        public static int NewInfoTickerBar = 0x7f0c006d;

        public static int News_ListTitle = 0x7f0c006e;

        public static int News_ListDate = 0x7f0c006f;

        public static int News_ListCommentCount = 0x7f0c0070;

        public static int News_ListLikeCount = 0x7f0c0071;

        public static int News_ListDetailTitle = 0x7f0c0072;

        public static int News_ListDetailDate = 0x7f0c0073;

        public static int News_ListDetailContents = 0x7f0c0074;

        public static int MusicPlayerTitle = 0x7f0c0075;

        public static int MusicPlayerExtra = 0x7f0c0076;

        public static int Schedule_ListTitle = 0x7f0c0077;

        public static int Schedule_ListDate = 0x7f0c0078;

        public static int Schedule_ListDetailTitle = 0x7f0c0079;

        public static int Schedule_ListDetailDate = 0x7f0c007a;

        public static int Schedule_ListDetailContents = 0x7f0c007b;

        public static int Settings_MenuTitle = 0x7f0c007c;

        public static int Settings_MenuSubTitle = 0x7f0c007e;

        public static int Settings_MenuDescription = 0x7f0c007d;

        public static int Settings_AccountUserName = 0x7f0c007f;

        public static int Settings_AccountEmail = 0x7f0c0080;

        public static int Settings_AccountProfileName = 0x7f0c0081;

        public static int Settings_AccountProfileMsg = 0x7f0c0082;

        public static int SnsListName = 0x7f0c0083;

        public static int SnsListTitle = 0x7f0c0084;

        public static int SnsListContents = 0x7f0c0085;

        public static int Store_ListTitle = 0x7f0c0086;

        public static int VideoTitle = 0x7f0c0087;

        public static int VideoSubTitle = 0x7f0c0088;

        public static int VideoDetailTitle = 0x7f0c0089;

        public static int VideoDetailSubTitle = 0x7f0c008a;

        public static int VideoListDivider = 0x7f0c008b;

        public static int Animations = 0x7f0c0022;

        public static int Theme_NoTitleBarNoOverlayTransparent = 0x7f0c0021;
    }

    public static final class string {
        public static int c9_err_join_manager_not_exist = 0x7f09010b;

        public static int c8_join_approval_require_message = 0x7f09010a;

        public static int c7_alert_dialog_join_requested = 0x7f090109;

        public static int c5_err_join_already_approval_requested = 0x7f090108;

        public static int c4_err_membership_cafe_has_members = 0x7f090107;

        public static int c3_err_membership_not_valid_join_to_private_cafe = 0x7f090106;

        public static int c2_err_membership_invalid_invitation_key = 0x7f090105;

        public static int c1_alert_dialog_join_required = 0x7f090104;

        public static int b3_alert_dialog_sure_to_abandon_contents = 0x7f090143;

        public static int b2_err_temporary_problem_occured = 0x7f090142;

        public static int b1_err_exception_network = 0x7f090141;

        public static int a5_err_membership_not_a_member_user = 0x7f090103;

        public static int a4_exception_unauthorized = 0x7f090102;

        public static int a3_err_membership_blocked_member = 0x7f090101;

        public static int a1_alert_dialog_login_required = 0x7f090100;

        public static int a_minutes_ago = 0x7f0900fc;

        public static int an_hour_ago = 0x7f0900fd;

        public static int awhile_ago = 0x7f090005;

        public static int alert_dialog_title_confirm = 0x7f090003;

        public static int alert_dialog_cancel = 0x7f090013;

        public static int POLLING_SERVICE = 0x7f090000;

        public static int admin_process_message = 0x7f09008d;

        public static int alert_dialog_delete_invitation = 0x7f090056;

        public static int default_text = 0x7f090055;

        public static int allOpen = 0x7f0900b6;

        public static int error_button_default_msg = 0x7f0900cc;

        public static int errorLineProfileInfo = 0x7f0901fc;

        public static int duplicatedMid = 0x7f0901f8;

        public static int currentUsingPassword = 0x7f0901f4;

        public static int changePwNotice = 0x7f0901f3;

        public static int e4_line_invite_complete_msg = 0x7f090144;

        public static int fancafe_comment_more = 0x7f090230;

        public static int fancafe_comment_delete = 0x7f090231;

        public static int fancafe_dialog_edit_cancel = 0x7f090235;

        public static int fancafe_dialog_edit_delete = 0x7f090234;

        public static int fancafe_dialog_edit_modify = 0x7f090233;

        public static int errMsgUnknownException = 0x7f0901e3;

        public static int errMsgInvalidResponseException = 0x7f0901e2;

        public static int errMsgNetworkException = 0x7f0901e1;

        public static int errMsgIllegalArgumentException = 0x7f0901e0;

        public static int confirm = 0x7f09026a;

        public static int before_minute = 0x7f09023b;

        public static int default_date_format = 0x7f09023f;

        public static int cancel = 0x7f09026c;

        public static int comment_deleted_title = 0x7f09020c;

        public static int comment_writing_cancel_no = 0x7f090215;

        public static int comment_writing_cancel_yes = 0x7f090214;

        public static int comment_writing_cancel_alert = 0x7f090213;

        public static int comment_writing_save = 0x7f090212;

        public static int comment_title = 0x7f09020e;

        public static int closed_title = 0x7f09020b;

        public static int blinded_title = 0x7f09020d;

        public static int account = 0x7f090037;

        public static int error7 = 0x7f09025b;

        public static int error6 = 0x7f09025a;

        public static int error5 = 0x7f090259;

        public static int error4 = 0x7f090258;

        public static int error3 = 0x7f090257;

        public static int error2 = 0x7f090256;

        public static int error_500 = 0x7f090260;

        public static int data_access_error = 0x7f09025c;

        public static int alert1 = 0x7f090264;

        public static int before_second = 0x7f09023a;

        public static int before_1day = 0x7f09023d;

        public static int error_401 = 0x7f090261;

        public static int error_404 = 0x7f09025f;

        public static int error_40404 = 0x7f090263;

        public static int error_20403 = 0x7f090262;

        public static int commentBtnTxt = 0x7f090220;

        public static int do_like = 0x7f090019;

        public static int alert_dialog_text_copied = 0x7f090268;

        public static int alert_delete_comment = 0x7f090267;

        public static int alert_delete_posting = 0x7f090266;

        public static int choose_cafe = 0x7f09017f;

        public static int cafe_name = 0x7f090038;

        public static int before_2day = 0x7f09023e;

        public static int close = 0x7f09002a;

        public static int cafe = 0x7f090179;

        public static int alert_dialog_login_required = 0x7f09029b;

        public static int comment_reply_dialog_msg = 0x7f090298;

        public static int copy_all_text = 0x7f090022;

        public static int cafe_search = 0x7f09009e;

        public static int button_media_from_album = 0x7f090010;

        public static int button_photo_from_camera = 0x7f09000e;

        public static int button_video_from_camera = 0x7f09000f;

        public static int button_delete_current_picture = 0x7f0900bc;

        public static int cafe_make = 0x7f090099;

        public static int cafe_open = 0x7f090034;

        public static int copy_post_url = 0x7f09001b;

        public static int cafe_activity = 0x7f0900a4;

        public static int common_title_btn_home = 0x7f090205;

        public static int current_location = 0x7f090047;

        public static int dropped_location = 0x7f090048;

        public static int err_banned_word = 0x7f09018a;

        public static int address_copy = 0x7f09003d;

        public static int cafe_category = 0x7f090039;

        public static int cafe_count_over_10k = 0x7f09001c;

        public static int cafe_count_over_1m = 0x7f09001d;

        public static int common_title_btn_back = 0x7f090206;

        public static int do_comment = 0x7f090018;

        public static int ellipsis_text = 0x7f090024;

        public static int ellipsis_comment_text = 0x7f090026;

        public static int error_post_browsing_unavailable = 0x7f0900ca;

        public static int error_fail_retry_default_msg = 0x7f0900cb;

        public static int error_post_browsing_unavailable_title = 0x7f09015f;

        public static int e_not_available_external_storage_message = 0x7f0901bb;

        public static int default_welcome_msg = 0x7f090046;

        public static int everything = 0x7f090041;

        public static int empty_search_result = 0x7f09006d;

        public static int done = 0x7f090028;

        public static int empty_result = 0x7f09009d;

        public static int corruptedfile = 0x7f0901c5;

        public static int crop_limited_px = 0x7f0901ba;

        public static int alert_dialog_comment_text_copied = 0x7f090299;

        public static int f5_err_title_longer_than_150 = 0x7f090110;

        public static int alert_dialog_post_text_copied = 0x7f090023;

        public static int f23_alert_dialog_comment_text_copied = 0x7f09011e;

        public static int f19_alert_dialog_sure_to_delete_comment = 0x7f090119;

        public static int f18_alert_dialog_sure_to_delete_post = 0x7f090118;

        public static int f12_inform_video_length = 0x7f090113;

        public static int change_fitler = 0x7f09015d;

        public static int cafeProfileImage = 0x7f0900bb;

        public static int crop_image_description = 0x7f09014f;

        public static int cafeInfomation = 0x7f0900bf;

        public static int cafeIntroduction = 0x7f0900b3;

        public static int err_authorisation_no_privileges = 0x7f0900d4;

        public static int empty_line_friends = 0x7f09017d;

        public static int err_cannot_create_directory = 0x7f0900c8;

        public static int f24_confirm_report = 0x7f09011f;

        public static int err_cafe_no_cafe_name = 0x7f0900d7;

        public static int err_msg_unexpected_media_error = 0x7f0900c7;

        public static int exceeded_text_count_limit = 0x7f09014b;

        public static int err_comment_deleted = 0x7f0900dc;

        public static int exceed_invite_users_max_count = 0x7f09018b;

        public static int err_board_no_private_default_board = 0x7f0900d5;

        public static int error_fail_retry_default_msg_body = 0x7f090152;

        public static int err_comment_longer_than_1000 = 0x7f0900db;

        public static int cafeSetting = 0x7f0900a9;

        public static int block_by_username = 0x7f09008b;

        public static int err_not_available_external_storage_message = 0x7f090150;

        public static int cafe_profile_title = 0x7f0900e3;

        public static int empty_approval_wating_user = 0x7f090155;

        public static int do_not_show_again = 0x7f09028b;

        public static int err_board_write_authorisation_required = 0x7f0900d6;

        public static int f25_confirm_move_post_to_public = 0x7f090120;

        public static int exception_temporal_toast = 0x7f0901b8;

        public static int err_must_select_a_board = 0x7f0900c6;

        public static int f27_confirm_move_post_to_admin_only = 0x7f090122;

        public static int f3_saved_post_exists = 0x7f09010f;

        public static int f21_err_post_not_exist = 0x7f09011c;

        public static int err_comment_not_exist = 0x7f0900da;

        public static int f9_err_cannot_attach_over_20_media = 0x7f090112;

        public static int dropdown_menu_btn_title = 0x7f09029a;

        public static int exception_out_of_memory = 0x7f0900d3;

        public static int err_membership_already_removed_from_blacklist = 0x7f0900df;

        public static int err_blacklist_size_over = 0x7f0900e2;

        public static int BecomeCafeMember = 0x7f0900bd;

        public static int C001 = 0x7f090204;

        public static int C2DM_SENDER = 0x7f090001;

        public static int alert_dialog_post_url_copied = 0x7f09001f;

        public static int app_name = 0x7f09003e;

        public static int approve = 0x7f09008f;

        public static int approveJoin = 0x7f0900b9;

        public static int before_hour = 0x7f09023c;

        public static int block = 0x7f090042;

        public static int cafeFilter = 0x7f0900c0;

        public static int cafeFilterPastPost = 0x7f0900c4;

        public static int cafeFilterPopularPost = 0x7f0900c3;

        public static int cafeFilterRecentComment = 0x7f0900c2;

        public static int cafeFilterRecentPost = 0x7f0900c1;

        public static int categorySetting = 0x7f09003b;

        public static int category_academic = 0x7f090175;

        public static int category_culture_entertainment = 0x7f090170;

        public static int category_everyday_life = 0x7f09016f;

        public static int category_family_children = 0x7f090171;

        public static int category_fashion_beauty = 0x7f090173;

        public static int category_other = 0x7f090177;

        public static int category_pets_animals = 0x7f090172;

        public static int category_reunite = 0x7f090176;

        public static int category_sports_outdoors = 0x7f090174;

        public static int comment_default_date_format = 0x7f09021c;

        public static int comment_delete_dialog_msg = 0x7f090297;

        public static int comment_format_before_1day = 0x7f09021a;

        public static int comment_format_before_2day = 0x7f09021b;

        public static int comment_format_month_day = 0x7f09021d;

        public static int comment_format_year_month_day = 0x7f09021e;

        public static int comment_like_count_over_10000 = 0x7f090218;

        public static int comment_like_count_over_1000000 = 0x7f090219;

        public static int commonLanguage = 0x7f0900af;

        public static int d1_confirm_leave_cafe = 0x7f09010c;

        public static int d2_alert_dialog_cafe_url_copied = 0x7f09010d;

        public static int d3_alert_dialog_cafe_shortcut_created = 0x7f09010e;

        public static int defaultCategory = 0x7f0900b2;

        public static int empty_approval_rejected_user = 0x7f090156;

        public static int empty_blocked_user = 0x7f090153;

        public static int empty_blocked_user_description = 0x7f090154;

        public static int empty_cafe_matching_language = 0x7f090157;

        public static int empty_cafe_matching_language_description = 0x7f090158;

        public static int err_cafe_closed = 0x7f090189;

        public static int err_cafe_description_longer_than_1000 = 0x7f0900d9;

        public static int err_cafe_name_longer_than_25 = 0x7f0900d8;

        public static int err_like_already_liked = 0x7f0900de;

        public static int err_like_not_exist = 0x7f0900dd;

        public static int err_media_not_exist = 0x7f09029c;

        public static int err_media_upload_failed = 0x7f0900c9;

        public static int err_post_media_over_20 = 0x7f0900e1;

        public static int err_post_text_is_empty = 0x7f0900e0;

        public static int error1 = 0x7f090255;

        public static int f13_err_video_attach_too_large = 0x7f090114;

        public static int f14_err_video_attach_too_long = 0x7f090115;

        public static int f15_err_cannot_get_current_address = 0x7f090116;

        public static int f16_err_attach_not_supported_in_this_device = 0x7f090117;

        public static int f20_err_summon_failed = 0x7f09011a;

        public static int f20_err_summon_failed_many = 0x7f09011b;

        public static int f22_err_comment_unable_to_reply_deleted_comment = 0x7f09011d;

        public static int f26_confirm_move_post_to_member_only = 0x7f090121;

        public static int f7_err_post_longer_than_10000 = 0x7f090111;
    }

    public static final class styleable {
        public static final int[] ClearableEditText = {
                0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f
        };

        public static final int[] CommentLikeListView = {
                android.R.attr.scrollbarSize,
                android.R.attr.scrollbarThumbHorizontal, android.R.attr.scrollbarThumbVertical,
                android.R.attr.scrollbarTrackHorizontal, android.R.attr.scrollbarTrackVertical,
                android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
                android.R.attr.scrollbarAlwaysDrawVerticalTrack
        };

        public static final int[] FoldTextView = {
                0x7f010008, 0x7f010009
        };

        public static final int[] MenuGallery = {
                0x7f010010
        };

        public static final int[] PullToRefresh = {
                0x7f010001,
                0x7f010002, 0x7f010003, 0x7f010004,
                0x7f010005, 0x7f010006, 0x7f010007
        };

        public static final int[] RefreshableListView = {
                0x7f010000
        };

        public static final int FoldTextView_foldLines = 0x00000001;

        public static final int FoldTextView_limitLines = 0x00000000;

        public static final int PullToRefresh_ptrDrawable = 0x00000006;

        public static final int PullToRefresh_ptrShowIndicator = 0x00000005;

        public static final int PullToRefresh_ptrMode = 0x00000004;

        public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000003;

        public static final int PullToRefresh_ptrHeaderTextColor = 0x00000002;

        public static final int PullToRefresh_ptrHeaderBackground = 0x00000001;

        public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000000;

        public static final int CommentLikeListView_android_scrollbarAlwaysDrawVerticalTrack = 0x00000006;

        public static final int CommentLikeListView_android_scrollbarAlwaysDrawHorizontalTrack = 0x00000005;

        public static final int CommentLikeListView_android_scrollbarTrackVertical = 0x00000004;

        public static final int CommentLikeListView_android_scrollbarTrackHorizontal = 0x00000003;

        public static final int CommentLikeListView_android_scrollbarThumbVertical = 0x00000002;

        public static final int CommentLikeListView_android_scrollbarThumbHorizontal = 0x00000001;

        public static final int CommentLikeListView_android_scrollbarSize = 0x00000000;

        public static final int MenuGallery_target = 0x00000000;

        public static final int RefreshableListView_from = 0x00000000;

        public static final int ClearableEditText_labelTextColor = 0x00000005;

        public static final int ClearableEditText_enableStaticLabel = 0x00000004;

        public static final int ClearableEditText_textColor = 0x00000003;

        public static final int ClearableEditText_inputType = 0x00000002;

        public static final int ClearableEditText_text = 0x00000001;

        public static final int ClearableEditText_label = 0x00000000;
    }
}
