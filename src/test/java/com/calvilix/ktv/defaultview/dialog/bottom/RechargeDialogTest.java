/*
 * Opens the phone QR dialog from the bottom bar and decodes its code, which must hold the local IP
 * with port 8989 and a trailing slash.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;

import com.calvilix.ktv.defaultview.dialog.RechargeDialog;
import com.calvilix.ktv.util.NetUtils;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 49: the phone QR dialog points the phone at the box's web server on port 8989. */
@RunWith(RobolectricTestRunner.class)
public class RechargeDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void showsAQrOfThePhoneWebAddress() throws Exception {
        MainActivity main = bottom.start();

        RechargeDialog dialog = Bottom.open(main.findViewById(R.id.weisinTextview), RechargeDialog.class);
        // The expected address is built from NetUtils.getLocalIp as well, so the test follows
        // whatever address the environment reports.
        assertEquals("http://" + NetUtils.getLocalIp() + ":8989/", Qr.read(dialog.findViewById(R.id.recharge_pay)));
    }
}
