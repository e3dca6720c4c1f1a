/*
 * Checks GPUImagePlanetFilter under Robolectric by swapping GLES20's uniform calls for recorders.
 * Name lookups get locations, each float sent is stored per location, and uniform() maps a name
 * through both to the last value sent. Each test calls init, sets an output size and draws,
 * optionally changes settings and draws again, then reads the values back. The recorder's maps are
 * static and shared by all tests, so setUp empties them before building a fresh filter.
 */
package com.melsalio.planetical;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * No GPU here: the filter is checked at the GL boundary, on the uniforms it looks up and the
 * values it sends to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPUImagePlanetFilterTest.RecordingGLES20.class)
public class GPUImagePlanetFilterTest {

    /** Hands out a distinct location per uniform name and keeps the last value sent to each. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        static final Map<String, Integer> locations = new HashMap<>();
        static final Map<Integer, Float> values = new HashMap<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // The lambda reads size() before the new entry is added, so the first name gets 100,
            // the second 101, and so on. A repeated lookup returns its earlier location, and no
            // location is ever -1, GL's "not found".
            return locations.computeIfAbsent(name, n -> 100 + locations.size());
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            // put overwrites, so only the value from the latest glUniform1f call per location
            // survives for the assertions.
            values.put(location, x);
        }
    }

    private GPUImagePlanetFilter filter;

    @Before
    public void setUp() {
        // Both maps are static and outlive each test, so without clearing them, locations and
        // values from an earlier test could satisfy this test's assertions.
        RecordingGLES20.locations.clear();
        RecordingGLES20.values.clear();
        filter = new GPUImagePlanetFilter();
    }

    /** Drives the filter as GPUImage's renderer does on the GL thread. */
    private void initAndDraw() {
        filter.init();
        filter.onOutputSizeChanged(640, 480);
        draw();
    }

    private void draw() {
        // Program 1 and two 8-float direct buffers, zero-filled by allocateDirect.
        filter.onDraw(1, buffer(8), buffer(8));
    }

    private static FloatBuffer buffer(int floats) {
        // Four bytes per float, in native byte order.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private static float uniform(String name) {
        Integer location = RecordingGLES20.locations.get(name);
        // A name never looked up and a name looked up but never set both fail with a message,
        // instead of a NullPointerException when null is unboxed.
        if (location == null) {
            throw new AssertionError("uniform " + name + " was never looked up");
        }
        Float value = RecordingGLES20.values.get(location);
        if (value == null) {
            throw new AssertionError("nothing was sent to uniform " + name);
        }
        return value;
    }

    @Test
    public void initSendsEveryDefaultToItsUniform() {
        initAndDraw();

        // A delta of 0 demands exact float equality, so each default must arrive exactly.
        assertEquals(0f, uniform("orientation"), 0f);
        assertEquals(4000f, uniform("width"), 0f);
        assertEquals(4000f, uniform("height"), 0f);
        assertEquals(2.5f, uniform("zoom"), 0f);
        assertEquals(0f, uniform("rotate"), 0f);
        assertEquals(0.5f, uniform("blur"), 0f);
        assertEquals(0f, uniform("linear"), 0f);
        assertEquals(0f, uniform("fromTop"), 0f);
        assertEquals(0f, uniform("horizont"), 0f);
    }

    @Test
    public void eachSetterReachesItsOwnUniform() {
        initAndDraw();

        filter.setSize(new Point(640, 480));
        filter.setLinear(true);
        filter.setFromTop(true);
        filter.setHorizont(-0.3f);
        filter.setRotate(90f);
        filter.setBlur(0.2f);
        filter.setOrientation(2f);
        // The values are read back only after a further draw following the setters.
        draw();

        assertEquals(640f, uniform("width"), 0f);
        assertEquals(480f, uniform("height"), 0f);
        // Boolean settings are expected as 1f for true, and as 0f by default.
        assertEquals(1f, uniform("linear"), 0f);
        assertEquals(1f, uniform("fromTop"), 0f);
        assertEquals(-0.3f, uniform("horizont"), 0f);
        assertEquals(90f, uniform("rotate"), 0f);
        assertEquals(0.2f, uniform("blur"), 0f);
        assertEquals(2f, uniform("orientation"), 0f);
    }

    @Test
    public void zoomBelowMinimumIsSentAsMinimum() {
        initAndDraw();

        filter.setZoom(0.05f);
        draw();

        // Asking for 0.05 should send 0.1, so zoom values under that minimum are expected to be
        // raised to it.
        assertEquals(0.1f, uniform("zoom"), 0f);
    }

    @Test
    public void valueSetBeforeInitReachesTheProgram() {
        // These setters run before init(), yet the test expects 3 and 0.7 after the draw, not the
        // defaults 2.5 and 0.
        filter.setZoom(3f);
        filter.setHorizont(0.7f);

        initAndDraw();

        assertEquals(3f, uniform("zoom"), 0f);
        assertEquals(0.7f, uniform("horizont"), 0f);
    }
}
