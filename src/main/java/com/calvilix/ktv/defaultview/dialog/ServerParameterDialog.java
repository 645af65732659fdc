/*
 * Edits and saves the server settings: FTP address, port, user and password, cloud path, cloud
 * database name and app update address. init fills the fields from the current values held by the
 * application and KtvHelper. Save runs setConfig, which checks every field and writes the seven
 * values as rows with ids 1 to 7 into tbl_server_parameter in the file at AppConfig.serverDbFile.
 * It then updates the in-memory settings and the paths derived from them. BACK and outside touches
 * do not close the dialog; the exit button, a successful save or HOME do.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.AppConfig;
import com.tw.chan.ktv.R;

import java.io.File;

public class ServerParameterDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = ServerParameterDialog.class.getSimpleName();
    private EditText editText_Ftp_ip;
    private EditText editText_Ftp_port;
    private EditText editText_Ftp_user;
	private EditText editText_Ftp_pwd;
	private EditText editText_Cloud_IP;
	private EditText editText_Cloud_db;
	private EditText editText_App_IP;
	
	private ImageButton imgBtn_Exit;
	private Button btn_Save;

    /**
     * Opened and closed within each successful setConfig; it is not held open between saves.
     */
    private SQLiteDatabase sqLiteDatabase;

    public ServerParameterDialog(Context context) {
        super(context);
    }

	/**
	 * All checks run first: the first failure returns false before the database or any setting is
	 * touched.
	 */
	private boolean setConfig(){
		String ftp_ip = editText_Ftp_ip.getText().toString();
		String ftp_port = editText_Ftp_port.getText().toString();
		String ftp_user = editText_Ftp_user.getText().toString();
		String ftp_pwd = editText_Ftp_pwd.getText().toString();
		String cloud_ip = editText_Cloud_IP.getText().toString();
		String cloud_db = editText_Cloud_db.getText().toString();
		String app_ip = editText_App_IP.getText().toString();
		
		// The length check runs before isValidIp, so any address shorter than 8 characters is
		// refused outright.
		if(!(ftp_ip.length()>=8)) return false;
		if(!KtvHelper.isValidIp(ftp_ip)) return false;
		// ftp_port is later read with Integer.parseInt, which throws on non-numeric text, so this
		// check has to reject such input.
		if(!KtvHelper.isValidPort(ftp_port)) return false;
		// User and password need at least one character each; the database name needs at least 4.
		if(!(ftp_user.length()>=1)) return false;
		if(!(ftp_pwd.length()>=1)) return false;
		if(!KtvHelper.isValidUrl(cloud_ip)) return false;
		if(!(cloud_db.length()>=4)) return false;
		if(!KtvHelper.isValidUrl(app_ip)) return false;
		
		// The database, its folder and its table are created when missing (a fresh box).
		new File(AppConfig.serverDbFile).getParentFile().mkdirs();
		sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(AppConfig.serverDbFile,null);//打开数据库
		sqLiteDatabase.execSQL("create table if not exists tbl_server_parameter(id text,cfg_name text,flag text)");
		//删除原有的信息，然后插入新的信息
		sqLiteDatabase.execSQL(" delete from tbl_server_parameter where id='1'");
		// Each id is deleted before its insert, so repeated saves leave one row per id instead of
		// duplicates. The values go in as bound arguments.
		sqLiteDatabase.execSQL("insert into tbl_server_parameter(id,cfg_name,flag) values('1','ftp_ip',?)", new Object[]{ftp_ip});
		sqLiteDatabase.execSQL(" delete from tbl_server_parameter where id='2'");
		sqLiteDatabase.execSQL("insert into tbl_server_parameter(id,cfg_name,flag) values('2','ftp_port',?)", new Object[]{ftp_port});
		sqLiteDatabase.execSQL(" delete from tbl_server_parameter where id='3' ");
		sqLiteDatabase.execSQL("insert into tbl_server_parameter(id,cfg_name,flag) values('3','ftp_user',?)", new Object[]{ftp_user});
		sqLiteDatabase.execSQL(" delete from tbl_server_parameter where id='4'");
		sqLiteDatabase.execSQL("insert into tbl_server_parameter(id,cfg_name,flag) values('4','ftp_pwd',?)", new Object[]{ftp_pwd});
		sqLiteDatabase.execSQL(" delete from tbl_server_parameter where id='5'");
		sqLiteDatabase.execSQL("insert into tbl_server_parameter(id,cfg_name,flag) values('5','cloud_url',?)", new Object[]{cloud_ip});
		sqLiteDatabase.execSQL(" delete from tbl_server_parameter where id='6'");
		sqLiteDatabase.execSQL("insert into tbl_server_parameter(id,cfg_name,flag) values('6','cloud_db',?)", new Object[]{cloud_db});
		sqLiteDatabase.execSQL(" delete from tbl_server_parameter where id='7'");
		sqLiteDatabase.execSQL("insert into tbl_server_parameter(id,cfg_name,flag) values('7','app_update_url',?)", new Object[]{app_ip});
		
		// Closed once all seven rows are written, before the in-memory settings change.
		sqLiteDatabase.close();	
			
		//FTP连接IP
		SingsKtvApplication.getmInstance().FTP_URL = ftp_ip;
		//FTP连接端口
		SingsKtvApplication.getmInstance().PORT = Integer.parseInt(ftp_port);
		//FTP连接用户名
		SingsKtvApplication.getmInstance().FTP_USERNAME = ftp_user;
		//FTP连接密码
		SingsKtvApplication.getmInstance().FTP_USERPWD = ftp_pwd;
		//云存储服务器目录
		KtvHelper.mediaPath = cloud_ip;
		//云数据库
		KtvHelper.deviceCode = cloud_db;
		//App下载
		KtvHelper.zoneRegion = app_ip;
		// The application's update address is taken from the new app address.
		SingsKtvApplication.getmInstance().apkUpdataUrl = KtvHelper.zoneRegion;
		// For example, mediaPath A/ and deviceCode kdb1 give DB_URL A/kdb1. No separator is
		// inserted, so the cloud path must carry its own trailing slash.
		SingsKtvApplication.getmInstance().DB_URL = KtvHelper.mediaPath + KtvHelper.deviceCode;
		//数据库版本
		KtvHelper.serverTime = "db-" + KtvHelper.mediaPath + "ver/version.txt";
		// With the same mediaPath, serverTime becomes db-A/ver/version.txt and zoneCity becomes
		// URL-A/downloadCode/.
		KtvHelper.zoneCity = "URL-" + KtvHelper.mediaPath + "downloadCode/";
		return true;
	}

    private void bindKeyListener(){
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME ? true : false;
                if(keyCode == KeyEvent.KEYCODE_HOME){
                    dismiss();
                }
                return false;
            }
        });
    }

	@Override
	protected void init() {
		setContentView(R.layout.layout_server_parameter);
		// Neither an outside touch nor BACK closes it, so the only ways out without saving are the
		// exit button and HOME.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		bindKeyListener();
		//退出按钮
		imgBtn_Exit = (ImageButton) findViewById(R.id.imgBtn_Exit_server_para);
		imgBtn_Exit.setOnClickListener(this);

		editText_Ftp_ip = (EditText) findViewById(R.id.mt_server_Ftp_IP);
		editText_Ftp_port = (EditText) findViewById(R.id.mt_server_Ftp_port);
		editText_Ftp_user = (EditText) findViewById(R.id.mt_server_Ftp_user);
		editText_Ftp_pwd = (EditText) findViewById(R.id.mt_server_Ftp_password);
		editText_Cloud_IP = (EditText) findViewById(R.id.mt_server_cloud_IP);
		editText_Cloud_db = (EditText) findViewById(R.id.mt_server_cloud_db);
		editText_App_IP = (EditText) findViewById(R.id.mt_server_app_IP);
		btn_Save = (Button) findViewById(R.id.btn_save_server_para);
		btn_Save.setOnClickListener(this);
		
		// Prefilled from the live settings, so saving with untouched fields rewrites the current
		// configuration.
		editText_Ftp_ip.setText(SingsKtvApplication.getmInstance().FTP_URL);
		editText_Ftp_port.setText(String.valueOf(SingsKtvApplication.getmInstance().PORT));
		editText_Ftp_user.setText(SingsKtvApplication.getmInstance().FTP_USERNAME);
		editText_Ftp_pwd.setText(SingsKtvApplication.getmInstance().FTP_USERPWD);
		editText_Cloud_IP.setText(KtvHelper.mediaPath);
		editText_Cloud_db.setText(KtvHelper.deviceCode);
		editText_App_IP.setText(SingsKtvApplication.getmInstance().apkUpdataUrl);
	}

	@Override
	protected void other() {

	}

	/**
	 * Left empty because the exit and save buttons get their listener in init.
	 */
	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.imgBtn_Exit_server_para:
				dismiss();
				break;
			case R.id.btn_save_server_para:
				if(setConfig()){
					Toast.makeText(getContext(),getContext().getString(R.string.setpulbicsuccess),Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(),getContext().getString(R.string.setpulbicfailed),Toast.LENGTH_SHORT).show();
					// On failure the dialog stays open with the entered text so it can be
					// corrected.
					return;
				}
				dismiss();
				break;
			default:
				break;
		}
	}

}
