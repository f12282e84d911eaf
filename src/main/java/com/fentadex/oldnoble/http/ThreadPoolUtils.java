/*
 * One pool of five worker threads is shared by every background request and frame decode; further
 * tasks queue until a worker frees up.
 */
package com.fentadex.oldnoble.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 全局共用的线程池 */
public class ThreadPoolUtils {
    private static final ExecutorService pool = Executors.newFixedThreadPool(5);

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
