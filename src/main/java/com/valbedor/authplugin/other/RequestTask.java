/*
 * Subclasses put their work in execute, which run calls when a pool thread picks the task up; run
 * discards the Integer it returns. compareTo gives 0 for every pair, so all tasks rank equally.
 */
package com.valbedor.authplugin.other;

/**
 * A unit of work for TaskExecutor's pool. That pool's queue is a PriorityBlockingQueue, which
 * needs its tasks comparable; tasks carry no priority among themselves.
 */
public abstract class RequestTask implements Runnable, Comparable<RequestTask> {

    protected boolean cancelled;

    public RequestTask(RequestListener listener) {
    }

    public abstract Integer execute();

    @Override
    public void run() {
        execute();
    }

    @Override
    public int compareTo(RequestTask another) {
        return 0;
    }
}
