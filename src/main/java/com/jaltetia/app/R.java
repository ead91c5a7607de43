package com.jaltetia.app;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int colorPrimary = 2131034161;
        public static int colorPrimaryDark = 2131034162;
        public static int green = 2131034220;
        public static int grey = 2131034221;
        public static int light_gray = 2131034224;
        public static int light_grey = 2131034225;
        public static int light_grey2 = 2131034226;
        public static int light_grey3 = 2131034227;
        public static int light_grey4 = 2131034228;
        public static int light_grey5 = 2131034229;
        public static int light_grey6 = 2131034230;
        public static int red = 2131034865;
        public static int tab_item_color = 2131034878;
        public static int transparent = 2131034881;
        public static int white = 2131034882;
        public static int white2 = 2131034883;
        public static int white3 = 2131034884;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int dimen_100dp = 2131099790;
        public static int dimen_10dp = 2131099791;
        public static int dimen_150dp = 2131099792;
        public static int dimen_15dp = 2131099793;
        public static int dimen_15sp = 2131099794;
        public static int dimen_180dp = 2131099795;
        public static int dimen_18sp = 2131099796;
        public static int dimen_1dp = 2131099797;
        public static int dimen_20dp = 2131099798;
        public static int dimen_20sp = 2131099799;
        public static int dimen_230dp = 2131099800;
        public static int dimen_25dp = 2131099801;
        public static int dimen_270dp = 2131099802;
        public static int dimen_2dp = 2131099803;
        public static int dimen_300dp = 2131099804;
        public static int dimen_30dp = 2131099805;
        public static int dimen_3dp = 2131099806;
        public static int dimen_40dp = 2131099807;
        public static int dimen_50dp = 2131099808;
        public static int dimen_5dp = 2131099809;
        public static int dimen_70dp = 2131099810;
        public static int dimen_80dp = 2131099811;
        public static int dimen_90dp = 2131099812;
    }

    public static final class id {
        private id() {
        }

        public static int action_manual = 2131230782;
        public static int action_note = 2131230788;
        public static int action_search = 2131230789;
        public static int action_signout = 2131230790;
        public static int action_year_filter = 2131230792;
        public static int animationView = 2131230805;
        public static int bottomNavigation = 2131230823;
        public static int btnApply = 2131230828;
        public static int btnDelete = 2131230829;
        public static int btnGo = 2131230830;
        public static int btnLogin = 2131230831;
        public static int btnclose = 2131230832;
        public static int button = 2131230833;
        public static int cardAboutUs = 2131230838;
        public static int cardBlog = 2131230839;
        public static int cardContactUs = 2131230840;
        public static int cardDeleteAccount = 2131230841;
        public static int cardDevices = 2131230842;
        public static int cardPrivacyPolicy = 2131230843;
        public static int cardProfile = 2131230844;
        public static int cardSignIn = 2131230845;
        public static int cardSubscription = 2131230846;
        public static int cardView = 2131230847;
        public static int chargingstation = 2131230857;
        public static int container = 2131230871;
        public static int etCompanyName = 2131230926;
        public static int etConfirmPassword = 2131230927;
        public static int etEmail = 2131230928;
        public static int etFirstName = 2131230929;
        public static int etLastName = 2131230930;
        public static int etPassword = 2131230931;
        public static int etSearch = 2131230932;
        public static int home = 2131230965;
        public static int imageView = 2131230977;
        public static int ivBack = 2131230986;
        public static int ivCarLogo = 2131230987;
        public static int line = 2131230996;
        public static int lineBottom = 2131230999;
        public static int lineFooter = 2131231000;
        public static int listview_background_shape = 2131231004;
        public static int loader = 2131231005;
        public static int main = 2131231008;
        public static int map = 2131231009;
        public static int messageTextView = 2131231036;
        public static int more = 2131231045;
        public static int name = 2131231071;
        public static int planCard = 2131231122;
        public static int planDevices = 2131231123;
        public static int planPrice = 2131231124;
        public static int planRecyclerView = 2131231125;
        public static int planTitle = 2131231126;
        public static int rvCar = 2131231145;
        public static int rvDetails = 2131231146;
        public static int rvDevices = 2131231147;
        public static int rvImages = 2131231148;
        public static int scooter = 2131231154;
        public static int subscribeButton = 2131231212;
        public static int swActive = 2131231214;
        public static int tab = 2131231215;
        public static int tabMonthly = 2131231217;
        public static int tabYearly = 2131231218;
        public static int textView = 2131231240;
        public static int titleTextView = 2131231253;
        public static int toolbar = 2131231259;
        public static int tvFreeTrail = 2131231271;
        public static int tvModel = 2131231272;
        public static int tvMonthly = 2131231273;
        public static int tvName = 2131231274;
        public static int tvNoData = 2131231275;
        public static int tvPrivacyPolicy = 2131231276;
        public static int tvRestore = 2131231277;
        public static int tvTermsUse = 2131231278;
        public static int tvYearly = 2131231279;
        public static int tv_logout = 2131231280;
        public static int tv_title = 2131231281;
        public static int txtCarNm = 2131231282;
        public static int txtSignUp = 2131231283;
        public static int vehicle = 2131231289;
        public static int webview = 2131231299;
        public static int yearPicker = 2131231310;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_forgot_password = 2131427356;
        public static int activity_home = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_privacy_policy = 2131427359;
        public static int activity_sign_up = 2131427360;
        public static int activity_splash = 2131427361;
        public static int activity_subscribe = 2131427362;
        public static int activity_subscribe2 = 2131427363;
        public static int car_list = 2131427364;
        public static int custom_info_window = 2131427366;
        public static int dialog_custom_layout = 2131427382;
        public static int dialog_delete_account = 2131427383;
        public static int dialog_nointernet = 2131427384;
        public static int dialog_progress = 2131427385;
        public static int dialog_success_subscription = 2131427386;
        public static int dialog_year_filter = 2131427387;
        public static int fragment_blog = 2131427388;
        public static int fragment_car = 2131427389;
        public static int fragment_car_details = 2131427390;
        public static int fragment_devices = 2131427391;
        public static int fragment_ev_station = 2131427392;
        public static int fragment_feature_image = 2131427393;
        public static int fragment_manual = 2131427394;
        public static int fragment_more = 2131427395;
        public static int fragment_privacy_policy = 2131427396;
        public static int fragment_profile = 2131427397;
        public static int fragment_search_car = 2131427398;
        public static int item_car_brand = 2131427399;
        public static int item_device = 2131427400;
        public static int item_feature = 2131427401;
        public static int item_feature_image = 2131427402;
        public static int item_plan = 2131427403;
        public static int item_vehicle = 2131427404;
        public static int toolbar2_layout = 2131427467;
        public static int toolbar_layout = 2131427468;
        public static int toolbar_layout3 = 2131427469;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_menu = 2131558400;
        public static int car_brand_menu = 2131558401;
        public static int car_details_menu = 2131558402;
        public static int car_year_filter = 2131558403;
        public static int profile_menu = 2131558404;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_icon = 2131165304;
        public static int appicon = 2131165305;
        public static int arrow_bottom = 2131165306;
        public static int background = 2131165309;
        public static int baseline_arrow_back_ios_new_24 = 2131165310;
        public static int baseline_chevron_right_24 = 2131165311;
        public static int baseline_edit_document_24 = 2131165312;
        public static int baseline_local_gas_station_24 = 2131165313;
        public static int baseline_search_24 = 2131165314;
        public static int bullet = 2131165328;
        public static int button_background = 2131165329;
        public static int button_bg = 2131165330;
        public static int car = 2131165331;
        public static int demo = 2131165351;
        public static int ic_launcher_background = 2131165370;
        public static int ic_launcher_foreground = 2131165371;
        public static int ic_rect_drawable = 2131165379;
        public static int more = 2131165404;
        public static int pin = 2131165455;
        public static int popular_badge_bg = 2131165456;
        public static int scooter = 2131165457;
        public static int square_border = 2131165458;
        public static int square_border1 = 2131165459;
        public static int square_border_grey = 2131165460;
        public static int tab_container_bg = 2131165462;
        public static int tab_selected_bg = 2131165463;
        public static int tab_unselected_bg = 2131165464;
        public static int today = 2131165466;
        public static int truck = 2131165469;
    }

    public static final class string {
        private string() {
        }

        public static int _30_days_free_then_1_99_per_month = 2131820544;
        public static int _30_days_free_then_1_99_per_year = 2131820545;
        public static int _30_days_free_trial = 2131820546;
        public static int aboutus = 2131820574;
        public static int all_access = 2131820575;
        public static int app_name = 2131820577;
        public static int apply = 2131820579;
        public static int are_you_sure_want_to_delete = 2131820580;
        public static int back = 2131820581;
        public static int blog_url = 2131820582;
        public static int blogs = 2131820583;
        public static int car = 2131820597;
        public static int charging_station = 2131820601;
        public static int close = 2131820603;
        public static int company = 2131820622;
        public static int confirm_your_password = 2131820623;
        public static int contactus = 2131820624;
        public static int delete = 2131820625;
        public static int delete_account = 2131820626;
        public static int devices = 2131820627;
        public static int don_t_have_an_account = 2131820628;
        public static int enter_company_name = 2131820629;
        public static int enter_email = 2131820630;
        public static int enter_first_name = 2131820631;
        public static int enter_full_name = 2131820632;
        public static int enter_last_name = 2131820633;
        public static int enter_password = 2131820634;
        public static int error_location_settings = 2131820637;
        public static int error_server = 2131820638;
        public static int ev_charging_station = 2131820639;
        public static int firstname = 2131820643;
        public static int forgot_password = 2131820644;
        public static int forgot_password1 = 2131820645;
        public static int fullname = 2131820646;
        public static int go_to_direction = 2131820647;
        public static int heavy_vehicle = 2131820648;
        public static int hello_blank_fragment = 2131820649;
        public static int i1 = 2131820651;
        public static int i2 = 2131820652;
        public static int i3 = 2131820653;
        public static int i4 = 2131820654;
        public static int i5 = 2131820655;
        public static int i6 = 2131820656;
        public static int i7 = 2131820657;
        public static int lastname = 2131820660;
        public static int location_permission_denied = 2131820661;
        public static int logout = 2131820662;
        public static int manual = 2131820679;
        public static int monthly = 2131820702;
        public static int no_data_found = 2131820765;
        public static int no_ev_station_found = 2131820766;
        public static int nointernet = 2131820767;
        public static int nointernet1 = 2131820768;
        public static int note = 2131820769;
        public static int password = 2131820770;
        public static int payment_status = 2131820776;
        public static int privacy_policy = 2131820777;
        public static int privacypolicy = 2131820778;
        public static int profile = 2131820779;
        public static int recurring_billing_cancel_anytime = 2131820780;
        public static int restore = 2131820781;
        public static int scooter = 2131820782;
        public static int search = 2131820783;
        public static int select_subscription_plan = 2131820788;
        public static int select_year = 2131820789;
        public static int show_result = 2131820790;
        public static int signin = 2131820793;
        public static int submit = 2131820795;
        public static int subscription = 2131820796;
        public static int terms_of_use = 2131820797;
        public static int thankyou_for_subscrition = 2131820798;
        public static int try_free_for_30_days = 2131820800;
        public static int txt_car = 2131820801;
        public static int txt_email = 2131820802;
        public static int txt_heavy_vehicle = 2131820803;
        public static int txt_login = 2131820804;
        public static int txt_more = 2131820805;
        public static int txt_password = 2131820806;
        public static int txt_register = 2131820807;
        public static int txt_sign_up = 2131820808;
        public static int unlock = 2131820809;
        public static int yearly = 2131820810;
        public static int terms_url = 2131820811;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017154;
    }

    public static final class style {
        private style() {
        }

        public static int Base_Theme_JalteTia = 2131886169;
        public static int ButtonStyle = 2131886368;
        public static int RoundShapeAppearance = 2131886406;
        public static int RoundShapeTheme = 2131886407;
        public static int TextAppearance_MyApp_DisplayLarge = 2131886604;
        public static int TextAppearance_MyApp_LabelLarge = 2131886605;
        public static int TextAppearance_MyApp_LabelLarge1 = 2131886606;
        public static int TextAppearance_MyApp_LabelMedium = 2131886607;
        public static int Theme_JalteTia = 2131886639;
        public static int WhiteBackgroundDialog = 2131886828;
        public static int customRoundedImageView = 2131887205;
    }
}
