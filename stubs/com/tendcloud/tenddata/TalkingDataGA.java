// Stand-in for TalkingData's game analytics: keeps and logs what the game reports, and sends
// nothing anywhere.
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {

    private static String channelId;
    private static final Map<String, Map<String, Object>> events = new HashMap<String, Map<String, Object>>();

    public static void init(Context context, String appId, String channel) {
        channelId = channel;
        events.clear();
        Log.d("TalkingDataGA", "init " + appId + " channel " + channel);
    }

    /** A random id, made on first use and kept in the app's preferences. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TalkingDataGA", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        events.put(eventId, eventData);
        Log.d("TalkingDataGA", "event " + eventId + " " + eventData);
    }

    public static String getChannelId() {
        return channelId;
    }

    /** The data of the last event with this id, or null. */
    public static Map<String, Object> getEvent(String eventId) {
        return events.get(eventId);
    }
}
