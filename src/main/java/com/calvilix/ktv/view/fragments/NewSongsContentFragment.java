/*
 * Shows the new-song catalogue, or a search over it, as a grid of six songs per page inside a view
 * pager that pages round in a loop, with a page counter, a seek bar and previous/next buttons.
 * init counts the matching songs with DbSqlManager.Search, and getInstantiateItem maps each pager
 * position to a page by taking it modulo the page count, then loads that page's rows. Tapping a
 * song runs on a background pool: it either starts an FTP download of a song that is not on local
 * disk or adds a local song to the play list. Results reach the UI as numbered messages to the
 * handler. currentPage, totalCount, songList and pageAdapter are shared between the UI code and
 * the background runnables.
 */
package com.calvilix.ktv.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.CollectAction;
import com.calvilix.ktv.model.NewSong;
import com.calvilix.ktv.model.SelectSong;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.ComGridLayoutManager;
import com.calvilix.ktv.defaultview.MyRecyclerView;
import com.calvilix.ktv.defaultview.NoPreloadViewPager;
import com.calvilix.ktv.defaultview.dialog.QrCodeDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PicturePagerHelper;
import com.calvilix.ktv.util.ServerDateChecker;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.calvilix.ktv.view.adapter.ComViewpagerAdapter;
import com.calvilix.ktv.view.adapter.SongsPageAdapter;
import com.calvilix.ktv.view.adapter.SpaceItemSongDecoration;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.calvilix.ktv.view.impl.IReceiverDataChange;
import com.calvilix.ktv.view.impl.ISingerPageable;
import com.calvilix.ktv.view.manager.DownCloudSongAsyncTask;
import com.calvilix.ktv.view.manager.FTP;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.parse.json.JsonManager;
import com.tw.chan.ktv.R;

import org.xutils.ex.DbException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description 新歌拼音歌曲fragment
 */
public class NewSongsContentFragment extends BaseFragment implements ISingerPageable, IOnclickCallback,MyRecyclerView.TouchListener, ComViewpagerAdapter.IViewpagerCallback{

    private static final String TAG = NewSongsContentFragment.class.getSimpleName();


    /**
     * Page size, used as the query limit, to compute each page's row offset (page * 6) and in
     * totalPage's rounded-up division.
     */
    public static final int PAGENUMBER = 6;                                      // 每页显示多少首歌曲
    private static final int HOTTOTALCOUNT = 500;                                // 热门歌曲最多个数

    private RecyclerView recyclerView_songs = null;                 // 歌曲列表 ---//
    private NoPreloadViewPager mNewViewpager = null;
    private ImageButton image_pre = null;                           // 上一页
    private ImageButton image_next = null;                          // 下一页
    private TextView txt_currentPage = null;                        // 当前页面
    private TextView txt_totalPage = null;                          // 总页码数
    /**
     * Songs of the page most recently loaded; getInstantiateItem, searchResult and
     * loadFirstRunnable overwrite it, and notifyGetAlternative builds keyboard candidates from it.
     */
    private List<Song> songList = null;                             // 当前页歌曲
    /**
     * Replaced each time getInstantiateItem builds a page, so it refers to the adapter of the
     * latest page built.
     */
    private SongsPageAdapter pageAdapter = null;
    private GridLayoutManager layoutManager = null;

    private SongCatalog contentPresenter = null;
    private  IFragmentListener listener = null;
    private int type = 0 ;
    /**
     * Number of matching songs; totalPage turns it into a page count, and that page count wraps
     * pager positions.
     */
    private int totalCount = 0;                                    // 总歌曲数量
    /**
     * Zero-based page index, kept in the range 0 to totalPage - 1 by the buttons and by the modulo
     * in onPageSelected.
     */
    private int currentPage = 0;                                   // 当前页面
    private String key;                                            // 搜索关键字
    private boolean isSearch;                                      // 是否是查询歌曲
    private boolean ispy = true;
    private SeekBar songPageSeekBar = null;                         // 滚动条
    private SoftKeyBoardView boardView;
    private CheckBox mAbcBox;
    /**
     * When set, the next reply of type 114 calls playFirstSong once and clears the flag.
     */
    private boolean isDbnoSong = false;
    /**
     * Selects the count query in search mode: a negative value searches by key, zero counts
     * everything, and a positive value is passed as the key with mode 3.
     */
    private int mZs = 0;
    private int mRealPosition;
    private float _x;
    private ExecutorService mExecutorService;
    /**
     * One static single-thread executor shared by every instance, so collect adds and removes run
     * one at a time, in the order they were submitted.
     */
    private static final ExecutorService COLLECT_WRITER = Executors.newSingleThreadExecutor();

