/*
 * Runs downloads of files described by a FileModel as an Android started service, driven by
 * intents whose action picks start, pause, cancel, queue, alert or complete. Downloads go through
 * the DownloadManager singleton, and each start creates a DownloadProgressListener. That listener
 * changes the shared FileModel's status and progress and posts FileModelEvents on EventBus. On
 * success it renames the "<md5 of url>.mp4.download" file to ".mp4". The static downloadDir is
 * shared state: onCreate and startDownload assign it before a listener is built, and the listener
 * copies it when constructed, so that order must hold.
 */
package com.drabedex.android.songs.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.songs.R;
import com.drabedex.android.songs.common.CommonUtils;
import com.drabedex.android.songs.domain.FileModelEvent;
import com.drabedex.android.songs.download.DownloadException;
import com.drabedex.android.songs.download.DownloadListener;
import com.drabedex.android.songs.download.DownloadManager;
import com.drabedex.android.songs.download.DownloadRequest;
import com.drabedex.android.songs.proguard.AppDataStore;
import com.drabedex.android.songs.proguard.FormatUtil;

import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.main.updateApp.FileModel;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * service 下载服务
 *
 */
public class DownloadService extends Service {

    /**
     * Static so the static nested listener can use it in its log calls too.
     */
    private static final String TAG = DownloadService.class.getSimpleName();
    private DownloadManager downloader;
    /**
     * Static so the static DownloadProgressListener can build file paths from it. startDownload
     * reassigns it on every call, and each listener keeps the folder that was set when it was created.
     */
    private static File downloadDir;
    private NotificationManagerCompat notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

