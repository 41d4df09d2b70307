package com.zalsatix.plugins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zalsatix.eventbrowser.IliFragment;

/**
 * A part that follows a fragment's lifecycle; IliFragment hands it each moment.
 */
public interface IFragmentPlugin {

    default void onCreateView(IliFragment fragment, LayoutInflater inflater, View view, Bundle savedInstanceState) {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onSaveInstanceState(Bundle outState) {
    }
}
