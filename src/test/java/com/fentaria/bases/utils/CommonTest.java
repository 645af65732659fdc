package com.fentaria.bases.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;

import com.calvilix.ktv.martin.mtClass.SystemProperty;
import com.calvilix.ktv.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Base utilities on a plain Application, so the app's own start-up is not involved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonTest {

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void getShareGivesTypedDefaultsWhenAbsent() {
        assertEquals(Boolean.FALSE, Common.getShare(context(), 0, "sanshuiTB", "none"));
        assertEquals(0, Common.getShare(context(), 1, "sanshuiTB", "none"));
        assertEquals("", Common.getShare(context(), 2, "sanshuiTB", "none"));
        assertEquals(0L, Common.getShare(context(), 3, "languageTimetb", "none"));
    }

    @Test
    public void saveShareRoundTripsEachType() {
        Common.saveShare(context(), 0, "sanshuiTB", "install_key", true);
        assertTrue((boolean) Common.getShare(context(), 0, "sanshuiTB", "install_key"));
        Common.saveShare(context(), 0, "sanshuiTB", "install_key", Boolean.FALSE);
        assertFalse((Boolean) Common.getShare(context(), 0, "sanshuiTB", "install_key"));

        // callers store int values both as numbers and as their text
        Common.saveShare(context(), 1, "sanshuiTB", "public_volume", "7");
        assertEquals(7, (int) Common.getShare(context(), 1, "sanshuiTB", "public_volume"));
        Common.saveShare(context(), 1, "sanshuiTB", "public_volume", 5);
        assertEquals("5", Common.getShare(context(), 1, "sanshuiTB", "public_volume").toString());

        Common.saveShare(context(), 2, "sanshuiTB", "scroll_key", "歡迎光臨");
        assertEquals("歡迎光臨", Common.getShare(context(), 2, "sanshuiTB", "scroll_key"));

        Common.saveShare(context(), 3, "languageTimetb", "languageKey", 1700000000123L);
        assertEquals(1700000000123L, Common.getShare(context(), 3, "languageTimetb", "languageKey"));

        // a prefs file is its own namespace
        assertEquals(0, Common.getShare(context(), 1, "songnumber", "public_volume"));
    }

    @Test
    public void isContainChinese() {
        assertTrue(Common.isContainChinese("愛情買賣"));
        assertTrue(Common.isContainChinese("abc中"));
        assertFalse(Common.isContainChinese("abc 123"));
        assertFalse(Common.isContainChinese(""));
    }

    @Test
    public void imeiIsTheAndroidId() {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", Common.getIMEI(context()));
    }

    @Test
    public void timeSignAndQrCode() throws Exception {
        assertTrue(Common.getTimeSign().matches("\\d{17}"));
        Bitmap qr = Common.createQRCode("http://127.0.0.1:8989/index.html?ver=1&sign=2", 120);
        assertEquals(120, qr.getWidth());
        assertEquals(120, qr.getHeight());
    }

    @Test
    public void fileUtilsReadsTextAndMeasuresInGb() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "KTV_VOD/profile");
        dir.mkdirs();
        File nav = new File(dir, "songnavigation.txt");
        FileOutputStream out = new FileOutputStream(nav);
        out.write("0,1,2,4".getBytes("UTF-8"));
        out.close();
        assertEquals("0,1,2,4", FileUtils.ReadTxtFile(nav.getPath()));
        assertEquals("", FileUtils.ReadTxtFile(new File(dir, "none.txt").getPath()));

        assertEquals(0, FileUtils.getFreeSpace("/no/such/volume"));
        File root = Environment.getExternalStorageDirectory();
        assertEquals(root.getTotalSpace() / (1024L * 1024 * 1024), FileUtils.getTotalSpace(root.getPath()));
    }

    @Test
    public void appConfigPathsLiveOnExternalStorage() {
        assertTrue(AppConfig.versionDir.startsWith(AppConfig.sdcardRoot));
        assertEquals(AppConfig.versionDir + File.separator + "out.apk", AppConfig.outApkFile);
        assertEquals(AppConfig.categoryIdsD.length, 12);
        assertEquals(AppConfig.categoryIdsC.length, 14);
    }

    @Test
    public void systemPropertyRoundTrip() {
        SystemProperty.set("persist.vendor.uartbr", "115200");
        assertEquals("115200", SystemProperty.get("persist.vendor.uartbr"));
    }
}
