/*
 * Fetches an image by path or URL with Glide, re-encodes it to bytes and writes it into a singer
 * folder under the application's UDISKPATH. downloadImage hands Glide a target whose callback
 * passes the bytes to saveFile, which creates the folder if needed and writes the file.
 */
package com.calvilix.ktv.martin.mtClass;

import android.content.Context;
import android.os.Environment;

import com.calvilix.ktv.SingsKtvApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    private Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when external storage is not mounted; a file of the same name is overwritten,
     * and the stream is closed even if the write throws.
     */
    public void saveFile(String fileName, byte[] fileData) throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path =
                    SingsKtvApplication.getmInstance().UDISKPATH
                            + "KTV_VOD"
                            + "/jetty/webapps/demo" + "/singer/";
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                // mkdirs also creates missing parent folders; its result is ignored, so a failure
                // surfaces as an exception from FileOutputStream.
                dirFile.mkdirs();
            }
            File myCaptureFile = new File(path + "/" + fileName);
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            try {
                fos.write(fileData);
            } finally {
                fos.close();
            }
        }
    }

    public void downloadImage(final String fileName, String path) {
        com.bumptech.glide.Glide
                .with(this.context)
                .load(path)
                .asBitmap()
                .toBytes()
                .into(
                        new com.bumptech.glide.request.target.SimpleTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] data, com.bumptech.glide.request.animation.GlideAnimation<? super byte[]> transition) {
                                try {
                                    // The file is written in Glide's completion callback on the
                                    // main thread, and any error is only printed.
                                    saveFile(fileName, data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }
}
