/*
 * Lets an operator browse, search and edit the song catalogue in pages of 50 rows, backed by the
 * static DbSqlManager queries. Every query first calls DbSqlManager.Search to get a result count
 * into totalCount, then getSongDetailList pulls a 50-row window that is copied into the single
 * list mChsongList. That one list is shared by two adapters: the full catalogue adapter and a
 * "public" list adapter loaded from SongDao on a worker thread. A Handler brings worker results
 * back to the UI thread, and a polling thread waits for a database reload triggered by broadcast.
 */
package com.calvilix.ktv.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.dialog.ConfirmDialog;
import com.calvilix.ktv.defaultview.dialog.SongUpdateDialog;
import com.calvilix.ktv.model.PublicSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.adapter.PublicSongManagerAdapter;
import com.calvilix.ktv.view.adapter.SongManagerAdapter;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class SongManagerActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, IOnclickCallback
{
    private Button mSearchBtn,mLocalSongBtn;
    private RecyclerView mSongRecylerView;
    private Button mPreBtn;
    private Button mNextBtn;
    private ImageView mCloseView;
    private EditText mSongEdit;
    private TextView mCountView;
    private RadioGroup mCheckRadio;
    /**
     * Search mode chosen by the radio group: 0 spell, 1 song name, 2 singer, 3 new songs; search()
     * ignores any other value.
     */
    private int type = 0;
    private SongManagerAdapter songManagerAdapter;
    /**
     * One list instance handed to both adapters; it is only ever cleared and refilled in place, so
     * the active adapter sees new rows after a notify call without being rebuilt.
     */
    private List<Song> mChsongList;
    /**
     * Zero-based page index into the current result; each page is 50 rows, so page 2 reads from
     * offset 100.
     */
    private int pagenumber = 0;
    /**
     * Row count of the latest Search call, passed back into getSongDetailList to bound the page
     * reads.
     */
    private int totalCount;
    /**
     * Catalogue size counted once in onCreate; it stays the left-hand number of the total counter.
     */
    private int count = 0;
    private String key;//搜索内容
    private static final String TAG = SongManagerActivity.class.getSimpleName();
    private RecyclerView mPublicRecyclerview;
    private Button mPublicListview;
    private PublicSongManagerAdapter publicSongManagerAdapter;
    /**
     * True while the public list adapter is attached; it makes the search button take the
     * public-list branch.
     */
    private boolean isPublicList = false;
    private Button mAlllistBtn;
    private Button mUpdatedbbtn;
    private ConfirmDialog comfirmDialog;
    /**
     * Polling state written by the database-update worker thread; number is reset to 0 before each
     * run.
     */
    private boolean isStop = false;
    private int number = 0;

    private void init()
    {
        mCountView = (TextView) findViewById(R.id.songmanagerTotal);
        mCloseView = (ImageView) findViewById(R.id.songmanagerBack);
        mSongRecylerView = (RecyclerView) findViewById(R.id.songManagerrecyclerview);
        mPreBtn = (Button) findViewById(R.id.songmpre);
        mNextBtn = (Button) findViewById(R.id.songmnext);
        mSearchBtn = (Button) findViewById(R.id.songmSearchbtn);
        mLocalSongBtn= (Button) findViewById(R.id.localsongBtn);
        mSongEdit = (EditText) findViewById(R.id.songmEdit);
        mCheckRadio = (RadioGroup) findViewById(R.id.songmRdgroup);
        mPublicRecyclerview = (RecyclerView) findViewById(R.id.publicrecyclerview);
        mPublicListview = (Button) findViewById(R.id.publicsonglistbtn);
        mAlllistBtn = (Button) findViewById(R.id.Allsonglistbtn);
        mUpdatedbbtn = (Button)findViewById(R.id.updatedbdatabtn);
    }

    /**
     * Runs on the UI thread. Message 2 carries the converted public songs and swaps in the public
     * adapter; message 1 marks the database update as done in the confirm dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    mChsongList.clear();
                    mChsongList.addAll((List<Song>) msg.obj);
                    // A new adapter is built on each message 2, around the same shared list, and
                    // the page resets because the public list starts at its first row.
                    publicSongManagerAdapter = new PublicSongManagerAdapter(SongManagerActivity
                            .this, mChsongList, SongManagerActivity.this);
                    mSongRecylerView.setLayoutManager(new LinearLayoutManager
                            (SongManagerActivity.this));
                    mSongRecylerView.setAdapter(publicSongManagerAdapter);
                    isPublicList = true;
                    pagenumber =0;
                    break;
                case 1:
                    comfirmDialog.setMessage(getString(R.string.dbupdate_download_finish));
                    comfirmDialog.showConfirmButton(true);
                    break;
            }
        }
    };

    /**
     * The load flag is treated as finished once DbSqlManager reports any value above zero.
     */
    private boolean isLoadDataBaseFinish()
    {

        int loadflag =  DbSqlManager.GetDatabaseloadedFlag();
        return loadflag>0;
    }

    /**
     * Reloads the page at pagenumber, e.g. page 3 reads 50 rows from offset 150. On a null result
     * the previous rows stay, but whichever adapter is attached is still notified.
     */
    private void notifyDataSetChangeds()
    {
        List<Song> tager_list;
        tager_list = DbSqlManager.getSongDetailList(50, pagenumber * 50, totalCount);
        if (tager_list != null)
        {
            mChsongList.clear();
            mChsongList.addAll(tager_list);
        }
        mSongRecylerView.getAdapter().notifyDataSetChanged();
    }
    /**
     * Copies each PublicSong field by field into a Song so the shared list can hold it. Null
     * entries are skipped, so the result can be shorter than the input.
     */
    private List<Song> publicToChsong(List<PublicSong> list)
    {
        List<Song> songs = new ArrayList<>();
        Song song = null;
        for (PublicSong chineseSong : list)
        {
            song = new Song();
            if (chineseSong == null)
            {
                continue;
            }
            song.setSongCode(chineseSong.getSongBm());
            song.setSongName(chineseSong.getSongName());
            song.setSongType(chineseSong.getSongType());
            song.setFileName(chineseSong.getFileName());
            song.setCloud(chineseSong.getCloud());
            song.setLanguage(chineseSong.getLang());
            song.setMusicTrack(chineseSong.getMusicTrack());
            song.setOrderTimes(chineseSong.getOrderTimes());
            song.setSinger(chineseSong.getSinger());
            song.setZs(chineseSong.getZs());
            song.setSpell(chineseSong.getSpell());
            songs.add(song);
        }
        return songs;
    }

    /**
     * Called from SearchSongAsyncTask.doInBackground, so these queries run off the UI thread. Each
     * mode passes key with its own numeric search code; an unknown type returns before any
     * refresh.
     */
    private void search() {
        Logger.log(TAG, "search");
        switch (type) {
            case 0: {
                totalCount = DbSqlManager.Search(key, 10, "", 0, "");
                break;
            }
            case 1: {
                totalCount = DbSqlManager.Search(key, 2, "", 0, "");
                break;
            }
            case 2: {
                totalCount = DbSqlManager.Search(key, 4, "", 0, "");
                break;
            }
            case 3: {
                //获取最新歌曲
                totalCount = DbSqlManager.Search("1", 17, key, Common.isContainChinese(key) ? 2 : 10,
                        "");
                break;
            }
            default:
                return;
        }
        searchSongdata();
    }

    /**
     * Reads the first 50 rows of the new result on the calling thread, then hands only the list
     * rewrite and page reset to the UI thread, since the adapter must not be touched elsewhere.
     */
    private void searchSongdata() {
        final List<Song> songDetailList = DbSqlManager.getSongDetailList(50, 0, totalCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pagenumber = 0;
                mChsongList.clear();
                // An empty or null result leaves the list cleared, so the view shows no rows
                // rather than the previous search.
                if (songDetailList != null && songDetailList.size() > 0)
                {
                        mChsongList.addAll(songDetailList);
                }
                songManagerAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Used only while the catalogue adapter is attached; the public list searches synchronously in
     * onClick instead.
     */
    private class SearchSongAsyncTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // search() queries in the background and rewrites mChsongList on the UI thread. The
            // count text is refreshed only in onPostExecute.
            search();
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Logger.log(TAG, "search =" + integer);
            // Shows count against the new totalCount, e.g. "5000/37" for a search hitting 37 songs
            // out of 5000.
            setTextCount(totalCount);
            songManagerAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Every listener goes to this activity's own onClick or onCheckedChanged; the close image is
     * the only way out, because onKeyDown swallows the back key.
     */
    private void setListener() {
        mCloseView.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mPreBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mCheckRadio.setOnCheckedChangeListener(this);
        mPublicListview.setOnClickListener(this);
        mAlllistBtn.setOnClickListener(this);
        mUpdatedbbtn.setOnClickListener(this);
        mLocalSongBtn.setOnClickListener(this);
    }

    /**
     * The parameter only sets the right-hand number; the left side always comes from the field
     * count.
     */
    private void setTextCount(int count) {
        String format = String.format(getResources().getString(R.string.songmanager_total),
                String.valueOf(this.count) + "/" + count);
        mCountView.setText(format);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_manager);
        mChsongList = new ArrayList<>();
        init();
        setListener();
        // Search with an empty key and code 6 counts the whole catalogue; that count seeds both
        // count and totalCount before the first page is read.
        count = DbSqlManager.Search("", 6, "", 0, "");
        totalCount = count;
        setTextCount(count);
        List<Song> songDetailList = DbSqlManager.getSongDetailList(50, 0, count);
        if (songDetailList != null) {
            mChsongList.addAll(songDetailList);
        }
        // The catalogue adapter is created once here and reattached later by the all-songs and
        // local-songs buttons.
        songManagerAdapter = new SongManagerAdapter(this, mChsongList, this);
        mSongRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mSongRecylerView.setAdapter(songManagerAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.spellRb: {
                type = 0;
                break;
            }
            case R.id.songnameRb: {
                type = 1;
                break;
            }
            case R.id.singerRb: {
                type = 2;
                break;
            }
            case R.id.newsongRb: {
                type = 3;
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.songmSearchbtn: {
                // The trimmed key is kept in a field so search() can read it from the background
                // thread.
                key = mSongEdit.getText().toString().trim();
                if (!isPublicList) {
                    new SearchSongAsyncTask().execute();
                } else {
                    // The public-list search uses code 16 and passes 2 or 10 depending on whether
                    // the key contains Chinese, the same choice as the new-songs branch of
                    // search().
                    totalCount = DbSqlManager.Search(String.valueOf(1), 16, key,
                            Common.isContainChinese(key) ? 2 : 10, "");
                    List<Song> songDetailList = DbSqlManager.getSongDetailList(50, 0, totalCount);
                    // Unlike the catalogue search, an empty public result leaves the old rows and
                    // page number in place.
                    if (songDetailList != null && songDetailList.size() > 0) {
                        mChsongList.clear();
                        mChsongList.addAll(songDetailList);
                        pagenumber = 0;
                        publicSongManagerAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case R.id.songmpre: {
                // Paging back stops at page 0; paging forward has no upper bound here, so a page
                // past the end relies on getSongDetailList returning null or an empty list.
                pagenumber--;
                if (pagenumber < 0) {
                    pagenumber = 0;
                }
                notifyDataSetChangeds();
                break;
            }
            case R.id.songmnext: {
                pagenumber++;
                notifyDataSetChangeds();
                break;
            }
            case R.id.songmanagerBack: {
                finish();
                break;
            }
            case R.id.publicsonglistbtn: {
                // SongDao is read on a worker thread; nothing is posted when the public list is
                // empty, so the current view stays.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<PublicSong> list = SongDao.getAllRecords();
                        List<Song> songs = null;
                        if (list != null && list.size() > 0) {
                            // The songs are converted on this worker thread and passed with
                            // message 2, so handleMessage fills the list before building the
                            // adapter.
                            songs = publicToChsong(list);
                            handler.sendMessage(handler.obtainMessage(2, songs));
                        }
                    }
                });
                thread.start();
                break;
            }
            case R.id.Allsonglistbtn: {
                // Recounts the whole catalogue as in onCreate and reattaches the catalogue
                // adapter, leaving page number and the counter text unchanged.
                totalCount = DbSqlManager.Search("", 6, "", 0, "");
                List<Song> songs = DbSqlManager.getSongDetailList(50, 0, totalCount);
                if (songs != null) {
                    mChsongList.clear();
                    mChsongList.addAll(songs);
                }
                mSongRecylerView.setLayoutManager(new LinearLayoutManager
                        (SongManagerActivity.this));
                mSongRecylerView.setAdapter(songManagerAdapter);
                isPublicList = false;
                break;
            }
            case  R.id.updatedbdatabtn:
                // The reload itself is requested by broadcast; this activity only waits on
                // DbSqlManager's loaded flag.
                sendBroadcast(new Intent("com.initdb.ACTION"));
                comfirmDialog = new ConfirmDialog(this,true);
                comfirmDialog.setMessage(getString(R.string.dbupdate_download_tip));
                comfirmDialog.show();
                number = 0;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls once per second for up to 25 iterations. The flag is first checked
                        // when number reaches 6, about six seconds in, so it is not read in the
                        // first seconds after the broadcast.
                        int sleep = 25;
                        while (number < sleep)
                        {
                            if(number>5)
                            {
                                isStop = isLoadDataBaseFinish();
                                Logger.log(TAG,"isstop ="+isStop);
                                if(isStop)
                                {
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            number++;
                        }
                        Logger.log(TAG,"isstop ="+isStop + "  number ="+number);
                        // The loop only exits by break with isStop true or with number at 25, so
                        // message 1 is sent after every run, whether or not the load finished.
                        if (isStop||number>=sleep)
                        {
                            handler.sendMessage(handler.obtainMessage(1));

                        }
                    }
                });
                thread.start();
                break;
            case R.id.localsongBtn:
                // Search code 24 with key "0" selects the local songs; this branch reattaches the
                // catalogue adapter as the all-songs button does, but keeps the old rows when the
                // result is empty.
                totalCount = DbSqlManager.Search("0", 24, "", 0, "");
                Logger.log(TAG,"totalCount ="+totalCount);
                List<Song> songDetailList = DbSqlManager.getSongDetailList(50, 0, totalCount);
                if (songDetailList != null && songDetailList.size() > 0)
                {
                    mChsongList.clear();
                    mChsongList.addAll(songDetailList);
                }
                mSongRecylerView.setLayoutManager(new LinearLayoutManager
                        (SongManagerActivity.this));
                mSongRecylerView.setAdapter(songManagerAdapter);
                isPublicList = false;
                break;
        }
    }

    @Override
    public void onClickListener(final int position, Object... objects)
    {
        final Song song = (Song) objects[0];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DbSqlManager.UpdateRecorder(SongCatalog.buildUpdateString(song, -1));
                boolean b = SongDao.deleteRecordBySongBm(song.getSongCode());
                Logger.log(TAG, "b =" + b);
                if (b) {
                    mChsongList.remove(position);
                    publicSongManagerAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onClickOtherLisener(Object... objects)
    {
        final Song song = (Song) objects[1];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SongUpdateDialog songUpdateDialog = new SongUpdateDialog(SongManagerActivity.this, song);
                songUpdateDialog.show();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Records whether the key was Home in the application's static flag, then consumes both
        // Back and Home so the default handling never runs for them.
        SingsKtvApplication.getmInstance();
        SingsKtvApplication.isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
        if (keyCode == KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
