package com.maning.library;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int mClearEditText_bottomLineColor = 2130968890;
        public static final int mClearEditText_bottomLineWidth = 2130968891;
        public static final int mClearEditText_disableClear = 2130968892;
        public static final int mClearEditText_leftDrawableSize = 2130968893;
        public static final int mClearEditText_rightDrawableSize = 2130968894;
        public static final int mClearEditText_showBottomLine = 2130968895;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int mn_mclearedittext_clear_icon = 2131231320;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689510;

        private string() {
        }
    }

    public static final class styleable {
        public static final int MClearEditText_mClearEditText_bottomLineColor = 0;
        public static final int MClearEditText_mClearEditText_bottomLineWidth = 1;
        public static final int MClearEditText_mClearEditText_disableClear = 2;
        public static final int MClearEditText_mClearEditText_leftDrawableSize = 3;
        public static final int MClearEditText_mClearEditText_rightDrawableSize = 4;
        public static final int MClearEditText_mClearEditText_showBottomLine = 5;
        public static final int[] MClearEditText;

        static {
            MClearEditText = new int[]{2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895};
        }

        private styleable() {
        }
    }
}
