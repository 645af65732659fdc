/*
 * Gives the app a folder of two empty song files as its catalog, with nothing ordered. It checks
 * that the song library holds both files with local paths, that the player plays one of them, and
 * that the title names it as public. The catalog and cache path are set in Tv.start's before hook,
 * which runs after the shared state is reset and before MainActivity starts, so the reset cannot
 * undo them.
 */
package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

/** Job 7: with nothing ordered, the TV plays a random song of the server's public list. */
@RunWith(RobolectricTestRunner.class)
public class PublicPlaylistTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    @Test
    public void playsAPublicSongFromItsLocalCopyAndNamesItPublic() throws Exception {
        // The files can stay empty: Tv's media info provider gives any source that is not in
        // BROKEN a 200 000 ms length, whatever the content.
        File disk = tmp.newFolder("usb");
        new File(disk, "1000001.mp4").createNewFile();
        new File(disk, "1000002.mp4").createNewFile();
        tv = Tv.start("public-tv", tmp.getRoot(), () -> {
            SingsKtvApplication.UDISKPATH = Catalog.create(disk);
            KtvHelper.cachePaths.add(disk.getPath());
        });

        assertEquals(2, KtvHelper.songLibrary.size());
        HashMap<String, String> playing = null;
        for (HashMap<String, String> song : KtvHelper.songLibrary) {
            // plays hands a non-http path through unchanged, without the proxy, so each local
            // videopath can be compared directly with the player's source.
            assertEquals("file:///" + new File(disk, song.get("SongFileName")).getPath(), song.get("videopath"));
            if (tv.plays(song.get("videopath"))) playing = song;
        }
        assertTrue(playing != null && tv.player().isReallyPlaying());
        assertTrue(tv.video.isPublicPlaying() && SingsKtvApplication.mIsPublicPlaying);
        // The title is the song's own name followed by the public-song string, with nothing
        // between them.
        assertEquals(playing.get("songName") + tv.activity.getString(R.string.home_publicsong), tv.text(R.id.txt_singminname));
    }
}
