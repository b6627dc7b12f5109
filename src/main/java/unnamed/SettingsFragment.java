/*
 * Settings screen for two integers stored under "settings": playmode (3 both, 1 audio, 2 video,
 * default 3) and handshake (1 on, 0 off, default 1). onViewCreated wires the click handlers, finds
 * the views, loads the stored values and then refreshes the views. Every change is written to
 * SettingsStore at once. Play mode is picked in a radio dialog, while handshake is toggled by its
 * row or its switch, and both paths go through setHandshake.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldario.activity.R;

public class SettingsFragment extends BaseFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    private String tag = getClass().getSimpleName();

    private SwitchCompat handshakeSwitch;
    private TextView playModeText, handshakeText;

    /**
     * In-memory copies of the stored values, kept in step by setHandshake and by the play mode
     * dialog's OK handler.
     */
    private int playMode, handshake;

    /**
     * Uptime in milliseconds of the last accepted play mode click. Starting at 0 lets the first
     * click through.
     */
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.settings_list_option, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ll_option_playmode).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ignore clicks within one second of the last one
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        Log.d(tag, "Pressed menu:" + v);

                        showPlayModeDialog();
                    }
                }
        );
        view.findViewById(R.id.ll_option_handshake).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles from the current value: 0 turns handshake on and 1 turns it off.
                        // Any other value changes nothing. The setChecked that follows can fire
                        // the switch listener, which stores the same value again.
                        if (handshake == 0) {
                            setHandshake(true);
                            handshakeSwitch.setChecked(true);
                        } else if(handshake == 1) {
                            setHandshake(false);
                            handshakeSwitch.setChecked(false);
                        }

                    }
                }
        );

        playModeText = (TextView) view.findViewById(R.id.tv_menu_01_result);
        handshakeText = (TextView) view.findViewById(R.id.tv_menu_02_result);
        handshakeSwitch = (SwitchCompat) view.findViewById(R.id.sc_handshake);
        // Attached before refreshViews runs, so the setChecked there can call setHandshake and
        // store the just-loaded value again.
        handshakeSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setHandshake(isChecked);
                    }
                }
        );

        // Loading must come first, because refreshViews reads playMode and handshake.
        loadSettings();
        refreshViews();
    }

    /**
     * Updates the label, the field and the stored value together: true stores 1, false stores 0.
     */
    private void setHandshake(boolean isOn) {
        int value;
        if (isOn) {
            handshakeText.setText(R.string.option_on);
            value = 1;
        } else {
            handshakeText.setText(R.string.option_off);
            value = 0;
        }

        handshake = value;
        SettingsStore.putInt(getActivity(), "settings", "handshake", value);
    }

    private void loadSettings() {
        // When nothing is stored yet, play mode defaults to 3 and handshake to 1.
        playMode = SettingsStore.getInt(getActivity(), "settings", "playmode", 3);
        handshake = SettingsStore.getInt(getActivity(), "settings", "handshake", 1);

    }

    private void refreshViews() {
        // A playMode other than 1, 2 or 3, or a handshake other than 0 or 1, leaves the matching
        // views as they are.
        if (playMode == 3) {
            playModeText.setText(R.string.radiobutton_palymode_both);
        } else if (playMode == 1) {
            playModeText.setText(R.string.radiobutton_palymode_audio);
        } else if (playMode == 2){
            playModeText.setText(R.string.radiobutton_palymode_video);
        }

        if (handshake == 0) {
            handshakeText.setText(R.string.option_off);
            handshakeSwitch.setChecked(false);
        } else if (handshake == 1){
            handshakeText.setText(R.string.option_on);
            handshakeSwitch.setChecked(true);
        }
    }

    private void showPlayModeDialog() {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_playmode, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        final RadioGroup playModeGroup = (RadioGroup) dialogView.findViewById(R.id.rg_playmode);
        // Falls back to the "both" button when playMode holds an unexpected value.
        int checkedId = R.id.rb_playmode_both;

        if(playMode == 3) {
            checkedId = R.id.rb_playmode_both;
        } else if (playMode == 1) {
            checkedId = R.id.rb_playmode_audio;
        } else if (playMode == 2) {
            checkedId = R.id.rb_playmode_video;
        }
        playModeGroup.check(checkedId);

        builder.setCancelable(true)
                .setPositiveButton(getActivity().getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If no button is checked, the id is -1 and nothing is stored, but the
                        // views are still refreshed.
                        int checkedId = playModeGroup.getCheckedRadioButtonId();

                        if(checkedId == R.id.rb_playmode_both) {
                            SettingsStore.putInt(getActivity(), "settings", "playmode", 3);
                            playMode = 3;

                        } else if(checkedId == R.id.rb_playmode_audio) {
                            SettingsStore.putInt(getActivity(), "settings", "playmode", 1);
                            playMode = 1;

                        } else if(checkedId == R.id.rb_playmode_video) {
                            SettingsStore.putInt(getActivity(), "settings", "playmode", 2);
                            playMode = 2;
                        }

                        refreshViews();
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
