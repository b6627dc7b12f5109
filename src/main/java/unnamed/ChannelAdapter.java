/*
 * Binds an ArrayList of Channel to item_channel rows showing name and IP, and turns each row's
 * buttons into in-process broadcasts instead of calling the list screen directly. getItemId
 * exposes the database id, so item clicks and the dbid extras of both broadcasts identify the row
 * the same way.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldario.activity.MainActivity;
import com.zaldario.activity.R;

import java.util.ArrayList;

/**
 * Rows of the channel list. A row's edit and delete buttons send the EDIT_CHANNEL and
 * DELETE_CHANNEL broadcasts that ChannelListFragment handles.
 */
public class ChannelAdapter extends BaseAdapter {

    private ArrayList<Channel> channels;
    private ChannelDao channelDao;
    private MainActivity mainActivity;

    public ChannelAdapter(ArrayList<Channel> channels, ChannelDao channelDao, MainActivity mainActivity) {
        this.channels = channels;
        this.channelDao = channelDao;
        this.mainActivity = mainActivity;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear only after the
     * next notifyDataSetChanged.
     */
    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    /**
     * Returns the row's _id rather than its position, so a click still names the right TB_CHANNEL
     * row after other rows are deleted.
     */
    @Override
    public long getItemId(int position) {
        return channels.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context comes from the list.
        final Context context = parent.getContext();
        // A recycled row is reused as it comes; only a new row is inflated, with attachToRoot
        // false because the list adds the view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        }
        final Channel channel = channels.get(position);

        ((TextView) convertView.findViewById(R.id.tv_name)).setText(channel.getName());
        ((TextView) convertView.findViewById(R.id.tv_ip)).setText(channel.getIp());

        // Listeners are set again on every bind, because a recycled row would otherwise still act
        // on the Channel it showed before.
        convertView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries every field, so the edit dialog can be prefilled without reading the
                // database again.
                Intent intent = new Intent("com.zaldario.EDIT_CHANNEL");
                intent.putExtra("dbid", channel.getId());
                intent.putExtra("ip", channel.getIp());
                intent.putExtra("vport", channel.getVideoPort());
                intent.putExtra("aport", channel.getAudioPort());
                intent.putExtra("name", channel.getName());
                intent.putExtra("snapshotPath", channel.getSnapshotPath());
                intent.putExtra("mode", channel.getMode());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id travels; the receiver decides whether to ask first and what to
                // delete.
                Intent intent = new Intent("com.zaldario.DELETE_CHANNEL");
                intent.putExtra("dbid", channel.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        return convertView;
    }
}
