/*
 * Static helpers build a song's path under the application's USB path and grab a frame from a
 * video, while each instance swaps its ViewPager's scroller for a SwitchScroller as soon as it is
 * constructed.
 */
package com.calvilix.ktv.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.SwitchScroller;

import java.io.File;
import java.lang.reflect.Field;

public class PicturePagerHelper {

	ViewPager viewPager = null;
	SwitchScroller scroller = null;
	private static final String picDir = Environment.getExternalStorageDirectory() + "/songPic";

	public PicturePagerHelper(ViewPager viewPager) {
		this.viewPager = viewPager;
		installScroller();
	}
	public static String getSongPath(String songId, String videoFileName) {
		if (!TextUtils.isEmpty(songId) && !TextUtils.isEmpty(videoFileName)) {
			// The folder is "0" plus the first five characters of songId, so "1234567" gives
			// "012345"; an id shorter than five characters throws.
			String songUCode = "0" + songId.substring(0, 5);
			SingsKtvApplication.getmInstance();
			return SingsKtvApplication.UDISKPATH+"songs" + "/" + songUCode + File.separator
					+ videoFileName;
		} else {
			return null;
		}
	}
	public static Bitmap getVideoFrame(String videoPath) {
		Log.e("Icon","path:"+videoPath);

		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// Any failure to open or read the video leaves bitmap null, and release in finally
			// still runs.
			bitmap = retriever.getFrameAtTime();
		} catch (Exception ex) {
			// 读取失败时返回 null
		} finally {
			try {
				// Since API 29 release() declares IOException.
				retriever.release();
			} catch (java.io.IOException ignored) {
			}
		}

		return bitmap;
	}



	private void installScroller() {
		scroller = new SwitchScroller(viewPager.getContext());
		try {
			// Sets ViewPager's field named "o" by reflection; if that fails the trace is printed
			// and getScroller still returns the created SwitchScroller while the pager keeps its
			// own.
			Field f = ViewPager.class.getDeclaredField("o");
			f.setAccessible(true);
			f.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public SwitchScroller getScroller() {
		return scroller;
	}

}
