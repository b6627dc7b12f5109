/*
 * Covers MainActivity's shell: the first section shown, the drawer's Settings, About and Feedback
 * items, and back handling. Settings are checked both on screen and in the "settings" preferences
 * file.
 */
package com.zaldario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Test;

import java.time.Duration;

import unnamed.ChannelListFragment;
import unnamed.SettingsFragment;
import unnamed.SettingsStore;

public class MainActivityTest extends MainActivityCase {

    @Test
    public void startsWithChannelsAndHeader() throws Exception {
        startMain();
        assertTrue(section() instanceof ChannelListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The second menu item carries an action view once the drawer is built.
        assertNotNull(nav.getMenu().getItem(1).getActionView());
        // Glide loads the profile image on its own threads.
        ImageView profile = activity.findViewById(R.id.img_profile);
        // Up to 100 rounds of 20 ms, about two seconds, for Glide to deliver the drawable and the
        // looper to apply it.
        for (int i = 0; i < 100 && profile.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(profile.getDrawable());
    }

    @Test
    public void playModeChosenInTheDialogIsStoredAndShown() {
        startMain();
        select(R.id.nav_settings);
        assertTrue(section() instanceof SettingsFragment);
        assertEquals("Audio and video", text(R.id.tv_menu_01_result));

        // The row ignores clicks within a second of the last one, which starts at boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.ll_option_playmode).performClick();
        idle();
        ((RadioGroup) latestDialog().findViewById(R.id.rg_playmode)).check(R.id.rb_playmode_audio);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Audio", text(R.id.tv_menu_01_result));
        // The default 3 passed here differs from the expected 1, so the assertion proves that a
        // value was written.
        assertEquals(1, SettingsStore.getInt(activity, "settings", "playmode", 3));
    }

    @Test
    public void handshakeRowFlipsTheSwitchAndTheStoredValue() {
        startMain();
        select(R.id.nav_settings);
        SwitchCompat handshake = activity.findViewById(R.id.sc_handshake);
        assertTrue(handshake.isChecked());

        // Tapping the whole row toggles the switch, not only a tap on the switch itself.
        activity.findViewById(R.id.ll_option_handshake).performClick();
        assertFalse(handshake.isChecked());
        assertEquals("Off", text(R.id.tv_menu_02_result));
        // Each read uses the opposite of the expected value as its default, so only a stored value
        // can pass.
        assertEquals(0, SettingsStore.getInt(activity, "settings", "handshake", 1));

        handshake.performClick();
        assertEquals("On", text(R.id.tv_menu_02_result));
        assertEquals(1, SettingsStore.getInt(activity, "settings", "handshake", 0));
    }

    @Test
    public void aboutOpensAboutActivity() {
        startMain();
        select(R.id.nav_about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started intent without launching AboutActivity, so only its
        // target is checked.
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void feedbackStartsAMailWithTheVersion() {
        startMain();
        select(R.id.nav_send_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App version: 1.0\n"));
    }

    @Test
    public void backClosesTheDrawerThenReturnsToChannelsThenLeaves() {
        startMain();
        select(R.id.nav_settings);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(Gravity.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        activity.onBackPressed();
        // Robolectric draws no frames, so the drawer's slide is stepped here as each frame would.
        for (int i = 0; i < 20 && drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The first back only closed the drawer and left the section as it was.
        assertTrue(section() instanceof SettingsFragment);

        activity.onBackPressed();
        idle();
        assertTrue(section() instanceof ChannelListFragment);
        // The second back returns to the channel list instead of leaving; only the third back
        // finishes the activity.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
