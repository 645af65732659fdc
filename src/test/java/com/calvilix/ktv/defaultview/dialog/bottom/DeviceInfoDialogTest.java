/*
 * Opens advanced settings, then the device-info dialog from its initialise entry, and checks each
 * line against a value the test can compute. These are the app version, the device id set by
 * Bottom (also read back from its QR), the local IP, the library and local song counts and the
 * disk size.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.calvilix.ktv.defaultview.dialog.AdvancedSettingDialog;
import com.calvilix.ktv.defaultview.dialog.DeviceInfoDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.NetUtils;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 51: device info, opened from advanced settings' "initialise". */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void showsTheVersionDeviceIdAddressAndSongCounts() throws Exception {
        MainActivity main = bottom.start();
        // The local-song count 3 is seeded here. The library count of 4 checked below comes from
        // the catalogue that Bottom.start creates.
        main.getSharedPreferences("sanshuiTB", Context.MODE_PRIVATE).edit().putInt("localsong_key", 3).commit();

        AdvancedSettingDialog settings = Bottom.open(main.findViewById(R.id.settingsBtn), AdvancedSettingDialog.class);
        // The initialise entry of advanced settings opens the device info over it.
        DeviceInfoDialog info = Bottom.open(settings.findViewById(R.id.passthrough_initvoice), DeviceInfoDialog.class);
        assertEquals("App version: " + KtvHelper.getAppVersion(main), text(info, R.id.apkversionview));
        assertEquals("Device ID: dialogs-test-device", text(info, R.id.deviceIdview));
        assertEquals("dialogs-test-device", Qr.read(info.findViewById(R.id.deviceIDimage)));
        assertEquals("IP address: " + NetUtils.getLocalIp(), text(info, R.id.deviceIP));
        assertEquals("Songs in library: 4", text(info, R.id.deviceSongcount));
        assertEquals("Local songs: 3", text(info, R.id.devicelocalsong));
        // The disk size is the temporary root's total space in whole gigabytes, truncated by
        // integer division: for example, 2.5 × 2^30 bytes shows as "2GB".
        long total = bottom.getRoot().getTotalSpace() / (1024L * 1024 * 1024);
        assertEquals("Disk size: " + total + "GB", text(info, R.id.deviceDiskcount));
    }

    private static String text(DeviceInfoDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
