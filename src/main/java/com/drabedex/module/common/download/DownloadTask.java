/*
 * Downloads one URL into a shared .tmp file using four HTTP range requests, or one for files under
 * 4 MiB. start first requests the whole URL to learn its length and sizes the temp file. It then
 * starts the ranges, each resuming from a per-range .cache file that holds its next byte position.
 * Range callbacks run on OkHttp threads and report only through messages. handleMessage counts
 * finish, pause and restart messages and calls the listener once every range has reported. reset
 * clears the counters and the flags, which ends a run.
 */
package com.drabedex.module.common.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * As a Handler it uses the looper of the thread that constructs it, so handleMessage and the
 * counters it changes run on that one thread.
 */
public class DownloadTask extends Handler {

    private final int msgProgress = 1;
    private final int msgFinish = 2;
    private final int msgPause = 3;
    private final int msgRestart = 4;

    private HttpClient httpClient;
    /**
     * Drops to 1 for files under 4 MiB and stays 1 for later runs of this task; the message counts
     * below divide by its current value.
     */
    private int threadCount = 4;//开启的线程数
    private long totalLength;//总的长度
    private File tempFile;
    private int finishCount;
    private int pauseCount;
    private int restartCount;
    /**
     * Bytes each range has covered, counted from the range start so resumed bytes count too. The
     * array is allocated with four entries at construction.
     */
    private long[] threadProgress;
    private File[] threadFiles;

