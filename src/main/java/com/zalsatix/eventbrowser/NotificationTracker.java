/*
 * Records visited nodes as boolean flags in a private preferences file named "visited".
 */
package com.zalsatix.eventbrowser;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsatix.datastructure.Node;

/**
 * Remembers which nodes the user has visited.
 */
public class NotificationTracker {

    private final SharedPreferences visited;

    public NotificationTracker(Context context) {
        visited = context.getSharedPreferences("visited", Context.MODE_PRIVATE);
    }

    public void markVisited(Node node) {
        if (node == null) return;
        // Keys by type, then id: type "page" and id "7" give "page/7". apply() writes in the
        // background.
        visited.edit().putBoolean(node.getType() + "/" + node.getId(), true).apply();
    }
}
