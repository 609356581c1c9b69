/*
 * Launcher screen that shows promoted apps in a three-column grid and offers a Start button
 * leading to SecondSplashActivity. Lists arrive through onAppsLoaded, the
 * AppListParser.AppListListener callback. Exit lists are only stored in AppConfig.exitApps, while
 * splash lists are stored in AppConfig.splashApps and also shown. A new NetworkChangeReceiver is
 * created and registered for connectivity changes in each onResume and unregistered in onPause, so
 * the two calls stay paired.
 */
package com.dorlabex.audiovideomix.app.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.SplashExit.Receiver.NetworkChangeReceiver;

import adapter.AppListAdapter;
import config.AppConfig;
import model.AppItem;
import parser.AppListParser;

import java.util.ArrayList;

/**
 * Launcher screen: a grid of promoted apps, filled by NetworkChangeReceiver while resumed, and Start.
 */
public class FirstSplashActivity extends AppCompatActivity implements AppListParser.AppListListener {

    /**
     * Public because NetworkChangeReceiver calls loadApps on it.
     */
    public AppListParser appList;
    private RecyclerView appRecyclerView;
    private NetworkChangeReceiver networkReceiver;

    public final void loadSplashData() {
        // Uses appList, which is created in onCreate, so this must not run before onCreate.
        appList.loadApps(this, "/app_link/safari_world_splash/", false);
    }

    public final void showApps(ArrayList<AppItem> apps) {
        // A fresh adapter is set on each call and replaces whatever the grid showed before.
        appRecyclerView.setAdapter(new AppListAdapter(this, apps));
    }

    @Override
    public final void onAppsLoaded(ArrayList<AppItem> appItemArrayList, boolean isExit) {
        // A null list becomes an empty one, so neither AppConfig nor the adapter is ever given
        // null; an empty splash list clears the grid.
        ArrayList<AppItem> apps = (appItemArrayList == null) ? new ArrayList<AppItem>() : appItemArrayList;
        if (isExit) {
            AppConfig.exitApps = apps;
        } else {
            AppConfig.splashApps = apps;
            showApps(apps);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_splash);

        // appList and the RecyclerView are set up here, before onResume registers the receiver
        // that calls back into this activity.
        appList = new AppListParser();
        appRecyclerView = (RecyclerView) findViewById(R.id.rvApplist);
        appRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstSplashActivity.this, SecondSplashActivity.class));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the instance made in the matching onResume.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(FirstSplashActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
