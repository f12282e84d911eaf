package com.valbedor.authplugin.other;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of work for TaskExecutor's pool. Its queue is a PriorityBlockingQueue, so tasks are
 * ordered: first enqueued, first run.
 */
public abstract class RequestTask implements Runnable, Comparable<RequestTask> {

    private static final AtomicLong sequence = new AtomicLong();

    private final long order = sequence.getAndIncrement();
    protected RequestListener listener;
    protected volatile boolean cancelled;

    public RequestTask(RequestListener listener) {
        this.listener = listener;
    }

    public abstract Integer execute();

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        Integer result = execute();
        if (listener != null) {
            listener.onRequestFinished(this, result);
        }
    }

    @Override
    public int compareTo(RequestTask another) {
        return Long.compare(order, another.order);
    }
}
