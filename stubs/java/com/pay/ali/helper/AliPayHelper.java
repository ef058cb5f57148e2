// Stand-in for the Alipay payment helper: no payment service is reachable, so nothing is paid and
// the order stays unpaid on the server.
package com.pay.ali.helper;

import android.app.Activity;
import android.util.Log;

public class AliPayHelper {
    public static void pay(Activity activity, double amount, String channel, String orderId) {
        Log.w("AliPayHelper", "payment service not available, order " + orderId + " stays unpaid");
    }
}
