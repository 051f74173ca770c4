package com.dalsarel.nazareno;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f060021;
        public static int purple_200 = 0x7f060300;
        public static int purple_500 = 0x7f060301;
        public static int purple_700 = 0x7f060302;
        public static int teal_200 = 0x7f06030f;
        public static int teal_700 = 0x7f060310;
        public static int white = 0x7f060315;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f0800e4;
        public static int ic_launcher_foreground = 0x7f0800e5;
        public static int principal = 0x7f080184;
        public static int tortu = 0x7f080188;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f11001c;
        public static int stream_url = 0x7f11001d;
        public static int whatsapp_number = 0x7f11001e;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Nazareno = 0x7f1202a5;
        public static int Theme_Nazareno_Splash = 0x7f1202a6;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int network_security_config = 0x7f140002;

        private xml() {
        }
    }
}
