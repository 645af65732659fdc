/*
 * Checks the phone-ordering QR code on the TV overlay. On a licensed TV, the QR bitmap is decoded
 * with ZXing and compared with the ordering URL on port 8989. The overlay must draw no background
 * and dim nothing behind it. The QR area is then hidden and must come back once the phone server
 * reports that it started. With the license flag cleared, the area stays invisible after five
 * seconds of looper time.
 */
package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.NetUtils;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: the licensed TV shows the QR a phone scans to order songs on the phone server (port 8989). */
@RunWith(RobolectricTestRunner.class)
public class PhoneQrTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void theOverlayShowsTheOrderingQrAndShowsItAgainWhenThePhoneServerStarts() throws Exception {
        tv.prepare();
        // A fixed sign key set before start lets the decoded URL be compared exactly; it appears
        // as the sign parameter.
        KtvHelper.signKey = "20240101120000000";
        HdmiPresentation overlay = Tv.field(Tv.start(), "mPresentation");
        ImageView qr = overlay.findViewById(R.id.videoPhoneQrview);
        // The QR image appears on later looper work, so the test polls until the view holds a
        // BitmapDrawable.
        Tv.until(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("http://" + NetUtils.getLocalIp() + ":8989/index.html?ver=" + Tv.DEVICE + "&sign=20240101120000000",
                decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        View area = overlay.findViewById(R.id.qrshowView);
        assertEquals(View.VISIBLE, area.getVisibility());
        // the menus show under the overlay: it has no background of its own and dims nothing
        assertNull(overlay.findViewById(R.id.window_relativeLayout).getBackground());
        assertEquals(0, overlay.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Hiding first means the later VISIBLE can only come from the onStarted callback, not from
        // the initial state.
        overlay.showOrHideQrCode(false);
        Tv.phoneServer.onStarted();
        Tv.idle();
        assertEquals(View.VISIBLE, area.getVisibility());
    }

    @Test
    public void anUnlicensedTvShowsNoQr() throws Exception {
        tv.prepare();
        KtvHelper.isAuthorized = false;
        MainActivity main = Tv.start();
        Tv.idleFor(5000);
        HdmiPresentation overlay = Tv.field(main, "mPresentation");
        // Confirms that startup did not set the flag again during the five seconds, so the hidden
        // area reflects an unlicensed TV.
        assertEquals(false, KtvHelper.isAuthorized);
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.qrshowView).getVisibility());
    }

    /**
     * Copies the ARGB pixels row by row, with the stride equal to the width, into one array. ZXing
     * reads them as luminance, binarizes them and decodes the QR text; decode throws if no code is
     * found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
