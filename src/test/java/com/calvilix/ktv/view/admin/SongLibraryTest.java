/*
 * Tests the song manager screen and the local library sync against the catalogue database on the
 * test disk. The first test empties the public list, creates one video file and opens the manager
 * from the maintenance screen. It then walks through the count label, a spelling search, a song
 * edit, a removal from the public list and the database reload. The second test creates files
 * under songs, runs the sync from the maintenance screen, and checks play counts and singer totals
 * in SQL. row lays out the RecyclerView so its holders exist; catalogue reads one value;
 * publicSongs joins the public list's codes.
 */
package com.calvilix.ktv.view.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.dialog.ConfirmDialog2;
import com.calvilix.ktv.defaultview.dialog.ConfirmDialog;
import com.calvilix.ktv.defaultview.dialog.SongSyncDialog;
import com.calvilix.ktv.defaultview.dialog.SongUpdateDialog;
import com.calvilix.ktv.model.PublicSong;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.SongManagerActivity;
import com.calvilix.ktv.view.SystemMainTainActivity;
import com.calvilix.ktv.view.adapter.PublicSongManagerAdapter;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Jobs 57 (song manager) and 58 (local song-library sync). */
@RunWith(RobolectricTestRunner.class)
public class SongLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theSongManagerListsSearchesAndEditsSongs() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // getAllRecords can return null, which is treated as an empty list.
        for (PublicSong left : SongDao.getAllRecords() == null ? Collections.<PublicSong>emptyList() : SongDao.getAllRecords()) {
            SongDao.deleteRecordBySongBm(left.getSongBm()); // an empty public list
        }
        // Only 1000002 has a file on disk, so the deletion of the local file can be checked after
        // the edit.
        File video = new File(SingsKtvApplication.UDISKPATH + "songs/010000/1000002.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        SystemMainTainActivity screen = Admin.maintenance(main);
        screen.findViewById(R.id.imagebtn_songs_setup).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The manager is built from the intent the button started, so it receives that intent's
        // extras.
        SongManagerActivity manager = Robolectric.buildActivity(SongManagerActivity.class, intent).setup().get();
        RecyclerView list = manager.findViewById(R.id.songManagerrecyclerview);
        TextView total = manager.findViewById(R.id.songmanagerTotal);

        // The label reads total/shown: 4 songs in the catalogue, all 4 listed.
        assertEquals("Songs: 4/4", total.getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());

        // search by spelling
        ((TextView) manager.findViewById(R.id.songmEdit)).setText("AQ");
        // The search runs asynchronously, so the label is polled until "AQ" has narrowed the list
        // to one song.
        manager.findViewById(R.id.songmSearchbtn).performClick();
        Admin.waitFor(() -> "Songs: 4/1".equals(total.getText().toString()));
        assertEquals(1, list.getAdapter().getItemCount());

        // all songs again; edit the most played one: make it new, delete its file, add it to the public list
        manager.findViewById(R.id.Allsonglistbtn).performClick();
        // Row 0 of the full list is 1000002, as the SQL checks below confirm.
        row(list, 0).performClick();
        Dialog edit = Admin.dialog(SongUpdateDialog.class);
        assertFalse(((CheckBox) edit.findViewById(R.id.setnewsongView)).isChecked());
        ((CheckBox) edit.findViewById(R.id.setnewsongView)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.deleteLocalsongView)).setChecked(true);
        edit.findViewById(R.id.updatesongBtn).performClick();
        Admin.waitFor(() -> !edit.isShowing());
        assertEquals("Song updated", ShadowToast.getTextOfLatestToast());
        // Both NEWSONG and CLOUD must read 1 after the edit.
        assertEquals("1|1", catalogue("SELECT NEWSONG || '|' || CLOUD FROM songs WHERE SONGBM = '1000002'"));
        assertFalse(video.exists());
        // The public-list write lands after the dialog closes, so it is polled.
        Admin.waitFor(() -> publicSongs().equals("1000002,"));

        // the public list, and a song removed from it
        manager.findViewById(R.id.publicsonglistbtn).performClick();
        // The adapter is replaced asynchronously by the public-list one, so the test waits for its
        // type.
        Admin.waitFor(() -> list.getAdapter() instanceof PublicSongManagerAdapter);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.songmanager_item_action).performClick();
        // Lets the removal posted by the action button run before the count is read.
        Admin.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("", publicSongs());
        // the list's record carries no volumes and no new-song flag: the catalogue keeps them
        assertEquals("50|100|1",
                catalogue("SELECT VOLUME || '|' || MAXVOL || '|' || NEWSONG FROM songs WHERE SONGBM = '1000002'"));

        // "update DB" asks the app to reload the catalogue and waits for the engine's load flag
        manager.findViewById(R.id.updatedbdatabtn).performClick();
        // The broadcast is sent at once; the wait dialog's text and single button change only
        // later.
        assertEquals("com.initdb.ACTION", last(shadowOf(app).getBroadcastIntents()).getAction());
        Dialog wait = Admin.dialog(ConfirmDialog.class);
        Admin.waitFor(() -> "Song database downloaded".equals(
                ((TextView) wait.findViewById(R.id.messageContent)).getText().toString()));
        assertTrue(wait.findViewById(R.id.singleBtn).isShown());
    }

    /**
     * Returns the final element; throws when the list is empty.
     */
    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }

    @Test
    public void theSongStoreSyncMarksTheSongsOnDiskAndRecountsTheSingers() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        // mp4list has no extension: it is no song, though its name holds a video marker
        for (String file : new String[]{"songs/010000/1000003.mp4", "songs/010000/1000004.mkv", "songs/notes.txt",
                "songs/mp4list"}) {
            // Of these four files, only the two videos are expected to count as songs; the parents
            // are created first so createNewFile does not fail.
            File f = new File(SingsKtvApplication.UDISKPATH + file);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        SystemMainTainActivity screen = Admin.maintenance(main);

        screen.findViewById(R.id.imagebtn_songsstorehouse_setup).performClick();
        // Confirming starts the sync, whose dialog closes itself when finished.
        Admin.click(Admin.dialog(ConfirmDialog2.class), R.id.dialog_comfirm);
        Dialog sync = Admin.dialog(SongSyncDialog.class);
        Admin.waitFor(() -> !sync.isShowing());

        assertEquals("Song synchronisation finished", ShadowToast.getTextOfLatestToast());
        // 1000003 and 1000004, found on disk, end with ORDERTIMES 1, while 1000001 and 1000002 end
        // with 50 and 80.
        assertEquals("1000001=50,1000002=80,1000003=1,1000004=1,", catalogue(
                "SELECT group_concat(SONGBM || '=' || ORDERTIMES || ',', '') FROM (SELECT * FROM songs ORDER BY SONGBM)"));
        // Each singer reads ID:SongsCount/ordertimes; singer 4 ends with no songs and no plays.
        assertEquals("1:2/10,2:1/5,3:1/5,4:0/0,", catalogue("SELECT group_concat(ID || ':' || SongsCount || '/'"
                + " || ordertimes || ',', '') FROM (SELECT * FROM singers ORDER BY ID)"));
    }

    /**
     * Measuring and laying out at 1280x720 makes the RecyclerView bind holders for visible
     * positions; the result is null when the position has no holder.
     */
    private static android.view.View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1280, 720);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Joins the public list's song codes, each followed by a comma; a null or empty list gives an
     * empty string.
     */
    private static String publicSongs() {
        StringBuilder codes = new StringBuilder();
        List<PublicSong> songs = SongDao.getAllRecords();
        for (PublicSong song : songs == null ? Collections.<PublicSong>emptyList() : songs) {
            codes.append(song.getSongBm()).append(',');
        }
        return codes.toString();
    }

    /**
     * Returns column 0 of the first row from the disk catalogue. Callers must pass a query that
     * yields at least one row, which each group_concat or single-song query here does. The
     * database is closed even when reading throws.
     */
    private static String catalogue(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db",
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }
}
