/*
 * Reply with retcode, msg and the works block, which comes under the JSON key pics rather than
 * data.
 */
package com.drabedex.module.common.bean;

/**
 * Reply of the album endpoints.
 */
public class GsonWorksResult {

    private String retcode;
    private String msg;
    private WorksResult pics;

    public String getRetcode() {
        return retcode;
    }

    public String getMsg() {
        return msg;
    }

    public WorksResult getPics() {
        return pics;
    }
}
