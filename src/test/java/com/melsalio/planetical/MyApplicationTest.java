/*
 * Tests MyApplication as Robolectric builds it from the manifest, so its startup has run and
 * logged before each test. It checks the analytics log order and how the app shares a working
 * bitmap and image Uri.
 */
package com.melsalio.planetical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromManifestAndActivatesAnalyticsBeforeTracking() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YandexMetrica");
        // Exactly two entries, in order: YandexMetrica.enableActivityAutoTracking throws
        // IllegalStateException unless activate ran first.
        assertEquals(2, logs.size());
        assertEquals("activated with API key YOUR_APPMETRICA_API_KEY", logs.get(0).msg);
        assertEquals("activity auto tracking on", logs.get(1).msg);
    }

    @Test
    public void sharesWorkingBitmapAndUriUntilCleared() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        Uri uri = Uri.parse("content://media/external/images/media/7");

        app.setBitmap(bitmap);
        app.setImageUri(uri);
        // assertSame checks identity, so the very objects passed in must come back.
        assertSame(bitmap, app.getBitmap());
        assertSame(uri, app.getImageUri());

        // Only the bitmap is checked after clearing.
        app.clearBitmap();
        assertNull(app.getBitmap());
    }
}
