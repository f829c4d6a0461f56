/*
 * Checks that the Application's onCreate installs CrashLogger and that this install exports
 * reports left pending by an earlier run.
 */
package com.weldatix.zero_hour_assault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Environment;

import media.DownloadsProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ZeroHourApplicationTest extends AppTest {
    @Test
    public void startingTheAppInstallsCrashLoggerAndExportsEarlierReports() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final File pending = new File(app.getFilesDir(), "crash_reports_pending");
        // The Application created before the test has already installed CrashLogger, so the
        // pending directory is crash_reports_pending under the app's files dir.
        assertEquals(pending.getAbsolutePath(), CrashLogger.pendingDirectory());

        final byte[] report = "left by an earlier run".getBytes("UTF-8");
        // The directory already exists after that first install; otherwise Files.write would
        // throw.
        Files.write(new File(pending, "ZeroHour_Crash_earlier.txt").toPath(), report);
        // The process is reset so onCreate installs afresh, and the provider is registered first
        // so the export at install has somewhere to go. The file is expected to keep its name in
        // Downloads.
        endProcess();
        Robolectric.setupContentProvider(DownloadsProvider.class, "media");
        app.onCreate();

        assertFalse(new File(pending, "ZeroHour_Crash_earlier.txt").exists());
        assertArrayEquals(report, Files.readAllBytes(new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ZeroHour_Crash_earlier.txt").toPath()));
    }
}
