// Stand-in for the EasyFloat library (com.lzf.easyfloat), which no registry serves: follows the
// app's activities for the float window's show pattern and for the permission request.
package com.lzf.easyfloat.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    private static AppLifecycle current;
    private final Application application;
    private int startedActivities;
    public Runnable onForegroundChanged;
    public Runnable onNextResume;

    private AppLifecycle(Application application) {
        this.application = application;
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        startedActivities = state.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
    }

    public static AppLifecycle of(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (current == null || current.application != application) {
            current = new AppLifecycle(application);
            application.registerActivityLifecycleCallbacks(current);
        }
        return current;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    private void changeStarted(int change) {
        boolean wasForeground = isForeground();
        startedActivities = Math.max(0, startedActivities + change);
        if (wasForeground != isForeground() && onForegroundChanged != null) {
            onForegroundChanged.run();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        changeStarted(1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        changeStarted(-1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Runnable task = onNextResume;
        onNextResume = null;
        if (task != null) {
            task.run();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
