/*
 * Abstract base for the app's activities; onCreate only hands the saved state to
 * AppCompatActivity.
 */
package com.dorlabex.audiovideomix.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
