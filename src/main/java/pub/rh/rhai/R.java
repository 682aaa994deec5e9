package pub.rh.rhai;

public final class R {
    private R() {}
    
    public static final class color {
        private color() {}
        
        public static int black = 0x7f060021;
        
        public static int design_default_color_primary = 0x7f060044;
        
        public static int design_default_color_secondary = 0x7f060047;
        
        public static int error = 0x7f060058;
        
        public static int purple_200 = 0x7f0602e1;
        
        public static int purple_500 = 0x7f0602e2;
        
        public static int purple_700 = 0x7f0602e3;
        
        public static int success = 0x7f0602ea;
        
        public static int task_exam = 0x7f0602f1;
        
        public static int task_review = 0x7f0602f2;
        
        public static int task_status_completed = 0x7f0602f3;
        
        public static int task_status_in_progress = 0x7f0602f4;
        
        public static int task_status_pending = 0x7f0602f5;
        
        public static int teal_200 = 0x7f0602f6;
        
        public static int teal_700 = 0x7f0602f7;
        
        public static int warning = 0x7f0602fa;
        
        public static int white = 0x7f0602fb;
    }
    
    public static final class dimen {
        private dimen() {}
        
        public static int activity_horizontal_margin = 0x7f070051;
        
        public static int activity_vertical_margin = 0x7f070052;
    }
    
    public static final class drawable {
        private drawable() {}
        
        public static int bg_badge = 0x7f08007a;
        
        public static int bg_image_placeholder = 0x7f08007b;
        
        public static int bg_resource_chip = 0x7f08007c;
        
        public static int bg_task_chip = 0x7f08007d;
        
        public static int ic_dashboard_black_24dp = 0x7f0800df;
        
        public static int ic_fullscreen_24 = 0x7f0800e0;
        
        public static int ic_fullscreen_exit_24 = 0x7f0800e1;
        
        public static int ic_home_black_24dp = 0x7f0800e2;
        
        public static int ic_launcher_background = 0x7f0800e4;
        
        public static int ic_launcher_foreground = 0x7f0800e5;
        
        public static int ic_launcher_foreground_text = 0x7f0800e6;
        
        public static int ic_notifications_black_24dp = 0x7f0800ee;
        
        public static int qiyeweixinkefu = 0x7f080138;
    }
    
    public static final class id {
        private id() {}
        
        public static int badge_reminder_count = 0x7f0a0059;
        
        public static int btn_about = 0x7f0a0065;
        
        public static int btn_adjust_module_priority = 0x7f0a0066;
        
        public static int btn_adjust_priority = 0x7f0a0067;
        
        public static int btn_append = 0x7f0a0068;
        
        public static int btn_apply_suggested = 0x7f0a0069;
        
        public static int btn_back_to_login = 0x7f0a006a;
        
        public static int btn_change_password = 0x7f0a006b;
        
        public static int btn_close = 0x7f0a006c;
        
        public static int btn_close_header = 0x7f0a006d;
        
        public static int btn_complete = 0x7f0a006e;
        
        public static int btn_complete_task = 0x7f0a006f;
        
        public static int btn_confirm_payment = 0x7f0a0070;
        
        public static int btn_detail = 0x7f0a0071;
        
        public static int btn_edit_profile = 0x7f0a0072;
        
        public static int btn_empty_cta = 0x7f0a0073;
        
        public static int btn_exit_fullscreen = 0x7f0a0074;
        
        public static int btn_feedback = 0x7f0a0075;
        
        public static int btn_full_plan = 0x7f0a0076;
        
        public static int btn_fullscreen = 0x7f0a0077;
        
        public static int btn_go_question_bank = 0x7f0a0078;
        
        public static int btn_go_study_plan = 0x7f0a0079;
        
        public static int btn_go_three_day_plan = 0x7f0a007a;
        
        public static int btn_help_feedback = 0x7f0a007b;
        
        public static int btn_learning_material = 0x7f0a007c;
        
        public static int btn_load_ai_practice = 0x7f0a007d;
        
