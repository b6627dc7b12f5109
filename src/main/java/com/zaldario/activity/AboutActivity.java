/*
 * A plain Activity that inflates activity_about on creation and keeps no state of its own.
 */
package com.zaldario.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's name; the drawer's About item starts it.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
