/*
 * Holds point, t and the user object of a reply's data block; each stays null when its key is
 * absent.
 */
package com.drabedex.module.common.bean;

/**
 * The data block of a GsonResult.
 */
public class DataResult {

    private String point;
    private String t;
    private UserEntity user;

    public String getPoint() {
        return point;
    }

    public String getT() {
        return t;
    }

    public UserEntity getUser() {
        return user;
    }
}
