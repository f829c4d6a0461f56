package com.weldatix.zero_hour_assault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import media.DownloadsProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class CrashLoggerTest extends AppTest {
    /** Media storage whose entries are made but cannot be opened, so every export fails. */
    public static class RefusingDownloads extends DownloadsProvider {
        /**
         * insert is inherited, so the entry file is still created in Downloads. The tests below
         * expect Downloads to be empty after the failed export, so that entry must be removed
         * again.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException("storage refused");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final File downloads =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private File pending;

    @Before
    public void setUp() {
        // This must run before any export, or CrashLogger's writes to Downloads would reach no
        // provider.
        Robolectric.setupContentProvider(DownloadsProvider.class, "media");
        pending = new File(CrashLogger.pendingDirectory());
    }

    private static String[] names(File dir) {
        final String[] names = dir.list();
        // list() returns null for a folder that does not exist yet, which counts as no files.
        if (names == null) return new String[0];
        // Sorting gives a fixed order for assertArrayEquals, whatever order the file system lists
        // in.
        Arrays.sort(names);
        return names;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private File writePending(String name, byte[] bytes) throws Exception {
        final File file = new File(pending, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Takes the one report in Downloads after checking its name and header. */
    private String takeReport() throws Exception {
        final String[] saved = names(downloads);
        assertEquals(1, saved.length);
        // The expected name is the date, then the time with dashes, then eight hex-or-dash
        // characters, for example ZeroHour_Crash_2000-01-31_23-59-59_0a1b-2c3.txt.
        assertTrue(saved[0], saved[0].matches(
                "ZeroHour_Crash_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_[0-9a-f-]{8}\\.txt"));
        final File file = new File(downloads, saved[0]);
        final String text = read(file);
        // (?s) lets .* run across the several lines of a stack trace between the blank line and
        // the final newline.
        assertTrue(text, text.matches("(?s)Zero Hour Assault crash report\nTime: .+\n"
                + "Android SDK: \\d+\n\n.*\n"));
        // Deleting the report keeps the next takeReport's count of exactly one true.
        file.delete();
        return text;
    }

    @Test
    public void saveReportWritesDownloadsOrFallsBackToPending() throws Exception {
        CrashLogger.saveReport("out of ammo");
        assertTrue(takeReport().endsWith("Android SDK: 35\n\nout of ammo\n"));

        // SDK_INT is overwritten by reflection so the report is written on the older-device path.
        // The finally block restores 35 so later code sees the usual value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            CrashLogger.saveReport("old device");
            assertTrue(takeReport().endsWith("Android SDK: 28\n\nold device\n"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        // From here on, every export fails, so the report must stay in the pending directory in
        // the same format.
        Robolectric.setupContentProvider(RefusingDownloads.class, "media");
        CrashLogger.saveReport("no storage");
        assertEquals(0, names(downloads).length);
        final String[] kept = names(pending);
        assertEquals(1, kept.length);
        assertTrue(kept[0].startsWith("ZeroHour_Crash_"));
        assertTrue(read(new File(pending, kept[0])).endsWith("\n\nno storage\n"));

        // With CrashLogger uninstalled, saveReport writes nothing anywhere. Downloads stays empty
        // and pending still holds only the one earlier report.
        endProcess();
        CrashLogger.saveReport("before install");
        assertEquals("", CrashLogger.pendingDirectory());
        assertEquals(0, names(downloads).length);
        assertEquals(1, names(pending).length);
    }

    @Test
    public void uncaughtExceptionIsSavedAndPassedOn() throws Exception {
        // This clears the handler the Application installed, so install chains onto the recording
        // handler instead.
        endProcess();
        final Object[] passedOn = new Object[2];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            passedOn[0] = t;
            passedOn[1] = e;
        });
        CrashLogger.install(app);
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A second install must keep the same handler rather than wrapping it again.
        CrashLogger.install(app);
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        final Thread thread = new Thread("game");
        final RuntimeException crash = new IllegalStateException("enemy overflow");
        // The handler is called directly with a thread that never ran, so no real crash happens.
        handler.uncaughtException(thread, crash);

        assertSame(thread, passedOn[0]);
        assertSame(crash, passedOn[1]);
        final String text = takeReport();
        assertTrue(text, text.contains("\n\nJava uncaught exception on thread game\n\n"
                + "java.lang.IllegalStateException: enemy overflow\n\tat "));
    }

    @Test
    public void flushPendingExportsAllButOwnEmptyOversizedAndFailedReports() throws Exception {
        final byte[] report = "earlier crash".getBytes(StandardCharsets.UTF_8);
        // A native report carrying this process's pid stays pending, while one carrying another
        // pid (pid+1) is exported.
        final String own = "ZeroHour_Native_" + android.os.Process.myPid() + "_1.txt";
        final String other = "ZeroHour_Native_" + (android.os.Process.myPid() + 1) + "_1.txt";
        writePending(own, report);
        writePending(other, report);
        // An empty file is deleted. One byte over 4 MiB (4194305) stays pending, while exactly 4
        // MiB (4194304) is exported, so the limit is inclusive.
        final File empty = writePending("empty.txt", new byte[0]);
        writePending("huge.txt", new byte[4 * 1024 * 1024 + 1]);
        writePending("fits.txt", new byte[4 * 1024 * 1024]);

        CrashLogger.flushPending();

        assertArrayEquals(new String[] {other, "fits.txt"}, names(downloads));
        assertArrayEquals(report, Files.readAllBytes(new File(downloads, other).toPath()));
        assertArrayEquals(new String[] {own, "huge.txt"}, names(pending));
        assertFalse(empty.exists());

        Robolectric.setupContentProvider(RefusingDownloads.class, "media");
        // A report whose export is refused stays pending next to the two already kept. Downloads
        // keeps only its two earlier files.
        writePending("refused.txt", report);
        CrashLogger.flushPending();
        assertArrayEquals(new String[] {own, "huge.txt", "refused.txt"}, names(pending));
        assertEquals(2, names(downloads).length);
    }
}
