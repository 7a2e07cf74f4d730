package app.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The default executors behind AppTaskExecutor: a pool of disk threads and a main-thread handler
 * that AppTaskExecutor creates on first use under lock.
 */
public final class ExecutorPool {
    public final Object lock = new Object();
    public final ExecutorService diskIOExecutor = Executors.newFixedThreadPool(4);
    public volatile Handler mainHandler;

    /**
     * A handler whose messages are not held back by sync barriers (vsync).
     */
    public static Handler createAsync(Looper looper) {
        return HandlerCompat.createAsync(looper);
    }
}