        public static int btn_load_real_exam = 0x7f0a007e;
        
        public static int btn_login = 0x7f0a007f;
        
        public static int btn_login_alipay = 0x7f0a0080;
        
        public static int btn_login_sms = 0x7f0a0081;
        
        public static int btn_login_wechat = 0x7f0a0082;
        
        public static int btn_logout = 0x7f0a0083;
        
        public static int btn_micro_course = 0x7f0a0084;
        
        public static int btn_my_orders = 0x7f0a0085;
        
        public static int btn_my_study_plan = 0x7f0a0086;
        
        public static int btn_next = 0x7f0a0087;
        
        public static int btn_previous = 0x7f0a0088;
        
        public static int btn_primary_action = 0x7f0a0089;
        
        public static int btn_prompt = 0x7f0a008a;
        
        public static int btn_question_bank = 0x7f0a008b;
        
        public static int btn_recommended_course = 0x7f0a0360;
        
        public static int btn_rediagnosis = 0x7f0a008c;
        
        public static int btn_refresh = 0x7f0a008d;
        
        public static int btn_register = 0x7f0a008e;
        
        public static int btn_reminders = 0x7f0a008f;
        
        public static int btn_reset = 0x7f0a0090;
        
        public static int btn_reset_password = 0x7f0a0091;
        
        public static int btn_review = 0x7f0a0092;
        
        public static int btn_save = 0x7f0a0093;
        
        public static int btn_save_regenerate = 0x7f0a0094;
        
        public static int btn_send_code = 0x7f0a0095;
        
        public static int btn_send_phone_code = 0x7f0a0096;
        
        public static int btn_send_sms_code = 0x7f0a0097;
        
        public static int btn_settings = 0x7f0a0098;
        
        public static int btn_share = 0x7f0a0099;
        
        public static int btn_skip = 0x7f0a009a;
        
        public static int btn_sms_login = 0x7f0a009b;
        
        public static int btn_start = 0x7f0a009c;
        
        public static int btn_study_stats = 0x7f0a009d;
        
        public static int btn_submit = 0x7f0a009e;
        
        public static int btn_submit_diagnosis = 0x7f0a009f;
        
        public static int btn_submit_feedback = 0x7f0a00a0;
        
        public static int btn_three_day_plan = 0x7f0a00a1;
        
        public static int btn_view_detail = 0x7f0a00a2;
        
        public static int btn_view_full_report = 0x7f0a00a3;
        
        public static int btn_view_study_plan = 0x7f0a00a4;
        
        public static int btn_weekly_report = 0x7f0a00a5;
        
        public static int btn_wrong_questions = 0x7f0a00a6;
        
        public static int calendar_view = 0x7f0a00a9;
        
        public static int card_ability_radar = 0x7f0a00ad;
        
        public static int card_ai_practice = 0x7f0a00ae;
        
        public static int card_choice_answer = 0x7f0a00af;
        
        public static int card_full_plan = 0x7f0a00b0;
        
        public static int card_generate_real_exam = 0x7f0a00b1;
        
        public static int card_module_priority = 0x7f0a00b2;
        
        public static int card_report_container = 0x7f0a00b3;
        
        public static int card_strategy = 0x7f0a00b4;
        
        public static int card_subjective_answer = 0x7f0a00b5;
        
        public static int card_three_day_plan = 0x7f0a00b6;
        
        public static int checkbox_agreement = 0x7f0a00c1;
        
        public static int chip_filter_all = 0x7f0a00c3;
        
        public static int chip_filter_basic = 0x7f0a00c4;
        
        public static int chip_filter_exam = 0x7f0a00c5;
        
        public static int chip_filter_mastered = 0x7f0a00c6;
        
        public static int chip_filter_practice = 0x7f0a00c7;
        
        public static int chip_filter_review = 0x7f0a00c8;
        
        public static int chip_filter_study = 0x7f0a00c9;
        
        public static int chip_filter_unmastered = 0x7f0a00ca;
        
        public static int chip_group_filters = 0x7f0a00cb;
        
