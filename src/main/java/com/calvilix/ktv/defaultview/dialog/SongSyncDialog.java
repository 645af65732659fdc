/*
 * Rescans the video files in the songs folder on USB storage on a worker thread, updating one song
 * record per file, then updates singer counts, reporting progress through a Handler. other()
 * starts the worker. scanSongFiles walks directories recursively, increments fileCount and posts
 * message 2 for each matching file. After the scan the worker posts 1 (a toast, and the label
 * switches to singer scanning), runs SingerCountUpdater with the same handler, then posts 3, which
 * shows a toast and dismisses. fileCount is written by the worker and read on the handler's thread
 * to build the label.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.definition.SingerCountUpdater;
import com.calvilix.ktv.util.Logger;
import com.tw.chan.ktv.R;

import java.io.File;

public class SongSyncDialog extends BaseDialog {
	private static final String TAG = SongSyncDialog.class.getSimpleName();

	private ProgressBar progressBar = null;
	private TextView warnText = null;
	private TextView progressText = null;
	private String warnMessage;
	private int progress = 0;
	private Context context;
	private int songTotal;
	private Callback callback;
	/**
	 * Songs are scanned first and singers second, on this one thread, so the handler receives 2s,
	 * then 1, then 3, in that order.
	 */
	private Runnable syncTask = new Runnable() {
		@Override
		public void run() {
			SingsKtvApplication.getmInstance();
			scanSongFiles((SingsKtvApplication.UDISKPATH + "songs/"));

			handler.sendMessage(handler.obtainMessage(1));

			Logger.log(TAG, "Songs Sync finish");
			// 再执行歌星同步业务
			SingerCountUpdater.updateSongCounts(handler);
			Logger.log(TAG, "Singer Sync finish");
			handler.sendMessage(handler.obtainMessage(3));
		}
	};

	/**
	 * 递归扫描目录中的视频文件，按文件名更新歌曲记录
	 */
	public void scanSongFiles(String songFilePath) {
		File dir = new File(songFilePath);
		// listFiles returns null for a path that is not a readable directory, in which case
		// nothing is scanned.
		File files[] = dir.listFiles();
		if (files != null) {
			for (int k = 0; k < files.length; k++) {
				if (files[k].isDirectory()) {// 是目录 递归调用
					scanSongFiles(files[k].getAbsolutePath());
				} else {// 是文件
					String path = files[k].getAbsolutePath();
					// For "/mnt/songs/a/1234.mp4", i is the last '/', j is the last '.', type is
					// "mp4" and songbm is "1234". If no '.' follows the last '/', type is "" and
					// the file is skipped.
					int i = path.lastIndexOf("/");
					int j = path.lastIndexOf(".");
					String type = j > i ? path.substring(j + 1) : "";
					// The extension is matched with contains, not equals, so an extension such as
					// "mp4v" also qualifies.
					if (type.contains("mkv") || type.contains("mp4") || type.contains("mpg")) {
						String songbm = path.substring((i + 1), j);
						fileCount++;

						Logger.log(TAG, "path =" + path + " k =" + k + " j =" + j + " songbm =" + songbm + " count ="
								+ fileCount);
						SongDao.updateOrderTimes(songbm, 1);
						handler.sendMessage(handler.obtainMessage(2));
					}
				}
			}
		}
	}

	public SongSyncDialog(Context context, String warnMessage, Callback callback) {
		super(context, R.style.dialogs);
		this.context = context;
		this.callback = callback;
		this.warnMessage = warnMessage;
	}

	@Override
	protected void init() {
		setContentView(R.layout.layout_updatedb);
		initKeyListener();
		warnText = (TextView) findViewById(R.id.warnTip);
		progressBar = (ProgressBar) findViewById(R.id.download_progress);
		progressText = (TextView) findViewById(R.id.progressText);
		warnText.setText(warnMessage);

		// Shows the progress label with fileCount still 0 before the worker starts.
		handler.sendMessage(handler.obtainMessage(2));
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
	 * handleMessage touches views there rather than on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getContext(), getContext().getString(R.string.syncsong_finish), Toast.LENGTH_LONG).show();
				progressText.setText(getContext().getString(R.string.singerscan));
				break;
			case 2:
				progressText.setText(String.format(getContext().getString(R.string.dialog_device_readysongs),
						String.valueOf(fileCount)));
				break;
			case 3:
				Toast.makeText(getContext(), getContext().getString(R.string.finishsyncsong), Toast.LENGTH_LONG).show();
				dismiss();
				break;
			// Formats arg1 and arg2 into the singer progress text. In the code shown, only
			// SingerCountUpdater, which is given this handler, could send it.
			case 4:
				progressText.setText(String.format(getContext().getString(R.string.dialog_device_readysinger),
						String.valueOf(msg.arg1), String.valueOf(msg.arg2)));
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void other() {

		// The result is only logged here.
		songTotal = DbSqlManager.Search("", 6, "", 0, "");
		Logger.log(TAG, "mCount =" + songTotal);
		new Thread(syncTask).start();

	}

	@Override
	protected void setListener() {

	}

	public interface Callback {
	}

	private int fileCount = 0;

	private void initKeyListener() {
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				SingsKtvApplication.getmInstance();
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					SingsKtvApplication.isPressHome = true;
				} else {
					SingsKtvApplication.isPressHome = false;
				}
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					dismiss();
				}
				return false;
			}
		});
	}
}
