package galmelio.handycollection;

public final class R {
    public static final class dimen {
        public static final int margin_radiobtn_right=0x7f070004;
        public static final int padding_checkbox_between=0x7f070003;
        public static final int padding_imgbutton=0x7f070005;
        public static final int padding_large=0x7f070002;
        public static final int padding_medium=0x7f070001;
        public static final int padding_small=0x7f070000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020023;
        public static final int icon_cancel=0x7f020028;
        public static final int icon_ok=0x7f020029;
    }
    public static final class id {
        public static final int button_diaRate_cancel=0x7f0b0068;
        public static final int button_diaRate_goToPlayStore=0x7f0b006a;
        public static final int checkBox_diaRate_neverAskAgain=0x7f0b0067;
        public static final int imgview_diaRate_cancel=0x7f0b0069;
        public static final int imgview_diaRate_goToPlayStore=0x7f0b006b;
        public static final int rellay_diaRate_main=0x7f0b0064;
        public static final int scrollView1=0x7f0b001c;
        public static final int textView_diaRate_header=0x7f0b0065;
        public static final int textView_diaRate_text=0x7f0b0066;
    }
    public static final class layout {
        public static final int dialog_rate=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int diaRate_btnGoToPS=0x7f050010;
        public static final int diaRate_close=0x7f05000f;
        public static final int diaRate_neverAskAgain=0x7f05000e;
        public static final int diaRate_text=0x7f05000d;
        public static final int diaRate_title=0x7f05000c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