        public static int chip_weight = 0x7f0a00cc;
        
        public static int container = 0x7f0a00d8;
        
        public static int edit_confirm_password = 0x7f0a0107;
        
        public static int edit_email = 0x7f0a0108;
        
        public static int edit_feedback = 0x7f0a0109;
        
        public static int edit_new_password = 0x7f0a010a;
        
        public static int edit_nickname = 0x7f0a010b;
        
        public static int edit_old_password = 0x7f0a010c;
        
        public static int edit_phone = 0x7f0a010d;
        
        public static int edit_phone_code = 0x7f0a010e;
        
        public static int edit_sms_code = 0x7f0a0110;
        
        public static int edit_subjective_answer = 0x7f0a0111;
        
        public static int edit_text_exam_date = 0x7f0a0112;
        
        public static int edit_text_major_search = 0x7f0a0113;
        
        public static int edit_username = 0x7f0a0114;
        
        public static int et_code = 0x7f0a011c;
        
        public static int et_confirm_password = 0x7f0a011d;
        
        public static int et_email = 0x7f0a011e;
        
        public static int et_new_password = 0x7f0a011f;
        
        public static int et_password = 0x7f0a0120;
        
        public static int et_phone = 0x7f0a0121;
        
        public static int et_sms_code = 0x7f0a0122;
        
        public static int et_username = 0x7f0a0123;
        
        public static int fullscreen_loading = 0x7f0a016d;
        
        public static int fullscreen_player_view = 0x7f0a016e;
        
        public static int fullscreen_root = 0x7f0a016f;
        
        public static int fullscreen_title = 0x7f0a0170;
        
        public static int fullscreen_top_bar = 0x7f0a0171;
        
        public static int icon_drag = 0x7f0a0182;
        
        public static int image_qiyeweixin_kefu = 0x7f0a0188;
        
        public static int image_thumbnail = 0x7f0a0189;
        
        public static int input_actual_minutes = 0x7f0a018e;
        
        public static int input_feedback_comment = 0x7f0a018f;
        
        public static int layout_ability_items = 0x7f0a0199;
        
        public static int layout_action_buttons = 0x7f0a019a;
        
        public static int layout_check_update = 0x7f0a019b;
        
        public static int layout_clear_cache = 0x7f0a019c;
        
        public static int layout_confirm_password = 0x7f0a019d;
        
        public static int layout_delete_account = 0x7f0a019e;
        
        public static int layout_diagnosis_form = 0x7f0a019f;
        
        public static int layout_diagnosis_result = 0x7f0a01a0;
        
        public static int layout_exam_date = 0x7f0a01a1;
        
        public static int layout_footer = 0x7f0a01a2;
        
        public static int layout_header = 0x7f0a01a3;
        
        public static int layout_loading = 0x7f0a01a4;
        
        public static int layout_major_search = 0x7f0a01a5;
        
        public static int layout_new_password = 0x7f0a01a6;
        
        public static int layout_old_password = 0x7f0a01a7;
        
        public static int layout_phone_code = 0x7f0a01a8;
        
        public static int layout_plan_container = 0x7f0a01a9;
        
        public static int layout_privacy_policy = 0x7f0a01aa;
        
        public static int layout_province = 0x7f0a01ab;
        
        public static int layout_resource_links = 0x7f0a01ac;
        
        public static int layout_sms_code = 0x7f0a01ad;
        
        public static int layout_task_container = 0x7f0a01ae;
        
        public static int layout_three_day_plan = 0x7f0a01af;
        
        public static int layout_today_focus = 0x7f0a01b0;
        
        public static int menu_generate = 0x7f0a01d7;
        
        public static int mobile_navigation = 0x7f0a01db;
        
        public static int nav_host_fragment_activity_main = 0x7f0a01fc;
        
        public static int nav_view = 0x7f0a01fe;
        
        public static int navigation_dashboard = 0x7f0a0205;
        
        public static int navigation_home = 0x7f0a0207;
        
        public static int navigation_notifications = 0x7f0a0208;
        
