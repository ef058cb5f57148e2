/*
 * Binds each page of songs as a nested two-column cover grid and, on pages whose state is
 * non-zero, shows an inline native ad slot. Taps in a nested grid are forwarded to one
 * OnSongClickListener with the page position. Binding an ad page loads an ad into that page's
 * container, remembers it as the current slot and restarts a timer. The timer reloads the
 * remembered slot and reschedules itself while the banner switch stays on. loadAd keeps one live
 * ad request object, destroying the previous one before each new request.
 */
package com.drabedex.module.like.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;
import com.drabedex.module.like.fragment.SongPageData;

import java.util.List;

/**
 * 专辑分组适配器（Grid嵌套）
 */
public class SongGroupAdapter extends BaseRecyclerAdapter<SongPageData>{
    /**
     * Set through setListener; while null, song taps in the nested grids are dropped.
     */
    private SongGroupAdapter.OnSongClickListener listener;
    /**
     * The ad container of the page bound most recently with an ad slot; it is overwritten on each
     * such bind, so only that one is refreshed.
     */
    private View adContainer=null;
    private Handler handler;
    private Runnable refreshTask;
    private BaiduNative baiduNative=null;
    public SongGroupAdapter(Context context, List<SongPageData> list, int... resLayout) {
        super(context, list, resLayout);
        // A no-argument Handler binds to the constructing thread's looper, so refreshTask runs on
        // that thread.
        this.handler = new Handler();
        // Reloads the current ad slot, then reposts itself while shouldShowBanner(1) stays true.
        // Once that turns false the chain stops until the next bind of a page with an ad slot.
        this.refreshTask = new Runnable(){
            public void run() {
                if (SongGroupAdapter.this.adContainer != null) {
                    loadAd(SongGroupAdapter.this.adContainer);
                }
                if(BannerAdConfig.getInstance().shouldShowBanner(1)){
                    // probability is used as seconds: postDelayed takes milliseconds, so a value
                    // of 30 reschedules after 30000 ms.
                    int duration = BannerAdConfig.getInstance().probability;
                    SongGroupAdapter.this.handler.postDelayed(refreshTask, (duration * 1000));
                }

            }
        };
    }

    @Override
    protected void onBindItem(ViewHolder holder, final int position, final SongPageData pageData) {
        super.onBindItem(holder, position, pageData);
        if(pageData!=null) {
            RecyclerView vv_item_list = (RecyclerView) holder.getView(R.id.item_list);
            // A new layout manager and child adapter are made on every bind, so a recycled page
            // never shows another page's songs.
            vv_item_list.setLayoutManager(new GridLayoutManager(context, 2));
            final SongCoverAdapter songCoverAdapter = new SongCoverAdapter(context, pageData.getSongs(), R.layout.item_baby_look_song_child);
            vv_item_list.setAdapter(songCoverAdapter);
            songCoverAdapter.setOnItemClickListener(new OnItemClickListener<SongEntity>() {
                @Override
                public void onItemClick(View itemView, int childPosition, int parentPosition, SongEntity data) {
                    // The page position from the child callback, not the song's index within the
                    // page, is passed on.
                    if (listener != null) {
                        listener.onSongClick(parentPosition, data);
                    }
                }
            });
            // Any non-zero state shows the ad slot; state 0 hides it and leaves the refresh chain
            // untouched.
            if (pageData.getState() != 0) {
                holder.setVisible(R.id.ll_item_ad, true);
                adContainer = holder.getView(R.id.ll_item_ad);
                // The tag records which page the container belongs to.
                adContainer.setTag(position);
                loadAd(adContainer);
                // Removing pending runs first keeps one refresh chain; each bind of an ad page
                // restarts the delay instead of stacking another chain.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, (BannerAdConfig.getInstance().probability * 1000));
            } else {
                holder.setVisible(R.id.ll_item_ad, false);
            }
        }
    }

    public void setListener(SongGroupAdapter.OnSongClickListener listener) {
        this.listener = listener;
    }

    private void loadAd(View adContainer) {
        // With the banner switch off nothing is requested and the container keeps what it showed
        // before.
        if(BannerAdConfig.getInstance().shouldShowBanner(1)){
            String appSid= BannerAdConfig.getInstance().probeSlot;
            String placementId=BannerAdConfig.getInstance().probeKey;
            //初始化百度广告
            AdView.setAppSid(context, appSid);
            // Only one request object is kept; the old one is destroyed before a new one replaces
            // it.
            if(baiduNative!=null){
                baiduNative.destroy();
                baiduNative=null;
            }
            baiduNative=new BaiduNative(context, placementId,
                    new BaiduNative.BaiduNativeNetworkListener() {

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            // Failures are only logged; the slot keeps its previous content.
                            Log.w("==========", "onNativeFail reason:" + errorCode.name());
                        }

                        @Override
                        public void onNativeLoad(List<NativeResponse> responses) {
                            // Only the first response fills the slot; null or empty lists leave it
                            // unchanged.
                            if(responses!=null&&responses.size()>0) {
                                final NativeResponse response = responses.get(0);
                                response.registerViewForInteraction(adContainer, new NativeResponse.AdInteractionListener() {
                                    @Override
                                    public void onAdClick() {
                                    }
                                    @Override
                                    public void onADStatusChanged() {
                                    }
                                    @Override
                                    public void onAdUnionClick() {
                                    }

                                    @Override
                                    public void onADExposed() {

                                    }
                                });
                                // These views are found inside the container passed in, which the
                                // callback captured, not the field, so a later bind that moves the
                                // field does not redirect this response.
                                TextView title = (TextView) adContainer.findViewById(R.id.title_tv);
                                ImageView cover = (ImageView) adContainer.findViewById(R.id.good_iv);
                                ImageView baiduLogo = (ImageView) adContainer.findViewById(R.id.iv_baidulogo);
                                ImageView adLogo = (ImageView) adContainer.findViewById(R.id.iv_adlogo);
                                // Logo and cover loads need a context; the title is set
                                // regardless.
                                if (context!=null) {
                                    ImageLoader2.load(context,response.getBaiduLogoUrl(), baiduLogo);
                                    ImageLoader2.load(context,response.getAdLogoUrl(), adLogo);
                                }
                                title.setText(response.getTitle());
                                // A null or empty image URL shows the local banner_bg drawable
                                // instead.
                                if (response.getImageUrl() == null || response.getImageUrl().equals("")) {
                                    cover.setImageResource(R.drawable.banner_bg);
                                } else {
                                    if(context!=null) {
                                        ImageLoader2.load(context,response.getImageUrl(),cover);
                                    }
                                }

                                // The cover tap is passed to the response so the ad SDK handles
                                // the ad action.
                                cover.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        response.handleClick(v);
                                    }
                                });
                            }
                        }
                    });
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            baiduNative.makeRequest(requestParameters);
        }
    }

    /**
     * Receives the page position and the tapped song from any nested grid.
     */
    public interface OnSongClickListener {
        void onSongClick(int position, SongEntity songEntity);
    }
}
