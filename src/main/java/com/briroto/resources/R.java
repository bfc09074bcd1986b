package com.briroto.resources;

public final class R
{
    private R()
    {
    }

    public static final class drawable
    {
        private drawable()
        {
        }

        public static int bar_icon = 0x7f0700ad;
    }

    public static final class xml
    {
        private xml()
        {
        }

        public static int briroto_file_paths = 0x7f120003;
    }
}
