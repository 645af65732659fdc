/*
 * Drives the settings dialog opened from the operator popup in a Robolectric MainActivity and
 * checks what each control leaves behind: preferences saved in "sanshuiTB", static fields on
 * KtvHelper, files on disk and the latest toast. The test first fills KtvHelper.cachePaths with
 * three folders, only two of which exist, and puts three files in the USB one. Later steps use
 * this to check which folder the grid offers and which files clearing removes. All steps run in
 * one order on one dialog, so each assertion sees the state the earlier clicks left.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import com.calvilix.ktv.defaultview.dialog.OperatorDialog;
import com.calvilix.ktv.defaultview.dialog.SettingDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Job 53: quick settings from the operator popup: volumes, toggles, the songs folder and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void savesTheSettingsChoosesTheSongsFolderAndClearsTheCache() throws Exception {
        MainActivity main = bottom.start();
        File usb = bottom.newFolder("sda1", "songs");
        File local = bottom.newFolder("emulated", "songs");
        // cachePaths is replaced rather than appended to, so the grid and the cache clearing see
        // only these three paths, in this order.
        KtvHelper.cachePaths = new ArrayList<>();
        KtvHelper.cachePaths.add(new File(bottom.getRoot(), "unplugged/songs").getPath()); // not in the grid
        KtvHelper.cachePaths.add(local.getPath());
        KtvHelper.cachePaths.add(usb.getPath());
        File part = new File(usb, "1000001.mkv");
        File download = new File(usb, "1000002.download");
        File song = new File(usb, "1000003.mp4");
        // The three files differ only in extension; the clearing step below expects the .mkv and
        // .download files gone and the .mp4 kept.
        assertTrue(part.createNewFile() && download.createNewFile() && song.createNewFile());
        KtvHelper.maxRetries = 15;
        KtvHelper.maxHistory = 0;
        SharedPreferences prefs = main.getSharedPreferences("sanshuiTB", Context.MODE_PRIVATE);

        OperatorDialog operator = Bottom.operatorPopup();
        SettingDialog settings = Bottom.open(operator.findViewById(R.id.opt_btn_setting), SettingDialog.class);
        // Opening the settings closes the operator popup instead of stacking on top of it.
        assertFalse(operator.isShowing());

        // volumes stay within 0..15
        settings.findViewById(R.id.pp_set_btn_public_add_volume).performClick();
        // One add and one sub on the public volume end at 14, which is both shown and saved under
        // public_volume; the sub on the demand volume leaves 0 saved under demand_volume.
        settings.findViewById(R.id.pp_set_btn_select_sub_volume).performClick();
        settings.findViewById(R.id.pp_set_btn_public_sub_volume).performClick();
        assertEquals("14", ((TextView) settings.findViewById(R.id.txt_public_ini_volume)).getText().toString());
        assertEquals(14, prefs.getInt("public_volume", 0));
        assertEquals(0, prefs.getInt("demand_volume", -1));

        settings.findViewById(R.id.pp_set_btn_select_follow_pre_songs_volume).performClick();
        settings.findViewById(R.id.pp_set_btn_follow_pre_songs_yuanban).performClick();
        settings.findViewById(R.id.pp_set_btn_open_mediacodec).performClick();
        assertTrue(prefs.getBoolean("volumestatekey", false));
        assertTrue(prefs.getBoolean("yuanbanstatekey", false));
        assertTrue(prefs.getBoolean("openharddecode", false));
        // Besides the three preferences, one of these three clicks also leaves
        // KtvHelper.isFullScreen set.
        assertTrue(KtvHelper.isFullScreen);

        GridView storage = settings.findViewById(R.id.grd_storage_caching);
        // The unplugged path is absent from the grid, so position 1 is the USB folder; choosing it
        // sets both KtvHelper.songsDir and the ExteralStorageKey preference to its path.
        storage.performItemClick(null, 1, 1);
        assertEquals(usb.getPath(), KtvHelper.songsDir);
        assertEquals(usb.getPath(), prefs.getString("ExteralStorageKey", ""));

        settings.findViewById(R.id.pp_btn_clear_caching).performClick();
        assertFalse(part.exists());
        assertFalse(download.exists());
        // Clearing removes the .mkv and .download files, keeps the .mp4, and then reports the
        // result with a toast.
        assertTrue(song.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }
}
