/*
 * Loads fg_config.properties from assets once per process and answers key lookups with a fallback.
 * The first getInstance call reads the file as UTF-8 into one Properties object that later calls
 * share. If the file cannot be opened, the error is logged and the object stays empty, so every
 * get returns its default.
 */
package com.velritec.fgsdk.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the SDK's settings from the properties file shipped in assets.
 */
public class ConfigUtils {
    public static final String CONFIG_FILE = "fg_config.properties";
    private static ConfigUtils instance;
    private final Properties properties = new Properties();

    private ConfigUtils(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                // A UTF-8 reader is used because Properties.load on a raw stream reads ISO 8859-1,
                // which would garble non-Latin values.
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("ConfigUtils", "no " + CONFIG_FILE + " in assets", e);
        }
    }

    public static synchronized ConfigUtils getInstance(Context context) {
        if (instance == null) {
            // The application context is passed so the long-lived instance does not hold on to an
            // activity.
            instance = new ConfigUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
