/*
 * Base screen for in-app streaming: onCreate reads a stream id and an optional chat node from the
 * launching intent and, when a node is present, prepares a floating chat fragment carrying it
 * under the "node" argument. The fragment is only built here; nothing in this class attaches it.
 * getStreamingDetail uses the stored streamId, so it is meaningful only after onCreate has run.
 */
package com.zalsatix.eventbrowser.livestream

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import com.zalsatix.datastructure.Node
import com.zalsatix.eventbrowser.IliActivity
import com.zalsatix.eventbrowser.IliApplication
import com.zalsatix.eventbrowser.R
import com.zalsatix.eventbrowser.chat.InAppStreamingFloatingChatFragment
import com.zalsatix.model.jsonobjects.InAppStreamDetails
import com.zalsatix.network.NetworkResponseHandler

open class InAppStreamingActivity : IliActivity() {
    protected var streamId: String? = null
    protected var chatNode: Node? = null
    protected var floatingChatFragment: InAppStreamingFloatingChatFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_streaming)

        streamId = intent?.getStringExtra(STREAM_ID)
        // When the extra is absent the cast yields null, which leaves floatingChatFragment unset
        // below.
        chatNode = intent?.extras?.get(CHAT_NODE) as Node?

        Log.d("InAppStreamingActivity", "")

        // Without a chat node floatingChatFragment stays null, so code using it must null-check.
        if (chatNode != null) {
            floatingChatFragment = InAppStreamingFloatingChatFragment()
            val bundle = Bundle()
            bundle.putSerializable("node", chatNode)
            floatingChatFragment?.arguments = bundle
        }
        // Pan mode shifts the window to keep a focused input visible instead of resizing the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    protected fun getStreamingDetail(networkResponseHandler: NetworkResponseHandler<InAppStreamDetails>) {
        // streamId is passed as read from the intent, null included; the response arrives through
        // the given handler.
        IliApplication.getInstance().iliRequester.getInAppLiveStreaming(streamId, networkResponseHandler)
    }

    companion object {
        /**
         * Intent extra keys read in onCreate; launchers must put values under these same keys.
         */
        const val STREAM_ID = "streamId"
        const val CHAT_NODE = "chatNode"
    }

    interface OnInAppLiveStream {
        fun onStartRecordPressed()
    }
}
