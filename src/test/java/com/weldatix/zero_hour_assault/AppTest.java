package com.weldatix.zero_hour_assault;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric creates the manifest's Application before each test, but the project's static
 * fields outlive a test in the same sandbox: each test ends the way a process ends, so the next
 * Application installs CrashLogger afresh and the next input box makes its own TextToSpeech.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static void endProcess() {
        ReflectionHelpers.setStaticField(CrashLogger.class, "context", null);
        ReflectionHelpers.setStaticField(CrashLogger.class, "installed", false);
        ReflectionHelpers.setStaticField(DialogUtils.class, "mTextToSpeech", null);
        ReflectionHelpers.setStaticField(DialogUtils.class, "mTTSInitDone", false);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void tearDown() {
        endProcess();
    }
}
