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
     * Keyed by class name, so a second instance of the same class replaces the first but keeps the
     * first one's insertion position.
     */
    private static Map<String, Activity> activities;

    public static void register(Activity item) {
        if (activities == null) {
            activities = new LinkedHashMap<String, Activity>();
        }
        activities.put(item.getClass().getName(), item);
    }

    public static Activity get(String key) {
        return activities == null ? null : activities.get(key);
    }

    public static Activity getTop() {
        // Returns the earliest-registered entry still present, because LinkedHashMap iterates in
        // insertion order.
        return activities == null || activities.isEmpty() ? null : activities.entrySet().iterator().next().getValue();
    }

    public static boolean unregister(String key) {
        return activities != null && activities.remove(key) != null;
    }
}
