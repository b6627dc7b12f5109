/*
 * Robolectric tests that check the connection screen and the camera screen through their views and
 * the intents passed between them. The first three tests run SplashActivity: its fields and
 * buttons exist, the button3 preset fills host and port, and Connect starts PiCameraActivity with
 * the two field texts as the "server" and "port" extras. The last test builds PiCameraActivity
 * from such an intent. It feeds a surface change to every registered holder callback and expects
 * Stop to finish the activity.
 */
package com.zaldario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Casts the view to EditText, so an id that names another widget throws ClassCastException and
     * a missing id throws NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsWithFieldsAndButtons() {
        // setupActivity drives the activity through create, start and resume, so the layout is
        // inflated before findViewById runs.
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        for (int id : new int[]{R.id.editTextIPAddress, R.id.editTextPortAddress, R.id.button1,
                R.id.button2, R.id.button3, R.id.buttonConnect}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void presetFillsHostAndPort() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        activity.findViewById(R.id.button3).performClick();
        assertEquals("192.168.0.100", text(activity, R.id.editTextIPAddress));
        assertEquals("5000", text(activity, R.id.editTextPortAddress));
    }

    @Test
    public void connectStartsPiCameraActivityWithTheTypedCamera() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Only the IP is typed below, so the expected port of 5000 must come from this preset or
        // from the field's default.
        splash.findViewById(R.id.button1).performClick();
        ((EditText) splash.findViewById(R.id.editTextIPAddress)).setText("127.0.0.1");
        splash.findViewById(R.id.buttonConnect).performClick();

        // This is null when no activity was started, and getComponent below then fails the test
        // with NullPointerException.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(PiCameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("127.0.0.1", intent.getStringExtra("server"));
        assertEquals("5000", intent.getStringExtra("port"));
    }

    @Test
    public void piCameraActivityPlaysTheCameraOnASurfaceChangeUntilStop() {
        Intent intent = new Intent().putExtra("server", "127.0.0.1").putExtra("port", "5000");
        // Passing the intent to buildActivity makes getIntent return these extras, and setup runs
        // the activity up to resume.
        PiCameraActivity camera = Robolectric.buildActivity(PiCameraActivity.class, intent).setup().get();
        assertEquals("127.0.0.1", text(camera, R.id.editTextIPAddress));
        // Native code has the pipelines, so Play, Pause and Stop are on.
        assertTrue(camera.findViewById(R.id.button_pause).isEnabled());
        assertTrue(camera.findViewById(R.id.button_play).isEnabled());
        assertTrue(camera.findViewById(R.id.button_stop).isEnabled());

        SurfaceView surface = camera.findViewById(R.id.surface_video);
        // The fake holder keeps the callbacks the activity registered, so the test can call them
        // directly without a real surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Native code receives the surface and plays; an unbound or failing call would throw.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Format 0 and a 640 by 480 size are passed to each callback.
            callback.surfaceChanged(holder, 0, 640, 480);
        }

        camera.findViewById(R.id.button_stop).performClick();
        // isFinishing is true only once Stop has led to finish().
        assertTrue(camera.isFinishing());
    }
}
