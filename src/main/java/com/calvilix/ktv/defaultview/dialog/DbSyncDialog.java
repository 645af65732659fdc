/*
 * Shows a status dialog while the song catalogue is updated, and receives the callbacks of an
 * UpdateDbRunnable that other() starts on its own thread. Callbacks put text in statusText and
 * post to statusHandler, which copies it into messageView; message code 3 also shows the single
 * button. That button dismisses the dialog after an error and broadcasts a reboot after success.
 * After notifyDownFinish, one thread reposts statusText every second while running is true.
 * Another pages songs from SongDao in blocks of 1000, converts them to ChannelSong and saves each
 * block in a DBFlow transaction whose success callback starts the next block.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db.KtvDatabase;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.ImageSaver;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.ChannelSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.manager.UpdateDbRunnable;
import com.tw.chan.ktv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DbSyncDialog extends BaseDialog implements UpdateDbRunnable.IDownCallback {

	private static final String logTag = DbSyncDialog.class.getSimpleName();
	
	private TextView messageView;
	private String statusText;
	private Button singleButton;
	
	private long startTime;
	
	/**
	 * Holds the latest total given to loading or notifyTotalCount; the percentages themselves are
	 * computed from the method arguments.
	 */
	private int progressTotal = 0;
	/**
	 * Keeps the one-second repost loop started in notifyDownFinish alive; error, finish and
	 * inSertInoNewData clear it, which ends that loop.
	 */
	private boolean running = true;
	/**
	 * Page number for SongDao.getNullSongList, used as offset pageIndex*1000; it is raised once
	 * after the first page and again at the end of each success callback, so the offsets go 0,
	 * 1000, 2000 and so on.
	 */
	private int pageIndex = 0;
	/**
	 * Song count from SongDao.getDefaultCount, compared with syncedCount to decide when paging is
	 * complete.
	 */
	private int songTotal = 0;
	/**
	 * Rows fetched so far; it grows before each block is saved, so it counts queued rows rather
	 * than confirmed saves.
	 */
	private int syncedCount = 0;
	/**
	 * Chooses the single button's action: true reboots the device, false only dismisses.
	 */
	private boolean finished = false;
	/**
	 * Reused buffer: fillSongList clears and refills it for every page, and syncSongs saves it.
	 */
	private List<ChannelSong> songList = new ArrayList<>();
	public DbSyncDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}
	/**
	 * Created with the dialog, so it runs on the looper of the constructing thread; messages with
	 * what 1 only refresh the text, while what 3 also reveals the button.
	 */
	private Handler statusHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Logger.log("Comfirm", "---------------message "+statusText);
			messageView.setText(statusText);
			if(msg.what == 3){
				singleButton.setVisibility(View.VISIBLE);
			}
		};
	};
	
	/**
	 *  下载游标中所有歌手的图片
	 */
	private void downloadSingerPictures(Cursor cursor){
		ImageSaver saver = new ImageSaver(getContext());
		String domainurl = "http://" + SingsKtvApplication.getmInstance().FTP_URL + ":8090/singers/imags/";
		while (cursor.moveToNext()) {
			String picUrl = domainurl + cursor.getString(1);
			saver.downloadImage(cursor.getString(1), picUrl);
		}
		cursor.close();
	}
	
	/**
	 * Returns the percent rounded to whole numbers via two decimal places, e.g. 1 of 3 gives
	 * 0.33333334f, which rounds to 0.33 and returns 33, and 2 of 3 gives 67; a zero total returns
	 * 0 instead of dividing.
	 */
	private int calcPercent(int totalcount,int currentcount){
		if (totalcount == 0) {
			return 0;
		}
		BigDecimal bigDecimal1;
		double n = 0;
		float currpro = (float)currentcount/totalcount;
		
		bigDecimal1 = new BigDecimal(currpro);
		n = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		return (int) Math.round(n*100);
	}
	
	/**
	 * Saves every ChannelSong in the list inside one asynchronous DBFlow transaction; a failure
	 * reports error(false), and a success fetches and saves the next page, so the pages are
	 * chained through callbacks instead of a loop.
	 */
	private void syncSongs(List<ChannelSong> songList){
		com.raizlabs.android.dbflow.config.FlowManager.getDatabase(KtvDatabase.class)
			.beginTransactionAsync(new com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction.Builder<>(new com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction.ProcessModel<ChannelSong>() {

						@Override
						public void processModel(ChannelSong source, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper emitter) {
							source.save();
						}
					}).addAll(songList).build())
				.error(new com.raizlabs.android.dbflow.structure.database.transaction.Transaction.Error(){

					@Override
					public void onError(com.raizlabs.android.dbflow.structure.database.transaction.Transaction task, Throwable throwable) {
						Log.d(logTag, "Save error =" + throwable);
						error(false);
					}
					
				})
				.success(new com.raizlabs.android.dbflow.structure.database.transaction.Transaction.Success() {
							@Override
							public void onSuccess(com.raizlabs.android.dbflow.structure.database.transaction.Transaction task) {
								Log.d(logTag, "save data needTime =" + (System.currentTimeMillis()-startTime));
								// syncedCount already includes the block just saved, so the text
								// shows the progress that block reached.
								notifyTotalCount(songTotal, syncedCount);
								// Uses the pageIndex value from before the increment at the end of
								// this callback, e.g. 1 after the first page, which gives offset
								// 1000.
								List<Song> list = SongDao.getNullSongList(1000, pageIndex*1000);
								if(list!=null && list.size()>0){
									syncedCount += list.size();
									fillSongList(list);
									syncSongs(songList);
								}else if(songList ==null || songList.size() ==0 || syncedCount == songTotal){
									Logger.log(logTag, "syncTime ="+(System.currentTimeMillis()-startTime));
									finish(null);
								}
								pageIndex++;
							}
						}).build()
				.execute();
		
	}
	
	/**
	 * Asks for a reboot by broadcasting ACTION_REBOOT with these extras; this is the action taken
	 * once finished is true.
	 */
	private void rebootDevice(){
		Intent intent = new Intent(Intent.ACTION_REBOOT);
		intent.putExtra("nowait", 1);
		intent.putExtra("interval", 1);
		intent.putExtra("window", 0);
		getContext().sendBroadcast(intent);
	}
	/**
	 * Overwrites versioncode.txt in the jetty demo folder under UDISKPATH with the code's bytes;
	 * an IOException is only printed, so callers continue as if the write succeeded.
	 */
	private void saveVersionCode(String code){
		String totalFilePath = SingsKtvApplication
				.getmInstance()
				.UDISKPATH + "KTV_VOD/jetty/webapps/demo/";
		try {
			File file = new File(totalFilePath, "versioncode.txt");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(code.getBytes());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Empties the shared songList and copies every field of each Song into a new ChannelSong, so
	 * after the call the buffer holds only the current page.
	 */
	private void fillSongList(List<Song> list){
		songList.clear();
		for (Song song : list) {
			ChannelSong channelSong = new ChannelSong();
			channelSong.setSongBm(song.getSongCode());
			channelSong.setSongName(song.getSongName());
			channelSong.setZs(song.getZs());
			channelSong.setSinger(song.getSinger());
			channelSong.setSongType(song.getSongType());
			channelSong.setLang(song.getLanguage());
			channelSong.setServerName(song.getServerName());
			channelSong.setPath(song.getPath());
			channelSong.setFileName(song.getFileName());
			channelSong.setSpell(song.getSpell());
			channelSong.setVolume(song.getVolume());
			channelSong.setMaxVol(song.getMaxVolume());
			channelSong.setMinVol(song.getMinVolume());
			channelSong.setMusicTrack(song.getMusicTrack());
			channelSong.setChours(song.getChorus());
			channelSong.setExist(song.getExist());
			channelSong.setNewSong(song.getNewSong());
			channelSong.setStroke(song.getStroke());
			channelSong.setBrightness(song.getBrightness());
			channelSong.setSaturation(song.getSaturation());
			channelSong.setContrast(song.getContrast());
			channelSong.setOrderTimes(song.getOrderTimes());
			channelSong.setMediaInfo(song.getMediaInfo());
			channelSong.setCloud(song.getCloud());
			channelSong.setCloudDown(song.getCloudDown());
			channelSong.setCloudPlay(song.getCloudPlay());
			channelSong.setMovie(song.getMovie());
			channelSong.setHd(song.getHd());
			channelSong.setMediaArray(song.getMediaArray());
			songList.add(channelSong);
		}
		
	}
	
	
	/**
	 * Only the home key is acted on, by dismissing the dialog; returning false leaves every key,
	 * the back key included, to the dialog's default handling.
	 */
	private void setBackKeyListener() {
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
				// Written on every key event, so any key other than home resets the flag to false.
				SingsKtvApplication.getmInstance().isPressHome = isPressHome;
				if(keyCode == KeyEvent.KEYCODE_HOME)
					dismiss();
				return false;
			}
		});

	}

	@Override
	public void error(boolean connection) {
		running = false;
		finished = false;
		statusText = getContext().getString(R.string.errorsyncsong);
		statusHandler.sendMessage(statusHandler.obtainMessage(3));
		Logger.log(logTag, "-----------download db is error");
	}

	@Override
	public void finish(File file) {
		Logger.log(logTag, "-----------download db is finish");
		running = false;
		finished = true;
		saveVersionCode(String.valueOf(SingsKtvApplication.dbTempVersioncode));
		statusText = getContext().getString(R.string.finishsyncsong);
		statusHandler.sendMessage(statusHandler.obtainMessage(3));
	}

	@Override
	public void start() {
		Logger.log(logTag, "-----------download db is start");
		statusText = getContext().getString(R.string.startsyncsong);
		statusHandler.sendMessage(statusHandler.obtainMessage(1));
	}

	@Override
	public void loading(long max, long progress, boolean done) {
		Logger.log(logTag, "-----------download db is loading progress ="+progress +"   total ="+max);
		progressTotal = (int) max;
		int downloaded = (int) progress;
		int pro = calcPercent(progressTotal, downloaded);
		String loadpro = String.valueOf(pro)+"%";
		statusText = String.format(getContext().getString(R.string.loadingsyncsong), loadpro);
		messageView.setText(statusText);
	}

	@Override
	protected void init() {
		setContentView(R.layout.layout_comfirm);
		setBackKeyListener();
		messageView = (TextView)findViewById(R.id.messageContent);
		singleButton = (Button)findViewById(R.id.singleBtn);
		statusText = getContext().getString(R.string.startsyncsong);
		messageView.setText(statusText);
		singleButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void setListener() {
		singleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!finished){
					dismiss();
				}else{
					rebootDevice();
				}
			}
		});

	}
	
	@Override
	protected void other() {
		new Thread(new UpdateDbRunnable(getContext(), this)).start();
	}
	
	@Override
	public void inSertInoNewData() {
		String sdDbPath = SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db";
		String udiskDbPath = SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu_temp.db";
		SQLiteDatabase database = SQLiteDatabase.openDatabase(sdDbPath, null, SQLiteDatabase.OPEN_READWRITE);
		String tempDbName = "tempDB";
		String startSQL = "ATTACH DATABASE '"+udiskDbPath+"' AS "+tempDbName;
		database.execSQL(startSQL);
		// Anti-join on songbm: if the temporary table holds 1, 2 and 3 and the main table holds 1,
		// only rows 2 and 3 are inserted, and row 1 keeps its main version.
		String insertSongsSQL = " insert into songs select a.* from "+tempDbName+".songs a left join songs b on a.songbm=b.songbm"
				+ " where b.songbm is null";
		database.execSQL(insertSongsSQL);
		// Must run before the singers insert below, because after that insert this anti-join would
		// find no new singers to fetch pictures for.
		String querySinger = " select a.ID,a.Picture from "+tempDbName+".singers a left join singers b on a.ID=b.ID where b.ID is null";
		Cursor singerCursor = database.rawQuery(querySinger, null);
		if(singerCursor!=null){
			downloadSingerPictures(singerCursor);
		}
		singerCursor.close();
		String insertSingersSQL = " insert into singers select a.* from "+tempDbName+".singers a left join singers b on a.ID=b.ID where b.ID is null";
		database.execSQL(insertSingersSQL);
		// SQLite matches schema names without regard to case, so tempDb detaches the database
		// attached as tempDB.
		String endSql = "DETACH tempDb";
		database.execSQL(endSql);
		// The app's DbManager keeps the catalogue open in WAL mode, so close alone would leave the
		// new rows in the -wal file that is deleted below: write them into the file first.
		DatabaseUtils.stringForQuery(database, "PRAGMA wal_checkpoint(TRUNCATE)", null);
		database.close();
		running = false;
		finished = true;
		saveVersionCode(String.valueOf(SingsKtvApplication.dbTempVersioncode));
		// Copied only after the close above, so the sdcard copy includes the merged rows.
		String path1 = SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db";
		File file1 = new File(path1);
		String path2 = AppConfig.sdcardRoot + "/vod/vod_foreign_shu.db";
		File file2 = new File(path2);
		KtvHelper.copyFile(file1, file2);
		KtvHelper.deleteFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db-journal");
		KtvHelper.deleteFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db-shm");
		KtvHelper.deleteFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db-wal");
		KtvHelper.deleteFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu_temp.db");
		statusText = getContext().getString(R.string.finishsyncsong);
		messageView.setText(statusText);
		// With finished already true, the button shown by this message reboots the device.
		statusHandler.sendMessage(statusHandler.obtainMessage(3));
	}
	@Override
	public void notifyTotalCount(int totalcount, int currentcount) {
		Logger.log(logTag, "------------------------totalcount ="+totalcount+" currentCount ="+currentcount);
		progressTotal = totalcount;
		int pro = calcPercent(totalcount, currentcount);
		String loadpro = String.valueOf(pro)+"%";
		statusText = String.format(getContext().getString(R.string.loadingsyncsong), loadpro);
		Logger.log(logTag, "------------------------progress ="+pro+"   pro ="+statusText);
		
	}
	@Override
	public void notifyDownFinish() {
		Logger.log(logTag, "notifyDownFinish");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (running) {
					// Dropping pending what 1 messages first keeps at most one in the queue even
					// if the handler's thread falls behind the one-second posts.
					statusHandler.removeMessages(1);
					statusHandler.sendMessage(statusHandler.obtainMessage(1, statusText));
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				songTotal =(int) SongDao.getDefaultCount();
				notifyTotalCount(songTotal, 0);
				Logger.log(logTag, "----------totalCount ="+songTotal);
				startTime = System.currentTimeMillis();
				List<Song> list = null;
				list = SongDao.getNullSongList(1000, (pageIndex * 1000));
				// If the first page is empty nothing is saved, and no finish or error callback is
				// made here.
				if(list!=null&&list.size()>0){
					syncedCount += list.size();
					fillSongList(list);
					pageIndex++;
					syncSongs(songList);
				}
			}
		}).start();
	}
	
	

}
