package com.briroto.webview;

public final class R
{
    private R()
    {
    }

    public static final class color
    {
        private color()
        {
        }

        public static int colorPrimary = 0x7f050044;
    }

    public static final class drawable
    {
        private drawable()
        {
        }

        public static int ic_arrow_back_black_24dp = 0x7f0700f9;
    }

    public static final class id
    {
        private id()
        {
        }

        public static int WebView = 0x7f08000a;
        public static int web_dialog_root_layout = 0x7f0802c1;
        public static int web_dialog_toolbar = 0x7f0802c2;
        public static int web_dialog_view = 0x7f0802c3;
    }

    public static final class layout
    {
        private layout()
        {
        }

        public static int activity_web = 0x7f0b0020;
        public static int dialog_web = 0x7f0b00a9;
    }

    public static final class string
    {
        private string()
        {
        }

        public static int app_name = 0x7f0f008b;
    }
}
