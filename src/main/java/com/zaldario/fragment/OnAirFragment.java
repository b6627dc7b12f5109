/*
 * Runs a player screen that plays audio and video in two GStreamer pipelines, driven through
 * native methods. onCreate turns the channel arguments into pipeline description strings:
 * tcpclientsrc for mode 1 and udpsink for mode 2. onResume hands these strings to nativeInit, and
 * native code then calls back setGStreamerState, onGStreamerInitialized and onMediaSizeChanged,
 * often from its own thread, so UI work is posted to the UI thread. Play, pause and finalize run
 * as commands 1, 2 and 4 on StreamerControlTask, which shows a ProgressFragment overlay while
 * busy. The shared flags playing, screenOff, backPressed and finalizing decide whether the
 * pipelines are initialized again or finalized once.
 */
package com.zaldario.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zaldario.activity.GStreamerSurfaceView;
import com.zaldario.activity.MainActivity;
import com.zaldario.activity.R;

import java.util.Observable;
import java.util.Observer;

import org.freedesktop.gstreamer.GStreamer;

import com.google.android.gms.ads.AdRequest;
import android.support.v7.app.AlertDialog;
import unnamed.ChannelConnection;
import unnamed.BaseFragment;
import com.google.android.gms.ads.MobileAds;
import unnamed.ProgressFragment;
import unnamed.SettingsStore;

public class OnAirFragment extends BaseFragment implements SurfaceHolder.Callback {
    private String tag = getClass().getSimpleName();
    /**
     * Builds both pipelines from the description strings; channelMode is passed through unchanged.
     */
    private native void nativeInit(String videoPipeline, String audioPipeline, int mode);
    private native void nativeFinalize();
    private static native boolean nativeClassInit();
    private native void nativeSetUri(String uri);
    private native void nativePlay(int mode);
    private native void nativePause();
    private native void nativeReady();
    private native void nativeSurfaceInit(Object surface);
    private native void nativeSurfaceFinalize();
    /**
     * Created on the first play with handshake enabled, then reused: each play reconnects it and
     * disconnects it afterwards.
     */
    ChannelConnection connection;
    /**
     * The Java code here only restores and saves duration and position; nothing else assigns them.
     */
    private int duration;
    private int position;
    /**
     * Desired play state, set by the play and pause buttons and cleared on state 5;
     * onGStreamerInitialized uses it to restart playback after init.
     */
    private boolean playing;
    /**
     * Set by the screen-off receiver and consumed by the next onResume, which then skips
     * nativeInit once.
     */
    private boolean screenOff;
    /**
     * Set when the user leaves through stop or back; it suppresses error dialogs and keeps
     * surfaceDestroyed from finalizing, which leaves finalizing to onDestroy.
     */
    private boolean backPressed;
    /**
     * Guards against finalizing the native pipelines twice, since both surfaceDestroyed and
     * onDestroy can do it; onResume clears it.
     */
    private boolean finalizing;
    private View rootView;
    private AdView adView;
    private Context appContext;
    ImageView playButton;

    /**
     * These fields are static, so onCreate's argument values also become the ports of any later
     * instance that has no arguments.
     */
    private static String videoPort = "1624";
    private static String audioPort = "1625";
    /**
     * Mode 2 always sends to these fixed ports; the vport and aport arguments apply only to mode
     * 1.
     */
    private static String udpAudioPort = "8988";
    private static String udpVideoPort = "8989";
    /**
     * Default target, replaced by the "ip" argument in onCreate; it is also the handshake host.
     */
    private String ipAddress = "192.168.219.135"; //ip
    private String channelName = "My Channel";
    /**
     * 1 selects TCP sources, 2 selects UDP sinks; with any other value both pipeline strings stay
     * empty.
     */
    private int channelMode;
    private EditText ipAddressField;
    /**
     * Last state reported by native code for each pipeline; both start at 1, and 5 is handled as
     * an error throughout this class.
     */
    private int audioState, videoState;
    /**
     * Progress overlay shared by onResume, onDestroy and every StreamerControlTask; isInProgress
     * tracks whether it is currently added.
     */
    private ProgressFragment controlFragment;
    private MainActivity mainActivity;
    PlayerObserver observer;

    /**
     * Filled once in onCreate and read by every onResume, so resuming reuses the same pipeline
     * text.
     */
    private StringBuilder videoPipeline;
    private StringBuilder audioPipeline;

    private long native_custom_data_a;
    private long native_custom_data_v;

    static {
        // Both libraries must be loaded before nativeClassInit, because native methods can only be
        // bound after their library is loaded.
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("tutorial-4");
        nativeClassInit();
    }

