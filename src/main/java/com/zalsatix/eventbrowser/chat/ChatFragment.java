/*
 * Chat page that loads the chat's messages from the server each time its view is created, replaces
 * the shown lines with them, and adds a line for each message the server confirms after a send.
 * The node must be set before onCreate, from the "node" argument or setNode, and must hold a Chat
 * model. Network errors are ignored, and replies that arrive after the view is gone do nothing
 * because the view fields are cleared.
 */
package com.zalsatix.eventbrowser.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsatix.eventbrowser.IliApplication;
import com.zalsatix.eventbrowser.IliFragment;
import com.zalsatix.eventbrowser.R;
import com.zalsatix.model.Chat;
import com.zalsatix.model.ChatMessage;
import com.zalsatix.model.ChatMessages;
import com.zalsatix.model.Emoticon;
import com.zalsatix.network.NetworkResponseHandler;

/**
 * A chat page: the chat's messages as text lines, the chatters' count when the Chat asks for it,
 * and a gift button that toggles the emoticons of the GiftOpener.
 */
public class ChatFragment extends IliFragment {

    /**
     * Found through getCallback, so a parent fragment that implements it wins over the activity.
     */
    public interface GiftOpener {
        void showGiftFragment();

        /**
         * Returns true when it closed open emoticons; false makes toggleGift open the gift view
         * instead.
         */
        boolean closeEmoticons();
    }

    private Chat chat;
    private LinearLayout messagesView;
    private TextView chattersView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chat = (Chat) node.getModel();
    }

    /**
     * Subclasses override this to swap the layout; the gift button is optional in it.
     */
    protected int getLayoutId() {
        return R.layout.chat_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        messagesView = view.findViewById(R.id.chat_messages);
        chattersView = view.findViewById(R.id.chat_chatters);
        View gift = view.findViewById(R.id.chat_gift);
        if (gift != null) {
            gift.setOnClickListener(v -> toggleGift());
        }
        loadMessages();
        super.onCreateViewEnd(inflater, view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        messagesView = null;
        chattersView = null;
        super.onDestroyView();
    }

    private void toggleGift() {
        GiftOpener opener = getCallback(GiftOpener.class);
        if (opener != null && !opener.closeEmoticons()) opener.showGiftFragment();
    }

    private void loadMessages() {
        IliApplication.getInstance().getIliRequester().getChatMessages(chat.getId(), new Handler<ChatMessages>() {
            @Override
            public void onSuccess(ChatMessages response) {
                // Skips replies that arrive after onDestroyView or that carry no body.
                if (messagesView == null || response == null) return;
                // Clearing first makes each reload replace the list rather than add to it.
                messagesView.removeAllViews();
                if (response.getMessages() != null) {
                    for (ChatMessage m : response.getMessages()) addMessage(m);
                }
                // The count shows only when the Chat model enables it.
                if (chattersView != null && chat.isShowChattersCount()) {
                    chattersView.setText(getString(R.string.chatChatters, response.getChatters()));
                    chattersView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void addMessage(ChatMessage message) {
        if (messagesView == null || message == null) return;
        TextView line = new TextView(getContext());
        // A message without a user shows its text alone; otherwise user u1 and text hi give "u1:
        // hi".
        line.setText(message.getUser() == null ? message.getText() : message.getUser() + ": " + message.getText());
        messagesView.addView(line);
    }

    /**
     * Posts the text; the line shows once the server confirms it.
     */
    protected void sendMessage(String text) {
        IliApplication.getInstance().getIliRequester().sendChatMessage(chat.getId(), text, new Handler<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage response) {
                addMessage(response);
            }
        });
    }

    public void sendEmoticon(Emoticon emoticon, int count) {
        // Sent as ordinary chat text, formatted from the count and the emoticon's name.
        sendMessage(getString(R.string.chatGift, count, emoticon.getName()));
    }

    public void sendVideoLike(boolean like) {
        sendMessage(getString(like ? R.string.chatLike : R.string.chatDislike));
    }

    /** Errors leave the chat as it is. */
    private abstract static class Handler<T> implements NetworkResponseHandler<T> {
        /**
         * The queue position is ignored as well, so subclasses only implement onSuccess.
         */
        @Override
        public void onRequestAddedToQueue(int position) {
        }

        @Override
        public void handleCommonErrorBehaviour() {
        }
    }
}
