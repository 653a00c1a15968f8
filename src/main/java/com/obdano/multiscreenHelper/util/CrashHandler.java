package com.obdano.multiscreenHelper.util;

import android.content.Context;
import android.os.Build;

import com.obdano.multiscreenHelper.BuildConfig;
import com.obdano.multiscreenHelper.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The process's last word on an uncaught exception: the stack trace is logged, reported to
 * the analytics agent and written to files/crash/crash-&lt;time&gt;.txt in the app's private
 * storage; then the handler that was installed before this one (the system's) ends the
 * process as usual. Where there was none (a plain JVM host), the thread just ends, as in the JVM.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /** Only the newest crash reports are kept. */
    private static final int MAX_REPORTS = 10;

    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing twice must not make the handler call itself.
        this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String report = buildReport(thread, ex);
            Logger.error(TAG, report);
            Context context = MyApplication.instance;
            if (context != null) {
                AnalyticsEvents.onReportError(context, report);
                saveReport(context, report);
            }
        } catch (Throwable t) {
            // Never let the report hide the original crash.
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else if (ex != null) {
            // No handler before this one (a plain JVM host): as the JVM does, the thread ends with
            // its stack trace printed and the process goes on.
            System.err.print("Exception in thread \"" + (thread == null ? "?" : thread.getName()) + "\" ");
            ex.printStackTrace();
        }
    }

    static String buildReport(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        pw.println("version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        pw.println("thread: " + (thread == null ? "?" : thread.getName()));
        if (ex != null) {
            ex.printStackTrace(pw);
        }
        pw.flush();
        return sw.toString();
    }

    private static void saveReport(Context context, String report) {
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File[] old = dir.listFiles();
        if (old != null && old.length >= MAX_REPORTS) {
            File oldest = null;
            for (File f : old) {
                if (oldest == null || f.lastModified() < oldest.lastModified()) {
                    oldest = f;
                }
            }
            if (oldest != null) {
                oldest.delete();
            }
        }
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(report.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.error(TAG, "cannot save crash report: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                    // closing a file that was written; nothing left to do
                }
            }
        }
    }
}