        public static int nested_scroll_view = 0x7f0a0209;
        
        public static int player_view = 0x7f0a0236;
        
        public static int progress_bar = 0x7f0a023b;
        
        public static int progress_bar_ai = 0x7f0a023c;
        
        public static int progress_bar_generate = 0x7f0a023d;
        
        public static int progress_bar_plan = 0x7f0a023e;
        
        public static int progress_score = 0x7f0a0241;
        
        public static int radio_alipay = 0x7f0a0243;
        
        public static int radio_feedback_easy = 0x7f0a0244;
        
        public static int radio_feedback_hard = 0x7f0a0245;
        
        public static int radio_feedback_just = 0x7f0a0246;
        
        public static int radio_feedback_type = 0x7f0a0247;
        
        public static int radio_group_exam_type = 0x7f0a0248;
        
        public static int radio_group_options = 0x7f0a0249;
        
        public static int radio_group_payment = 0x7f0a024a;
        
        public static int radio_national = 0x7f0a024b;
        
        public static int radio_provincial = 0x7f0a024c;
        
        public static int radio_wechat = 0x7f0a024d;
        
        public static int recycler_modules = 0x7f0a0250;
        
        public static int recycler_view_banks = 0x7f0a0251;
        
        public static int recycler_view_courses = 0x7f0a0252;
        
        public static int recycler_view_materials = 0x7f0a0253;
        
        public static int recycler_view_orders = 0x7f0a0254;
        
        public static int recycler_view_plans = 0x7f0a0255;
        
        public static int recycler_view_questions = 0x7f0a0256;
        
        public static int recycler_view_reports = 0x7f0a0257;
        
        public static int recycler_view_tasks = 0x7f0a0258;
        
        public static int scroll_report = 0x7f0a026b;
        
        public static int scroll_view_content = 0x7f0a026c;
        
        public static int seek_bar_hours = 0x7f0a0278;
        
        public static int spinner_ai_chapter = 0x7f0a0290;
        
        public static int spinner_ai_subject = 0x7f0a0291;
        
        public static int spinner_education = 0x7f0a0292;
        
        public static int spinner_level = 0x7f0a0293;
        
        public static int spinner_major = 0x7f0a0294;
        
        public static int spinner_major_category = 0x7f0a0295;
        
        public static int spinner_paper_type = 0x7f0a0296;
        
        public static int spinner_position = 0x7f0a0297;
        
        public static int spinner_province = 0x7f0a0298;
        
        public static int spinner_subject = 0x7f0a0299;
        
        public static int spinner_year = 0x7f0a029a;
        
        public static int swipe_refresh = 0x7f0a02b2;
        
        public static int switch_push_notification = 0x7f0a02b3;
        
        public static int switch_study_reminder = 0x7f0a02b4;
        
        public static int tab_layout = 0x7f0a02b6;
        
        public static int text_ability_progress = 0x7f0a02cb;
        
        public static int text_accuracy = 0x7f0a02cc;
        
        public static int text_accuracy_rate = 0x7f0a02cd;
        
        public static int text_accuracy_trend = 0x7f0a02ce;
        
        public static int text_adjustment_flag = 0x7f0a02cf;
        
        public static int text_adjustment_summary = 0x7f0a02d0;
        
        public static int text_agreement = 0x7f0a02d1;
        
        public static int text_ai_chapter_label = 0x7f0a02d2;
        
        public static int text_ai_status = 0x7f0a02d3;
        
        public static int text_bank_description = 0x7f0a02d4;
        
        public static int text_bank_name = 0x7f0a02d5;
        
        public static int text_benefits = 0x7f0a02d6;
        
        public static int text_cache_size = 0x7f0a02d7;
        
        public static int text_category = 0x7f0a02d8;
        
        public static int text_competitiveness_score = 0x7f0a02d9;
        
        public static int text_completed_tasks = 0x7f0a02da;
        
        public static int text_completion_rate = 0x7f0a02db;
        
        public static int text_confidence = 0x7f0a02dc;
        
        public static int text_content = 0x7f0a02dd;
        
