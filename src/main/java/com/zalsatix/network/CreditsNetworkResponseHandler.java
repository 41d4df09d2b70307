package com.zalsatix.network;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.zalsatix.eventbrowser.R;

/** A handler for paid calls: a refusal shows why in a dialog, any other error a toast. */
public abstract class CreditsNetworkResponseHandler<T> implements NetworkResponseHandler<T> {
    protected final Context context;
    private boolean denied;

    public CreditsNetworkResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestAddedToQueue(int position) {
    }

    /** IliRequester calls it after denyErrorDialog for a refusal: the dialog already told why. */
    @Override
    public void handleCommonErrorBehaviour() {
        if (denied) {
            denied = false;
            return;
        }
        if (context != null) Toast.makeText(context, R.string.networkError, Toast.LENGTH_LONG).show();
    }

    public void denyErrorDialog(AuthErrorCode code) {
        denied = true;
        if (context == null) return;
        new AlertDialog.Builder(context).setTitle(R.string.denyTitle).setMessage(code.message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