    private LinearLayout linearLayout;

    private Map<Integer, SongsPageAdapter> mSongadapterMap;

    /**
     * Receives replies by request type; for 144 it acts only when optType is positive and the JSON
     * parses, passing the parsed act value as arg1 of message 144.
     */
    private IReceiverDataChange dataChange = new IReceiverDataChange() {
        @Override
        public void onSuccess(int reqType, int optType, String jsonDatas) {
            switch (reqType) {
                case 114:
                    SelectSong ss = (SelectSong) new JsonManager().jsonToObject(jsonDatas, SelectSong.class);
                    if(isDbnoSong){
                        listener.playFirstSong();
                        isDbnoSong = false;
                    }
                    handler.sendMessage(handler.obtainMessage(114));
                    break;
                case 144:
                    if (optType > 0) {
                        CollectAction ca = (CollectAction) new JsonManager().jsonToObject(jsonDatas, CollectAction.class);
                        if (ca != null) {
                            handler.sendMessage(handler.obtainMessage(144, ca.getAct(), 0));
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * Runs on mExecutorService: it reads the first PAGENUMBER NewSong rows off the UI thread, then
     * posts the list swap and page reset to the handler's thread.
     */
    private Runnable loadFirstRunnable = new Runnable() {
        long oldtime;

        // Reads the first page of new songs and shows it as page 1 of the whole list.
        @Override public void run() {
            oldtime=System.currentTimeMillis();
            try {
                List<NewSong> list = SingsKtvApplication.getmInstance().getSelectedDbManager().selector(NewSong.class).limit(PAGENUMBER).offset(0).findAll();
                long newtime=System.currentTimeMillis()-oldtime;
                Logger.d(TAG,"newtime ="+newtime+"  list ="+list);
                final List<Song> songs = new ArrayList<Song>();
                setList(list, songs);
                // The handler field is copied first because onDestroy sets it to null, so the null
                // check and the post use the same reference.
                Handler h = handler;
                if (h != null) h.post(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 0;
                        songList.clear();
                        songList.addAll(songs);
                        pageAdapter.setSongList(songs);
                        pageAdapter.notifyDataSetChanged();
                        setPage();
                    }
                });
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The pager reports raw positions in the range 0 to 499999, so each listener method has to
     * reduce them to a real page.
     */
    private NoPreloadViewPager.OnPageChangeListener changeListener = new NoPreloadViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Logger.d(TAG, "onPageSelected =" + position);
            // Example: with 20 songs there are 4 pages, so position 9 gives 9 % 4 = page 1. With
            // no songs there are no pages, and the raw position is kept to avoid dividing by zero.
            int totalpage = totalPage(totalCount);
            if (totalpage > 0) {
                currentPage = position % totalpage;
            } else {
                currentPage = position;
            }
            // setProgress also fires onProgressChanged, which writes the same value into
            // currentPage again.
            songPageSeekBar.setProgress(currentPage);
            handler.sendMessage(handler.obtainMessage(11));
        }
    };

    /**
     * Looks up the views of the inflated layout; the letter checkbox starts from the
     * application-wide isAbcd flag.
     */
    private void findviewByid(View view) {
        songPageSeekBar = (SeekBar) view.findViewById(R.id.songpage_seekbar);
        mNewViewpager = (NoPreloadViewPager) view.findViewById(R.id.songviewpager);
        txt_currentPage = (TextView) view.findViewById(R.id.txt_songs_page_current_number);
        txt_totalPage = (TextView) view.findViewById(R.id.txt_songs_page_total_number);
        image_next = (ImageButton) view.findViewById(R.id.songs_page_next);
        image_pre = (ImageButton) view.findViewById(R.id.songs_page_previous);
        linearLayout = (LinearLayout)view.findViewById(R.id.loading_s);
        mAbcBox = (CheckBox) view.findViewById(R.id.songs_abcd);
        boolean isAbcd = SingsKtvApplication.getmInstance().isAbcd;
        mAbcBox.setChecked(isAbcd);
    }

    /**
     * Keyboard view that notifyGetAlternative feeds with candidate words; it may stay null.
     */
    public void setSoftListener(SoftKeyBoardView boardView) {
    	this.boardView = boardView;
    }

    /**
     * init reads these values to choose the count query, so they must be set before init runs.
     */
    public void setType(int type, boolean isSearch, String key, boolean ispy, int mZs) {
        this.type = type;
        this.key = key;
        this.ispy = ispy;
        this.isSearch = isSearch;
        this.mZs = mZs;
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_songs_recyclerview_other, container, false);
        return view;
    }

    /**
     * Creates the worker pool and the page state. It registers the receiver that onDestroy
     * unregisters, then counts the songs for the current mode.
     */
    @Override
    protected void init(View view) {
        mExecutorService = Executors.newCachedThreadPool();
        mSongadapterMap = new HashMap<>();
    	songList = new ArrayList<Song>();
        contentPresenter = new SongCatalog(this);
        findviewByid(view);
        IntentFilter filter = new IntentFilter("com.page.into.ACTION");
        getActivity().registerReceiver(receiver,filter);
        try {

            // Count query by mode: when not searching, or when mZs is zero, it uses an empty key
            // with mode 0. A negative mZs uses the key with mode 10 for pinyin or mode 2
            // otherwise, and a positive mZs passes its string form with mode 3.
            if (!isSearch) {
                totalCount = DbSqlManager.Search(String.valueOf(1), 17, "", 0, "");
            } else {
                if (mZs < 0) {
                    if (ispy) {
                        totalCount = DbSqlManager.Search(String.valueOf(1), 17, key, 10, "");
                    } else {
                        totalCount = DbSqlManager.Search(String.valueOf(1), 17, key, 2, "");
                    }
                } else if (mZs == 0) {
                    totalCount = DbSqlManager.Search(String.valueOf(1), 17, "", 0, "");
                } else {
                    totalCount = DbSqlManager.Search(String.valueOf(1), 17, String.valueOf(mZs), 3, "");
                }

            }
            // Message 11 runs setPage on the handler's thread once totalCount is known; any
            // exception from the count leaves totalCount at 0, and the message is not sent.
            handler.sendMessage(handler.obtainMessage(11));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The pager adapter is given this fragment as its IViewpagerCallback, so getCount,
     * getInstantiateItem and destroyItem below supply its pages.
     */
    @Override
    protected void other() {
        mNewViewpager.setOnPageChangeListener(changeListener);
        mNewViewpager.setAdapter(new ComViewpagerAdapter(getActivity(), this));
    }

    @Override
    protected void setListener() {
        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps forward: with 4 pages, pressing next on index 3 gives 4, which equals the
                // page count and resets to 0.
                currentPage++;
                if(currentPage == totalPage(totalCount)) currentPage = 0;
                songPageSeekBar.setProgress(currentPage);
                // Jumps without animation to raw position currentPage, which lies in the first
                // cycle of pager positions.
                mNewViewpager.setCurrentItem(currentPage, false);
            }
        });
        image_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                // Wraps backward: with 4 pages, pressing previous on index 0 gives -1, which
                // becomes 3.
                if(currentPage < 0) currentPage = totalPage(totalCount) - 1;
                songPageSeekBar.setProgress(currentPage);
                mNewViewpager.setCurrentItem(currentPage, false);
                Logger.d(TAG, "currentpage =" + currentPage);
            }
        });
        mAbcBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored application-wide, and only the latest page adapter is
                // redrawn.
                SingsKtvApplication.getmInstance().isAbcd = isChecked;
                if (pageAdapter != null) {
                    pageAdapter.notifyDataSetChanged();
                }

            }
        });

        songPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.d(TAG, "pageprogress =" + progress);
                // Any progress change, from the user or from setProgress, updates currentPage, but
                // the pager moves only when a drag ends.
                currentPage = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mNewViewpager.setCurrentItem(currentPage, false);
            }
        });
    }

    /**
     * Removing pending messages and setting handler to null makes the background runnables that
     * check it skip UI work; the receiver unregistered here is the one init registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageAdapter = null;
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        listener = null;
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onInterceptTouchEvent(MotionEvent ev) {

    }

    /**
     * Copies the fields of each NewSong into a new Song. The target is replaced only after the
     * whole list is built, and a null source leaves it unchanged.
     */
    private void setList(List<NewSong> newsongList, List<Song> songList) {
        if(newsongList == null) return;
        List<Song> tmpList = new ArrayList<Song>();
        for (NewSong ns : newsongList) {
            Song s = new Song();
            s.setSongCode(ns.getSongBm());
            s.setSongName(ns.getSongName());
            s.setCloud(ns.getCloud());
            s.setSinger(ns.getSinger());
            s.setSongType(ns.getSongType());
            s.setCloudDown(ns.getCloudDown());
            s.setFileName(ns.getFileName());
            s.setLanguage(ns.getLang());
            tmpList.add(s);
        }
        songList.clear();
        songList.addAll(tmpList);
    }

    /**
     * With a non-empty key it counts name matches, shows the given list as page 1 and enters
     * search mode. With an empty key it counts all NewSong rows, leaves search mode and loads page
     * 1 in the background. A null list changes nothing.
     */
    public void searchResult(List<Song> list, String key, boolean ispy) {
        if (list == null) return;
        if (!"".equals(key)) {
            totalCount = (int) SongDao.countSongsByName(key, ispy);
            this.key = key;
            this.ispy = ispy;
            currentPage = 0;
            songList.clear();
            songList.addAll(list);
            setPage();
            pageAdapter.setSongList(list);
            pageAdapter.setCurrentpage(0);
            pageAdapter.notifyDataSetChanged();
            isSearch = true;
        } else {
            try {
                totalCount = (int) SingsKtvApplication.getmInstance().getSelectedDbManager().selector(NewSong.class).count();
            } catch (DbException e) {
                e.printStackTrace();
            }
            isSearch = false;
            mExecutorService.execute(loadFirstRunnable);
        }
    }

    @Override
    public void setFragmentListener(IFragmentListener fragmentlistener) {	    
    	this.listener = fragmentlistener;
    }

    /**
     * Handles a tap on a song in the background; the extra arguments are read by position and cast
     * differently in each branch.
     */
    @Override
    public void onClickListener(final int index, final Object... objects) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final Song mCurrentSong = (Song) objects[0];
                if(TextUtils.isEmpty(mCurrentSong.getSongCode())) return;
                boolean result = false;
                try {
                    // A row in the Song table with this code stops the work and shows message 12
                    // (the ktv_download text).
                    if(SingsKtvApplication.getmInstance().getSelectedDbManager().selector(Song.class).where("SONGBM","=",mCurrentSong.getSongCode()).count() > 0L){
                        Logger.d(TAG,"this song is download");
                        sendHandlerMessage(12);
                        return;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }
                Song song = SongDao.getSongBySongBm(mCurrentSong.getSongCode());
                // If the song is not in SongDao, the broadcast makes this fragment's receiver
                // redraw the current adapter.
                if(song == null){
                    Context context = getActivity();
                    if (context != null) context.sendBroadcast(new Intent("com.page.into.ACTION"));
                    return;
                }
                SongCatalog.parseIntOrDefault(song.getCloud());
                final String url = PicturePagerHelper.getSongPath(mCurrentSong.getSongCode(), mCurrentSong.getFileName());
                // Missing local file: the permission check result is cached in isHavepermission,
                // so ServerDateChecker is consulted only until it first succeeds. Without
                // permission, message 16 opens the QR code dialog.
                result = isExistLocalFile(url);
                if(!result){//判断注册信息和判断是否是云歌
                    result = SingsKtvApplication.getmInstance().isHavepermission;
                    if(!result){
                        result = ServerDateChecker.isServerVersionValid();
                        Logger.d(TAG, "db url =" + url + "  isExist =" + result);
                        SingsKtvApplication.getmInstance().isHavepermission = result;
                    }
                    if (result) {
                        FTP ftpManager = null;
                        try {
                            int diskLength = AppConfig.diskNames.length;
                            ftpManager = new FTP();
                            ftpManager.openConnect();
                            // Tries each configured disk in order and stops at the first one whose
                            // FTP path exists; if none matches, message 13 is sent after the last
                            // disk is checked.
                            for (int i = 0; i < diskLength; i++) {
                                //使用服务器的磁盘加歌曲目录就可以了，不用使用全部路径
                                String mdistory = AppConfig.diskNames[i] + File.separator + mCurrentSong.getPath();
                                Logger.d(TAG,"mdistory ="+mdistory);
                                boolean isexist = ftpManager.isExsitFile(mdistory);
                                Logger.d(TAG,"isexist ="+isexist);

                                if(isexist){
                                    // Order within a hit: mark the song as downloading, close the
                                    // connection, start the task and store it under the song code,
                                    // save the song with its server path, update the counts, then
                                    // highlight the tapped item.
                                    SingsKtvApplication.getmInstance().addDownSong(mCurrentSong.getSongCode());
                                    ftpManager.closeConnect();
                                    DownCloudSongAsyncTask downTask = new DownCloudSongAsyncTask();
                                    downTask.execute(mdistory,mCurrentSong.getSongCode(),"",0,mCurrentSong.getPath());
                                    SingsKtvApplication.getmInstance().put(mCurrentSong.getSongCode(), downTask);
                                    mCurrentSong.setServerName(mdistory);
                                    SongDao.saveSong(mCurrentSong);
                                    SingsKtvApplication.getmInstance().notifyCountChange();
                                    final TextView mTextView = (TextView) objects[1];
                                    final RelativeLayout mRelativeLayout = (RelativeLayout) objects[2];
                                    changeUi(mTextView, mRelativeLayout);
                                    return;
                                }else{
                                    if(i==diskLength-1){
                                        ftpManager.closeConnect();
                                        sendHandlerMessage(13);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // On an FTP error the connection is closed, and message 14 is sent
                            // only while the fragment still has a handler.
                            Logger.e(TAG, "FTP listFiles() is error in the isExistServerFile() ");
                            e.printStackTrace();
                            if (ftpManager != null) {
                                try {
                                    ftpManager.closeConnect();
                                } catch (Exception closeError) {
                                    closeError.printStackTrace();
                                }
                            }
                            if(handler == null) return;
                            sendHandlerMessage(14);
                        }
                    }else {
                        sendHandlerMessage(16);
                    }
                    return;
                }
                // The local file is checked again just before it is queued; if it is gone, message
                // 17 is shown and nothing is queued.
                if(!isExistLocalFile(url)){
                    sendHandlerMessage(17);
                    return;
                }

                final boolean isExist = (boolean) objects[2];
                // Takes the exist value from the stored copy of the song, because the tapped
                // object may hold an older value.
                song = SongDao.getSongBySongBm(mCurrentSong.getSongCode());
                if(song != null){
                    Logger.w(TAG, "OLD EXIST =" + mCurrentSong.getExist() + "  NEW EXIST =" + song.getExist());
                    mCurrentSong.setExist(song.getExist());
                }
                final SelectedSong sc = contentPresenter.toRecord(mCurrentSong);
                // A song already in the play items is only marked as played, so the same code
                // never gets a second play item.
                if(SongDao.countPlayItemsBySongBm(mCurrentSong.getSongCode()) > 0){
                    SongDao.markSongPlayed(mCurrentSong.getSongCode());
                }else{
                    SongDao.savePlayItem(sc);
                }
                SingsKtvApplication.getmInstance().addChooseSong(sc);
                SingsKtvApplication.getmInstance().notifyCountChange();
                // A true flag sends the song to the top of the queue through onClickOtherLisener
                // with type 0.
                if (isExist) {
                    onClickOtherLisener(index, mCurrentSong.getSongCode(), 0);
                }
                if(SingsKtvApplication.getmInstance().mIsPublicPlaying && listener != null){
                    listener.playFirstSong();
                }
            }
        });
    }

    /**
     * Runs the highlight on the UI thread, and does nothing once the fragment has no activity.
     */
    private void changeUi(final TextView mTextView, final RelativeLayout mRelativeLayout) {
       if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                mRelativeLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
            }
        });
    }

    /**
     * Copies the handler to a local variable so a concurrent onDestroy cannot null it between the
     * check and the send.
     */
    private void sendHandlerMessage(int what) {
        Handler h = handler;
        if (h != null) h.sendMessage(h.obtainMessage(what));
    }

    private boolean isExistLocalFile(String path){
        File file = new File(path);
        if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * 设置成第一次布局，就是前一次布局
     */
    private void setFirstLayout() {
        Field field = null;
        try {
            field = ViewPager.class.getDeclaredField("mFirstLayout");
            field.setAccessible(true);
            field.set(mNewViewpager, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * objects[1] holds the song code and objects[2] the action type: 0 moves the song to the top,
     * 1 changes its collect state, 3 opens the singer's song list, and any other value is ignored.
     */
    @Override
    public void onClickOtherLisener(Object... objects) {
        final String ks = objects[1].toString();
        final int type = (int) objects[2];
        if (type == 0) {
            mExecutorService.execute(new Runnable() {
                @Override public void run() {
                    // Gives the song a play id one below the value from getPlayTime, then asks
                    // KtvHelper for "topSong" with the current language code.
                    long butt = SongDao.getPlayTime() - 1;
                    SongDao.updatePlayId(ks, butt);
                    KtvHelper.selectSong("topSong", ks, "" + KtvHelper.languageCode);
                }
            });
        } else if (type == 1) {
            // objects[3] is the new check state and objects[4] the song; removal also passes the
            // application's collectNumber.
            final Song chSong = (Song) objects[4];
            final boolean ischeck = (boolean) objects[3];

            COLLECT_WRITER.execute(new Runnable() {
                @Override public void run() {
                    if (ischeck) {
                        SongDao.addCollectSongIfAbsent(chSong);
                    } else {
                        String collectNumber = SingsKtvApplication.getmInstance().collectNumber;
                        SongDao.removeCollectSong(chSong.getSongCode(), collectNumber);
                    }
                }
            });
        } else if (type == 3) {
            Logger.d(TAG, "ks =" + ks);
            if (listener != null) {
                // The against type is objects[3] as text, or "0" when it is null;
                // mBackSingertoQuerySongs = 3 records where to go back to.
                String againstType = String.valueOf(0);
                if (objects[3] != null) againstType = objects[3].toString();
                SingerToSongsFragment singerToSong = new SingerToSongsFragment();
                singerToSong.setType(2, ks, againstType);
                listener.replaceFragment(singerToSong);
                SingsKtvApplication.getmInstance().mBackSingertoQuerySongs = 3;
            }
        }
    }


    /**
     * A fixed very large item count lets the pager keep scrolling forward, while the modulo by the
     * page count repeats the pages.
     */
    @Override
    public int getCount() {
        return 500000;
    }

    /**
     * Builds one page synchronously on the calling thread. Example: with 20 songs (4 pages),
     * position 6 maps to page 2 and reads 6 rows from offset 12. If the query fails, the page
     * shows an empty list.
     */
    @Override
    public RecyclerView getInstantiateItem(ViewGroup container, int position) {
        int totalPager = totalPage(totalCount);
        if(totalPager > 0)
        mRealPosition = position % totalPager;
        else
            mRealPosition = position ;
        int offset = mRealPosition * PAGENUMBER;
        List<Song> pageList = new ArrayList<Song>();

        try {
                    pageList = DbSqlManager.getSongDetailList(PAGENUMBER, offset, totalCount);
                    if (pageList != null) {
                        songList.clear();
                        songList.addAll(pageList);
                    }
        } catch (Exception e) {
            Logger.d(TAG, "select data is error in the getInstantiateItem");
        }


        pageAdapter = new SongsPageAdapter(getActivity(), pageList, this);

        recyclerView_songs = new RecyclerView(getActivity());
        // Two-column vertical grid, with the dimen ktv_songs_page_item_margin as spacing.
        recyclerView_songs.addItemDecoration(new SpaceItemSongDecoration(2, getActivity().getResources().getDimensionPixelOffset(R.dimen.ktv_songs_page_item_margin), true));
        recyclerView_songs.setLayoutManager(new ComGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView_songs.setAdapter(pageAdapter);

        // The page view is added to the container here as well as returned to the pager adapter.
        container.addView(recyclerView_songs);

        return recyclerView_songs;
    }

    /**
     * In search mode it loads the name-search page starting at start into songList and then sends
     * message 11 to refresh the counter.
     */
    private class LoadPageRunnable implements Runnable {
    	private int start = 0;
    	long oldtime;
        public LoadPageRunnable(int start) {
        	this.start = start;
        }
        
		@Override public void run() {
            List<Song> countList =  new ArrayList<Song>();
            oldtime=System.currentTimeMillis();
            if (!isSearch) {
                try {
                    List<NewSong> list = SingsKtvApplication.getmInstance().getSelectedDbManager().selector(NewSong.class).limit(PAGENUMBER).offset(start).findAll();
                    Logger.d(TAG,"start =" + start +"  listsd ="+list);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {
                List<Song> list = contentPresenter.searchByName(key, start, ispy);
                if (list != null) {                    
                    songList.clear();
                    songList.addAll(list);
                    handler.sendMessage(handler.obtainMessage(11));
                }
            }
            long newtime=System.currentTimeMillis()-oldtime;
            Logger.d(TAG,"newtime ="+newtime);
            }
    }

    /**
     * Drops the page's RecyclerView reference and any adapter stored for that position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        recyclerView_songs = null;
        if(mSongadapterMap.containsKey(position)){
            mSongadapterMap.remove(position);
        }
    }

    /**
     * Example: 13 songs give 3 pages, so the seek bar's maximum is 2, and index 2 shows "3" and
     * "/3"; with no songs the counter reads "0".
     */
    private void setPage(){
        int totalpage =totalPage(totalCount);
        songPageSeekBar.setMax(totalpage - 1);
        Logger.d(TAG, "totalpage =" + totalpage +"  currentpage =" + currentPage);
        txt_currentPage.setText((totalCount == 0 ? 0 : currentPage + 1) + "");
        txt_totalPage.setText("/" + totalpage);
    }

    /**
     * 获取总页数
     */
    private int totalPage(int totalCount){
        int quyu = totalCount % (PAGENUMBER);
        int pagenum = totalCount / (PAGENUMBER);
        if (quyu != 0) {
            pagenum += 1;
        }
        return pagenum;
    }

    /**
     * Message codes: 10 and 11 refresh the counter, 12 to 14 and 17 show the toast for their
     * string resource (17 centred), and 16 opens the QR code dialog.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            Toast toast = null;
            switch (msg.what) {
                case 10:
                case 11:
                    setPage();
                    break;
                case 12:
                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.ktv_download), Toast.LENGTH_LONG);
                    break;
                case 13:
                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.download_tip_nosong), Toast.LENGTH_LONG);
                    break;
                case 14:
                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.download_tip_noconnect), Toast.LENGTH_LONG);
                    break;
                case 16:
                    new QrCodeDialog(getActivity()).show();
                    break;
                case 17:
                    toast = Toast.makeText(getActivity(), getString(R.string.localsongnotexists), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
            }
            if (toast != null) {
                toast.show();
            }
        }
    };

    @Override
    public void notifyCurrentPage(int totlCount, int totlPager) {
        txt_currentPage.setText("" + totlCount);
        txt_totalPage.setText("/" + totlPager);
    }

    //获取联想词
    @Override
    public void notifyGetAlternative(int id) {
        Logger.d(TAG, "songlist =" + songList);
        if (songList != null) {
            List list = contentPresenter.distinctCandidates(songList, id);
            Logger.d(TAG, "wnnwordlist ="+list);
            if(boardView != null && list != null)
            boardView.nextSelectedAlternative(list);
        }
    }

    /**
     * Redraws the latest page adapter on "com.page.into.ACTION", which onClickListener also
     * broadcasts when a song cannot be found.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(pageAdapter!=null){
                pageAdapter.notifyDataSetChanged();
            }
        }
    };

}
