/*
 * Fetches files over HTTP into local directories, either one at a time through download or in
 * groups through batch. batch submits up to three DownloadWorker tasks to a shared pool and waits
 * on a CountDownLatch until that group finishes before starting the next. Each worker calls
 * download and, on success, increments a shared counter and reports progress and the CDN-relative
 * path to YAPlatform. The counter and progress flag are static and reset by every batch call, so
 * results assume one batch runs at a time.
 */
package com.raldeto.util;

import android.util.Log;

import com.raldeto.king.YAPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadUtil {
    private static final int DOWNLOAD_THREAD_NUM = 3;

    private static ExecutorService downloadExecutorService = ThreadUtil.buildDownloadBatchThreadPool(DOWNLOAD_THREAD_NUM);

    /**
     * Returns true only after a 200 response whose body was written to a file and closed; any
     * exception is printed and yields false.
     */
    public static boolean download(String fileDownloadPath, String fileOutputPath) {
        boolean isDownloadSuccess = false;
        HttpURLConnection con = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(fileDownloadPath);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(30 * 1000);
            con.setConnectTimeout(30 * 1000);
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestMethod("GET");
            if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                if (is != null) {
                    // 获取文件名
                    String fileName = fileDownloadPath.substring(fileDownloadPath.lastIndexOf("/") + 1);
                    File file = new File(fileOutputPath);
                    if(!file.exists()){
                        // 创建文件夹
                        file.mkdirs();
                    }

                    fileOutputStream = new FileOutputStream(new File(fileOutputPath, fileName));
                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                    }
                }
                // The stream stays null when the body stream was null, so success is set only
                // after a file was actually written.
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    isDownloadSuccess = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Covers the exception paths where the earlier close was not reached.
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) con.disconnect();
        }
        return isDownloadSuccess;
    }

    private static final AtomicInteger downloadCount = new AtomicInteger();
    private static boolean isShowProgress = false;
    public static boolean batch(Map<String, String> downloadMap, boolean isShowProgress) {
        DownloadUtil.isShowProgress = isShowProgress;
        // Reset before the empty check so a later count never carries over from a previous batch.
        downloadCount.set(0);
        if(downloadMap == null || downloadMap.isEmpty()) {
            return true;
        }
        try {
            List<String> keys = new ArrayList<>(downloadMap.keySet());
            int size = keys.size();
            // Example: 7 URLs give 3 groups covering indexes [0,3), [3,6) and [6,7).
            int pageNum = getPageNum(size);

            for(int index = 0;index < pageNum;index++) {
                int start = index * DOWNLOAD_THREAD_NUM;
                int last = getLastNum(size, start + DOWNLOAD_THREAD_NUM);
                // 创建一个计数器
                CountDownLatch latch = new CountDownLatch(last - start);
                List<String> urlList = keys.subList(start, last);
                for(String url : urlList){
                    downloadExecutorService.submit(new DownloadWorker(latch, url, downloadMap.get(url)));
                }
                // Blocks the calling thread; groups therefore run strictly one after another.
                latch.await();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An interrupted wait or a rejected submission reports the whole batch as failed.
            return false;
        }
        Log.i(CommonUtil.GAME_TAG, "Download file is all done");
        // True only when every URL was counted as a success; a single failed download makes the
        // result false.
        return downloadCount.get() == downloadMap.size();
    }

    private static int getLastNum(int size, int index) {
        // Caps the group end at the list size, e.g. size 7 and index 9 gives 7.
        return index <= size ? index : size;
    }

    private static int getPageNum(int size) {
        // Ceiling division by the group size, e.g. 7 gives 2 plus 1 for the remainder, so 3.
        int pageNum = size / DOWNLOAD_THREAD_NUM;
        if(size % DOWNLOAD_THREAD_NUM != 0){
            pageNum++;
        }
        return pageNum;
    }

    static class DownloadWorker implements Runnable {

        private CountDownLatch latch;
        private String fileDownloadPath;
        private String fileOutputPath;

        DownloadWorker(CountDownLatch latch, String fileDownloadPath, String fileOutputPath) {
            this.latch = latch;
            this.fileDownloadPath = fileDownloadPath;
            this.fileOutputPath = fileOutputPath;
        }

        @Override
        public void run() {
            boolean isDownloadSuccess = download(fileDownloadPath, fileOutputPath);
            if(isDownloadSuccess) {
                Log.i(CommonUtil.GAME_TAG, String.format("download success:%s into: %s", fileDownloadPath, fileOutputPath));
                // incrementAndGet gives the running number of finished files across all groups of
                // this batch.
                YAPlatform.updateProgress(downloadCount.incrementAndGet(),isShowProgress);
                if(isShowProgress) {
                    // The CDN base and slash are stripped so YAPlatform records the relative path,
                    // e.g. 12/res/a.png.
                    YAPlatform.writeDownloadFile(fileDownloadPath.replace(CommonUtil.getCdnUrl()+ "/", ""), true);
                }else{
                    YAPlatform.writeDownloadFile(fileDownloadPath.replace(CommonUtil.getCdnUrl()+ "/", ""), false);
                }
            } else {
                Log.i(CommonUtil.GAME_TAG, String.format("download failed:%s", fileDownloadPath));
            }
            // Reached after both success and failure because download catches its own exceptions.
            latch.countDown();
        }
    }
}
