package com.calvilix.ktv.view.manager;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the version of the local song database, which DbSyncDialog writes to
 * KTV_VOD/jetty/webapps/demo/versioncode.txt after each sync.
 */
public class VersionManager {
    private static final String TAG = VersionManager.class.getSimpleName();

    /**
     * Returns the number held in versioncode.txt, or 0 when the file is missing or does not hold
     * a number.
     */
    public static int getCurrentDbVersionCode() {
        File file = new File(SingsKtvApplication.getmInstance().UDISKPATH
                + "KTV_VOD/jetty/webapps/demo/", "versioncode.txt");
        if (!file.exists()) {
            Logger.log(TAG, "versioncode.txt is not exist");
            return 0;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            if (line == null) {
                return 0;
            }
            return Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
