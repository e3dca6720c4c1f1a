// Stand-in for the AppMetrica analytics service's SDK, which no registry here serves: it sends
// nothing and only logs what it is asked to do, keeping the order the real SDK requires.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";
    private static YandexMetricaConfig config;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.config = config;
        Log.i(TAG, "activated with API key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        if (config == null) {
            throw new IllegalStateException("activate must be called before enableActivityAutoTracking");
        }
        Log.i(TAG, "activity auto tracking on");
    }
}
