/*
 * Runs a live stream screen: a video view on top and, unless the stream uses the full layout, a
 * tab pager below built from the stream's squares plus an optional chat tab. onCreate reads the
 * node and streamer flag from the arguments, and onCreateView, onResume and the refresh logic all
 * depend on that. Depending on the stream type, onResume builds the tabs once, fetches the stream
 * once, or polls the server on a timer, and onPause stops the timer. Each fetched stream is passed
 * to plugins and the video view, then the tabs are rebuilt. The rebuild is put off while the pager
 * is scrolling. The class also handles drag resizing, landscape full screen, a countdown to the
 * scheduled start, and the gift purchase flow.
 */
package com.zalsatix.eventbrowser.livestream;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonNull;
import com.zalsatix.datastructure.Node;
import com.zalsatix.datastructure.NodeType;
import com.zalsatix.eventbrowser.IliActivity;
import com.zalsatix.eventbrowser.IliApplication;
import com.zalsatix.eventbrowser.IliFragment;
import com.zalsatix.eventbrowser.R;
import com.zalsatix.eventbrowser.balance.BalanceConfig;
import com.zalsatix.eventbrowser.balance.BalanceConfigUser;
import com.zalsatix.eventbrowser.chat.ChatFragment;
import com.zalsatix.eventbrowser.page.PageFragment;
import com.zalsatix.eventbrowser.tiledetail.TileFragment;
import com.zalsatix.eventbrowser.tilelist.TileListFragment;
import com.zalsatix.model.Chat;
import com.zalsatix.model.Emoticon;
import com.zalsatix.model.LiveStream;
import com.zalsatix.model.Square;
import com.zalsatix.model.Tile;
import com.zalsatix.model.Tiles;
import com.zalsatix.model.coins.CoinsStats;
import com.zalsatix.network.AuthErrorCode;
import com.zalsatix.network.CreditsNetworkResponseHandler;
import com.zalsatix.network.NetworkResponseHandler;
import com.zalsatix.plugins.IFragmentPlugin;
import com.zalsatix.plugins.livestream.LiveStreamListener;
import com.zalsatix.plugins.livestream.LiveStreamViewersPlugin;
import com.zalsatix.plugins.livestream.SharePlugin;
import com.zalsatix.utils.AnalyticsTracker;
import com.zalsatix.view.IliBaseVideoView;
import com.zalsatix.view.IliFullVideoView;
import com.zalsatix.view.IliPartialVideoView;
import com.zalsatix.view.SlidingTabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fragment itself receives the callbacks from tile lists, pages, the gift picker, the video
 * view's lock state, tile fragments, chat and the full video view, and routes each one to the
 * video view, the pager adapter or a new activity.
 */
public class LiveStreamFragment extends IliFragment implements TileListFragment.Callback, PageFragment.Callback, EmoticonsFragment.Callback, IliPartialVideoView.LockStatus, TileFragment.LiveStreamListener, ChatFragment.GiftOpener, IliFullVideoView.FullVideoViewCallbacks {

    /**
     * Polling period in milliseconds for startTimer, so a foreground stream with a partial layout
     * is fetched again every 10 seconds.
     */
    public final static int QUERY_SERVER_FOREGROUND = 10000;
    /**
     * The same string is the gift picker's fragment tag and its back-stack name, so
     * showGiftFragment, closeEmoticons and setCredits all find the same entry.
     */
    public final static String EMOTICONS_FRAGMENT_TAG = "EMOTICONS_FRAG";
    public static final int EMOTICON_WIDTH = 30;
    public static final int EMOTICON_HEIGHT = 28;
    public static String INTENT_TILE_NODE;

    /**
     * Static, so every instance gives its video view the same id; the static block below sets it
     * once per process.
     */
    public static int VIDEO_PLAYER_ID;
    protected IliBaseVideoView videoView;
    private ViewPager secondView;
    protected SlidingTabLayout slidingTabLayout;
    private ImageView dragVideo;
    private FrameLayout videoViewContainer;
    private LinearLayout secondViewContainer;
    private LiveStreamAdapter liveStreamAdapter;
    /**
     * Held weakly so a tile fragment dropped by the pager is not kept alive. It records the last
     * focused tile so the next page selection can unfocus it first.
     */
    private WeakReference<TileFragment> lastFragment;
    private LiveStream liveStream;
    private IliActivity callingActivity;
    private boolean isStreamer;
    private Timer timer;
    protected int slidingTabsBackgroundColor = Color.BLACK;
    protected int slidingTabsTextColor = Color.WHITE;


    /**
     * Set when a server update arrives mid-scroll; mUpdateNode holds that update until
     * InternalPageChangeListener.onPageSelected applies it, and doSetupPagesUnderSquare clears
     * both.
     */
    private boolean mUpdateWhenIdle;
    private int screenHeight;
    private LinearLayout counterView;
    private CountDownTimer countDownTimerForNextLive;
    private TextView daysView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private View rootView;
    /**
     * Last scroll state reported by the pager listener; handleGetLiveStream rebuilds the tabs at
     * once only while this equals SCROLL_STATE_IDLE.
     */
    private int mScrollState;
    private Node mUpdateNode;
    /**
     * Server time of the most recently applied update, taken from the new stream in
     * doSetupPagesUnderSquare.
     */
    private Date lastUpdate;

    /**
     * Becomes true when a stream is picked through onClickStreamListener; while it is set,
     * updateLiveStream ignores streams that have no vimeo id. resetVideo clears it.
     */
    private boolean onVimeo = false;
    private static final String TAG = LiveStreamFragment.class.getName();

