package com.velvonia.apj;

public final class R
{
    private R()
    {
    }

    public static final class mipmap
    {
        private mipmap()
        {
        }

        public static int app_icon = 0x7f0d0000;
        public static int app_icon_round = 0x7f0d0001;
        public static int ic_launcher_background = 0x7f0d0002;
        public static int ic_launcher_foreground = 0x7f0d0003;
    }

    public static final class string
    {
        private string()
        {
        }

        public static int app_name = 0x7f0f008b;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f0094;
        public static int default_web_client_id = 0x7f0f00c0;
        public static int game_view_content_description = 0x7f0f00d1;
        public static int gcm_defaultSenderId = 0x7f0f00d3;
        public static int google_api_key = 0x7f0f00d4;
        public static int google_app_id = 0x7f0f00d5;
        public static int google_crash_reporting_api_key = 0x7f0f00d6;
        public static int google_storage_bucket = 0x7f0f00d7;
        public static int project_id = 0x7f0f00ed;
    }
}
