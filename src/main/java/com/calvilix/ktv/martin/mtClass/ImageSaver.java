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

    public void saveFile(String fileName, byte[] fileData) throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path =
                    SingsKtvApplication.getmInstance().UDISKPATH
                            + "KTV_VOD"
                            + "/jetty/webapps/demo" + "/singer/";
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File myCaptureFile = new File(path + "/" + fileName);
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            fos.write(fileData);
            fos.close();
        }
    }

    public void downloadImage(final String fileName, String path) {
        c.b.a.g_2
                .u(this.context)
                .x(path)
                .K()
                .K()
                .m(
                        new c.b.a.r.h.g_2<byte[]>() {
                            @Override
                            public void b(byte[] data, c.b.a.r.g.c_2<? super byte[]> transition) {
                                try {
                                    saveFile(fileName, data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }
}
