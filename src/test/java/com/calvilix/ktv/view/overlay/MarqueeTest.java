package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.martin.mtClass.MarqueeTextSurfaceView;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.fentaria.bases.utils.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the TV marquee names the song playing and the next one, then the owner's scroll text. */
@RunWith(RobolectricTestRunner.class)
public class MarqueeTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void theMarqueeShowsTheSongNowAndNextWithTheScrollText() throws Exception {
        tv.prepare("1000001", "1000002");
        Common.saveShare(RuntimeEnvironment.getApplication(), 2, "sanshuiTB", "scroll_key", "Happy hour till 9");
        MainActivity main = Tv.start();
        MarqueeTextSurfaceView marquee = Tv.field(Tv.<HdmiPresentation>field(main, "mPresentation"), "autoTextView");
        String expected = "Now playing: 爱情买卖   Next: 月亮代表我的心                         Happy hour till 9";
        Tv.until(() -> expected.equals(text(marquee)));

        // Other languages than Chinese (0) and traditional script (1) show pinyin.
        KtvHelper.languageCode = 2;
        main.notifyNextSong(KtvHelper.searchResults.get(0));
        Tv.idleFor(300);
        assertEquals("Now playing: AiQingMaiMai   Next: YueLiangDaiBiaoWoDeXin                         Happy hour till 9",
                text(marquee));
    }

    private static String text(MarqueeTextSurfaceView marquee) {
        try {
            return Tv.field(marquee, "text");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
