/*
 * Shows a video stream pulled from a TCP server by a GStreamer pipeline that runs in native code,
 * and draws it on a SurfaceView. onCreate takes the host from the launching intent and builds two
 * "tcpclientsrc" pipeline descriptions. The first onResume hands both descriptions to nativeInit.
 * The surface callbacks pass the Android Surface to the native side and release it again. The
 * buttons and the lifecycle start or pause playback through the shared `playing` flag, which
 * survives recreation through the saved-state bundle. The native libraries load and
 * nativeClassInit runs once, when the class loads, before any instance calls a native method.
 */
package com.zaldario.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.freedesktop.gstreamer.GStreamer;

public class PiCameraActivity extends Activity implements SurfaceHolder.Callback {
	
	static { 
		  // Each library must be loaded before nativeClassInit runs, because the native method
		  // cannot be resolved until then and would throw UnsatisfiedLinkError.
		  System.loadLibrary("gstreamer_android"); 
		  System.loadLibrary("tutorial-4"); 
		  nativeClassInit(); 
	} 
 
	/**
	 * Set to 1 only after GStreamer.init succeeds; if init fails, onCreate returns with it still
	 * 0.
	 */
	private int created = 0;
	/**
	 * onCreate replaces this default with the "server" extra, which is null when the intent lacks
	 * that extra.
	 */
	private String serverHost = "192.168.0.100";
	private String serverPort = "8554";
	
	private String pendingState;
	
	/**
	 * Becomes true once nativeInit has run; it keeps onResume from building the native pipelines a
	 * second time.
	 */
	private boolean prepared;
	/**
	 * Whether playback is wanted: the play and pause buttons set it, the bundle restores it, and
	 * surfaceChanged reads it before calling nativePlay.
	 */
	private boolean playing;
	private int position;
	private int duration;
	
	private EditText ipAddressInput;
	private final String emptyText = "";
	private InputMethodManager inputMethodManager;
	
	private int fallbackPort = 8888;
	/**
	 * Filled once in onCreate by buildPipelines and read only in onResume, when they go to
	 * nativeInit.
	 */
	private StringBuilder primaryPipeline;
	private StringBuilder secondaryPipeline;
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		 // Initialize GStreamer and warn if it fails 
		try { 
			// Init may throw; the toast shows the reason, and the return skips all setup, so no
			// pipelines are built or handed over.
			GStreamer.init(this); 
		} catch (Exception e) { 
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 
			finish(); 
			return; 
		} 
		created = 1;
		
		// Read intent parameters
		setContentView(R.layout.main);
		final Intent intent = getIntent();
		serverHost = intent.getStringExtra("server");
		serverPort= intent.getStringExtra("port");
		