        public static int text_conversion_bar = 0x7f0a02de;
        
        public static int text_conversion_sub = 0x7f0a02df;
        
        public static int text_correct_answer = 0x7f0a02e0;
        
        public static int text_course_description = 0x7f0a02e1;
        
        public static int text_course_title = 0x7f0a02e2;
        
        public static int text_course_type = 0x7f0a02e3;
        
        public static int text_custom_plan = 0x7f0a02e4;
        
        public static int text_date = 0x7f0a02e5;
        
        public static int text_date_range = 0x7f0a02e6;
        
        public static int text_days = 0x7f0a02e7;
        
        public static int text_description = 0x7f0a02e8;
        
        public static int text_difficulty = 0x7f0a02e9;
        
        public static int text_duration = 0x7f0a02ea;
        
        public static int text_empty = 0x7f0a02eb;
        
        public static int text_empty_tasks = 0x7f0a02ec;
        
        public static int text_error_reason = 0x7f0a02ed;
        
        public static int text_estimated_time = 0x7f0a02ee;
        
        public static int text_explanation = 0x7f0a02ef;
        
        public static int text_forgot_password = 0x7f0a02f0;
        
        public static int text_free_quota = 0x7f0a02f1;
        
        public static int text_full_plan_days = 0x7f0a02f2;
        
        public static int text_full_plan_description = 0x7f0a02f3;
        
        public static int text_full_plan_progress = 0x7f0a02f4;
        
        public static int text_generate_status = 0x7f0a02f5;
        
        public static int text_hint = 0x7f0a02f6;
        
        public static int text_hours_display = 0x7f0a02f7;
        
        public static int text_improvement_suggestions = 0x7f0a02f8;
        
        public static int text_loading = 0x7f0a02fc;
        
        public static int text_mastery_level = 0x7f0a02fd;
        
        public static int text_material_description = 0x7f0a02fe;
        
        public static int text_material_title = 0x7f0a02ff;
        
        public static int text_module_name = 0x7f0a0300;
        
        public static int text_no_tasks = 0x7f0a0301;
        
        public static int text_order_amount = 0x7f0a0302;
        
        public static int text_order_no = 0x7f0a0303;
        
        public static int text_order_status = 0x7f0a0304;
        
        public static int text_order_time = 0x7f0a0305;
        
        public static int text_original_price = 0x7f0a0306;
        
        public static int text_payment_agreement = 0x7f0a0307;
        
        public static int text_percentile_rank = 0x7f0a0308;
        
        public static int text_plan_name = 0x7f0a0309;
        
        public static int text_plan_type = 0x7f0a030a;
        
        public static int text_practice_questions = 0x7f0a030b;
        
        public static int text_prediction = 0x7f0a030c;
        
        public static int text_priority_index = 0x7f0a030d;
        
        public static int text_product_description = 0x7f0a030e;
        
        public static int text_product_name = 0x7f0a030f;
        
        public static int text_product_price = 0x7f0a0310;
        
        public static int text_progress = 0x7f0a0311;
        
        public static int text_progress_summary = 0x7f0a0312;
        
        public static int text_prompt = 0x7f0a0313;
        
        public static int text_question_content = 0x7f0a0314;
        
        public static int text_question_count = 0x7f0a0315;
        
        public static int text_question_number = 0x7f0a0316;
        
        public static int text_recommendation_reason = 0x7f0a0317;
        
        public static int text_recommendation_score = 0x7f0a0318;
        
        public static int text_report_content = 0x7f0a0319;
        
        public static int text_report_header = 0x7f0a031a;
        
        public static int text_report_subtitle = 0x7f0a031b;
        
        public static int text_review_count = 0x7f0a031c;
        
        public static int text_selected_date = 0x7f0a031d;
        
        public static int text_service_description = 0x7f0a031e;
        
        public static int text_social_proof = 0x7f0a031f;
        
        public static int text_status = 0x7f0a0320;
        
        public static int text_strategy_analysis = 0x7f0a0321;
        
        public static int text_study_minutes = 0x7f0a0322;
        
