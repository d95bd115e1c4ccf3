package com.velroto.moa.util.setPrinter.commonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 打印机任务线程池
 * One worker thread runs the tasks in order, so a print queued after openPort runs only once the
 * port is open.
 */
public class ThreadPool {

    private static ThreadPool threadPool;
    private final ExecutorService executor;

    private ThreadPool() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "HDPrinterThreadPool");
                t.setDaemon(true);
                return t;
            }
        });
    }

    //获取线程池
    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    //添加任务
    public void addTask(Runnable runnable) {
        executor.execute(runnable);
    }
}
