package com.velroto.moa.util.photoView.log;

/**
 * Log的各级别public static final int VERBOSE = 2;
 * public static final int DEBUG = 3;
 * public static final int INFO = 4;
 * public static final int WARN = 5;
 * public static final int ERROR = 6;
 * public static final int ASSERT = 7;
 * v()对应VERBOSE,d()对应DEBUG,i()对应INFO,w()对应WARN,e()对应ERROR.
 */
public interface Logger {
    /**
     * There is one method pair per level, with and without a Throwable, following the
     * android.util.Log signatures and int return type.
     */
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
}
