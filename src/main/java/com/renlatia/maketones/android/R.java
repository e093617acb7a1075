package com.renlatia.maketones.android;

public final class R {
    public static final class attr {
        /**
         * see styleable_com_admob_android_ads_AdView_backgroundColor
         */
        public static int backgroundColor = 0x7f010000;
        /**
         * see styleable_com_admob_android_ads_AdView_keywords
         */
        public static int keywords = 0x7f010003;
        /**
         * see styleable_com_admob_android_ads_AdView_primaryTextColor
         */
        public static int primaryTextColor = 0x7f010001;
        /**
         * see styleable_com_admob_android_ads_AdView_refreshInterval
         */
        public static int refreshInterval = 0x7f010004;
        /**
         * see styleable_com_admob_android_ads_AdView_secondaryTextColor
         */
        public static int secondaryTextColor = 0x7f010002;
    }
    public static final class array {
        public static int types_ringtone=0x7f040000;
        public static int types_top25_links=0x7f040001;
    }
    public static final class bool {
        public static int ga_auto_activity_tracking=0x7f090001;
        public static int ga_debug=0x7f090000;
    }
    public static final class color {
        public static int black=0x7f050001;
        public static int darker_grey=0x7f050004;
        public static int descriptive_text=0x7f05000c;
        public static int green_button_shadow=0x7f050007;
        public static int green_button_text=0x7f050006;
        public static int grey_button_shadow=0x7f050009;
        public static int grey_button_text=0x7f050008;
        public static int header_text=0x7f05000b;
        public static int off_white=0x7f050005;
        public static int table_background=0x7f05000d;
        public static int title_bar_text=0x7f050000;
        public static int title_text=0x7f05000a;
        public static int white=0x7f050002;
        public static int dark_grey=0x7f050003;

    }
    public static final class drawable {
        public static int rating_bar_stars=0x7f020047;
        public static int selector_button_facebook=0x7f02004c;
        public static int selector_button_twitter=0x7f02004d;
        public static int stars=0x7f020051;
        public static int stars_off=0x7f020052;
        public static int share_text_string= 0x7f02004e ;
        public static int app_background= 0x7f020000 ;
        public static int apps_button= 0x7f020001 ;
        public static int apps_button_icon= 0x7f020002 ;
        public static int background_black_gradient= 0x7f020003 ;
        public static int background_green_gradient= 0x7f020004 ;
        public static int bg= 0x7f020005 ;
        public static int bg2= 0x7f020006 ;
        public static int bg_box_wrapper= 0x7f020007 ;
        public static int bg_slider_selected= 0x7f020008 ;
        public static int bg_slider_static= 0x7f020009 ;
        public static int big_button= 0x7f02000a ;
        public static int btn_facebook_share= 0x7f02000b ;
        public static int btn_facebook_share_on= 0x7f02000c ;
        public static int btn_twitter_share= 0x7f02000d ;
        public static int btn_twitter_share_on= 0x7f02000e ;
        public static int button_dark_active= 0x7f02000f ;
        public static int button_dark_inactive= 0x7f020010 ;
        public static int button_green_active= 0x7f020011 ;
        public static int button_green_focused= 0x7f020012 ;
        public static int button_green_inactive= 0x7f020013 ;
        public static int button_grey_active= 0x7f020014 ;
        public static int button_grey_focused= 0x7f020015 ;
        public static int button_grey_inactive= 0x7f020016 ;
        public static int button_set_wrapper= 0x7f020017 ;
        public static int button_set_wrapper_repeat= 0x7f020018 ;
        public static int close= 0x7f020019 ;
        public static int create_ringtone_button= 0x7f02001a ;
        public static int create_ringtone_button_icon= 0x7f02001b ;
        public static int dark_button= 0x7f02001c ;
        public static int dark_button_states= 0x7f02001d ;
        public static int divider= 0x7f02001e ;
        public static int drag_slider_background= 0x7f02001f ;
        public static int drag_slider_handle= 0x7f020020 ;
        public static int drag_slider_handle_active= 0x7f020021 ;
        public static int drag_slider_handle_states= 0x7f020022 ;
        public static int drag_slider_selected= 0x7f020023 ;
        public static int empty_art= 0x7f020024 ;
        public static int facebook_icon= 0x7f020025 ;
        public static int free_banner= 0x7f020026 ;
        public static int green_button_states= 0x7f020027 ;
        public static int grey_bar= 0x7f020028 ;
        public static int grey_button_states= 0x7f020029 ;
        public static int icn_sync_computer= 0x7f02002a ;
        public static int icon= 0x7f02002b ;
        public static int icon2= 0x7f02002c ;
        public static int light_button= 0x7f02002d ;
        public static int load0= 0x7f02002e ;
        public static int load1= 0x7f02002f ;
        public static int load10= 0x7f020030 ;
        public static int load11= 0x7f020031 ;
        public static int load2= 0x7f020032 ;
        public static int load3= 0x7f020033 ;
        public static int load4= 0x7f020034 ;
        public static int load5= 0x7f020035 ;
        public static int load6= 0x7f020036 ;
        public static int load7= 0x7f020037 ;
        public static int load8= 0x7f020038 ;
        public static int load9= 0x7f020039 ;
        public static int loading= 0x7f02003a ;
        public static int lock= 0x7f02003b ;
        public static int logo= 0x7f02003c ;
        public static int minus_icon= 0x7f02003d ;
        public static int mobile17_logo= 0x7f02003e ;
        public static int now_loading= 0x7f02003f ;
        public static int now_loading_clear= 0x7f020040 ;
        public static int now_paused= 0x7f020041 ;
        public static int now_playing= 0x7f020042 ;
        public static int pause_icon= 0x7f020043 ;
        public static int pitch_logo= 0x7f020044 ;
        public static int play_icon= 0x7f020045 ;
        public static int plus_icon= 0x7f020046 ;
        public static int rounded_corners= 0x7f020048 ;
        public static int scrollbar_handle_accelerated_anim2= 0x7f020049 ;
        public static int search_bg= 0x7f02004a ;
        public static int search_button= 0x7f02004b ;
        public static int soundcloud_button= 0x7f02004f ;
        public static int soundcloud_button_icon= 0x7f020050 ;
        public static int titlebar_bg= 0x7f020053 ;
        public static int top_green_gradient= 0x7f020054 ;
        public static int top_ringtones_button= 0x7f020055 ;
        public static int top_ringtones_button_icon= 0x7f020056 ;
        public static int waveform= 0x7f020057 ;

    }
    public static final class id {
        public static int bt_loggin=0x7f0a0003;
        public static int container=0x7f0a0004;
        public static int edit_pin=0x7f0a0002;
        public static int edit_song_ad=0x7f0a0005;
        public static int edit_song_album=0x7f0a0007;
        public static int edit_song_artist=0x7f0a0009;
        public static int edit_song_button_create=0x7f0a0013;
        public static int edit_song_button_length=0x7f0a0010;
        public static int edit_song_button_minus=0x7f0a000b;
        public static int edit_song_button_plus=0x7f0a000e;
        public static int edit_song_header=0x7f0a0006;
        public static int edit_song_length_spinner=0x7f0a0011;
        public static int edit_song_no_results=0x7f0a0014;
        public static int edit_song_slider=0x7f0a000d;
        public static int edit_song_tap_edit=0x7f0a000f;
        public static int edit_song_text_view_start=0x7f0a000a;
        public static int edit_song_title=0x7f0a0008;
        public static int edit_song_waveform=0x7f0a000c;
        public static int export_progress_bar=0x7f0a0017;
        public static int export_song_ad=0x7f0a0015;
        public static int export_song_header=0x7f0a0016;
        public static int home_ad=0x7f0a0019;
        public static int home_button_apps=0x7f0a0023;
        public static int home_button_create_ringtone=0x7f0a001d;
        public static int home_button_soundcloud=0x7f0a001e;
        public static int home_button_top_ringtones=0x7f0a0022;
        public static int home_container=0x7f0a0018;
        public static int home_header=0x7f0a001a;
        public static int home_textview_extras=0x7f0a0020;
        public static int home_textview_title=0x7f0a001b;
        public static int listContainer=0x7f0a0024;
        public static int ll_pin=0x7f0a0001;
        public static int lock_img=0x7f0a001f;
        public static int pitch_container=0x7f0a0027;
        public static int ringback_header=0x7f0a0031;
        public static int ringback_page=0x7f0a0030;
        public static int search_button=0x7f0a0045;
        public static int search_container=0x7f0a0044;
        public static int search_query=0x7f0a0046;
        public static int share_ad=0x7f0a0028;
        public static int share_button_browse=0x7f0a003c;
        public static int share_button_facebook=0x7f0a003a;
        public static int share_button_start_over=0x7f0a0039;
        public static int share_button_twitter=0x7f0a003b;
        public static int share_header=0x7f0a0029;
        public static int song_identification_ad=0x7f0a003d;
        public static int song_identification_header=0x7f0a003e;
        public static int song_identification_row_art=0x7f0a003f;
        public static int song_identification_row_artist=0x7f0a0041;
        public static int song_identification_row_title=0x7f0a0040;
        public static int soundcloud_download_header=0x7f0a0042;
        public static int soundcloud_download_progress_bar=0x7f0a0043;
        public static int soundcloud_track_row_art=0x7f0a0049;
        public static int soundcloud_track_row_title=0x7f0a004a;
        public static int soundcloud_track_row_username=0x7f0a004b;
        public static int text_view_no_results=0x7f0a0048;
        public static int text_view_no_search=0x7f0a0047;
        public static int top_buttons=0x7f0a001c;
        public static int webview=0x7f0a0000;
        public static int cancelButton=0x7f0a0025;
        public static int okayButton=0x7f0a0026;
        public static int bottom_buttons=0x7f0a0021;
        public static int edit_song_button_play=0x7f0a0012;
        public static int pitch_page_button_buy=0x7f0a002b;
        public static int pitch_page_button_cancel=0x7f0a002a;
        public static int pitch_page_button_restore=0x7f0a002c;
        public static int song_title=0x7f0a0033;
        public static int cost=0x7f0a0034;
        public static int buy_ringback_no=0x7f0a0036;
        public static int buy_ringback_yes=0x7f0a0035;
        public static int image=0x7f0a0032;
        public static int sync_img=0x7f0a0037;
        public static int sync_title=0x7f0a0038;
        public static int duration=0x7f0a004f;
        public static int popular_edit_button_play=0x7f0a002d;
        public static int popular_edit_rating_bar=0x7f0a002f;
        public static int popular_edit_button_start=0x7f0a002e;
        public static int radio=0x7f0a004e;
        public static int line1=0x7f0a0050;
        public static int line2=0x7f0a0051;
        public static int play_indicator=0x7f0a004d;
        public static int play_indicator_box=0x7f0a004c;
        public static int selected=0x7f0a0052;

    }
    public static final class layout {
        public static int authorization_twitter=0x7f030000;
        public static int blu_trumpet=0x7f030001;
        public static int home=0x7f030004;
        public static int edit_song=0x7f030002;
        public static int export_song=0x7f030003;
        public static int song_indentification_row=0x7f03000b;
        public static int song_identification=0x7f03000a;
        public static int pitch_page=0x7f030006;
        public static int popular_edit_row=0x7f030007;
        public static int ringback=0x7f030008;
        public static int share=0x7f030009;
        public static int soundcloud_download=0x7f03000c;
        public static int soundcloud_search=0x7f03000d;
        public static int soundcloud_track_row=0x7f03000e;
        public static int top25=0x7f03000f;
        public static int track_list_item=0x7f030010;
        public static int music_picker=0x7f030005;

    }
    public static final class plurals {
        public static int edit_song_duration=0x7f070000;

    }
    public static final class string {
        public static int apiPassword=0x7f06000b;
        public static int apiUser=0x7f06000a;
        public static int ringback_title_bar=0x7f060061;
        public static int share_button_ringback=0x7f060060;
        public static int sending=0x7f06006f;
        public static int top25_link_type_title=0x7f060069;
        public static int top25_text_view_title=0x7f060068;
        public static int top25_title_bar=0x7f060067;
        public static int twitter_successfully_ok=0x7f06006e;
        public static int upgrade_full_version_buy=0x7f06006c;
        public static int upgrade_full_version_msg=0x7f06006b;
        public static int upgrade_full_version_title=0x7f06006a;
        public static int twitter_successfully_title=0x7f060078;
        public static int ringback_loading=0x7f060066;
        public static int buy_ringback_no=0x7f060064;
        public static int buy_ringback_yes=0x7f060063;
        public static int upgrade_full_version_no=0x7f06006d;
        public static int soundcloud_search_hint_user=0x7f06002d;
        public static int buy_ringback_confirm=0x7f060065;
        public static int buy_ringback_msg=0x7f060062;
        public static int rate_title=0x7f060070;
        public static int endPoint=0x7f06000c;
        public static int rate_msg=0x7f060071;
        public static int rate_now=0x7f060072;
        public static int rate_no=0x7f060074;
        public static int rate_later=0x7f060073;
        public static int queryPath=0x7f06000e;
        public static int assetsPath=0x7f060011;
        public static int sessionPath=0x7f06000d;
        public static int createSongPath=0x7f060014;
        public static int savePath=0x7f060013;
        public static int popularEditsPath=0x7f060012;
        public static int saveInAppPurchasePath=0x7f060015;

