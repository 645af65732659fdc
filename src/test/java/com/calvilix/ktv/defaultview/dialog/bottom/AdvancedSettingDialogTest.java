/*
 * Drives the advanced-settings dialog from MainActivity's settings button through one long
 * scenario. After each click it checks both the shown value and what landed in the "sanshuiTB"
 * preferences, the KtvHelper statics, the AudioManager or the broadcast log. All steps share one
 * dialog and one preferences file, so their order matters. The volume start values are seeded
 * before the dialog opens, and the dialog is dismissed and reopened once to show that a saved
 * value is read back. The Bottom rule supplies the started activity and puts the statics back
 * afterwards.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.calvilix.ktv.defaultview.dialog.AdvancedSettingDialog;
import com.calvilix.ktv.defaultview.dialog.PasswordDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 50: advanced settings save the volumes, toggles and outputs, and the video output asks to reboot. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void savesTheSettingsAndSwitchesTheOutputs() throws Exception {
        MainActivity main = bottom.start();
        SharedPreferences prefs = main.getSharedPreferences("sanshuiTB", Context.MODE_PRIVATE);
        // Seeding 14 and 1 puts both volumes next to their limits: 14 plus two adds reaches 15 and
        // stops there, and 1 minus one sub stays at 1. commit writes them synchronously, before
        // the dialog opens and reads them.
        prefs.edit().putInt("public_volume", 14).putInt("demand_volume", 1).commit();

        AdvancedSettingDialog dialog = Bottom.open(main.findViewById(R.id.settingsBtn), AdvancedSettingDialog.class);
        // volumes stay within 1..15
        dialog.findViewById(R.id.setting_volume_add).performClick();
        // This second add would make 16; the expected 15 shows the value is clamped at the top.
        dialog.findViewById(R.id.setting_volume_add).performClick();
        dialog.findViewById(R.id.demandsetting_volume_sub).performClick();
        assertEquals("15", text(dialog, R.id.publicboard_value));
        assertEquals(15, prefs.getInt("public_volume", 0));
        // The public volume is also expected in KtvHelper.maxRetries, which Bottom restores after
        // the test.
        assertEquals(15, KtvHelper.maxRetries);
        assertEquals(1, prefs.getInt("demand_volume", 0));

        // After one click, each of these three switches is expected to store true under its own
        // key.
        dialog.findViewById(R.id.publicboard_switchbtn).performClick();
        dialog.findViewById(R.id.fullscreen_switchbtn).performClick();
        dialog.findViewById(R.id.inter_face_switchbtn).performClick();
        assertTrue(prefs.getBoolean("volumestatekey", false));
        assertTrue(prefs.getBoolean("yuanbanstatekey", false));
        assertTrue(prefs.getBoolean("hdmiqrkey", false));
        // the QR switch shows and hides the QR box on the TV
        View qr = Bottom.overlay().findViewById(R.id.qrshowView);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // A second click on the same switch hides the box with INVISIBLE rather than GONE, so the
        // overlay layout keeps its space.
        dialog.findViewById(R.id.inter_face_switchbtn).performClick();
        assertEquals(View.INVISIBLE, qr.getVisibility());

        // idle full-screen seconds: none saved is off
        assertEquals("Off", text(dialog, R.id.fullscreen_value));
        // Each add is expected to step one second up from the unset value, so two clicks give 2,
        // shown as "2s" and mirrored into KtvHelper.selectedIndex.
        dialog.findViewById(R.id.fullscreensetting_volume_add).performClick();
        dialog.findViewById(R.id.fullscreensetting_volume_add).performClick();
        assertEquals("2s", text(dialog, R.id.fullscreen_value));
        assertEquals(2, prefs.getInt("fullscreen_value", 0));
        assertEquals(2, KtvHelper.selectedIndex);

        // One add moves the interface resolution to 720P, which is stored as its label string, not
        // as an index.
        dialog.findViewById(R.id.inter_facesetting_volume_add).performClick();
        assertEquals("720P", prefs.getString("inter_face_value", ""));
        // opened again, it shows the saved 720P
        dialog.dismiss();
        dialog = Bottom.open(main.findViewById(R.id.settingsBtn), AdvancedSettingDialog.class);
        assertEquals("720P", text(dialog, R.id.inter_face_value));

        // The passthrough choice is stored as the code "1" and pushed to the AudioManager at once,
        // whose shadow keeps the parameter the app set.
        dialog.findViewById(R.id.passthroughsetting_volume_add).performClick();
        assertEquals("HDMI", text(dialog, R.id.passthrough_value));
        assertEquals("1", prefs.getString("Audio_Output_Type", ""));
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("AUDIO_HDMI", shadowOf(audio).getParameter("audio_devices_out_active"));

        // video output AV: the vendor receiver is told, then the box reboots
        dialog.findViewById(R.id.videomodelsetting_volume_add).performClick();
        assertEquals("AV", text(dialog, R.id.videomodel_value));
        // Choosing AV opens a reboot confirmation. The test confirms it with the negative button,
        // and idle then runs what that click posted.
        AlertDialog reboot = ShadowAlertDialog.getLatestAlertDialog();
        reboot.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Bottom.idle();
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // The two broadcasts must be the last two sent, in this order: first the vendor settings
        // intent with output code "402", then the reboot.
        Intent vendor = sent.get(sent.size() - 2);
        assertEquals("action.ktv.settings.receiver", vendor.getAction());
        assertEquals("settings_hdmi_output", vendor.getStringExtra("settings_type_key"));
        assertEquals("402", vendor.getStringExtra("hdmi_output_type"));
        assertEquals("android.intent.action.REBOOT", sent.get(sent.size() - 1).getAction());
        // The AV choice is stored as "1" under its own key, apart from the audio output type.
        assertEquals("1", prefs.getString("video_output_inter_face_type", ""));

        // The system entry is guarded: clicking it opens a PasswordDialog first.
        dialog.findViewById(R.id.systemInto).performClick();
        Bottom.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordDialog);
    }

    /**
     * Reads a TextView of the dialog by id; a ClassCastException here means the id names another
     * kind of view.
     */
    private static String text(AdvancedSettingDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
