/*
 * Activity that restores the backup database sdcardRoot/vod/vod_foreign_shu.db over the copy in
 * the U-disk KTV_VOD/db folder. The OK button is enabled only if the backup existed when the
 * activity was created. A successful copy deletes the old database's companion files, closes the
 * activity and broadcasts a reboot; cancel just closes it.
 */
package com.calvilix.imi.ktv.attrs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.AppConfig;
import com.tw.chan.ktv.R;

import java.io.File;

public class force_restore_dbbase extends AppCompatActivity {

  TextView pathText;
  Button okButton;
  Button cancelButton;
  /**
   * Requests the reboot as an ACTION_REBOOT broadcast carrying the nowait, interval and window
   * extras, instead of calling a power API directly.
   */
  private void rebootDevice(){
    Intent reboot = new Intent(Intent.ACTION_REBOOT);
    reboot.putExtra("nowait", 1);
    reboot.putExtra("interval", 1);
    reboot.putExtra("window", 0);
    sendBroadcast(reboot);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_force_restore_dbbase);
    pathText = findViewById(R.id.txt_local_dbbase_path);
    okButton = findViewById(R.id.btn_ok_retoreDB);
    cancelButton = findViewById(R.id.btn_cancle_retoreDB);
    String dbPath = "";
    boolean btnStatus = true;
    File backupDbbase = new File(AppConfig.sdcardRoot + "/vod/vod_foreign_shu.db");
    // The check runs once, in onCreate; a backup that appears later leaves OK disabled until the
    // activity is recreated.
    if(backupDbbase.exists()){
      dbPath = AppConfig.sdcardRoot + "/vod/vod_foreign_shu.db";
      btnStatus = true;
      pathText.setText(dbPath);
    }else {
      dbPath = "Not found backup Database!";
      btnStatus = false;
      pathText.setText(dbPath);
    }
    okButton.setEnabled(btnStatus);
    cancelButton.setEnabled(true);
    // restore database
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        File dbFrom = new File(AppConfig.sdcardRoot + "/vod/vod_foreign_shu.db");
        String dbTo = SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db";
        boolean result = false;

        result = KtvHelper.copyFile(dbFrom , new File(dbTo));
        // A failed copy leaves the activity open and deletes nothing.
        if (result) {
          // The -journal, -wal and -shm files belong to the replaced database, and SQLite would
          // apply them to the restored file if they remained, so they are removed together with
          // the temp database.
          KtvHelper.deleteFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db-journal");
          KtvHelper.deleteFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db-shm");
          KtvHelper.deleteFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db-wal");
          KtvHelper.deleteFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu_temp.db");
          finish();
          rebootDevice();
        }
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