    /**
     * Backing counter for the local generateViewId; it starts at 1 so the first id handed out is
     * 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    static {
        // Platforms below JELLY_BEAN_MR1 lack View.generateViewId, so the local copy below
        // supplies a positive id in the same way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            VIDEO_PLAYER_ID = generateViewId();
        } else
            VIDEO_PLAYER_ID = View.generateViewId();
    }

    /**
     * The arguments must hold a serializable "node" whose model is a LiveStream, and an
     * "isStreamer" flag. Keep-screen-on is added here and in onResume, and cleared in onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callingActivity = (IliActivity) getActivity();
        callingActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getArguments() must be non-null and hold "node"; the cast fails if the node's model is
        // not a LiveStream.
        node = (Node) getArguments().getSerializable("node");
        liveStream = (LiveStream) node.getModel();
        isStreamer = getArguments().getBoolean("isStreamer");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Screen height in pixels is captured once here and later bounds the drag handle's range
        // in initializeDragVideo.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        addPlugins();
        // Presence and view tracking are sent once per creation, not on each resume; later streams
        // are reported from updateLiveStream only when their id differs.
        sendLiveStreamOpened(liveStream);
    }

    /**
     * Reports a hit for the stream, as a video hit when it has a vimeo id and as a live stream
     * view hit otherwise. Responses and errors are ignored, and nothing is sent when the id is
     * null.
     */
    public void sendPresence(LiveStream liveStream) {
        if (liveStream.getId() != null) {
            if (liveStream.getVimeoId() != null)
                IliApplication.getInstance().getIliRequester().sendVideoHit(liveStream.getId(), new NetworkResponseHandler<JsonNull>() {
                    @Override
                    public void handleCommonErrorBehaviour() {
                    }

                    @Override
                    public void onRequestAddedToQueue(int pos) {
                    }

                    @Override
                    public void onSuccess(JsonNull response) {
                    }
                });
            else
                IliApplication.getInstance().getIliRequester().sendLivestreamViewHit(liveStream.getId(), new NetworkResponseHandler<JsonNull>() {
                    @Override
                    public void handleCommonErrorBehaviour() {
                    }

                    @Override
                    public void onRequestAddedToQueue(int pos) {
                    }

                    @Override
                    public void onSuccess(JsonNull response) {
                    }
                });
        }
    }


    /**
     * Protected so subclasses can change the plugin set; managePlugins later forwards each stream
     * update to the plugins that implement LiveStreamListener.
     */
    protected void addPlugins() {
        addPlugin(new LiveStreamViewersPlugin());
        addPlugin(new SharePlugin());
    }

