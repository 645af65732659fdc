/*
 * Checks what SingsKtvApplication sets up when Robolectric creates it: its static instance, the
 * default uncaught-exception handler and the bundled font, then its catalogue and selected-song
 * database managers.
 */
package com.calvilix.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.CrashHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application as the system creates it from the manifest, and the database factories it gives the app. */
@RunWith(RobolectricTestRunner.class)
public class AppSetUpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theApplicationSetsUpCrashHandlerFontLibrariesAndItsDatabases() throws Exception {
        SingsKtvApplication app = (SingsKtvApplication) RuntimeEnvironment.getApplication();
        assertSame(app, SingsKtvApplication.getmInstance());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(Typeface.createFromAsset(app.getAssets(), "fonts/ZawgyiOne.ttf"), Typeface.MONOSPACE);

        // With an empty UDISKPATH no catalogue database is opened and getDbManager returns null;
        // pointing UDISKPATH at a Catalog makes its four songs countable.
        SingsKtvApplication.UDISKPATH = "";
        assertNull(app.getDbManager());
        SingsKtvApplication.UDISKPATH = Catalog.create(tmp.getRoot());
        assertEquals(4, app.getDbManager().selector(Song.class).count());

        SelectedSong song = new SelectedSong();
        song.setSongCode("1000002");
        song.setSongName("月亮代表我的心");
        // findById looks the row up by song code, so saveOrUpdate must have stored it under
        // 1000002.
        app.getSelectedDbManager().saveOrUpdate(song);
        assertEquals("月亮代表我的心", app.getSelectedDbManager().findById(SelectedSong.class, "1000002").getSongName());
    }
}
