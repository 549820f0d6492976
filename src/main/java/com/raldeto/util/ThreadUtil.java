package com.raldeto.util;

import java.util.concurrent.ExecutorService;

public class ThreadUtil {

    public static ExecutorService buildDownloadBatchThreadPool(int threadNum) {
        throw new UnsupportedOperationException("part F");
    }
}
