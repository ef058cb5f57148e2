package com.drabedex.module.common.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** Now in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when empty or not a date. */
    public static long parseTime(String time) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Seconds (as the server sends vip_time2) to "yyyy-MM-dd". */
    public static String formatDate(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(StringUtils.toLong(seconds) * 1000L));
    }
}
