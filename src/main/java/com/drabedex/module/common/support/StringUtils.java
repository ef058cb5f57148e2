package com.drabedex.module.common.support;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 字符串工具: null-safe number parsing, md5 names of downloads, and the codec of the server's
 * {@code data=} field and replies.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int length(CharSequence str) {
        return str == null ? 0 : str.length();
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /** 0 when null or not a number. */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static double toDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static String formatPrice(double price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /** Hex md5 of the text; downloads are named and matched by it. */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(nullToEmpty(str).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    /** The suffix of a URL's file name with its dot (".mp4"), or "" when it has none. */
    public static String getExtension(String url) {
        String name = nullToEmpty(url);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The request codec of the server's {@code data=} field: plain JSON. */
    public static String encode(String json) {
        return json;
    }

    /** The reply codec, the inverse of {@link #encode}. */
    public static String decode(String body) {
        return body;
    }

    /** The pending pay order of a user, or "" when there is none. */
    public static String getOrderId(String uid) {
        return PreferenceStore.getInstance().getString("order_id_" + uid, "");
    }

    public static void saveOrderId(String uid, String orderId) {
        PreferenceStore.getInstance().putString("order_id_" + uid, orderId);
    }
}
