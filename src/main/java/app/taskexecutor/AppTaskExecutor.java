/*
 * Process-wide TaskExecutor singleton, created lazily by getInstance, that sends disk I/O work to
 * an ExecutorPool's disk executor and main-thread work to a Handler on the main looper. The
 * handler is built on the first postToMainThread call. ioThreadExecutor looks up the singleton on
 * each execute, so it can be handed out before getInstance has run.
 */
package app.taskexecutor;

import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

public final class AppTaskExecutor extends TaskExecutor {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    public static volatile AppTaskExecutor instance;
    public static final Executor ioThreadExecutor = new Executor() {
        @Override // java.util.concurrent.Executor
        public final void execute(Runnable runnable) {
            AppTaskExecutor.getInstance().defaultTaskExecutor.diskIOExecutor.execute(runnable);
        }
    };
    public final ExecutorPool defaultTaskExecutor = new ExecutorPool();

    public final void executeOnDiskIO(Runnable runnable) {
        this.defaultTaskExecutor.diskIOExecutor.execute(runnable);
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public final void postToMainThread(Runnable runnable) {
        ExecutorPool defaultTaskExecutor = this.defaultTaskExecutor;
        if (defaultTaskExecutor.mainHandler == null) {
            synchronized (defaultTaskExecutor.lock) {
                // The second null check under the pool's lock stops concurrent first posts from
                // each creating a handler.
                if (defaultTaskExecutor.mainHandler == null) {
                    defaultTaskExecutor.mainHandler = ExecutorPool.createAsync(Looper.getMainLooper());
                }
            }
        }
        defaultTaskExecutor.mainHandler.post(runnable);
    }

    public static AppTaskExecutor getInstance() {
        // Fast path skips the lock once set; the check inside the lock stops two threads from both
        // constructing an instance.
        if (instance != null) {
            return instance;
        }
        synchronized (AppTaskExecutor.class) {
            if (instance == null) {
                instance = new AppTaskExecutor();
            }
        }
        return instance;
    }
}