        downloader = DownloadManager.getInstance();
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        String root = CommonUtils.getStorageRoot(this);
        // An empty storage root falls back to the default root. Otherwise, when checkRoot passes,
        // "/qinbao" is removed from the resolved root so the appended "qinbao/mp4" is not doubled.
        // For example, a resolved root X/qinbao becomes X, giving X/qinbao/mp4.
        if (root.length() == 0) {
            root = CommonUtils.getDefaultRoot();
        } else {
            if (CommonUtils.checkRoot(root)) {
                root = CommonUtils.resolveRoot(root, this).replace("/qinbao", "");
            }
        }
        downloadDir = new File(root, "qinbao/mp4");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }

    /**
     * Unregisters what onCreate registered, then pauses, rather than cancels, every download held
     * by the manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        downloader.pauseAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent when it restarts the service, so nothing is dispatched
        // then. All extras are read whatever the action is, and position defaults to 0.
        if (intent != null) {
            String action = intent.getAction();
            int position = intent.getIntExtra("extra_position", 0);
            FileModel fileModel = (FileModel) intent.getSerializableExtra("extra_app_info");
            String tag = intent.getStringExtra("extra_tag");
            if (action.equals("com.drabedex.android.songs:action_download")) {
                startDownload(position, fileModel, tag);
            } else if (action.equals("com.drabedex.android.songs:action_pause")) {
                pauseDownload(tag);
            } else if (action.equals("com.drabedex.android.songs:action_cancel")) {
                cancelDownload(tag);
            } else if (action.equals("com.drabedex.android.songs:action_pause_all")) {
                pauseAll();
            } else if (action.equals("com.drabedex.android.songs:action_cancel_all")) {
                cancelAll();
            } else if (action.equals("com.drabedex.android.songs:action_pause_all_other")) {
                queueDownload(position, fileModel, tag);
            } else if (action.equals("com.drabedex.android.songs:action_alert_show")) {
                showAlert(fileModel, tag);
            }else if (action.equals("com.drabedex.android.songs:action_Complete")) {
                broadcastDownload(fileModel);
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     *
     * @param position 位置
     * @param fileModel 文件实体
     * @param tag 下载url
     */
    private void startDownload(int position, FileModel fileModel, String tag) {
        // Hashing the URL maps the same URL to the same partial file every time. onCompleted2 and
        // onFailed2 rebuild this same name to rename or delete it.
        String name = StringUtils.md5(fileModel.getUrl()) + ".mp4.download";

        // Recomputes the folder the same way onCreate does and reassigns the static field before
        // the listener is created, because the listener reads downloadDir when it is constructed.
        String root = CommonUtils.getStorageRoot(this);
        if (root.length() == 0) {
            root = CommonUtils.getDefaultRoot();
        } else {
            if (CommonUtils.checkRoot(root)) {
                root = CommonUtils.resolveRoot(root, this).replace("/qinbao","");
            }
        }
        downloadDir = new File(root, "qinbao/mp4");
        DownloadRequest downloadRequest = new DownloadRequest
                .DownloadRequestBuilder()
                .setName(name)
                .setUri(fileModel.getUrl())
                .setFolder(downloadDir)
                .build();
        // The tag is the key that pause and cancel later pass to the manager. The position becomes
        // the listener's notification id.
        downloader.download(downloadRequest, tag, new DownloadProgressListener(position, fileModel, notificationManager, getApplicationContext()));

    }

    /**
     * 添加到等待队列
     *
     * @param position 位置
     * @param fileModel 文件实体
     * @param tag 下载url
     */
    private void queueDownload(int position, FileModel fileModel, String tag) {

        // isDownloading is checked with the tag returned by findTag, while startDownload and
        // addToQueue receive the raw tag.
        String downloadingTag = downloader.findTag(tag);
        // 如果与正在下载的相同
        if (downloader.isDownloading(downloadingTag)) {
            // 如果有等待队列，把正在下载的加入等待
            if (downloader.getQueue().size() > 0) {
                downloader.pauseAll();
            } else {// 如果没有等待队列，开始下载
                startDownload(position, fileModel, tag);
            }
        } else {// 如果与正在下载的不同
            downloader.addToQueue(tag);
        }

    }

    /**
     * The extra keys here must match those read in onStartCommand; startService delivers the
     * intent there.
     */
    public static void sendDownloadIntent(Context context, int position, String tag, FileModel fileModel) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.drabedex.android.songs:action_download");
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_tag", tag);
        intent.putExtra("extra_app_info", fileModel);
        context.startService(intent);
    }

    /**
     * No tag extra is set, so onStartCommand reads a null tag, which broadcastDownload does not
     * use.
     */
    public static void sendCompleteIntent(Context context, FileModel fileModel) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.drabedex.android.songs:action_Complete");
        intent.putExtra("extra_position", 0);
        intent.putExtra("extra_app_info", fileModel);
        context.startService(intent);
    }

    /**
     * No model extra is set, so showAlert builds a model from the tag.
     */
    public static void sendAlertIntent(Context context, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.drabedex.android.songs:action_alert_show");
        intent.putExtra("extra_tag", tag);
        context.startService(intent);
    }

    /**
     * The listener calls this on a NOT_FOUND failure, passing the URL as the tag.
     */
    public static void sendCancelIntent(Context context, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.drabedex.android.songs:action_cancel");
        intent.putExtra("extra_tag", tag);
        context.startService(intent);
    }

    private void pauseDownload(String tag) {
        downloader.pause(tag);
    }

    private void cancelDownload(String tag) {
        downloader.cancel(tag);
    }

    private void pauseAll() {
        downloader.pauseAll();
    }

    private void cancelAll() {
        downloader.cancelAll();
    }

    /**
     * Returning null means clients can only start the service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One instance is created per startDownload call. It keeps the caller's FileModel, changes it
     * in place on each callback and posts it.
     */
    public static class DownloadProgressListener implements DownloadListener {
        private int notificationId;
        private NotificationCompat.Builder notificationBuilder;
        private FileModel fileModel;
        private NotificationManagerCompat notificationManager;
        Context context;
        /**
         * Copied from the static field when the listener is created, so later startDownload calls
         * that reassign downloadDir do not move this download's files.
         */
        private final File folder = downloadDir;

        /**
         * Zero means no progress callback has arrived yet.
         */
        private long lastUpdateTime;

        public DownloadProgressListener(int notificationId, FileModel fileModel, NotificationManagerCompat notificationManager, Context context) {
            this.notificationId = notificationId;
            this.fileModel = fileModel;
            this.notificationManager = notificationManager;
            this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
            this.context = context;
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        private LocalBroadcastManager localBroadcastManager;


        /**
         * Builds the same event as broadcastDownload: tag "2" and message
         * "ACTION_DOWNLOAD_BROAD_CAST". It posts the same FileModel instance each time, so
         * subscribers holding it see later changes.
         */
        private void broadcastModel(FileModel fileModel) {
            FileModelEvent fileModelEvent=new FileModelEvent();
            fileModelEvent.setFileModel(fileModel);
            fileModelEvent.setTag("2");
            fileModelEvent.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
            EventBus.getDefault().post(fileModelEvent);
        }

        @Override
        public void onStart2() {
            Log.d(TAG, "onStart()");
            notificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(fileModel.getName())
                    .setContentText("Init Download")
                    .setProgress(100, 0, true)//在loading界面显示无限循环的加载
                    .setTicker("Start download " + fileModel.getName());

            refreshNotification();
        }

        @Override
        public void onConnected2(long total, boolean isRangeSupport) {
            Log.d(TAG, "onConnected()");
            notificationBuilder
                    .setContentText("Connected")
                    .setProgress(100, 0, true);
            refreshNotification();
        }

        /**
         * Only this connection callback sets a status (1) and broadcasts; onConnected2 only
         * updates the notification builder.
         */
        @Override
        public void onConnecting2() {
            Log.d(TAG, "onConnecting()");
            notificationBuilder
                    .setContentText("Connecting")
                    .setProgress(100, 0, true);
            refreshNotification();
            fileModel.setStatus(1);
            broadcastModel(fileModel);

        }

        /**
         * The model fields are updated on every callback, but a post happens only when more than
         * 500 ms have passed since the last one. For example, with callbacks at t=0, 300 and 600
         * ms: t=0 sets lastUpdateTime, t=300 is skipped, and t=600 posts and moves lastUpdateTime
         * to 600. So the last progress value before completion may never be posted.
         */
        @Override
        public void onProgress2(long finished, long total, int progress) {
            if (lastUpdateTime == 0) {
                lastUpdateTime = System.currentTimeMillis();
            }
            fileModel.setStatus(3);
            fileModel.setProgress(progress);
            fileModel.setDownloadPerSize(FormatUtil.formatProgressSize(finished, total));
            long currentTime = System.currentTimeMillis();
            // 每 500ms 最多广播一次进度
            if (currentTime - lastUpdateTime > 500) {
                Log.d(TAG, "onProgress()");
                notificationBuilder.setContentText("Downloading");
                notificationBuilder.setProgress(100, progress, false);
                refreshNotification();
                broadcastModel(fileModel);

                lastUpdateTime = currentTime;
            }


        }

        /**
         * Each failure sets status 5, broadcasts it, raises the "down_hot" preference flag and
         * refreshes the hot indicators. The status is stored through AppDataStore at the end,
         * including after the NOT_FOUND cleanup.
         */
        @Override
        public void onFailed2(DownloadException e) {
            Log.d(TAG, "onFailed()");
            e.printStackTrace();
            notificationBuilder
                    .setContentText("Download Failed");
            notificationBuilder.setTicker(fileModel.getName() + " download failed");
            notificationBuilder.setProgress(100, fileModel.getProgress(), false);
            refreshNotification();
            fileModel.setStatus(5);
            broadcastModel(fileModel);
            PreferenceStore.getInstance().putInt("down_hot", 1);
            CommonUtils.updateHotFlags(context);
            CommonUtils.updateHotViews(context);
            // On NOT_FOUND, both the partial and the finished file are deleted. A cancel intent is
            // sent with the URL as its tag, and the stored task found by findTag(url) is removed.
            if (e.getErrorCode() == DownloadException.NOT_FOUND) {
                String name = StringUtils.md5(fileModel.getUrl()) + ".mp4.download";
                String nameOk = StringUtils.md5(fileModel.getUrl()) + ".mp4";
                File file = new File(folder, name);
                File fileOk = new File(folder, nameOk);
                file.delete();
                fileOk.delete();
                sendCancelIntent(context, fileModel.getUrl());
                AppDataStore.deleteTask(context, DownloadManager.getInstance().findTag(fileModel.getUrl()));
            }
            AppDataStore.updateStatus(context,fileModel.getUrl(),fileModel.getStatus());
        }

        /**
         * Status 4 is broadcast, but unlike onFailed2 it is not written to AppDataStore here.
         */
        @Override
        public void onPaused() {
            Log.d(TAG, "=6=DownloadService========onDownloadPaused=");
            Log.d(TAG, "onDownloadPaused()");
            notificationBuilder.setContentText("Download Paused");
            notificationBuilder.setTicker(fileModel.getName() + " download Paused");
            refreshNotification();
            fileModel.setStatus(4);
            broadcastModel(fileModel);
        }

        @Override
        public void onCompleted2() {
            Log.d(TAG, "onCompleted()");
            notificationBuilder.setContentText("Download Complete");
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setTicker(fileModel.getName() + " download Complete");
            refreshNotification();
            CommonUtils.markDownloaded(context, "1");
            PreferenceStore.getInstance().putInt("fragment_page_down_num", 1);
            String name = StringUtils.md5(fileModel.getUrl()) + ".mp4.download";
            String nameOk = StringUtils.md5(fileModel.getUrl()) + ".mp4";
            File file = new File(folder, name);
            File fileOk = new File(folder, nameOk);
            // The status and progress are set after the rename, so subscribers see completion
            // only once the file has its final name.
            if (!file.renameTo(fileOk)) {
                fileModel.setStatus(5);
                broadcastModel(fileModel);
                return;
            }
            fileModel.setStatus(6);
            fileModel.setProgress(100);
            broadcastModel(fileModel);
        }

        /**
         * Removes the notification with this listener's id. No status is set and nothing is
         * broadcast.
         */
        @Override
        public void onCanceled() {
            Log.d(TAG, "onDownloadCanceled()");
            notificationBuilder.setContentText("Download Canceled");
            notificationBuilder.setTicker(fileModel.getName() + " download Canceled");
            refreshNotification();
            notificationManager.cancel(notificationId);
        }

        // 通知不会被显示
        private void refreshNotification() {
        }

    }

    /**
     * sendAlertIntent sends no model, so a new model is built whose only field is the URL, taken
     * from the tag.
     */
    void showAlert(FileModel fileModel, String tag) {
        if (fileModel == null) {
            fileModel = new FileModel();
            fileModel.setUrl(tag);
        }
        FileModelEvent fileModelEvent=new FileModelEvent();
        fileModelEvent.setFileModel(fileModel);
        fileModelEvent.setTag("2");
        fileModelEvent.setMsg("ACTION_ALERT_SHOW");
        EventBus.getDefault().post(fileModelEvent);
    }

    void broadcastDownload(FileModel fileModel){
        FileModelEvent fileModelEvent=new FileModelEvent();
        fileModelEvent.setFileModel(fileModel);
        fileModelEvent.setTag("2");
        fileModelEvent.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
        EventBus.getDefault().post(fileModelEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void addToDownloadQueue(FileModel fileModel) {
    }

}
