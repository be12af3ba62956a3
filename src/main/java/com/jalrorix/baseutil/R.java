package com.jalrorix.baseutil;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int file_paths = 2131886080;

        private xml() {
        }
    }

    public static final class string {
        public static final int notification_number = 2131689543;
        public static final int number_format = 2131689544;

        private string() {
        }
    }

    public static final class id {
        public static final int ntoast_layout_id = 2131231379;
        public static final int ntoast_layout_id2 = 2131231380;

        private id() {
        }
    }

    public static final class drawable {
        public static final int toast_bg = 2131165536;
        public static final int toast_bg2 = 2131165537;
        public static final int toast_icon = 2131165538;

        private drawable() {
        }
    }

    public static final class color {
        public static final int theme_color = 2131034250;

        private color() {
        }
    }
}
