/*
 * Shows picture-book lists as swipeable tabbed pages under a header image. initView first injects
 * the routed picB extra and binds the views. It then creates the fragment list and starts a
 * PictureListPresenter, which reports back through onDataLoaded, onLoadFailed and onLoading.
 * Loaded page-two entries are split by their pic_bh value into lists, and each list is shown by a
 * PictureListFragment inside a ViewPager linked to a TabLayout with custom tab views. bindViews
 * must run before any callback, since each callback touches the bound views, and fragments must
 * exist before setupPager adds to it.
 */
package com.drabedex.module.pictrueBook;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.pictrueBook.mvp.adapter.BookPagerAdapter;
import com.drabedex.module.pictrueBook.mvp.bean.PictureBookData;

import java.util.ArrayList;
import java.util.List;

/**
 *  绘本读物  列表
 */
public class PictureListActivity extends BaseBackActivity implements PictureContract.View2{
    /**
     * Header image source. The generated injector overwrites this default with the "pic_b" intent
     * extra, which is null when the extra is absent.
     */
    String picB = "";
    ProgressBar progressBar;
    TextView messageText;
    LinearLayout tabContainer;
    LinearLayout msgLayout;
    ImageView searchImage;
    ImageView downImage;
    LinearLayout downLayout;
    List<BaseFragment> fragments;
    BookPagerAdapter pagerAdapter;
    private Fragment currentFragment;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Set by onLoadFailed and cleared on the retry tap, so a tap on the message starts a reload
     * only after a failure and not while one is running.
     */
    boolean loadFailed=false;
    /**
     * Rebuilt by setupPager from the page-two data: entities whose pic_bh is "1", "2" or "3" go to
     * twoDatas, threeDatas and fourDatas, and all others stay in oneDatas.
     */
    List<SongEntity> oneDatas=new ArrayList<>();
    List<SongEntity> twoDatas=new ArrayList<>();
    List<SongEntity> threeDatas=new ArrayList<>();
    List<SongEntity> fourDatas=new ArrayList<>();
    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_reading;
    }

    @Override
    protected int getTitleResId() {
        return R.string.pic_book_title;
    }

    @Override
    public void initView() {
        // 注入参数
        ARouter.getInstance().inject(this);
        // Views are bound before loadData because the presenter may call back into them while it
        // starts.
        bindViews();
        loadData();
    }

    @Override
    public void bindListeners() {
        setListeners();
    }

    /*绑定视图*/
    public void bindViews(){
        searchImage=(ImageView)findViewById(R.id.iv_toolbar_search);
        progressBar = (ProgressBar) findViewById(R.id.tv_progress);
        messageText = (TextView) findViewById(R.id.tv_message);
        downLayout=(LinearLayout)findViewById(R.id.like_reap_down_layout);
        msgLayout=(LinearLayout)findViewById(R.id.lin_msg);
        tabContainer=(LinearLayout)findViewById( R.id.linearlayout_tablayout_3);
        tabLayout=(TabLayout)findViewById(R.id.tablayout_song_list);
        viewPager=(ViewPager)findViewById(R.id.viewpager_song_list);
        downImage=(ImageView)findViewById(R.id.like_reap_down_img);
    }

    /*加载数据*/
    public void loadData(){
        // A fresh list on each load, so setupPager adds pages to an empty list. The presenter is
        // not stored in a field.
        fragments = new ArrayList<>();
        new PictureListPresenter(this).start();
    }

    /*设置绘本列表*/
    private void setupPager(PictureBookData data){
        oneDatas.clear();
        twoDatas.clear();
        threeDatas.clear();
        fourDatas.clear();
        // All entities are copied in first, and the ones placed in another list are removed
        // afterwards. removeAll compares by equals, so any entity equal to a moved one also leaves
        // oneDatas. Example: pic_bh values null, "1", "2", "3", "1" give oneDatas [first],
        // twoDatas [second, fifth], threeDatas [third] and fourDatas [fourth]. A value such as "4"
        // also stays in oneDatas.
        oneDatas.addAll(data.getPageTwoData());
        for (SongEntity entity:data.getPageTwoData()){
            if (entity.getPic_bh()!=null){
                if (entity.getPic_bh().equals("1")){
                    twoDatas.add(entity);
                }else if (entity.getPic_bh().equals("2")){
                    threeDatas.add(entity);
                }else if (entity.getPic_bh().equals("3")){
                    fourDatas.add(entity);
                }
                oneDatas.removeAll(twoDatas);
                oneDatas.removeAll(threeDatas);
                oneDatas.removeAll(fourDatas);
            }
        }
        // Three pages are created, all with list type 2, holding oneDatas, twoDatas and threeDatas
        // in that order.
        fragments.add(PictureListFragment.newInstance(2, oneDatas));
        fragments.add(PictureListFragment.newInstance(2, twoDatas));
        fragments.add(PictureListFragment.newInstance(2, threeDatas));


        pagerAdapter = new BookPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbours of the current page attached, so with three pages
        // none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);

        // setupWithViewPager builds the tabs from the adapter, so the custom views are applied
        // afterwards, one for each tab it produced.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
        //设置滚动监听，改变选中item的字体大小，颜色
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Expects the custom view from createTabView on every tab. The selected style is
                // 18sp text in the primary colour.
                TextView tabSelect = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
                tabSelect.setText(tab.getText());
                tabSelect.setTextSize(18);
                tabSelect.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected tabs go back to 16sp white text with the normal typeface.
                TextView tabNotSelect = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
                tabNotSelect.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabNotSelect.setText(tab.getText());
                tabNotSelect.setTextSize(16);
                tabNotSelect.setTextColor(getResources().getColor(R.color.white));
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        // The first page is the visible one at the start, and switchFragment hides it when another
        // page is selected.
        currentFragment = fragments.get(0);
    }
    //绘本标题数据列表
    private  View createTabView(int i){
        // Titles are looked up by tab position, so the position must be below the list size of
        // four.
        List<String> titleList = new ArrayList();
        titleList.add("精选绘本");
        titleList.add("人气绘本");
        titleList.add("推荐绘本");
        titleList.add("英文原版");
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView tv = (TextView)tabView.findViewById(R.id.tab_item_textview);
        tv.setText(titleList.get(i));
        // The selection listener is attached after these views are built and does not style the
        // tab that is already selected, so the first tab gets its selected look here.
        if (i==0){
            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv.setTextSize(18);
        }
        return tabView;
    }

    @Override
    public void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // The selected page's fragment is shown and the previous one is hidden through
                // switchFragment.
                if (fragments.get(position) != null) {
                    switchFragment(fragments.get(position));
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //刷新
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failed state reacts to a tap. The flag is cleared first, so further
                // taps do nothing until the next failure. A new presenter is made, so its retry
                // count starts at zero.
                if (loadFailed){
                    loadFailed=false;
                    progressBar.setVisibility(View.VISIBLE);
                    messageText.setText("加载中...");
                    new PictureListPresenter(PictureListActivity.this).loadByUpdateFlag();
                }
            }
        });
    }

    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // currentFragment must already be set by setupPager. The transaction is committed here, so
        // the returned object must not be committed again, or it throws.
        transaction.hide(currentFragment).show(targetFragment).commit();
        currentFragment = targetFragment;
        return transaction;
    }

    @Override
    public void onDataLoaded(PictureBookData data) {
        // A non-empty picB is loaded into the header with the red drawable as placeholder.
        // Otherwise the drawable itself is shown.
        if (!StringUtils.isEmpty(picB)){
            ImageLoader2.load(context,picB,downImage, R.drawable.red_background_image_no_round);
        }else {
            downImage.setImageResource(R.drawable.red_background_image_no_round);
        }
        // The pager is built only when the page-two data has at least one entity, but the header
        // layout is shown either way.
        if (data!=null&&data.getPageTwoData()!=null&&data.getPageTwoData().size()>0){
            setupPager(data);
        }
        downLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed() {
        // Shows the tap-to-refresh message and sets loadFailed, which the message click handler
        // checks.
        msgLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText("加载失败，点击刷新...");
        loadFailed=true;
    }

    @Override
    public void onLoading() {
        // The presenter calls this right after onDataLoaded, so it hides the loading and failure
        // views. The text is reset to the loading message for a later retry.
        msgLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        messageText.setText("加载中...");
    }

    private void onItemClicked(final int position, final String picBook, SongEntity entity){

    }

}
