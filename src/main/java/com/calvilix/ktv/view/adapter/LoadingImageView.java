package com.calvilix.ktv.view.adapter;

import android.graphics.Bitmap;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PicturePagerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the thumbnail of a song that has none: takes a frame of the song's video and saves it as
 * songImg/<code>.jpg, the file SongTypePageAdapter shows. Runs on its own thread.
 */
public class LoadingImageView implements Runnable {
    private static final String TAG = "LoadingImageView";
    private String videoPath;
    private String songCode;

    public LoadingImageView(String videoPath, String songCode) {
        this.videoPath = videoPath;
        this.songCode = songCode;
    }

    @Override
    public void run() {
        // The folder SongTypePageAdapter reads the thumbnails from, on the song disk.
        File imageFile = new File(SingsKtvApplication.UDISKPATH + "KTV_VOD/songImg/" + songCode + ".jpg");
        if (imageFile.exists())
            return;
        Bitmap frame = PicturePagerHelper.getVideoFrame(videoPath);
        if (frame == null) {
            Logger.d(TAG, "no frame from " + videoPath);
            return;
        }
        File dir = imageFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(imageFile);
            boolean compressed = frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            saved = compressed;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            frame.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
            if (!saved) {
                imageFile.delete();
            }
        }
    }
}
