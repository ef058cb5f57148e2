/*
 * Lists one author's gallery works in a two-column grid and pages through them by asking a
 * GalleryBrowsePresenter for one page at a time. The author id comes from the "authoruid" extra,
 * and the first page is requested at the end of onCreate. Pull-to-refresh and the retry button
 * request page 1 again, and reaching the bottom of the scroll view requests the next page. Results
 * come back through showGalleryList, which replaces or appends to the shared works list. Failures
 * come through showError, which adjusts page, the pendingScrollLoads gate, and whether the list or
 * the retry button is visible.
 */
package com.drabedex.module.shop.gallery.browse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.widget.MyScrollview;
import com.drabedex.module.shop.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAuthorWorksActivity extends BaseActivity implements GalleryBrowseContract.GalleryBrowseView {
    MyScrollview scrollView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    ImageView backButton;
    ImageView searchButton;
    TextView titleView;
    Button retryButton;

    GalleryListAdapter adapter;
    List<GalleryWorkEntity> works;
    /**
     * A 1-based page number that is raised before each scroll load. It is lowered again when
     * showError reports no more data, so after an empty page it points back at the last page that
     * returned data.
     */
    int page = 1;
    /**
     * Stays null when the "authoruid" extra is missing. It is passed to loadGallery as it stands.
     */
    String authorUid;
    /**
     * Counts scroll-to-bottom events since the last page request. Only the first starts a load,
     * and it resets when a page is appended, no more data is reported or a load fails.
     */
    int pendingScrollLoads = 0;
    /**
     * Assigned only in setPresenter. The constructor calls below discard their result, so each
     * following loadGallery call uses whatever setPresenter has stored.
     */
    GalleryBrowseContract.GalleryBrowsePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_author_work);
        scrollView = (MyScrollview) findViewById(R.id.lin_data_scrollview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wave_layout);
        recyclerView = (RecyclerView) findViewById(R.id.lv_gallery);
        backButton = (ImageView) findViewById(R.id.iv_menu);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        titleView = (TextView) findViewById(R.id.tv_title);
        retryButton = (Button) findViewById(R.id.btn_refresh);
        searchButton.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.ic_arrow_back);
        titleView.setText("作品列表");
        works = new ArrayList<>();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over at page 1 with the same third argument, 0, as the first load.
                // pendingScrollLoads is left unchanged.
                page = 1;
                if (!isFinishing()) {
                    if (presenter == null) {
                        new GalleryBrowsePresenterImpl(GalleryAuthorWorksActivity.this, GalleryAuthorWorksActivity.this);
                    }
                    presenter.loadGallery(authorUid, page, 0);
                }
            }
        });
        scrollView.setOnScrollToBottomLintener(new MyScrollview.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom(boolean isScrollNeedLoad) {
                // Example: with page at 1, the first bottom event sets the counter to 1, sets page
                // to 2 and loads. Further events while that load runs only raise the counter,
                // until showGalleryList or showError sets it back to 0.
                if (isScrollNeedLoad) {
                    pendingScrollLoads++;
                    if (pendingScrollLoads == 1) {
                        page += 1;
                        if (!isFinishing()) {
                            if (presenter == null) {
                                new GalleryBrowsePresenterImpl(GalleryAuthorWorksActivity.this, GalleryAuthorWorksActivity.this);
                            }
                            presenter.loadGallery(authorUid, page, 0);
                        }
                    }

                }
            }
        });
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE); // 设定下拉圆圈的背景
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT); // 设置圆圈的大小
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh also restarts at page 1 but passes -1 instead of 0 as the third
                // argument.
                page = 1;
                if (!isFinishing()) {
                    if (presenter == null) {
                        new GalleryBrowsePresenterImpl(GalleryAuthorWorksActivity.this, GalleryAuthorWorksActivity.this);
                    }
                    presenter.loadGallery(authorUid, page, -1);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getIntent() != null && getIntent().getStringExtra("authoruid") != null) {
            authorUid = getIntent().getStringExtra("authoruid");
        }
        // The first load runs only after authorUid has been read from the intent, so it requests
        // that author's page 1.
        if (!isFinishing()) {
            if (presenter == null) {
                new GalleryBrowsePresenterImpl(this, this);
            }
            presenter.loadGallery(authorUid, page, 0);
        }
    }

    @Override
    public void showGalleryList(int status, List<GalleryWorkEntity> data) {
        // With null data nothing changes, including pendingScrollLoads and the adapter.
        if (data != null) {
            // Status 1 replaces the list. Any other status appends and reopens the scroll gate. A
            // replace does not reset pendingScrollLoads.
            if (status == 1) {
                works.clear();
            } else {
                pendingScrollLoads = 0;
            }
            works.addAll(data);
            // The adapter is built once, on the first non-null response, and receives that
            // response's status. It shares the works list, so later calls only notify it.
            if (adapter == null) {
                adapter = new GalleryListAdapter(this, works, status, R.layout.layout_gallery_list_item);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void showError(int status) {
        // Status 0 means no more data. Example: if page 3 comes back empty, page drops to 2, so
        // the next bottom scroll asks for page 3 again.
        if (status == 0) {
            pendingScrollLoads = 0;
            page -= 1;
            retryButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            ToastUtils.show("已加载所有数据");
        } else if (status == 1 && page == 1) {
            retryButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            pendingScrollLoads = 0;
            recyclerView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        }
        // Every outcome stops the pull-to-refresh spinner.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        // Also stops the refresh spinner and makes sure the grid, not the retry button, is
        // visible.
        refreshLayout.setRefreshing(false);
        retryButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(GalleryBrowseContract.GalleryBrowsePresenter presenter) {
        this.presenter = presenter;
    }
}
