package com.solraria.paid;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int box_curve=0x7f020001;
        public static final int drops=0x7f020002;
        public static final int graystrip=0x7f020003;
        public static final int greenprogress=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int master_bg_land=0x7f020006;
        public static final int master_bg_port=0x7f020007;
        public static final int movie=0x7f020008;
        public static final int movie_old=0x7f020009;
        public static final int radialback=0x7f02000a;
        public static final int stub=0x7f02000b;
        public static final int whitestrip=0x7f02000c;
    }
    public static final class id {
        public static final int about_box=0x7f070000;
        public static final int buttonBuy=0x7f070012;
        public static final int buttonExit=0x7f070013;
        public static final int buttonVerify=0x7f070019;
        public static final int editTextVerify=0x7f070018;
        public static final int empty=0x7f07000c;
        public static final int gfjgfhjdfhf=0x7f070006;
        public static final int horzLayout=0x7f070017;
        public static final int license=0x7f070001;
        public static final int linaerHori1=0x7f070011;
        public static final int linaerhor=0x7f070004;
        public static final int llayout=0x7f07000d;
        public static final int mProgressDialog=0x7f070003;
        public static final int ok_button=0x7f070009;
        public static final int parentRelativeLayout=0x7f07000b;
        public static final int preference_slider=0x7f070014;
        public static final int static_text=0x7f070008;
        public static final int status_text=0x7f07000a;
        public static final int textLicense=0x7f070010;
        public static final int textView1=0x7f070002;
        public static final int textView2=0x7f070005;
        public static final int textView3=0x7f070007;
        public static final int thumbId=0x7f07000e;
        public static final int vedioName=0x7f07000f;
        public static final int video_name=0x7f070016;
        public static final int video_thumb=0x7f070015;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int custom_preferece_layout=0x7f030001;
        public static final int custom_progressdialog=0x7f030002;
        public static final int download_all_videos=0x7f030003;
        public static final int infodialog=0x7f030004;
        public static final int launcher_activity=0x7f030005;
        public static final int license=0x7f030006;
        public static final int list_view=0x7f030007;
        public static final int listrow=0x7f030008;
        public static final int listrowsd=0x7f030009;
        public static final int listsd=0x7f03000a;
        public static final int main=0x7f03000b;
        public static final int mydialog=0x7f03000c;
        public static final int preference_slider=0x7f03000d;
        public static final int settings=0x7f03000e;
        public static final int settings_row=0x7f03000f;
        public static final int verification=0x7f030010;
    }
    public static final class string {
        public static final int about_text=0x7f050003;
        public static final int allow=0x7f05000a;
        public static final int app_name=0x7f050000;
        public static final int application_error=0x7f05000b;
        public static final int buy_button=0x7f05000e;
        public static final int check_license=0x7f050007;
        public static final int checking_license=0x7f050008;
        public static final int description=0x7f050002;
        public static final int dont_allow=0x7f050009;
        public static final int info_text=0x7f050006;
        public static final int license=0x7f050005;
        public static final int license_button=0x7f050004;
        public static final int quit_button=0x7f05000f;
        public static final int styledText=0x7f050010;
        public static final int styledText1=0x7f050011;
        public static final int unlicensed_dialog_body=0x7f05000d;
        public static final int unlicensed_dialog_title=0x7f05000c;
        public static final int wallpaper=0x7f050001;
    }
    public static final class style {
        public static final int DarkText=0x7f060001;
        public static final int Theme_CustomDialog=0x7f060000;
    }
    public static final class xml {
        public static final int video_settings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
