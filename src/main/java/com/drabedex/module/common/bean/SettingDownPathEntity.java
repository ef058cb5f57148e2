package com.drabedex.module.common.bean;

/**
 * A download directory offered in the settings.
 */
public class SettingDownPathEntity {

    private String path;

    public SettingDownPathEntity(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