        public static int text_subject = 0x7f0a0323;
        
        public static int text_task_content = 0x7f0a0324;
        
        public static int text_task_description = 0x7f0a0325;
        
        public static int text_task_section_title = 0x7f0a0326;
        
        public static int text_task_status = 0x7f0a0327;
        
        public static int text_task_summary = 0x7f0a0328;
        
        public static int text_task_title = 0x7f0a0329;
        
        public static int text_task_type = 0x7f0a032a;
        
        public static int text_tasks_completed = 0x7f0a032b;
        
        public static int text_time_limit = 0x7f0a032c;
        
        public static int text_time_range = 0x7f0a032d;
        
        public static int text_title = 0x7f0a032e;
        
        public static int text_today_focus = 0x7f0a032f;
        
        public static int text_top_modules = 0x7f0a0330;
        
        public static int text_topic = 0x7f0a0331;
        
        public static int text_total_count = 0x7f0a0332;
        
        public static int text_total_questions = 0x7f0a0333;
        
        public static int text_total_study_minutes = 0x7f0a0334;
        
        public static int text_total_study_time = 0x7f0a0335;
        
        public static int text_unmastered_count = 0x7f0a0336;
        
        public static int text_user_answer = 0x7f0a0337;
        
        public static int text_user_email = 0x7f0a0338;
        
        public static int text_user_name = 0x7f0a0339;
        
        public static int text_version = 0x7f0a033a;
        
        public static int text_week_range = 0x7f0a033b;
        
        public static int text_wrong_questions = 0x7f0a033c;
        
        public static int toolbar = 0x7f0a0349;
        
        public static int video_container = 0x7f0a035b;
        
        public static int video_loading = 0x7f0a035d;
        
        public static int view_pager = 0x7f0a035f;
    }
    
    public static final class layout {
        private layout() {}
        
        public static int activity_about = 0x7f0d001c;
        
        public static int activity_agreement = 0x7f0d001d;
        
        public static int activity_change_password = 0x7f0d001e;
        
        public static int activity_diagnosis_report = 0x7f0d001f;
        
        public static int activity_edit_profile = 0x7f0d0020;
        
        public static int activity_forgot_password = 0x7f0d0021;
        
        public static int activity_fullscreen_video = 0x7f0d0022;
        
        public static int activity_help_feedback = 0x7f0d0023;
        
        public static int activity_learning_dashboard = 0x7f0d0024;
        
        public static int activity_learning_material = 0x7f0d0025;
        
        public static int activity_learning_material_detail = 0x7f0d0026;
        
        public static int activity_login = 0x7f0d0027;
        
        public static int activity_main = 0x7f0d0028;
        
        public static int activity_micro_course = 0x7f0d0029;
        
        public static int activity_micro_course_detail = 0x7f0d002a;
        
        public static int activity_module_priority = 0x7f0d002b;
        
        public static int activity_my_orders = 0x7f0d002c;
        
        public static int activity_payment = 0x7f0d002d;
        
        public static int activity_question_bank = 0x7f0d002e;
        
        public static int activity_question_practice = 0x7f0d002f;
        
        public static int activity_recommended_course = 0x7f0d0030;
        
        public static int activity_register = 0x7f0d0031;
        
        public static int activity_settings = 0x7f0d0032;
        
        public static int activity_sms_login = 0x7f0d0033;
        
        public static int activity_study_plan_detail = 0x7f0d0034;
        
        public static int activity_study_plan_list = 0x7f0d0035;
        
        public static int activity_three_day_plan = 0x7f0d0036;
        
        public static int activity_weekly_report = 0x7f0d0037;
        
        public static int activity_weekly_report_detail = 0x7f0d0038;
        
        public static int activity_wrong_question = 0x7f0d0039;
        
        public static int dialog_diagnosis_report = 0x7f0d004a;
        
        public static int dialog_task_complete = 0x7f0d004b;
        
        public static int dialog_task_detail = 0x7f0d004c;
        
        public static int dialog_task_feedback = 0x7f0d004d;
        
