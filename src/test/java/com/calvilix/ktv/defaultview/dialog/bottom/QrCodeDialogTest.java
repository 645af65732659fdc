/*
 * Long-presses the TV picture to get the operator popup, then opens its about entry. It checks
 * that the popup closes and that the about dialog shows the device id as a QR and as text, the app
 * version, and an empty days-left value.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.calvilix.ktv.defaultview.dialog.OperatorDialog;
import com.calvilix.ktv.defaultview.dialog.QrCodeDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 52: "about" in the operator popup shows the device code as a QR, the version and the expiry date. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void showsTheDeviceCodeQrAndNoExpiryWhenTheServerHasNone() throws Exception {
        bottom.start();
        OperatorDialog operator = Bottom.operatorPopup();

        QrCodeDialog about = Bottom.open(operator.findViewById(R.id.opt_btn_about), QrCodeDialog.class);
        // Opening about is expected to close the operator popup.
        assertFalse(operator.isShowing());
        assertEquals("dialogs-test-device", Qr.read(about.findViewById(R.id.qrcode)));
        // The label and the device id sit on separate lines.
        assertEquals("Device ID: \ndialogs-test-device", text(about, R.id.unitCodeview));
        assertEquals("Version " + KtvHelper.getAppVersion(about.getContext()), text(about, R.id.about_app_version));
        // the stand-in answers 0000-00-00: no expiry date
        assertEquals("Days left: ", text(about, R.id.about_exdate_textview));
    }

    private static String text(QrCodeDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
