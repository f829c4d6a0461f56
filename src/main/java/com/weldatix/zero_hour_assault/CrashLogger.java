/*
 * Saves crash text reports, first trying the public Downloads folder and falling back to a private
 * pending directory in app storage, which is retried later. install must run first: it stores the
 * context that every other method checks, chains a default uncaught-exception handler that writes
 * a report through saveReport, and then calls flushPending to export reports left from earlier
 * runs. saveReport and flushPending share writeDownloads, which uses MediaStore on Android 10 and
 * later and a direct file write before that. The public write paths are synchronized on the class,
 * so a report write and a flush never interleave.
 */
package com.weldatix.zero_hour_assault;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class CrashLogger {
    private CrashLogger() {}

    /**
     * Stays null until install runs; until then saveReport and flushPending return at once and
     * pendingDirectory returns an empty path.
     */
    private static Context context;
    private static boolean installed;

    public static synchronized void install(Context appContext) {
        // A second call returns early, so the handler is chained only once and never wraps itself.
        if (installed) return;
        context = appContext.getApplicationContext() != null
                ? appContext.getApplicationContext()
                : appContext;

        final Thread.UncaughtExceptionHandler previous =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Any failure while building or saving the report is swallowed so the previous handler
            // below still runs.
            try {
                final String report = "Java uncaught exception on thread "
                        + thread.getName()
                        + "\n\n"
                        + Log.getStackTraceString(throwable);
                saveReport(report);
            } catch (Throwable ignored) {
            }

            // Passes the crash on to the handler that was installed before, so normal crash
            // handling still happens; with none, the process is killed directly.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        installed = true;
        // Runs after the context is set, because flushPending returns at once without it.
        flushPending();
    }

    public static String pendingDirectory() {
        if (context == null) return "";
        final File dir = new File(context.getFilesDir(), "crash_reports_pending");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static String newName() {
        final String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
                .format(new Date());
        // The first 8 characters of the random UUID string keep two reports saved in the same
        // second from sharing a name.
        final String id = UUID.randomUUID().toString().substring(0, 8);
        return "ZeroHour_Crash_" + stamp + "_" + id + ".txt";
    }

    public static synchronized void saveReport(String report) {
        if (context == null) return;

        final String payload = "Zero Hour Assault crash report\n"
                + "Time: " + new Date() + "\n"
                + "Android SDK: " + Build.VERSION.SDK_INT + "\n\n"
                + report
                + "\n";
        final byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        final String name = newName();

        // A successful Downloads write ends here; otherwise the same name and bytes go to the
        // pending directory, where flushPending can retry them later.
        if (writeDownloads(name, bytes)) {
            return;
        }

        try {
            final File file = new File(pendingDirectory(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
                // sync forces the bytes to storage before the crash handler may kill the process.
                out.getFD().sync();
            }
        } catch (Exception e) {
            Log.e("ZeroHourCrash", "Could not save crash report", e);
        }
    }

    private static boolean writeDownloads(String name, byte[] bytes) {
        final ContentResolver resolver = context.getContentResolver();
        // Declared outside the try so the catch can delete a MediaStore entry that was inserted
        // but not fully written.
        Uri uri = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + "/");

                uri = resolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        values);
                if (uri == null) {
                    throw new IOException("MediaStore insert failed");
                }
                try (OutputStream out = resolver.openOutputStream(uri, "w")) {
                    if (out == null) {
                        throw new IOException("MediaStore open failed");
                    }
                    out.write(bytes);
                    out.flush();
                }
                return true;
            }

            // Before Android 10, the file is written straight into the public Downloads directory.
            @SuppressWarnings("deprecation")
            final File downloads = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloads.exists() && !downloads.mkdirs()) {
                throw new IOException("Download directory unavailable");
            }
            try (FileOutputStream out = new FileOutputStream(new File(downloads, name))) {
                out.write(bytes);
                out.getFD().sync();
            }
            return true;
        } catch (Exception e) {
            // Removes the entry inserted before the failure, so no empty or partial file stays in
            // Downloads.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            Log.w("ZeroHourCrash", "Downloads unavailable; report kept in app storage", e);
            return false;
        }
    }

    public static synchronized void flushPending() {
        if (context == null) return;
        final File[] files = new File(pendingDirectory()).listFiles();
        if (files == null) return;

        for (final File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".txt")) continue;
            // Files named ZeroHour_Native_ followed by this process's id are left in place and are
            // not exported.
            if (file.getName().startsWith("ZeroHour_Native_" + android.os.Process.myPid() + "_")) {
                continue;
            }
            try {
                // Empty files are deleted without being exported.
                if (file.length() == 0) {
                    file.delete();
                    continue;
                }
                // Files over 4 × 1024 × 1024 = 4194304 bytes stay pending; this cap also keeps the
                // int cast below from overflowing.
                if (file.length() > 4L * 1024L * 1024L) {
                    continue;
                }
                final int size = (int) file.length();
                final byte[] bytes = new byte[size];
                int read = 0;
                try (FileInputStream in = new FileInputStream(file)) {
                    // A single read may return fewer bytes than asked for, so the loop continues
                    // until size bytes have arrived or the stream ends.
                    while (read < size) {
                        final int got = in.read(bytes, read, size - read);
                        if (got <= 0) break;
                        read += got;
                    }
                }
                // The pending file is deleted only when it was read whole and exported; otherwise
                // it stays for the next flush.
                if (read == size && writeDownloads(file.getName(), bytes)) {
                    file.delete();
                }
            } catch (Exception e) {
                Log.w("ZeroHourCrash", "Pending report export failed", e);
            }
        }
    }
}
