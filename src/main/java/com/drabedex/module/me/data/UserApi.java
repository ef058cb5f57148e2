package com.drabedex.module.me.data;

import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.support.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The user-centre requests of the Me screens: a POST whose data= field carries the user's uid and
 * password plus the given fields, as ServerSync sends its user requests.
 */
public class UserApi {

    public static void post(String path, String uid, String password, Map<String, Object> fields, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("password", password);
        if (fields != null) {
            map.putAll(fields);
        }
        new HttpRequest.Builder().url("https://a.songhost.example/").path(path)
                .param("data", StringUtils.encode(new Gson().toJson(map))).build().post(callback);
    }
}
