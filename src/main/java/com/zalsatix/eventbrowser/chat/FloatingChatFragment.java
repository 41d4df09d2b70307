package com.zalsatix.eventbrowser.chat;

import com.zalsatix.eventbrowser.R;

/** The chat over the video: the messages only, on a see-through panel. */
public class FloatingChatFragment extends ChatFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.floating_chat_fragment;
    }
}
