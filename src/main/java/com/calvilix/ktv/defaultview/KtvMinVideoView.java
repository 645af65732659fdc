/*
 * Plays karaoke songs on one DisplayMediaPlayer. It switches between the on-demand queue in
 * KtvHelper.searchResults and a random entry of KtvHelper.songLibrary, used when the queue is
 * empty, a file is missing or playback fails. startSong and playFallback lead to playSong or
 * playPublicSong; these send http paths through the HttpProxyCacheServer, hand the presentation's
 * surface to the player and load the path. The prepared listener then picks an audio track or
 * channel setup from stored preferences and the song's Musictrack value, and sets the system
 * volume. A thread started by the constructor samples the play position each second and posts
 * playHandler messages that pause or restart playback when it stalls, while downloadListener
 * pauses and resumes on cache progress. PlaybackCallback and IFragmentListener must be set before
 * playback starts, because several paths call them without a null check.
 */
package com.calvilix.ktv.defaultview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.RecordFileInfo;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.NumericChecker;
import com.calvilix.ktv.util.PicturePagerHelper;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.HdmiPresentation;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.utils.DateUtils;
import com.tw.chan.ktv.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tv.danmaku.ijk.media.player.DisplayMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements SurfaceHolder.Callback for its own inflated SurfaceView; the callbacks only log, keep
 * the holder and make that view visible again.
 */
