/*
 * Reads the app's settings from the default shared preferences on every call, falling back to
 * built-in defaults when a key is unset.
 */
package com.zalsatix.eventbrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * The app's settings, kept in its default shared preferences.
 */
public class PreferencesManager {

    private final Context context;

    public PreferencesManager(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getServerUrl() {
        return getPreferences().getString("serverUrl", "http://localhost:8080");
    }

    public String getStreamId() {
        // Without a stored setting, stream "1" is loaded.
        return getPreferences().getString("streamId", "1");
    }

    public boolean isPortraitFullScreen() {
        return getPreferences().getBoolean("portraitFullScreen", false);
    }

    /**
     * Comes from the configuration's current layout direction, not from a stored preference.
     */
    public boolean isRightToLeft() {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
