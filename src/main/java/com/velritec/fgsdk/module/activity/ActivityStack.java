package com.velritec.fgsdk.module.activity;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Activity - Store
 * UI-Activity 管理器
 */
public class ActivityStack {
    /**
     * Keyed by class name, so a second instance of the same class replaces the first and moves to
     * the top.
     */
    private static Map<String, Activity> activities;

    public static void register(Activity item) {
        if (activities == null) {
            activities = new LinkedHashMap<String, Activity>();
        }
        activities.remove(item.getClass().getName());
        activities.put(item.getClass().getName(), item);
    }

    public static Activity get(String key) {
        return activities == null ? null : activities.get(key);
    }

    public static Activity getTop() {
        // Returns the latest-registered entry still present: LinkedHashMap iterates in insertion
        // order, so it is the last one.
        Activity top = null;
        if (activities != null) {
            for (Activity activity : activities.values()) {
                top = activity;
            }
        }
        return top;
    }

    public static boolean unregister(String key) {
        return activities != null && activities.remove(key) != null;
    }
}
