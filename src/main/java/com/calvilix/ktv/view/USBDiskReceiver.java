/*
 * Keeps SingsKtvApplication.USBPATH in step with removable storage. An unmount clears it. A mount
 * stores the path only when it matches none of the listed internal mount points and does not
 * overlap UDISKPATH. After any mount, checkUDisk is called when KtvHelper.lastResult is true.
 */
package com.calvilix.ktv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;

public class USBDiskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // The path is taken from the Intent's data URI, so the broadcast has to carry that
            // URI.
            String path = intent.getData().getPath();
            if ("android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
                SingsKtvApplication.getmInstance().USBPATH = "";
            } else if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
                if (!path.contains("storage/emulated/0") && !path.contains("public") &&
                        !path.contains("/mnt/sata") &&
                        !path.contains("/mnt/extsd")) {
                    //增加去除系统挂载的点过滤
					if(!path.equals(SingsKtvApplication.getmInstance().UDISKPATH) && 
					!path.contains(SingsKtvApplication.getmInstance().UDISKPATH) 
					&&!SingsKtvApplication.getmInstance().UDISKPATH.contains(path)){
		                // Below API 25, the path is rebuilt. Example: "/storage/usb1" loses
		                // "storage/" to become "/usb1", is uppercased to "/USB1", and is stored as
		                // "/storage/USB1".
		                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
		                    String uPath = path.replace("storage/", "").toUpperCase();
		                    SingsKtvApplication.getmInstance().USBPATH = "/storage" + uPath;
		                } else {
		                    SingsKtvApplication.getmInstance().USBPATH = path;
		                }
					}
                }
                // This runs for every mount event, including paths the filters above rejected.
                if(KtvHelper.lastResult)
                    SingsKtvApplication.getmInstance().checkUDisk();
            }
        }
    }

}
