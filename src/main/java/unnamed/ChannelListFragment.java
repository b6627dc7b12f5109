/*
 * Shows the stored channels in a list, or an empty-state layout when there are none, and reacts to
 * local broadcasts that announce a created channel or ask for a delete or an edit. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so it lives as long as the view.
 * The delete and edit actions open dialogs, write through ChannelDao and then call
 * refreshChannelList to reload from the database. Tapping a row stores that channel as the on-air
 * channel in MainActivity and switches to that section.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.activity.MainActivity;
import com.zaldario.activity.R;

import java.util.ArrayList;

public class ChannelListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    private String tag = getClass().getSimpleName();
    /**
     * A single receiver object, so the exact instance registered in onCreateView can be
     * unregistered in onDestroyView.
     */
    private final BroadcastReceiver channelReceiver = new ChannelReceiver();

    /**
     * Created in onCreateView and shared with the adapter and with the receiver's dialogs.
     */
    private ChannelDao channelDao;
    private ListView listView;
    private LinearLayout emptyView;
    /**
     * Stays null while the list has never had entries; it is created on the first non-empty load.
     */
    private ChannelAdapter adapter;
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, and both params stay null without them.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        channelDao = new ChannelDao(getActivity());
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        // These three actions are the only ones ChannelReceiver.onReceive handles.
        IntentFilter filter =  new IntentFilter();
        filter.addAction("com.zaldario.CREATED_CHANNEL");
        filter.addAction("com.zaldario.DELETE_CHANNEL");
        filter.addAction("com.zaldario.EDIT_CHANNEL");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(channelReceiver, filter);

        emptyView = (LinearLayout) view.findViewById(R.id.ll_noData);
        listView = (ListView) view.findViewById(R.id.lv_channel);
        listView.setOnItemClickListener(this);

        // The cast relies on getChannels returning an ArrayList.
        ArrayList<Channel> channelList = (ArrayList) channelDao.getChannels();

        // With no channels, the placeholder is shown and the adapter is left null until
        // refreshChannelList finds entries.
        if(channelList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new ChannelAdapter(channelList, channelDao, mainActivity);
            listView.setAdapter(adapter);
        }

        return view;
    }


    /**
     * LocalBroadcastManager delivers on the main thread, so this can build dialogs and touch views
     * directly.
     */
    private class ChannelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // The channel is already written elsewhere; this only reloads the list and shows a
            // toast.
            if(action != null && action.equals("com.zaldario.CREATED_CHANNEL")) {
                Log.d(tag, "CREATED_CHANNEL");
                refreshChannelList();
               Toast.makeText(mainActivity, R.string.toast_created_channel, Toast.LENGTH_SHORT).show();

            } else if (action != null && action.equals("com.zaldario.DELETE_CHANNEL")) {
                // Defaults to 0 when the broadcast carries no "dbid". The value is final so the
                // dialog's click handler can use it later.
                final int dbId = intent.getIntExtra("dbid", 0);
                View dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_confirm_delete, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setView(dialogView);
                builder.setCancelable(true)
                        .setPositiveButton(mainActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(tag, "DELETE_CHANNEL:" + dbId);
                                // The row is deleted only after the user confirms, then the list
                                // is reloaded from the database.
                                channelDao.deleteChannel(dbId);

                                refreshChannelList();

                                // The database is queried again after the delete. When the last
                                // channel has been removed, all values in SettingsStore are
                                // cleared.
                                if(channelDao.getChannels().isEmpty()) {
                                    SettingsStore.clear(getActivity().getApplicationContext());
                                }
                                Toast.makeText(mainActivity, R.string.toast_deleted_channel, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(mainActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();

            } else if(action != null && action.equals("com.zaldario.EDIT_CHANNEL")) {
                // The extras from the broadcast prefill the edit dialog fields below.
                final int dbId = intent.getIntExtra("dbid", 0);
                final String ip = intent.getStringExtra("ip");
                final String vport = intent.getStringExtra("vport");
                final String aport = intent.getStringExtra("aport");
                final String name = intent.getStringExtra("name");
                final String snapshotPath = intent.getStringExtra("snapshotPath");
                // With no "mode" extra the default is 2, which preselects the broadcasting button.
                final int mode = intent.getIntExtra("mode", 2);

                View dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_add_channel, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setView(dialogView);

                TextView titleView = (TextView) dialogView.findViewById(R.id.dialogTitle);
                titleView.setText(R.string.dialog_title_update_channel);

                final EditText ipText = (EditText) dialogView.findViewById(R.id.et_ip_address);
                final EditText videoPortText = (EditText) dialogView.findViewById(R.id.et_video_port);
                final EditText audioPortText = (EditText) dialogView.findViewById(R.id.et_audio_port);
                final EditText nameText = (EditText) dialogView.findViewById(R.id.et_name);
                final RadioGroup modeGroup = (RadioGroup) dialogView.findViewById(R.id.rg_mode);

                ipText.setText(ip);
                videoPortText.setText(vport);
                audioPortText.setText(aport);
                nameText.setText(name);

                // 2 selects broadcasting; every other value, including 0 and 1, selects receiver.
                if(mode == 2) {
                    modeGroup.check(R.id.rb_broadcasting);
                } else {
                    modeGroup.check(R.id.rb_receiver);
                }

                builder.setCancelable(true)
                        .setPositiveButton(mainActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The mode is read back from the radio group: broadcasting gives 2
                                // and anything else gives 1. So a channel stored with 0 is saved
                                // as 1 after editing.
                                int checkedId = modeGroup.getCheckedRadioButtonId();
                                int mode;

                                if(checkedId == R.id.rb_broadcasting)
                                    mode = 2;
                                else
                                    mode = 1;

                                // A blank name is replaced with the default name string instead of
                                // being saved empty.
                                String name = TextUtils.isEmpty(nameText.getText())
                                        ? getResources().getString(R.string.dialog_my_channel)
                                        : nameText.getText().toString();

                                // snapshotPath is carried over from the broadcast unchanged, since
                                // the dialog has no field for it.
                                Channel channel =
                                        new Channel( ipText.getText().toString(),
                                                videoPortText.getText().toString(),
                                                audioPortText.getText().toString(),
                                                name, snapshotPath, mode);
                                // Setting the original id makes updateChannel change the existing
                                // row instead of adding one.
                                channel.setId(dbId);

                                channelDao.updateChannel(channel);

                                refreshChannelList();

                                Toast.makeText(mainActivity, R.string.toast_updated_channel, Toast.LENGTH_SHORT).show();

                            }
                        })
                        .setNegativeButton(mainActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();

            }

        }

        /**
         * Reloads every channel from the database. If there are any, the list is shown, and the
         * adapter is created the first time, for example after the first channel is added to an
         * empty list; otherwise the new list is handed to the existing adapter. If there are none,
         * the placeholder is shown and the adapter is kept.
         */
        private void refreshChannelList() {
            ArrayList<Channel> channelList = (ArrayList) channelDao.getChannels();

            if (!channelList.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                if(adapter == null) {
                    adapter = new ChannelAdapter(channelList, channelDao, mainActivity);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    adapter.setChannels(channelList);
                }

            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.d(tag, "onItemClick():" + position);

        // Rows can only be clicked while the list is visible, which happens only after an adapter
        // has been set.
        Channel itemOfPosition = (Channel) adapter.getItem(position);

        String ip = itemOfPosition.getIp();
        String vport = itemOfPosition.getVideoPort();
        String aport = itemOfPosition.getAudioPort();
        String name = itemOfPosition.getName();
        int mode = itemOfPosition.getMode();

        // A stored mode of 0 is passed on as 1; 1 and 2 pass through unchanged.
        if(mode == 0)
            mode = 1;

        // The section and the on-air channel are stored before showFragment, which then shows
        // them.
        mainActivity.setCurrentSection(1, "onair");
        mainActivity.saveOnAirChannel(ip, vport, aport, name, mode);
        mainActivity.showFragment();


    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so no receiver is left pointing at a destroyed
        // view.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(channelReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, after onAttach first set it; the receiver's dialogs and
        // toasts and the item clicks all use mainActivity.
        mainActivity = (MainActivity)getActivity();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name);

        Log.d(tag, "onResume()");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreateView, which hands it to the adapter and registers the receiver.
        mainActivity = (MainActivity) activity;
    }


    @Override
    public void onDetach() {

        super.onDetach();
    }


}
