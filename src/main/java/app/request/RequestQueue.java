/*
 * Lazily created singleton that runs queued requests on a background thread through executeSync.
 * The constructor starts a single worker loop that polls the queue under a lock, waits up to five
 * seconds when it is empty, and otherwise runs the task while still holding the lock, so tasks run
 * strictly one at a time. shutdown stops the loop, drops pending tasks and clears the singleton,
 * so the next getInstance builds a fresh queue.
 */
package app.request;

import app.util.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"DoubleCheckedLocking", "SynchronizeOnNonFinalField"})
public class RequestQueue {
    private static RequestQueue instance = null;

    private ExecutorService executor;
    private ConcurrentLinkedQueue<HttpRequestTask> queue = null;
    private volatile boolean running = true;

    private final Object lock = new Object();

    private RequestQueue() {
        if (isIdle())
            startThread();
    }

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }

        return instance;
    }

    public void startThread() {
        queue = new ConcurrentLinkedQueue<HttpRequestTask>();

        executor = Executors.newFixedThreadPool(2);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequestTask task;
                while (running) {
                    synchronized (lock) {
                        task = queue.poll();

                        if (task == null) {
                            try {
                                lock.wait(5000);
                            } catch (InterruptedException e) {
                                Logger.logException(e);
                            }
                        } else {
                            task.executeSync();
                        }
                    }
                }
            }
        });
    }

    public boolean isIdle() {
        return executor == null;
    }

    public void shutdown() {
        // The loop sees running turn false only after its current wait or task ends.
        running = false;
        executor.shutdown();
        executor = null;
        instance = null;

        queue.clear();
    }
}
