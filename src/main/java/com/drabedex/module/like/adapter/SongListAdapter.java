/*
 * Binds one list that mixes song rows and native ad rows, choosing the row kind from each entity's
 * type. Song rows show a numbered or bare title and a rounded, center-cropped cover at a height
 * computed once from the screen width; tapping the cover opens the video player. Ad rows pass
 * their whole item view to loadAd, which requests one native ad and fills the row's cached views
 * when the response arrives. playSong builds the play queue by copying the list without ad
 * entries, reports the play count and sends the queue in a Bundle through ARouter.
 */
package com.drabedex.module.like.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.util.Util;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.image.GlideManager;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.widget.list.transform.RoundedCornerTransformation;
import com.drabedex.module.like.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 专辑歌曲列表适配器
 */

public class SongListAdapter extends RecyclerView.Adapter{
    /**
     * Same formula as SongCoverAdapter: with a 1080 px wide screen and dpToPx(21) giving 63 it is
     * about 276.86, truncated to 276 px at bind time.
     */
    float coverHeight=0;
    /**
     * Each entry with getType() == 1 renders as an ad row; every other entry renders as a song
     * row.
     */
    private List<SongEntity> songs;
    private Context context;
    int index=0;
    View headerView = null;
    Handler handler;
    Runnable idleTask;
    /**
     * The single live ad request; it is shared by all ad rows, so binding a new ad row replaces
     * the request made for the last one.
     */
    BaiduNative baiduNative=null;
    /**
     * 2 shows bare titles; any other value prefixes each title with its entity's number plus one.
     */
    int layoutType;
    public SongListAdapter(int layoutType, List<SongEntity> songs,Context context){
        this.handler = new Handler();
        this.idleTask = new Runnable(){
            public void run() {
            }
        };

        this.songs = songs;
        this.context=context;
        this.layoutType=layoutType;
        coverHeight=((context.getResources().getDisplayMetrics().widthPixels*0.5f)-(int)PrefKeys.dpToPx(context.getResources(),21))*288f/498f+1;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 gets the ad layout; every other value, including the 2 from getItemViewType,
        // gets the song layout.
        if (viewType == 1) {
            View adView = LayoutInflater.from(context).inflate(R.layout.item_study_ad, parent, false);
            return new AdViewHolder(adView);
        }
        View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classic_song, parent, false);
        SongViewHolder holder = new SongViewHolder(normalView);
        holder.getPosition();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SongEntity song = songs.get(position);
        // The branch is picked by holder class, which matches getItemViewType because
        // onCreateViewHolder creates AdViewHolder only for type 1.
        if (holder instanceof AdViewHolder) {
            Log.e("===tag==",position+"==");
            AdViewHolder adHolder = (AdViewHolder) holder;
            ImageView cover=adHolder.cover;
            ImageView baiduLogo=adHolder.baiduLogo;
            ImageView adLogo=adHolder.adLogo;
            TextView title=adHolder.title;
            // The whole item view is passed as the container so the ad SDK registers interaction
            // on the row, and the cached views are filled when the response arrives.
            loadAd(context,holder.itemView,cover,baiduLogo,adLogo,title);
            // 设置广告内容（图片、标题）
        } else {
            SongViewHolder songHolder = (SongViewHolder) holder;
            TextView tv_title = songHolder.title;
            if (layoutType == 2) {
                tv_title.setText(song.getTitle());
            } else {
                // Numbering comes from getNumber(), not the adapter position: an entity with
                // number 4 shows "5. " before its title.
                tv_title.setText((song.getNumber()+1) + ". " + song.getTitle());
            }
            ImageView iv_good_iv = songHolder.cover;
            // Every song cover gets the same fixed height, set before any image is loaded.
            iv_good_iv.getLayoutParams().height = (int) coverHeight;
            // The position captured here is the one at bind time; playSong uses it to pick the
            // tapped entity.
            iv_good_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击了第position首歌
                    playSong(position);
                }
            });
            // Null or empty cover URLs set the placeholder directly and start no load.
            if (song.getPic_s() == null || song.getPic_s().equals("")) {
                iv_good_iv.setImageResource(R.drawable.bg_qinbaoerge_placeholder);
            } else {
                // Loads only on the main thread with a context; it requests ARGB_8888 decoding and
                // applies center-crop before the rounded-corner transformation, in that order.
                if (Util.isOnMainThread()&& context!=null) {
                    GlideManager.with(context)
                            .load(song.getPic_s())
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .placeholder(R.drawable.bg_qinbaoerge_placeholder)
                            .transform(new MultiTransformation(new CenterCrop(),
                                    new RoundedCornerTransformation(context)))
                            .into(iv_good_iv);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (songs.get(position).getType() != 1) ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Caches the song row's cover and title lookups so binding skips findViewById.
     */
    static class SongViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView cover;
        public SongViewHolder(View itemView) {
            super(itemView);
            // 绑定普通歌曲的控件
            cover = (ImageView) itemView.findViewById(R.id.good_iv);
            title = (TextView) itemView.findViewById(R.id.title_tv);
        }
    }
    /**
     * Caches the ad row's cover, both logo images and title, which loadAd's callback fills.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView cover;
        ImageView baiduLogo;
        ImageView adLogo;
        public AdViewHolder(View itemView) {
            super(itemView);
            // 绑定广告的控件
            cover = (ImageView) itemView.findViewById(R.id.good_iv);
            baiduLogo = (ImageView) itemView.findViewById(R.id.iv_baidulogo);
            adLogo = (ImageView) itemView.findViewById(R.id.iv_adlogo);
            title = (TextView) itemView.findViewById(R.id.title_tv);
        }
    }

    /**
     * Requests one native ad when the banner switch is on and, on load, fills the given views with
     * the first response's logos, title and cover, making the cover tap pass through to the
     * response. With the switch off nothing happens and the row keeps what it showed before.
     */
    private void loadAd(Context context, View adContainer , ImageView cover, ImageView baiduLogo , ImageView adLogo , TextView title) {
        if(BannerAdConfig.getInstance().shouldShowBanner(1)){
            String appSid=BannerAdConfig.getInstance().probeSlot;
            String placementId=BannerAdConfig.getInstance().probeKey;
            //初始化百度广告
            AdView.setAppSid(context, appSid);
            // Destroying the previous request before creating a new one keeps at most one request
            // object per adapter.
            if(baiduNative!=null){
                baiduNative.destroy();
                baiduNative=null;
            }
            // The SDK object is built with the context from PrefKeys.getAppContext(), while the
            // app id above is set with the adapter's context.
            baiduNative=new BaiduNative(PrefKeys.getAppContext(), placementId,
                    new BaiduNative.BaiduNativeNetworkListener() {

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            Log.w("==========", "onNativeFail reason:" + errorCode.name());
                        }

                        @Override
                        public void onNativeLoad(List<NativeResponse> responses) {
                            // Only the first response is used; null or empty lists leave the row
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
                                // Logo loads need the main thread and a context; the title below
                                // is set either way.
                                if (Util.isOnMainThread()) {
                                    if(SongListAdapter.this.context!=null) {
                                        ImageLoader2.load(SongListAdapter.this.context, response.getBaiduLogoUrl(), baiduLogo);
                                        ImageLoader2.load(SongListAdapter.this.context, response.getAdLogoUrl(), adLogo);
                                    }
                                }
                                title.setText(response.getTitle());
                                if (response.getImageUrl() == null || response.getImageUrl().equals("")) {
                                    cover.setImageResource(R.drawable.banner_bg);
                                } else {
                                    if (Util.isOnMainThread()&&SongListAdapter.this.context!=null) {

                                        ImageLoader2.load(SongListAdapter.this.context, response.getImageUrl(), cover);

                                    }
                                }

                                // The cover tap is handed to the response so the ad SDK performs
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

    // 点击歌曲播放
    void playSong(int position){
        // An empty or null list makes the tap do nothing.
        if(songs!=null&&songs.size()>0){
            SongEntity songEntity=songs.get(position);
            if(!StringUtils.isEmpty(songEntity.getPlayurl())){
                if(songEntity.getPlayurl().endsWith("mp3")){
                    new Intent();
                }else{
                    // Only entries whose getSongAd() is 0 open the player; taps on ad entries do
                    // nothing.
                    if(songEntity.getSongAd()==0) {
                        // A copy is filtered so the adapter's own list keeps its ad entries and
                        // row positions.
                        List<SongEntity> newSongEntities = new ArrayList<>();
                        newSongEntities.addAll(songs);
                        //过滤广告节目
                        Iterator<SongEntity> iterator = newSongEntities.iterator();
                        // Every entry with non-zero getSongAd() is removed, e.g. [song, ad, song]
                        // becomes [song, song].
                        while (iterator.hasNext()) {
                            SongEntity item = iterator.next();
                            if (item.getSongAd() != 0) {
                                iterator.remove();
                            }
                        }
                        // The tapped entry is identified to the player by conid, not by its index
                        // in the filtered list.
                        int conid=songEntity.getConid();
                        // 统计播放次数
                        ServerSync.reportPlayCount(conid);
                        Bundle bundle = new Bundle();
                        // The cast relies on the copy being an ArrayList, which implements
                        // Serializable.
                        bundle.putSerializable("songList", (Serializable) newSongEntities);
                        // Type 3 and isCategoryData 1 go with the filtered queue in videoBundle
                        // under the key "songList".
                        ARouter.getInstance()
                                .build("/video/play")
                                .withInt("type", 3)
                                .withInt("isCategoryData", 1)
                                .withInt("conid", conid)
                                .withBundle("videoBundle", bundle)
                                .navigation();
                    }
                }
            }
        }
    }





}
