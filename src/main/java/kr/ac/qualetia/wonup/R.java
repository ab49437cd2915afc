package kr.ac.qualetia.wonup;

/**
 * Resource identifiers.
 */
public final class R {

    private R() {
    }

    public static final class color {
        public static int white = 0x7f05005a;
        public static int black = 0x7f050021;
        public static int wonup_primary = 0x7f05005c;
        public static int wonup_on_primary = 0x7f05005b;
        public static int wonup_primary_dark = 0x7f05005d;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f07005d;
        public static int ic_launcher_foreground = 0x7f07005e;
        public static int ic_stat_wonup = 0x7f07005f;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0d001c;
        public static int notif_default_title = 0x7f0d002a;
        public static int channel_default_id = 0x7f0d0025;
        public static int channel_default_name = 0x7f0d0026;
        public static int channel_default_desc = 0x7f0d0024;
        public static int channel_urgent_id = 0x7f0d0028;
        public static int channel_urgent_name = 0x7f0d0029;
        public static int channel_urgent_desc = 0x7f0d0027;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_WonUp = 0x7f0e010a;

        private style() {
        }
    }
}
