/*
 * Partial-screen video player view that lays a media controller bar over the base video view,
 * toggles those controls on taps and slides a floating chat panel in and out on horizontal swipes
 * while full screen is locked. Touches go to a gesture detector. Its tap handler either hides the
 * controls, or shows them with a delayed runnable that hides them after timeOut while playback
 * should continue. The flags controllersShown, lock, lockFullScreen and floatingChatShowing are
 * read and written by the tap, swipe, button and orientation paths. The chat fragment is created
 * lazily, cached and added to the live stream fragment's child fragment manager.
 */
package com.zalsatix.view

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.zalsatix.eventbrowser.IliApplication
import com.zalsatix.eventbrowser.R
import com.zalsatix.eventbrowser.chat.FloatingChatFragment
import com.zalsatix.model.LiveStream
import com.zalsatix.utils.OnSwipeListener

class IliPartialVideoView(context: Context, attrs: AttributeSet?) : IliBaseVideoView(context, attrs) {

    companion object {
        private var TAG = "iliPartialVideoView"
    }

    interface LockStatus {
        fun onLock()
        fun onUnLock()
        fun requestOrientationChange()
    }

    /**
     * Milliseconds, as passed to ViewPropertyAnimator.setDuration, for both the arrow rotation and
     * the chat slide.
     */
    private val ANIMATION_DURATION = 700
    private var mMediaControllers: LinearLayout? = null
    /**
     * Set when displayFloatingView starts sliding the chat in and cleared by hideFloatingChat; the
     * show and hide helpers check it so they never replay an animation for the state already
     * reached.
     */
    private var floatingChatShowing: Boolean = false

    protected var gestureDetector: GestureDetector? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without attaching and then added by hand, so the controller widgets become
        // children of this view and findViewById can reach them.
        mMediaControllers = inflater.inflate(R.layout.media_controller, this, false) as LinearLayout
        addView(mMediaControllers)

        // Must run after addView, because the listeners are attached through findViewById on the
        // inflated controller widgets; the controls then start hidden.
        initializeControllers()
        showNonStaticControllers(false)

        gestureDetector = GestureDetector(context, object : OnSwipeListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // Only a tap reported with its down action toggles the controls; any other action
                // is consumed without changing anything.
                if (e.action != MotionEvent.ACTION_DOWN) {
                    return true
                }

                // Visible controls are hidden and their pending auto-hide is cancelled. Hidden
                // controls auto-hide while playback should run, but stay up while paused so the
                // play button remains reachable.
                if (controllersShown) {
                    removeCallbacks()
                    showNonStaticControllers(false)
                } else {
                    if (mMultiVideoManager!!.shouldBePlaying) {
                        showControllersWithAutoHide()
                    } else {
                        removeCallbacks()
                        showNonStaticControllers(true)
                    }
                }

                return super.onSingleTapConfirmed(e)
            }

