/*
 * Wraps one static FirebaseAnalytics instance. prepareAnalytics creates it once, tags the user
 * with a fixed property, then applies the stored analytics setting. sendEvent requires that
 * prepareAnalytics ran and succeeded, since it uses the instance without a null check.
 */
package com.fenrivik.picfinder.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;

public class AnalyticsHelper {

    private static final String ANALYTICS_USER_PROP = "app_type";
    private static final String STATUS_INSTALLED = "installed";
    private static Context sAppContext;
    private static FirebaseAnalytics sFirebaseAnalytics;


    public static void sendEvent(String eventName, Bundle bundle) {
        sFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void prepareAnalytics(Context appContext) {
        sAppContext = appContext;
        initializeAnalyticsTracker(sAppContext);
        setAnalyticsEnabled(AppSettingsUtils.isAnalyticsEnabled(sAppContext));
    }


    /**
     * If setUserProperty throws after getInstance succeeded, collection is switched off here. If
     * getInstance throws, the instance stays null and that call does nothing.
     */
    private synchronized static void initializeAnalyticsTracker(Context appContext) {
        sAppContext = appContext;
        if (sFirebaseAnalytics == null) {
            try {
                sFirebaseAnalytics = FirebaseAnalytics.getInstance(sAppContext);
                sFirebaseAnalytics.setUserProperty(ANALYTICS_USER_PROP, STATUS_INSTALLED);
            } catch (Exception e) {
                setAnalyticsEnabled(false);
            }
        }
    }

    private static void setAnalyticsEnabled(boolean enabled) {
        if (sFirebaseAnalytics != null) sFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

}
