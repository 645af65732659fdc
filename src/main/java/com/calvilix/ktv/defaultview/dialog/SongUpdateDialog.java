/*
 * Shows one song's code, name, singer, language and type, with check boxes for marking it new,
 * passing it to SongDao.copySongToRecord, and deleting its local file. init fills the views and
 * presets two boxes from the song's stored values; the update button runs the checked actions on a
 * background thread. Each success posts message 1 to messageHandler, which shows a success toast
 * and dismisses; a missing local file posts message 2, which shows a toast but leaves the dialog
 * open.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PicturePagerHelper;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import java.io.File;

public class SongUpdateDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnDismissListener{

	private static final String logTag = SongUpdateDialog.class.getSimpleName();
	private TextView songBmView;
	private TextView songNameView;
	private TextView singerView;
	private TextView langView;
	private TextView typeView;
	
	private ImageView closeButton;
	private Button updateButton;
	private Button cancelButton;
	
	private Song song;
	private CheckBox newSongCheck;
	private CheckBox publicSongCheck;
	private CheckBox deleteLocalCheck;
	private boolean newSongChecked = false;
	private boolean publicSongChecked = false;
	
	public SongUpdateDialog(Context context,Song song) {
		super(context);
		this.song = song;
	}
	
	/**
	 * True only for a number above 0, e.g. "3" is true and "0" is false; null or empty gives
	 * false, and any other non-numeric text makes Integer.parseInt throw.
	 */
	private boolean isNewSong(){
		return song.getNewSong()!=null&&!"".equals(song.getNewSong())&&Integer.parseInt(song.getNewSong())>0;
	}
	/**
	 * The trimmed value must be non-empty, neither of the two literal markers, and parse to a
	 * number above 0, e.g. " 2 " is true; other non-numeric text makes Integer.parseInt throw.
	 */
	private boolean isPublicSong(){
		Logger.log(logTag, "EXIST ="+song.getExist());
		return song.getExist()!=null&&!"".equals(song.getExist().trim())&&!"真".equals(song.getExist().trim())&&!"假".equals(song.getExist().trim())&&Integer.parseInt(song.getExist().trim())>0;
	}
	/**
	 * Dismisses on the home key; returning false leaves all keys to the dialog's default handling,
	 * and the shared isPressHome flag is rewritten on every key event.
	 */
	private void setKeyListener() {
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
				SingsKtvApplication.getmInstance().isPressHome = isPressHome;
				if(keyCode == KeyEvent.KEYCODE_HOME)
					dismiss();
				return false;
			}
		});

	}
	
	@Override
	protected void init() {
		setContentView(R.layout.layout_updatesongs);
		setOnDismissListener(this);
		setKeyListener();
		songBmView = (TextView)findViewById(R.id.songmanager_songbm);
		songNameView = (TextView)findViewById(R.id.songmanager_songname);
		singerView = (TextView)findViewById(R.id.songmanager_singer);
		langView = (TextView)findViewById(R.id.songmanager_songlang);
		typeView = (TextView)findViewById(R.id.songmanager_songtype);
		closeButton = (ImageView)findViewById(R.id.songmanagercloseBack);
		updateButton = (Button)findViewById(R.id.updatesongBtn);
		cancelButton = (Button)findViewById(R.id.updatecancelBtn);
		newSongCheck = (CheckBox)findViewById(R.id.setnewsongView);
		publicSongCheck = (CheckBox)findViewById(R.id.setpublicsongView);
		publicSongCheck = (CheckBox)findViewById(R.id.setpublicsongView);
		deleteLocalCheck = (CheckBox)findViewById(R.id.deleteLocalsongView);
		if(song!=null){
			songBmView.setText(String.format(getContext().getString(R.string.songmanager_songbm), song.getSongCode()));
			songNameView.setText(String.format(getContext().getString(R.string.songmanager_songnames), song.getSongName()));
			singerView.setText(String.format(getContext().getString(R.string.songmanager_singers), song.getSinger()));
			String lang = song.getLanguage();
			// When Common.isContainChinese reports false, the language is taken as a number and
			// replaced by the text getSongTypeValue returns for it; a non-numeric value makes
			// Integer.parseInt throw here.
			if(!Common.isContainChinese(lang)){
				int temp = Integer.parseInt(lang);
				lang= SingsKtvApplication.getmInstance().getSongTypeValue(temp);
			}
			langView.setText(String.format(getContext().getString(R.string.songmanager_lang), lang));
			typeView.setText(String.format(getContext().getString(R.string.songmanager_songtype), song.getSongType()));
			// Uses the same test as isNewSong, so the box starts in line with the stored flag.
			if(song.getNewSong()!=null&&!"".equals(song.getNewSong())&&Integer.parseInt(song.getNewSong())>0){
				newSongCheck.setChecked(true);
			}
			if(isPublicSong()){
				publicSongCheck.setChecked(true);
			}
		}
	}
	@Override
	protected void setListener() {
		// These listeners only copy the box states into fields; the update thread reads the boxes
		// themselves.
		publicSongCheck.setOnCheckedChangeListener(this);
		newSongCheck.setOnCheckedChangeListener(this);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database and file work runs off the thread that handles clicks; results come
				// back through messageHandler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Writes only when the box differs from the stored flag, e.g. a checked
						// box with stored "0" calls updateNewSong with 1, and a box left in its
						// preset state writes nothing.
						if(newSongCheck.isChecked()){
							if(!isNewSong()){
								boolean is = SongDao.updateNewSong(song.getSongCode(), 1);
								Logger.log("UpdateSongsDialog", "is ="+is);
								if(is){
									messageHandler.sendMessage(messageHandler.obtainMessage(1));
								}
							}
						}else {
							if(isNewSong()){
								boolean is = SongDao.updateNewSong(song.getSongCode(), 0);
								Logger.log("UpdateSongsDialog", "is ="+is);
								if(is){
									messageHandler.sendMessage(messageHandler.obtainMessage(1));
								}
							}
						}
						// A successful delete also sets the cloud state through SongDao; an
						// existing file that fails to delete posts no message at all.
						if(deleteLocalCheck.isChecked()){
							String songPath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getFileName());
							File songFile = new File(songPath);
							if(songFile.exists()){
								if(songFile.delete()){
									SongDao.updateCloudState(song.getSongCode(), 3, 1);
									messageHandler.sendMessage(messageHandler.obtainMessage(1));
								}
							}else {
								messageHandler.sendMessage(messageHandler.obtainMessage(2));
							}
						}
						// Runs whenever the box is checked, including when init pre-checked it, so
						// an already public song is passed to copySongToRecord again.
						if(publicSongCheck.isChecked()){
							boolean is = SongDao.copySongToRecord(song);
							if(is){
								messageHandler.sendMessage(messageHandler.obtainMessage(1));
							}
						}
					}
				}).start();
			}
		});
	}
	@Override
	protected void other() {

	}

	/**
	 * Stores each box's new state in the field matching the view id; other ids are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.setnewsongView:
			newSongChecked = isChecked;
			break;
		case R.id.setpublicsongView:
			publicSongChecked = isChecked;
			break;
		}
	}
	/**
	 * Several successful actions in one update each post message 1, so the toast and dismiss can
	 * run more than once.
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getContext(), getContext().getString(R.string.songmanager_updatesongsuccess), Toast.LENGTH_LONG).show();
				dismiss();
				break;
			case 2:
				Toast.makeText(getContext(), getContext().getString(R.string.songmanagernofindlocalsong_text), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
