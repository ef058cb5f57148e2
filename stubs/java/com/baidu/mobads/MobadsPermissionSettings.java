// Stand-in for the Baidu mobads SDK's permission settings: keeps nothing, reads nothing.
package com.baidu.mobads;

public class MobadsPermissionSettings {
    public static void setPermissionReadDeviceID(boolean allowed) {
    }

    public static void setPermissionAppList(boolean allowed) {
    }
}
