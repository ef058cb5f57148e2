/*
 * Queues song downloads keyed by play URL and runs one at a time. selectNextTask picks the first
 * queued key as currentUrl. A monitor runs every 3 seconds and starts the current task whenever it
 * is not running, which also resumes it after a pause. Tasks report through the DownloadListener
 * methods here, which write status and progress by the URL's md5 to the SongEntity and
 * DownSongEntity tables and send a local broadcast. A finished task is removed and the next key is
 * selected. init sets downloadDir and broadcastManager, so it must run before addTask falls back
 * to the default directory and before any status update.
 */
package com.drabedex.module.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SettingDownPathEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.DownloadPathUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class DownloadManager implements DownloadListener {

    private static DownloadManager instance;

    /**
     * Created with the constructing thread's looper; the monitor and every task start it makes run
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * LinkedHashMap keeps insertion order, so selectNextTask takes the oldest queued URL.
     */
    private Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private File downloadDir;
    private LocalBroadcastManager broadcastManager;

    private long lastProgressTime;

    //当前下载进度
    private int progress = 0;

    /**
     * 当前下载任务的url
     */
    private String currentUrl = "";

    private boolean isCurrentEmpty(){
        return StringUtils.isEmpty(currentUrl);
    }

    /**
     * Does nothing while a current URL is set. Otherwise it takes the first key and resets the
     * shared progress to 0, or leaves currentUrl empty if the map is empty. It only selects; the
     * monitor starts the task on its next run.
     */
    public void selectNextTask() {
        if (isCurrentEmpty()) {
            //从tasks中选择一个进行下载
            Iterator<String> iterator = tasks.keySet().iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                Log.e("====DownloadManager====", "====Key = " + next);
                progress = 0;

                currentUrl = next;
                break;
            }
        }
    }

    /**
     * Acts only when a task is current: it pauses that task, clears currentUrl so the monitor
     * stops restarting it, and empties the queue. With nothing current, the queue is left as it
     * is.
     */
    public void clearTasks() {
        if (!isCurrentEmpty()) {
            pauseTasks(currentUrl);
            currentUrl = "";

            tasks.clear();
        }
    }

    /**
     * Drops the URL and clears currentUrl even if that URL was not the current one. It then
     * selects the next queued key.
     */
    private void removeTask(String task) {
        if (tasks.containsKey(task)) {
            tasks.remove(task);
        }
        currentUrl = "";
        //选择新的下载
        selectNextTask();

    }

    /**
     * Runs every 3000 ms for the life of the process once init posts it. With no current URL,
     * isRunning("") and startTasks("") find no entry, so nothing happens. A paused current task is
     * started again on the next tick, and DownloadTask resumes each range from its cache file.
     */
    private Runnable monitorRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning(currentUrl)) {
                startTasks(currentUrl);
            }
            handler.postDelayed(monitorRunnable, 3000);
        }
    };

    public void addTask(SongEntity task) {
        addTask(task, null, null, this);
    }

    /**
     * A URL already queued is ignored, keeping the first directory, name and listener. The default
     * name is the md5 of the URL plus StringUtils.getExtension(url). This only queues the task;
     * selection and starting happen elsewhere.
     */
    public void addTask(SongEntity entity, String fileDir, String fileName, DownloadListener listener) {
        String task = entity.getPlayurl();
        Log.e("=======0==", "=====00==");
        Log.e("=======3==", "=====33==");
        if (!tasks.containsKey(task)) {
            if (TextUtils.isEmpty(fileDir)) {
                // Before init, downloadDir is null and this line throws when no fileDir is given.
                fileDir = downloadDir.getPath();
            }
            if (TextUtils.isEmpty(fileName)) {
                String extension = StringUtils.getExtension(task);
                fileName = StringUtils.md5(task)+extension;
            }

            tasks.put(task, new DownloadTask(
                    new DownloadInfo(task, fileDir, fileName), listener));
        }

    }


    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        handler.post(monitorRunnable);//开启监视器
        broadcastManager = LocalBroadcastManager.getInstance(context);

        //获取设置中的路径
        List<SettingDownPathEntity> paths = DownloadPathUtils.getSettingPaths(context);
        if (paths != null && paths.size() > 0) {

            int choosePath = 0;//选择的路径Index
            // Index 1 is used only when the stored settingDownPath is nonzero and at least two
            // paths exist. For example, with one path and settingDownPath 1, index 0 is still
            // chosen.
            if (PreferenceStore.getInstance().getInt("settingDownPath", 0) != 0 && paths.size() > 1) {
                choosePath = 1;
            }
            SettingDownPathEntity downPath = paths.get(choosePath);

            downloadDir = new File(downPath.getPath());
        } else {
            // Without configured paths, files go to qinbao/mp4 under external storage; the
            // directory is created below if it is missing.
            downloadDir = new File(Environment.getExternalStorageDirectory(), "qinbao/mp4");
        }

        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }

    /**
     * 暂停任务
     */
    public void pauseTasks(String... task) {
        for (String s : task) {
            if (tasks.containsKey(s)) {
                tasks.get(s).pause();
            }
        }
    }

    public void startTasks(String... task) {
        for (String s : task) {
            if (tasks.containsKey(s)) {
                tasks.get(s).start();
            }
        }
    }

    /**
     * With several URLs, the result is the state of the last one present in the map. URLs that are
     * not queued leave it unchanged, and no match gives false.
     */
    public boolean isRunning(String... task) {
        boolean run = false;
        for (String s : task) {
            if (tasks.containsKey(s)) {
                run = tasks.get(s).isRunning();
            }
        }
        return run;
    }

    @Override
    public void onFinish(String url) {
        //更新任务状态
        updateStatus(url, 7);
        // updateStatus writes status 7 with progress forced to 100 before the task is removed.
        removeTask(url);
    }

    @Override
    public void onProgress(String url, float progress) {
        // The first call only stamps the time and is not broadcast. A later call is broadcast only
        // when more than 500 ms have passed since the last broadcast. For example, calls at 0, 300
        // and 600 ms broadcast only at 600.
        if (lastProgressTime == 0) {
            lastProgressTime = System.currentTimeMillis();
        }
        long currentTime = System.currentTimeMillis();
        /**
         * 限制发送广播的频率
         */
        if (currentTime - lastProgressTime > 500) {

            // progress arrives as a fraction, so 0.5 becomes 50, and the cast truncates, so 0.999
            // gives 99.
            this.progress = (int) (progress * 100);
            updateStatus(url, 4);

            lastProgressTime = currentTime;
        }

    }

    @Override
    public void onPause(String url) {
        updateStatus(url, 5);
    }

    @Override
    public void onStart(String url) {
        updateStatus(url, 0);
    }

    /**
     * 更新数据库中的状态并发送广播
     */
    private void updateStatus(String url, int status) {
        // Uses codes 0 on start, 4 on progress, 5 on pause and 7 on finish. progress is one field
        // shared by all tasks, so start and pause carry the last stored value. Rows match by the
        // md5 of the trimmed URL, so stored md5 values must come from trimmed URLs. The database
        // writes are asynchronous, but the broadcast goes out at once, so a receiver may read the
        // tables before they change.
        if (status == 7) {
            progress = 100;
        }

        url = url.trim();
        String md5 = StringUtils.md5(url);
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("progress", progress);
        DataSupport.updateAllAsync(SongEntity.class, values, "md5=?", md5).listen(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int i) {

            }
        });
        //更新本地已下载列表
        DataSupport.updateAllAsync(DownSongEntity.class, values, "md5=?", md5).listen(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int i) {

            }
        });

        //发送广播
        Intent intent = new Intent();
        intent.setAction("com.aspsine.multithreaddownload.demo:action_download_broad_cast");
        intent.putExtra("extra_url_info", url);
        intent.putExtra("extra_status_info", status);
        intent.putExtra("extra_progress_info", progress);
        // broadcastManager is set only in init, so this throws if init has not run.
        broadcastManager.sendBroadcast(intent);
    }

}
