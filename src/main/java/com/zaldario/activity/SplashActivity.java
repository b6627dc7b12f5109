/*
 * Start screen where the user picks the server host and port, either by typing them or by tapping
 * one of three presets that fill the two text fields. Connect reads both fields and starts
 * PiCameraActivity with them as the "server" and "port" extras.
 */
package com.zaldario.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class SplashActivity extends Activity {
	
	private EditText ipAddressInput;
	private EditText portInput;
	private InputMethodManager inputMethodManager;
	private Button presetOneButton;
	private Button presetTwoButton;
	private Button presetThreeButton;
	private Button connectButton;
	
	/**
	 * The selected values start from constructor defaults, and each preset button or the connect
	 * button overwrites them. The three preset pairs never change.
	 */
	private String selectedHost,remoteHostPreset, localHostPreset,lanHostPreset;
	private String selectedPort,remotePortPreset, localPortPreset,lanPortPreset;
	
	/**
	 * Runs before onCreate, so the presets are set before any button listener can read them.
	 */
	public SplashActivity(){
		super();
		selectedHost = "192.168.219.102";
		remoteHostPreset = "203.0.113.76";
		localHostPreset = "192.168.219.100";
		lanHostPreset = "192.168.0.100";
		
		selectedPort = "5000";
		remotePortPreset = "5000";
		localPortPreset = "5000";
		lanPortPreset = "5000";
		
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		ipAddressInput = ((EditText)findViewById(R.id.editTextIPAddress));
		portInput = ((EditText)findViewById(R.id.editTextPortAddress));
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		presetOneButton = ((Button)findViewById(R.id.button1));
		presetTwoButton = ((Button)findViewById(R.id.button2));
		presetThreeButton =((Button)findViewById(R.id.button3));
		connectButton =  ((Button)findViewById(R.id.buttonConnect));
		
		presetOneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preset is written into the fields and then read back from them, so the
				// fields and the selected values agree, and the user can still edit the fields
				// before connecting.
				ipAddressInput.setText(remoteHostPreset);
				portInput.setText(remotePortPreset);
				selectedHost = ipAddressInput.getText().toString();
				selectedPort = portInput.getText().toString();
			}
		});
		
		presetTwoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ipAddressInput.setText(localHostPreset);
				portInput.setText(localPortPreset);
				selectedHost = ipAddressInput.getText().toString();
				selectedPort = portInput.getText().toString();
			}
		});
		
		presetThreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ipAddressInput.setText(lanHostPreset);
				portInput.setText(lanPortPreset);
				selectedHost = ipAddressInput.getText().toString();
				selectedPort = portInput.getText().toString();
			}
		});
		
		connectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PiCameraActivity.class);
				// The fields are read again here, so a manual edit made after tapping a preset is
				// what gets sent.
				selectedHost = ipAddressInput.getText().toString();
				selectedPort = portInput.getText().toString();
				intent.putExtra("server", selectedHost);
				// The port goes as a String, and PiCameraActivity reads the "port" extra back with
				// getStringExtra.
				intent.putExtra("port", selectedPort);
				startActivity(intent);
			}
		});
		

	}

}
