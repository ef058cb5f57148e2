// Stand-in for the Taobao ACCS push channel's launcher: holds the application context once the
// Umeng PushAgent stand-in is set up; null before that.
package com.taobao.accs.init;

import android.content.Context;

public class Launcher_InitAccs {
    public static Context mContext;
}
