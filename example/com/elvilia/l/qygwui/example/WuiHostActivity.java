/*
 * Hosts QygWui in a plain activity. It is initialised with this activity and the game key and
 * started on create. The same instance, fetched through getInstance, then receives each resume,
 * pause and destroy.
 */
package com.elvilia.l.qygwui.example;

import android.app.Activity;
import android.os.Bundle;

import com.elvilia.l.qygwui.QygWui;

/**
 * A game's activity hosting the floating button: QygWui started on create, the lifecycle
 * forwarded to it.
 */
public class WuiHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QygWui.init(this, "lianmeng").start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        QygWui.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        QygWui.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        QygWui.getInstance().onDestroy();
        super.onDestroy();
    }
}
