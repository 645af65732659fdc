/*
 * Wraps an IjkMediaPlayer for playback, with audio-track switching, left/right channel muting,
 * pitch and channel settings. setVideoPath stores a URI and calls openVideo. openVideo releases
 * the current player, builds a new one, routes its events through internal listeners to the
 * caller's listeners, applies decoder options and starts asynchronous preparation. On the first
 * error the internal error listener reopens the stored URI without decryption; only a second error
 * reaches the caller. surfaceHolder and the buffering listener must be set before setVideoPath,
 * because openVideo reads them only when it builds the player.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class DisplayMediaPlayer  {
	private static final String TAG = DisplayMediaPlayer.class
			.getSimpleName();

	public static final int SOLID_SOUND = 0;
	public static final int RIGHT_SOUND = 1;
	public static final int LEFT_SOUND = 2;
	/**
	 * Static, so it is shared by every instance and holds the result of whichever player was
	 * prepared last.
	 */
	private static boolean isVCDSong;
    private Context context;
    private String pwd;
	private IjkMediaPlayer mMediaPlayer = null;
	/**
	 * Index into the getTrackInfo array; openVideo resets it to 1, and _selectTrack never picks
	 * index 0.
	 */
	private int track_idx = 1;
	private ITrackInfo[] track_info;
	public SurfaceHolder surfaceHolder;
	/**
	 * When sign1 is non-empty, setVideoURI opens the stream through the crypto: scheme, with sign1
	 * as the key and sign2 as the IV.
	 */
	public String sign1 = "";
	public String sign2 = "";
	public boolean openHardDecode = false;
	public String cachePath = "/storage/emulated/0/";
    boolean isMP4=false;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;

    /**
     * Counts failures since the last successful prepare; the prepared callback clears it only when
     * a caller prepared listener is set.
     */
    private int myErrorCount=0;
    private Uri url;
	private boolean isEncry=false;

    public DisplayMediaPlayer(Context context,String pwd,String sign1, String sign2,
                              boolean openHardDecode){
        this.context=context;
        this.pwd=pwd;
        this.sign1 = sign1;
        this.sign2 = sign2;
        this.openHardDecode = openHardDecode;
        // The player made here gives setters a target before any path is set. openVideo replaces
        // it, so settings made on it do not carry over.
        inits();
    }

	public float getChannelConfig(){
		return mMediaPlayer.getChannelConfig();
	}

	public boolean getSongIsVCD() {
		return DisplayMediaPlayer.isVCDSong;
	}

	public IMediaPlayer getVideoview(){
		return mMediaPlayer;
	}

	/**
	 * After this, any method that delegates to mMediaPlayer throws NullPointerException until
	 * openVideo builds a new player.
	 */
	public void release(){
		if(mMediaPlayer!=null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void _selectTrack(){
		track_info = mMediaPlayer.getTrackInfo();
		// advance to the next audio track, wrapping back to index 1
		while (true){

			track_idx++;
			if(track_idx>=track_info.length){
				track_idx = 1;
			}

			if(track_info[track_idx].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO){
				break;
			}
		}
		// The loop's choice is kept only when the current track is neither 1 nor 2. For tracks
		// [video, audio, audio], whichever of 1 or 2 is playing, the switch below selects the
		// other, so repeated calls toggle between them.
		int lastTrack = mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
		mMediaPlayer.deselectTrack(lastTrack);
		Log.d("MT", "Music_Track:" + track_idx+" lastTrack:"+lastTrack);
		switch (lastTrack) {
		case 1: {
			track_idx = 2;
			break;
		}
		case 2: {
			track_idx = 1;
			break;
		}
		default:
			break;
		}
		mMediaPlayer.selectTrack(track_idx);
	}

    private void inits(){
        mMediaPlayer = new IjkMediaPlayer(pwd);
    }
	public void selectTrack(){
		_selectTrack();
	}
	/**
	 * A failure to read or deselect the current track is only logged, so the requested track is
	 * still selected.
	 */
	public void selectTrack(int track){
		try{
			int lastTrack = mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
			mMediaPlayer.deselectTrack(lastTrack);
		}catch(Exception e){
			e.printStackTrace();
		}
		mMediaPlayer.selectTrack(track);
	}

	public void setChannelConfig(int config) {
		mMediaPlayer.setChannelConfig(config);
	}

	public void setDisplay(SurfaceHolder holder){
		mMediaPlayer.setDisplay(holder);
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}
	public void setPitch(float pitch) {
		mMediaPlayer.setPitch(pitch);
	}

	/**
	 * setVolume takes (left, right): RIGHT_SOUND mutes the left channel, LEFT_SOUND mutes the
	 * right, and any other value leaves the volume as it is.
	 */
	public void setSoundTrack(int position){
		switch (position) {
		case SOLID_SOUND:{
			mMediaPlayer.setVolume(1.0f, 1.0f);
			break;
		}
		case RIGHT_SOUND:{
			mMediaPlayer.setVolume(0.0f, 1.0f);
			break;
		}
		case LEFT_SOUND:{
			mMediaPlayer.setVolume(1.0f, 0.0f);
			break;
		}
		default:
			break;
		}
	}
	public void setSurfaceIndex(int index){
		mMediaPlayer.setSurfaceIndex(index);
	}

	/**
	 * Stores the decode choice first, because openVideo, reached through setVideoURI, reads
	 * openHardDecode immediately.
	 */
	public void setVideoPath(String path,boolean hardDecode){
        openHardDecode=hardDecode;
		setVideoURI(Uri.parse(path));
	}

	public void seven(){

	}
	IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// All of this runs only when a caller listener is set. More than two tracks marks the
			// song as not VCD; one video track plus one audio track (two entries) marks it as VCD.
			if (mOnPreparedListener != null) {
                myErrorCount=0;
				mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 1);
				mOnPreparedListener.onPrepared(mMediaPlayer);
				if(mp.getTrackInfo().length>2)
					DisplayMediaPlayer.isVCDSong = false;
				else
					DisplayMediaPlayer. isVCDSong = true;
			}
		}
	};

	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mMediaPlayer);
		}
	};
	private IMediaPlayer.OnInfoListener mInfoListener =new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
			try {
				if (mOnInfoListener != null)
					mOnInfoListener.onInfo(mp, arg1, arg2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	};
	private IMediaPlayer.OnErrorListener mErrorListener =new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int err, int arg) {
            // First error: the count becomes 1 and openVideo reopens the plain URI with an empty
            // key, returning false. If that attempt fails too, the count reaches 2, is reset to 0,
            // and the error goes to the caller.
            myErrorCount++;
            // first failure: retry once without decryption
            if(myErrorCount<2) {
                openVideo("", "",myErrorCount%2);
                return false;
            }else{
                myErrorCount=0;
                if (mOnErrorListener != null)
                    mOnErrorListener.onError(mMediaPlayer, err, arg);
            }
            return true;
		}
	};

    /**
     * Does nothing until setVideoURI has stored a URI. A non-empty signStr1 selects the crypto:
     * scheme with key and IV options; an empty one plays url directly.
     */
    private void openVideo(String signStr1,String signStr2,int source) {
        if (url != null) {
            // The old player must be released before it is replaced, or its native resources would
            // stay allocated.
            release();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            try {
                Uri uri;
                if(signStr1.length() > 0){
                    mMediaPlayer = new IjkMediaPlayer(pwd);
                    uri = Uri.parse("crypto:"+url.toString());
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "decryption_key", signStr1);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "decryption_iv", signStr2);
                }else {
                    mMediaPlayer = new IjkMediaPlayer(pwd);
                    uri = url;
                }
                track_idx = 1;

                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                // Passed straight to the new player, so a buffering listener set after this call
                // does not reach it.
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                url.getPath().replace("/","");
                Log.e(TAG,"启用---"+openHardDecode);
                // The true branch sets every mediacodec option to 2 with a 512000-byte (500*1024)
                // buffer cap; the false branch sets them to 1 with a 307200-byte (300*1024) cap.
                if (openHardDecode) {
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 2);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size",500*1024);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", 2);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 2);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync", 2);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg4", 2);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 2);
                    Log.e(TAG, "启用软件解码---");
				} else {
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size",300*1024);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-avc",1);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-hevc",1);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-sync",1);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-mpeg4",1);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-all-videos",1);
                    Log.e(TAG, "启用硬件解码---");
                }
                // Both scheme branches make the same call: above API level 14 the Context/Uri
                // overload is used, and older levels pass the URI as a string.
                if (Build.VERSION.SDK_INT > 14) {
					if(uri.toString().indexOf("http")>-1) {
						mMediaPlayer.setDataSource(context, uri, null);
					}else{
						mMediaPlayer.setDataSource(context, uri, null);
					}
                } else {
                    mMediaPlayer.setDataSource(uri.toString());
                }
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.setSurfaceIndex(1);
                // The display must be attached before prepareAsync. Setting surfaceHolder later
                // has no effect on this player.
                mMediaPlayer.setDisplay(surfaceHolder);
                // Returns at once; success arrives through mPreparedListener and failure through
                // mErrorListener.
                mMediaPlayer.prepareAsync();
            } catch (IOException | IllegalArgumentException ex) { // 如果 openVideo() 方法中出现异常就会进入异常处理代码
                // A synchronous failure goes into the same error path, so it too triggers one
                // reopen without decryption before the caller hears of it.
                mErrorListener.onError(mMediaPlayer, 1, 0);
            }
        }
    }
    private void setVideoURI(Uri uri) {
        url = uri;
        // Uses the stored sign1 and sign2, so the first attempt is encrypted whenever sign1 is
        // non-empty.
        openVideo(sign1,sign2,0);
    }

}
