package galribex;

public final class R {

    public final static class xml {
        public static final int file_paths = 2131886080;

        private xml() {
        }
    }

    public final static class string {
        public static final int notification_number = 2131689543;
        public static final int number_format = 2131689544;

        private string() {
        }
    }

    public final static class id {
        public static final int ntoast_layout_id = 2131231379;
        public static final int ntoast_layout_id2 = 2131231380;

        private id() {
        }
    }

    public final static class drawable {
        public static final int toast_bg = 2131165536;
        public static final int toast_bg2 = 2131165537;
        public static final int toast_icon = 2131165538;

        private drawable() {
        }
    }

    public final static class color {
        public static final int theme_color = 2131034250;

        private color() {
        }
    }

    private R() {
    }
}
