package com.calvinor.android.afundicons;

public final class R {
    public static final class drawable {
        public static final int ic_account_circle_white_24dp = 0x7f020060;
        public static final int ic_add_circle_outline_white_24dp = 0x7f020061;
        public static final int ic_add_white_24dp = 0x7f020062;
        public static final int ic_alarm_white_24dp = 0x7f020063;
        public static final int ic_close_white_24dp = 0x7f020064;
        public static final int ic_delete_white_24dp = 0x7f020065;
        public static final int ic_edit_white_24dp = 0x7f020066;
        public static final int ic_favorite_outline_white_24dp = 0x7f020067;
        public static final int ic_favorite_white_24dp = 0x7f020068;
        public static final int ic_filter_list_white_24dp = 0x7f020069;
        public static final int ic_info_outline_white_24dp = 0x7f02006a;
        public static final int ic_mail_white_24dp = 0x7f02006b;
        public static final int ic_more_vert_white_24dp = 0x7f02006c;
        public static final int ic_refresh_white_24dp = 0x7f020071;
        public static final int ic_search_white_24dp = 0x7f020072;
        public static final int ic_send_white_24dp = 0x7f020073;
        public static final int ic_settings_white_24dp = 0x7f020074;
        public static final int ic_share_white_24dp = 0x7f020075;
        public static final int ic_sort_white_24dp = 0x7f020076;
        public static final int ic_trending_up_white_24dp = 0x7f020077;
    }
}
