package com.valletix.wangxiao_base;

/**
 * Wrapper class for the resources needed by the library.
 */
public final class R {

    private R() {
    }

    /**
     * Class for referring to our custom attributes.
     */
    public static final class attr {

        private attr() {
        }

        public static final int hv_colums = 0x7f030109;

        public static final int hv_cover_border_percent = 0x7f03010a;

        public static final int hv_cover_res = 0x7f03010b;

        public static final int hv_default_res = 0x7f03010c;

        public static final int hv_h_space_percent = 0x7f03010d;

        public static final int hv_revert = 0x7f03010e;

        public static final int hv_size = 0x7f03010f;

        public static final int hv_v_space_percent = 0x7f030110;
        public static final int lb_is_bold = 0x7f030162;
        public static final int lb_strokeColor = 0x7f030163;
        public static final int lb_strokeWidth = 0x7f030164;
        public static final int sv_colums = 0x7f030238;
        public static final int sv_h_space_percent = 0x7f030239;
        public static final int sv_revert = 0x7f03023a;

    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] HeadGridView = {
                0x7f030109, 0x7f03010a, 0x7f03010b, 0x7f03010c,
                0x7f03010d, 0x7f03010e, 0x7f03010f, 0x7f030110
        };
        public static final int HeadGridView_hv_colums = 0;
        public static final int HeadGridView_hv_cover_border_percent = 1;
        public static final int HeadGridView_hv_cover_res = 2;
        public static final int HeadGridView_hv_default_res = 3;
        public static final int HeadGridView_hv_h_space_percent = 4;
        public static final int HeadGridView_hv_revert = 5;
        public static final int HeadGridView_hv_size = 6;
        public static final int HeadGridView_hv_v_space_percent = 7;

        public static final int[] LabelView = {
                android.R.attr.textSize, android.R.attr.textColor, android.R.attr.gravity,
                android.R.attr.text, 0x7f030162, 0x7f030163,
                0x7f030164
        };
        public static final int LabelView_android_gravity = 2;
        public static final int LabelView_android_text = 3;
        public static final int LabelView_android_textColor = 1;
        public static final int LabelView_android_textSize = 0;
        public static final int LabelView_lb_is_bold = 4;
        public static final int LabelView_lb_strokeColor = 5;
        public static final int LabelView_lb_strokeWidth = 6;


        public static final int[] ScoreView = {
                android.R.attr.textSize, android.R.attr.textColor, 0x7f030238, 0x7f030239, 0x7f03023a
        };
        public static final int ScoreView_android_textColor = 1;
        public static final int ScoreView_android_textSize = 0;
        public static final int ScoreView_sv_colums = 2;
        public static final int ScoreView_sv_h_space_percent = 3;
        public static final int ScoreView_sv_revert = 4;

    }
}
