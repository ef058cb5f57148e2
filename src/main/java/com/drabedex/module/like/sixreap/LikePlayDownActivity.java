/*
 * Shows the songs of one of five categories, chosen by the intent extra "flag" (1 when absent), in
 * one or three ViewPager tabs. initData sets the toolbar title and posts refreshTask. refreshTask
 * builds a SongLoaderPresenter, whose constructor calls setPresenter, and then calls reload, which
 * answers through showSongs, hideLoading or showLoadFailed. showSongs builds the fragment pages
 * and tabs, and the play-all and download-all buttons forward to the fragment on the current page.
 * After a failure, tapping the message view retries through the stored presenter.
 */
package com.drabedex.module.like.sixreap;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.like.R;
import com.drabedex.module.like.sixreap.data.adapter.SongPagerAdapter;
import com.drabedex.module.like.sixreap.data.model.SongGroup;
import com.drabedex.module.like.sixreap.fragment.SongListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LikePlayDownActivity extends BaseBackActivity implements View.OnClickListener, SixreapContract.SixreapView {
      TabLayout tabLayout;
      ViewPager viewPager;
      SongPagerAdapter pagerAdapter;
      LinearLayout playAllButton;
      LinearLayout downloadAllButton;
      ImageView coverImage;
      RelativeLayout topLayout, tabContainer;
      TextView messageView;
      ProgressBar progressBar;
      boolean loadFailed = false;
      /**
       * categoryFlag picks the title, the tab count and the presenter's category. currentPage is
       * the selected tab index that the buttons use.
       */
      int categoryFlag, currentPage = 0;
      /**
       * The pager's pages in tab order; the list is empty until showSongs builds them.
       */
      List<BaseFragment> pages;
      private String picUrl;
      private SixreapContract.SixreapPresenter presenter;
      Handler handler = new Handler();
      /**
       * Each run creates a new presenter, which replaces the stored one through setPresenter
       * before loading starts.
       */
      Runnable refreshTask = new Runnable() {
          @Override
          public void run() {
              SongLoaderPresenter loader = new SongLoaderPresenter(LikePlayDownActivity.this);
              loader.reload(categoryFlag);
          }
      };

      @Override
      public int getLayoutId() {
          return R.layout.activity_like_play_down;
      }

      @Override
      protected int getTitleResId() {
          return R.string.like_cateage_txt;
      }

      @Override
      public void initViews() {
          // initData() is not called here: BaseBackActivity calls it after the view and listener
          // hooks.
          findViews();
      }

      @Override
      public void bindListeners() {
          bindEvents();
      }

      public void findViews() {
          topLayout = (RelativeLayout) findViewById(R.id.rel_top);
          tabContainer = (RelativeLayout) findViewById(R.id.rel_tablayout_3);
          tabLayout = (TabLayout) findViewById(R.id.tablayout_song_list);
          viewPager = (ViewPager) findViewById(R.id.viewpager_song_list);
          playAllButton = (LinearLayout) findViewById(R.id.play_all);
          downloadAllButton = (LinearLayout) findViewById(R.id.download_all);
          coverImage = (ImageView) findViewById(R.id.like_reap_down_img);
          progressBar = (ProgressBar) findViewById(R.id.tv_progress);
          messageView = (TextView) findViewById(R.id.tv_message);
      }

      @Override
      public void onClick(View view) {

      }

      @Override
      public void initData() {
          // The cover image URL comes from the intent extra pic_b and is used by showSongs.
          picUrl = getIntent().getStringExtra("pic_b");
          pages = new ArrayList<>();
          categoryFlag = getIntent().getIntExtra("flag", 1);

          // A flag outside 1 to 5 matches none of these checks, so no title is set here.
          if (categoryFlag == 1) {
              setToolbarTitle("多吉多利");
          }
          if (categoryFlag == 3) {
              setToolbarTitle("咕力咕力");
          }
          if (categoryFlag == 2) {
              setToolbarTitle("起司公主");
          }
          if (categoryFlag == 4) {
              setToolbarTitle("动画");
          }
          if (categoryFlag == 5) {
              setToolbarTitle("学英语");
          }
          // Loading starts 100 ms later through the handler, and onDestroy drops the task if it is
          // still pending.
          handler.postDelayed(refreshTask, 100);

      }

    /**
     * 设置各个Tab的左右间距
     *
     * @param context        context
     * @param tabLayout      TabLayout
     * @param leftDip        左边距 dp
     * @param rightDip       右边距 dp
     */
    public void setTabIndicatorPadding(Context context,
                                       final TabLayout tabLayout, int leftDip, int rightDip) {
        // Reaches the tab strip through the private field "slidingTabIndicator" by reflection.
        // That name belongs to the TabLayout class in use.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator"); // the tab strip's field name in support 28

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout layout = null;
        try {
            layout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dp to pixels with the system display metrics; for example, 10 dp at density 2.0
        // gives 20 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
                Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
                Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Each tab gets width 0 and weight 1, so all tabs share the strip width equally, less
            // their left and right margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

      @Override
      protected void onDestroy() {
          super.onDestroy();
          handler.removeCallbacks(refreshTask);
      }

      private void addTabs(int flag, SongGroup group) {
          boolean isMultipleTabs = false;
          // Flags 1 and 3 get three pages, numbered 1 to 3, from the group's three lists; every
          // other flag gets one page from the first list.
          switch (flag) {
              case 1:
              case 3:
                  isMultipleTabs = true;
                  pages.add(SongListFragment.newInstance(flag + "", 1, group.getFirstList()));
                  pages.add(SongListFragment.newInstance(flag + "", 2, group.getSecondList()));
                  pages.add(SongListFragment.newInstance(flag + "", 3, group.getThirdList()));
                  break;
              default:
                  pages.add(SongListFragment.newInstance(flag + "", 1, group.getFirstList()));
                  break;
          }

          pagerAdapter = new SongPagerAdapter(getSupportFragmentManager(), pages, flag);
          viewPager.setAdapter(pagerAdapter);
          if (isMultipleTabs) {
              // With three pages, a limit of 2 keeps both other pages alive from any selected
              // page, so switching tabs does not recreate them.
              viewPager.setOffscreenPageLimit(2);
          }
          viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.size_5dp));
          // Creates one tab per adapter page and keeps the tab and page selections in step.
          tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED is needed for the equal-width tabs set below.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Posted so it runs after the current pass, once setupWithViewPager has created the tab
        // views; each tab gets 10 dp on each side.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabIndicatorPadding(context, tabLayout, 10, 10);
            }
        });

      }

      @Override
      public void onResume() {
          super.onResume();
      }

      @Override
      public void onPause() {
          super.onPause();
      }

      public void bindEvents() {
          viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
              @Override
              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
              }

              @Override
              public void onPageSelected(int position) {
                  // Remembers the selected page for the play-all and download-all buttons.
                  currentPage = position;
                  viewPager.setCurrentItem(currentPage);
              }

              @Override
              public void onPageScrollStateChanged(int state) {
              }
          });
          playAllButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Nothing happens before the pages are built. Every page is a SongListFragment
                  // because addTabs creates them that way, so the cast holds.
                  if (pages.size() > 0)
                      ((SongListFragment) pages.get(currentPage)).playAll();
              }
          });
          downloadAllButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (pages.size() > 0)
                      ((SongListFragment) pages.get(currentPage)).downloadAll();
              }
          });
          messageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // loadFailed is true only after showLoadFailed, so taps retry only after a failure.
                  // It is cleared first so repeated taps start one load.
                  if (loadFailed) {
                      loadFailed = false;
                      progressBar.setVisibility(View.VISIBLE);
                      messageView.setText("加载中...");
                      presenter.loadData(categoryFlag);
                  }
              }
          });
      }

      @Override
      public void showSongs(SongGroup group) {
          // A null group or a null first list builds nothing and leaves the loading state as it
          // was.
          if (group != null && group.getFirstList() != null) {
              Log.e("==refresh==", "===LikePlayDownActivity===");
              addTabs(categoryFlag, group);
              topLayout.setVisibility(View.VISIBLE);
              // These flags have a single page, so the tab row is hidden.
              if (categoryFlag == 2 || categoryFlag == 4 || categoryFlag == 5) {
                  tabContainer.setVisibility(View.GONE);
              }
              // The cover loads only while the activity is not finishing, context is set and a URL
              // is present; otherwise the placeholder is shown.
              if (!this.isFinishing() && context != null && !StringUtils.isEmpty(picUrl))
                  ImageLoader2.load(this, picUrl, coverImage, R.drawable.red_background_image_no_round);
              else
                  coverImage.setImageResource(R.drawable.red_background_image_no_round);
          }
      }

      @Override
      public void hideLoading() {
          progressBar.setVisibility(View.GONE);
          messageView.setVisibility(View.GONE);
          // The text is reset to the loading text so the message view reads as loading the next
          // time it is shown.
          messageView.setText("加载中...");
      }

      @Override
      public void showLoadFailed() {
          progressBar.setVisibility(View.GONE);
          messageView.setVisibility(View.VISIBLE);
          messageView.setText("加载失败，点击刷新...");
          // Enables the retry tap handled in bindEvents.
          loadFailed = true;
      }

      @Override
      public void setPresenter(SixreapContract.SixreapPresenter presenter) {
          this.presenter = presenter;
      }

}
