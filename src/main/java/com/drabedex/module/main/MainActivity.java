/*
 * Hosts the app's home screen: a top bar, five bottom tabs, and the fragments they switch between,
 * together with startup dialogs for upgrades, a one-time VIP promotion and privacy consent.
 * onCreate restores the saved tab index, binds views, loads fragments from FragmentRegistry,
 * selects the tab and then queues the dialogs. Each tab selector first restyles every tab as
 * unselected through resetTabs, then styles its own tab and calls showFragment, which hides the
 * previous fragment and shows or adds the new one. EventBus messages and the back key share the
 * skipQuitDialog flag, and both upgrade dialogs hand downloading to one permission callback that
 * reads upgradeUrl, directDownload and progressBar.
 */
package com.drabedex.module.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.base.FragmentRegistry;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.ConfirmDialog;
import com.drabedex.module.common.support.ChannelUtils;
import com.drabedex.module.common.support.DeviceUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.upgradeApp.UpgradeHelper;
import com.drabedex.module.common.upgradeApp.download.DownloadProgress;
import com.drabedex.module.main.search.SearchActivity;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Permission;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent delivered by onNewIntent; onResume logs and clears it.
     */
    private Intent homeIntent;
    /*底部TAB*/
    View topBar;
    LinearLayout animationTab;
    LinearLayout audioTab;
    LinearLayout playTab;
    LinearLayout meTab;
    LinearLayout findTab;
    LinearLayout bottomBar;
    TextView animationTabText;
    TextView audioTabText;
    TextView findTabText;
    TextView meTabText;
    ImageView animationTabIcon;
    ImageView audioTabIcon;
    ImageView playTabIcon;
    ImageView findTabIcon;
    ImageView meTabIcon;
    ImageView playButton;
    Context context;
    ImageView menuButton;
    ImageView historyButton;
    ImageView searchButton;
    ImageView myWorkButton;
    ImageView publishButton;
    TextView titleText;
    ImageView logoImage;
    /**
     * Written as 0 by every tab selector.
     */
    private int tabState = 0;
    private long firstTimestamp = 0;
    private long secondTimestamp = 0;
    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments;
    private Fragment animationFragment;
    private Fragment audioFragment;
    private Fragment findFragment;
    private Fragment meFragment;
    private Fragment playFragment;
    /**
     * Tags passed to FragmentTransaction.add; index 4 belongs to the play tab, whose fragment is
     * fragments.get(4).
     */
    private String[] fragmentTags = {"fragment1", "fragment2", "fragment3", "fragment4", "fragmentHome"};
    /**
     * An unattached placeholder, so the first showFragment call passes its null check and has
     * something to hide; showQuitDialog sets this to null, after which showFragment does nothing.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Set and cleared by the noShowQuitDialog and ShowQuitDialog events; when true, the back key
     * posts a "0" event instead of opening the quit dialog.
     */
    private boolean skipQuitDialog;
    /**
     * Selected tab, 0 to 4 in bottom-bar order: animation, audio, play, find, me. Saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private int currentTabIndex = 0;
    DisplayMetrics displayMetrics;

    /**
     * Order matters: the saved index must be restored before setupContent selects a tab, and
     * initViews must run before setupContent and setListeners because both use the bound views.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initAppState();
        context = this;
        //加载fragments前先读取上次保存的状态
        if (savedInstanceState != null) {
            // Key matches the one written in onSaveInstanceState.
            currentTabIndex = savedInstanceState.getInt("currTabIndex");
        }
        ARouter.getInstance().inject(this);
        // Registers onEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();
        setupContent(savedInstanceState);
        setListeners();

        ServerSync.updateVipGoods();
    }

    private void initAppState() {
        ServerSync.checkAppVersion();
    }

    @Override protected void initViews() {
        historyButton = (ImageView) this.findViewById(R.id.iv_btn_history);
        menuButton = (ImageView) this.findViewById(R.id.iv_menu);
        searchButton = (ImageView) this.findViewById(R.id.iv_search);
        searchButton.setImageResource(R.drawable.ic_search_like);
        publishButton = (ImageView) this.findViewById(R.id.iv_publish);
        titleText = (TextView) this.findViewById(R.id.tv_title);
        logoImage = (ImageView) this.findViewById(R.id.iv_qinbaoerges);
        myWorkButton = (ImageView) this.findViewById(R.id.tv_my_work);
        topBar = this.findViewById(R.id.inc_top);

        animationTab = (LinearLayout) this.findViewById(R.id.ainmation_lin);
        bottomBar = (LinearLayout) this.findViewById(R.id.id_ly_bottombar);
        audioTab = (LinearLayout) this.findViewById(R.id.audio_lin);
        playTab = (LinearLayout) this.findViewById(R.id.play_lin);
        meTab = (LinearLayout) this.findViewById(R.id.me_lin);
        findTab = (LinearLayout) this.findViewById(R.id.find_lin);

        animationTabText = (TextView) this.findViewById(R.id.txt1);
        audioTabText = (TextView) this.findViewById(R.id.txt2);
        findTabText = (TextView) this.findViewById(R.id.txt4);
        meTabText = (TextView) this.findViewById(R.id.txt5);

        animationTabIcon = (ImageView) this.findViewById(R.id.img1);
        audioTabIcon = (ImageView) this.findViewById(R.id.img2);
        playTabIcon = (ImageView) this.findViewById(R.id.img3);
        findTabIcon = (ImageView) this.findViewById(R.id.img4);
        meTabIcon = (ImageView) this.findViewById(R.id.img5);
        playButton = (ImageView) this.findViewById(R.id.iv_btn_play);
    }

    /**
     * If the registry gives no fragments, only a toast is shown and no tab is selected, but the
     * upgrade, VIP and privacy dialogs are still attempted.
     */
    protected void setupContent(Bundle savedInstanceState) {
        displayMetrics = getResources().getDisplayMetrics();
        updateAvatar();
        fragmentManager = getSupportFragmentManager();
        /*设置Fragment*/
        fragments = FragmentRegistry.getInstance().getFragments();
        Log.e("====mFragments==", "====mFragments==" + fragments.size());

        if (fragments == null || fragments.size() == 0) {
            ToastUtils.show("软件发生未知错误,请重新打开软件...");
        } else {
            loadFragments();
            // An index outside 0 to 4 selects no tab.
            if (currentTabIndex == 0) {
                selectAnimationTab();
            } else if (currentTabIndex == 1) {
                selectAudioTab();
            } else if (currentTabIndex == 2) {
                selectPlayTab();
            } else if (currentTabIndex == 3) {
                selectFindTab();
            } else if (currentTabIndex == 4) {
                selectMeTab();
            }
        }
        checkUpgrade();
        showVipActivityDialog();
        // Called last of the three startup dialogs, so its dialog is created after any upgrade or
        // VIP dialog.
        showPrivacyDialog();
    }

    @Override protected void setListeners() {
        animationTab.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        audioTab.setOnClickListener(this);
        playTab.setOnClickListener(this);
        findTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        playButton.setOnClickListener(this);
        myWorkButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    /**
     * Returns at once when the stored flag is 1, which only the agree button writes, so consent is
     * asked on each launch until accepted. The dialog cannot be cancelled by back or outside
     * touch, so the user must agree or decline.
     */
    private void showPrivacyDialog() {
        if (PreferenceStore.getInstance().getIntOrZero("") == 1) { return; }

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialogTheme).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // Content is set after show(), once the dialog window exists.
        window.setContentView(R.layout.dialog_yszc_view);

        WebView webView = (WebView) window.findViewById(R.id.webView);

        webView.loadUrl("file:///android_asset/www/privacy.html");

        Button okBt = (Button) window.findViewById(R.id.btn_ty);
        Button declineButton = (Button) window.findViewById(R.id.btn_bty);

        okBt.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                // Records consent so later launches skip this dialog, then initializes Umeng
                // analytics with the channel read from ChannelUtils.
                PreferenceStore.getInstance().putInt("", 1);
                PreferenceStore.getInstance().putInt("is_first_um_init", 100);
                String channel = ChannelUtils.getChannel(context);
                UMConfigure.init(context, "", channel, UMConfigure.DEVICE_TYPE_PHONE, "");

            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                // Declining ends the whole process, not just this activity.
                System.exit(0);
            }
        });
    }

    /**
     * Maps registry positions to tabs: 0 animation, 1 audio, 2 find, 3 me, 4 play. Only empty
     * slots are filled, so existing references are kept. If the list has fewer than five entries,
     * the IndexOutOfBoundsException is caught and the remaining slots stay null; showFragment
     * ignores a null fragment, so those tabs show nothing.
     */
    private void loadFragments() {
        try {
            if (animationFragment == null) {
                animationFragment = fragments.get(0);
            }
            if (audioFragment == null) {
                audioFragment = fragments.get(1);
            }
            if (findFragment == null) {
                findFragment = fragments.get(2);
            }
            if (meFragment == null) {
                meFragment = fragments.get(3);
            }
            if (playFragment == null) {
                playFragment = fragments.get(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the visible fragment in id_main_content in one transaction: hide the current one, then
     * add it with its tag the first time or just show it later. Fragments are hidden, not removed,
     * so each keeps its view state. Reselecting the current fragment returns early, and
     * commitAllowingStateLoss lets the switch run even after state has been saved.
     */
    private void showFragment(Fragment fragment, String tag) {
        try {
            Log.e("====showFragment==", tag + "=====000==" + fragment + "==" + currentFragment);
            if (fragment != null) {
                if (currentFragment == null || currentFragment == fragment) { return; }
                Log.e("====showFragment==", "=====111==");
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(currentFragment);
                // Updated before commit so the next call hides this fragment.
                currentFragment = fragment;
                if (!fragment.isAdded()) {
                    Log.e("====showFragment==", "=====222==" + fragment);
                    ft.add(R.id.id_main_content, fragment,
                            tag).show(fragment).commitAllowingStateLoss();
                } else {
                    Log.e("====showFragment==", "=====333==");
                    ft.show(fragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("====showFragment==", "=====444==");
        }

    }

    /**
     * Reads the first matching SongEntity from the local LitePal database. The dialog appears only
     * when its pic_s parses to 1 and the per-item key is still 0; for the queried row the key is
     * "vip_activity_95294". The key is set only by the close button, so if the dialog is dismissed
     * another way it appears again on the next launch, and reportPlayCount runs each time it is
     * shown.
     */
    private void showVipActivityDialog() {
        List<SongEntity> findanimations = DataSupport.where(
                "catid = 2880 and conid = 95294").find(SongEntity.class);
        if (findanimations != null && findanimations.size() > 0) {
            SongEntity en = findanimations.get(0);
            int flag = StringUtils.toInt(en.getPic_s());
            final String key = "vip_activity_" + en.getConid();
            int isHaveShow = PreferenceStore.getInstance().getInt(key, 0);
            if (flag == 1 && isHaveShow == 0) {
                ServerSync.reportPlayCount(en.getConid());
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_activity_toast);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageView closeButton = (ImageView) window.findViewById(R.id.iv_ac_start);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                        PreferenceStore.getInstance().putInt(key, 1);
                        // After the flag is saved, the close button also routes to the VIP center
                        // page.
                        ARouter.getInstance().build("/user/vipCenter").navigation();
                    }
                });
            }

        }
    }

    /**
     * Reads version data stored in preferences. Nothing is shown when the advertised version is 0
     * or the message is missing, or when the advertised version is below the forced minimum.
     * Example with minimum 5 and advertised 7: installed 4 gets the forced dialog, installed 6 the
     * optional one, and installed 7 or higher nothing.
     */
    private void checkUpgrade() {
        int constraintVer = PreferenceStore.getInstance().getIntOrZero("APP_download_ver_constraint");
        int ver = PreferenceStore.getInstance().getIntOrZero("APP_download_ver");
        String msg = PreferenceStore.getInstance().getStringOrNull("APP_download_msg");
        // Stored in the field because the permission callback downloads from upgradeUrl, not from
        // the url argument of the dialogs.
        upgradeUrl = PreferenceStore.getInstance().getStringOrNull("APP_download_url");
        if (ver > 0 && msg != null) {
            if (ver >= constraintVer) {
                int currVer = DeviceUtils.getVersionCode(this.context);
                if (currVer < constraintVer) {
                    showForceUpgradeDialog(msg, upgradeUrl);
                } else if (currVer < ver) {
                    showUpgradeDialog(msg, upgradeUrl);
                }
            }

        }

    }

    /**
     * A dialog that cannot be dismissed: it has no cancel button and ignores back and outside
     * touches, so the only action is to upgrade.
     */
    private void showForceUpgradeDialog(String message, final String url) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_app_upgrade_constraint);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView verNumTxt = (TextView) window.findViewById(R.id.tv_app_ver);
        StringBuffer buffer = new StringBuffer();

        // The message is "@"-separated: the first part is the version label and each later part
        // becomes a line prefixed with its position. Example: "2.1@Fix A@Fix B" gives the label
        // "2.1" and the body "1Fix A\n2Fix B\n". With no "@", the whole text goes to the body and
        // the label is blank.
        String[] arrayStr = message.split("@");
        if (arrayStr != null && arrayStr.length > 0 && message.length() > 0) {
            if (arrayStr.length > 1) {
                int length = arrayStr.length;
                verNumTxt.setText("" + arrayStr[0]);
                for (int i = 1; i < length; i++) {
                    buffer.append(i + "" + arrayStr[i]);
                    buffer.append("\n");
                }
            } else {
                verNumTxt.setText("");
                buffer.append("" + arrayStr[0]);
            }
        } else {
            verNumTxt.setText("");
            buffer.append("");
        }

        TextView upgradeTxt = (TextView) window.findViewById(R.id.tv_upgrade_msg);
        upgradeTxt.setText(buffer.toString());

        TextView okButton = (TextView) window.findViewById(R.id.tv_btn_upgrade);

        // Saved in a field so the download progress listener can update it; this is the only place
        // progressBar is assigned.
        progressBar = (ProgressBar) window.findViewById(R.id.progress_bar);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Switches the permission callback to the download that reports progress. Nothing
                // sets this back to true, so it stays false for the activity's lifetime.
                directDownload = false;
                // Request code 100 is the one permissionCallback checks before starting any
                // download.
                AndPermission.with(MainActivity.this).requestCode(100).permission(Permission.STORAGE).callback(
                        permissionCallback).rationale(new RationaleListener() {
                    @Override public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(MainActivity.this, rationale).show();
                    }
                }).start();
            }
        });
    }

    /**
     * Optional variant: cancellable, with a dismiss button, and it leaves directDownload as it is,
     * so the callback does a plain download unless the forced dialog was used earlier.
     */
    private void showUpgradeDialog(String message, String url) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_app_upgrade);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView verNumTxt = (TextView) window.findViewById(R.id.tv_app_ver);
        StringBuffer buffer = new StringBuffer();

        // Same "@" parsing as the forced dialog: the label comes from the first part, and numbered
        // lines from the rest.
        String[] arrayStr = message.split("@");
        if (arrayStr != null && arrayStr.length > 0 && message.length() > 0) {
            if (arrayStr.length > 1) {
                int length = arrayStr.length;
                verNumTxt.setText("" + arrayStr[0]);
                for (int i = 1; i < length; i++) {
                    buffer.append(i + "" + arrayStr[i]);
                    buffer.append("\n");
                }
            } else {
                verNumTxt.setText("");
                buffer.append("" + arrayStr[0]);
            }
        } else {
            verNumTxt.setText("");
            buffer.append("");
        }

        TextView upgradeTxt = (TextView) window.findViewById(R.id.tv_upgrade_msg);
        upgradeTxt.setText(buffer.toString());

        TextView cancelButton = (TextView) window.findViewById(R.id.tv_btn_ok);
        TextView okButton = (TextView) window.findViewById(R.id.tv_btn_upgrade);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AndPermission.with(MainActivity.this).requestCode(100).permission(Permission.STORAGE).callback(
                        permissionCallback).rationale(new RationaleListener() {
                    @Override public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(MainActivity.this, rationale).show();
                    }
                }).start();
            }
        });
    }

    /**
     * Runs on the main thread because handlers change tab views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event.getMsg() != null) {
            if (event.getMsg().equals("toGalleryFragment")) {
                // Goes through the tab's click listener, so currentTabIndex becomes 1 just as for
                // a user tap.
                audioTab.performClick();
                // Posted 500 ms later, after the audio tab switch has run.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        EventBus.getDefault().post(new MessageEvent("comeFromMainActivity"));
                    }
                }, 500);

            }
            // Both empty-string branches run for the same message, so an empty message schedules
            // both the "1" and "3" events after 200 ms and selects the audio tab twice.
            if (event.getMsg().equals("")) {
                Log.e("HttpClient", "onEvent:DAOLE ");
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        EventBus.getDefault().post(new MessageEvent("1"));
                    }
                }, 200);
                currentTabIndex = 1;
                selectAudioTab();
            }
            if (event.getMsg().equals("")) {
                Log.e("HttpClient", "onEvent:DAOLE ");
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        EventBus.getDefault().post(new MessageEvent("3"));
                    }
                }, 200);
                currentTabIndex = 1;
                selectAudioTab();
            }
            if ("noShowQuitDialog".equals(event.getMsg())) {
                Log.e("HttpClient", "onEvent:noShowQuitDialog ");
                skipQuitDialog = true;

            }
            if ("ShowQuitDialog".equals(event.getMsg())) {
                Log.e("HttpClient", "onEvent:noShowQuitDialog ");
                skipQuitDialog = false;
            }
        }
    }

    /**
     * true means a plain download; false means the progress download started from the forced
     * dialog.
     */
    boolean directDownload = true;

    /**
     * Shared by both upgrade dialogs. On grant for request 100 it downloads upgradeUrl, choosing
     * the progress variant when directDownload is false.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            if (requestCode == 100) {
                if (directDownload) {
                    UpgradeHelper.download(context, "", upgradeUrl, context.getPackageName());
                } else {
                    UpgradeHelper.downloadWithProgress(context,
                            "",
                            upgradeUrl,
                            context.getPackageName(),
                            new DownloadProgress.Listener() {
                                @Override public void onProgress(long progress) {
                                    // The bar stays hidden until the first progress callback.
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress((int) progress);
                                }
                            });
                }


            }
        }

        @Override public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (requestCode == 100) {
                ToastUtils.show("你拒绝了我们的权限申请，真是不能愉快的玩耍了！");
            }
            // When the user has chosen never to be asked again, opens the settings prompt with
            // request code 300, which onActivityResult checks.
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(MainActivity.this, 300).show();
            }
        }
    };
    String upgradeUrl = "";
    ProgressBar progressBar;

    /**
     * Every result is forwarded to audioFragment first, so a result arrives there even if that
     * fragment started nothing. A null audioFragment, left by a short registry list, would throw
     * here.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        audioFragment.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 300) {
            // 300 is the code passed to defaultSettingDialog, so this runs on returning from the
            // settings screen whether or not access was granted.
            ToastUtils.show("权限申请失败,您到设置页面手动授权，否则功能无法正常使用！");
        }
    }

    /**
     * Tab clicks set currentTabIndex before calling the selector so the saved state matches what
     * is shown. The other buttons route elsewhere, and my-work and the avatar menu go to login
     * when no user is signed in.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.ainmation_lin) {
            currentTabIndex = 0;
            selectAnimationTab();
        } else if (v.getId() == R.id.audio_lin) {
            currentTabIndex = 1;
            selectAudioTab();
        } else if (v.getId() == R.id.play_lin) {
            currentTabIndex = 2;
            selectPlayTab();
        } else if (v.getId() == R.id.find_lin) {
            currentTabIndex = 3;
            selectFindTab();
        } else if (v.getId() == R.id.me_lin) {
            currentTabIndex = 4;
            selectMeTab();
        } else if (v.getId() == R.id.iv_btn_play) {
            ARouter.getInstance().build("/video/play").withInt("type", 0).navigation();
        } else if (v.getId() == R.id.tv_my_work) {
            UserEntity mUser = UserManager.getUser();
            if (mUser != null) {
                ARouter.getInstance().build("/work/main").navigation();
            } else {
                ARouter.getInstance().build("/userCenter/login").navigation();
            }
        } else if (v.getId() == R.id.iv_menu) {
            UserEntity mUser = UserManager.getUser();
            if (mUser != null) {
                ARouter.getInstance().build("/userCenter/userinfo").navigation();
            } else {
                ARouter.getInstance().build("/userCenter/login").navigation();
            }
        } else if (v.getId() == R.id.iv_search) {
            MobclickAgent.onEvent(context, "android_home_search");
            TCAgent.onEvent(context, "android_home_search");
            startActivity(new Intent(context, SearchActivity.class));
        } else if (v.getId() == R.id.iv_publish) {
            // Posts the same message onEvent sends after a gallery switch; this activity itself
            // does not react to it.
            EventBus.getDefault().post(new MessageEvent("comeFromMainActivity"));
        } else if (v.getId() == R.id.iv_btn_history) {
            ARouter.getInstance().build("/me/myfavorite").withString("title", "").navigation();
        }
    }

    /**
     * Reports the tab index under the key "conid" to both analytics agents.
     */
    void trackTabClick(int tabIndex) {
        HashMap<String, String> map = new HashMap<>();
        map.put("conid", "" + tabIndex);
        MobclickAgent.onEvent(this, "android_home_bottom_tabbar", map);
        HashMap maptd = new HashMap<>();
        maptd.put("conid", "" + tabIndex);
        TCAgent.onEvent(this, "android_home_bottom_tabbar", "conid", maptd);
    }

    /**
     * resetTabs must run first; it shows the title and hides the logo, which this tab then
     * reverses to show the logo in place of the title.
     */
    private void selectAnimationTab() {
        trackTabClick(0);
        myWorkButton.setVisibility(View.GONE);
        tabState = 0;
        resetTabs();
        historyButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        titleText.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        titleText.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        publishButton.setVisibility(View.GONE);
        searchButton.setImageResource(R.drawable.ic_search_like);
        topBar.setVisibility(View.VISIBLE);
        animationTabText.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        animationTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        animationTabIcon.setBackgroundResource(R.drawable.bottom1_select);
        ElasticOutInterpolator.bounceInView(animationTabIcon);
        showFragment(animationFragment, fragmentTags[0]);
    }

    private void selectAudioTab() {
        trackTabClick(1);
        myWorkButton.setVisibility(View.GONE);
        tabState = 0;
        resetTabs();
        titleText.setText("");
        titleText.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        historyButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        publishButton.setVisibility(View.GONE);
        searchButton.setImageResource(R.drawable.ic_search_like);
        topBar.setVisibility(View.VISIBLE);
        audioTabText.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        audioTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        audioTabIcon.setBackgroundResource(R.drawable.tab_ic_vip_selected);
        ElasticOutInterpolator.bounceInView(audioTabIcon);
        showFragment(audioFragment, fragmentTags[1]);
    }

    /**
     * The play tab has no text label, so only its icon changes. It does not set myWorkButton,
     * menuButton, searchButton or publishButton, so those keep whatever the previous tab left.
     */
    private void selectPlayTab() {
        trackTabClick(2);
        tabState = 0;
        resetTabs();
        titleText.setText("VIP");
        titleText.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        playTabIcon.setBackgroundResource(R.drawable.tab_ic_vip_selecteded);
        historyButton.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        // Uses tag index 4 and fragment slot 4, not index 2.
        showFragment(playFragment, fragmentTags[4]);
    }

    private void selectFindTab() {
        trackTabClick(3);
        myWorkButton.setVisibility(View.GONE);
        // Unlike the other tabs, this one hides the history button.
        historyButton.setVisibility(View.GONE);
        tabState = 0;
        resetTabs();
        titleText.setText("");
        searchButton.setVisibility(View.VISIBLE);
        publishButton.setVisibility(View.GONE);
        searchButton.setImageResource(R.drawable.ic_search_like);
        topBar.setVisibility(View.VISIBLE);
        findTabText.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        findTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        findTabIcon.setBackgroundResource(R.drawable.bottom4_select);
        ElasticOutInterpolator.bounceInView(findTabIcon);
        showFragment(findFragment, fragmentTags[2]);
    }

    private void selectMeTab() {
        trackTabClick(4);
        myWorkButton.setVisibility(View.GONE);
        tabState = 0;
        resetTabs();
        // The me tab hides the whole top bar.
        topBar.setVisibility(View.GONE);
        meTabText.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        meTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        meTabIcon.setBackgroundResource(R.drawable.bottom5_select);
        ElasticOutInterpolator.bounceInView(meTabIcon);
        showFragment(meFragment, fragmentTags[3]);
    }

    /**
     * Puts every tab back to its unselected color, weight and icon, makes the title visible and
     * empty, hides the logo and refreshes the avatar. Selectors run this before applying their own
     * selected styling.
     */
    private void resetTabs() {
        animationTabText.setTextColor(getResources().getColor(R.color.main_tab_txt_color));
        audioTabText.setTextColor(getResources().getColor(R.color.main_tab_txt_color));
        findTabText.setTextColor(getResources().getColor(R.color.main_tab_txt_color));
        meTabText.setTextColor(getResources().getColor(R.color.main_tab_txt_color));
        animationTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        audioTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        findTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        meTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        animationTabIcon.setBackgroundResource(R.drawable.bottom1);
        audioTabIcon.setBackgroundResource(R.drawable.tab_ic_watch_normal);
        playTabIcon.setBackgroundResource(R.drawable.tab_ic_vip_normal);
        findTabIcon.setBackgroundResource(R.drawable.bottom4);
        meTabIcon.setBackgroundResource(R.drawable.bottom5);
        titleText.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.GONE);
        titleText.setText("");
        updateAvatar();
    }

    /**
     * Signed in with an avatar: loads the avatar URL with the stored AVATER_UPDATE value appended,
     * so changing that value changes the requested URL. Signed out: shows the default head. Signed
     * in without an avatar: leaves the image as it is.
     */
    void updateAvatar() {
        UserEntity mUser = UserManager.getUser();
        if (mUser != null) {
            if (mUser.getAvater() != null && mUser.getAvater().length() > 0) {
                String avatarUpdate = PreferenceStore.getInstance().getStringOrNull("AVATER_UPDATE");
                ImageLoader2.load(this.context,
                        mUser.getAvater() + "" + avatarUpdate,
                        menuButton);
            }

        } else {
            menuButton.setImageResource(R.drawable.icon_default_head);
        }
    }

    private void showQuitDialog() {
        final ConfirmDialog baseAlertDialog = new ConfirmDialog(this);
        baseAlertDialog.show();
        baseAlertDialog.setCancelable(true);
        baseAlertDialog.setMessage("确定退出吗？");
        baseAlertDialog.setNegativeButton("", new View.OnClickListener() {

            @Override public void onClick(View v) {
                baseAlertDialog.dismiss();

            }
        });
        baseAlertDialog.setPositiveButton("", new View.OnClickListener() {
            @Override public void onClick(View v) {
                baseAlertDialog.dismiss();

                // Setting this to null makes later showFragment calls return early while the app
                // is exiting.
                currentFragment = null;
                FragmentRegistry.getInstance().exitApp(MainActivity.this);
            }
        });

    }

    /**
     * Back is always consumed here, so the activity is never finished by the default back
     * handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (skipQuitDialog == false) {
                showQuitDialog();
            } else {
                // Posts "0" in place of the quit dialog while a noShowQuitDialog event is in
                // effect.
                EventBus.getDefault().post(new MessageEvent("0"));

            }

            // 这里重写返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onNewIntent(Intent intent) {
        homeIntent = intent;
    }

    @Override protected void onResume() {
        if (homeIntent != null) {
            Log.e("onResume", "------------onHomeIntent");
            homeIntent = null;
        }
        super.onResume();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Log.e("HttpClient", "onDestroy:mainact ");
        EventBus.getDefault().unregister(this);

    }

    /**
     * Saves only the tab index, which onCreate reads back before setupContent selects a tab.
     */
    @SuppressLint("MissingSuperCall") @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("currTabIndex", currentTabIndex);
    }
}
