package com.example.newmic;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int cycle_7=0x7f040000;
        public static final int shake=0x7f040005;
    }
    public static final class color {
        public static final int black_overlay=0x7f050000;
        public static final int bule_overlay=0x7f050002;
        public static final int none_color=0x7f050001;
        public static final int select_but_bg=0x7f050004;
        public static final int select_image_bg=0x7f050003;
    }
    public static final class drawable {
        public static final int alumni_talk_bg=0x7f020001;
        public static final int btn_common=0x7f020005;
        public static final int btn_insert_pic=0x7f020007;
        public static final int btn_insert_pics=0x7f020008;
        public static final int btn_insert_topic=0x7f020009;
        public static final int camera_default=0x7f02000e;
        public static final int camera_toolbar_background=0x7f02000f;
        public static final int choosebar_press_down=0x7f020012;
        public static final int choosebar_press_up=0x7f020013;
        public static final int common_button_red=0x7f020019;
        public static final int common_button_red_highlighted=0x7f02001a;
        public static final int compose_camerabutton_background=0x7f02001b;
        public static final int compose_camerabutton_background_highlighted=0x7f02001c;
        public static final int compose_photo_focus=0x7f02001d;
        public static final int compose_photo_focus_pre=0x7f02001e;
        public static final int compose_toolbar_picture=0x7f02001f;
        public static final int compose_toolbar_picture_highlighted=0x7f020020;
        public static final int compose_trendbutton_background=0x7f020021;
        public static final int compose_trendbutton_background_highlighted=0x7f020022;
        public static final int default_avatar=0x7f020023;
        public static final int ic_launcher=0x7f02002f;
        public static final int img_header_bg=0x7f020070;
        public static final int list_bg=0x7f02007c;
        public static final int pic_choose_selector=0x7f020080;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class id {
        public static final int action_settings=0x7f0b01b3;
        public static final int btns_bottom=0x7f0b0087;
        public static final int edit_detail=0x7f0b0083;
        public static final int et_mblog=0x7f0b0084;
        public static final int filterBarParent=0x7f0b0137;
        public static final int filterPager=0x7f0b0136;
        public static final int gridView=0x7f0b0132;
        public static final int headview=0x7f0b0066;
        public static final int ib_add_app=0x7f0b008d;
        public static final int ib_camera=0x7f0b0089;
        public static final int ib_face_keyboard=0x7f0b008c;
        public static final int ib_insert_at=0x7f0b008b;
        public static final int ib_insert_pics=0x7f0b008a;
        public static final int ib_insert_topic=0x7f0b0088;
        public static final int image_header_relative=0x7f0b0105;
        public static final int image_view=0x7f0b0151;
        public static final int img_title_left_btn=0x7f0b0106;
        public static final int img_title_right_btn=0x7f0b0108;
        public static final int img_title_textview=0x7f0b0107;
        public static final int insert_pic_gridview=0x7f0b0085;
        public static final int ll_bottom=0x7f0b0086;
        public static final int myGrid=0x7f0b006a;
        public static final int ok_button=0x7f0b0068;
        public static final int pic_filter_grid_item_imageView=0x7f0b0131;
        public static final int pic_filter_item_imageView=0x7f0b0134;
        public static final int pic_filter_item_textView=0x7f0b0135;
        public static final int pic_filter_listView=0x7f0b0133;
        public static final int progressbar=0x7f0b006b;
        public static final int rl_all_edit=0x7f0b0081;
        public static final int scrollview=0x7f0b0002;
        public static final int selected_image_layout=0x7f0b0069;
        public static final int selector_bottom_layout=0x7f0b0067;
        public static final int send_button=0x7f0b0138;
        public static final int send_name_text=0x7f0b0139;
        public static final int send_num_text=0x7f0b013a;
        public static final int sv_edit=0x7f0b0082;
        public static final int title_relative=0x7f0b0104;
        public static final int toggle_button=0x7f0b0152;
    }
    public static final class layout {
        public static final int activity_album=0x7f030004;
        public static final int activity_my_main=0x7f03000a;
        public static final int choose_imageview=0x7f030016;
        public static final int horizonta_list_item=0x7f030024;
        public static final int mu_title_layout=0x7f030031;
        public static final int pic_filter_grid_item=0x7f030038;
        public static final int pic_filter_gridview=0x7f030039;
        public static final int pic_filter_list=0x7f03003a;
        public static final int pic_filter_list_item=0x7f03003b;
        public static final int picfilter=0x7f03003c;
        public static final int select_imageview=0x7f030048;
    }
    public static final class menu {
        public static final int my_main=0x7f0c0001;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