    /**
     * Written by start, pause and the OkHttp callbacks and read inside the range loops; volatile
     * makes each write visible across those threads.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;
    private volatile boolean running = false;

    private DownloadInfo info;
    private DownloadListener listener;


    DownloadTask(DownloadInfo info, DownloadListener listener) {

        this.info = info;
        this.listener = listener;
        threadProgress = new long[threadCount];
        threadFiles = new File[threadCount];
        httpClient = HttpClient.getInstance();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // With no listener, every message is dropped before counting, so no counter or flag is
        // reset.
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case msgProgress:
                long total = 0;
                for (long threadLength : threadProgress) {
                    total += threadLength;
                }
                // Fraction of the whole file. For example, with totalLength 10,000,000 and ranges
                // at 2,500,000, 2,500,000, 0 and 0 bytes, this reports 0.5.
                listener.onProgress(info.getUrl(), total * 1.0f / totalLength);
                break;
            case msgFinish:
                finishCount++;
                // Each range sends one finish message, so with 4 ranges the rename happens on the
                // 4th. reset() clears the counters, so each run counts from zero.
                if (finishCount % threadCount != 0) {
                    // A range that ends after the others have paused completes the pause.
                    if ((pauseCount + finishCount) % threadCount == 0) {
                        // Example with four ranges: three pause messages and then this finish give
                        // 3 + 1 = 4, so the run ends as a pause.
                        reset();
                        listener.onPause(info.getUrl());
                    }
                    return;
                }

                // The assembled .tmp takes the final file name only here, after every range has
                // finished.
                tempFile.renameTo(new File(info.getDirPath(), info.getFileName()));
                //清空标志
                reset();
                listener.onFinish(info.getUrl());
                break;
            case msgPause:
                pauseCount++;
                // Example with four ranges: two earlier finish messages and now a second pause
                // give 2 + 2 = 4, so the run ends as a pause.
                if ((pauseCount + finishCount) % threadCount != 0) {
                    return;
                }
                //清空标志
                reset();
                listener.onPause(info.getUrl());
                break;
            case msgRestart:
                restartCount++;
                if (restartCount % threadCount != 0) {
                    return;
                }
                //清空标志
                reset();
                // A restart completes after one message per range. It clears the counters and the
                // progress array and reports onStart; nothing here calls start again.
                threadProgress = new long[threadCount];
                listener.onStart(info.getUrl());
                break;
        }

    }

    /**
     * 开启处理
     */
    public synchronized void start() {

        try {
            Log.e(DownloadTask.class.getSimpleName(), "start: " + running + "\t" + info.getUrl());
            // Blocks a second start while the length request or ranges are active. running is
            // cleared by reset(), which a failed range reaches through the pause it starts.
            if (running) {
                return;
            }
            running = true;

            // The first request fetches the whole URL only to read its length. Its body is closed
            // right after, and the data comes from the range requests below.
            httpClient.download(info.getUrl(), new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    //清空标志
                    reset();
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any status other than 200 ends the run with no ranges started, and clearing
                    // running lets start be called again.
                    if (response.code() != 200) {//错误的

                        closeAll(response.body());
                        //清空标志
                        reset();
                        return;

                    }
                    // contentLength is -1 when the response has no length. The check below treats
                    // that like 0: the run ends with no ranges.
                    totalLength = response.body().contentLength();//总大小

                    closeAll(response.body());//断开

                    tempFile = new File(info.getDirPath(), info.getFileName() + ".tmp");//建立临时下载文件
                    if (!tempFile.getParentFile().exists()) {
                        tempFile.getParentFile().mkdirs();
                    }

                    RandomAccessFile tempAccessFile = new RandomAccessFile(tempFile, "rw");

                    //设置临时文件的大小
                    if (totalLength > 0) {
                        // Pre-sizing lets every range seek to its own offset and write on its own.
                        tempAccessFile.setLength(totalLength);
                        Log.e("=======eee====", tempFile.getPath()+"======="+totalLength);
                        //不满足多线程的最小长度
                        if (totalLength < 1024 * 1024 * 4) {
                            threadCount = 1;//只能有一个线程
                        }

                        // Example: totalLength 10,000,000 with four ranges gives range 2,500,000
                        // and spans 0-2,499,999, 2,500,000-4,999,999, 5,000,000-7,499,999 and
                        // 7,500,000-9,999,999. The last range takes any remainder, so 10,000,003
                        // ends it at 10,000,002. Below 4 MiB (4,194,304 bytes) the single range is
                        // 0 to totalLength - 1.
                        long range = totalLength / threadCount;
                        //下载每一个分段的文件
                        for (int i = 0; i < threadCount; i++) {
                            long start = i * range;//开始位置
                            long end = (i + 1) * range - 1;//结束位置
                            //最后一个线程取剩余所有的值
                            if (i == threadCount - 1) {
                                end = totalLength - 1;
                            }
                            downloadThread(start, end, i);

                        }
                    } else {
                        //清空标志
                        reset();
                    }
                    closeAll(tempAccessFile);


                }
            });


        } catch (IOException e) {
            e.printStackTrace();
            reset();
        }

    }

    public void downloadThread(final long start, final long end, final int index) throws IOException {


        // Each range's cache file sits beside the target, named from the range index and the file
        // name, and holds the next byte to fetch as decimal text.
        final File cacheFile = new File(info.getDirPath(), "thread" + index + "_" + info.getFileName() + ".cache");

        threadFiles[index] = cacheFile;
        final RandomAccessFile cacheAccessFile = new RandomAccessFile(cacheFile, "rwd");
        long pos = 0;
        // Opening with rwd already creates the file, so exists() is true here. A new empty file
        // gives a null line, parseInt throws, and pos falls back to start. A stored value, such as
        // 3,000,000 for range 2,500,000-4,999,999, resumes there.
        if (cacheFile.exists()) {//存在文件
            String line = cacheAccessFile.readLine();//读取文件
            try {
                pos = Integer.parseInt(line);//转换为int
            } catch (NumberFormatException e) {
                e.printStackTrace();
                pos = start;
            }
        } else {
            pos = start;
        }
        final long threadPos = pos;
        //执行任务
        httpClient.downloadRange(info.getUrl(), pos, end, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                closeAll(cacheAccessFile);
                // The other ranges stop at their next chunk; running clears once all have stopped.
                paused = true;
                sendEmptyMessage(msgPause);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("=======eee====", "=====code==" + response.code());

                // Only 206 counts as success. A full 200 body means the range was not honoured,
                // and the range stops as a failed one does.
                if (response.code() == 206) {//成功
                    //直接从相应中获取流数据
                    InputStream is = response.body().byteStream();
                    RandomAccessFile tempAccessFile = new RandomAccessFile(tempFile, "rw");
                    //移动到起点位置
                    tempAccessFile.seek(threadPos);

                    byte[] buffer = new byte[1024 * 4];
                    int len;
                    int count = 0;
                    // The flags are checked once per 4 KiB chunk, so a pause or cancel takes
                    // effect only after the current read returns.
                    while ((len = is.read(buffer)) > 0) {
                        if (cancelled) {//取消下载了
                            closeAll(cacheAccessFile, tempAccessFile, is, response.body());
                            deleteFiles(cacheFile);
                            sendEmptyMessage(msgRestart);
                            return;
                        }

                        if (paused) {//暂停了
                            closeAll(cacheAccessFile, tempAccessFile, is, response.body());//关闭流
                            //这里只需要发送暂停消息  不需要维护暂停标志位了
                            sendEmptyMessage(msgPause);
                            return;
                        }

                        tempAccessFile.write(buffer, 0, len);
                        count += len;
                        long currentThreadPos = threadPos + count;

                        //保存当前线程下载的位置
                        cacheAccessFile.seek(0);
                        cacheAccessFile.write((currentThreadPos + "").getBytes("UTF-8"));
                        //保存进度
                        threadProgress[index] = currentThreadPos - start;
                        // Sends one progress message per chunk, and handleMessage sums all ranges
                        // for each one.
                        sendEmptyMessage(msgProgress);

                    }
                    //关闭所有的流
                    closeAll(cacheAccessFile, tempAccessFile, is, response.body());
                    //删除缓存的文件
                    deleteFiles(cacheFile);
                    //不需要处理任务下载完成标志  直接发送下载完成
                    sendEmptyMessage(msgFinish);


                } else {
                    closeAll(cacheAccessFile, response.body());
                    // Stopped as a failed range is, so the other ranges are not left running.
                    paused = true;
                    sendEmptyMessage(msgPause);
                }

            }
        });


    }

    /**
     * 关闭所有的流
     */
    private void closeAll(Closeable... closeables) {
        // Null entries are skipped, so callers may pass streams that were never opened.
        try {
            for (Closeable cb : closeables) {
                if (cb != null) {
                    cb.close();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < closeables.length; i++) {
                closeables[i] = null;
            }
        }
    }

    /**
     * 暂停线程
     */
    public void pause() {
        // Only sets the flag. Each range stops at its next chunk, and reset() runs once every range
        // has reported the pause or its finish.
        paused = true;
    }

    /**
     * 删除文件
     */
    private void deleteFiles(File... files) {
        for (File file : files) {
            if (file != null) {
                file.delete();
            }

        }
    }

    /**
     * 清空标志
     */
    private void reset() {
        // After this, start may begin a new run, and the counters start from zero for the next
        // batch of range messages. threadProgress and the cache files are left as they are.
        finishCount = 0;
        pauseCount = 0;
        restartCount = 0;
        paused = false;
        cancelled = false;
        running = false;
    }

    /**
     * True from start until reset, covering both the length request and the range downloads.
     */
    public boolean isRunning() {
        return running;
    }




}