public class KtvMinVideoView extends RelativeLayout implements
		SurfaceHolder.Callback {
	private Context context;
	/**
	 * overrideSurfaceView is stored by setChangeSurfaceview and cleared by stopPlayback2;
	 * surfaceView is hidden while an override is set.
	 */
	private SurfaceView surfaceView, overrideSurfaceView;
	private TextView singNameView, processView;
	private IFragmentListener cacheListener;
	private DisplayMediaPlayer displayPlayer;
	private RecordFileInfo recordSong;
	private SurfaceHolder surfaceHolder;
	private String recordFileName;
	private c.a.a.a_2 recorder;
	HttpProxyCacheServer proxyServer;
	/**
	 * Loop flag of the monitor thread; once setIsover passes false, the thread ends after its
	 * current one second sleep.
	 */
	private boolean running = true;
	private int endTime, startTime;
	/**
	 * publicPlaying is mirrored into SingsKtvApplication.mIsPublicPlaying after each change;
	 * prepared turns true on the first onPrepared and lets the monitor thread start sampling.
	 */
	private boolean publicPlaying = false, primaryTrack = true,
			prepared = false;
	private PlaybackCallback playbackCallback;
	private List<SelectedSong> songList;
	/**
	 * currentSong is the queue entry being played and is null during public playback; fallbackSong
	 * is the library entry last chosen by playPublicSong, which getMusicTrack reads when
	 * currentSong is null.
	 */
	private HashMap<String, String> currentSong, fallbackSong;
	private SelectedSong currentSongInfo;
	private Thread monitorThread = null;
	private String currentPath = AppConfig.sdcardRoot;
	/**
	 * Each constructor overwrites this, so getmInstance returns the most recently built view.
	 */
	private static KtvMinVideoView instance;
	private int playRound;
	private IMediaPlayer mediaPlayer2;
	private OnCompletionListener externalCompletionListener = null;
	private boolean recordFlag = false;
	/**
	 * Index into KtvHelper.songLibrary used by playPublicSong and preloadRunnable.
	 */
	private int publicIndex = 0;
	private List<com.calvilix.ktv.model.Song> songBeanList;
	private static final String logTag = KtvMinVideoView.class.getSimpleName();
	private AnimationDrawable audioAnimation = null;
	private boolean audioOnly = false;
	private ImageView audioIcon;
	private String audioTitle = "";
	/**
	 * Once true, setVideoPath no longer calls stopPlayback2, and playSong shows or hides the big
	 * audio UI through the callback.
	 */
	public boolean overrideActive = false;
	String encryptionKey = "";
	/**
	 * Queue position that cacheRunnable checks; it advances only when that entry is fully cached.
	 */
	private int songIndex = 0;
	boolean active = true;
	/**
	 * preloadRunnable keeps reading while this is true, so clearing it from another thread ends
	 * the read loop after the next block.
	 */
	boolean downloading = false;
	int preparedCount = 0;
	/**
	 * Musictrack value copied by onPrepared and switchTrack and read by applyChannelConfig.
	 */
	private int trackMode = 0;
	private long pausePosition = 0L, lastPosition = 0L;
	private boolean paused = false;
	/**
	 * When true, playPublicSong keeps the current publicIndex instead of drawing a random one.
	 */
	private boolean keepIndex = false;
	/**
	 * True while downloadListener reports progress below its threshold; both stall checks skip
	 * sampling while it is set.
	 */
	private boolean caching = false;
	private HdmiPresentation presentation;
	
	/**
	 * Position and repeat count used by infoListener to spot a player stuck on one position.
	 */
	private long lastPlayPos = 0, stuckCount = 0;
	
	/**
	 * Set when setVideoPath loads a path, cleared by playFallback and by completion.
	 */
	private boolean pendingRecord = false;


	public KtvMinVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		instance = this;
	}

	/**
	 * Reads the stored encryption key, builds the player with it and wires the listeners, then
	 * inflates the layout and starts the monitor thread.
	 */
	public KtvMinVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		instance = this;
		proxyServer = SingsKtvApplication.getProxy(context);
		songList = new ArrayList<SelectedSong>();
		songBeanList = new ArrayList<com.calvilix.ktv.model.Song>();
		// An empty stored key is replaced by a fixed default so the player always gets a non-empty
		// key.
		encryptionKey = Common.getShare(getContext(),
				2, "sanshuiTB",
				"encryption_pwd_key").toString();
		if ("".equals(encryptionKey)) {
			encryptionKey = "12345678";
		}
		displayPlayer =new DisplayMediaPlayer(context,encryptionKey,KtvHelper.songSign1,KtvHelper.songSign2,KtvHelper.isFullScreen);
		displayPlayer.cachePath = KtvHelper.songsDir;
		// Listeners are registered before any path is loaded, so the first prepare already reaches
		// preparedListener.
		displayPlayer.setOnPreparedListener(this.preparedListener);
		displayPlayer.setOnCompletionListener(this.completionListener);
		displayPlayer.setOnErrorListener(this.errorListener);
		displayPlayer.setOnInfoListener(this.infoListener);
		displayPlayer.setOnBufferingUpdateListener(this.bufferingListener);
		LayoutInflater.from(context).inflate(R.layout.layout_newvideoview,this, true);
		surfaceView = (SurfaceView) findViewById(R.id.minktvvideoview);
		singNameView = (TextView) findViewById(R.id.txt_singminname);
		processView = (TextView) findViewById(R.id.txt_minprocess);
		audioIcon = (ImageView) findViewById(R.id.min_play_audio_ui);
		// getForeground exists only from API 23, so on older devices audioAnimation stays null.
		if (Build.VERSION.SDK_INT >= 23){ 
			audioAnimation = (AnimationDrawable) audioIcon.getForeground();
		}
		surfaceView.getHolder().setKeepScreenOn(true);
		// surfaceCreated then stores the holder and restores this view's surface.
		surfaceView.getHolder().addCallback(this);
		// The thread starts at once but samples nothing until prepared is true.
		startMonitorThread();
	}
	
	/**
	 * Returns the Musictrack value of currentSong, else of fallbackSong, else 0; for example "3"
	 * gives 3, and a missing or empty value gives 0, while a non-numeric value makes parseInt
	 * throw.
	 */
	private int getMusicTrack(){
		String trackStr = null;
		if (currentSong != null) {
			trackStr = currentSong.get("Musictrack");
		} else if (fallbackSong != null) {
			trackStr = fallbackSong.get("Musictrack");
		} else {
			trackStr = "";
		}
		if(trackStr != null && !"".equals(trackStr)){
			return Integer.parseInt(trackStr);
		}
		return 0;
	}

	/**
	 * Picks a library entry, routes http paths through the proxy, loads it on the presentation
	 * surface and reports its name and volume key; with an empty library it only stops a playing
	 * player.
	 */
	private void playPublicSong() throws IOException {

		if (displayPlayer == null) {
			return;
		}
		// Clearing currentSong makes getMusicTrack and onPrepared treat the next prepare as public
		// playback.
		currentSong = null;
		if (KtvHelper.songLibrary.size() > 0) {
			publicPlaying = true;
			// A random index in 0 to size minus 1, so a library of 5 gives 0 to 4.
			if(!keepIndex){
				int desSize = KtvHelper.songLibrary.size();
				if (desSize > 0) {
					publicIndex = new Random().nextInt(desSize);
				}
			}
			// The callback is called without a null check, so setCurrenttimeChange must have run
			// before public playback.
			playbackCallback.publicRefreshScrollInfo();
			// onPrepared reads this flag back into primaryTrack before choosing a track.
			Common.saveShare(context, 0,
					"sanshuiTB", "current_ybchang_key",
					false);
			fallbackSong = KtvHelper.songLibrary.get(publicIndex);

			String localName = KtvHelper.songLibrary.get(publicIndex).get(
					"videopath");
			// downloadListener uses deviceSerial as the file name when it saves a finished
			// download into KtvHelper.songsDir.
			KtvHelper.deviceSerial = KtvHelper.songLibrary.get(publicIndex).get(
					"SongFileName");
			// This matches "http" anywhere in the path, not only as a prefix. The player then gets
			// the path returned by getProxyUrl.
			if (localName.indexOf("http") > -1) {
				proxyServer.registerCacheListener(downloadListener, localName);
				localName = proxyServer.getProxyUrl(localName);
			}
			// Stores the proxied path, which replay loads again during public playback.
			KtvHelper.lastSong = localName;
			String lowerName = localName.toLowerCase();
			// The overlay's disc and title of an audio song before this one go.
			if(audioOnly && presentation!=null)
				presentation.hideAudioUi();
			audioOnly = false;
			// Called before setVideoPath so the player draws on the presentation surface; it also
			// clears KtvHelper.isUpdating.
			resetSurfaceHolder();
			// Scale and speed go back to 1 for each new song.
			KtvHelper.volumeScale = 1;
			KtvHelper.playbackSpeed = 1;
			displayPlayer.setVideoPath(localName,KtvHelper.isFullScreen);

			// Strips folder and extension from the library path, so "/x/song.mp4" gives "song". A
			// file name with no dot is kept whole.
			String songPath = fallbackSong.get("videopath");
			String fromName = songPath.substring(songPath.lastIndexOf("/") + 1);
			int dotIndex = fromName.lastIndexOf(".");
			String newName = dotIndex > -1 ? fromName.substring(0, dotIndex) : fromName;
			
			// The second argument true marks the name as a public song for the callback.
			playbackCallback.notifyChangsongname(newName,true);
			// setCurrentVolume reads public_volume only when volumestatekey is true.
			setCurrentVolume("public_volume");
			SingsKtvApplication.getmInstance().mIsPublicPlaying = publicPlaying;
		} else {
			// With an empty library nothing new loads; a playing song is stopped.
			if (displayPlayer.getVideoview().isPlaying()) {
				displayPlayer.getVideoview().stop();
			}
		}
		}

	/**
	 * Ignores its argument and copies the current queue song's path into KtvHelper.lastSong, which
	 * replay reads during public playback.
	 */
	private void updateVideoPath(int currentSongIndex) {

		if (currentSong != null) {
			KtvHelper.lastSong = currentSong.get("videopath");
		}
	}

	/**
	 * Each second compares the play position with the previous sample: a gain under 880 ms or no
	 * movement counts as a stall, and more than 10 normal gains in a row clear the count. For
	 * example 10000 then 10500 is a gain of 500 and adds one stall.
	 */
	private void startMonitorThread() {
		monitorThread = new Thread(new Runnable() {

			@Override
			public void run() {

				while (running) {

					if (prepared&&displayPlayer != null) {	
						 try{
						 // The same lock guards the counters in onPrepared and in playHandler
						 // message 6, so a prepare or restart cannot interleave with a sample.
						 synchronized (KtvMinVideoView.this) {
							 if(!caching){
							// The first pass after a prepare only records a baseline, because
							// onPrepared sets lastCheckPosition back to -1.
							if (lastCheckPosition == -1) {
								lastCheckPosition = displayPlayer
										.getVideoview().getCurrentPosition();
							} else {
								currentCheckPosition = displayPlayer
										.getVideoview().getCurrentPosition();
								if (currentCheckPosition != lastCheckPosition) {
									long divideValue = currentCheckPosition
											- lastCheckPosition;
									lastCheckPosition = currentCheckPosition;
									// While paused, counters are cleared so a user pause is never
									// counted as a stall.
									if (paused) {
										stallCount = 0;
										restartCount = 0;
										slowCount = 0;
									} else {
										if (divideValue < 880) {
											stallCount++;
											slowCount = 0;
										} else {
											slowCount++;
											if (slowCount > 10) {
												stallCount = 0;
												slowCount = 0;
											}
										}
									}
								} else {
									if (paused) {
										stallCount = 0;
										restartCount = 0;
									} else {
										stallCount++;
									}
								} 
							}
							// Four stalls send message 5, which pauses only while
							// KtvHelper.isUpdating is set; stallCount then drops to -5, so the
							// next trigger needs nine more stalls.
							if (stallCount > 3) {
								resumeOnStart = true;
								try {
									playHandler.sendEmptyMessage(5);
								} catch (Exception e) {
									e.printStackTrace();
								}
								stallCount = -5;
								restartCount++;
							}
							// After three triggers, message 6 restarts the player and clears both
							// counters under the lock.
							if (restartCount >= 3) {
								resumeOnStart = true;
								try {
									playHandler.sendEmptyMessage(6);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						  }
						 }
						 }catch (NullPointerException e){
							// retries at once, without the one second pause
							continue;
						 } 
					}
					// The sleep happens outside the lock, so the handler and listeners are not
					// blocked while the thread waits.
					sleepOneSecond();			
				}
			}
		});
		monitorThread.start();
	}



	/**
	 * An interrupt is logged and swallowed, so interrupting the monitor thread does not stop it;
	 * only running does.
	 */
	private void sleepOneSecond() {

		long delay = 1000;
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}


	/**
	 * selectOrChosse true replays the song already in currentSong; false loads the queue entry at
	 * currentSongIndex, and an out-of-range index then switches to public playback.
	 */
	private void playSong(int currentSongIndex,boolean selectOrChosse) {

		try {
			if (currentSongIndex < 0
					|| currentSongIndex > KtvHelper.searchResults.size() - 1) {
				if (!selectOrChosse) {
					playPublicSong();
					return;
				}

			}
			// Loads the entry, logs it as sung and stores it in the application's sung-song map
			// before anything plays.
			if (!selectOrChosse) {
				currentSong = KtvHelper.searchResults.get(currentSongIndex);
				KtvHelper.logSingedSong(getContext(), currentSong.get("SongBM"));
				// from the song itself: the queue may be reloaded on another thread meanwhile
				SingsKtvApplication.getmInstance().setmSingedSongMap(currentSong.get("SongBM"),
						SingsKtvApplication.toSelectedSong(currentSong));
				KtvHelper.lastSong = currentSong.get("videopath");
			}
			// A non-empty videopath plays through setVideoPath; otherwise the path is resolved
			// from SongBM and SongFileName below.
			if (currentSong.get("videopath") != null
					&& !"".equals(currentSong.get("videopath"))) {
				KtvHelper.deviceSerial = currentSong.get("SongFileName");
				setVideoPath(currentSong.get("videopath"));
				publicPlaying = false;
				SingsKtvApplication.getmInstance().mIsPublicPlaying = publicPlaying;

				KtvHelper.lastSong = currentSong.get("videopath");
				KtvHelper.lastSongIndex = currentSong.get("SongBM");
				String lowerName = currentSong.get("videopath").toLowerCase();

				// The extension test runs on the lower-cased path, so "Song.MP3" also counts as
				// audio and shows the audio UI.
				if (lowerName.endsWith(".wav") || lowerName.endsWith(".mp3")
						|| lowerName.endsWith(".ape")
						|| lowerName.endsWith(".flac")
						|| lowerName.endsWith(".aac")
						|| lowerName.endsWith(".ogg")) {
					if(presentation!=null)
						presentation.showAudioUi(currentSong.get("songName")+"/"+currentSong.get("singer"));
					showAudioTitle(currentSong.get("songName")+"/"+currentSong.get("singer"));
					audioOnly = true;
					audioTitle = currentSong.get("songName")+"/"+currentSong.get("singer");
					// Only while a surface override is active does the big audio UI follow the
					// song type.
					if (overrideActive) {
						playbackCallback.show_BigAudioUi(audioTitle);
					} else {
						playbackCallback.hide_BigAudioUi();
					}
				} else {
					if(audioOnly && presentation!=null)
						presentation.hideAudioUi();
					audioOnly = false;
					if (overrideActive) {
						playbackCallback.hide_BigAudioUi();
					}
				}

			} else {
				KtvHelper.deviceSerial = currentSong.get("SongFileName");
				// A null path ends the call with the old song still loaded.
				currentPath = PicturePagerHelper.getSongPath(
						currentSong.get("SongBM"),
						currentSong.get("SongFileName"));
				if (currentPath == null) {
					return;
				}
				File temp = new File(currentPath);
				if (!temp.exists()) {
					// A missing local file goes through playFallback(4), which starts over with
					// startSong(false).
					playFallback(4);
					return;
				}
				KtvHelper.lastSong = currentPath;
				String localName = currentPath;
				if (displayPlayer != null) {
					// Like playPublicSong, this matches "http" anywhere in the path before asking
					// the proxy for its URL.
					if (localName.indexOf("http") > -1) {
						proxyServer.registerCacheListener(downloadListener, localName);
						localName = proxyServer.getProxyUrl(localName);
					}
					resetSurfaceHolder();
					KtvHelper.volumeScale = 1;
					KtvHelper.playbackSpeed = 1;
					displayPlayer.setVideoPath(localName,KtvHelper.isFullScreen);
					publicPlaying = false;
					SingsKtvApplication.getmInstance().mIsPublicPlaying = publicPlaying;
					
					// The queue branch reports SongBM as the name with false, while playPublicSong
					// reports the file name with true.
					playbackCallback.notifyChangsongname(currentSong.get("SongBM"),false);
					setCurrentVolume("demand_volume");
					increaseSongPlayCount(currentSong.get("SongBM"));// 增加点
					String lowerName = currentPath.toLowerCase();
					if (lowerName.endsWith(".wav") || lowerName.endsWith(".mp3")
							|| lowerName.endsWith(".ape")
							|| lowerName.endsWith(".flac")
							|| lowerName.endsWith(".aac")
							|| lowerName.endsWith(".ogg")) {
						if(presentation!=null)
							presentation.showAudioUi(currentSong.get("songName")+"/"+currentSong.get("singer"));
						showAudioTitle(currentSong.get("songName")+"/"+currentSong.get("singer"));
						audioOnly = true;
						audioTitle = currentSong.get("songName")+"/"+currentSong.get("singer");

					} else {
						if(audioOnly && presentation!=null)
							presentation.hideAudioUi();
						audioOnly = false;
					}

				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Returns at once while recorder is null; otherwise, for a record song, keeps it in the
	 * database or deletes its file under UDISKPATH/Record.
	 */
	private void uploadRecord() {
		if(recorder==null){
			return;
		}
		try {
			// always ends in the catch block below
			throw new NullPointerException();
		} catch (Exception e) {
			e.printStackTrace();
			if (recordSong != null) {
				// The cast applies before the division, so playTime is startTime divided by 1000;
				// 45000 gives 45, which is kept, while 20000 gives 20 and the file is deleted.
				int playTime = (int) new Date(startTime).getTime() / 1000;
				Logger.debug(logTag, "played song time is " + playTime);
				if (playTime >= 30) {
					SongDao.saveRecordInfo(recordSong);
				
				} else {
					File recordFile = new File(SingsKtvApplication.UDISKPATH + "Record/"
							+ recordFileName);
					if (recordFile.exists()) {
						recordFile.delete();
					}
				}
			}
			Logger.debug(logTag, "start to uploading");

		}
	}

	/**
	 * Casts the player's view to IjkMediaPlayer, so another player type throws ClassCastException.
	 */
	private float getconfig() {

		return ((IjkMediaPlayer) displayPlayer.getVideoview())
				.getChannelConfig();

	}

	public static KtvMinVideoView getmInstance() {

		return instance;
	}

	/**
	 * Runs on its own thread; a missing row or non-numeric count counts as 0, so the first play
	 * writes 1 and a stored "7" becomes 8.
	 */
	private void increaseSongPlayCount(final String songId) {

		Thread increaseThread = new Thread(new Runnable() {
			public void run() {

				com.calvilix.ktv.model.Song current = SongDao.getSongFromDb(songId);
				String orderTimesStr;
				int ordertTimes = 0;
				if (current != null) {
					orderTimesStr = current.getOrderTimes();
					if (NumericChecker.isNumeric(orderTimesStr)) {
						ordertTimes = Integer.parseInt(orderTimesStr);
					}
				}
				ordertTimes++;
				SongDao.updateOrderTimes(songId,ordertTimes);
			}
		});
		increaseThread.start();
	}

	/**
	 * With volumestatekey false the shared volumekey is used; when true, the per-mode key passed
	 * in is used. The stored value must parse as an int, and it becomes
	 * SingsKtvApplication.currentVolume.
	 */
	private void setCurrentVolume(String key) {

		boolean isOpen = (Boolean) Common.getShare(context,
				0, "sanshuiTB",
				"volumestatekey");
		Object volumeObj = null;

		if (!isOpen) {
			volumeObj = Common.getShare(context,
					1,
					"sanshuiTB", "volumekey");
		} else {
			volumeObj = Common.getShare(context,
					1,
					"sanshuiTB", key);
		}
		int targetVolume = Integer.parseInt(volumeObj.toString());
		Logger.info("volume", "isVolume:" + isOpen + " Volume:" + targetVolume);
		SingsKtvApplication.getmInstance().currentVolume = targetVolume;
	}

	public void logPlayTimes() {

		String startTimeStr = "";

		String endTimeStr = "";

		startTimeStr = DateUtils.longTodate(startTime);
		endTimeStr = DateUtils.longTodate(endTime);

		double cachePercent = ((IjkMediaPlayer) displayPlayer.getVideoview())
				.getVideoCachedDuration();

	}

	public void setPrimaryTrack() {

		primaryTrack = true;
	}

	public boolean isPublicPlaying() {
		return publicPlaying;
	}

	/**
	 * Returns false when no player exists instead of throwing.
	 */
	public boolean isPlaying2() {

		if (displayPlayer != null) {
			return displayPlayer.getVideoview().isPlaying();
		} else {
			return false;
		}
	}

	/**
	 * Uses the same key lookup and empty-key fallback as the constructor, and replaces the player
	 * field with the new instance.
	 */
	public void rebuildPlayer() {
		String encpass = Common
				.getShare(getContext(), 2,
						"sanshuiTB",
						"encryption_pwd_key").toString();
		if ("".equals(encpass)) {
			encpass = "12345678";
		}
		 displayPlayer = new DisplayMediaPlayer(context, encpass,KtvHelper.songSign1,KtvHelper.songSign2,KtvHelper.isFullScreen);
		displayPlayer.cachePath = KtvHelper.songsDir;
		displayPlayer.setOnPreparedListener(this.preparedListener);
		displayPlayer.setOnCompletionListener(this.completionListener);
		displayPlayer.setOnErrorListener(this.errorListener);
		displayPlayer.setOnInfoListener(this.infoListener);
	}

	/**
	 * The type only reaches updateVideoPath, which ignores it, so every fallback call takes the
	 * same path through startSong(false, type).
	 */
	public void playFallback(int type) {

		SingsKtvApplication.getmInstance().isStartPlaysong = false;
		pendingRecord = false;
		startSong(false,type);
	}

	/**
	 * paused makes both stall checks reset their counters; the position is read after pausing so
	 * it matches where playback stopped.
	 */
	public void pausePlayback() {

		paused = true;
		displayPlayer.getVideoview().pause();
		pausePosition = displayPlayer.getVideoview().getCurrentPosition();
	}


	/**
	 * Only restores this view's surface and forgets the override; overrideActive keeps its value.
	 */
	public void stopPlayback2() {

		surfaceView.setVisibility(SurfaceView.VISIBLE);
		overrideSurfaceView = null;
	}

	/**
	 * Loads the queue on a background thread; an empty result or any exception marks public
	 * playback, and the callback runs in both cases, off the UI thread.
	 */
	public void loadPublicPlaylist() {

		Thread preloadThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					KtvHelper.loadSearchSongs(getContext(), 2);
					if (KtvHelper.searchResults.size() < 1) {
						publicPlaying = true;
						SingsKtvApplication.getmInstance().mIsPublicPlaying = publicPlaying;
					}

				} catch (Exception e) {
					publicPlaying = true;
					SingsKtvApplication.getmInstance().mIsPublicPlaying = publicPlaying;
					e.printStackTrace();
				}
				if (playbackCallback!=null) {
					playbackCallback.notifiyPlaypublicsong();
				}
			}
		});
		preloadThread.start();

	}

	/**
	 * For Musictrack values below 3 it calls selectTrack; on a non-VCD song it toggles
	 * primaryTrack, notifies and returns before applyChannelConfig. Otherwise the toggle and
	 * notification happen only when isOpen is true, and applyChannelConfig runs afterwards. Any
	 * exception is only logged.
	 */
	public void switchTrack(int mOldTrack,boolean isOpen) {
		try {
			if(displayPlayer!=null){
				if ((trackMode = getMusicTrack()) < 3) {
					
					  displayPlayer.selectTrack();
					  if(!displayPlayer.getSongIsVCD()){
				    	if (primaryTrack) {
							primaryTrack = false;
						} else {
							primaryTrack = true;
						}
				    	playbackCallback.notifyUpdatestate(primaryTrack, mOldTrack);
				    	return;
				    }
					if(isOpen){
					if (primaryTrack) {
						primaryTrack = false;
					} else {
						primaryTrack = true;
					}
					playbackCallback.notifyUpdatestate(primaryTrack, mOldTrack);
					}				
				} else {
					Logger.debug(logTag, "Music_Track_Channel:" + isOpen);
					if(isOpen){
						if (primaryTrack) {
							primaryTrack = false;
						} else {
							primaryTrack = true;
						}
						playbackCallback.notifyUpdatestate(primaryTrack, mOldTrack);
					}
					
				}
				applyChannelConfig();	
			}	
		} catch (Exception e) {
			Logger.debug(logTag, "selectTrack is error");
		}
	}
	
	/**
	 * Mode 3 maps primaryTrack true to config 1 and false to 2, mode 4 the reverse; other modes
	 * change only VCD songs, to 2 when KtvHelper.showTips is set and 1 otherwise.
	 */
	public void applyChannelConfig(){	
		getconfig();
		if (trackMode == 3) {
			if (!primaryTrack) {
				displayPlayer.setChannelConfig(2);
			} else {
				displayPlayer.setChannelConfig(1);
			}
		} else if (trackMode == 4) {
			if (primaryTrack) {
				displayPlayer.setChannelConfig(2);
			} else {
				displayPlayer.setChannelConfig(1);
			}
		} else {
			if (KtvHelper.showTips) {
				if(!displayPlayer.getSongIsVCD()){
					return;
				}
				displayPlayer.setChannelConfig(2);
			} else {
				if(!displayPlayer.getSongIsVCD()){
					return;
				}
				displayPlayer.setChannelConfig(1);
			}
		}
	}

	/**
	 * Hands the presentation's surface holder to the player when one exists, then clears
	 * KtvHelper.isUpdating; until downloadListener sets it again, message 5 will not pause.
	 */
	public void resetSurfaceHolder() {

	
		if (presentation!=null) {
			SurfaceView holderSv = presentation.getSurfaceView();
			if(holderSv!=null){
				presentation.showSurfaceView1();
			 	displayPlayer.surfaceHolder = null;
				displayPlayer.surfaceHolder = holderSv.getHolder();
			}	
		}
		KtvHelper.isUpdating=false;
		
	}

	public void showAudioTitle(String msg){


	}

	public void onPlaybackHook() {

	}

	public void replay() {

		// On-demand replays the current song through startSong, while public replays
		// KtvHelper.lastSong. Before any song has played there is nothing to replay.
		if(!publicPlaying){
			if (currentSong != null)
				startSong(true,2);
		}else{
			try {
				// A null lastSong throws here and lands in the catch below, so nothing is loaded.
				if(!KtvHelper.lastSong.equals("") && displayPlayer!=null){					
					String strVideoPath=KtvHelper.lastSong;
					if(strVideoPath==null||"".equals(strVideoPath))return;
					
					resetSurfaceHolder();
					KtvHelper.volumeScale = 1;
					KtvHelper.playbackSpeed = 1;
					displayPlayer.setVideoPath(strVideoPath,KtvHelper.isFullScreen);		
					setCurrentVolume("public_volume");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
				
		// Runs for both branches, so a replay always returns drawing to this view's surface.
		stopPlayback2();
	}

	public void resumePlayback() {

		// Clears paused only when it actually restarts, so the stall checks count again from then
		// on.
		if (displayPlayer != null && !displayPlayer.getVideoview().isPlaying()) {
			paused = false;
			displayPlayer.getVideoview().start();
		}
	}

	/**
	 * Every message, whatever its contents, starts a new thread that reloads days and songs.
	 */
	private final Handler cacheHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					KtvHelper.loadDaysAndSongs(getContext());
				}
			});
			thread.start();
		};
	};

	private OnPreparedListener preparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			// Setting prepared enables the monitor thread; stuckCount is cleared so infoListener
			// counts anew per song.
			prepared = true;
			preparedCount = 0;
			stuckCount = 0;
			KtvHelper.zoomLevel = 1;
			synchronized (KtvMinVideoView.this) {
				lastCheckPosition = -1;
				currentCheckPosition = 0;
				// A prepare caused by a stall restart keeps its counters once, then clears the
				// flag; any other prepare resets them.
				if (!resumeOnStart) {
					stallCount = 0;
					restartCount = 0;
				} else {
					resumeOnStart = false;
				}
			}
			mediaPlayer2 = mp;
			// Starts the once-a-second play time loop of message 7.
			playHandler.sendEmptyMessage(7);
			// state is the inverse of yuanbanstatekey; isPri and primaryTrack come from the other
			// stored flags.
			boolean state = !(Boolean) Common.getShare(context,
					0,
					"sanshuiTB", "yuanbanstatekey");
			boolean isPri = (Boolean) Common.getShare(context,
					0,
					"sanshuiTB", "default_ybchang_key");
			primaryTrack = (Boolean) Common.getShare(context,
					0,
					"sanshuiTB", "current_ybchang_key");
			trackMode = getMusicTrack();
			// With no song in either field, no track is selected and only volume and width are
			// handled.
			if (currentSong == null && fallbackSong == null) {
			} else {
				
				if (currentSong == null) {
					// For public songs with mode 0 or 1, state false gives track 2, pageIndex 1
					// and primaryTrack true; state true without showTips gives track 1 and
					// pageIndex 2. Mode 2 swaps the track numbers.
					if (trackMode == 0 || trackMode == 1) {
						if (!state) {
							Logger.debug("Track_YB", "isYb-1:" + state);
							displayPlayer.selectTrack(2);
							KtvHelper.pageIndex=1;
							primaryTrack = true;
						} else if (!KtvHelper.showTips) {
							Logger.debug("Track_YB", "isYb-3:" + state);
							displayPlayer.selectTrack(1);
							KtvHelper.pageIndex=2;
							primaryTrack = false;
						} else {
							Logger.debug("Track_YB", "isYb-2:" + state);
							displayPlayer.selectTrack(2);
							KtvHelper.pageIndex=1;
							primaryTrack = true;
						}
					} else if (trackMode == 2) {
						if (!state) {
							Logger.debug("Track_YB", "isYb-1:" + state);
							displayPlayer.selectTrack(1);
							KtvHelper.pageIndex=1;
							primaryTrack = true;
						} else if (!KtvHelper.showTips) {
							Logger.debug("Track_YB", "isYb-3:" + state);
							displayPlayer.selectTrack(2);
							KtvHelper.pageIndex=2;
							primaryTrack = false;
						} else {
							Logger.debug("Track_YB", "isYb-2:" + state);
							displayPlayer.selectTrack(1);
							KtvHelper.pageIndex=1;
							primaryTrack = true;
						}
					} else if (trackMode == 3) {
						if (state && !KtvHelper.showTips) {
							displayPlayer.setChannelConfig(2);
							KtvHelper.pageIndex=2;
						}else{
							displayPlayer.setChannelConfig(1);
							KtvHelper.pageIndex=1;
						}
					} else if (trackMode == 4) {
						if (state && !KtvHelper.showTips) {
							displayPlayer.setChannelConfig(1);
							KtvHelper.pageIndex=2;
						}else{
							displayPlayer.setChannelConfig(2);
							KtvHelper.pageIndex=1;
						}
					}

				} else {
					
					// The on-demand branch first reports the audio session id, resets the check
					// list and sends the page broadcast.
					playbackCallback.notifySessionId(displayPlayer
							.getVideoview().getAudioSessionId());
					SingsKtvApplication.getmInstance().setCheckSongsList(0);
					SingsKtvApplication.getmInstance().sendBroad(
							"com.page.into.ACTION");

					Logger.debug(logTag,
							"Music_Track:" + trackMode + " isPri:" + isPri
									+ " isPrimary:" + primaryTrack);
					// With state true, track 1 is chosen only when both isPri and primaryTrack are
					// false; for example isPri true gives track 2 and pageIndex 1. State false
					// always gives track 1.
					if (trackMode == 0 || trackMode == 1) {
						if (state) {
							if (!isPri && !primaryTrack) {
								displayPlayer.selectTrack(1);
								KtvHelper.pageIndex=2;
							} else {
								displayPlayer.selectTrack(2);
								KtvHelper.pageIndex=1;
							}

						} else {
							displayPlayer.selectTrack(1);
							KtvHelper.pageIndex=2;
						}
					} else if (trackMode == 2) {
						// In mode 2, isPri forces track 1 and sets primaryTrack true regardless of
						// its stored value.
						if (state) {
							if (isPri) {
								displayPlayer.selectTrack(1);
								primaryTrack = true;
								KtvHelper.pageIndex=1;
							} else if (!primaryTrack) {
								displayPlayer.selectTrack(2);
								KtvHelper.pageIndex=2;
							} else {
								displayPlayer.selectTrack(1);
								KtvHelper.pageIndex=1;
							}
						} else {
							displayPlayer.selectTrack(2);
							KtvHelper.pageIndex=2;
						}
					} else if (trackMode == 3) {
						// Mode 3 uses config 1 when isPri or primaryTrack is set and 2 otherwise,
						// and config 4 when state is false.
						if (state) {
							if (isPri || primaryTrack) {
								displayPlayer.setChannelConfig(1);
								KtvHelper.pageIndex=1;
							} else {
								displayPlayer.setChannelConfig(2);
								KtvHelper.pageIndex=2;
							}
						} else {
							displayPlayer.setChannelConfig(4);
							KtvHelper.pageIndex=2;
						}

					} else if (trackMode == 4) {
						// Mode 4 mirrors mode 3 with configs 1 and 2 swapped, and uses config 1
						// when state is false.
						if (state) {
							if (isPri || primaryTrack) {
								displayPlayer.setChannelConfig(2);
								KtvHelper.pageIndex=1;
							} else {
								displayPlayer.setChannelConfig(1);
								KtvHelper.pageIndex=2;
							}
						} else {
							displayPlayer.setChannelConfig(1);
							KtvHelper.pageIndex=2;
						}
					}
				}
			}
			// On-demand songs use volume type 14 with maxHistory, unless audioMode is 1, which
			// reuses the current music stream volume. Public songs always reuse that volume, with
			// type 15.
			int maxVolume;
			int volumeType;
			if (!publicPlaying) {
				volumeType = 14;
				if (KtvHelper.audioMode==1) {
					AudioManager audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					
					SingsKtvApplication.getmInstance().currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					maxVolume = SingsKtvApplication.getmInstance().currentVolume;
				}else{
					maxVolume = KtvHelper.maxHistory;
				}
			}else {
				AudioManager audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
				SingsKtvApplication.getmInstance().currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				maxVolume = SingsKtvApplication.getmInstance().currentVolume;
				volumeType = 15;
			}
			Common.setSystemVolume(context, maxVolume, volumeType);
			// Muting is applied after the volume, so a muted device stays silent whatever volume
			// was just set.
			if (SingsKtvApplication.getmInstance().isMute) {
				Common.setSystemVolume(context, 0,
						16);
			}
			// Width above 1920 gives clickCount 2, exactly 1920 gives 1, anything narrower 0;
			// downloadListener turns these into buffering thresholds of 3, 5 and 8.
			if(mp.getVideoWidth()>1920){
				KtvHelper.clickCount=2;
			}else if(mp.getVideoWidth()==1920){
				KtvHelper.clickCount=1;
			}else{
				KtvHelper.clickCount=0;
			}
		}
	};

	private OnErrorListener errorListener = new OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			// Restores the player's signs from KtvHelper and marks public playback before the
			// fallback.
			displayPlayer.sign1=KtvHelper.songSign1;
			displayPlayer.sign2=KtvHelper.songSign2;
			publicPlaying = true;
			SingsKtvApplication.getmInstance().mIsPublicPlaying = publicPlaying;
			Runnable updateRunnable = new Runnable() {

				@Override
				public void run() {
					// The failed song is already logged as sung, so the reloaded queue starts
					// with the next one.
					KtvHelper.loadSearchSongs(getContext(), 1);
					playFallback(5);
				}
			};
			// The reload and fallback run 500 ms later on the UI thread, because postDelayed posts
			// to the view's handler.
			singNameView.postDelayed(updateRunnable, 500);
			return false;
		}
	};

	private OnCompletionListener completionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mp) {

			// pendingRecord is cleared whether or not a callback is set.
			if (playbackCallback != null) {
				playbackCallback.onComplation(1);
			}
			if (pendingRecord) {
				pendingRecord = false;
			}

		}
	};

	/**
	 * Counts info events that report the same non-zero position in a row; after more than 100 such
	 * events it clears the cache path and reports completion.
	 */
	private OnInfoListener infoListener = new OnInfoListener() {

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			try {
				// A zero position keeps being re-read, so a player still at 0 is never counted as
				// stuck.
				if (lastPlayPos == 0) {
					lastPlayPos = mp.getCurrentPosition();
					stuckCount = 0;
				}
				if (lastPlayPos > 0) {
					if (mp.getCurrentPosition() == lastPlayPos) {
						stuckCount++;
					} else {
						lastPlayPos = mp.getCurrentPosition();
						stuckCount = 0;
					}
				}

				if (stuckCount > 100) {
					KtvHelper.clearCachePath();
					playbackCallback.onComplation(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	};

	private OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		}
	};

	private int retryCount = 1, maxProgress = 100;

	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.debug(logTag, "Actions =" + action);
			// Only a mounted volume acts, by asking the host to play a public song; the other
			// media actions are ignored.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

				if (playbackCallback != null) {
					playbackCallback.notifiyPlaypublicsong();
				}

			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {

			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

			} else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {

			}
		}
	};

	/**
	 * Runs on the thread that built the view: 1 resets the surface, 2 starts, 3 restarts from 0, 4
	 * asks the pre-cache proxy for the first queue entry's URL, 5 and 6 pause and restart for the
	 * stall checks, and 100 sets the check list.
	 */
	Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				resetSurfaceHolder();
				break;
			case 2:
				displayPlayer.getVideoview().start();
				break;
			case 3:
				displayPlayer.getVideoview().seekTo(0);
				displayPlayer.getVideoview().start();
				break;
			case 4:
				if (KtvHelper.searchResults.size() > 0) {
					String currentVideoPath = KtvHelper.searchResults.get(0)
							.get("videopath");
					if (currentVideoPath.indexOf("http") > -1) {
					
						SingsKtvApplication.getPreProxy(context).getProxyUrl(currentVideoPath);

					}
				}
				break;
			case 5:
				// Pauses only while a non-public download is running; cachingPaused then stops
				// downloadListener from starting playback again.
				if (KtvHelper.isUpdating) {
					cacheListener.notifyInCaching(0);
					cachingPaused = true;
					displayPlayer.getVideoview().pause();
				}
				break;
			case 6:
				cacheListener.notifyInCaching(4);
				cachingPaused = false;
				displayPlayer.getVideoview().start();
				// Cleared under the same lock the monitor thread uses, so it does not see a
				// half-reset state.
				synchronized (KtvMinVideoView.this) {
					stallCount = 0;
					restartCount = 0;
				}

				break;
			case 100:
				SingsKtvApplication.getmInstance().setCheckSongsList(1);
				break;
			// Reports the play time once a second, from the first prepare on.
			case 7:
				// Removing pending 7s first leaves one tick loop even though each onPrepared sends
				// 7 again.
				playHandler.removeMessages(7);
				playbackCallback.notifyPlaytimeChange();
				playHandler.sendEmptyMessageDelayed(7, 1000);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reads the public library entry at publicIndex through the pre-cache proxy in 65535-byte
	 * blocks and drops the data, stopping at end of stream or when downloading is cleared.
	 */
	private Runnable preloadRunnable = new Runnable() {

		@Override
		public void run() {

			if(KtvHelper.songLibrary.size()>0){
			String currentVideoPath = KtvHelper.songLibrary.get(publicIndex)
					.get("videopath");
			if (currentVideoPath.indexOf("http") > -1) {
				try {
					HttpProxyCacheServer prox = SingsKtvApplication
							.getPreProxy(context);
					// Nothing is fetched when isCached returns true for the path.
					if(prox.isCached(currentVideoPath)){
						return;
					}
					String currentUrl = prox
							.getProxyUrl(currentVideoPath);
					URL songUrl = new URL(currentUrl);
					HttpURLConnection conn = (HttpURLConnection) songUrl
							.openConnection();
					conn.connect();
					int contentLength = conn.getContentLength();
					InputStream is = conn.getInputStream();
					byte[] buffer = new byte[65535];
					downloading = true;
					while (true) {
						int nRead = is.read(buffer);
						Logger.info(logTag, "numread" + ":" + nRead);
						if (nRead <= 0 || !downloading) {
							downloading = false;
							break;
						}
					}
					is.close();
					conn.disconnect();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		  }
		}
	};
	/**
	 * Only the entry at songIndex is touched; the connection is opened and closed at once without
	 * reading the body.
	 */
	private Runnable cacheRunnable = new Runnable() {

		@Override
		public void run() {
			if(KtvHelper.searchResults.size()>0){
			String currentVideoPath = KtvHelper.searchResults.get(songIndex)
					.get("videopath");
			if (currentVideoPath.indexOf("http") > -1) {
				try {
					HttpProxyCacheServer prox = SingsKtvApplication.getPreProxy(context);
					boolean completed = prox.isCached(currentVideoPath);
					// When isCached returns true, the index moves to the next song, wrapping to 0 at the
					// end, and nothing is rescheduled. Otherwise the runnable reposts itself after
					// 1000 ms for the same index.
					if(completed){
						songIndex++;
						if(songIndex>=KtvHelper.searchResults.size()){
							songIndex=0;
						}
						return;
						
					}
					String currentUrl = prox
							.getProxyUrl(currentVideoPath);
					URL songUrl = new URL(currentUrl);
					HttpURLConnection conn = (HttpURLConnection) songUrl
							.openConnection();
					conn.connect();
					conn.getContentLength();
					InputStream is = conn.getInputStream();
					is.close();
					conn.disconnect();
					playHandler.postDelayed(cacheRunnable, 1000);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
		}
	};

	/**
	 * Receives download progress from the proxy; the value compared below is what the log prints
	 * as a percentage.
	 */
	com.danikula.videocache.CacheListener downloadListener = new com.danikula.videocache.CacheListener() {

		@Override
		public void onCacheAvailable(File file, String Name,int state) {
			Log.d(logTag, file.getName() 	+ " " + 
					KtvHelper.deviceSerial	+ " DownLoad:" + state + "%");
			 // isUpdating is set only for on-demand songs, so message 5 never pauses public
			 // playback.
			 if(SingsKtvApplication.getmInstance().mIsPublicPlaying){
					KtvHelper.isUpdating=false;
					
				}else{
					KtvHelper.isUpdating=true;
				}
			int progress=5;
			// clickCount 2 sets 3 and falls through to default, which changes nothing.
			switch (KtvHelper.clickCount) {
			case 0:
				progress=8;
				break;
			case 1:
				progress=5;
				break;

			case 2:
				progress=3;				
			default:
				break;
			}
			// For example with clickCount 0 the threshold is 8: progress 5 pauses and notifies 0,
			// while 20 starts playback unless the user paused or message 5 did.
			if (state >= progress && state < 100) {
				if (!paused && !displayPlayer.getVideoview().isPlaying()
						&& !cachingPaused) {
					displayPlayer.getVideoview().start();
				}
				if (displayPlayer.getVideoview().isPlaying()) {
					cacheListener.notifyInCaching(4);
				}
				caching = false;
			} else if (state < progress) {
				if (displayPlayer.getVideoview().isPlaying()) {
					displayPlayer.getVideoview().pause();
				}
				caching = true;
				cacheListener.notifyInCaching(0);
			}else if(state==100){
				
				// Progress 100 copies the cached file to songsDir under deviceSerial, unless a
				// file with that name already exists.
				File saveFile=new File(KtvHelper.songsDir+File.separator+KtvHelper.deviceSerial);				
				if(!saveFile.exists()){					
					if(KtvHelper.copyFileNio(file, saveFile)){
						Logger.info(logTag, " Save to Local ");										
					}
				}	
				caching = false;
				KtvHelper.isUpdating=false;

			}
		}
	};
	/**
	 * Sampling state shared by the monitor thread, onPrepared, playHandler and stallCheckRunnable.
	 */
	long lastCheckPosition = -1;
	long currentCheckPosition = 0;
	int stallCount = 0;
	int restartCount = 0;
	int slowCount = 0;
	/**
	 * Set by message 5 and cleared by message 6; while set, downloadListener does not restart
	 * playback.
	 */
	boolean cachingPaused = false;
	/**
	 * Set on each stall trigger and consumed by the next onPrepared, which then keeps the
	 * counters.
	 */
	boolean resumeOnStart = false;

	// checks once a second whether playback stalls and pauses or resumes it
	Runnable stallCheckRunnable = new Runnable() {

		@Override
		public void run() {
			// Uses the same counting as the monitor thread but pauses and restarts the player
			// itself instead of posting messages 5 and 6, and reposts itself every 1000 ms even
			// while caching.
			if (!caching) {
				long currentPosition = displayPlayer.getVideoview().getCurrentPosition();
				if (lastCheckPosition == -1) {
					lastCheckPosition = currentPosition;
				} else {
					currentCheckPosition = currentPosition;
					if (currentCheckPosition != lastCheckPosition) {
						long divideValue = currentCheckPosition
								- lastCheckPosition;
						lastCheckPosition = currentCheckPosition;
						if (paused) {
							stallCount = 0;
							restartCount = 0;
							slowCount = 0;
						} else {
							if (divideValue < 880) {
								stallCount++;
								slowCount = 0;
							} else {
								slowCount++;
								if (slowCount > 10) {
									stallCount = 0;
									slowCount = 0;
								}
							}
						}
					} else {
						if (paused) {
							stallCount = 0;
							restartCount = 0;
						} else {
							stallCount++;
						}
					}
				}
				if (stallCount > 3) {
					resumeOnStart = true;
					try {
						cacheListener.notifyInCaching(0);
						if (displayPlayer.getVideoview().isPlaying()) {
							displayPlayer.getVideoview().pause();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					restartCount++;
					stallCount = -5;
				}
				if (restartCount >= 3) {
					resumeOnStart = true;
					try {
						cacheListener.notifyInCaching(4);
						if (!displayPlayer.getVideoview().isPlaying()) {
							displayPlayer.getVideoview().start();
						}
						stallCount = 0;
						restartCount = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			playHandler.postDelayed(stallCheckRunnable, 1000);
		}
	};



	public void setCacheListener(IFragmentListener cacheListener) {
		this.cacheListener = cacheListener;
	}

	/**
	 * Acts only while a song is playing: hides this view's surface, keeps the new one and shows
	 * the big audio UI for audio songs.
	 */
	public void setChangeSurfaceview(SurfaceView sfView) {

		if (displayPlayer != null && displayPlayer.getVideoview().isPlaying()) {	
			Logger.debug(logTag, "change surface is " + sfView);
			surfaceView.setVisibility(SurfaceView.INVISIBLE);
			overrideSurfaceView = sfView;
			if (audioOnly) {
				playbackCallback.show_BigAudioUi(audioTitle);
			} else {
				playbackCallback.hide_BigAudioUi();
			}
			overrideActive = true;
		}
	}

	public void setCurrenttimeChange(PlaybackCallback playbackcallback) {

		this.playbackCallback = playbackcallback;
	}

	public void setFlagsRecord(boolean record) {

		recordFlag = record;
		uploadRecord();
	}

	/**
	 * Passing false ends the monitor loop; passing true again later does not restart it.
	 */
	public void setIsover(boolean isover) {

		this.running = isover;
	}

	public void setOnCompletionListener(OnCompletionListener extern) {

		externalCompletionListener = extern;
	}

	/**
	 * Implemented by the host; notifiyPlaypublicsong can arrive on a background thread from
	 * loadPublicPlaylist, and onComplation comes from the player listeners.
	 */
	public interface PlaybackCallback {

		public void onComplation(int complete);

		void notifyChangsongname(String songname, boolean isPublic);

		void notifiyPlaypublicsong();

		void notifySessionId(int sessionId);

		void notifyUpdatestate(boolean primaryTrack,int mOldTrack);
		
		public void publicRefreshScrollInfo();

		void show_BigAudioUi(String currentSong);

		void hide_BigAudioUi();

		void notifyPlaytimeChange();
	}
	

	public void setPich(float pich) {

		((IjkMediaPlayer) displayPlayer.getVideoview()).setPitch(pich);

	}

	public void setPresentation(HdmiPresentation presentation) {

		this.presentation = presentation;
	}

	public void setSeekto(int seekto) {
		// Seconds to milliseconds, so 90 becomes 90000; ignored unless a song is playing.
		long itime = seekto * 1000;
		if (displayPlayer != null && isPlaying2()) {
			displayPlayer.getVideoview().seekTo(itime);
		}
	}

	public void setSingName(String title) {

		singNameView.setText(title);
	}

	public void setSpeed(float speed) {

		((IjkMediaPlayer) displayPlayer.getVideoview()).setSpeed(speed);
	}

	/**
	 * Sends an http path through the proxy and registers downloadListener for it, then loads it on
	 * the presentation surface; pendingRecord is set even when no player exists.
	 */
	public void setVideoPath(String videoResource) {

		try {

			if (displayPlayer != null) {
				String strVideoPath = videoResource;
				if (strVideoPath.indexOf("http") > -1) {
					proxyServer.registerCacheListener(downloadListener, strVideoPath);
					strVideoPath = proxyServer.getProxyUrl(strVideoPath);
				}
				resetSurfaceHolder();
				KtvHelper.volumeScale = 1;
				KtvHelper.playbackSpeed = 1;
				displayPlayer.setVideoPath(strVideoPath,KtvHelper.isFullScreen);
				
			}
			// With an override active, this view's surface stays hidden.
			if (!overrideActive) {
				stopPlayback2();
			}
			pendingRecord = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setVolume(int volume) {

		// The float cast keeps the fraction, so 75 becomes 0.75 on both channels.
		float signalVolume = (float) volume / 100;
		if (displayPlayer != null) {
			displayPlayer.getVideoview().setVolume(signalVolume, signalVolume);
		}
	}

	public void setvisibility(int visibility) {


	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

		Logger.debug(logTag, "surfaceChanged");
		
	}

	/**
	 * Making this view's surface visible again here clears any override left from before the
	 * surface was recreated.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		this.surfaceHolder = holder;
		stopPlayback2();
		Logger.debug(logTag, "surfaceCreated");
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

		
		Logger.debug(logTag, "surfaceDestroyed");
	}

	public void startSong(boolean isReplay,int type) {

		// Clearing caching lets the stall checks sample again for the new song.
		caching = false;
		if (!isReplay) {
			// A null or empty queue sends a non-replay to public playback.
			updateVideoPath(type);
			if (KtvHelper.searchResults == null
					|| KtvHelper.searchResults.size() < 1) {
				try {
					playPublicSong();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
		}
		// Always plays the queue head, index 0, or replays currentSong when isReplay is true.
		playRound = 0;
		playSong(0,isReplay);
	}

	public void stopPlayback() {
	
		// primaryTrack is cleared before stopping, so the next switchTrack toggles from false.
		primaryTrack = false;
		if (displayPlayer != null) {
			displayPlayer.getVideoview().stop();
		}
	}

	public long getCurrentTime() {

		// Without a player this returns 0 instead of throwing.
		if (displayPlayer != null) {
			return displayPlayer.getVideoview().getCurrentPosition();
		} else {
			return 0;
		}
	}

	public long getDuration() {

		if (displayPlayer != null) {
			return displayPlayer.getVideoview().getDuration();
		} else {
			return 0;
		}
	}

	/**
	 * Unlike getCurrentTime, this does not check for a missing player.
	 */
	public int getSessionId() {

		return displayPlayer.getVideoview().getAudioSessionId();
	}

	public HashMap<String, String> getmCurrentSongs() {

		return currentSong;
	}

	public SelectedSong getmCurrentSongsEx() {

		return currentSongInfo;
	}

}
