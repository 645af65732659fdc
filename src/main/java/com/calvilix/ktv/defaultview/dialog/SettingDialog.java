/*
 * Settings panel that loads stored preferences into three toggle buttons and two counters, and
 * writes every change straight back to shared storage and to static KtvHelper fields. It also
 * lists storage locations with free space so the user can pick the songs directory. init binds the
 * views, routes all button clicks to this dialog's own onClick, restores each toggle's image from
 * its stored flag and fills the static storageList that the grid adapter shows. A toggle shows the
 * close drawable when its flag is true and open when false. A grid tap makes that location
 * KtvHelper.songsDir and saves it.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.adapter.GridViewStorageCacheAdapter;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.utils.FileUtils;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDialog extends BaseDialog implements View.OnClickListener {
    private ImageButton publicSubVolumeBtn;
    private ImageButton publicAddVolumeBtn;
    private ImageButton selectSubVolumeBtn;
    private ImageButton selectAddVolumeBtn;
    private TextView publicVolumeText;
    private TextView selectVolumeText;
    private ImageButton selectFollowSongsVolumeBtn;
    private ImageButton followSongsYuanbanBtn;
    private ImageButton openMediacodecBtn;
    private ImageButton closeBtn;
    private Button clearCachingBtn;
    private CheckBox cachingCheckBox;
    private Context context;
    /**
     * In-memory copies of the stored flags. onClick flips a copy and saves the new value, so init
     * must load them before any click.
     */
    boolean volumeSwitchOn,yuanbanSwitchOn,hardDecodeOn;
    /**
     * Static and shared by every instance. loadStorageList clears and refills it, and both the
     * adapter and the grid click read it by position, so it must not change between display and
     * click.
     */
    public static List<HashMap<String, String>> storageList = new ArrayList<>();
    private GridView storageGrid;
    private GridViewStorageCacheAdapter storageAdapter;
    public SettingDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adds one row per cache path whose parent (the path with "/songs" removed) reports more than
     * 1 in the unit shown as GB. Paths at or below that are skipped, and a null or empty
     * cachePaths leaves the list empty.
     */
    private void loadStorageList(){
        storageList.clear();
        if(KtvHelper.cachePaths != null && KtvHelper.cachePaths.size()> 0) {
            for (int i = 0; i < KtvHelper.cachePaths.size(); i++) {
                String PATH = KtvHelper.cachePaths.get(i);
                long diskFree = FileUtils.getFreeSpace(PATH.replace("/songs", ""));
                if(diskFree > 1) {
                    HashMap<String, String> item = new HashMap<>();
                    // Paths containing storage/emulated/0 are labelled as the local disk. Others
                    // are named by stripping "songs", "storage" and every "/", so
                    // /storage/sda1/songs gives sda1, shown as the USB label with (sda1); any name
                    // containing sata gets the hard-disk label instead.
                    if (KtvHelper.cachePaths.get(i).indexOf("storage/emulated/0") > -1) {
                        item.put("myType", KtvHelper.appContext.getString(R.string.local_disk_string));
                    } else {
                        String devName = PATH.replace("songs", "").replace("storage", "").replace("/", "");
                        if(devName.indexOf("sata") > -1)
                        {
                            item.put("myType",  KtvHelper.appContext.getString(R.string.harddisk_string));
                        }else{
                            item.put("myType",  KtvHelper.appContext.getString(R.string.usb_disk_string) +"(" + devName + ")");
                        }

                    }
                    // Free space is queried a second time here. Each row also stores its full PATH
                    // and, under "default", the current songsDir, which is the same in every row.
                    item.put("free", KtvHelper.appContext.getString(R.string.freeSpace_string) + ":" + FileUtils.getFreeSpace(PATH.replace("/songs", "")) + "GB");
                    item.put("PATH", PATH);
                    item.put("default", KtvHelper.songsDir);
                    storageList.add(item);
                }
            }
        }
    }
    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_setting_ui);
        publicSubVolumeBtn = (ImageButton)findViewById(R.id.pp_set_btn_public_sub_volume);
        publicAddVolumeBtn = (ImageButton)findViewById(R.id.pp_set_btn_public_add_volume);
        selectSubVolumeBtn = (ImageButton)findViewById(R.id.pp_set_btn_select_sub_volume);
        selectAddVolumeBtn = (ImageButton)findViewById(R.id.pp_set_btn_select_add_volume);
        selectFollowSongsVolumeBtn = (ImageButton)findViewById(R.id.pp_set_btn_select_follow_pre_songs_volume);
        followSongsYuanbanBtn = (ImageButton)findViewById(R.id.pp_set_btn_follow_pre_songs_yuanban);
        openMediacodecBtn = (ImageButton)findViewById(R.id.pp_set_btn_open_mediacodec);
        closeBtn = (ImageButton)findViewById(R.id.popup_setting_btn_close);
        cachingCheckBox = (CheckBox)findViewById(R.id.pp_set_check_caching);
        // Hidden, so its checked-state listener below runs through the setChecked call later in
        // init.
        cachingCheckBox.setVisibility(View.GONE);
        publicVolumeText = (TextView)findViewById(R.id.txt_public_ini_volume);
        // The public counter shows KtvHelper.maxRetries and the select counter shows
        // KtvHelper.maxHistory. onClick parses these texts back to int, so they must hold plain
        // integers.
        publicVolumeText.setText(String.valueOf(KtvHelper.maxRetries));
        selectVolumeText = (TextView)findViewById(R.id.txt_select_ini_volume);
        selectVolumeText.setText(String.valueOf(KtvHelper.maxHistory));
        storageGrid =  (GridView)findViewById(R.id.grd_storage_caching);
        clearCachingBtn = (Button)findViewById(R.id.pp_btn_clear_caching);
        publicSubVolumeBtn.setOnClickListener(this);
        publicAddVolumeBtn.setOnClickListener(this);
        selectSubVolumeBtn.setOnClickListener(this);
        selectAddVolumeBtn.setOnClickListener(this);
        selectFollowSongsVolumeBtn.setOnClickListener(this);
        followSongsYuanbanBtn.setOnClickListener(this);
        openMediacodecBtn.setOnClickListener(this);
        clearCachingBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        // Each change of checked state installs a fresh click listener that captures that state. A
        // later click saves "0" if the captured state was checked and "1" otherwise; "0" also
        // turns on isNetworkEnabled and starts the cache download, while "1" turns it off.
        cachingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                compoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String caching = "1";
                        if(isChecked){
                            caching = "0";
                        }
                        Common.saveShare(KtvHelper.appContext, 1, "sanshuiTB", "Open_EXTERNAL_STORAGE", caching);
                        if(caching.equals("0")) {
                            KtvHelper.isNetworkEnabled = true;
                            SingsKtvApplication.getmInstance().startCacheDownLoad();
                        }else
                        {
                            KtvHelper.isNetworkEnabled = false;
                        }
                    }
                });
            }
        });
        // The double cast requires each stored value to be a Boolean; a missing value would fail
        // when unboxed to boolean.
        volumeSwitchOn = (boolean)(Boolean) Common.getShare(KtvHelper.appContext,  0, "sanshuiTB", "volumestatekey");
        yuanbanSwitchOn = (boolean)(Boolean) Common.getShare(KtvHelper.appContext,  0, "sanshuiTB", "yuanbanstatekey");
        if(volumeSwitchOn){
            selectFollowSongsVolumeBtn.setBackground(context.getResources().getDrawable(R.drawable.close));
        }else{
            selectFollowSongsVolumeBtn.setBackground(context.getResources().getDrawable(R.drawable.open));
        }
        if(yuanbanSwitchOn){
            followSongsYuanbanBtn.setBackground(context.getResources().getDrawable(R.drawable.close));
        }else{
            followSongsYuanbanBtn.setBackground(context.getResources().getDrawable(R.drawable.open));
        }
        hardDecodeOn = (boolean)(Boolean) Common.getShare(KtvHelper.appContext,  0, "sanshuiTB", "openharddecode");
        if(hardDecodeOn){
            openMediacodecBtn.setBackground(context.getResources().getDrawable(R.drawable.close));
        }else{
            openMediacodecBtn.setBackground(context.getResources().getDrawable(R.drawable.open));
        }
        cachingCheckBox.setChecked(KtvHelper.isNetworkEnabled);
        loadStorageList();
        // The adapter receives the shared list after loadStorageList has filled it.
        storageAdapter = new GridViewStorageCacheAdapter(context, storageList);
        storageGrid.setAdapter(storageAdapter);
        storageAdapter.notifyDataSetChanged();
        storageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen storage becomes the songs directory and is remembered
                KtvHelper.songsDir = storageList.get(position).get("PATH");
                Logger.info("UDISK", KtvHelper.songsDir);
                // KtvHelper.songsDir changes at once, and the same path is saved under
                // ExteralStorageKey.
                Common.saveShare(KtvHelper.appContext, 2, "sanshuiTB", "ExteralStorageKey", KtvHelper.songsDir);
            }
        });
    }

    /**
     * Every button registered in init arrives here and is told apart by view id; the checkbox and
     * the grid have their own listeners.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int volumenum;
        switch (id){
            case R.id.popup_setting_btn_close:
                dismiss();
                break;
            case R.id.pp_btn_clear_caching:
                KtvHelper.clearCacheFiles();

                Toast.makeText(context, context.getResources().getString(R.string.scroll_clear), Toast.LENGTH_LONG).show();
                break;
            case R.id.pp_set_btn_follow_pre_songs_yuanban:
                // Flip the field, save the new value, then swap the drawable, so the field, the
                // stored flag and the image stay in agreement.
                if(yuanbanSwitchOn){
                    yuanbanSwitchOn = false;
                    Common.saveShare(KtvHelper.appContext,  0, "sanshuiTB", "yuanbanstatekey", false);
                    followSongsYuanbanBtn.setBackground(context.getResources().getDrawable(R.drawable.open));
                }else{
                    yuanbanSwitchOn = true;
                    Common.saveShare(KtvHelper.appContext,  0, "sanshuiTB", "yuanbanstatekey", true);
                    followSongsYuanbanBtn.setBackground(context.getResources().getDrawable(R.drawable.close));
                }
                break;
            case R.id.pp_set_btn_select_follow_pre_songs_volume:
                if(volumeSwitchOn){
                    volumeSwitchOn = false;
                    Common.saveShare(KtvHelper.appContext,  0, "sanshuiTB", "volumestatekey", false);
                    selectFollowSongsVolumeBtn.setBackground(context.getResources().getDrawable(R.drawable.open));
                }else{
                    volumeSwitchOn = true;
                    Common.saveShare(KtvHelper.appContext,  0, "sanshuiTB", "volumestatekey", true);
                    selectFollowSongsVolumeBtn.setBackground(context.getResources().getDrawable(R.drawable.close));
                }
                break;
            case R.id.pp_set_btn_public_sub_volume:
            	// Counters step from the text on screen, not from KtvHelper, and are clamped, so 0
            	// minus 1 stays 0. The result goes to maxRetries, is saved as a string under
            	// public_volume, and is shown again from the field.
            	volumenum = Integer.parseInt(publicVolumeText.getText().toString())-1;
                if(volumenum < 0){
                	volumenum = 0;
                }
                KtvHelper.maxRetries = volumenum;
                Common.saveShare(KtvHelper.appContext, 1, "sanshuiTB", "public_volume", String.valueOf(volumenum));
                publicVolumeText.setText(String.valueOf(KtvHelper.maxRetries));
                break;
            case R.id.pp_set_btn_public_add_volume:
            	// The upper bound is 15, so 15 plus 1 stays 15; the same field and key are
            	// updated.
            	volumenum = Integer.parseInt(publicVolumeText.getText().toString())+1;
                if(volumenum > 15){
                	volumenum = 15;
                }
                KtvHelper.maxRetries = volumenum;
                Common.saveShare(KtvHelper.appContext,  1, "sanshuiTB", "public_volume", String.valueOf(volumenum));
                publicVolumeText.setText(String.valueOf(KtvHelper.maxRetries));
                break;
            case R.id.pp_set_btn_select_sub_volume:
            	// Same steps for the select counter, which uses KtvHelper.maxHistory and the
            	// demand_volume key, with the same 0 to 15 limits.
            	volumenum = Integer.parseInt(selectVolumeText.getText().toString())-1;
                if(volumenum < 0){
                	volumenum = 0;
                }
                KtvHelper.maxHistory = volumenum;
                Common.saveShare(KtvHelper.appContext,  1, "sanshuiTB", "demand_volume", String.valueOf(volumenum));
                selectVolumeText.setText(String.valueOf(KtvHelper.maxHistory));
                break;
            case R.id.pp_set_btn_select_add_volume:
            	volumenum = Integer.parseInt(selectVolumeText.getText().toString())+1;
                if(volumenum > 15){
                	volumenum = 15;
                }
                KtvHelper.maxHistory = volumenum;
                Common.saveShare(KtvHelper.appContext,  1, "sanshuiTB", "demand_volume", String.valueOf(volumenum));
                selectVolumeText.setText(String.valueOf(KtvHelper.maxHistory));
                break;
            case R.id.pp_set_btn_open_mediacodec:
                // Same flip, save and swap as the other toggles, stored under openharddecode. The
                // new state is also copied into KtvHelper.isFullScreen.
                if(!hardDecodeOn){
                    hardDecodeOn = true;
                    Common.saveShare(KtvHelper.appContext,  0, "sanshuiTB", "openharddecode", true);
                    openMediacodecBtn.setBackground(context.getResources().getDrawable(R.drawable.close));
                }else{
                    hardDecodeOn = false;
                    Common.saveShare(KtvHelper.appContext,  0, "sanshuiTB", "openharddecode", false);
                    openMediacodecBtn.setBackground(context.getResources().getDrawable(R.drawable.open));
                }
                KtvHelper.isFullScreen = hardDecodeOn;
                break;
        }
    }

    @Override
    protected void other() {

    }
}
