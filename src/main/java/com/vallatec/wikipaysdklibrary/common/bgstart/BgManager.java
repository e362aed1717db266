/*
 * Keeps one process-wide instance that holds a single pending callback tied to one activity, once
 * init has registered it for activity lifecycle callbacks. whenResumed arms the callback. The next
 * onActivityResumed of that same activity fires it and disarms it. Destroying that activity drops
 * it unfired. init must run first, or a pending callback can never fire.
 */
package com.vallatec.wikipaysdklibrary.common.bgstart;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Holds the application and watches its activities, so that BgStart learns when the user comes
 * back from the system's permission screen.
 */
public class BgManager implements Application.ActivityLifecycleCallbacks {
    private static final BgManager instance = new BgManager();
    private Application application;
    private Activity waitingActivity;
    private Runnable onBack;

    public static BgManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Runs onBack once, when the activity is resumed again.
     */
    public void whenResumed(Activity activity, Runnable onBack) {
        // A second call replaces any pending activity and callback, so only one wait exists at a
        // time.
        this.waitingActivity = activity;
        this.onBack = onBack;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == waitingActivity && onBack != null) {
            // The fields are cleared before the callback runs, so it runs at most once and may
            // itself arm a new wait through whenResumed.
            Runnable run = onBack;
            onBack = null;
            waitingActivity = null;
            run.run();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The comparison is by identity. Dropping both references discards the unfired callback
        // and lets the destroyed activity be collected.
        if (activity == waitingActivity) {
            waitingActivity = null;
            onBack = null;
        }
    }
}
