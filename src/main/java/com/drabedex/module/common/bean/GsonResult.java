package com.drabedex.module.common.bean;

/**
 * Reply of the user, task and order endpoints.
 */
public class GsonResult {

    private String retcode;
    private String msg;
    private DataResult data;

    public String getRetcode() {
        return retcode;
    }

    public String getMsg() {
        return msg;
    }

    public DataResult getData() {
        return data;
    }
}
