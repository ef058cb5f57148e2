package com.drabedex.module.common.http;

import com.google.gson.Gson;

/**
 * Gson reader. Bean fields are named as the JSON keys.
 */
public class JsonParser {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
