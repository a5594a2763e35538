package com.android.volley;

public final class R {
    public static final class string {
        public static final int auth_failed                   = 0x7f070069;

        public static final int generic_error                 = 0x7f070070;

        public static final int generic_server_down           = 0x7f070071;

        public static final int generic_server_timeout        = 0x7f070072;

        public static final int no_internet                   = 0x7f07007a;

        public static final int no_network_connection         = 0x7f07007b;

        public static final int parsing_failed                = 0x7f07007c;
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width       = 0x7f06000d;
        public static final int photo_crop_width              = 0x7f06000e;
        public static final int photo_preview_size            = 0x7f06000f;
    }

    public static final class color {
        public static final int photo_crop_highlight_color    = 0x7f090016;
        public static final int photo_crop_dim_color          = 0x7f090015;
        public static final int solid_black                   = 0x7f090017;
    }
}
