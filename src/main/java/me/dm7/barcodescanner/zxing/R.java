package me.dm7.barcodescanner.zxing;

public final class R {

    public final static class color {
        public static final int viewfinder_border = 2131034260;
        public static final int viewfinder_laser = 2131034261;
        public static final int viewfinder_mask = 2131034262;

        private color() {
        }
    }

    public final static class integer {
        public static final int viewfinder_border_length = 2131296267;
        public static final int viewfinder_border_width = 2131296268;

        private integer() {
        }
    }

    public final static class styleable {
        public static final int[] BarcodeScannerView = new int[]{2130903521};
        public static final int BarcodeScannerView_shouldScaleToFill = 0;

        private styleable() {
        }
    }

    public final static class attr {
        public static final int shouldScaleToFill = 2130903521;

        private attr() {
        }
    }

    private R() {
    }
}
