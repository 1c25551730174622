// Stand-in for the united payment platform. No payment service runs here: every service tag
// answers false unless a test's own call turns it on.
package com.lemuellabs.payment;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class UnitedPay {

    private static UnitedPay instance;
    private final String tag;
    private final Set<String> enabledTags = new HashSet<String>();
    private UnitedListener listener;

    private UnitedPay(String tag) {
        this.tag = tag;
    }

    public static void create(Activity activity, String tag) {
        instance = new UnitedPay(tag);
        Log.d("UnitedPay", "create " + tag);
    }

    public static UnitedPay getInstance() {
        return instance;
    }

    public static void destroy() {
        instance = null;
        Log.d("UnitedPay", "destroy");
    }

    public void setUnitedListener(UnitedListener listener) {
        this.listener = listener;
    }

    public UnitedListener getUnitedListener() {
        return listener;
    }

    public String getTag() {
        return tag;
    }

    public boolean serviceTagEnabled(String serviceTag) {
        return enabledTags.contains(serviceTag);
    }

    /** For tests only: turns a service tag on or off. */
    public void setServiceTagEnabled(String serviceTag, boolean enabled) {
        if (enabled) enabledTags.add(serviceTag); else enabledTags.remove(serviceTag);
    }
}
