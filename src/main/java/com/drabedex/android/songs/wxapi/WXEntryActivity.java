/*
 * Declares an empty subclass of WXCallbackActivity that inherits all of its callback handling.
 */
package com.drabedex.android.songs.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

 public  class WXEntryActivity extends WXCallbackActivity{
}
