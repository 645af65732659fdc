/*
 * These tests check how the app reacts to USB disks. A mount broadcast records the disk path,
 * scans its videos and offers to install a newer update that is signed like the installed app. The
 * maintenance screen installs an installer found on the disk, and an unmount broadcast forgets the
 * disk and its videos. The update's version and signature come from package info that update
 * registers with ShadowPackageManager, not from the empty APK file. State passes through the
 * static fields SingsKtvApplication.USBPATH and KtvHelper.localVideoFiles.
 */
package com.calvilix.ktv.view.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.SystemMainTainActivity;
import com.calvilix.ktv.view.USBDiskReceiver;
import com.tw.chan.ktv.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 68 (updates and installs from a USB disk) and 69 (USB mount and unmount). */
@RunWith(RobolectricTestRunner.class)
public class UsbDiskTest {
    /**
     * The installed app and the accepted updates share this signature, and an update signed with
     * any other one is expected to be ignored.
     */
    private static final Signature VENDOR = new Signature("0102030405060708");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The manifest's USBDiskReceiver (Robolectric only registers a manifest receiver's actions, not its file scheme). */
    @Before
    public void registerManifestReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // The mount broadcasts carry file URIs, so a filter without the file scheme would not
        // match them.
        filter.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new USBDiskReceiver(), filter);
    }

    @Test
    public void aMountedDiskWithANewerSignedUpdateIsInstalled() throws Exception {
        // The app's disk is the "disk" subfolder, so the "usb" folder created below sits beside
        // it.
        MainActivity main = Admin.main(tmp.newFolder("disk"));
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The installed package gets the vendor signature so that an update's signature has
        // something to match.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{VENDOR};
        File usb = tmp.newFolder("usb");
        // Both files are empty: the APK's details are faked through update, and the scan only
        // needs the .mp4 file to exist.
        new File(usb, "tvKtv.apk").createNewFile();
        new File(usb, "1000001.mp4").createNewFile();
        update(packages, usb, 2, VENDOR);
        // Earlier started activities are cleared, so the next one read is the install request.
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        // Idling lets the receiver and the work it posts finish before the checks.
        Admin.idle();

        assertEquals(usb.getPath(), SingsKtvApplication.USBPATH);
        assertTrue(KtvHelper.localVideoFiles.contains(new File(usb, "1000001.mp4")));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" mounted"));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install request is a VIEW intent with the package-archive MIME type that points at
        // the disk's tvKtv.apk.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/tvKtv.apk"));

        // an update signed by someone else, or not newer, is left alone
        update(packages, usb, 2, new Signature("0a0b0c0d"));
        // The next update has a foreign signature, and the one after has the vendor signature but
        // version 1.
        main.checkUDiskIsExistUpdateAPK();
        update(packages, usb, 1, VENDOR);
        main.checkUDiskIsExistUpdateAPK();
        // The queue was drained when the first install was read, so null shows that neither check
        // started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMaintenanceScreenInstallsTheDisksInstaller() throws Exception {
        MainActivity main = Admin.main(tmp.newFolder("disk"));
        Application app = RuntimeEnvironment.getApplication();
        SystemMainTainActivity screen = Admin.maintenance(main);
        // With no USB path set, the button only reports that there is no update package.
        SingsKtvApplication.USBPATH = "";
        screen.findViewById(R.id.imagebtn_middlecontrol_setup).performClick();
        assertEquals("No update package on the USB disk", ShadowToast.getTextOfLatestToast());
        File usb = tmp.newFolder("usb");
        SingsKtvApplication.USBPATH = usb.getPath();
        screen.findViewById(R.id.imagebtn_middlecontrol_setup).performClick();
        // An empty disk gets a different message, asking for the disk to be formatted.
        assertEquals("Please format the disk first", ShadowToast.getTextOfLatestToast());
        shadowOf(app).clearNextStartedActivities();

        new File(usb, "auin.apk").createNewFile();
        screen.findViewById(R.id.imagebtn_middlecontrol_setup).performClick();
        // Idling lets the install work finish before the started intent is read.
        Admin.idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/auin.apk"));
    }

    @Test
    public void anUnmountedDiskIsForgotten() throws Exception {
        Admin.main(tmp.newFolder("disk"));
        Application app = RuntimeEnvironment.getApplication();
        // a disk as the box mounts it, with a song on it, and a song on another disk
        SingsKtvApplication.USBPATH = "/storage/ABCD-1234";
        KtvHelper.localVideoFiles.clear();
        KtvHelper.localVideoFiles.add(new File("/storage/ABCD-1234/1000001.mp4"));
        KtvHelper.localVideoFiles.add(new File("/storage/EF01-5678/1000002.mp4"));

        // The unmount URI uses the file scheme so that it matches the filter registered above.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/ABCD-1234")));
        Admin.idle();

        assertEquals("", SingsKtvApplication.USBPATH);
        // Only files under the removed path are dropped, so the song on the other disk stays in
        // the list.
        assertEquals(1, KtvHelper.localVideoFiles.size());
        assertEquals("/storage/EF01-5678/1000002.mp4", KtvHelper.localVideoFiles.get(0).getPath());
        assertEquals("ABCD-1234 removed", ShadowToast.getTextOfLatestToast());
    }

    /** What the disk's tvKtv.apk holds, as the package manager reads it. */
    private static void update(ShadowPackageManager packages, File usb, int versionCode, Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.calvilix.imi.ktv";
        archive.versionCode = versionCode;
        archive.signatures = new Signature[]{signature};
        // The info is registered for the absolute path of usb/tvKtv.apk, so the app gets this
        // package name, version and signature when it reads that file as an archive.
        packages.setPackageArchiveInfo(new File(usb, "tvKtv.apk").getAbsolutePath(), archive);
    }
}