		// On releases newer than Gingerbread, permitAll lifts the thread-policy checks, such as
		// network access on the main thread, for the calling thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	StrictMode.setThreadPolicy(policy);
	    }
		
		primaryPipeline = new StringBuilder();
		secondaryPipeline = new StringBuilder();
		
		String videoPort = "1625";
		String feedbackPort= "1624";
		buildPipelines(serverHost, videoPort, feedbackPort);
		
		ipAddressInput = ((EditText)findViewById(R.id.editTextIPAddress));
		ipAddressInput.setText(serverHost);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Set all the button actions and global references
		ImageButton play = (ImageButton)this.findViewById(R.id.button_play);
		ImageButton pause = (ImageButton) this.findViewById(R.id.button_pause);
		ImageButton stop = (ImageButton) this.findViewById(R.id.button_stop);

		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(ipAddressInput.getWindowToken(), 0);
				Log.d("GStreamer", "Press Play.....");
				playing = true;
				nativePlay(3);
			}
		});

			pause.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					inputMethodManager.hideSoftInputFromWindow(ipAddressInput.getWindowToken(), 0);
					Log.d("GStreamer", "Press Pause.....");
					playing = false;
					nativePause();
				}
			});

		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(ipAddressInput.getWindowToken(), 0);
				Log.d("GStreamer", "Press Stop.....");
				// Finishing leads through onPause and then onDestroy, which pause and then
				// finalize the native side.
				finish();
			}
		});
		
		SurfaceView sv = (SurfaceView) this.findViewById(R.id.surface_video);
        SurfaceHolder sh = sv.getHolder();
        sh.addCallback(this);
		
		// A restored activity keeps the saved `playing` value, so after recreation surfaceChanged
		// resumes playback only if it was playing before.
		if (savedInstanceState != null) {
            playing = savedInstanceState.getBoolean("playing");
            position = savedInstanceState.getInt("position");
            duration = savedInstanceState.getInt("duration");
            Log.i ("GStreamer", "Activity created with saved state:");
        } else {
            // A fresh start plays as soon as the surface is ready.
            playing = true;
            position = duration = 0;
            pendingState = emptyText;
            Log.i ("GStreamer", "Activity created with no saved state:" );
        }
		// Play and stop start disabled until onResume hands the pipelines to native code; pause
		// stays enabled.
		prepared = false;
		findViewById(R.id.button_play).setEnabled(false);
		findViewById(R.id.button_stop).setEnabled(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Appends to the builders and never clears them, so it relies on the fresh, empty builders
	 * that onCreate makes just before; a second call would join two descriptions into one string.
	 */
	private void buildPipelines(String hostAddress, String videoPort, String feedbackPort) {
		
		// Append host and port for primary pipeline
		primaryPipeline.append("tcpclientsrc host=");
		primaryPipeline.append(hostAddress);
		primaryPipeline.append(" port=");
		primaryPipeline.append(videoPort);
		
		// Append host and port for secondary pipeline
		secondaryPipeline.append("tcpclientsrc host=");
		secondaryPipeline.append(hostAddress);
		secondaryPipeline.append(" port=");
		secondaryPipeline.append(feedbackPort);		
	}
	
	@Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d ("GStreamer", "Saving state, playing:" + playing + " position:" + position + " duration: " + duration);
        outState.putBoolean("playing", playing);
        outState.putInt("position", position);
        outState.putInt("duration", duration);
    }
	
	/**
	 * Frees the native pipelines that nativeInit created on the first resume.
	 */
	protected void onDestroy() {
        Log.d ("GStreamer", "onDestroy()");
		nativeFinalize();
		super.onDestroy();
	}

	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("GStreamer", "Surface changed to format " + format + " width "
				+ width + " height " + height);
		// The surface goes to native code on every surface change; playback starts only while
		// playing is wanted, so a pause holds.
		nativeSurfaceInit(holder.getSurface());
		if (playing) nativePlay(3);
	}

	
	/**
	 * Only logs; the surface reaches native code in surfaceChanged, which follows creation with
	 * the first size and format.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("GStreamer", "Surface created: " + holder.getSurface());
		
	}

	
	/**
	 * Lets the native side drop its handle before the Surface it draws on becomes invalid.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("GStreamer", "Surface destroyed");
		nativeSurfaceFinalize();
	}

	@Override
    protected void onResume() { 
        Log.d("GStreamer", "onResume()"); 
        if (!prepared) {
			Log.i("GStreamer","Calling nativeinit");
			// Runs on the first resume only: onPause only pauses, and nativeFinalize is called
			// only from onDestroy, so later resumes keep the same pipelines.
			nativeInit(primaryPipeline.toString(), secondaryPipeline.toString());
			prepared = true;
			findViewById(R.id.button_play).setEnabled(true);
			findViewById(R.id.button_stop).setEnabled(true);
        }
        super.onResume(); 
    } 
	
	@Override
    protected  void onPause() {
        Log.d ("GStreamer", "onPause()");
        
        // Pauses the pipeline but leaves `playing` as it was, so after a resume the next
        // surfaceChanged restarts playback if it was wanted.
        nativePause();
        super.onPause();
    }
    
	/**
	 * These methods are bound in the libraries loaded by the static block; calls before nativeInit
	 * have no pipeline to act on.
	 */
	private native void nativeInit(String primaryPipeline, String secondaryPipeline);
	private native void nativeFinalize();
    private native void nativePlay(int playState);
    private native void nativePause();
    private native void nativeSurfaceInit(Object surface);
    private native void nativeSurfaceFinalize();
	private native static boolean nativeClassInit();
}
