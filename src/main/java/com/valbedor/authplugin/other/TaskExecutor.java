/*
 * Runs request tasks on a thread pool with three core and five maximum threads and a 3-second
 * keep-alive.
 */
package com.valbedor.authplugin.other;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor
{

    private BlockingQueue taskQueue;
    protected Context context;
    private ThreadPoolExecutor executor;

    public TaskExecutor(Context context)
    {
        // PriorityBlockingQueue is unbounded, 5 being only its starting capacity, and tasks
        // waiting in it must be Comparable.
        taskQueue = new PriorityBlockingQueue(5);
        executor = new ThreadPoolExecutor(3, 5, 3L, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        this.context = context;
    }

    public void enqueue(RequestTask requesttask)
    {
        executor.execute(requesttask);
    }
}
