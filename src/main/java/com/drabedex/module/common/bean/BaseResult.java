/*
 * Holds the retcode and msg text common to replies; either stays null when its key is absent.
 */
package com.drabedex.module.common.bean;

/**
 * Base of the Gson*Result replies.
 */
public class BaseResult {

    private String retcode;
    private String msg;

    public String getRetcode() {
        return retcode;
    }

    public String getMsg() {
        return msg;
    }
}
