/*
 * Lists database songs whose cloud state is 1 in a paged RecyclerView with six songs per page, and
 * lets the user delete an entry or restart its download. The constructor registers the dialog as
 * the application's download update listener, and onDismiss clears it again. Download callbacks
 * and the click handlers refresh the list by posting message 1 to a handler, so reloadSongs runs
 * on the handler's thread. songs is the list object the adapter was built with, so reloadSongs
 * refills it in place before notifying the adapter. currentPage and totalCount are shared by the
 * reload, init and the page buttons.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.adapter.DownloadCLoudAdapter;
import com.calvilix.ktv.view.adapter.SpaceItemDecoration;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.calvilix.ktv.view.manager.DownCloudSongAsyncTask;
import com.tw.chan.ktv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDialog extends BaseDialog implements DialogInterface.OnDismissListener, IOnclickCallback,
        DownCloudSongAsyncTask.IUpdateDataListener {
    private static final String TAG = DownloadDialog.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView pageLabel;
    private TextView countLabel;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageView closeButton;
    private DownloadCLoudAdapter adapter;
    private LinearLayoutManager layoutManager;

    private int totalCount = 0;
    private int currentPage = 0;

    /**
     * Created with no Looper argument, the handler is tied to the thread that constructs the
     * dialog. Background threads post message 1 here so that view updates happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {//reload songs
                reloadSongs();
            }
        }
    };

    private List<Song> songs = new ArrayList<>();


    public DownloadDialog(Context context) {
        super(context);
        setOnDismissListener(this);
        SingsKtvApplication.getmInstance().setUpdateDataListener(this);
    }

    /**
     * Builds the folder path as storage root + "songs/" + "0" followed by the first five
     * characters of the code, so "1234567" gives "012345". The code must have at least five
     * characters or substring throws. Only the last folder level is created, and a failed mkdir is
     * ignored.
     */
    private String buildSongDir(String songBrn, boolean isUSB) {
        String dirpath = "0" + songBrn.substring(0, 5);
        String storage;

        if (isUSB) {
            storage = SingsKtvApplication.getmInstance().UDISKPATH + "songs/" + dirpath + File.separator;
        } else {
            //use built-in storage
            storage = Environment.getExternalStorageDirectory() + File.separator + "songs/" + dirpath + File.separator;
        }

        File pathfile = new File(storage);
        Logger.log(TAG, "filepath =" + storage);
        if (!pathfile.exists()) {
            pathfile.mkdir();
        }
        return storage;
    }

    
	private void installKeyListener(){
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				SingsKtvApplication.getmInstance().isPressHome = (keyCode == KeyEvent.KEYCODE_HOME  );
				if(keyCode == KeyEvent.KEYCODE_HOME){
					dismiss();
				}
				return false;
			}
		});
	}
	
    private void showCollectCount(String count) {
        String string = getContext().getResources().getString(R.string.dialog_collect_songs);
        string = String.format(string, count);
        countLabel.setText(string);
    }

    /**
     * Ceiling division by the page size of six: 12 songs give 2 pages, 13 give 3, and 0 give 0.
     */
    private int getPageCount() {
        return totalCount % 6 == 0 ? totalCount / 6 : (totalCount / 6) + 1;
    }

    /**
     * If the query returns null, the previous list is kept and shown again. The page label always
     * restarts at page 1: for 13 songs it reads "1/3", and for none it reads "0/0".
     */
    private void reloadSongs() {
        List<Song> mlist = SongDao.getSongsByCloudState(1);
        if (mlist != null) {
            songs.clear();
            songs.addAll(mlist);
        }

        showCollectCount("" + songs.size());

        totalCount = songs.size();
        int totalPage = getPageCount();
        String countstr = (totalPage == 1 ? "1/" : (totalPage == 0 ? "0/" : "1/")) + totalPage;

        currentPage = 0;
        adapter.setCurrentpage(currentPage);
        pageLabel.setText(countstr);
        adapter.notifyDataSetChanged();
    }



    @Override
    public void downloadFailed(String songBrn) {
        // A failure refreshes the list at once, while a success waits 100 ms before refreshing.
        handler.sendMessage(handler.obtainMessage(1));
    }

    @Override
    public void downloadSuccess(String songBrn) {
        Logger.log(TAG, "SONGBM =" + songBrn);
        handler.sendMessageDelayed(handler.obtainMessage(1), 100);
    }


    @Override
    protected void init() {
        this.setContentView(R.layout.layout_dialog_download);
        
        installKeyListener();
        pageLabel = (TextView) findViewById(R.id.txt_current_download_page);
        nextButton = (ImageButton) findViewById(R.id.btnrecordednext);
        prevButton = (ImageButton) findViewById(R.id.btnrecordedpre);
        closeButton = (ImageView) findViewById(R.id.download_dialog_closes);
        recyclerView = (RecyclerView) findViewById(R.id.download_recyclerview);
        countLabel = (TextView) findViewById(R.id.downloadTextView);

        showCollectCount("0");

        int totalPage = 0;
        // This is the same query as in reloadSongs, but the adapter is only created in other(), so
        // only the list and the labels are filled here.
        List<Song> mlist = SongDao.getSongsByCloudState(1);
        Logger.log(TAG, "mlist =" + mlist);

        if (mlist != null) {
            songs.clear();
            songs.addAll(mlist);
            totalCount = songs.size();
        }

        showCollectCount("" + totalCount);
        totalPage = getPageCount();
        // currentPage is 0 on first show, so the label reads "1/N", or "0/0" when no songs match.
        String countstr = (totalPage > 0 ? (currentPage + 1) + "/" + totalPage : "0/0");
        pageLabel.setText(countstr);
    }

    /**
     * 删除录音
     */
    public void deleteRecord(String filename) {
        // Record files live in a "Record" folder under the USB root; a missing file is skipped
        // silently.
        String filepath = SingsKtvApplication.UDISKPATH + "Record" + "/" + filename;
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onClickListener(int position, Object... args) {
        // args[0] must be the Song for the clicked row; the cast throws if the adapter passes
        // anything else.
        final Song song = (Song) args[0];
        //delete from database
        SongDao.deleteSongBySongBm(song.getSongCode());

        //delete song from dir
        File songfile = new File(buildSongDir(song.getSongCode(), true) + File.separator + song.getFileName());
        if (songfile.exists()) {
            songfile.delete();
        }

        String down = song.getCloudDown();
        if (down != null && !("".equals(down))) {
            // A non-numeric cloud state throws NumberFormatException here. States 1 and -1 only
            // delete the row and the file and then refresh. Any other state, including a null or
            // empty one, also cancels the running download task and updates the application's
            // download bookkeeping.
            int downState = Integer.parseInt(down);
            if (downState == 1 || downState == -1) {
                handler.sendMessage(handler.obtainMessage(1));
                return;
            }

        }
        // The task is looked up and stopped on a separate thread, so the lines after this can run
        // before the cancellation finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownCloudSongAsyncTask task = SingsKtvApplication.getmInstance().getAsyncTask(song.getSongCode());
                if (task != null) {
                    task.stopDownload();
                    task.cancel(true);
                    Logger.log(TAG, "downCloudSongAsyncTask =" + task + "iscancel =" + (task.getStatus()));
                    SingsKtvApplication.getmInstance().remove(song.getSongCode());
                    SingsKtvApplication.getmInstance().isOver = true;
                }
            }
        }).start();
        SingsKtvApplication.getmInstance().notifyCountChange();
        SingsKtvApplication.getmInstance().removeDownSong(song.getSongCode());
        deleteRecord(song.getFileName());
        handler.sendMessage(handler.obtainMessage(1));

    }

    @Override
    public void onClickOtherLisener(Object... args) {
        // Acts only on a song whose stored cloud state is -1: it starts a new download task from
        // offset 0, registers the task with the application under the song code and stores state
        // "0". Other states do nothing. The database work runs on a background thread, and the
        // refresh is posted back through the handler.
        final Song song = (Song) args[0];
        if (song != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Song dbsong = SongDao.findSongBySongBm(song.getSongCode());
                    if (dbsong != null) {
                        if (!TextUtils.isEmpty(dbsong.getCloudDown())) {
                            int downState = Integer.parseInt(dbsong.getCloudDown());
                            Logger.log(TAG, "downstate =" + downState);
                            if (downState == -1) {
                                String url = SongCatalog.buildUpdateString(song, 0);

                                DownCloudSongAsyncTask downCloudSongAsyncTask = new DownCloudSongAsyncTask();
                                downCloudSongAsyncTask.execute(song.getServerName(), song.getSongCode(), url, 0, song.getFileName());
                                SingsKtvApplication.getmInstance().put(song.getSongCode(), downCloudSongAsyncTask);
                                SongDao.updateCloudDown(song.getSongCode(), "0");
                                handler.sendMessage(handler.obtainMessage(1));
                            }

                        }
                    }
                }
            }).start();


        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Unregisters the dialog so download callbacks stop reaching it once it is dismissed.
        SingsKtvApplication.getmInstance().setUpdateDataListener(null);
    }

    @Override
    protected void other() {
        // The adapter holds the songs list itself, so later in-place changes made by reloadSongs
        // show up after notifyDataSetChanged.
        adapter = new DownloadCLoudAdapter(getContext(), songs, this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, false));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage++;
                int totalPage = getPageCount();

                // Going past the last page wraps to the first: with 3 pages, index 2 becomes 3 and
                // resets to 0. With no pages the index also resets to 0, and the label shows
                // "0/0".
                if (currentPage > (totalPage - 1)) {//the Last
                    currentPage = 0;
                }
                adapter.setCurrentpage(currentPage);
                adapter.notifyDataSetChanged();

                String countstr = (totalPage > 0 ? (currentPage + 1) + "/" + totalPage : "0/0");
                pageLabel.setText(countstr);

            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage--;
                int totalPage = getPageCount();


                // Going before the first page wraps to the last: with 3 pages, index 0 becomes -1,
                // is set to 2 and is labelled "3/3".
                if (currentPage < 0) {//the first
                    currentPage = totalPage - 1;
                }
                adapter.setCurrentpage(currentPage);
                adapter.notifyDataSetChanged();
                String countstr = (currentPage + 1) + "/" + (totalPage);
                pageLabel.setText(countstr);

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
