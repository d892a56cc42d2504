package com.huawei.hms.baselegacyapi;

public final class R {

    private R() {
    }

    public static final class color {

        public static final int emui_color_gray_1 = 0x7f040041;

        public static final int emui_color_gray_10 = 0x7f040042;

        public static final int emui_color_gray_7 = 0x7f040043;

        private color() {
        }
    }

    public static final class id {

        public static final int enable_service_text = 0x7f0700ef;

        private id() {
        }
    }

    public static final class layout {

        public static final int activity_endisable_service = 0x7f090024;

        private layout() {
        }
    }

    public static final class string {

        public static final int hms_apk_not_installed_hints = 0x7f0c00a7;

        public static final int hms_bindfaildlg_message = 0x7f0c00a8;

        public static final int hms_bindfaildlg_title = 0x7f0c00a9;

        public static final int hms_confirm = 0x7f0c00aa;

        public static final int hms_is_spoof = 0x7f0c00ab;

        public static final int hms_spoof_hints = 0x7f0c00ad;

        private string() {
        }
    }

    public static final class style {

        public static final int Base_Translucent = 0x7f0d00a5;

        private style() {
        }
    }
}
