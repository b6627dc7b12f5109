/*
 * Drives the channel list only through MainActivity's screens: the add button and dialog, the row
 * buttons and restarts. It then checks the rows, toasts, stored preferences and an upgraded old
 * database. Each test starts a fresh activity, and the inherited helpers idle the main looper
 * after every click, so each assertion sees finished work.
 */
package com.zaldario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.Channel;

public class ChannelsTest extends MainActivityCase {

    /**
     * getChildAt counts visible rows, which match adapter positions here because the list is
     * unscrolled and holds only a few rows.
     */
    private String rowText(int position, int id) {
        return ((TextView) channelList().getChildAt(position).findViewById(id)).getText().toString();
    }

    private void clickRow(int position, int id) {
        channelList().getChildAt(position).findViewById(id).performClick();
        idle();
    }

    @Test
    public void addTwoChannelsAndSeeBothRows() {
        startMain();
        addChannel("127.0.0.1", "1624", "1625", "Door");
        // Checked right after the first add, since the toast from the second add replaces it as
        // the latest.
        assertEquals("Channel created", ShadowToast.getTextOfLatestToast());
        addChannel("127.0.0.2", "1626", "1627", "Garden");

        assertEquals(2, channelList().getChildCount());
        assertEquals("Door", rowText(0, R.id.tv_name));
        assertEquals("Garden", rowText(1, R.id.tv_name));
        assertEquals("127.0.0.2", rowText(1, R.id.tv_ip));
    }

    @Test
    public void listShowsTheEmptyViewThenTheStoredChannelsAfterARestart() {
        startMain();
        // With no rows, the empty view shows and the list is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_noData).getVisibility());
        assertEquals(View.GONE, channelList().getVisibility());
        addChannel("127.0.0.1", "1624", "1625", "Door");

        // The restarted activity has no memory of the row, so it must come back from the database.
        restartMain();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_noData).getVisibility());
        assertEquals(1, channelList().getChildCount());
        assertEquals("Door", rowText(0, R.id.tv_name));
    }

    @Test
    public void editControlOpensThePrefilledDialogAndOkUpdatesTheRow() {
        startMain();
        addChannel("127.0.0.1", "1624", "1625", "Door");
        addChannel("127.0.0.2", "1626", "1627", "Garden");

        clickRow(1, R.id.btn_edit);
        // Row 1's values prove the dialog was filled from the tapped row and not from the first
        // one.
        assertEquals("Edit the channel", dialogText(R.id.dialogTitle));
        assertEquals("127.0.0.2", dialogText(R.id.et_ip_address));
        assertEquals("1627", dialogText(R.id.et_audio_port));
        type(R.id.et_name, "Gate");
        type(R.id.et_video_port, "1700");
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Channel updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Door", rowText(0, R.id.tv_name));
        assertEquals("Gate", rowText(1, R.id.tv_name));
        Channel edited = (Channel) channelList().getAdapter().getItem(1);
        assertEquals("1700", edited.getVideoPort());
        // No mode was chosen when adding, so the default 1 must survive the edit.
        assertEquals(1, edited.getMode());
    }

    @Test
    public void deleteControlAsksThenDeletesAndTheLastDeleteClearsTheOnAirChannel() {
        startMain();
        addChannel("127.0.0.1", "1624", "1625", "Door");
        addChannel("127.0.0.2", "1626", "1627", "Garden");
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the saved IP is in place before the first delete runs.
        context.getSharedPreferences("OnAirChannel", Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.2").commit();

        clickRow(0, R.id.btn_delete);
        assertEquals("Delete this channel?", dialogText(R.id.dialogTitle));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Channel deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, channelList().getChildCount());
        assertEquals("Garden", rowText(0, R.id.tv_name));
        // Deleting one of two channels left the on-air IP as written; after the last delete, the
        // file holds no ip at all.
        assertEquals("127.0.0.2", context.getSharedPreferences("OnAirChannel", Context.MODE_PRIVATE).getString("ip", ""));

        clickRow(0, R.id.btn_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_noData).getVisibility());
        assertEquals(View.GONE, channelList().getVisibility());
        assertFalse(context.getSharedPreferences("OnAirChannel", Context.MODE_PRIVATE).contains("ip"));
    }

    @Test
    public void createIsEnabledOnlyWhileIpAndBothPortsAreFilled() {
        startMain();
        // The audio port is blank and the name is left untouched, so Create starts disabled.
        fillNewChannel("127.0.0.1", "1624", "", null);
        Button create = latestDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(create.isEnabled());
        // Each type() fires the field's text listeners, so enablement is rechecked after every
        // change.
        type(R.id.et_audio_port, "1625");
        assertTrue(create.isEnabled());
        type(R.id.et_video_port, "");
        assertFalse(create.isEnabled());
        type(R.id.et_video_port, "1624");
        type(R.id.et_ip_address, "");
        assertFalse(create.isEnabled());
    }

    @Test
    public void blankNameFallsBackToTheDefaultName() {
        startMain();
        addChannel("127.0.0.1", "1624", "1625", null);
        assertEquals("My Channel", rowText(0, R.id.tv_name));
    }

    @Test
    public void versionOneDatabaseIsUpgradedWithItsRowsAndGainsMode() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds a version-1 file by hand with the same database name and table but no c_mode
        // column; setVersion(1) makes MainActivity open it as an old database.
        SQLiteDatabase db = context.openOrCreateDatabase("channel_list_db", 0, null);
        db.execSQL("CREATE TABLE TB_CHANNEL (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, c_ip TEXT NOT NULL,"
                + " c_vport TEXT NOT NULL, c_aport TEXT NOT NULL, c_name TEXT, c_snapshotpath TEXT)");
        db.execSQL("INSERT INTO TB_CHANNEL (c_ip, c_vport, c_aport, c_name) VALUES ('127.0.0.1', '1624', '1625', 'Old')");
        db.setVersion(1);
        db.close();

        startMain();
        // The old row survives the upgrade, and saving it through the edit dialog then reads back
        // mode 1.
        assertEquals("Old", rowText(0, R.id.tv_name));
        clickRow(0, R.id.btn_edit);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((Channel) channelList().getAdapter().getItem(0)).getMode());
    }
}
