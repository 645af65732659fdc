package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.defaultview.KtvMinVideoView;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.martin.mtClass.MarqueeTextSurfaceView;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 21: the TV marquee names the song playing and the next one, then the owner's scroll text; job 8: the overlay's
 * disc and title of an audio song, gone when a video song follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MarqueeTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void theMarqueeShowsTheSongNowAndNextWithTheScrollText() throws Exception {
        tv.prepare("1000001", "1000002");
        // the first is an audio song: the overlay's title names it and its singer
        List<Map<String, String>> queue = Server.get().queue(Tv.DEVICE);
        Map<String, String> audio = new HashMap<>(queue.get(0));
        audio.put("videopath", "http://127.0.0.1:1/1000001.mp3");
        queue.set(0, audio);
        Common.saveShare(RuntimeEnvironment.getApplication(), 2, "sanshuiTB", "scroll_key", "Happy hour till 9");
        MainActivity main = Tv.start();
        MarqueeTextSurfaceView marquee = Tv.field(Tv.<HdmiPresentation>field(main, "mPresentation"), "autoTextView");
        String expected = "Now playing: 爱情买卖   Next: 月亮代表我的心                         Happy hour till 9";
        Tv.until(() -> expected.equals(text(marquee)));
        HdmiPresentation overlay = Tv.field(main, "mPresentation");
        assertEquals("爱情买卖/慕容晓晓", ((TextView) overlay.findViewById(R.id.play_auido_songname)).getText().toString());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.play_auido_imageview).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.play_auido_show_time).getVisibility());

        // Other languages than Chinese (0) and traditional script (1) show pinyin.
        KtvHelper.languageCode = 2;
        main.notifyNextSong(KtvHelper.searchResults.get(0));
        Tv.idleFor(300);
        assertEquals("Now playing: AiQingMaiMai   Next: YueLiangDaiBiaoWoDeXin                         Happy hour till 9",
                text(marquee));

        // the audio song ends and the video song plays without the disc and the old title
        shadowOf(Tv.players.get(Tv.players.size() - 1)).invokeCompletionListener();
        KtvMinVideoView video = Tv.field(main, "minVideoView");
        Tv.until(() -> "1000002".equals(video.getmCurrentSongs().get("SongBM")));
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.play_auido_imageview).getVisibility());
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.play_auido_show_time).getVisibility());
    }

    private static String text(MarqueeTextSurfaceView marquee) {
        try {
            return Tv.field(marquee, "text");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
