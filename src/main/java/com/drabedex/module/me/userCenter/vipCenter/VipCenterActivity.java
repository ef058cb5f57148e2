/*
 * Runs the VIP membership screen: user avatar, name and VIP status, four plans with sale and
 * struck-through original prices, and a purchase flow for the chosen plan. initView binds views
 * and registers the payment broadcast receiver, and initData wires listeners, creates the
 * presenter and fills prices. A purchase saves a per-user order id, creates the order on the
 * server through createOrder, then hands off to the presenter or AliPayHelper by channel. That
 * saved orderId links the later steps: onResume and the receiver query orders, onOrdersLoaded
 * matches the id and requests a fresh user, and onUserLoaded clears it.
 */
package com.drabedex.module.me.userCenter.vipCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.songs.PayDialogFragment;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.DataResult;
import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.AppInfoUtils;
import com.drabedex.module.common.support.DeviceUtils;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.entity.GoodsPriceEntity;
import com.drabedex.module.me.data.entity.OrderEntity;
import com.drabedex.module.me.exchangeCode.ExchangeCodeActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.module.me.userCenter.vipCenter.payRecord.PayRecordActivity;
import com.pay.ali.helper.AliPayHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

public class VipCenterActivity extends BaseBackActivity implements VipCenterContract.VipView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_center;
    }
    /**
     * Assigned only in setPresenter; initData calls presenter.loadPrices() right after
     * constructing VipCenterPresenter with this view, so that path relies on setPresenter having
     * already run.
     */
    VipCenterContract.VipPresenter presenter;

    @Override
    protected int getTitleResId() {
        return R.string.me_vip_center;
    }

    @Override
    public void initView() {
        /*设置标题*/
        setToolbarTitle("");
        /*初始化路由*/
        ARouter.getInstance().inject(this);


        scrollView= (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
        exchangeCodeText= (TextView) findViewById(R.id.lin_money_changer);
        payRecordText= (TextView) findViewById(R.id.tv_toolbar_search);
        headImage= (ImageView) findViewById(R.id.iv_header_img);
        userNameText= (TextView) findViewById(R.id.tv_user_name);
        vipMsgText= (TextView) findViewById(R.id.tv_user_core_msg);
        loginText= (TextView) findViewById(R.id.tv_btn_login);
        vipGoodLayout1= (LinearLayout) findViewById(R.id.lin_good1);
        vipGoodLayout2= (LinearLayout) findViewById(R.id.lin_good2);
        vipGoodLayout3= (LinearLayout) findViewById(R.id.lin_good3);
        vipGoodLayout4= (LinearLayout) findViewById(R.id.lin_good4);
        salePrice1= (TextView) findViewById(R.id.tv_pirce_sale_1);
        originalPrice1= (TextView) findViewById(R.id.vip_price_1);
        // setFlags replaces every paint flag rather than adding one, which is why antialiasing is
        // switched back on in the next line; the same pair repeats for each of the four
        // original-price labels.
        originalPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice1.getPaint().setAntiAlias(true);
        salePrice2= (TextView) findViewById(R.id.tv_pirce_sale_2);
        originalPrice2= (TextView) findViewById(R.id.vip_price_2);
        originalPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice2.getPaint().setAntiAlias(true);
        salePrice3= (TextView) findViewById(R.id.tv_pirce_sale_3);
        originalPrice3= (TextView) findViewById(R.id.vip_price_3);
        originalPrice3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice3.getPaint().setAntiAlias(true);
        salePrice4 = (TextView) findViewById(R.id.tv_pirce_sale_4);
        originalPrice4 = (TextView) findViewById(R.id.vip_price_4);
        originalPrice4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice4.getPaint().setAntiAlias(true);
        okButton = (Button) findViewById(R.id.ok_btn);

        vipLine1 = (View) findViewById(R.id.v_vip_line1);
        vipLine2 = (View) findViewById(R.id.v_vip_line2);
        vipIcon1 = (ImageView) findViewById(R.id.iv_vip_icon1);
        vipIcon2 = (ImageView) findViewById(R.id.iv_vip_icon2);
        vipIcon3 = (ImageView) findViewById(R.id.iv_vip_icon3);
        vipIcon4 = (ImageView) findViewById(R.id.iv_vip_icon4);
        vipIcon5 = (ImageView) findViewById(R.id.iv_vip_icon5);
        vipIcon6 = (ImageView) findViewById(R.id.iv_vip_icon6);

        // Only a first snapshot; onResume reads it again so the screen reflects a login made on
        // another screen.
        isLoggedIn = UserManager.isLoggedIn();

        // Registered here and unregistered in onDestroy, so this pairing must be kept if either
        // lifecycle method changes.
        registerPayReceiver();
    }
    /**
     * Listens for a broadcast whose action is the WXPayEntryActivity class name; MyReceiver reads
     * its PAYCODE extra to decide whether to check orders.
     */
    private void registerPayReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.drabedex.android.songs.wxapi.WXPayEntryActivity");
        payReceiver=new MyReceiver();
        registerReceiver(payReceiver, filter);
    }

    @Override
    public void initData() {
        exchangeCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrefKeys.getAppContext(),ExchangeCodeActivity.class);
                startActivity(intent);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only plan numbers 1 to 4 start a payment; startPay then checks for a logged-in
                // user before any dialog appears.
                if(selectedGood == 1||selectedGood == 2||selectedGood == 3||selectedGood == 4){
                    startPay(selectedGood);
                }else{
                    ToastUtils.show("");
                }
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login route for a result with request code 5; the new login state is
                // picked up by onResume when this screen returns.
                ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1).navigation(VipCenterActivity.this,5);
            }
        });
        //vip
        vipGoodLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already selected plan does nothing; otherwise all four backgrounds
                // are reset first so exactly one plan stays highlighted.
                if(selectedGood != 1){
                    selectedGood = 1;
                    resetGoodBackgrounds();
                    vipGoodLayout1.setBackgroundResource(R.drawable.bg_vip_good_sel);
                    // The first plan scrolls the row to its left edge and the fourth to its right
                    // edge; plans 2 and 3 leave the scroll position as it is.
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }
        });
        vipGoodLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedGood != 2){
                    selectedGood = 2;
                    resetGoodBackgrounds();
                    vipGoodLayout2.setBackgroundResource(R.drawable.bg_vip_good_sel);
                }

            }
        });
        vipGoodLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedGood != 3){
                    selectedGood = 3;
                    resetGoodBackgrounds();
                    vipGoodLayout3.setBackgroundResource(R.drawable.bg_vip_good_sel);
                }
            }
        });
        vipGoodLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedGood != 4){
                    selectedGood = 4;
                    resetGoodBackgrounds();
                    vipGoodLayout4.setBackgroundResource(R.drawable.bg_vip_good_sel);
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        });

        payRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payment history needs a logged-in user; without one the login screen opens
                // with loginType 1.
                if(UserManager.getUser()!=null) {
                    Intent intent = new Intent(context, PayRecordActivity.class);
                    startActivity(intent);
                }else{
                    ToastUtils.show("");
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("loginType", 1);
                    startActivity(intent);
                }
            }
        });

        VipCenterPresenter vipCenterPresenter = new VipCenterPresenter(this, context, this);
        // start(true) is called on the local instance; later calls go through the presenter field
        // set by setPresenter.
        vipCenterPresenter.start(true);
        //绑定价格
        List<SongEntity>  songList = UserManager.getSongsByCatid(3520);
        if (songList != null && songList.size() > 0) {
            //更新价格
            updatePrices(songList);
        }else {
            presenter.loadPrices();
        }
        // Restores a pending order id saved per user, so an order started before this activity was
        // recreated is still checked in onResume.
        orderId = "";
        UserEntity user = UserManager.getUser();
        if(user!=null ) {
            String tmp = StringUtils.getOrderId(user.getUid());
            if(!StringUtils.isEmpty(tmp)){
                orderId = tmp;
            }
        }
    }

    TextView exchangeCodeText;TextView payRecordText;
    HorizontalScrollView scrollView;
    ImageView   headImage;
    TextView userNameText;
    TextView vipMsgText ;
    TextView loginText;
    TextView salePrice1;
    TextView salePrice2;
    TextView salePrice3;
    TextView salePrice4;
    TextView originalPrice1;
    TextView originalPrice2;
    TextView originalPrice3;
    TextView originalPrice4;
    LinearLayout vipGoodLayout1 ;
    LinearLayout vipGoodLayout2 ;
    LinearLayout    vipGoodLayout3 ;
    LinearLayout vipGoodLayout4;
    Button okButton ;
    View vipLine1,vipLine2;
    ImageView vipIcon1,vipIcon2,vipIcon3,vipIcon4,vipIcon5,vipIcon6;
    UserEntity currentUser;
    boolean isLoggedIn = false;
    /**
     * One-based number of the highlighted plan, changed only by the four plan listeners.
     */
    int selectedGood = 1;
    /**
     * Default sale prices indexed by plan number minus one; for example plan 2 pays prices[1] =
     * 118 unless updatePrices or onPricesLoaded replaced it.
     */
    double [] prices = {58,118,198,368};
    /**
     * Re-reads login state and the user every time the screen shows, then checks orders only when
     * a pending order id exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isLoggedIn = UserManager.isLoggedIn();
        currentUser = UserManager.getUser();
        refreshUserInfo();
        if(!StringUtils.isEmpty(orderId)){
            queryOrders();
        }
    }
    private MyReceiver payReceiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
    }

    /**
     * Maps each entry's getPic_s as a goods type 3 to 6 onto plan slots 0 to 3, using getPic_bh as
     * original and getPic_b as sale price. Entries where either price is not above zero are
     * skipped, and a later entry of the same type overwrites an earlier one. Example: type 5 with
     * prices 198 and 158 sets prices[2] = 158 and updates the third plan's labels.
     */
    void updatePrices(List<SongEntity> songList){
        for (SongEntity song : songList) {
            int type = StringUtils.toInt(song.getPic_s());
            double oriprice = StringUtils.toDouble(song . getPic_bh());
            double sellprice = StringUtils.toDouble(song.getPic_b());
            Log.e("====tag==", oriprice+"====" + sellprice);
            if(oriprice > 0 && sellprice > 0){
                if(type ==3){
                    prices[0] = sellprice;
                    salePrice1.setText(""+String.format("",sellprice));
                    originalPrice1.setText("" + String.format("", oriprice));
                }
                if(type ==4){
                    prices[1] = sellprice;
                    salePrice2.setText(""+String.format("",sellprice));
                    originalPrice2.setText("" + String.format("", oriprice));
                }
                if(type ==5){
                    prices[2] = sellprice;
                    salePrice3.setText(""+String.format("",sellprice));
                    originalPrice3.setText("" + String.format("", oriprice));
                }
                if(type ==6){
                    prices[3] = sellprice;
                    salePrice4.setText(""+String.format("",sellprice));
                    originalPrice4.setText("" + String.format("", oriprice));
                }
            }
        }
    }

    /**
     * Restores the unselected background on all four plans; callers then highlight the chosen one.
     */
    void resetGoodBackgrounds(){
        vipGoodLayout1.setBackgroundResource(R.drawable.bg_vip_good);
        vipGoodLayout2.setBackgroundResource(R.drawable.bg_vip_good);
        vipGoodLayout3.setBackgroundResource(R.drawable.bg_vip_good);
        vipGoodLayout4.setBackgroundResource(R.drawable.bg_vip_good);
    }

    /**
     * A logged-in flag with no stored user ends the activity. The AVATER_UPDATE preference value
     * is appended to the avatar URL, so changing it changes the URL passed to ImageLoader2. A VIP
     * value parsing to 0 shows the not-yet-VIP text, anything else shows the formatted
     * getVip_time2 date. Only the logged-out branch leaves loginText clickable to open login.
     */
    void refreshUserInfo(){
        payRecordText.setVisibility(View.VISIBLE);
        payRecordText.setText("");
        if(isLoggedIn){
            if(currentUser == null) {
                ToastUtils.show("");
                finish();
                return;
            }
            if(currentUser . getAvater()!=null && currentUser . getAvater().length() > 0){
                String updateTruth = PreferenceStore.getInstance().getStringOrNull("AVATER_UPDATE");
                ImageLoader2.load( context,currentUser . getAvater()+""+updateTruth,headImage,R.drawable.icon_default_head);
            }
            String nickname = currentUser.getBaby_nikename()!=null && currentUser.getBaby_nikename().length() > 0?currentUser.getBaby_nikename():"";
            userNameText.setText(nickname);
            int hasVip = StringUtils.toInt(currentUser.getVip());
            if(hasVip == 0){
                loginText.setClickable(false);
                loginText.setBackgroundResource(R.drawable.ic_vip_no);
                vipMsgText.setText("你尚未开通星星童谣VIP");
            }else{
                loginText.setClickable(false);
                loginText.setBackgroundResource(R.drawable.ic_vip);
                vipMsgText.setText("" + TimeUtils.formatDate(currentUser.getVip_time2()));
            }
        }else{
            loginText.setClickable(true);
            loginText.setBackgroundResource(R.drawable.bg_login_now);
            headImage.setImageResource(R.drawable.ic_sign_in);
        }
    }
	

	/**
	 * Plan number captured when a payment starts; showPayDialog reads prices and the goods type
	 * from it.
	 */
	int  selectedIndex = 1;
    /**
     * Without a stored user the login screen opens instead of the payment dialog.
     */
    void startPay(int index){
        UserEntity user = UserManager.getUser();
        if(user!=null) {
            selectedIndex = index;
            pay();
        }else{
            ToastUtils.show("");
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("loginType", 1);
            startActivity(intent);
        }
    }

    void pay(){
        beginPayment();
    }
    private void beginPayment(){
        showPayDialog();
    }
    private PayDialogFragment payDialog ;
    /*显示支付框*/
    String payChannel;
    int payType = 3 ;
    double payAmount ;
    /**
     * The plan number decides goods type and amount: plan 1 gives 3, plan 2 gives 4, plan 3 gives
     * 5, plan 4 gives 6, matching the types read in updatePrices and onOrdersLoaded. Example:
     * selectedIndex 3 gives payAmount prices[2], 198 by default, and payType 5.
     */
    void showPayDialog(){
        payChannel = "";
        payType = 3 ;
        payAmount = prices[selectedIndex-1];
        if(selectedIndex == 4){
            payChannel = "";
            payType = 6 ;
        }else if(selectedIndex == 3){
            payChannel = "";
            payType = 5 ;
        }else if(selectedIndex == 2){
            payChannel = "";
            payType = 4 ;
        }
        payDialog = PayDialogFragment.newInstance(payAmount, payChannel);
        payDialog.show(getSupportFragmentManager(), "payFragment");
        payDialog.setPayListener(new PayDialogFragment.PayListener() {
            @Override
            public void onPay(View paybuttonView, int channelId) {
                // The order id is the formatted current time followed by five random digits 0 to
                // 9; drawing 3, 0, 7, 7, 1 appends "30771".
                Date date =new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("");
                String date1 =sdf.format(date);
                String date2 = "";
                SecureRandom rand = new SecureRandom();
                for(int i=0;i<5;i++){
                    int randn = rand.nextInt(10);
                    date2 +=randn;
                }
                orderId =date1+date2;
                String description = "" +
                        DeviceUtils.getDeviceId(VipCenterActivity.this) + "-" +
                        AppInfoUtils.getAppVersion(VipCenterActivity.this) + "-" +
                        payAmount ;
                // currentUser comes from onResume, so it is set once the screen has been shown.
                String userID = currentUser . getUid();
                // Saved per user before the server order exists, so onResume and initData can
                // still find the pending order after a restart.
                StringUtils.saveOrderId(userID,orderId);
                // PayDialogFragment sends 200 for WeChat and 100 for Alipay.
                if (channelId == 200) {
                    String weiXinOrderId = "" +
                            DeviceUtils.getDeviceId(VipCenterActivity.this) + "-" +
                            AppInfoUtils.getAppVersion(VipCenterActivity.this) + "-" +
                            payAmount ;
                    // The payment request goes to the presenter only after createOrder reports
                    // success with non-null data.
                    createOrder(currentUser, payType, orderId, weiXinOrderId, new HttpCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            if (response != null) {
                                presenter.submitPayment(currentUser.getUid(), currentUser.getPassword(), payChannel,payAmount,payType,orderId);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            Toast.makeText(VipCenterActivity.this, "", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(String message) {
                            Toast.makeText(VipCenterActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (channelId == 100) {
                    // The description carries device id, app version and amount; after the order
                    // is created, AliPayHelper.pay receives the same amount and order id. Any
                    // other channel id only leaves the saved order id behind.
                    createOrder(currentUser, payType, orderId, description, new HttpCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            if (response != null) {
                                AliPayHelper.pay(VipCenterActivity.this,payAmount,payChannel, orderId);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            Toast.makeText(VipCenterActivity.this, "", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(String message) {
                            Toast.makeText(VipCenterActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setPresenter(VipCenterContract.VipPresenter presenter) {
        this.presenter = presenter;
    }
    /**
     * Pending order id; empty means no purchase is waiting for confirmation.
     */
    String orderId = "";

    @Override
    public void onUserLoaded(UserEntity user) {
        Log.e("======","=====user==");
        if(payDialog!=null){
            Log.e("======","=====user1111==");
            payDialog.dismiss();
            payDialog = null;
        }
        if(user!=null){
            user.updateAll();
            currentUser = user;
            if(!StringUtils.isEmpty(orderId)){
                //购买成功，提示信息
                ToastUtils.show("");
                Log.e("======","=====user0000==");
                orderId = "";
                //清除订单信息
                String userID = currentUser .getUid();
                StringUtils.saveOrderId(userID,"");
            }
            Log.e("======","=====user3333==");
            refreshUserInfo();
        }
    }

    @Override
    public void onPayCompleted(UserEntity user) {
        Log.e("======","=====user==");
        queryOrders();
        if(payDialog!=null){
            Log.e("======","=====user2222==");
            payDialog.dismiss();
            payDialog = null;
        }
    }

    @Override
    public void onOrdersLoaded(List<OrderEntity> orderList, String str) {
        if (orderList != null && orderList.size() > 0) {
            Log.e("====size==", "======size=="+orderList.size());
            for (OrderEntity order : orderList) {
                String orderstate = order.getGoodsId();
                if (orderstate.equals("3") || orderstate.equals("4")
                        || orderstate.equals("5") || orderstate.equals("6")) {
                    //同一个订单
                    if(orderId.equals(order.getOrderId())){
                        Log.e("====size==", "======buy==success==");
                        //重新获取用户信息
                        UserEntity userNow = UserManager.getUser();
                        if(userNow!=null ){
                            presenter.updateUser(userNow);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onPricesLoaded(List<GoodsPriceEntity> pricesList) {
        if (pricesList != null && pricesList.size() > 0) {
            for (GoodsPriceEntity price : pricesList) {
                int type = StringUtils.toInt(price.getGoodsId());
                double oriprice = StringUtils.toDouble(price.getOriginalPrice());
                double sellprice = StringUtils.toDouble(price.getSalePrice());
                Log.e("====tag==", oriprice+"====" + sellprice);
                if(oriprice > 0 && sellprice > 0){
                    if(type ==3){
                        prices[0] = sellprice;
                        salePrice1.setText(""+String.format("",sellprice));
                        originalPrice1.setText("" + String.format("", oriprice));
                    }
                    if(type ==4){
                        prices[1] = sellprice;
                        salePrice2.setText(""+String.format("",sellprice));
                        originalPrice2.setText("" + String.format("", oriprice));
                    }
                    if(type ==5){
                        prices[2] = sellprice;
                        salePrice3.setText(""+String.format("",sellprice));
                        originalPrice3.setText("" + String.format("", oriprice));
                    }
                    if(type ==6){
                        prices[3] = sellprice;
                        salePrice4.setText(""+String.format("",sellprice));
                        originalPrice4.setText("" + String.format("", oriprice));
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a stored user, so a pending order stays saved until someone is logged
     * in.
     */
    private void queryOrders(){
        UserEntity user = UserManager.getUser();
        if(user!=null){
            presenter.queryOrders(user.getUid(), user.getPassword());
        }
    }

    /**
     * Serializes uid, password, goods_id, order_id, payment text, source and status into JSON,
     * encodes it with StringUtils.encode and sends it as the single data parameter to
     * app/shop/create_goods. The reply is decoded and parsed, and only retcode "0" with non-null
     * data reaches callback.onSuccess. Any other reply calls no callback method, while an
     * exception while building the request goes to onFailure.
     */
    public void createOrder(UserEntity user, int shopId,String orderID, String payment, final HttpCallback callback) {
        try {
            String shopIdStr = String.valueOf(shopId);
            String uid = user . getUid();
            String password = user .getPassword();
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("password", password);
            params.put("goods_id", shopIdStr);
            params.put("order_id", orderID);
            params.put("payment", payment);
            params.put("source", "android");
            params.put("status","3");
            Gson gson = new GsonBuilder().create();
            String requestJson = gson.toJson(params);
            String data =StringUtils.encode(requestJson);
            String url = "";
            new HttpRequest.Builder().baseUrl(url).path("app/shop/create_goods").addParam("data", data).build().execute(new HttpCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse((String) response);
                }
                public void handleResponse(String result1) {
                    result1 = StringUtils.decode(result1);
                    Log.e("=====json===","====="+ result1);
                    GsonResult result = JsonParser.fromJson(result1, GsonResult.class);
                    if (result != null && "0".equals(result.getRetcode())) {
                        DataResult dataEntity = result.getData();
                        if (dataEntity != null) {
                            callback.onSuccess(dataEntity);
                        }
                    }
                }
                @Override
                public void onError(int errNo, String errStr) {
                    callback.onError(errNo, errStr);
                }
                @Override
                public void onFailure(String s) {
                    callback.onFailure(s);
                }
            });
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
        }
    }


    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    /**
     * A PAYCODE of "0" triggers queryOrders, which leads to the user refresh; any other or missing
     * code is ignored.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.drabedex.android.songs.wxapi.WXPayEntryActivity".equals(intent.getAction())) {
                String str =  intent.getStringExtra("PAYCODE");
                if(str!=null&&str.length()>0){
                    Log.e("====Receiver====","========Receiver, errCode = " + str);
                    if(!"-2".equals(str) && "0".equals(str)){
                        //支付返回正常
                        queryOrders();
                    }
                }

            }
        }

    }
}
