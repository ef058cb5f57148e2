/*
 * Converts values of any type to text and keeps them in a HashMap of strings. The Object overload
 * of put picks a string form by runtime type and hands it to the String overload. That overload
 * stores a pair only when StringUtils.isEmpty rejects neither key nor value; otherwise it returns
 * null.
 */
package com.drabedex.android.songs.internal.util;

import com.drabedex.module.common.support.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * String-to-String map whose put overloads turn values into text and store only pairs
 * with a key and a value.
 */
public class ObjectHashMap extends HashMap<String, String> {

    private static final long serialVersionUID = -1277791390393392630L;

    public ObjectHashMap() {
        super();
    }

    public ObjectHashMap(Map<? extends String, ? extends String> map) {
        super(map);
    }

    /**
     * Null stays null, a String is used as is, and boxed numbers, Boolean and any other object use
     * toString. A Date is formatted as text, and every result then passes the emptiness check
     * below.
     */
    public String put(String key, Object value) {
        String v;
        if (value == null) {
            v = null;
        } else if (value instanceof String) {
            v = (String) value;
        } else if (value instanceof Integer) {
            v = ((Integer) value).toString();
        } else if (value instanceof Long) {
            v = ((Long) value).toString();
        } else if (value instanceof Float) {
            v = ((Float) value).toString();
        } else if (value instanceof Double) {
            v = ((Double) value).toString();
        } else if (value instanceof Boolean) {
            v = ((Boolean) value).toString();
        } else if (value instanceof Date) {
            // A new formatter is built on each call because SimpleDateFormat keeps mutable state
            // and is not thread-safe.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The fixed zone makes the text independent of the device default: an instant at
            // midnight UTC is written as 08:00:00.
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            v = df.format((Date) value);
        } else {
            v = value.toString();
        }
        return put(key, v);
    }

    /**
     * Because this overrides HashMap.put, callers that see the map only as a Map of strings also
     * go through the check.
     */
    @Override
    public String put(String key, String value) {
        // Only a pair whose key and value are both non-empty is stored.
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
            return super.put(key, value);
        }
        // A rejected pair leaves any mapping already held for key unchanged.
        return null;
    }

}
