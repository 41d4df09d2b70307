/*
 * Lists the live stream's emoticons with name and price, passes a tapped one to the Callback found
 * in the parent fragment or the activity, and shows the viewer's coin count once it is known.
 * setViewCoins can come before or after the view exists; the value is stored and shown as soon as
 * both are ready.
 */
package com.zalsatix.eventbrowser.livestream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsatix.eventbrowser.IliFragment;
import com.zalsatix.eventbrowser.R;
import com.zalsatix.model.Emoticon;
import com.zalsatix.model.LiveStream;

/**
 * The live stream's emoticons (name and price); a tap hands the emoticon to the Callback.
 */
public class EmoticonsFragment extends IliFragment {

    public interface Callback {
        void clickedEmoticon(Emoticon emoticon);
    }

    private TextView coinsView;
    /**
     * Null until setViewCoins runs, which keeps the coin line hidden.
     */
    private Integer coins;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emoticons_fragment, container, false);
        coinsView = view.findViewById(R.id.emoticons_coins);
        LinearLayout list = view.findViewById(R.id.emoticons_list);
        // The node must carry a LiveStream model; with no emoticons the list stays empty.
        LiveStream liveStream = (LiveStream) node.getModel();
        if (liveStream.getEmoticons() != null) {
            for (Emoticon e : liveStream.getEmoticons()) {
                TextView item = (TextView) inflater.inflate(R.layout.emoticon_item, list, false);
                item.setText(getString(R.string.emoticonPrice, e.getName(), e.getPrice()));
                item.setOnClickListener(v -> clicked(e));
                list.addView(item);
            }
        }
        // Shows any coins set before the view was created.
        showCoins();
        super.onCreateViewEnd(inflater, view, savedInstanceState);
        return view;
    }

    private void clicked(Emoticon emoticon) {
        Callback callback = getCallback(Callback.class);
        // Without a listener the tap is ignored.
        if (callback != null) callback.clickedEmoticon(emoticon);
    }

    /** Kept until the view exists. */
    public void setViewCoins(int coins) {
        this.coins = coins;
        showCoins();
    }

    private void showCoins() {
        if (coinsView == null || coins == null) return;
        coinsView.setText(getString(R.string.emoticonsCoins, coins));
        coinsView.setVisibility(View.VISIBLE);
    }
}
