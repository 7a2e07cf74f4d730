/*
 * Holds three executors in final fields: a single-thread pool that runs tasks one at a time in
 * submission order, a pool of three threads, and an executor that posts to the main looper.
 * ExecutorsHolder builds the shared instance in its static initializer, so the pools are created
 * on first access to ExecutorsHolder.instance, and only once.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AppExecutors クラス
 */
public final class AppExecutors {

    public static final class ExecutorsHolder {
        public static final AppExecutors instance;

        static {
            /*
             * ExecutorService オブジェクトを生成します。
             */
            ExecutorService diskIo = Executors.newSingleThreadExecutor();
            // At most three tasks run at the same time here; later ones wait in the pool's queue.
            ExecutorService networkIo = Executors.newFixedThreadPool(3);

            /*
             * AppExecutors オブジェクトを生成します。
             */
            instance = new AppExecutors(diskIo, networkIo, new MainThreadExecutor());
        }
    }

    public static final class MainThreadExecutor implements Executor {
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public final void execute(Runnable command) {
            handler.post(command);
        }
    }

    /*
     * コンストラクタ
     */
    public AppExecutors(ExecutorService diskIo, ExecutorService networkIo, MainThreadExecutor mainThread) {
        this.diskIo = diskIo;
        this.networkIo = networkIo;
        this.mainThread = mainThread;
    }

    /*
     * プロパティ
     */
    public final Executor diskIo;
    public final Executor networkIo;
    public final Executor mainThread;
}