        public static int dialog_wrong_question_detail = 0x7f0d004e;
        
        public static int fragment_dashboard = 0x7f0d0059;
        
        public static int fragment_home = 0x7f0d005a;
        
        public static int fragment_notifications = 0x7f0d005b;
        
        public static int fragment_question_bank_list = 0x7f0d005c;
        
        public static int item_learning_material = 0x7f0d005d;
        
        public static int item_micro_course = 0x7f0d005e;
        
        public static int item_module_priority = 0x7f0d005f;
        
        public static int item_order = 0x7f0d0060;
        
        public static int item_question_bank = 0x7f0d0061;
        
        public static int item_recommended_course = 0x7f0d0062;
        
        public static int item_study_plan = 0x7f0d0063;
        
        public static int item_study_task = 0x7f0d0064;
        
        public static int item_study_task_card = 0x7f0d0065;
        
        public static int item_study_task_dashboard = 0x7f0d0066;
        
        public static int item_weekly_report = 0x7f0d0067;
        
        public static int item_wrong_question = 0x7f0d0068;
    }
    
    public static final class menu {
        private menu() {}
        
        public static int bottom_nav_menu = 0x7f0f0000;
        
        public static int menu_recommended_course = 0x7f0f0001;
    }
    
    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 0x7f100000;
        
        public static int ic_launcher_round = 0x7f100001;
    }
    
    public static final class navigation {
        private navigation() {}
        
        public static int mobile_navigation = 0x7f110000;
    }
    
    public static final class string {
        private string() {}
        
        public static int about_qiyeweixin_kefu_qr_desc = 0x7f13001b;
        
        public static int app_name = 0x7f130020;
        
        public static int back_to_home = 0x7f130022;
        
        public static int cancel = 0x7f130029;
        
        public static int confirm = 0x7f13002e;
        
        public static int daily_study_hours = 0x7f13002f;
        
        public static int delete = 0x7f130030;
        
        public static int diagnosis_subtitle = 0x7f130032;
        
        public static int diagnosis_title = 0x7f130033;
        
        public static int edit = 0x7f130034;
        
        public static int email = 0x7f130035;
        
        public static int error = 0x7f130036;
        
        public static int exam_date = 0x7f130039;
        
        public static int full_diagnosis_report_header = 0x7f130071;
        
        public static int full_diagnosis_report_subtitle = 0x7f130072;
        
        public static int loading = 0x7f130076;
        
        public static int login = 0x7f130077;
        
        public static int nickname = 0x7f1300de;
        
        public static int password = 0x7f1300df;
        
        public static int phone = 0x7f1300e5;
        
        public static int register = 0x7f1300e6;
        
        public static int retry = 0x7f1300e7;
        
        public static int save = 0x7f1300e8;
        
        public static int share = 0x7f1300ed;
        
        public static int study_level = 0x7f1300f1;
        
        public static int study_plan = 0x7f1300f2;
        
        public static int study_progress = 0x7f1300f3;
        
        public static int submit_diagnosis = 0x7f1300f4;
        
        public static int success = 0x7f1300f5;
        
        public static int target_position = 0x7f1300f6;
        
        public static int task_complete = 0x7f1300f7;
        
        public static int task_feedback = 0x7f1300f8;
        
        public static int title_dashboard = 0x7f1300f9;
        
        public static int title_full_diagnosis_report = 0x7f1300fa;
        
        public static int title_home = 0x7f1300fb;
        
        public static int title_notifications = 0x7f1300fc;
        
        public static int today_tasks = 0x7f1300fd;
        
        public static int username = 0x7f1300fe;
        
        public static int weak_areas = 0x7f1300ff;
    }
    
    public static final class style {
        private style() {}
        
        public static int Theme_Rhai = 0x7f140296;
        
        public static int Theme_Rhai_NoActionBar = 0x7f140297;
    }
    
    public static final class xml {
        private xml() {}
        
        public static int backup_rules = 0x7f160000;
        
        public static int data_extraction_rules = 0x7f160001;
    }
}
