// Stands in for the app's sign-in service: the user named by the "signedInUser" setting is signed in.
package com.zalsatix.stubs;

import android.content.Context;
import android.preference.PreferenceManager;

public class SignIn {
    public static final String KEY = "signedInUser";

    /** The signed-in user's name, or null when signed out (setting empty or missing). */
    public static String currentUser(Context context) {
        String user = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        return user == null || user.isEmpty() ? null : user;
    }
}
