/*
 * Runs the tasks passed to b(task) one after another in arrival order: each task gets this object
 * as its listener, and the completion callback of each task starts the next one on a single-thread
 * executor.
 */
package com.iab.omid.library.smartcliptv.walking.async;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Coda che esegue le task una alla volta, nell'ordine di inserimento.
 */
public class c implements b.a {

    private final ArrayDeque<b> c = new ArrayDeque<>();

    /**
     * Task now running; null means nothing is running, so b(task) must start the work itself.
     */
    private b d = null;

    private final BlockingQueue<Runnable> a = new LinkedBlockingQueue<>();

    private final ThreadPoolExecutor b = new ThreadPoolExecutor(
            1,
            1,
            1,
            TimeUnit.SECONDS,
            a
    );

    private void a() {
        d = c.poll();
        if (d != null)
            d.a(b);
    }

    @Override
    public void a(b task) {
        // Clears the running slot before polling, so an empty deque leaves the queue idle for the
        // next b(task).
        d = null;
        a();
    }

    public void b(b task) {
        task.a(this);
        c.add(task);
        if (d == null) {
            a();
        }
    }
}
