/*
 * Maps Channel objects to and from TB_CHANNEL rows. toValues builds the column set for both insert
 * and update, getChannels reads rows back by column position, and every call goes through the one
 * helper that getInstance returns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes TB_CHANNEL through the shared ChannelDatabaseHelper.
 */
public class ChannelDao {

    private static final String TABLE = "TB_CHANNEL";

    private ChannelDatabaseHelper helper;

    public ChannelDao(Context context) {
        helper = ChannelDatabaseHelper.getInstance(context);
    }

    public long insert(Channel channel) {
        return helper.insert(TABLE, toValues(channel));
    }

    /**
     * Every row in _id order, as an ArrayList.
     */
    public List<Channel> getChannels() {
        ArrayList<Channel> channels = new ArrayList<>();
        // Columns are read by index, so the order in this SELECT must match the getString and
        // getInt calls below; index 0 is _id.
        Cursor cursor = helper.query("SELECT _id, c_ip, c_vport, c_aport, c_name, c_snapshotpath, c_mode"
                + " FROM " + TABLE + " ORDER BY _id");
        try {
            while (cursor.moveToNext()) {
                Channel channel = new Channel(cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6));
                channel.setId(cursor.getInt(0));
                channels.add(channel);
            }
        } finally {
            // Closed in finally so the cursor is released even when a column read throws; an empty
            // table just yields an empty list.
            cursor.close();
        }
        return channels;
    }

    public int updateChannel(Channel channel) {
        // The row is chosen by channel.getId(); the id itself is not among the written values.
        return helper.update(TABLE, toValues(channel), channel.getId());
    }

    public int deleteChannel(int id) {
        return helper.delete(TABLE, id);
    }

    /**
     * Closes the shared helper, not just this DAO.
     */
    public void close() {
        helper.close();
    }

    private ContentValues toValues(Channel channel) {
        ContentValues values = new ContentValues();
        values.put("c_ip", channel.getIp());
        values.put("c_vport", channel.getVideoPort());
        values.put("c_aport", channel.getAudioPort());
        values.put("c_name", channel.getName());
        values.put("c_snapshotpath", channel.getSnapshotPath());
        values.put("c_mode", channel.getMode());
        return values;
    }
}
