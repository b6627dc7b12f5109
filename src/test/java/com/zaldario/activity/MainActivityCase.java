/*
 * Base for the activity tests: startMain builds a real MainActivity through Robolectric, and the
 * static helpers reach into whatever dialog was shown last, type into its fields and press its
 * buttons. Every action that posts work ends with idle(), so the next assertion sees its effect.
 * Across restarts, only what reached the database and preferences carries over.
 */
package com.zaldario.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts MainActivity as Android does and destroys it after each test, which closes the shared
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityCase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity startMain() {
        // setup() runs create, start, postCreate and resume and makes the view visible, the order
        // a real launch uses.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    @After
    public void destroyMain() {
        // restartMain, or a test itself, may already have destroyed the activity, so the teardown
        // runs only once.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        // Runs everything queued on the paused main looper, including work posted by click
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickDialog(int which) {
        // performClick runs the listener even on a disabled button, so this check keeps tests to
        // clicks a user could make.
        assertTrue(latestDialog().getButton(which).isEnabled());
        latestDialog().getButton(which).performClick();
        idle();
    }

    /** The text of a view on screen. */
    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in the latest dialog. */
    protected static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's TextWatchers as typing would, but does not idle.
     */
    protected static void type(int id, String text) {
        ((EditText) latestDialog().findViewById(id)).setText(text);
    }

    /** Opens the add-channel dialog with the add button and fills it; a null name is left blank. */
    protected void fillNewChannel(String ip, String videoPort, String audioPort, String name) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        type(R.id.et_ip_address, ip);
        type(R.id.et_video_port, videoPort);
        type(R.id.et_audio_port, audioPort);
        if (name != null) {
            type(R.id.et_name, name);
        }
    }

    protected void addChannel(String ip, String videoPort, String audioPort, String name) {
        fillNewChannel(ip, videoPort, audioPort, name);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks a drawer item as a tap on it does. */
    protected void select(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // With flag 0, the menu's normal selection callback runs, as it does for a tap.
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The fragment shown in the frame. */
    protected Fragment section() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected ListView channelList() {
        return activity.findViewById(R.id.lv_channel);
    }

    protected void restartMain() {
        // The new activity gets nothing from the old one in memory.
        destroyMain();
        startMain();
    }
}
