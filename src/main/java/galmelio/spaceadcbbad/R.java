package galmelio.spaceadcbbad;

public final class R {

    public static final class drawable {
        public static final int arrow_down = 0x7f020000;
        public static final int boxicon144 = 0x7f020001;
        public static final int ic_launcher = 0x7f020023;
        public static final int my_werbung = 0x7f02002a;
        public static final int my_werbung_white = 0x7f02002b;
    }

    public static final class string {
        public static final int app_name = 0x7f050000;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
    }
}
