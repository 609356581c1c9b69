/*
 * Second splash screen whose Start button opens VideoListActivity. Back does not leave the screen
 * directly. Instead it opens ExitActivity for a result, and this screen finishes only when that
 * result comes back as RESULT_OK under REQUEST_EXIT. As on the first screen, a
 * NetworkChangeReceiver is registered on each resume and unregistered on pause.
 */
package com.dorlabex.audiovideomix.app.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.SplashExit.Receiver.NetworkChangeReceiver;
import com.dorlabex.audiovideomix.app.activity.VideoListActivity;

/**
 * Second screen: a native ad slot, filled by NetworkChangeReceiver while resumed, and Start. Back
 * opens the exit screen, and this screen finishes when that one returns RESULT_OK.
 */
public class SecondSplashActivity extends AppCompatActivity {
    private static final int REQUEST_EXIT = 100;
    private NetworkChangeReceiver networkReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_splash);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecondSplashActivity.this, VideoListActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes this screen by itself.
        startActivityForResult(new Intent(this, ExitActivity.class), REQUEST_EXIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled exit screen, or any result code other than RESULT_OK, leaves this screen
        // open.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK)
            finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(SecondSplashActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
