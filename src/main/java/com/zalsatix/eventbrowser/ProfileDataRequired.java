package com.zalsatix.eventbrowser;

import android.content.Context;

import com.zalsatix.stubs.SignIn;

public class ProfileDataRequired {

    /**
     * True when a user is signed in; false stops the flow that needs one.
     */
    public boolean loginRequired(Context context, boolean showLogin) {
        return SignIn.currentUser(context) != null;
    }
}