    @Override
    public void setNode(Node node) {
        // liveStream is kept in step with the node here, which doSetupPagesUnderSquare relies on
        // right after it calls setNode.
        super.setNode(node);

        liveStream = (LiveStream) node.getModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("live stream", "fragment on create view");
        rootView = inflater.inflate(R.layout.livestream_fragment, container, false);
        // The counter views are looked up before the video view is created, so counter calls made
        // during setup find them.
        initializeCounterViews();

        // The dispatcher picks the video view variant from the full-layout and streamer flags; the
        // rest of the class reaches partial-only behaviour through instanceof IliPartialVideoView
        // checks.
        videoView = IliApplication.getInstance().getDispatcher().getVideoViewInstance(getContext(), null, liveStream.hasFullLayout(), isStreamer);
        videoView.setLiveStreamFragment(this);

        videoView.setLiveStream(liveStream);
        videoView.setCallingActivityStateOnPause(false);
        videoView.setBackgroundColor(getResources().getColor(R.color.black));
        videoView.setId(VIDEO_PLAYER_ID);
        videoViewContainer = rootView.findViewById(R.id.video_view_placeHolder);
        // Added at index 0 so the video is drawn beneath any other children of the placeholder.
        videoViewContainer.addView(videoView, 0);
        slidingTabLayout = rootView.findViewById(R.id.stream_sliding_tabs);
        secondViewContainer = rootView.findViewById(R.id.second_view_container);
        secondView = rootView.findViewById(R.id.second_view);

        if (!liveStream.hasFullLayout()) {
            // The video starts 200dp tall. setDefaultVideoPortraitDimensions then sets the height
            // on this same params object to 16:9 of the screen width.
            videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, IliActivity.dpToPixels(200)));
            dragVideo = videoView.getDragVideo();
            // Keeps three pages on each side of the current tab alive, so swiping between tabs
            // does not recreate their fragments.
            secondView.setOffscreenPageLimit(3);
            setDefaultVideoPortraitDimensions();
            initializeDragVideo();
        } else {
            // With the full layout there is no tab pager: its container is hidden and the video
            // container fills the screen.
            secondViewContainer.setVisibility(View.GONE);
            videoViewContainer.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // start video only when visible
        if (getUserVisibleHint()) {
            startVideo();
        }

        super.onCreateViewEnd(inflater, rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d("LiveStreamFragment", "setUserVisibleHint is visible now");
        } else {
            Log.d("LiveStreamFragment", "setUserVisibleHint is not visible anymore");
            // stop video
            pauseVideo();
        }
    }

    private void initializeDragVideo() {
        if (!liveStream.hasFullLayout()) {
            dragVideo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Clamps the finger's raw Y to 20%–98% of the screen height and uses it as
                        // the new video height; with a 2000px screen, a touch at 150 gives 400 and
                        // a touch at 1990 gives 1960.
                        int val = Math.max((int) event.getRawY(), (screenHeight * 20 / 100));
                        val = Math.min(val, (screenHeight * 98 / 100));
                        moveVideoAlongTheYAxis(val);
                    }
                    // Returning true for every event, including ACTION_DOWN, keeps the following
                    // move events coming to this listener.
                    return true;
                }
            });
        }
    }

    /**
     * Slides the tab container down into place, starting one screen height minus the video height
     * above it: with a 1920px screen and a 600px video it starts 1320px up.
     */
    public void animateSecondView() {

        int finalY = callingActivity.getScreenDimensions().y;
        TranslateAnimation slide = new TranslateAnimation(0, 0, -(finalY - videoView.getHeight()), 0);

        slide.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                }
        );
        slide.setDuration(2 * 1000);
        secondViewContainer.startAnimation(slide);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current node, which server updates may have replaced through setNode, rather
        // than the original argument.
        outState.putSerializable("node", node);
        super.onSaveInstanceStateEnd(outState);
    }

    @Override
    public void onResume() {
        Log.e("live stream", "fragment resumed");
        // Set again here because onPause clears it.
        callingActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Restarts the refresh that onPause stopped, so polling runs only while the fragment is
        // resumed.
        triggeringController();
        if (!liveStream.hasFullLayout())
            openDefaultTab();
        videoView.setLiveStreamFragment(this);
        videoView.setCallingActivityStateOnPause(false);
        videoView.refreshPauseStartButton();
        videoView.onActivityResume();
        videoView.startVideo();
        // Matches the video size to the current orientation, since it may have changed while the
        // fragment was paused.
        setFullScreen(callingActivity.isScreenLandscape());
        super.onResume();
        super.onResumeEnd();

    }

    /**
     * A static stream builds its tabs once, locally, with no server call. A full-layout stream is
     * fetched once per resume. Any other stream is polled every QUERY_SERVER_FOREGROUND
     * milliseconds until stopTimer.
     */
    protected void triggeringController() {
        if (liveStream.isStatic()) {
            if (liveStreamAdapter == null) setupPagesUnderSquare(null, false);
        } else if (liveStream.hasFullLayout()) {
            handleGetLiveStream();
        } else {
            startTimer(QUERY_SERVER_FOREGROUND);
        }
    }

    @Override
    public void onPause() {
        // The timer is stopped first so no poll and tab rebuild runs after the fragment is paused.
        stopTimer();
        if (videoView.isPlaying()) {
            videoView.pauseVideo();
        }
        videoView.onActivityPause();
        callingActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tells the video view that the host is paused; onResume sets this back to false.
        videoView.setCallingActivityStateOnPause(true);
        super.onPause();
        super.onPauseEnd();
    }

    @Override
    public void onDestroy() {
        Log.e("live stream", "fragment destroyed");
        // Stops polling before the video view is destroyed and set to null, and later code checks
        // videoView for null.
        stopTimer();
        if (videoView != null) {
            videoView.destroyThisVideo();
            videoView = null;
            System.gc();
        }

        // Cancelling the countdown stops onFinish from running later and touching the destroyed
        // video view.
        if (countDownTimerForNextLive != null)
            countDownTimerForNextLive.cancel();
        // Errors from clearing the pager's views, and later from super.onDestroy, are swallowed so
        // that onDestroyEnd still runs.
        try {
            if (secondView != null) {
                secondView.removeAllViews();
            }
        } catch (Exception ignored) {
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
        super.onDestroyEnd();

    }

    public void startTimer(int interval) {
        // Any earlier timer is cancelled first, so only one poll loop exists. A delay of 0 fetches
        // at once, and TimerTask.run runs on the Timer's own background thread, not the main
        // thread.
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                handleGetLiveStream();
            }
        }, 0, interval);
    }

    public void stopTimer() {
        // Safe to call repeatedly: the timer is cancelled when present and the field is always
        // reset to null.
        if (timer != null)
            try {
                timer.cancel();
            } catch (Throwable ignored) {
            }
        timer = null;
    }

    public void setCredits(int credits) {
        // Updates the coin count on the gift picker only if it is open; otherwise the value is
        // dropped.
        Fragment f = getChildFragmentManager().findFragmentByTag(EMOTICONS_FRAGMENT_TAG);
        if (f != null)
            ((EmoticonsFragment) f).setViewCoins(credits);
    }

    @Override
    public void clickedEmoticon(final Emoticon emot) {

        final String emotName = emot.getName();
        final int emotPrice = emot.getPrice();
        final Fragment fragment = liveStreamAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof ChatFragment) {
            // Stops here when loginRequired returns false; the boolean argument is passed as
            // shown.
            if (!IliApplication.getInstance().getDispatcher().getProfileDataRequired().loginRequired(getContext(), false))
                return;

            final Dialog buyEmoticonsDialog = new Dialog(callingActivity, R.style.AppSpecializedDialogs);
            buyEmoticonsDialog.setContentView(R.layout.buy_emoticons_dialog);
            final NumberPicker numPick = buyEmoticonsDialog.findViewById(R.id.emoticons_dialog_number_picker);
            final TextView nameText = buyEmoticonsDialog.findViewById(R.id.emoticons_dialog_name);
            final TextView totalValue = buyEmoticonsDialog.findViewById(R.id.emoticons_dialog_total_value);
            final TextView currencyNameTextView = buyEmoticonsDialog.findViewById(R.id.currency_name);
            Button buy = buyEmoticonsDialog.findViewById(R.id.emoticons_dialog_positive_button);
            Button undo = buyEmoticonsDialog.findViewById(R.id.emoticons_dialog_negative_button);

            buyEmoticonsDialog.setTitle(R.string.sendGift);

            numPick.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(Locale.ENGLISH, "%d", value);
                }
            });
            // Between 1 and 100 gifts can be bought at once, and wrapping from 100 to 1 is turned
            // off.
            numPick.setMinValue(1);
            numPick.setMaxValue(100);
            numPick.setWrapSelectorWheel(false);
            numPick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, final int newVal) {
                    // The total is the quantity times the unit price: 3 gifts at 50 each shows
                    // 150.
                    totalValue.setText("" + (newVal * emotPrice));
                }
            });

            // With no name the label is blank; otherwise it is the name followed by the localized
            // "for" string.
            nameText.setText((emotName == null ? "" : emotName + " " + getString(R.string.forWord)));

            totalValue.setText("" + (numPick.getValue() * emotPrice));
            IliApplication.getInstance().loadBalanceConfiguration(new BalanceConfigUser() {
                @Override
                public void onConfigReady(final BalanceConfig config) {
                    // A null balance configuration falls back to the generic credits label;
                    // otherwise the main purchasable currency's name is shown.
                    if (config == null)
                        currencyNameTextView.setText(R.string.credits);
                    else
                        currencyNameTextView.setText(config.getMainPurchasableCurrency().getName() + " " + getString(R.string.questionMark));
                }
            });
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyEmoticonsDialog.dismiss();
                    IliApplication.getInstance().getDispatcher().getAnalyticsTrackerInstance().trackLivestreamGiftDismiss(getContext(), liveStream, emot, 0);
                }
            });
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quantity is read on click so it reflects the picker's final value.
                    final int numberOfEmoticons = numPick.getValue();
                    ChatFragment chatFragment = (ChatFragment) fragment;
                    // The purchase request is made only when a billing manager exists. The dialog
                    // is dismissed and the send is tracked either way.
                    if (IliApplication.getInstance().getBillingManager() != null) {
                        new BuyEmoticonsTask(numberOfEmoticons, emot, chatFragment).buyEmoticons();
                    }

                    if (buyEmoticonsDialog != null)
                        buyEmoticonsDialog.dismiss();

                    IliApplication.getInstance().getDispatcher().getAnalyticsTrackerInstance().trackLivestreamGiftSend(getContext(), liveStream, emot, numberOfEmoticons);
                }
            });
            buyEmoticonsDialog.show();
        }
    }

    /**
     * This is the on click helper for the live stream holder to call to use the goLive click event.
     */
    @Override
    public void onGoLiveClicked() {
        // The action bar colour is passed through so the streaming activity can match it.
        onStartRecordPressed(callingActivity.getActionbarBackgroundColor());
    }

    /**
     * This is the on click helper for the live stream holder to call to use the report event's click event.
     */
    @Override
    public void onReportAbuseClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.report);
        View view = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        builder.setView(view);
        WebView wv = view.findViewById(R.id.webViewAlert);
        // The dialog's body is a WebView loading the stream's report-abuse URL.
        wv.loadUrl(liveStream.getReportAbuseUrl());
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setCancelable(true);
    }

    /**
     * Sets the picker's selection divider by reflection on the private field "mSelectionDivider";
     * any failure is logged and the picker is left as it was.
     */
    private void setDividerColor(NumberPicker picker, ColorDrawable color) {
        if (picker == null)
            return;
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                dividerField.set(picker, color);
                picker.invalidate();
            } catch (Exception e) {
                Log.w("setDividerColor", e);
            }
        }
    }

    protected void hideDragVideo() {
        // INVISIBLE rather than GONE, so the hidden handle keeps its space in the layout.
        if (dragVideo != null)
            dragVideo.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean closeEmoticons() {
        // Returns true only when the gift picker was open and its back-stack entry, including
        // itself, was popped; false means nothing was closed.
        boolean emoticonIsOpen = getChildFragmentManager().findFragmentByTag(EMOTICONS_FRAGMENT_TAG) != null;
        if (emoticonIsOpen) {
            getChildFragmentManager().popBackStack(EMOTICONS_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return false;
    }

    @Override
    public void onLock() {
        hideDragVideo();
        if (videoView instanceof IliPartialVideoView) {
            ((IliPartialVideoView) videoView).fixControllers(false);
        }
    }

    @Override
    public void onUnLock() {
        if (dragVideo != null)
            dragVideo.setVisibility(View.VISIBLE);
        if (videoView instanceof IliPartialVideoView) {
            ((IliPartialVideoView) videoView).fixControllers(true);
        }
    }

    @Override
    public void requestOrientationChange() {
        callingActivity.flipOrientation();
    }

    @Override
    public void onClickStreamListener(LiveStream liveStream) {
        onVimeo = true;
        updateLiveStream(liveStream);
    }

    private void updateLiveStream(final LiveStream liveStream) {
        // Skipped entirely when a vimeo stream is active and the new stream has no vimeo id.
        if (!onVimeo || liveStream.getVimeoId() != null) {

            managePlugins(liveStream, onVimeo);

            if (videoView != null) {
                videoView.onUpdate(liveStream);
            }
            // Compared against the stream still held by this fragment; handleGetLiveStream calls
            // this before setNode replaces it, so tracking fires only when the id really changes.
            if (!this.liveStream.getId().equals(liveStream.getId()))
                sendLiveStreamOpened(liveStream);
        }
    }

    private void sendLiveStreamOpened(LiveStream liveStream) {
        sendPresence(liveStream);

        AnalyticsTracker analyticsTracker = IliApplication.getInstance().getDispatcher().getAnalyticsTrackerInstance();
        if (analyticsTracker != null) {
            analyticsTracker.trackLivestreamView(getContext(), liveStream);
        }
    }

    private void fixTabColors(LiveStream stream) {
        String bg = stream.getNavBgColor();
        String font = stream.getNavFontColor();
        String bar = stream.getNavLineColor();
        // Null or empty colour strings fall back to the default tab colours; other values go
        // through Color.parseColor, which throws on an unrecognised format.
        int bgColor = (bg != null && !bg.isEmpty()) ? Color.parseColor(stream.getNavBgColor()) : slidingTabsBackgroundColor;
        int fontColor = (font != null && !font.isEmpty()) ? Color.parseColor(stream.getNavFontColor()) : slidingTabsTextColor;
        // The selected indicator colour is changed only when the stream supplies one, so otherwise
        // the previous colour stays.
        if (bar != null && !bar.isEmpty()) {
            int barColor = Color.parseColor(stream.getNavLineColor());
            slidingTabLayout.setSelectedIndicatorColors(barColor);
        }
        customizeSlidingTabLayout(bgColor, fontColor);
    }

    /**
     * Protected hook, so subclasses can style the tabs differently; the trailing numbers are
     * passed as they stand.
     */
    protected void customizeSlidingTabLayout(int bgColor, int fontColor){
        slidingTabLayout.setParameters(
                bgColor, fontColor, IliActivity.getTypeFace(), 10, 7);
    }

    protected void managePlugins(LiveStream liveStream, boolean onVimeo) {
        // Only plugins that implement LiveStreamListener receive the new stream.
        List<IFragmentPlugin> plugins = getPluginList();
        for (IFragmentPlugin plugin : plugins) {
            if (plugin instanceof LiveStreamListener) {
                ((LiveStreamListener) plugin).onUpdate(liveStream);
            }
        }
    }

    public void resetVideo() {
        // Leaves vimeo mode and re-applies the fragment's own stream to the plugins and video
        // view.
        onVimeo = false;
        updateLiveStream(liveStream);
    }

    void handleGetLiveStream() {
        // Nothing is requested before a stream exists; otherwise the stream is fetched again by
        // id.
        if (liveStream == null) return;

        IliApplication.getInstance().getIliRequester().getLiveStream(liveStream.getId(), new NetworkResponseHandler<Node>() {
            @Override
            public void onRequestAddedToQueue(int position) {
            }

            @Override
            public void onSuccess(Node node) {
                // Plugins and the video view get the new stream before the tabs are rebuilt.
                LiveStream liveStream = (LiveStream) node.getModel();
                updateLiveStream(liveStream);
                // Rebuilding the adapter mid-swipe would disturb the pager, so while it scrolls
                // the update is parked and applied on the next page selection.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    doSetupPagesUnderSquare(node, null);
                } else {
                    setupPagesUnderSquareWhenIdle(node);
                }
            }

            @Override
            public void handleCommonErrorBehaviour() {

            }
        });
    }

    public LiveStreamAdapter getLiveStreamAdapter() {
        return liveStreamAdapter;
    }

    /**
     * Builds the ordered tab nodes with chat first. In native paging only the chat node is used
     * and the adapter is created once without being attached to the pager; otherwise square nodes
     * are added and the pager is built or refreshed.
     */
    private void setupPagesUnderSquare(Integer positionOfVisibleFragment, boolean nativePaging) {

        ArrayList<Node> nodes = new ArrayList<>();

        if (liveStream.hasChat()) {
            Chat chat = new Chat(liveStream.getId(), liveStream.getPrivateChat());
            chat.setShowChattersCount(liveStream.getShowChattersCount());
            // Chat gets a synthetic node whose id is "chat-" followed by the stream id.
            nodes.add(new Node("chat-" + liveStream.getId(), NodeType.Chat.name(), chat));
        }

        if (nativePaging) {
            if (liveStreamAdapter == null) {
                liveStreamAdapter = new LiveStreamAdapter(getChildFragmentManager(), liveStream, nodes);
                // Tells the video view the adapter now exists; this path never attaches it to the
                // pager.
                videoView.adapterInitialized();
            }
        } else {
            for (Square square : liveStream.getStreamSquares()) {
                String squareId = square.getId();
                // Everything from the first underscore on is dropped before the child lookup, so a
                // square id "abc_2" looks up "abc".
                if (squareId.indexOf('_') != -1) {
                    squareId = squareId.substring(0, squareId.indexOf('_'));
                }
                Node nodeChild = node.getChild(squareId, square.getLinkto());
                if ("livestream-event".equals(square.getLinkto())) {

                    ArrayList<Tile> tileList = ((Tiles) nodeChild.getModel()).getTilesList();
                    ArrayList<Tile> newTabTiles = new ArrayList<>();

                    // Tiles flagged for a new tab are moved out of the event list, and this
                    // changes the child's Tiles model. i-- is needed because removal shifts the
                    // next tile into index i.
                    for (int i = 0; i < tileList.size(); i++) {
                        if (tileList.get(i).inNewtab()) {
                            newTabTiles.add(tileList.remove(i));
                            i--;
                        }
                    }

                    // The event tab is added only if some tiles remain; each moved tile then gets
                    // its own "tile-" node after it.
                    if (tileList.size() > 0) {
                        nodes.add(nodeChild);
                    }
                    for (Tile tile : newTabTiles)
                        nodes.add(new Node("tile-" + tile.getId(), NodeType.Tile.name(), tile));
                } else {
                    nodes.add(nodeChild);
                }
            }
            // In right-to-left mode the whole tab order is reversed, chat included; openDefaultTab
            // mirrors its index to match.
            if (IliApplication.getInstance().getPreferencesManager().isRightToLeft())
                Collections.reverse(nodes);
            if (liveStreamAdapter == null) {
                // First build: the adapter is attached, the listener installed, the tabs coloured
                // and linked, and then the default tab is opened.
                liveStreamAdapter = new LiveStreamAdapter(getChildFragmentManager(), liveStream, nodes);
                secondView.setAdapter(liveStreamAdapter);
                secondView.addOnPageChangeListener(new InternalPageChangeListener());
                slidingTabLayout.bringToFront();
                fixTabColors(liveStream);
                slidingTabLayout.setViewPager(secondView);
                openDefaultTab();
            } else {
                // Rebuild: the visible page is found first, by the given position or the adapter's
                // current fragment, so the same node can be reselected after the update.
                Fragment visibleFragment = null;
                if (positionOfVisibleFragment != null)
                    visibleFragment = liveStreamAdapter.getFragmentInstanceAt(positionOfVisibleFragment);
                if (visibleFragment == null)
                    visibleFragment = liveStreamAdapter.getCurrentFragment();
                Node currentNode = liveStreamAdapter.getNodeFromFragment(visibleFragment);
                // The tab strip is prepared before the adapter's nodes change and is updated once
                // the new position is known.
                slidingTabLayout.prepareTabStripUpdate();
                liveStreamAdapter.updateNodes(nodes);
                liveStreamAdapter.notifyDataSetChanged();
                // If the previous node is gone, the pager's current index is kept and clamped to
                // the last tab: index 5 with 4 tabs becomes 3.
                int position = node != null ? nodes.indexOf(currentNode) : -1;
                if (position < 0) {
                    position = secondView.getCurrentItem();
                    if (position >= nodes.size())
                        position = nodes.size() - 1;
                }

                // The tile at the chosen position is focused and remembered, so the next page
                // selection can unfocus it.
                Fragment targetFragment = liveStreamAdapter.getFragmentInstanceAt(position);
                if (targetFragment instanceof TileFragment) {
                    TileFragment targetTileFragment = (TileFragment) targetFragment;
                    targetTileFragment.onTileFocused(true);
                    lastFragment = new WeakReference<>(targetTileFragment);
                }
                fixTabColors(liveStream);
                slidingTabLayout.updateTabStrip(position);
            }
        }
    }

    private void openDefaultTab() {
        if (liveStream == null || liveStreamAdapter == null)
            return;

        boolean isRight2Left = IliApplication.getInstance().getPreferencesManager().isRightToLeft();
        // A default index past the last tab is ignored. In right-to-left mode it is mirrored:
        // index 1 of 4 tabs becomes 4 − (1 + 1) = 2.
        int position = liveStream.getDefaultTabIndex();
        if (position >= liveStreamAdapter.getCount())
            return;

        if (isRight2Left)
            position = liveStreamAdapter.getCount() - (liveStream.getDefaultTabIndex() + 1);

        secondView.setCurrentItem(position);
    }

    private void setupPagesUnderSquareWhenIdle(Node node) {
        // Only the newest parked update is kept; each one overwrites the last.
        mUpdateWhenIdle = true;
        mUpdateNode = node;
    }

    private void doSetupPagesUnderSquare(Node node, Integer positionOfVisibleFragment) {
        try {
            // setNode also swaps liveStream, so the server time and layout flag below come from
            // the new stream.
            setNode(node);
            lastUpdate = liveStream.getServerTime();
            setupPagesUnderSquare(positionOfVisibleFragment, liveStream.hasFullLayout());
        } catch (Exception e) {
            Log.e("Exception", e.toString(), e);
        } finally {
            mUpdateWhenIdle = false;
            mUpdateNode = null;
        }
    }

    private void updateLastFragment(boolean visibility) {
        // lastFragment is cleared only when its fragment is still alive; a collected reference
        // stays until it is overwritten.
        if (lastFragment != null) {
            TileFragment fragment = lastFragment.get();
            if (fragment != null) {
                fragment.onTileFocused(visibility);
                lastFragment = null;
            }
        }
    }

    @Override
    public void onItemSelected(Node node, String pageTitle) {
        // Opening a tile is handed to the adapter, and is ignored before the adapter exists.
        if (liveStreamAdapter != null) {
            liveStreamAdapter.openTile(node, pageTitle);
        }
    }

    @Override
    public void onItemSelected(Node node, Square square) {

        // The activity's shared handling may return an intent. If it returns none, the page
        // activity is opened with this node, and an intent marking an empty tile link is dropped.
        Intent intent = ((IliActivity) getActivity()).onItemSelectedCommonBehaviour(node, square);

        String linkto = square.getLinkto();
        String id = square.getLinkId();
        if (intent == null) {
            intent = new Intent();
            intent.setClass(getActivity(), IliApplication.getInstance().getDispatcher().getPageActivityClass());
            intent.putExtra("node", node);
        } else {
            if ("emptyLink".equals(intent.getExtras().getString("tile"))) {
                Log.d("empty", "pressed on tile with empty link");
                return;
            }
        }

        // The square's link type and id are attached to the intent before it is started.
        IliActivity.addNotificationMark(intent, linkto, id);
        startActivity(intent);
    }

    @Override
    public void onItemTriggered(Node node, String title) {

    }

    @Override
    public void onItemDeactivated(Node node, String pageTitle) {

    }

    @Override
    public void onUpdate(int position, String fragmentTitle) {

    }

    /**
     * Any running countdown is cancelled first, so only one exists. A remaining time of zero or
     * less just stops here, and the counter view is left as it is.
     */
    public void setCounterToNextLive(long time) {
        if (countDownTimerForNextLive != null) {
            countDownTimerForNextLive.cancel();
            countDownTimerForNextLive = null;
        }

        if (time <= 0) {
            return;
        }
        countDownTimerForNextLive = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long l) {
                // The remaining milliseconds are turned into whole seconds for display.
                updateGui(l / 1000);
            }

            @Override
            public void onFinish() {
                // At zero the counter is hidden and the video view is told the countdown no longer
                // applies.
                showCountDownTimer(false);
                videoView.setCounterValid(false);
            }
        };
        countDownTimerForNextLive.start();
    }

    private void updateGui(long time) {

        // Splits whole seconds into days, hours, minutes and seconds: 90061 gives 1 day, 1 hour, 1
        // minute, 1 second.
        int days = (int) time / 86400;
        time -= (days * 86400);

        int hours = (int) time / 3600;
        time -= (hours * 3600);

        int minutes = (int) time / 60;
        time -= (minutes * 60);

        int seconds = (int) time;

        daysView.setText("" + days);
        hoursView.setText("" + hours);
        minutesView.setText("" + minutes);
        secondsView.setText("" + seconds);
    }

    private void initializeCounterViews() {
        counterView = rootView.findViewById(R.id.counter_livestream);
        daysView = rootView.findViewById(R.id.days);
        hoursView = rootView.findViewById(R.id.hours);
        minutesView = rootView.findViewById(R.id.minutes);
        secondsView = rootView.findViewById(R.id.seconds);
    }

    /**
     * Returns true while the scheduled start is still ahead and the countdown was started. A null
     * argument means this fragment's stream, and nothing happens before the view exists.
     */
    public boolean countDownToScheduledStartTime(LiveStream liveStream) {
        if (liveStream == null)
            liveStream = this.liveStream;

        String stringEndTime = liveStream.getScheduledStartTime();

        if (stringEndTime != null && !stringEndTime.isEmpty() && getView() != null) {
            long epoch = System.currentTimeMillis();
            // The scheduled start must be epoch milliseconds as a decimal string; Long.parseLong
            // throws on anything else. A start 90000 ms after now runs a 90-second countdown.
            long endTime = Long.parseLong(stringEndTime);
            endTime = endTime - epoch;

            setCounterToNextLive(endTime);
            if (endTime > 0) {
                return true;
            } else {
                showCountDownTimer(false);
            }
        }
        return false;
    }

    public void showCountDownTimer(boolean visible) {
        if (counterView != null) {
            counterView.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Brought to the front so the counter shows above the video sharing its container.
            counterView.bringToFront();
        }
    }

    public void moveVideoAlongTheYAxis(int val) {

        // The video keeps its current width and takes the dragged value as its height.
        FrameLayout.LayoutParams paramsUp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        paramsUp.width = videoView.getWidth();
        paramsUp.height = val;
        videoView.setLayoutParams(paramsUp);
        videoView.invalidate();

        if (videoView.getVisibility() == View.VISIBLE) {
            // While the video is visible, the counter gets the same params object, so it stays the
            // same size as the video.
            counterView.setLayoutParams(paramsUp);
            counterView.invalidate();
        }
    }

    public void setFullScreen(boolean value) {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();

        if (value) {
            // In full screen, a portrait video fills the height and wraps its width; any other
            // fills the width and wraps its height. Both are centred.
            if (videoView.isPortraitFullScreen()) {
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

            // The drag handle and controllers matter only in the partial layout, so lock and
            // unlock are skipped for full-layout streams.
            if (!liveStream.hasFullLayout()) {
                onLock();
            }
        } else {
            setDefaultVideoPortraitDimensions();
            if (!liveStream.hasFullLayout()) {
                onUnLock();
            }
        }
        videoView.setLayoutParams(params);
        videoView.invalidate();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Any rotation switches full screen on for landscape and off for portrait.
        setFullScreen(callingActivity.isScreenLandscape());
    }

    public void setDefaultVideoPortraitDimensions() {
        // For a partial layout the height is 9/16 of the screen width, so 1080px gives 607.5,
        // stored as 607. A full layout wraps its content.
        int screenWidth = callingActivity.getScreenDimensions().x;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        double val;
        if (!liveStream.hasFullLayout())
            val = screenWidth * 0.5625;  // 16: 9 aspect ratio
        else
            val = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Only mutates the video's current LayoutParams object; setFullScreen applies it
        // afterwards with setLayoutParams.
        params.height = (int) val;
    }

    public void pauseVideo() {
        if (videoView != null)
            videoView.pauseVideo();
    }

    public void startVideo() {
        startVideo(videoView);
    }

    public void startVideo(IliBaseVideoView view) {
        // Starts playback only if the given view is still the current video view, so a stale or
        // already destroyed view is never started.
        if (videoView == view && view != null) view.startVideo();
    }

    @Override
    public void showGiftFragment() {
        // The picker gets the current node and is added under EMOTICONS_FRAGMENT_TAG on the back
        // stack, so a back press or closeEmoticons removes it with its slide-out animation.
        Bundle args = new Bundle();
        args.putSerializable("node", node);
        EmoticonsFragment emoticonsFragment = IliApplication.getInstance().getDispatcher().getEmoticonsFragmentInstance();
        emoticonsFragment.setArguments(args);

        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down,
                R.anim.slide_in_up, R.anim.slide_out_down).add(R.id.fragment_container, emoticonsFragment, EMOTICONS_FRAGMENT_TAG).addToBackStack(EMOTICONS_FRAGMENT_TAG).commit();

        IliApplication.getInstance().getDispatcher().getAnalyticsTrackerInstance().trackLivestreamGiftOpen(getContext(), liveStream);
    }

    /**
     * Lock-free: the counter is read, the next value computed and stored only if unchanged, and
     * otherwise retried. The value after 0x00FFFFFF wraps to 1, so ids stay positive and never 0.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    class InternalPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private Integer lastPosition;

        public InternalPageChangeListener() {
            super();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            mScrollState = state;

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // onPageScrolled fires many times per swipe, so a page is marked visited only when its
            // position changes.
            if (lastPosition == null || position != lastPosition) {
                lastPosition = position;
                Node node = liveStreamAdapter.getNodeAt(position);
                IliApplication.getInstance().getNotificationTracker().markVisited(node);
            }
        }

        @Override
        public void onPageSelected(int position) {

            // Applies a parked update once, after this selection is handled, passing the newly
            // selected position so the rebuild keeps this page in view.
            if (mUpdateWhenIdle) {
                // The update is copied and the flag cleared before posting, so a second selection
                // cannot queue the same update again. The post runs the rebuild after this
                // callback returns.
                Node update = mUpdateNode;
                mUpdateWhenIdle = false;
                secondView.post(() -> doSetupPagesUnderSquare(update, position));
            }

            Fragment targetFragment = liveStreamAdapter.getFragmentInstanceAt(position);
            // The previously focused tile is unfocused before the new one is focused, so at most
            // one tile the fragment tracks is focused.
            updateLastFragment(false);
            if (targetFragment instanceof TileFragment) {
                TileFragment targetTileFragment = (TileFragment) targetFragment;
                targetTileFragment.onTileFocused(true);
                lastFragment = new WeakReference<>(targetTileFragment);
            }

            Node pageNode = liveStreamAdapter.getNodeAt(position);

            String pageTitle = liveStreamAdapter.getPageTitle(position).toString();
            IliApplication.getInstance().getDispatcher().getAnalyticsTrackerInstance().trackLivestreamChildPageView(getContext(), liveStream, position, pageNode, pageTitle);

        }
    }

    /**
     * One purchase: preExecute shows a progress dialog, the request is sent, and success cancels
     * the dialog and posts the gifts to chat.
     */
    private class BuyEmoticonsTask {

        private int count;
        private Emoticon emot;
        private ProgressDialog progress;
        private ChatFragment chatFragment;

        public BuyEmoticonsTask(int count, Emoticon emot, ChatFragment chatFragment) {
            this.count = count;
            this.emot = emot;
            this.chatFragment = chatFragment;
        }

        private void preExecute() {
            progress = new ProgressDialog(getContext(), R.style.AppSpecializedDialogs);
            progress.setTitle(R.string.loadingMessage);
            progress.show();
        }

        void buyEmoticons() {

            // Without a stream, no dialog is shown and no request is made.
            if (liveStream != null) {
                preExecute();
                IliApplication.getInstance().getIliRequester().buyEmoticons(
                        liveStream.getId(), count, emot.getUrl(), emot.getName(), Integer.toString(emot.getPrice()), new CreditsNetworkResponseHandler<CoinsStats>(getContext()) {
                            @Override
                            public void onSuccess(CoinsStats object) {
                                handleResult(object);
                            }

                            @Override
                            public void handleCommonErrorBehaviour() {
                                super.handleCommonErrorBehaviour();
                                cancelProgressDialog();
                            }

                            @Override
                            public void denyErrorDialog(AuthErrorCode code) {
                                super.denyErrorDialog(code);
                                IliApplication.getInstance().getDispatcher().getAnalyticsTrackerInstance().trackLivestreamGiftDismiss(getContext(), liveStream, emot, count);
                            }
                        }
                );
            }
        }

        private void handleResult(CoinsStats result) {
            cancelProgressDialog();
            // Gifts go into the chat only after the server confirms the purchase.
            chatFragment.sendEmoticon(emot, count);
        }

        private void cancelProgressDialog() {
            progress.cancel();
        }
    }

    public LiveStream getLiveStream() {
        return liveStream;
    }


    public void sendLikeThroughChat(boolean like) {
        // A like is sent only while the chat tab is current; otherwise it is dropped.
        if (liveStreamAdapter == null) return;
        Fragment fragment = liveStreamAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof ChatFragment) {
            ((ChatFragment) fragment).sendVideoLike(like);
        }
    }

    public boolean shouldShowFloatingChat() {
        // Needs the showFloatingChat resource flag, a loaded stream and a chat on that stream.
        return getResources().getBoolean(R.bool.showFloatingChat) && liveStream != null && liveStream.hasChat();
    }

    public void onStartRecordPressed(int actionbarBackgroundColor) {
        Intent intent = new Intent(getContext(), IliApplication.getInstance().getDispatcher().getInAppStreamingActivity());
        intent.putExtra("streamId", liveStream.getId());
        intent.putExtra("actionBarColor", actionbarBackgroundColor);
        // The chat node is passed only when floating chat is allowed and the adapter exists.
        if (liveStreamAdapter != null && shouldShowFloatingChat())
            intent.putExtra("chatNode", liveStreamAdapter.getChatNodeInAdapter());
        startActivity(intent);
    }
}
