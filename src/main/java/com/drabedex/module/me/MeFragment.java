/*
 * Builds the "me" tab. It keeps one inflated view for the fragment's life, wires each entry row to
 * an activity or an ARouter route, and shows counts, avatar, nickname, points and VIP state taken
 * from UserManager. Login state is kept in the static isLoggedIn flag, which onActivityCreated and
 * onResume reload from UserManager. The click handlers read that flag to choose between the target
 * screen and LoginActivity. onViewCreated must look up the views before refreshUserInfo writes to
 * them, and onResume calls refreshUserInfo so the data is redrawn each time the tab comes back to
 * the foreground.
 */
package com.drabedex.module.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.DeviceUtils;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.ui.MainVipActivity;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.exchangeCode.ExchangeCodeActivity;
import com.drabedex.module.me.main.MyCollectionActivity;
import com.drabedex.module.me.main.SettingActivity;
import com.drabedex.module.me.main.SleepTimeActivity;
import com.drabedex.module.me.taskCenter.TaskCenterActivity;
import com.drabedex.module.me.userCenter.UserInfoActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.module.me.userCenter.vipCenter.VipCenterActivity;
import com.taobao.accs.init.Launcher_InitAccs;
import com.umeng.socialize.utils.ContextUtil;

import java.util.List;

public class MeFragment extends BaseFragment {

    LinearLayout sleepLayout;
    LinearLayout selfMesLayout;
    LinearLayout goodReputationLayout;
    ImageView headImage;
    LinearLayout userHeaderLayout;
    TextView nameText;
    TextView signText;
    LinearLayout signLayout;
    LinearLayout vipPerfectLayout;
    TextView coreText;
    TextView favText;
    TextView downloadSumText;
    TextView cacheSumText;
    ImageView vipButton;
    ImageView vipIcon;
    TextView vipTimeText;

    /**
     * Set only in the logged-in branch of refreshUserInfo; the logged-out branch leaves whatever
     * it held before.
     */
    UserEntity userEntity;

    /**
     * Inflated once per fragment instance and returned again by every later onCreateView, so the
     * same view tree outlives each view destruction.
     */
    View rootView;

    RelativeLayout bannerLayout;
    ImageView bannerImage;

