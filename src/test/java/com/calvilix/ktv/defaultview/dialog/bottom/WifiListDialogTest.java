/*
 * Takes the Wi-Fi dialog through one session on Robolectric's shadow WifiManager and
 * ConnectivityManager. Scan results feed the list, and each password prompt is an AlertDialog. The
 * outcome of each connect attempt comes from a check the dialog runs on the main looper 3 s later,
 * which the test reaches by idling the looper. The test plays the system's part by setting the
 * network info and sending NETWORK_STATE_CHANGED_ACTION broadcasts, and these broadcasts are what
 * update a row's state text. The helpers lay the list out on demand so its rows exist as child
 * views.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.defaultview.dialog.WifiListDialog;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

/** Job 48: Wi-Fi set-up lists the scanned networks, refuses a short or wrong password and connects with the right one. */
@RunWith(RobolectricTestRunner.class)
public class WifiListDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void refusesAShortOrWrongPasswordThenConnectsAndOffersToDisconnect() throws Exception {
        MainActivity main = bottom.start();
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the assertion after opening can show that the dialog turns it on.
        wifi.setWifiEnabled(false);
        // Of these four results, the one with an empty SSID and the IBSS one are expected to be
        // left out of the list, leaving HomeNet and then Cafe.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("", "00:11:22:33:44:56", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("AdHoc", "00:11:22:33:44:57", "[IBSS]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:58", "[WPA2-PSK-CCMP][ESS]", -85, 2437)));

        WifiListDialog dialog = Bottom.open(main.findViewById(R.id.netBtn), WifiListDialog.class);
        assertTrue(wifi.isWifiEnabled());
        RecyclerView list = dialog.findViewById(R.id.wifiRecyclerview);
        // The list fills after the dialog opens, so the test waits for both rows before reading
        // them.
        Bottom.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("HomeNet", text(row(list, 0), R.id.wifissid));
        assertEquals("Cafe", text(row(list, 1), R.id.wifissid));

        SharedPreferences saved = main.getSharedPreferences("wifi_table", Context.MODE_PRIVATE);
        password(list, "1234567");
        assertEquals("The password must have at least 8 characters", ShadowToast.getTextOfLatestToast());
        // A 7-character password is refused before anything is written to wifi_table.
        assertFalse(saved.contains("wifissid"));

        // a wrong password: the network never comes up, and the check 3 s later says so
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, disconnected);
        password(list, "wrongpass");
        // The wrong password still gets as far as enabling the network, with the flag that
        // disables all other networks set.
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());

        password(list, "12345678");
        // The accepted SSID and password are stored under wifissid and wifipassword.
        assertEquals("HomeNet", saved.getString("wifissid", ""));
        assertEquals("12345678", saved.getString("wifipassword", ""));

        // the box joins the network: the check 3 s later reports it, the list marks it connected
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        // The 3 s check now finds Wi-Fi connected; the broadcast that follows is what moves the
        // first row to the connected state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Connected successfully", ShadowToast.getTextOfLatestToast());
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        Bottom.idle();
        assertEquals(main.getString(R.string.wifi_connected), text(row(list, 0), R.id.wifistate));

        // Tapping the network that is already connected asks whether to disconnect instead of
        // asking for a password.
        row(list, 0).findViewById(R.id.wifiitem).performClick();
        AlertDialog disconnect = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.wifi_dialog_unconnect), shadowOf(disconnect).getMessage());
        disconnect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the system's answer to the disconnect
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, disconnected));
        Bottom.idle();
        assertEquals(main.getString(R.string.wifi_unconnected), text(row(list, 0), R.id.wifistate));
    }

    /** Taps the first network and confirms the password typed into the box the app asks with. */
    private static void password(RecyclerView list, String password) {
        // Each call opens a new prompt, which getLatestAlertDialog picks up; the idle at the end
        // runs whatever the confirm posted to the main looper.
        row(list, 0).findViewById(R.id.wifiitem).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(password);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Bottom.idle();
    }

    private static View row(RecyclerView list, int i) {
        // Measuring and then laying out in a fixed 1000 by 1000 box makes the RecyclerView bind
        // its rows, so getChildAt(i) returns the row at adapter position i while nothing is
        // scrolled.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
