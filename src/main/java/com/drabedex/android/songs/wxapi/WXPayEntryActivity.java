/*
 * Receives results from the WeChat Open SDK. Every incoming intent, at creation or later, goes to
 * api.handleIntent, which calls back onReq or onResp on this activity. For a pay response it
 * broadcasts the result code, shows a toast on cancel or error, and closes itself.
 */
package com.drabedex.android.songs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.drabedex.android.songs.wx.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent being handled when the activity is
		// reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("==WXPayEntryActivity", "========onPayFinish, errCode = " + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("==WXPayEntryActivity", "========onPayFinish, errCode = " + resp.errCode+"=="+resp.openId + "====" + resp.transaction);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int code = resp.errCode;
			Intent intent = new Intent();
			intent.setAction("com.drabedex.android.songs.wxapi.WXPayEntryActivity");
			// The code is sent as a string, so a cancel arrives as "-2". sendBroadcast is
			// system-wide, so every receiver registered for this action gets it.
			intent.putExtra("PAYCODE", code + "");
			sendBroadcast(intent);
			// 0 finishes silently, -2 shows the cancel toast, and any other code shows the error
			// toast; all three branches finish. Responses of other types are only logged and leave
			// the activity open.
			if (resp.errCode == 0) {//正确返回
				//0
				finish();
			} else if (resp.errCode == -2) {//取消操作
				//-2
				Toast.makeText(this, "您已取消付款!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}
}
