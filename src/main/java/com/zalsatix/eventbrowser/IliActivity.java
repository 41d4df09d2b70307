package com.zalsatix.eventbrowser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalsatix.datastructure.Node;
import com.zalsatix.model.Square;

/**
 * Base activity for the app's screens: it colours the action bar on creation, offers screen and
 * orientation helpers, and holds the shared check that decides whether a selected square leads
 * anywhere.
 */
public class IliActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Activities without an action bar skip the colouring.
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(getActionbarBackgroundColor()));
    }

    public Point getScreenDimensions() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public boolean isScreenLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Requests the opposite of the current orientation, so landscape gives portrait. The requested
     * orientation stays fixed until something sets it again.
     */
    public void flipOrientation() {
        setRequestedOrientation(isScreenLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * The colour the caller passed as "actionBarColor", else the app's.
     */
    public int getActionbarBackgroundColor() {
        return getIntent().getIntExtra("actionBarColor", ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public static int dpToPixels(int dp) {
        // Uses the system display density: 16 dp at density 2.0 gives 32 px, and 3 dp at 1.5 gives
        // 4.5, which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Typeface getTypeFace() {
        return Typeface.DEFAULT;
    }

    /**
     * A square that leads nowhere gives an intent marked "emptyLink"; null means the page
     * activity should open the node.
     */
    public Intent onItemSelectedCommonBehaviour(Node node, Square square) {
        // A null node short-circuits before square is read; when there is a node, square must be
        // non-null.
        if (node == null || square.getLinkto() == null || square.getLinkto().isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("tile", "emptyLink");
            return intent;
        }
        return null;
    }

    /**
     * Stores the square's link target and id as the "linkto" and "id" extras.
     */
    public static void addNotificationMark(Intent intent, String linkto, String id) {
        intent.putExtra("linkto", linkto);
        intent.putExtra("id", id);
    }
}
