// Stand-in for the loader of the united payment platform's SDK: there is no SDK here to load.
package com.chaoya.helper;

import android.app.Application;
import android.util.Log;

public class UnitedPayLoader {
    public static void loadSdk(Application application) {
        Log.d("UnitedPay", "loadSdk " + application.getPackageName());
    }
}
