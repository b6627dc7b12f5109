/*
 * Runs a navigation drawer that swaps three content sections inside one frame: a channel list, an
 * on-air view and settings. It also has a floating button that opens a dialog for adding a
 * channel. The static currentSection and currentTag select the section; drawer taps, back presses
 * and setCurrentSection change them, and showFragment then updates the checked menu item and title
 * and posts a fragment replacement tagged with currentTag. The on-air channel's address, ports,
 * name and mode sit in fields that are read from "OnAirChannel" preferences at creation, updated
 * by saveOnAirChannel, and handed to the on-air fragment by createFragment. New channels go into a
 * ChannelDao opened in onCreate and closed in onDestroy, and each insert is followed by a local
 * broadcast.
 */
package com.zaldario.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.R;
import com.zaldario.fragment.OnAirFragment;

import android.support.v7.app.AlertDialog;
import unnamed.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.Channel;
import unnamed.ChannelDao;
import unnamed.ChannelListFragment;
import unnamed.CircleTransform;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ConfirmDeleteDialog;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.SettingsFragment;
import unnamed.SettingsStore;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private String className = getClass().getSimpleName();
    private Toolbar toolbar;
    private FloatingActionButton fab;

    /**
     * Section index shared by navTitles, the drawer menu positions and createFragment: 0 is
     * channels, 1 is on air, 2 is settings. It is static, so it outlives a recreated activity and
     * is reset only on a fresh start in onCreate.
     */
    private static int currentSection = 0;
    /**
     * Fragment tag paired with currentSection; every place that changes one sets the other,
     * because showFragment looks fragments up by this tag.
     */
    private static String currentTag = "channels";

    /**
     * Titles indexed by currentSection, so the array needs at least as many entries as there are
     * sections.
     */
    private String[] navTitles;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private View headerView;
    private TextView headerName;
    private TextView headerEmail;
    private ImageView headerBackground;
    private ImageView profileImage;

    private Handler handler;
    private ChannelDao channelStore;

    /**
     * On-air channel values filled by loadOnAirChannel; an empty IP means no on-air channel has
     * been chosen, which the drawer checks before opening the on-air section.
     */
    private String onAirIp;
    private String onAirVideoPort;
    private String onAirAudioPort;
    private String onAirName;
    private int onAirMode;

    /**
     * Stays true within this class, so Back from any section other than channels first returns to
     * the channel list.
     */
    private boolean returnToChannels = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        handler = new Handler();
        // Opened here and closed in onDestroy, so it is usable for the whole activity lifetime,
        // including dialog and drawer callbacks.
        channelStore = new ChannelDao(this);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        headerView = navigationView.getHeaderView(0);
        headerName = (TextView) headerView.findViewById(R.id.name);
        headerEmail = (TextView) headerView.findViewById(R.id.email);
        headerBackground = (ImageView) headerView.findViewById(R.id.img_header_bg);
        profileImage = (ImageView) headerView.findViewById(R.id.img_profile);
        navTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        fab.setOnClickListener(this);

        //Set header
        setupHeader();

        //Set navigation
        setupNavigation();

        // Only a fresh start forces the channel list; on recreation the fragment manager restores
        // the shown fragment and the static fields keep the section.
        if (savedInstanceState == null) {
            currentSection = 0;
            currentTag = "channels";

            showFragment();
        }

        // Runs after showFragment, but the fragment replacement is only posted to the handler, so
        // createFragment executes later and already sees these loaded values.
        loadOnAirChannel();

    }


    @Override
    protected void onDestroy() {
        channelStore.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Only the floating button registers this listener, so every tap builds a new add-channel
        // dialog with fresh fields.
        final View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_add_channel, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final EditText ipAddressEdit = (EditText) dialogView.findViewById(R.id.et_ip_address);
        final EditText videoPortEdit = (EditText) dialogView.findViewById(R.id.et_video_port);
        final EditText audioPortEdit = (EditText) dialogView.findViewById(R.id.et_audio_port);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.et_name);
        final RadioGroup modeGroup = (RadioGroup) dialogView.findViewById(R.id.rg_mode);

        // Receiver is the preselected mode each time the dialog opens.
        modeGroup.check(R.id.rb_receiver);

        builder.setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.dialog_create),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Mode 1 is receiver and 2 is broadcasting; any checked id other
                                // than the broadcasting button keeps 1.
                                int mode = 1;
                                int radioButtonId = modeGroup.getCheckedRadioButtonId();
                                if (radioButtonId == R.id.rb_broadcasting) {
                                    mode = 2;
                                }

                                // An empty name field falls back to the default channel name
                                // string resource.
                                String name = TextUtils.isEmpty(nameEdit.getText()) ?
                                        getResources().getString(R.string.dialog_my_channel) : nameEdit.getText().toString();

                                // Ports are stored as typed strings without parsing; the text
                                // watchers only guarantee that IP and both ports are non-empty
                                // before this button can be pressed.
                                Channel channel = new Channel(ipAddressEdit.getText().toString(),
                                        videoPortEdit.getText().toString(), audioPortEdit.getText().toString(),
                                        name, null, mode);

                                // Inserting before the broadcast means receivers that reload
                                // channels on this action already find the new row.
                                channelStore.insert(channel);

                                //Hide keyboard
                                InputMethodManager manager = (InputMethodManager)
                                        getSystemService(INPUT_METHOD_SERVICE);
                                if (manager.isActive()) {
                                    manager.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                                }

                                Intent localIntent = new Intent();
                                // Receivers must register this exact action string with
                                // LocalBroadcastManager to learn about new channels.
                                localIntent.setAction("com.zaldario.CREATED_CHANNEL");
                                // Broadcasts the Intent to receivers in this app.
                                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(localIntent);

                            }
                        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Hide keyboard
                        InputMethodManager manager = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        if (manager.isActive()) {
                            manager.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                        }

                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The button is disabled only after show(), because the dialog's buttons exist only once
        // it has been shown; a blank form therefore cannot be submitted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // The 500 ms delay lets the dialog window attach and take focus before the keyboard is
        // forced open for the IP field.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                //Show keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(ipAddressEdit, InputMethodManager.SHOW_FORCED);

            }
        }, 500);

        // Each of the three watchers disables Create when its own field becomes empty, and enables
        // it only when the other two are also filled. For example, typing an IP with empty ports
        // keeps it disabled, filling the video port still keeps it disabled, and filling the audio
        // port enables it; clearing any field disables it again.
        ipAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else if (!TextUtils.isEmpty(videoPortEdit.getText()) && !TextUtils.isEmpty(audioPortEdit.getText())) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        // Same rule as the IP watcher, with the video port as the field being edited.
        videoPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else if (!TextUtils.isEmpty(ipAddressEdit.getText()) && !TextUtils.isEmpty(audioPortEdit.getText())) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });


        // Same rule again, with the audio port as the field being edited; together the three
        // watchers keep the button state consistent whatever order the fields are filled in.
        audioPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else if (!TextUtils.isEmpty(ipAddressEdit.getText()) && !TextUtils.isEmpty(videoPortEdit.getText())) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

    }

    /**
     * Loads a bundled icon into the header as a circle through Glide, then puts a dot view on the
     * drawer item at position 1.
     */
    private void setupHeader() {

        // Loading profile image
        Glide.with(this).load(R.drawable.ic_perm_identity_black_24dp)
                .centerCrop()
                .thumbnail(0.5f)
                .transform(new BitmapTransformation[]{new CircleTransform(this)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profileImage);

        // show a dot next to the second navigation item
        navigationView.getMenu().getItem(1).setActionView(R.layout.menu_dot);
    }

    /**
     * Only records the section and tag; the caller must then call showFragment for anything to
     * change on screen, and the tag must match the section number.
     */
    public void setCurrentSection(int section, String tag) {
        currentSection = section;
        currentTag = tag;
    }

    /**
     * Always refreshes the checked item and title first, so the drawer and toolbar match
     * currentSection even when no fragment transaction follows.
     */
    public void showFragment() {
        checkMenuItem();
        updateTitle();

        // A fragment already present under this tag is kept as it is, so re-selecting the current
        // section does not recreate it.
        if (getSupportFragmentManager().findFragmentByTag(currentTag) != null) {
            // Fragment is already shown, just close the drawer.
            drawerLayout.closeDrawers();
            updateFabVisibility();
        } else {
            // The replacement runs in a later message on the main handler, after the drawer close
            // has started; createFragment reads currentSection when the runnable runs, not when it
            // is posted.
            Runnable pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // update main content by replacing fragments
                    BaseFragment fragment = createFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    // Replacing under currentTag is what lets the findFragmentByTag check above
                    // detect this fragment later.
                    fragmentTransaction.replace(R.id.frame, fragment, currentTag);
                    fragmentTransaction.commit();
                }
            };

            if (pendingRunnable != null) {
                handler.post(pendingRunnable);
            }

            // Updated before the transaction runs, so the button hides or shows as soon as the
            // section changes.
            updateFabVisibility();

            // close drawer layout
            drawerLayout.closeDrawers();

            // refresh toolbar menu
            invalidateOptionsMenu();
        }
    }

    /**
     * Missing keys give empty strings and mode 2, so before any save the on-air IP is "" and the
     * drawer refuses the on-air section.
     */
    public void loadOnAirChannel() {
        SharedPreferences sharedPref = getSharedPreferences("OnAirChannel", MODE_PRIVATE);
        onAirIp = sharedPref.getString("ip", "");
        onAirVideoPort = sharedPref.getString("vport", "");
        onAirAudioPort = sharedPref.getString("aport", "");
        onAirName = sharedPref.getString("name", "");
        onAirMode = sharedPref.getInt("mode", 2);
    }

    /**
     * Sets the in-memory fields and stores them in the "OnAirChannel" preferences that
     * loadOnAirChannel reads, so a recreated activity keeps the choice.
     */
    public void saveOnAirChannel(String ip, String vport, String aport, String name, int mode) {
        onAirIp = ip;
        onAirVideoPort = vport;
        onAirAudioPort = aport;
        onAirName = name;
        onAirMode = mode;
        SettingsStore.saveChannel(this, ip, vport, aport, name, mode);
    }

    /**
     * Maps currentSection to a new fragment; any value outside 0 to 2 falls back to the channel
     * list.
     */
    public BaseFragment createFragment() {

        BaseFragment fragment;
        switch (currentSection) {
            case 0:

                fragment = new ChannelListFragment();
                break;

            case 1:
                if (onAirIp == null) {
                    fragment = new OnAirFragment();
                } else {
                    // Passes the stored on-air IP, ports, name and mode into the on-air fragment.
                    fragment = OnAirFragment.newInstance(onAirIp, onAirVideoPort, onAirAudioPort, onAirName, onAirMode);
                }
                break;

            case 2:

                fragment = new SettingsFragment();
                break;

            default:
                fragment = new ChannelListFragment();
                break;
        }

        return fragment;
    }

    private void updateTitle() {
        // Indexes navTitles directly, so a section number beyond the array throws.
        getSupportActionBar().setTitle(navTitles[currentSection]);
    }

    private void checkMenuItem() {
        // Uses the menu position equal to currentSection, which relies on the drawer menu listing
        // its items in section order.
        MenuItem nav_item = navigationView.getMenu().getItem(currentSection);
        nav_item.setChecked(true);
    }

    private void setupNavigation() {

        // implementing navigation view click listener
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Becomes false only when the on-air section is refused; it decides both the
                // returned value and whether the item's check state is changed.
                boolean apply = true;

                switch (menuItem.getItemId()) {
                    case R.id.nav_channels:
                        currentSection = 0;
                        currentTag = "channels";
                        break;
                    case R.id.nav_onair:
                        // On air opens only when the channel store has at least one channel and an
                        // on-air IP has been loaded or saved; otherwise a dialog with the
                        // add-channel message is shown and the section stays as it was.
                        if (!channelStore.getChannels().isEmpty() && !onAirIp.equals("")) {
                            currentSection = 1;
                            currentTag = "onair";
                        } else {
                            apply = false;
                            ConfirmDeleteDialog.showConfirmDialog(MainActivity.this, R.string.dialog_add_channel_msg);
                        }
                        break;
                    case R.id.nav_settings:
                        currentSection = 2;
                        currentTag = "settings";
                        break;

                    // About and feedback start other activities and return straight away, leaving
                    // the section, tag and shown fragment untouched.
                    case R.id.nav_about:
                        // launch new intent instead of loading fragment
                        startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        drawerLayout.closeDrawers();
                        return true;

                    case R.id.nav_send_feedback:
                        // launch new intent instead of loading fragment
                        sendFeedback();

                        drawerLayout.closeDrawers();
                        return true;
                    default:
                        currentSection = 0;
                        break;
                }

                // A refused selection leaves the menu's checked state as it is, and returning false
                // keeps the navigation view from checking it. showFragment still runs, re-showing
                // the unchanged current section.
                if (apply) {
                    //Checkable behavior
                    if (menuItem.isChecked()) {
                        // Toggles the tapped item, but showFragment's checkMenuItem then checks
                        // the item at currentSection. For example, tapping Channels while it is
                        // already checked unchecks it here, and checkMenuItem immediately checks
                        // it again.
                        menuItem.setChecked(false);
                    } else {
                        Log.d("GStreamer", "menuItem:" + menuItem);
                        menuItem.setChecked(true);
                    }
                }

                showFragment();

                return apply;
            }
        });

        // Drawer Toggle Object Made
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };

        // Registering the toggle as the drawer listener animates the toolbar icon with the drawer;
        // syncState makes the icon match the drawer's current open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Builds an email intent whose text is the feedback message resource formatted with the app
     * version name, the device model and the OS release, in that order.
     */
    private void sendFeedback() {
        PackageInfo info = null;
        try {
            info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = info.versionName;
        Uri uri = Uri.parse("mailto:feedback@mail.example");

        String message = String.format(getString(R.string.mail_feedback_message), versionName, Build.MODEL, Build.VERSION.RELEASE);
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(intent);

    }

    /**
     * Back closes an open drawer first; then it returns to the channel list from any other
     * section; only on the channel list does the default handling run.
     */
    @Override
    public void onBackPressed() {
        Log.d("GStreamer", "Press onBackPressed.....");
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            if (returnToChannels && currentSection != 0) {
                currentSection = 0;
                currentTag = "channels";

                showFragment();
            } else
                super.onBackPressed();
        }
    }

    /**
     * Logs the key code and leaves handling to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("GStreamer", "onKeyUp:" + keyCode);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Logs each dispatched key event, then dispatches it as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("GStreamer", "dispatchKeyEvent:" + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true without inflating any menu, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The logout id only shows a toast; any other item, such as the drawer toggle's home button,
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        if (item.getItemId() == R.id.action_logout) {
            Toast.makeText(getApplicationContext(), "Logout user!", Toast.LENGTH_LONG).show();
            return true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The add-channel button is visible only in the channel list section.
     */
    private void updateFabVisibility() {
        if (currentSection == 0) {
            fab.show();
        } else {
            fab.hide();
        }
    }

}
