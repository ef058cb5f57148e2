// Stand-in for the Baidu mobads SDK's settings: keeps nothing.
package com.baidu.mobads;

public class AdSettings {
    public static void setSupportHttps(boolean support) {
    }
}
