package com.weldatix.zero_hour_assault;

import android.app.Application;

// The class Android creates first: turns crash capture on before anything else runs.
public final class ZeroHourApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashLogger.install(this);
    }
}
