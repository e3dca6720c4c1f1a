/*
 * Keeps one bitmap and one image URI on the Application object so any component in the process can
 * reach them. It also turns on AppMetrica analytics with activity auto-tracking when the process
 * starts.
 */
package com.melsalio.planetical;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class MyApplication extends Application {
    private Bitmap mCurrentBitmap;
    private Uri imageUri;


    public Bitmap getBitmap() {
        return mCurrentBitmap;
    }
    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mCurrentBitmap = bitmap;
    }

    /**
     * Drops the bitmap reference and asks the runtime for a garbage collection, so its pixel
     * memory can be reclaimed sooner.
     */
    public void clearBitmap() {
        mCurrentBitmap = null;
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
