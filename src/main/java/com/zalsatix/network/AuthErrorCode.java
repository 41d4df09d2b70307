package com.zalsatix.network;

import com.zalsatix.eventbrowser.R;

/** The refusals the server sends (its "error" value), each with the message that explains it. */
public enum AuthErrorCode {
    NOT_SIGNED_IN(R.string.denyNotSignedIn),
    NOT_ENOUGH_CREDITS(R.string.denyNotEnoughCredits),
    UNKNOWN_STREAM(R.string.denyUnknownStream);

    public final int message;

    AuthErrorCode(int message) {
        this.message = message;
    }
}