        public static int app_name=0x7f060000;

        public static int tap_joy_app_id=0x7f060001;

        public static int alphabet=0x7f060055;
        public static int ringtone_creation_rate_market_url=0x7f060028;
        public static int problem_twitter_auth=0x7f060075;
        public static int durationformat=0x7f060054;
        public static int twitter_tweet=0x7f060081;
        public static int twitter_artist_title=0x7f060080;
        public static int loading=0x7f06004d;
        public static int facebook_description=0x7f06007f;
        public static int facebook_permissions=0x7f060009;
        public static int facebook_name=0x7f06007e;
        public static int ringtone_creation_upgrade_market_url=0x7f060027;
        public static int facebook_link_action_link=0x7f06007d;
        public static int facebook_successfully_title=0x7f06007a;
        public static int facebook_successfully_msg=0x7f06007b;
        public static int twitter_successfully_msg=0x7f060079;
        public static int write_pin=0x7f060076;
        public static int write_pin_ok= 0x7f060077;
        public static int facebook_link_action= 0x7f06007c;
        public static int pitch_page_title_bar= 0x7f060046;
        public static int pitch_page_text_view_description= 0x7f060047;
        public static int pitch_page_text_view_restore= 0x7f060048;
        public static int musicPickerTitle= 0x7f06004c;
        public static int unknown= 0x7f06004b;
        public static int noMusic= 0x7f06004e;
        public static int sortByTrack= 0x7f06004f;
        public static int sortByAlbum= 0x7f060050;
        public static int sortByArtist= 0x7f060051;
        public static int unknownArtistName= 0x7f060052;
        public static int unknownAlbumName= 0x7f060053;
        public static int title_text_sync= 0x7f06005e;
        public static int descriptive_text_sync= 0x7f06005f;
        public static int start_over= 0x7f06005d;
        public static int share_title_bar= 0x7f06005c;
        public static int song_identification_title_bar= 0x7f060056;
        public static int song_identification_text_view_title= 0x7f060057;
        public static int song_identification_text_view_description= 0x7f060058;
        public static int song_identification_text_view_no_songs_title= 0x7f060059;
        public static int song_identification_text_view_no_songs_description= 0x7f06005a;
        public static int song_identification_loading_popular_edits= 0x7f06005b;
        public static int tap_joy_secret_key= 0x7f060002;
        public static int tap_joy_action_id= 0x7f060003;
        public static int flurry_analytics_key= 0x7f060004;
        public static int ad_whirl_api_key= 0x7f060005;
        public static int defaultBehaviorProvider= 0x7f060006;
        public static int admob_id= 0x7f060007;
        public static int facebook_app_id= 0x7f060008;
        public static int soundcloudSearchPath= 0x7f06000f;
        public static int top25Path= 0x7f060010;
        public static int home_text_view_title= 0x7f060016;
        public static int home_text_view_extras= 0x7f060017;
        public static int home_button_about= 0x7f060018;
        public static int home_about_title= 0x7f060019;
        public static int home_about_prompt= 0x7f06001a;
        public static int home_about_ok= 0x7f06001b;
        public static int home_about_email= 0x7f06001c;
        public static int home_about_email_address= 0x7f06001d;
        public static int home_button_select_song= 0x7f06001e;
        public static int home_button_browse= 0x7f06001f;
        public static int home_text_view_tutorial_title= 0x7f060020;
        public static int home_text_view_tutorial= 0x7f060021;
        public static int ringtone_creation_error= 0x7f060022;
        public static int home_button_make_ringtone= 0x7f060023;
        public static int home_button_soundcloud_ringtone= 0x7f060024;
        public static int home_button_top_ringtones= 0x7f060025;
        public static int home_button_browse_apps= 0x7f060026;
        public static int soundcloud_text_view_no_search= 0x7f060029;
        public static int soundcloud_text_view_no_results= 0x7f06002a;
        public static int soundcloud_search_no_user_results= 0x7f06002b;
        public static int soundcloud_search_hint= 0x7f06002c;
        public static int soundcloud_search_loading= 0x7f06002e;
        public static int soundcloud_track_row_username= 0x7f06002f;
        public static int soundcloud_track_row_user_details= 0x7f060030;
        public static int soundcloud_track_row_track_details= 0x7f060031;
        public static int soundcloud_download_title_bar= 0x7f060032;
        public static int soundcloud_download_text_view_progress= 0x7f060033;
        public static int soundcloud_download_dialog_title= 0x7f060034;
        public static int soundcloud_download_dialog_msg= 0x7f060035;
        public static int soundcloud_download_dialog_yes= 0x7f060036;
        public static int soundcloud_download_dialog_no= 0x7f060037;
        public static int soundcloud_purchase_dialog_title= 0x7f060038;
        public static int soundcloud_purchase_dialog_yes= 0x7f060039;
        public static int soundcloud_purchase_dialog_restore= 0x7f06003a;
        public static int soundcloud_purchase_dialog_no= 0x7f06003b;
        public static int soundcloud_purchase_error_cancelled= 0x7f06003c;
        public static int soundcloud_purchase_error_developer= 0x7f06003d;
        public static int soundcloud_purchase_error_general= 0x7f06003e;
        public static int soundcloud_purchase_error_store= 0x7f06003f;
        public static int soundcloud_purchase_error_authenticity= 0x7f060040;
        public static int soundcloud_purchase_error_unavailable= 0x7f060041;
        public static int soundcloud_purchase_error_owned= 0x7f060042;
        public static int soundcloud_purchase_error_restore= 0x7f060043;
        public static int soundcloud_purchase_success= 0x7f060044;
        public static int soundcloud_purchase_restored= 0x7f060045;
        public static int music_picker_loading_audio_files= 0x7f060049;
        public static int music_picker_title_bar= 0x7f06004a;
        public static int edit_song_text_view_start= 0x7f060082;
        public static int edit_song_text_view_length= 0x7f060083;
        public static int edit_song_text_view_tap_edit= 0x7f060084;
        public static int edit_song_button_create= 0x7f060085;
        public static int edit_song_text_view_popular= 0x7f060086;
        public static int edit_song_loading_popular_edits= 0x7f060087;
        public static int edit_song_no_popular_edits= 0x7f060088;
        public static int edit_song_length_prompt= 0x7f060089;
        public static int edit_song_upgrade_title= 0x7f06008a;
        public static int edit_song_upgrade_prompt= 0x7f06008b;
        public static int edit_song__upgrade_now= 0x7f06008c;
        public static int edit_song__upgrade_later= 0x7f06008d;
        public static int edit_song_notification_length_title= 0x7f06008e;
        public static int edit_song_notification_length_msg= 0x7f06008f;
        public static int edit_song_notification_length_ok= 0x7f060090;
        public static int edit_song_notification_length_dont_show= 0x7f060091;
        public static int export_song_cant_write_to_sd_card= 0x7f060092;
        public static int export_song_cant_delete_existing_target= 0x7f060093;
        public static int export_song_ringtone_directory= 0x7f060094;
        public static int export_song_target_ringtone_prefix= 0x7f060095;
        public static int export_song_no_duration_param= 0x7f060096;
        public static int export_song_no_start_param= 0x7f060097;
        public static int export_song_no_selected_song_param= 0x7f060098;
        public static int export_song_title_bar= 0x7f060099;
        public static int export_song_text_view_progress= 0x7f06009a;
        public static int export_song_album_name= 0x7f06009b;
        public static int export_type_ringtone= 0x7f06009c;
        public static int install_ringtone= 0x7f06009d;
        public static int install_notification= 0x7f06009e;
        public static int install_alarm= 0x7f06009f;
        public static int not_now= 0x7f0600a0;
        public static int ringtone_creation_success= 0x7f0600a1;
        public static int ga_api_key= 0x7f0600a2;
        public static int share_post_error= 0x7f0600aa;

    }
    
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
           */
          public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
          };
          public static int com_admob_android_ads_AdView_backgroundColor = 0;
          public static int com_admob_android_ads_AdView_keywords = 3;
          public static int com_admob_android_ads_AdView_primaryTextColor = 1;
          public static int com_admob_android_ads_AdView_refreshInterval = 4;
          public static int com_admob_android_ads_AdView_secondaryTextColor = 2;

    }
	public static final class style {
		public static int Theme_Mobile17 = 0x7f080000;
		public static int Wrapper = 0x7f080001;
		public static int HeaderLayout = 0x7f080002;
		public static int HeaderButton = 0x7f080003;
		public static int BodyLayout = 0x7f080004;
		public static int AdLayout = 0x7f080005;
		public static int BannerWrapper = 0x7f080006;
		public static int BannerImage = 0x7f080007;
		public static int Ad = 0x7f080008;
		public static int TitleBar = 0x7f080009;
		public static int TitleText = 0x7f08000a;
		public static int TitleTextSync = 0x7f08000b;
		public static int DescriptiveTextSync = 0x7f08000c;
		public static int HeaderText = 0x7f08000d;
		public static int DescriptiveText = 0x7f08000e;
		public static int Divider = 0x7f08000f;
		public static int BoxWrapper = 0x7f080010;
		public static int BaseButton = 0x7f080011;
		public static int GreenButton = 0x7f080012;
		public static int DarkButton = 0x7f080013;
		public static int LightButton = 0x7f080016;
		public static int GreyButton = 0x7f080015;
		public static int SmallGreenButton = 0x7f080014;
		public static int SmallGreyButton = 0x7f080018;
		public static int BigButton = 0x7f080017;
		public static int ShareButton = 0x7f080019;
		public static int PopularRatingBar = 0x7f08001a;
	};
	
}
