package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.calvilix.ktv.defaultview.KtvMinVideoView;
import com.calvilix.ktv.martin.mtClass.KtvHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import tv.danmaku.ijk.media.player.DisplayMediaPlayer;

/** Job 19: a queued song is opened through crypto: with the content keys, then plain after the first error. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedSongTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void aSongOpensEncryptedWithTheKeysThenPlainAfterAnError() throws Exception {
        tv.prepare("1000002");
        // Behind the licence check: the keys ngisteg gives, as KtvHelper keeps them.
        KtvHelper.songSign1 = KtvHelper.md5Hex("sign-one");
        KtvHelper.songSign2 = KtvHelper.md5Hex("sign-two");
        Tv.start();
        Tv.until(() -> !Tv.players.isEmpty() && Tv.source(last()) != null);

        DisplayMediaPlayer display = Tv.field(KtvMinVideoView.getmInstance(), "displayPlayer");
        String url = Tv.source(last());
        assertTrue(url, url.startsWith("crypto:http://127.0.0.1:"));
        Map<String, Object> options = Tv.field(display.getVideoview(), "options");
        assertEquals(KtvHelper.md5Hex("sign-one"), options.get("1:decryption_key"));
        assertEquals(KtvHelper.md5Hex("sign-two"), options.get("1:decryption_iv"));

        shadowOf(last()).invokeErrorListener(1, 0);
        assertEquals(url.substring("crypto:".length()), Tv.source(last()));
        options = Tv.field(display.getVideoview(), "options");
        assertFalse(options.containsKey("1:decryption_key"));

        // The second error goes on to the video view, which moves on 500 ms later, with the keys again.
        int opened = Tv.players.size();
        shadowOf(last()).invokeErrorListener(1, 0);
        Tv.idleFor(500);
        assertTrue(Tv.players.size() > opened);
        assertTrue(Tv.source(last()).startsWith("crypto:"));
    }

    private static MediaPlayer last() {
        return Tv.players.get(Tv.players.size() - 1);
    }
}
