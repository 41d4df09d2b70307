/*
 * Scans one QR code with the camera and hands its text back to the caller under QR_RESULT.
 * onCreate adds a ZXing scanner view limited to QR codes and requests camera permission if it is
 * still needed. onResume and onPause start and stop the camera only while permission is held, and
 * a later grant starts it through permissionGranted. A decoded code, the cancel button or back
 * each set a result before finishing. Permission replies go through RuntimePermissionsUtil, which
 * calls back permissionGranted, permissionDenied or permissionBlocked.
 */
package com.zalsatix.utils

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zalsatix.eventbrowser.R
import com.zalsatix.eventbrowser.utils.RuntimePermissionsUtil
import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRCodeScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler,
    RuntimePermissionsUtil.PermissionActions {
    private var scannerView: ZXingScannerView? = null
    private var buttonCancelScan: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_scanner)
        val frame = findViewById<ViewGroup>(R.id.content_frame)
        scannerView = ZXingScannerView(this)
        // Limiting formats means other barcode types are never decoded.
        scannerView?.setFormats(ArrayList(listOf(BarcodeFormat.QR_CODE)))
        frame.addView(scannerView)
        buttonCancelScan = findViewById(R.id.button_cancelScan)
        buttonCancelScan?.setOnClickListener {
            sendResult(Activity.RESULT_CANCELED, "Scanning code cancelled.")
            finish()
        }
        // While permission is outstanding, onResume skips the camera; it starts only once the
        // grant callback arrives.
        if (RuntimePermissionsUtil.shouldAskPermission(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            askCameraPermission()
        }
    }

    private fun sendResult(resultResponse: Int, resultMessage: String) {
        Log.v("avocado", resultMessage)
        // The launching intent is reused as the result, so its original extras go back to the
        // caller along with QR_RESULT.
        val intent = getIntent()
        intent.putExtra(QR_RESULT, resultMessage)
        // Only sets the result; each caller finishes the activity itself afterwards.
        setResult(resultResponse, intent)
    }

    override fun onResume() {
        super.onResume()
        if (!RuntimePermissionsUtil.shouldAskPermission(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            startCameraForScanning()
        }
    }

    private fun askCameraPermission() {
        RuntimePermissionsUtil.askPermission(
            this,
            Manifest.permission.CAMERA,
            QR_CAMERA_PERMISSION
        )
    }

    private fun startCameraForScanning() {
        scannerView?.setResultHandler(this)
        scannerView?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        if (!RuntimePermissionsUtil.shouldAskPermission(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            scannerView?.stopCamera()
        }
    }

    override fun handleResult(result: Result?) {
        // If the result or its text is null no result is set here, so the caller receives whatever
        // was set before, or Android's default of canceled.
        result?.text?.let { sendResult(Activity.RESULT_OK, it) }
        finish()
    }

    override fun onBackPressed() {
        // Set before super, because the default back handling finishes the activity.
        sendResult(Activity.RESULT_CANCELED, "Scanning code cancelled.")
        super.onBackPressed()
    }

    override fun permissionGranted(requestCode: Int) {
        when (requestCode) {
            // Only the camera request code starts scanning; any other code is ignored.
            QR_CAMERA_PERMISSION -> startCameraForScanning()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request arrives with empty arrays; a recreated activity asks again.
        if (permissions.isEmpty()) return
        // Only the first permission is forwarded, since this activity requests just the camera,
        // and the camera request code is passed along.
        RuntimePermissionsUtil.receivedPermissionResult(
            this,
            QR_CAMERA_PERMISSION,
            permissions[0],
            this
        )
    }

    override fun permissionDenied(requestCode: Int) {
        when (requestCode) {
            QR_CAMERA_PERMISSION -> {
                // The dialog cannot be cancelled and OK asks again, so a denial keeps returning to
                // the request until the user grants or blocks it.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permissionRequired))
                    .setMessage(getString(R.string.cameraPermissionRequired))
                    .setPositiveButton(
                        R.string.ok
                    ) { dialog, _ ->
                        askCameraPermission()
                        dialog.dismiss()
                    }
                    .setCancelable(false)
                    .create()
                    .show()
            }
        }
    }

    override fun permissionBlocked(requestCode: Int) {
        // Unlike a denial, OK here opens this app's settings page rather than asking again.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.permissionRequired))
            .setMessage(getString(R.string.cameraPermissionRequired))
            .setPositiveButton(
                R.string.ok
            ) { dialog, _ ->
                IliHelperMethods.goToThisAppSettings(this)
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    companion object {
        /**
         * Request code linking askCameraPermission to the result callbacks.
         */
        private const val QR_CAMERA_PERMISSION = 357

        /**
         * Extra key under which callers read the scanned text or the cancellation message.
         */
        const val QR_RESULT = "qrResult"
    }
}