    /**
     * The bundle keys written here are the ones onCreate reads back; the ports are kept as strings
     * because they are appended straight into the pipeline text.
     */
    public static OnAirFragment newInstance(String ip, String vport, String aport, String channelName, int channelMode) {
        OnAirFragment fragment = new OnAirFragment();
        Bundle args = new Bundle();
        args.putString("ip", ip);
        args.putString("vport", vport);
        args.putString("aport", aport);
        args.putString("channel_name", channelName);
        args.putInt("channel_mode", channelMode);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Only playing, position and duration survive recreation; the channel itself comes back
        // from the fragment arguments.
        Log.d(tag, "Saving state, playing:" + playing+" position:"+position+" duration: " + duration);
        outState.putBoolean("playing",this.playing );
        outState.putInt("position",this.position);
        outState.putInt("duration", this.duration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept because it outlives the activity, which matters for the
        // toast shown on a failed init and for the settings calls.
        appContext = getActivity().getApplicationContext();
        observer = new PlayerObserver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered on every create and unregistered in onDestroy, so the two calls stay paired.
        getActivity().registerReceiver(screenOffReceiver, intentFilter);
        if (getArguments() != null) {
            ipAddress = getArguments().getString("ip");
            videoPort = getArguments().getString("vport");
            audioPort = getArguments().getString("aport");
            channelName = getArguments().getString("channel_name");
            channelMode = getArguments().getInt("channel_mode");
            // Persists the channel each time the fragment is created with arguments.
            SettingsStore.saveChannel(appContext, ipAddress, videoPort, audioPort, channelName, channelMode);
        }
        try {
            GStreamer.init(appContext);
        } catch (Exception e) {
            Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            // If setup fails, the rest of onCreate is skipped, which leaves the pipeline builders
            // unset; the error state keeps onResume from handing them to nativeInit.
            videoState = 5;
            this.popBackStack();
            return;
        }

        // Both states start at 1, so the play button's videoState != 4 check passes and onResume
        // does not treat the fragment as failed.
        audioState = 1;
        videoState = 1;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lifts every StrictMode thread check for the calling thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        this.videoPipeline = new StringBuilder();
        this.audioPipeline = new StringBuilder();
        // For example, mode 1 with host H and ports 1624 and 1625 gives "tcpclientsrc host=H
        // port=1624" for video and "... port=1625" for audio.
        if(channelMode == 1){
            setTcpSource(ipAddress,OnAirFragment.videoPort,OnAirFragment.audioPort);
        }else if(channelMode == 2){
            setUdpSink(ipAddress,OnAirFragment.udpVideoPort,OnAirFragment.udpAudioPort);
        }

        if (savedInstanceState != null) {
            // A restored playing of true makes onGStreamerInitialized issue play again as soon as
            // the new pipelines are ready.
            playing = savedInstanceState.getBoolean("playing");
            position = savedInstanceState.getInt("position");
            duration = savedInstanceState.getInt("duration");
            Log.i (tag, "Activity created with saved state:");
        } else {
            playing = false;
            duration = position = 0;
            Log.i (tag, "Activity created with no saved state:");
        }

        // Keeps the display on while the player is shown; the flag is set on the activity window,
        // not on this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(getActivity().getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
    }

    /**
     * Appends rather than replaces, so it relies on being called once on freshly created builders.
     */
    private void setTcpSource(String host, String videoPort, String audioPort){
        videoPipeline.append("tcpclientsrc host=").append(host).append(" port=").append(videoPort);
        audioPipeline.append("tcpclientsrc host=").append(host).append(" port=").append(audioPort);
    }

    /**
     * Appends the sink element and its options to each builder; like setTcpSource, it assumes
     * fresh builders.
     */
    private void setUdpSink(String host, String videoPort, String audioPort){
        videoPipeline.append("udpsink host=").append(host).append(" port=").append(videoPort).append(" sync=false");
        audioPipeline.append("udpsink host=").append(host).append(" port=").append(audioPort);
        videoPipeline.append(" sync=false");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the channel name field and the action bar to give the video more room;
        // other orientations change nothing.
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d(tag, "onConfigurationChanged:ORIENTATION_PORTRAIT");
                ipAddressField.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d(tag, "onConfigurationChanged:ORIENTATION_LANDSCAPE");
                ipAddressField.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only ACTION_SCREEN_OFF is handled; the filter registered in onCreate is for that action
     * alone.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i (tag, "ACTION_SCREEN_OFF");
                // This makes the next onResume skip nativeInit, so turning the screen off and on
                // does not re-create the pipelines, unless surfaceDestroyed has finalized them.
                screenOff = !finalizing;
                // Re-enables play after the screen goes off, so the user can start playback again
                // on return.
                playButton.setEnabled(true);
            }
        }
    };

    /**
     * Synchronized on the fragment, so concurrent callers set backPressed and request navigation
     * one at a time.
     */
    synchronized public void popBackStack() {
        Log.d(tag, "Press popBackStack.....");
        backPressed = true;
        // getActivity(), as mainActivity is still null when onCreate gives up.
        ((MainActivity) getActivity()).onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.main, container, false);

        // Gets the ad view defined in layout/main.xml.
        this.adView = (AdView)v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is resumed, paused and destroyed together with the fragment in onResume, onPause
        // and onDestroy.
        this.adView.loadAd(adRequest);

        this.ipAddressField = (EditText) v.findViewById(R.id.editTextIPAddress);
        this.ipAddressField.setText(channelName);

        playButton = (ImageButton) v.findViewById(R.id.button_play);
        ImageButton pauseButton = (ImageButton) v.findViewById(R.id.button_pause);
        ImageButton stopButton = (ImageButton) v.findViewById(R.id.button_stop);
        playButton.setEnabled(true);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "Press Play.....");
                // A click is ignored while videoState is 4. Otherwise the button stays disabled
                // until handleResult re-enables it, which blocks repeated play commands while one
                // runs.
                if(videoState != 4) {
                    playing = true;
                    new TaskExecutor<>().executeTask(new StreamerControlTask(), new Integer[] {1});
                    playButton.setEnabled(false);
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "Press Pause.....");
                playing = false;
                // The pause command itself only calls nativePause when videoState is 4.
                new TaskExecutor<>().executeTask(new StreamerControlTask(), new Integer[] {2});
                // This reads videoState before the background pause has run, so the button
                // reflects the state at click time.
                if(videoState == 4) {
                    playButton.setEnabled(true);
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "Press Stop.....");
                popBackStack();
            }
        });

        SurfaceView sv = (SurfaceView) v.findViewById(R.id.surface_video);
        SurfaceHolder sh = sv.getHolder();
        // The surface callbacks (surfaceChanged, surfaceDestroyed) hand the video surface to
        // native code and take it back.
        sh.addCallback(this);

        // This overrides the enable above. Play and stop stay off until onGStreamerInitialized
        // re-enables them once the pipelines can take commands.
        v.findViewById(R.id.button_play).setEnabled(false);
        v.findViewById(R.id.button_stop).setEnabled(false);


        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                Log.d(tag, "keyCode:" + keyCode);
                // Acting only on ACTION_UP and returning true keeps the default back handling from
                // also running for the same press.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d(tag, "back key pressed...");
                    popBackStack();
                    return true;
                }
                return false;
            }
        });

        rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        Log.d(tag, "onResume():" + getFragmentManager().beginTransaction().isEmpty());

        Log.i (tag, "Calling nativeinit mode:"+channelMode);
        // mainActivity stays null until the first onResume, so the task's overlay and error dialog
        // depend on this assignment.
        mainActivity = (MainActivity) getActivity();
        backPressed = false;
        finalizing = false;

        if(controlFragment == null) {
            controlFragment = ProgressFragment.getInstance();
        }
        //이전 프로그레스 바 제거
        if(mainActivity != null && controlFragment.isInProgress() && !mainActivity.isDestroyed() && getFragmentManager() != null){
            getFragmentManager().beginTransaction().remove(controlFragment).commit();
            controlFragment.setInProgress(false);
        }

        // nativeInit is skipped after a failed GStreamer.init (state 5) or when only the screen
        // went off; for example, screen off then on resumes with the pipelines untouched.
        if((videoState != 5) && !screenOff) {
            nativeInit(videoPipeline.toString(), audioPipeline.toString(), channelMode);
        }
        // Cleared in every case, so the skip applies to one resume only.
        screenOff = false;
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(tag, "onPause()");
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy()");
        // Skipped when surfaceDestroyed has already finalized. The task itself finalizes unless
        // videoState is 5.
        if(!finalizing) {
            finalizing = true;
            new TaskExecutor<>().executeTask(new StreamerControlTask(), new Integer[] {4});
        }

        // Tears down an overlay still shown when the fragment is destroyed; the guard needs
        // mainActivity, so it does nothing if onResume never ran.
        if(mainActivity != null && controlFragment.isInProgress() && !mainActivity.isDestroyed()){
            Log.d(tag, "onDestroy(): remove");
            getFragmentManager().beginTransaction().remove(controlFragment).commit();
            controlFragment.setInProgress(false);
        }

        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(screenOffReceiver);
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The view is looked up on the calling thread, and only setText is posted to the UI thread, so
     * native callbacks can use this.
     */
    private void setMessage(final String message) {
        final TextView tv = (TextView) this.rootView.findViewById(R.id.textview_message);
        getActivity().runOnUiThread (new Runnable() {
            public void run() {
                tv.setText(message);
            }
        });
    }

    /**
     * Needs mainActivity, which is set in onResume, for the builder and its strings. The dialog is
     * not cancelable, so only the OK button, which just cancels it, can close it.
     */
    private void showErrorDialog(int resId){
        View dialogView = LayoutInflater.from(this.getActivity().getApplicationContext()).inflate(R.layout.dialog_confirm_delete, null);

        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText(resId);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setPositiveButton(mainActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d(tag, "Occur Error");
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }


    // Called from native code when the state of a pipeline changes.
    private void setGStreamerState(int type, int state) {
        Log.d(tag, "setGStreamerState type:"+type + ", state:" +state);

        // Types other than 1 and 2 update neither state, but their state 5 still reaches the error
        // branch. For example, setGStreamerState(3, 5) clears playing and shows the dialog.
        if(type == 2){
            audioState = state;
        }else if(type == 1){
            videoState = state;
        }
        // State 5 from either pipeline clears playing and shows the error, unless the user is
        // leaving. The dialog is shown on the UI thread, since native code calls from its own.
        if(state == 5){
            playing = false;
            if(!this.backPressed){
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showErrorDialog(R.string.dialog_connection_error);
                    }
                });
            }
        }

        if(audioState == 4) {

        }

    }

    // Called from native code. Native code calls this once it has created its pipeline and
    // the main loop is running, so it is ready to accept commands.
    private void onGStreamerInitialized () {
        Log.i (tag, "GStreamer initialized is_playing_desired:"+playing);
        // Resets an earlier error so the play button's videoState checks and onResume's init check
        // behave as on a fresh start.
        if(videoState == 5 || audioState == 5) {
            videoState = 1;
            audioState = 1;
        }
        // This runs play again when playing was restored from saved state or set before the
        // pipelines were ready.
        if(playing) {
            new TaskExecutor<>().executeTask(new StreamerControlTask(), new Integer[] {1});
        }

        // Enables buttons through the activity's view tree on the UI thread, since this callback
        // comes from native code.
        final Activity activity = this.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.findViewById(R.id.button_play).setEnabled(true);
                activity.findViewById(R.id.button_stop).setEnabled(true);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(tag, "Surface created: " + holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d(tag, "Surface changed to format " + format + " width "
                + width + " height " + height);
        // Hands the surface to native code on every change, not only the first, so size or format
        // changes reach the video sink.
        nativeSurfaceInit (holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(tag, "Surface destroyed");
        // The surface is always released. Finalizing the whole pipeline happens here only when the
        // user is not leaving and it has not already been done.
        nativeSurfaceFinalize ();
        if(!this.backPressed && !finalizing) {
            finalizing = true;
            nativeFinalize();
            // The pipelines are gone, so the next onResume must init them again.
            screenOff = false;
        }
    }

    // Called from native code when the size of the media changes or is first detected.
    // Inform the video surface about the new size and recalculate the layout.
    private void onMediaSizeChanged (int width, int height) {
        Log.i (tag, "Media size changed to " + width + "x" + height);
        // Stores the media size on the view, then requests layout on the UI thread, where view
        // layout must happen.
        final GStreamerSurfaceView gsv = (GStreamerSurfaceView) this.rootView.findViewById(R.id.surface_video);
        gsv.media_width = width;
        gsv.media_height = height;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                gsv.requestLayout();
            }
        });
    }

    /**
     * Wraps AsyncTask execution so callers do not depend on the platform version.
     */
    public class TaskExecutor<Params, Progress, Result> {
        @SuppressLint("NewApi")
        public AsyncTask<Params, Progress, Result> executeTask(AsyncTask<Params, Progress, Result> task, Params... params)
        {
            // From API 11, plain execute() runs tasks one at a time on a serial executor. The
            // thread pool lets a pause or finalize run while a slow play handshake is still in
            // progress.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // api 11부터 사용가능
                return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
            else
            {
                return task.execute(params);
            }
        }
    }

    /**
     * Raw AsyncTask: the command arrives as an Integer array element, and the result is a Boolean
     * that is false only when the play handshake fails to connect.
     */
    class StreamerControlTask extends AsyncTask {
        private StreamerControlTask() {}

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the command and adds the overlay into R.id.frame; the
            // isInProgress check stops two overlapping tasks from adding it twice.
            controlFragment = ProgressFragment.getInstance();
            Log.d(tag, "onPreExecute:"+controlFragment.isAdded());
            // No overlay is shown when isAdded() is true or before onResume has set mainActivity.
            if(controlFragment.isAdded() || mainActivity == null) {
                return;
            }
            if(!controlFragment.isInProgress() && !mainActivity.isDestroyed()){
                Log.d(tag, "StreamerControlTask onPreExecute add:"+controlFragment.isInProgress() + "," +mainActivity.isDestroyed());
                getFragmentManager().beginTransaction().add(R.id.frame, controlFragment).commit();
                controlFragment.setInProgress(true);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because every caller passes an Integer[] through TaskExecutor, and
            // AsyncTask hands that same array to doInBackground.
            return runCommand((Integer[])params);
        }

        @Override
        protected void onPostExecute(Object obj){
            handleResult((Boolean)obj);
        }

        protected Boolean runCommand(Integer... params) {
            Log.d(tag, "params:" + params[0]);
            // Commands 2 and 4, and any unknown command, always return true, so only a failed play
            // connection produces the error dialog.
            Boolean result = true;

            if(params[0] == 1){
                Log.d(tag, "nativePlay");
                // A handshake setting of 0 drops any kept connection and plays directly. The
                // default of 1 creates a connection to port 1820 when none exists.
                final int handshake = SettingsStore.getInt(getActivity(), "settings",
                        "handshake", 1);
                if (handshake == 0) {
                    connection = null;
                }

                if (connection == null && handshake == 1) {
                    connection = new ChannelConnection(observer, ipAddress,
                            1820, 10000);
                }

                // With a handshake value other than 0 or 1 and no connection yet, conn stays true
                // and play goes ahead without a handshake.
                boolean conn = true;
                if (connection != null) {
                    conn = connection.connect();
                }
                Log.d(tag, "connection result:" + conn);
                if (conn) {
                    if (connection != null) {
                        // Sends "ASK" over the connection before the pipelines are told to play.
                        connection.send("ASK");
                    }

                    // The playmode setting, 3 when unset, is passed straight to nativePlay.
                    int playmode = SettingsStore.getInt(getActivity(), "settings", "playmode",
                            3);

                    nativePlay(playmode);

                    if (connection != null) {
                        connection.disconnect();
                    }

                } else {

                    if (connection != null) {
                        connection.disconnect();
                    }

                    // Play is not attempted; handleResult will show the connection error unless
                    // the user is leaving.
                    result = false;
                }
            }else if(params[0] == 2){
                Log.d(tag, "nativePause");
                // Pause is sent to native code only when videoState is 4; in any other state the
                // command does nothing.
                if(videoState == 4){
                    nativePause();
                }
            }else if(params[0] == 4){
                Log.d(tag, "nativeFinalize");
                // After a failed init (state 5), finalize is skipped entirely.
                if(videoState != 5){
                    nativeFinalize();
                }
            }
            return result;
        }

        protected void handleResult(Boolean result) {
            Log.d(tag, "onPostExecute:"  + controlFragment);
            Log.d(tag, "onPostExecute:"  + mainActivity + "," + controlFragment.isInProgress() + "," + mainActivity.isDestroyed());
            // Runs on the UI thread and removes the overlay added in onPreExecute, if it is still
            // present.
            if(mainActivity != null && controlFragment.isInProgress() && !mainActivity.isDestroyed() && getFragmentManager() != null){
                getFragmentManager().beginTransaction().remove(controlFragment).commit();
                controlFragment.setInProgress(false);
                Log.d(tag, "StreamerControlTask onPostExecute:remove");
            }
            // Play is re-enabled unless the video pipeline reports state 4.
            if(videoState != 4) {
                playButton.setEnabled(true);
            }
            // backPressed keeps a failed play from showing a dialog while the fragment is being
            // left.
            if (!result && !backPressed) {
                Log.d(tag, "Display connection error dialog");
                showErrorDialog(R.string.dialog_connection_error);
            }
        }
    }

    /**
     * Passed to each ChannelConnection; any notification from it closes the current connection.
     */
    public class PlayerObserver implements Observer {
        @Override
        public void update(Observable observable, Object obj) {
            Log.d(tag, "Observable update:" + obj);
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
