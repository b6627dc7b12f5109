/*
 * Exercises the On Air section end to end: a channel is added and its row tapped, then Play, Pause
 * and Stop are pressed while a real loopback ServerSocket on port 1820 plays the device. Private
 * fields of OnAirFragment are read and set by reflection, so renaming videoPipeline,
 * audioPipeline, audioState, videoState, observer or connection breaks these tests. Handshake and
 * play mode come from the "settings" preferences, which tests set before pressing Play.
 */
package com.zaldario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zaldario.fragment.OnAirFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.ChannelConnection;
import unnamed.ChannelListFragment;
import unnamed.SettingsStore;

public class OnAirTest extends MainActivityCase {

    @Before
    public void runTasksInPlace() {
        // The player's AsyncTasks run on the calling thread, so each click finishes before idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Adds a receiver channel at 127.0.0.1 and taps its row. */
    private OnAirFragment openOnAir() {
        startMain();
        addChannel("127.0.0.1", "1624", "1625", "Door");
        return tapFirstRow();
    }

    private OnAirFragment tapFirstRow() {
        ListView list = channelList();
        // Goes through the list's item click path with the adapter's id, the database _id, as a
        // real tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        idle();
        return (OnAirFragment) section();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tappingAReceiverChannelOpensOnAirWithItsPorts() {
        OnAirFragment onAir = openOnAir();
        assertEquals("Door", text(R.id.editTextIPAddress));
        // Receiver pipelines read over TCP from the channel's own video and audio ports.
        assertEquals("tcpclientsrc host=127.0.0.1 port=1624",
                ReflectionHelpers.getField(onAir, "videoPipeline").toString());
        assertEquals("tcpclientsrc host=127.0.0.1 port=1625",
                ReflectionHelpers.getField(onAir, "audioPipeline").toString());
        // Native init succeeded, so Play and Stop are on.
        assertTrue(activity.findViewById(R.id.button_play).isEnabled());
        assertTrue(activity.findViewById(R.id.button_stop).isEnabled());
        assertEquals("127.0.0.1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("OnAirChannel", Context.MODE_PRIVATE).getString("ip", ""));
    }

    @Test
    public void aBroadcastingChannelSendsToUdpSinks() {
        startMain();
        fillNewChannel("127.0.0.1", "1624", "1625", "Door");
        ((RadioGroup) latestDialog().findViewById(R.id.rg_mode)).check(R.id.rb_broadcasting);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        OnAirFragment onAir = tapFirstRow();
        // Broadcasting ignores the ports 1624 and 1625: video goes to 8989 and audio to 8988 at
        // the channel's IP. Video is matched only as a prefix, since more follows it.
        assertTrue(ReflectionHelpers.getField(onAir, "videoPipeline").toString()
                .startsWith("udpsink host=127.0.0.1 port=8989"));
        assertEquals("udpsink host=127.0.0.1 port=8988",
                ReflectionHelpers.getField(onAir, "audioPipeline").toString());
    }

    @Test
    public void playWithHandshakeSendsAskToTheDeviceThenPlaysAndPauseAndStopWork() throws Exception {
        openOnAir();
        // The socket must be listening before Play, since the handshake connects during the click.
        try (ServerSocket device = new ServerSocket(1820, 1, InetAddress.getByName("127.0.0.1"))) {
            click(R.id.button_play);
            try (Socket client = device.accept()) {
                InputStream in = client.getInputStream();
                // readAllBytes waits for end of stream, so this returns only after the player has
                // written ASK and closed its side.
                assertEquals("ASK", new String(in.readAllBytes(), "UTF-8"));
            }
        }
        // Playing: the play button stays off until the video pipeline leaves PLAYING.
        assertFalse(activity.findViewById(R.id.button_play).isEnabled());
        assertFalse(latestDialog().isShowing());

        click(R.id.button_pause);
        // Pausing makes Play available again; Stop then returns to the channel list.
        assertTrue(activity.findViewById(R.id.button_play).isEnabled());

        click(R.id.button_stop);
        assertTrue(section() instanceof ChannelListFragment);
    }

    @Test
    public void playAgainstAClosedPortShowsTheConnectionError() {
        openOnAir();
        // Nothing listens on 1820 in this test, so the handshake connection fails.
        click(R.id.button_play);
        assertEquals("Could not connect to the channel.", dialogText(R.id.dialogTitle));
        assertTrue(activity.findViewById(R.id.button_play).isEnabled());
    }

    @Test
    public void playWithHandshakeOffPlaysTheStoredModeWithoutConnecting() {
        OnAirFragment onAir = openOnAir();
        // Handshake 0 skips the socket, and playmode 1 is the value the Settings dialog stores for
        // Audio.
        SettingsStore.putInt(activity, "settings", "handshake", 0);
        SettingsStore.putInt(activity, "settings", "playmode", 1);
        click(R.id.button_play);
        assertFalse(latestDialog().isShowing());
        assertEquals(4, (int) ReflectionHelpers.getField(onAir, "audioState"));
        assertEquals(1, (int) ReflectionHelpers.getField(onAir, "videoState"));

        // Stop before the video plays still finalizes the pipelines, so the audio stops too.
        click(R.id.button_stop);
        assertEquals(1, (int) ReflectionHelpers.getField(onAir, "audioState"));
    }

    @Test
    public void afterTheScreenWentOffAndOnPlayStillPlays() {
        OnAirFragment onAir = openOnAir();
        SettingsStore.putInt(activity, "settings", "handshake", 0);
        // Replays what a screen-off does: the broadcast, the surface going away, then pause and
        // resume.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        SurfaceView surface = activity.findViewById(R.id.surface_video);
        onAir.surfaceDestroyed(surface.getHolder());
        controller.pause().resume();
        idle();
        click(R.id.button_play);
        assertEquals(4, (int) ReflectionHelpers.getField(onAir, "videoState"));
    }

    @Test
    public void aPipelineErrorReportedFromTheNativeThreadShowsTheConnectionError() throws Exception {
        OnAirFragment onAir = openOnAir();
        // setGStreamerState is called off the main thread, as native code would call it; join and
        // then idle let the UI work it posted run before the check.
        Thread nativeThread = new Thread(() -> ReflectionHelpers.callInstanceMethod(onAir,
                "setGStreamerState", ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 5)));
        nativeThread.start();
        nativeThread.join();
        idle();
        assertEquals("Could not connect to the channel.", dialogText(R.id.dialogTitle));
    }

    @Test
    public void anAnswerThatComesAfterTheReadTimeoutStillReachesThePlayer() throws Exception {
        OnAirFragment onAir = openOnAir();
        try (ServerSocket device = new ServerSocket(1820, 1, InetAddress.getByName("127.0.0.1"))) {
            // A separate connection to the same device, wired to the fragment's own observer,
            // whose last argument of 100 is shorter than the 300 ms sleep below.
            ChannelConnection connection = new ChannelConnection(
                    ReflectionHelpers.getField(onAir, "observer"), "127.0.0.1", 1820, 100);
            // Placed in the fragment's connection field, so the player acts on this connection
            // when the answer arrives.
            ReflectionHelpers.setField(onAir, "connection", connection);
            assertTrue(connection.connect());
            try (Socket client = device.accept()) {
                Thread.sleep(300);
                client.getOutputStream().write("OK".getBytes("UTF-8"));
                // The player closes the connection on any answer, so the device reads its end.
                client.setSoTimeout(2000);
                // A result of -1 is end of stream, so the late answer was still handled and the
                // player closed the socket; the 2 s timeout turns a hang into a failure.
                assertEquals(-1, client.getInputStream().read());
            }
        }
    }

    @Test
    public void onAirFromTheDrawerIsRefusedWithoutAChannelAndOpensTheStoredOneAfterARestart() {
        startMain();
        select(R.id.nav_onair);
        // With no channel stored, the drawer item shows this message and the list stays in place.
        assertEquals("Add a channel first, then put it on air.", dialogText(R.id.dialogTitle));
        assertTrue(section() instanceof ChannelListFragment);
        // Destroyed before openOnAir starts a second activity, so the first one's shared database
        // is closed first.
        destroyMain();

        openOnAir();
        restartMain();
        select(R.id.nav_onair);
        assertTrue(section() instanceof OnAirFragment);
        assertEquals("Door", text(R.id.editTextIPAddress));
    }

    @Test
    public void theOnAirChannelSetFromTheListOutlivesARecreatedActivity() {
        startMain();
        addChannel("127.0.0.1", "1624", "1625", "Door");
        // As a tapped row does, before its On Air section starts.
        activity.saveOnAirChannel("127.0.0.1", "1624", "1625", "Door", 1);
        // recreate() replaces the activity, so the channel must come back from preferences.
        activity = controller.recreate().get();
        idle();
        select(R.id.nav_onair);
        assertTrue(section() instanceof OnAirFragment);
        assertEquals("Door", text(R.id.editTextIPAddress));
    }
}