    //用户是否登录
    public static boolean isLoggedIn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("====MeFragment==", "====onCreateView==");
        // A reused view may still be attached to the container it had last time. It is detached
        // first because ViewGroup throws when a view that already has a parent is added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Inflates only on the first call. attachToRoot is false because the fragment manager
        // attaches the returned view itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
        }
        return rootView;
    }


    /**
     * Runs after every onCreateView, including when the cached rootView is returned, so the
     * lookups and listeners below are set again on the same views each time.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sleepLayout = (LinearLayout) view.findViewById(R.id.relativelayout_sleep);
        selfMesLayout = (LinearLayout) view.findViewById(R.id.ll_to_self_mes);
        goodReputationLayout = (LinearLayout) view.findViewById(R.id.good_reputation_rel);
        headImage = (ImageView) view.findViewById(R.id.rel_head);
        userHeaderLayout = (LinearLayout) view.findViewById(R.id.user_header_img_login);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        signText = (TextView) view.findViewById(R.id.tv_btn_sign);
        signLayout = (LinearLayout) view.findViewById(R.id.tv_btn_sign2);
        vipPerfectLayout = (LinearLayout) view.findViewById(R.id.vip_perfect);
        coreText = (TextView) view.findViewById(R.id.tv_my_core);
        favText = (TextView) view.findViewById(R.id.tv_my_fav);
        downloadSumText = (TextView) view.findViewById(R.id.tv_my_download_sum);
        cacheSumText = (TextView) view.findViewById(R.id.tv_my_cache_sum);
        vipButton = (ImageView) view.findViewById(R.id.tv_btn_vip);

        // Sizes the VIP button to a 1029:186 ratio over the screen width minus 30dp. For example,
        // if the screen is 1080 px and dpToPx returns 90, width is 990 and height is (int)(990 ×
        // 186 / 1029) + 1 = 178 + 1 = 179; the +1 offsets the truncation.
        float width = PrefKeys.getScreenWidth(getContext()) - PrefKeys.dpToPx(getResources(), 30.0F);
        vipButton.getLayoutParams().height = (int) (width * 186.0F / 1029.0F) + 1;
        vipIcon = (ImageView) view.findViewById(R.id.iv_icon_vip);
        vipTimeText = (TextView) view.findViewById(R.id.tv_vip_time);

        bannerLayout = (RelativeLayout) view.findViewById(R.id.rel_dx_banner);
        // The banner's content comes from UserManager, and whether to show it is read from a
        // preference whose key DeviceUtils supplies.
        final SongEntity song = UserManager.getBannerSong();
        String bannerPrefKey = DeviceUtils.getPrefKey();
        bannerImage = (ImageView) view.findViewById(R.id.iv_dx_banner);
        int bannerWidth = PrefKeys.getScreenWidth(getContext());
        // Full screen width at a 680:140 ratio with integer math, e.g. 1080 × 140 / 680 = 151200 /
        // 680 = 222 px tall.
        int bannerHeight = PrefKeys.getScreenWidth(getContext()) * 140 / 680;
        bannerImage.getLayoutParams().width = bannerWidth;
        bannerImage.getLayoutParams().height = bannerHeight;


        // The banner is visible only when a banner song exists and the preference under
        // bannerPrefKey reads 0. Any other value, a null song, or an exception while loading hides
        // it.
        if (song!=null){
            try {
                if (PreferenceStore.getInstance().getIntOrZero(bannerPrefKey) == 0) {
                    ImageLoader2.load(getContext(), song.getPic_s(),bannerImage);
                    bannerLayout.setVisibility(View.VISIBLE);
                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The extras are named "title" and "loadURL", the names MeWebActivity
                            // injects through @Autowired; the song's playurl becomes the page
                            // address.
                            ARouter.getInstance().build("/me/webTbs").withString("title", "详情")
                                    .withString("loadURL", song.getPlayurl()).navigation();
                        }
                    });
                }else{
                    bannerLayout.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
                bannerLayout.setVisibility(View.GONE);
            }
        }else{
            bannerLayout.setVisibility(View.GONE);
        }

        //跳转登录
        selfMesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag as last set in onActivityCreated or onResume, not the live
                // UserManager state. The task-center and remove-ads rows below use the same guard
                // and the same LoginActivity fallback with loginType 1.
                if (isLoggedIn == true) {
                    Intent myIntent = new Intent(getContext(), UserInfoActivity.class);
                    startActivity(myIntent);
                } else {
                    ToastUtils.show("请先登录...");
                    Intent go_login = new Intent(getContext(), LoginActivity.class);
                    go_login.putExtra("loginType", 1);
                    startActivity(go_login); // 启动跳转
                }
            }
        });
        //跳转到定时播放页面
        sleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getContext(), SleepTimeActivity.class);
                startActivity(myIntent);
            }
        });
        //跳转好评
        goodReputationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a market: URI for this package. Uri.encode turns the inner = and & into
                // %3D and %26, so the whole utm string stays one referrer value instead of
                // splitting the outer query.
                String marketUrl = "market://details?id=" + ContextUtil.getPackageName() +
                        "&referrer=" + Uri.encode("utm_source=kidsapp&utm_medium=mobile");
                // startActivity throws ActivityNotFoundException when no installed app handles
                // market: links; the catch turns that into a toast instead of a crash.
                try {
                    Uri marketUri = Uri.parse(marketUrl);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    getActivity().startActivity(marketIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("该应用市场搜索不到", Launcher_InitAccs.mContext);
                }
            }
        });
        //跳转积分
        signText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both signText and signLayout lead to TaskCenterActivity, so either control
                // reaches the task center.
                if (isLoggedIn == true) {
                    Intent myIntent = new Intent(getContext(), TaskCenterActivity.class);
                    startActivity(myIntent);
                } else {
                    ToastUtils.show("请先登录...");
                    Intent go_login = new Intent(getContext(), LoginActivity.class);
                    go_login.putExtra("loginType", 1);
                    startActivity(go_login); // 启动跳转
                }
            }
        });
        //跳转积分
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn == true) {
                    Intent myIntent = new Intent(getContext(), TaskCenterActivity.class);
                    startActivity(myIntent);
                } else {
                    ToastUtils.show("请先登录...");
                    Intent go_login = new Intent(getContext(), LoginActivity.class);
                    go_login.putExtra("loginType", 1);
                    startActivity(go_login); // 启动跳转
                }
            }
        });
        //跳转vip特权页面
        vipPerfectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainVip = new Intent(getContext(), MainVipActivity.class);
                startActivity(mainVip);
            }
        });
        //跳转到设置页面
        ImageView settingImage = (ImageView) view.findViewById(R.id.iv_setting);
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setting = new Intent(getContext(), SettingActivity.class);
                startActivity(setting);
            }
        });
        //跳转到开通vip
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent vipCenter = new Intent(getContext(), VipCenterActivity.class);
                startActivity(vipCenter);
            }
        });
        // The collection, favourites and download rows all open MyCollectionActivity; only the
        // "title" extra differs between them.
        LinearLayout myCollectionLayout = (LinearLayout) view.findViewById(R.id.lin_my_collection);
        myCollectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到我的收藏
                Intent myCollection = new Intent(getContext(), MyCollectionActivity.class);
                myCollection.putExtra("title", "我的收藏");
                startActivity(myCollection);
            }
        });
        LinearLayout recentlyPlayLayout = (LinearLayout) view.findViewById(R.id.lin_recently_play);
        recentlyPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到我的最爱
                Intent recentlyFav = new Intent(getContext(), MyCollectionActivity.class);
                recentlyFav.putExtra("title", "我的最爱");
                startActivity(recentlyFav);
            }
        });
        LinearLayout downloadLayout = (LinearLayout) view.findViewById(R.id.lin_download);
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到下载管理
                Intent download = new Intent(getContext(), MyCollectionActivity.class);
                download.putExtra("title", "下载管理");
                startActivity(download);
            }
        });
        LinearLayout removeAdLayout = (LinearLayout) view.findViewById(R.id.lin_go_to_advertising);
        removeAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MeFragment.isLoggedIn == true) {
                    Intent adv = new Intent(getContext(), RemoveAdvActivity.class);
                    startActivity(adv);
                } else {
                    ToastUtils.show("请先登录...");
                    Intent go_login = new Intent(getContext(), LoginActivity.class);
                    go_login.putExtra("loginType", 1);
                    startActivity(go_login); // 启动跳转
                }
            }
        });
        LinearLayout moneyChangeLayout = (LinearLayout) view.findViewById(R.id.lin_money_changer);
        moneyChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到兑换码
                Intent changer = new Intent(getContext(), ExchangeCodeActivity.class);
                getActivity().startActivity(changer);
            }
        });
    }

    /**
     * Loads the flag once before the first onResume, so it is set before any click handler can
     * read it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取登录信息
        isLoggedIn = UserManager.isLoggedIn();
    }

    /**
     * The flag must be reloaded before refreshUserInfo, which branches on it. Doing it here picks
     * up a login or logout made in another activity when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        //获取登录信息
        isLoggedIn = UserManager.isLoggedIn();
        refreshUserInfo();
    }


    /**
     * Favourite, download and cache counts are refreshed whatever the login state; only the
     * profile and VIP views depend on isLoggedIn.
     */
    @SuppressLint("SetTextI18n")
    public void refreshUserInfo() {

        favText.setText(String.valueOf(UserManager.getFavoriteCount()));
        List<SongEntity> completedSongList = UserManager.getDownloadedSongs(0);
        int downloaded_sum = completedSongList.size();
        downloadSumText.setText(String.valueOf(downloaded_sum));
        final List<SongEntity> cachedSongEntity = UserManager.getCachedSongs();
        int cached_sum = cachedSongEntity.size();
        cacheSumText.setText(String.valueOf(cached_sum));

        //判断是否已登录 并修改背景图片
        if (isLoggedIn == true) {
            userEntity = UserManager.getUser();
            // If the flag says logged in but UserManager has no user, the hosting activity is
            // finished and the method returns before any profile view is touched.
            if (userEntity == null) {
                ToastUtils.show("重新登录...");
                getActivity().finish();
                return;
            }
            //更新头像图片
            if (userEntity.getAvater() != null && userEntity.getAvater().length() > 0) {
                String avater_update = PreferenceStore.getInstance().getStringOrNull("AVATER_UPDATE");
                ImageLoader2.load(getActivity(), userEntity.getAvater() + "?t=" + avater_update, headImage, R.drawable.ic_sign_in);
            }
            //更新昵称
            String nickname;
            // A null or empty nickname falls back to the default shown below.
            if (userEntity.getBaby_nikename() != null && userEntity.getBaby_nikename().length() > 0) {
                nickname = userEntity.getBaby_nikename();
            } else {
                nickname = "小宝贝";
            }
            nameText.setText(nickname);
            signText.setVisibility(View.VISIBLE);
            //更新积分
            String point;
            // A null or empty point string shows "0". String.valueOf on a String returns that same
            // text.
            if (userEntity.getPoint() != null && userEntity.getPoint().length() > 0) {
                point = userEntity.getPoint();
            } else {
                point = "0";
            }
            coreText.setText(String.valueOf(point));

            //更新会员
            if (StringUtils.toInt(userEntity.getVip()) == 0) {
                vipIcon.setBackgroundResource(R.drawable.icon_vip_gray);
                vipIcon.setVisibility(View.VISIBLE);
                vipTimeText.setText("VIP未开通");
                vipButton.setImageResource(R.drawable.my_open_vip);
            } else {
                vipIcon.setBackgroundResource(R.drawable.icon_vip);
                vipIcon.setVisibility(View.VISIBLE);
                vipTimeText.setText("有效期：" + TimeUtils.formatDate(userEntity.getVip_time2()));
                vipButton.setImageResource(R.drawable.continue_my_open_vip);
            }
            signText.setText("");
        } else {
            vipButton.setImageResource(R.drawable.my_open_vip);
            headImage.setImageResource(R.drawable.ic_sign_in);
            nameText.setText("未登录");
            coreText.setText("0");
            vipTimeText.setText("登录后可购买VIP会员");
            signText.setText("");
            vipIcon.setVisibility(View.GONE);
        }
    }

}
