/*
 * Robolectric tests of the QR scanner activity, which is launched with "from" set to "tiles". Each
 * outcome is read from the activity's result: it must be finishing, the result code and the
 * "qrResult" text must match, and "from" must be passed back unchanged. The cases are a decoded
 * camera frame, cancelling by button or by back press, an interrupted permission request, and the
 * two denial paths.
 */
package com.zalsatix.utils;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalsatix.eventbrowser.AppHost;
import com.zalsatix.eventbrowser.R;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerActivityTest {
    /**
     * Camera permission is granted on this application, so it holds for activities launched
     * afterwards.
     */
    final android.app.Application app = RuntimeEnvironment.getApplication();

    Activity launch() {
        Intent i = new Intent(app, QRCodeScannerActivity.class).putExtra("from", "tiles");
        return Robolectric.buildActivity(QRCodeScannerActivity.class, i).setup().get();
    }

    static void assertResult(Activity a, int code, String text) {
        Intent r = shadowOf(a).getResultIntent();
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        assertEquals(text, r.getStringExtra("qrResult"));
        assertEquals("tiles", r.getStringExtra("from"));
    }

    @Test
    public void scannedCodeIsTheResult() throws Exception {
        // Registers camera 0 so that Camera.open returns a camera under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(CAMERA);
        Activity a = launch();
        var v = (ZXingScannerView) ((ViewGroup) a.findViewById(R.id.content_frame)).getChildAt(0);
        // The framing rect exists only after layout, so the test polls for it.
        AppHost.waitFor(() -> v.getFramingRectInPreview(640, 480) != null);
        // A 640x480 NV21 frame: the code in its Y plane, in the view finder.
        var r = v.getFramingRectInPreview(640, 480);
        var m = new QRCodeWriter().encode("ticket-42", BarcodeFormat.QR_CODE, r.width(), r.height());
        // An NV21 frame is a full Y plane (640*480) followed by interleaved chroma at half that
        // size: 640*480*3/2 = 460,800 = 640*720 bytes.
        byte[] f = new byte[640 * 720];
        for (int y = 0; y < r.height(); y++)
            for (int x = 0; x < r.width(); x++)
                f[(r.top + y) * 640 + r.left + x] = (byte) (m.get(x, y) ? 0 : 255);
        v.onPreviewFrame(f, Camera.open());
        // The decoded result may arrive later, so the test polls for the finish.
        AppHost.waitFor(a::isFinishing);
        assertResult(a, Activity.RESULT_OK, "ticket-42");
    }

    @Test
    public void cancelAndBackCancel() {
        shadowOf(app).grantPermissions(CAMERA);
        // Each pass launches a new activity: pass 0 clicks the cancel button and pass 1 presses
        // back, and both must give the same cancelled result.
        for (int back = 0; back < 2; back++) {
            Activity a = launch();
            if (back == 1) a.onBackPressed();
            else a.findViewById(R.id.button_cancelScan).performClick();
            assertResult(a, Activity.RESULT_CANCELED, "Scanning code cancelled.");
        }
    }

    @Test
    public void interruptedRequestIsIgnored() {
        Activity a = launch();
        // No permission is granted in this test, so the launch asks for CAMERA, which Robolectric
        // records as a started activity; answering it with RESULT_CANCELED and null data must
        // neither finish the activity nor open a dialog.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedAsksAgainBlockedGoesToSettings() {
        // With a rationale due (true), the dialog's positive button must ask for the permission
        // again; without one (false), it must open this app's settings page.
        for (boolean denied : new boolean[]{true, false}) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, denied);
            Activity a = launch();
            // Deny the system's permission request.
            Intent ask = shadowOf(a).getNextStartedActivity();
            assertEquals(CAMERA, ask.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
            // The denial is returned as one PERMISSION_DENIED entry matching the single permission
            // name.
            shadowOf(a).receiveResult(ask, Activity.RESULT_OK,
                    new Intent(ask).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PERMISSION_DENIED}));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getText(R.string.cameraPermissionRequired),
                    ((TextView) d.findViewById(android.R.id.message)).getText());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the click's posted work before the next started activity is read.
            shadowOf(a.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(denied ? ask.getAction() : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
            if (!denied) assertEquals("package:" + a.getPackageName(), next.getDataString());
        }
    }
}
