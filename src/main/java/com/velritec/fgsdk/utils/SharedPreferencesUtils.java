/*
 * Wraps one private SharedPreferences file with string get, put and remove, opened through the
 * activity most recently passed to getInstance.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private String prefsName = "fg_native_info";
    private static Activity activity;
    SharedPreferences prefs;


    public SharedPreferencesUtils() {
        // The file is opened here under the name held at construction. The no-argument constructor
        // therefore needs getInstance to have set the static activity first.
        prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(Activity mActivity) {
        activity = mActivity;
        return new SharedPreferencesUtils();
    }

    public void setPrefsName(String prefsName) {
        this.prefsName = prefsName;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously; putString ignores its result while remove returns it.
        editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public boolean remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

}