            override fun onSwipe(direction: OnSwipeListener.Direction): Boolean {
                // Swipes move the chat only in locked full screen with chat enabled: left slides
                // it in, right slides it out, and any other direction goes to the superclass.
                if (shouldShowFloatingChat() && lockFullScreen) {
                    if (direction == OnSwipeListener.Direction.left) {
                        showFloatingChatWithArrowHandled()
                        return true
                    } else if (direction == OnSwipeListener.Direction.right) {
                        hideFloatingChatWithArrowHandled()
                        return true
                    }
                }
                return super.onSwipe(direction)
            }
        })
    }

    /**
     * Click handler of the chat handle: flips the chat between shown and hidden according to
     * floatingChatShowing.
     */
    private fun handleFloatingChat() {
        if (!floatingChatShowing) {
            showFloatingChatWithArrowHandled()
        } else {
            hideFloatingChatWithArrowHandled()
        }
    }

    private fun shouldShowFloatingChat(): Boolean {
        // False when the resource flag is off, when liveStream is null, or when the stream has no
        // chat.
        return resources.getBoolean(R.bool.showFloatingChat) && liveStream != null && liveStream.hasChat()
    }

    private fun hideFloatingChatWithArrowHandled() {
        if (floatingChatShowing) {
            // Rotation 0 points the arrow back to its closed state; showing uses 180, so the arrow
            // always mirrors the chat state.
            animateArrowForShowingChat(0)
            hideFloatingChat()
        }
    }

    private fun animateArrowForShowingChat(rotation: Int) {
        findViewById<ImageView>(R.id.imageView_arrow)?.animate()?.rotation(rotation.toFloat())?.setDuration(ANIMATION_DURATION.toLong())?.start()
    }

    private fun hideFloatingChat() {
        // Cleared before the animations start, so a swipe left during the slide-out can already
        // show the chat again.
        floatingChatShowing = false

        // Both the handle and the panel return to translationX 0, their laid-out position, undoing
        // the negative shift applied when showing.
        animateTranslationX(findViewById<FrameLayout>(R.id.layout_showChat), 0)

        animateTranslationX(findViewById<FrameLayout>(R.id.frameLayout_floatingView), 0)
    }

    private fun animateTranslationX(v: View, translationX: Int) {
        v.animate().translationX(translationX.toFloat()).setDuration(ANIMATION_DURATION.toLong()).setInterpolator(AccelerateInterpolator()).start()
    }

    private fun showFloatingChat() {
        displayFloatingView(true)
    }

    private fun showFloatingChatWithArrowHandled() {
        if (!floatingChatShowing) {
            animateArrowForShowingChat(180)
            showFloatingChat()
        }
    }

    private fun displayFloatingView(display: Boolean) {
        if (display) {
            // Nothing happens when no chat fragment can be obtained. Otherwise the fragment is
            // added only if none with its tag is attached yet, so repeated shows never stack
            // duplicate fragments.
            getChatFragment()?.also {
                if (liveStreamFragment!!.childFragmentManager.findFragmentByTag(FloatingChatFragment::class.java.simpleName) == null) {
                    liveStreamFragment!!.childFragmentManager.beginTransaction()
                        .add(R.id.frameLayout_floatingView, it, FloatingChatFragment::class.java.simpleName).commit()
                }
                findViewById<FrameLayout>(R.id.frameLayout_floatingView)?.also {
                    it.visibility = View.VISIBLE
                }

                // Visibility is restored on every call, but the slide runs only on the first show.
                // For example, a floatingChatWidth of 300 px moves both the panel and its handle
                // to translationX -300.
                if (!floatingChatShowing) {
                    floatingChatShowing = true
                    val displacementToLeft = resources.getDimensionPixelSize(R.dimen.floatingChatWidth)

                    animateTranslationX(findViewById<FrameLayout>(R.id.frameLayout_floatingView), -displacementToLeft)

                    animateTranslationX(findViewById<FrameLayout>(R.id.layout_showChat), -displacementToLeft)
                }
            }
        } else {
            // Hiding only sets both views GONE; floatingChatShowing and the translations are kept,
            // so fixControllers can bring the panel back in landscape.
            findViewById<FrameLayout>(R.id.frameLayout_floatingView)?.also {
                it.visibility = View.GONE
            }
            findViewById<FrameLayout>(R.id.layout_showChat)?.also {
                it.visibility = View.GONE
            }
        }
    }

    fun getChatFragment(): FloatingChatFragment? {
        // Returns null whenever the chat is not allowed for the current stream.
        if (!shouldShowFloatingChat() || !liveStream.hasChat()) {
            return null
        }

        // Returns the cached fragment if there is one. Otherwise, only when the adapter exposes a
        // chat node, it takes the dispatcher's fragment, caches it and passes it the node under
        // the key "node". With no node nothing is cached, so a later call tries again.
        return this.chatFragment ?:
        liveStreamFragment!!.liveStreamAdapter?.chatNodeInAdapter?.let { node ->
            this.chatFragment = IliApplication.getInstance().dispatcher.floatingChatFragmentInstance

            Bundle().also { bundle ->
                bundle.putSerializable("node", node)
            }.also {
                chatFragment!!.arguments = it
            }
            this.chatFragment
        }
    }

    override fun initializeControllers() {
        initializeControllerListeners()
    }

    override fun initializeControllerListeners() {
        // Clicks are ignored while the play icon is hidden, which showProgressBar does during
        // loading.
        findViewById<LinearLayout>(R.id.playPauseLayout)?.setOnClickListener {
            findViewById<ImageView>(R.id.playPause)?.also {
                if (it.visibility == View.VISIBLE) {
                    // Pausing shows the play icon, cancels auto-hide and pins the controls.
                    // Starting reschedules auto-hide only if the controls are currently on screen.
                    if (mMultiVideoManager!!.shouldBePlaying) {
                        pauseVideo()
                        updatePauseButtonLayout(false)
                        removeCallbacks()
                        showNonStaticControllers(true)
                    } else {
                        startVideo()
                        if (controllersShown) {
                            mHandler!!.postDelayed(mRunnable!!, timeOut.toLong())
                        }
                        updatePauseButtonLayout(true)
                    }
                }
            }
        }

        findViewById<ImageButton>(R.id.fullSmallScreen)?.setOnClickListener { switchFullScreenAndOrientation() }
        findViewById<ImageButton>(R.id.exitStream)?.setOnClickListener { exitStream() }
        findViewById<ImageButton>(R.id.muteUnmute)?.setOnClickListener {
            // Acts only while playing. A music-stream volume above 1 is set to 0; 0 or 1 is raised
            // to half of the maximum using integer division, e.g. a maximum of 15 gives 7. The
            // flag 0 shows no system volume UI.
            if (mMultiVideoManager!!.isPlaying) {
                val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                Log.i("volume", volume.toString())
                if (volume > 1) {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
                    findViewById<ImageButton>(R.id.muteUnmute)?.also {
                        it.setImageResource(R.drawable.ic_unmute)
                    }
                } else {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0)
                    findViewById<ImageButton>(R.id.muteUnmute)?.also {
                        it.setImageResource(R.drawable.ic_mute)
                    }
                }
            }
        }

        findViewById<SeekBar>(R.id.seekBar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user on a seekable stream move playback; progress uses the
                // same units as videoLength, because updateSeekbarTiming sets the bar's max to
                // that length.
                if (fromUser && (mMultiVideoManager!!.isSeekable)) {
                    Log.d(TAG, "onProgressChanged: $progress")
                    if (mMultiVideoManager != null) {
                        mMultiVideoManager!!.setTime(progress.toLong())
                        updateSeekbarTiming()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Log.d(TAG, "onStartTrackingTouch: hoho")
                // Start and stop of a drag are reported to the manager so it can bracket the seek.
                mMultiVideoManager?.also {
                    it.onSeekStart()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Log.d(TAG, "onStopTrackingTouch: hih")
                mMultiVideoManager?.also {
                    it.onSeekEnd()
                }
            }
        })

        findViewById<FrameLayout>(R.id.layout_showChat) ?.also {
            it.setOnClickListener {
                handleFloatingChat()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch is consumed after being fed to the detector, so this view keeps receiving
        // the rest of each gesture, which swipe and tap recognition need.
        gestureDetector?.onTouchEvent(event)
        return true
    }

    private fun switchFullScreenAndOrientation() {
        // In portrait full-screen mode the button toggles the layout in place; in any other mode
        // it asks the fragment to change orientation instead.
        if (isPortraitFullScreen) {
            if (lockFullScreen) {
                // If portraitDevice is currently showing full screen
                val params = findViewById<RelativeLayout>(R.id.relativeLayout_chatContainer)?.layoutParams as RelativeLayout.LayoutParams

                // removeRule exists only from API 17, so on older devices the BELOW rule stays on
                // the chat container.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.removeRule(RelativeLayout.BELOW)
                }
                findViewById<RelativeLayout>(R.id.relativeLayout_chatContainer)?.also {
                    it.layoutParams = params
                }

                liveStreamFragment!!.setFullScreen(false)
            } else {
                // If portraitDevice is currently NOT showing full screen

                val params = findViewById<RelativeLayout>(R.id.relativeLayout_chatContainer)?.layoutParams as RelativeLayout.LayoutParams
                // Entering full screen pins the chat container under the play/pause layout before
                // the fragment switches mode.
                params.addRule(RelativeLayout.BELOW, R.id.playPauseLayout)
                findViewById<RelativeLayout>(R.id.relativeLayout_chatContainer)?.also {
                    it.layoutParams = params
                }

                liveStreamFragment!!.setFullScreen(true)
            }
        } else {
            liveStreamFragment!!.requestOrientationChange()
        }
    }

    override fun showNonStaticControllers(show: Boolean) {
        // The icon is refreshed first so it matches the playback state whenever the controls
        // appear. INVISIBLE rather than GONE keeps the layout from shifting.
        refreshPauseStartButton()

        findViewById<LinearLayout>(R.id.playPauseLayout)?.also {
            it.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
        findViewById<ImageButton>(R.id.muteUnmute)?.also {
            it.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
        findViewById<ImageButton>(R.id.fullSmallScreen)?.also {
            it.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

        // The chat handle is touched only in locked full screen with chat enabled; elsewhere its
        // visibility is left as it is.
        if (lockFullScreen && shouldShowFloatingChat()) {
            findViewById<FrameLayout>(R.id.layout_showChat)?.also {
                it.visibility = if (show) View.VISIBLE else View.INVISIBLE
            }
        }

        // Seek bar and total length appear only for finite recorded video, meaning videoLength > 0
        // and the stream not live; the current time shows whenever the controls do.
        if (show && (mMultiVideoManager!!.videoLength > 0) && !isLiveStreamLive) {
            findViewById<SeekBar>(R.id.seekBar)?.apply { visibility = View.VISIBLE }
            findViewById<TextView>(R.id.seekVideoLength)?.apply { visibility = View.VISIBLE }
        } else {
            findViewById<SeekBar>(R.id.seekBar)?.apply { visibility = View.INVISIBLE }
            findViewById<TextView>(R.id.seekVideoLength)?.apply { visibility = View.INVISIBLE }
        }
        if (show) {
            findViewById<TextView>(R.id.seekCurrentTime)?.apply { visibility = View.VISIBLE }
            updateSeekbarTiming()
        } else {
            findViewById<SeekBar>(R.id.seekBar)?.apply { visibility = View.INVISIBLE }
            findViewById<TextView>(R.id.seekVideoLength)?.apply { visibility = View.INVISIBLE }
            findViewById<TextView>(R.id.seekCurrentTime)?.apply { visibility = View.INVISIBLE }
        }

        // Recorded last; the tap handler and the play button read it to decide between hiding and
        // rescheduling.
        controllersShown = show
    }

    override fun refreshPauseStartButton() {
        if (mMultiVideoManager != null && findViewById<ImageView>(R.id.playPause) != null)
            // Pause icon while playback should be running, play icon otherwise.
            if (mMultiVideoManager!!.shouldBePlaying) {
                findViewById<ImageView>(R.id.playPause)?.setImageResource(R.drawable.ic_pause)
            } else {
                findViewById<ImageView>(R.id.playPause)?.setImageResource(R.drawable.ic_play)
            }
    }

    override fun nameController(stream: LiveStream?) {
        if (stream == null) return
        // Skips a null stream, and also a stream whose name equals the current liveStream's name.
        if (liveStream != null && liveStream.name == stream.name) return

        findViewById<TextView>(R.id.channelName)?.also {
            it.text = stream.name
        }
    }

    /**
     * Portrait unlocks full screen, shows the enter-full-screen icon and hides the chat views
     * without clearing floatingChatShowing. Landscape locks full screen and shows the panel again
     * if it was showing.
     */
    fun fixControllers(toPortrait: Boolean) {
        if (toPortrait) {
            lockFullScreen = false
            findViewById<ImageButton>(R.id.fullSmallScreen)?.also {
                it.setImageResource(R.drawable.ic_fullscreen)
            }
            displayFloatingView(false)
        } else {
            lockFullScreen = true
            findViewById<ImageButton>(R.id.fullSmallScreen)?.also {
                it.setImageResource(R.drawable.ic_fullscreen_exit)
            }
            if (floatingChatShowing) {
                findViewById<FrameLayout>(R.id.frameLayout_floatingView)?.also {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun showProgressBar(show: Boolean) {
        Log.d(TAG, "showProgressBar $show")
        // The spinner and the play icon swap places, so the play button stays inert while loading.
        if (show) {
            findViewById<ProgressBar>(R.id.progressBar_loadVideo)?.also {
                it.visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.playPause)?.also {
                it.visibility = View.GONE
            }
        } else {
            findViewById<ProgressBar>(R.id.progressBar_loadVideo)?.also {
                it.visibility = View.GONE
            }
            findViewById<ImageView>(R.id.playPause)?.also {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun updateSeekbarTiming() {
        if (mMultiVideoManager == null) return

        val time = mMultiVideoManager!!.time.toInt()
        val length = mMultiVideoManager!!.videoLength.toInt()

        // The threshold is one hour in milliseconds (3,600,000). For example, a length of
        // 5,400,000 sets showHours, and both labels use the same flag so their formats match.
        val showHours = length >= 1000 * 60 * 60
        Log.d(TAG, "updateSeekbarTiming length: $length time= $time")

        // The bar range and total length are written only for finite, non-live video; the current
        // time label is updated in every case.
        if (length > 0 && !isLiveStreamLive) {
            findViewById<SeekBar>(R.id.seekBar)?.max = length
            findViewById<SeekBar>(R.id.seekBar)?.progress = time
            findViewById<TextView>(R.id.seekVideoLength)?.text = formatTime(length, showHours)
        }

        findViewById<TextView>(R.id.seekCurrentTime)?.also {
            it.text = formatTime(time, showHours)
        }
    }

    override fun bringControllersToFront() {
        mMediaControllers?.bringToFront()
    }

    override fun initializeControllerHandler() {
        // Handler() binds to the looper of the thread running this method.
        mHandler = Handler()
        // Hides the controls and clears lock, so the next tap can schedule a fresh auto-hide.
        mRunnable = Runnable {
            if (mMediaControllers != null) {
                showNonStaticControllers(false)
                lock = false
            }
        }
    }

    override fun showLiveLogo(show: Boolean) {
        if (show) {
            findViewById<ImageButton>(R.id.liveLogo)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageButton>(R.id.liveLogo)!!.visibility = View.GONE
        }
    }

    override fun showControllersWithAutoHide() {
        // lock stops repeated calls from posting several hide runnables while one is pending; the
        // runnable clears it.
        if (mMediaControllers != null && !lock) {
            lock = true
            showNonStaticControllers(true)
            mHandler!!.postDelayed(mRunnable!!, timeOut.toLong())
        }
    }

    override fun destroyThisVideo() {
        super.destroyThisVideo()
        // After the base teardown the controllers reference is dropped, and the hide runnable and
        // showControllersWithAutoHide then do nothing because both check it for null.
        mMediaControllers = null
    }

    override fun getMediaControllers(): LinearLayout? {
        return this.mMediaControllers
    }

    override fun updateSeekViews(enable: Boolean) {
        // Enables or disables dragging on the seek bar without changing its visibility.
        findViewById<SeekBar>(R.id.seekBar)?.also {
            it.isEnabled = enable
        }
    }

    override fun getDragVideo(): ImageView? {
        return findViewById<ImageView>(R.id.drag_video)
    }

    override fun updatePauseButtonLayout(toPause: Boolean) {
        // toPause true means playback is running, so the button offers pause.
        if (toPause) {
            findViewById<ImageView>(R.id.playPause) ?.also {
                it.setImageResource(R.drawable.ic_pause)
            }
        } else {
            findViewById<ImageView>(R.id.playPause) ?.also {
                it.setImageResource(R.drawable.ic_play)
            }
        }
    }
}
