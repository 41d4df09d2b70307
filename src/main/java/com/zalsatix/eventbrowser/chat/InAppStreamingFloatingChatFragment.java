package com.zalsatix.eventbrowser.chat;

/** The floating chat shown while the user broadcasts. */
public class InAppStreamingFloatingChatFragment extends FloatingChatFragment {
}
