package com.zenbevia.holamobile;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int annotate_highlight = 0x7f020000;
		public static final int annotate_ink = 0x7f020001;
		public static final int annotate_notes = 0x7f020002;
		public static final int annotate_shapes = 0x7f020003;
		public static final int applix = 0x7f020004;
		public static final int arrow_east = 0x7f020005;
		public static final int arrow_west = 0x7f020006;
		public static final int dark_logo = 0x7f020007;
		public static final int document = 0x7f020008;
		public static final int file_locked = 0x7f020009;
		public static final int folder_yellow = 0x7f02000a;
		public static final int home_button_shapes = 0x7f02000b;
		public static final int ic_launcher = 0x7f02000c;
		public static final int idcard = 0x7f02000d;
		public static final int image = 0x7f02000e;
		public static final int kfm = 0x7f02000f;
		public static final int kfm_home = 0x7f020010;
		public static final int kpresenter_kpr = 0x7f020011;
		public static final int kthememgr = 0x7f020012;
		public static final int lock = 0x7f020013;
		public static final int magnify = 0x7f020014;
		public static final int pdf = 0x7f020015;
		public static final int refresh = 0x7f020016;
		public static final int schedule = 0x7f020017;
		public static final int share = 0x7f020018;
		public static final int sound = 0x7f020019;
		public static final int spreadsheet_document = 0x7f02001a;
		public static final int start_here = 0x7f02001b;
		public static final int swf = 0x7f02001c;
		public static final int tar = 0x7f02001d;
		public static final int templates = 0x7f02001e;
		public static final int transparent = 0x7f02001f;
		public static final int user = 0x7f020020;
		public static final int video = 0x7f020021;
		public static final int workflow = 0x7f020022;
		public static final int xfmail = 0x7f020023;
	}

	public static final class id {
		public static final int annot_combo = 0x7f08002c;
		public static final int annot_text = 0x7f08002d;
		public static final int annotate_toolbar = 0x7f08000e;
		public static final int annotation_activity_viewer_parent = 0x7f080000;
		public static final int annotation_done = 0x7f08000c;
		public static final int annotation_highlight = 0x7f080007;
		public static final int annotation_ink = 0x7f080009;
		public static final int annotation_notes = 0x7f08000a;
		public static final int annotation_shapes = 0x7f080008;
		public static final int annotation_toolbar = 0x7f080006;
		public static final int browse_cancel = 0x7f080011;
		public static final int browse_done = 0x7f08000f;
		public static final int browse_switch_workspace = 0x7f080010;
		public static final int browser_pager = 0x7f080012;
		public static final int details_refresh_button = 0x7f08001a;
		public static final int document_annotate_button = 0x7f080017;
		public static final int document_next_button = 0x7f080016;
		public static final int document_page_info = 0x7f080014;
		public static final int document_pager = 0x7f080018;
		public static final int document_prev_button = 0x7f080013;
		public static final int document_progress = 0x7f080015;
		public static final int gridView1 = 0x7f08001f;
		public static final int group_refresh_button = 0x7f08001b;
		public static final int group_search_button = 0x7f08001c;
		public static final int imageView1 = 0x7f080020;
	    public static final int seekBar1 = 0x7f080021;
		public static final int list_header = 0x7f080019;
		public static final int login_button = 0x7f08001d;
		public static final int logout_button = 0x7f08001e;
		public static final int password_edit = 0x7f080029;
		public static final int listable_row_layout_badge = 0x7f080023;
		public static final int listable_row_layout_detail = 0x7f080026;
		public static final int listable_row_layout_image = 0x7f080022;
		public static final int listable_row_layout_label = 0x7f080024;
		public static final int listable_row_layout_text = 0x7f080025;
		public static final int remember_checkbox = 0x7f08002a;
		public static final int search_scope_all = 0x7f080031;
		public static final int search_scope_group = 0x7f080030;
		public static final int search_scope_title = 0x7f080032;
		public static final int search_search_button = 0x7f08002f;
		public static final int search_text = 0x7f08002e;
		public static final int server_edit = 0x7f080027;
		public static final int tool_done = 0x7f080005;
		public static final int tool_fill = 0x7f080002;
		public static final int tool_stroke = 0x7f080003;
		public static final int tool_toolbar = 0x7f080001;
		public static final int username_edit = 0x7f080028;
		public static final int version_text = 0x7f08002b;
		public static final int view1 = 0x7f080004;
		public static final int view2 = 0x7f08000b;
		public static final int viewer = 0x7f08000d;
	}

	public static final class integer {
		public static final int colorGridColumnWidth = 0x7f060000;
	}

	public static final class layout {
		public static final int annotation_activity = 0x7f030000;
		public static final int browser_activity = 0x7f030001;
		public static final int document_activity = 0x7f030002;
		public static final int document_details_activity = 0x7f030003;
		public static final int group_activity = 0x7f030004;
		public static final int home_activity = 0x7f030005;
		public static final int layout_test = 0x7f030006;
		public static final int listable_row_layout = 0x7f030007;
		public static final int login_activity = 0x7f030008;
		public static final int pop_combo = 0x7f030009;
		public static final int pop_edit = 0x7f03000a;
		public static final int search_activity = 0x7f03000b;
	}

	public static final class raw {
		public static final int pdfnet = 0x7f040000;
	}

	public static final class string {
		public static final int alert_search_text_too_short = 0x7f050031;
		public static final int annotation_actions = 0x7f050060;
		public static final int annotation_check_in_option_new_document = 0x7f050046;
		public static final int annotation_check_in_option_revision = 0x7f050045;
		public static final int annotation_check_in_title = 0x7f050044;
		public static final int annotation_checking_status_failed_message = 0x7f050037;
		public static final int annotation_checking_status_failed_retry = 0x7f050038;
		public static final int annotation_checking_status_failed_title = 0x7f050036;
		public static final int annotation_checking_status_locked_message = 0x7f050039;
		public static final int annotation_commit_failed = 0x7f050047;
		public static final int annotation_discard = 0x7f050042;
		public static final int annotation_discarding_confirm = 0x7f050043;
		public static final int annotation_fill_color = 0x7f05005c;
		public static final int annotation_ink_color = 0x7f05005e;
		public static final int annotation_ink_message = 0x7f05005b;
		public static final int annotation_ink_title = 0x7f05005a;
		public static final int annotation_locking = 0x7f050033;
		public static final int annotation_move = 0x7f050061;
		public static final int annotation_note = 0x7f050058;
		public static final int annotation_remove = 0x7f050062;
		public static final int annotation_shape_title = 0x7f050054;
		public static final int annotation_shape_type_ellipse = 0x7f050056;
		public static final int annotation_shape_type_line = 0x7f050057;
		public static final int annotation_shape_type_rect = 0x7f050055;
		public static final int annotation_stroke_color = 0x7f05005d;
		public static final int annotation_text = 0x7f050059;
		public static final int annotation_thickness = 0x7f05005f;
		public static final int annotation_title = 0x7f050032;
		public static final int annotation_unlocking = 0x7f050034;
		public static final int annotation_unlocking_failed_message = 0x7f05003b;
		public static final int annotation_unlocking_failed_retry = 0x7f05003c;
		public static final int annotation_unlocking_failed_title = 0x7f05003a;
		public static final int annotation_uploading = 0x7f050035;
		public static final int annotation_uploading_failed_close = 0x7f050041;
		public static final int annotation_uploading_failed_continue = 0x7f050040;
		public static final int annotation_uploading_failed_message = 0x7f05003e;
		public static final int annotation_uploading_failed_retry = 0x7f05003f;
		public static final int annotation_uploading_failed_title = 0x7f05003d;
		public static final int app_name = 0x7f050000;
		public static final int apply = 0x7f050020;
		public static final int cancel = 0x7f050050;
		public static final int close = 0x7f05001f;
		public static final int context_document = 0x7f05000c;
		public static final int context_document_details = 0x7f05000d;
		public static final int details_empty = 0x7f050010;
		public static final int done = 0x7f05004f;
		public static final int downloading = 0x7f050021;
		public static final int error = 0x7f050028;
		public static final int error_authentication = 0x7f050029;
		public static final int error_input = 0x7f05002a;
		public static final int error_local_storage = 0x7f05002b;
		public static final int error_network = 0x7f05002c;
		public static final int error_pages_api = 0x7f05002f;
		public static final int error_permissions = 0x7f050030;
		public static final int error_server = 0x7f05002d;
		public static final int error_unknown = 0x7f05002e;
		public static final int failed_tap_to_retry = 0x7f050022;
		public static final int field_cant_be_empty = 0x7f05006a;
		public static final int filename_invalid = 0x7f05004c;
		public static final int filename_prompt_message = 0x7f05004b;
		public static final int group_empty = 0x7f05000e;
		public static final int group_picker_prompt_folder = 0x7f050049;
		public static final int group_picker_prompt_not_folder = 0x7f05004a;
		public static final int how_to_check_in = 0x7f050052;
		public static final int index_card = 0x7f050068;
		public static final int label_cabinet = 0x7f050004;
		public static final int label_created_by = 0x7f050005;
		public static final int label_created_on = 0x7f050006;
		public static final int label_curl = 0x7f05000a;
		public static final int label_owned_by = 0x7f050009;
		public static final int label_size = 0x7f05000b;
		public static final int label_updated_by = 0x7f050007;
		public static final int label_updated_on = 0x7f050008;
		public static final int label_workflow = 0x7f050067;
		public static final int label_workspace = 0x7f050003;
		public static final int list_failed = 0x7f050015;
		public static final int list_fetching = 0x7f050011;
		public static final int list_logging_in = 0x7f050013;
		public static final int list_no_workspaces = 0x7f050014;
		public static final int list_searching = 0x7f050012;
		public static final int log_in = 0x7f05001b;
		public static final int log_out = 0x7f05001c;
		public static final int n_of_n = 0x7f050023;
		public static final int no = 0x7f05004e;
		public static final int one_moment = 0x7f050001;
		public static final int password_cant_be_empty = 0x7f050069;
		public static final int password_hint = 0x7f050027;
		public static final int pdf_initialize_failed = 0x7f050053;
		public static final int refresh = 0x7f05001d;
		public static final int remember_me = 0x7f050024;
		public static final int search = 0x7f05001e;
		public static final int search_empty = 0x7f05000f;
		public static final int search_scope_all = 0x7f050063;
		public static final int search_scope_all_format = 0x7f050064;
		public static final int search_scope_title = 0x7f050065;
		public static final int search_scope_title_format = 0x7f050066;
		public static final int server_hint = 0x7f050025;
		public static final int share_curl_copied = 0x7f05001a;
		public static final int share_email_body = 0x7f050018;
		public static final int share_email_subject = 0x7f050017;
		public static final int share_menu = 0x7f050016;
		public static final int share_no_email_configured = 0x7f050019;
		public static final int switch_workspace = 0x7f050048;
		public static final int tap_to_search = 0x7f050051;
		public static final int title_search = 0x7f050002;
		public static final int username_hint = 0x7f050026;
		public static final int yes = 0x7f05004d;
	}

	public static final class style {
		public static final int DialogButton = 0x7f070003;
		public static final int DialogEditText = 0x7f070002;
		public static final int HeaderButton = 0x7f070000;
		public static final int Theme_DialogNoTitle = 0x7f070001;
	}

	public static final class styleable {
		public static final int[] View = { 0x01010063, 0x01010064, 0x01010065, 0x01010066, 0x01010067, 0x01010068,
				0x01010069, 0x0101007f, 0x010100d0, 0x010100d1, 0x010100d2, 0x010100d3, 0x010100d4, 0x010100d5,
				0x010100d6, 0x010100d7, 0x010100d8, 0x010100d9, 0x010100da, 0x010100db, 0x010100dc, 0x010100dd,
				0x010100de, 0x010100df, 0x010100e0, 0x010100e1, 0x010100e2, 0x010100e3, 0x010100e4, 0x010100e5,
				0x010100e6, 0x010100e7, 0x010100e8, 0x010100e9, 0x0101013f, 0x01010140, 0x01010215, 0x01010216,
				0x0101024e, 0x0101025e, 0x0101026f, 0x01010273, 0x010102a8, 0x010102a9, 0x010102aa };
		public static final int View_android_background = 12;
		public static final int View_android_clickable = 29;
		public static final int View_android_contentDescription = 41;
		public static final int View_android_drawingCacheQuality = 32;
		public static final int View_android_duplicateParentState = 33;
		public static final int View_android_fadeScrollbars = 44;
		public static final int View_android_fadingEdge = 23;
		public static final int View_android_fadingEdgeLength = 24;
		public static final int View_android_fitsSystemWindows = 21;
		public static final int View_android_focusable = 18;
		public static final int View_android_focusableInTouchMode = 19;
		public static final int View_android_hapticFeedbackEnabled = 39;
		public static final int View_android_id = 8;
		public static final int View_android_isScrollContainer = 38;
		public static final int View_android_keepScreenOn = 37;
		public static final int View_android_longClickable = 30;
		public static final int View_android_minHeight = 35;
		public static final int View_android_minWidth = 34;
		public static final int View_android_nextFocusDown = 28;
		public static final int View_android_nextFocusLeft = 25;
		public static final int View_android_nextFocusRight = 26;
		public static final int View_android_nextFocusUp = 27;
		public static final int View_android_onClick = 40;
		public static final int View_android_padding = 13;
		public static final int View_android_paddingBottom = 17;
		public static final int View_android_paddingLeft = 14;
		public static final int View_android_paddingRight = 16;
		public static final int View_android_paddingTop = 15;
		public static final int View_android_saveEnabled = 31;
		public static final int View_android_scrollX = 10;
		public static final int View_android_scrollY = 11;
		public static final int View_android_scrollbarAlwaysDrawHorizontalTrack = 5;
		public static final int View_android_scrollbarAlwaysDrawVerticalTrack = 6;
		public static final int View_android_scrollbarDefaultDelayBeforeFade = 43;
		public static final int View_android_scrollbarFadeDuration = 42;
		public static final int View_android_scrollbarSize = 0;
		public static final int View_android_scrollbarStyle = 7;
		public static final int View_android_scrollbarThumbHorizontal = 1;
		public static final int View_android_scrollbarThumbVertical = 2;
		public static final int View_android_scrollbarTrackHorizontal = 3;
		public static final int View_android_scrollbarTrackVertical = 4;
		public static final int View_android_scrollbars = 22;
		public static final int View_android_soundEffectsEnabled = 36;
		public static final int View_android_tag = 9;
		public static final int View_android_visibility = 20;
	};
}
