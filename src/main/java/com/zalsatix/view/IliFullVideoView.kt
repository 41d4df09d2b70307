/*
 * Full-screen variant of the base video view that inflates its own controller overlay and leaves
 * most base controller hooks empty, so auto-hide, seek, pause and progress updates do nothing
 * here. It shows the go-live button only for streamers and the report-abuse button only when the
 * stream has a report URL. Clicks on both go to the LiveStreamFragment, which also serves as its
 * FullVideoViewCallbacks listener. Once the adapter is initialized, it adds a floating chat
 * fragment to that fragment's child manager when the stream has chat, and reveals the chat
 * container.
 */
package com.zalsatix.view

import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalsatix.eventbrowser.R
import com.zalsatix.eventbrowser.chat.FloatingChatFragment
import com.zalsatix.eventbrowser.chat.InAppStreamingFloatingChatFragment
import com.zalsatix.eventbrowser.livestream.LiveStreamFragment
import com.zalsatix.model.LiveStream
import android.content.Context

class IliFullVideoView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, private var isStreamer: Boolean = false) : IliBaseVideoView(context, attrs) {
    private val TAG = "iliFullVideoView"

    private var mRootLayout: RelativeLayout? = null
    private var fullVideoListener: FullVideoViewCallbacks? = null

    init {
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without attaching, then added explicitly so the overlay becomes a child of this
        // view.
        mRootLayout = inflater.inflate(R.layout.media_controller_full_view, this, false) as RelativeLayout
        addView(mRootLayout)
        initializeControllers()
        showNonStaticControllers(false)
    }

    override fun setLiveStreamFragment(liveStreamFragment: LiveStreamFragment) {
        super.setLiveStreamFragment(liveStreamFragment)
        // The listener is set only here; until then the go-live and report clicks are swallowed by
        // the safe calls.
        fullVideoListener = liveStreamFragment
    }

    override fun showControllersWithAutoHide() {
    }

    override fun initializeControllerHandler() {
    }

    override fun bringControllersToFront() {
        mRootLayout?.bringToFront()
    }

    override fun destroyThisVideo() {
        super.destroyThisVideo()
        // Afterwards bringControllersToFront does nothing and getMediaControllers returns null.
        mRootLayout = null
    }

    override fun showNonStaticControllers(show: Boolean) {
    }

    override fun updateSeekViews(enable: Boolean) {
    }

    override fun initializeControllers() {
        if (!isStreamer) {
            findViewById<ImageView>(R.id.goLiveStreaming)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.goLiveStreaming)?.visibility = View.VISIBLE
        }
        initializeControllerListeners()
    }

    override fun setLiveStream(liveStream: LiveStream) {
        super.setLiveStream(liveStream)
        // Report-abuse visibility depends on the stream, so it is recomputed on every
        // setLiveStream.
        initializeReportAbuse()
    }

    private fun initializeReportAbuse() {
        if (liveStream.reportAbuseUrl.isNullOrEmpty()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            findViewById<ImageView>(R.id.reportAbuse)?.visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.reportAbuse)?.visibility = View.VISIBLE
        }
    }

    override fun adapterInitialized() {
        super.adapterInitialized()
        showChat()
    }

    private fun showChat() {
        var chatFragment = getChatFragment()
        if (chatFragment != null) {
            // The tag lookup stops a second chat fragment being added if showChat runs again.
            val fragment = liveStreamFragment.childFragmentManager.findFragmentByTag(InAppStreamingFloatingChatFragment::class.java.simpleName)
            if (fragment == null) {
                liveStreamFragment.childFragmentManager.beginTransaction()
                    .add(R.id.fullViewChat, chatFragment, InAppStreamingFloatingChatFragment::class.java.simpleName)
                    .commit()
            }
        }
        // The container is made visible even when no chat fragment was added.
        findViewById<FrameLayout>(R.id.fullViewChat)?.visibility = View.VISIBLE
    }

    override fun updateSeekbarTiming() {
    }

    override fun updatePauseButtonLayout(toPause: Boolean) {
    }

    private fun getChatFragment(): FloatingChatFragment? {
        // A stream without chat returns null, so showChat adds nothing.
        if (!liveStream.hasChat()) {
            return null
        }
        // The inherited chatFragment is created once and reused; if the adapter has no chat node
        // yet, null is returned and a later call can try again.
        if (chatFragment == null) {
            val chatNode = liveStreamFragment.liveStreamAdapter?.chatNodeInAdapter
            if (chatNode != null) {
                chatFragment = InAppStreamingFloatingChatFragment()
                val bundle = Bundle()
                bundle.putSerializable("node", chatNode)
                chatFragment.arguments = bundle
                return chatFragment
            }
        }
        return chatFragment
    }

    override fun initializeControllerListeners() {
        findViewById<ImageView>(R.id.goLiveStreaming)?.setOnClickListener { fullVideoListener?.onGoLiveClicked() }
        findViewById<ImageView>(R.id.reportAbuse)?.setOnClickListener { fullVideoListener?.onReportAbuseClicked() }
        // Cancel is handled by the view itself through exitStream, not by the listener.
        findViewById<ImageView>(R.id.cancelStream)?.setOnClickListener { exitStream() }
    }

    interface FullVideoViewCallbacks {
        fun onGoLiveClicked()
        fun onReportAbuseClicked()
    }


    override fun nameController(liveStream: LiveStream) {
    }

    override fun getMediaControllers(): RelativeLayout? {
        return mRootLayout
    }

    override fun getDragVideo(): ImageView? {
        // The full view offers no drag handle.
        return null
    }

    override fun refreshPauseStartButton() {
    }

    override fun showProgressBar(shouldShow: Boolean) {
    }

}
