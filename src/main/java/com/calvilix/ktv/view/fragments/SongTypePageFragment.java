/*
 * Shows the songs of one category, or of a search, as an endlessly swipeable pager whose pages are
 * four-column grids of eight songs, and handles taps on those songs. ComViewpagerAdapter calls
 * back getCount, getInstantiateItem and destroyItem here; each virtual position is folded onto a
 * real page by modulo the page count, and that page's songs are read through SongListLoader at
 * offset page times PAGENUMBER. totalCount, set by setType or searchResult, drives every page
 * count. currentPage is shared by the buttons, seek bar, swipe handler and pager listener, and the
 * handler redraws the page labels from it. A tapped song is queued for play when its file is on
 * disk; otherwise it is looked up on FTP and a download is started.
 */
package com.calvilix.ktv.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.ComGridLayoutManager;
import com.calvilix.ktv.defaultview.MyRecyclerView;
import com.calvilix.ktv.defaultview.NoPreloadViewPager;
import com.calvilix.ktv.model.CollectAction;
import com.calvilix.ktv.model.SelectSong;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongListLoader;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PicturePagerHelper;
import com.calvilix.ktv.view.adapter.ComViewpagerAdapter;
import com.calvilix.ktv.view.adapter.SingerSpaceItemDecoration;
import com.calvilix.ktv.view.adapter.SongTypePageAdapter;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.calvilix.ktv.view.impl.IReceiverDataChange;
import com.calvilix.ktv.view.impl.ISingerPageable;
import com.calvilix.ktv.view.manager.DownCloudSongAsyncTask;
import com.calvilix.ktv.view.manager.FTP;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.parse.json.JsonManager;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import org.xutils.ex.DbException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换歌曲类型界面
 */
public class SongTypePageFragment extends BaseFragment implements IOnclickCallback, ISingerPageable, MyRecyclerView.TouchListener, ComViewpagerAdapter.IViewpagerCallback {

    private static final int STARTLOADINGPOSITION = 0x5f;

    private static final String TAG = SingerPageFragment.class.getSimpleName();

    private Button btn_back = null;

    /**
     * Page adapters keyed by the pager's virtual position: added in getInstantiateItem and removed
     * in destroyItem.
     */
    private Map<Integer, SongTypePageAdapter> mSingPageAdapter = null;

    private NoPreloadViewPager mSingerListViewPager = null;

    //下一页
    private ImageButton btn_next = null;
    //上一页
    private ImageButton btn_pre = null;

    /**
     * The current page is shown one-based; the total is shown after a slash.
     */
    private TextView txt_currentpage = null;
    private TextView txt_totalpage = null;

    /**
     * Both hold the page built most recently by getInstantiateItem, which is not always the page
     * on screen; onClickOtherLisener refreshes this adapter.
     */
    private RecyclerView recyclerView = null;
    private SongTypePageAdapter pageAdapter = null;
    //查询到的数据
    private List<Song> singerList = null;

    /**
     * Loads one page of songs, by category or by search key, starting at a given offset.
     */
    private SongListLoader songTypePagePresenter = null;

    private SingerPageHandler handler = null;

    /**
     * Set through setFragmentListener and null until then, so most uses check it first.
     */
    private IFragmentListener listener = null;

    private GridLayoutManager layoutManager = null;

    /**
     * Songs per page. With the four-span grid a page has two rows. It is also the offset
     * multiplier, e.g. page 3 starts at song 24.
     */
    public static final int PAGENUMBER = 8;

    /**
     * Progress is the zero-based page, so setPagenumber and searchResult keep its max at
     * totalPage() - 1.
     */
    private SeekBar songPageSeekBar = null;

    /**
     * Raised by searchResult around its setCurrentItem(0), so the onPageSelected that follows is
     * ignored once instead of recomputing currentPage.
     */
    private boolean isLoading = false;

    //搜索的歌曲记录总数
    private int totalCount = 0;

    /**
     * X of the last ACTION_DOWN, compared with the ACTION_UP position to detect a horizontal
     * swipe.
     */
    private float downX =0;

    /**
     * Category index from setType; used for loading only while isSearch is false.
     */
    private int type = 0;

    /**
     * Zero-based real page, always wrapped into 0..totalPage()-1 by the navigation code.
     */
    private int currentPage = 0;

    private boolean ispy = false;

    /**
     * Chooses loadSongs(key, ..., ispy) over loadSongsByCategory(type, ...) wherever a page is
     * loaded.
     */
    private boolean isSearch = false;

    private String key;

    /**
     * Set when a song is queued while the pending play list is empty, so the first song is started
     * once and the flag is then cleared.
     */
    private boolean isDbnoSong = false;

    //数据广播
    private IReceiverDataChange dataChange = new IReceiverDataChange() {
        @Override
        public void onFailed() {

        }

        // The length argument selects the case. 144 parses a CollectAction and passes its act
        // value as arg1 of message 144. 114 parses a SelectSong, starts the first song if the play
        // list had been empty, then posts message 114.
        @Override
        public void onSuccess(int length, int action, String data) {
            switch (length) {
                case 144:
                    //下载到收藏歌曲表里
                    CollectAction collectAction = (CollectAction) new JsonManager().jsonToObject(data, CollectAction.class);
                    handler.sendMessage(handler.obtainMessage(144, collectAction.getAct(), 0));
                    break;

                case 114:
                    //添加到歌单
                    SelectSong selectSong = (SelectSong) new JsonManager().jsonToObject(data, SelectSong.class);
                    if (isDbnoSong){
                        listener.playFirstSong();
                        isDbnoSong = false;
                    }
                    handler.sendMessage(handler.obtainMessage(114));
                    break;
            }
        }
    };

    /**
     * Runs on the Looper of the thread that creates it in init. Worker threads post message 0 so
     * the TextViews are only touched on that thread; only message 0 is acted on.
     */
    private class SingerPageHandler extends Handler {

        private WeakReference<Context> weakReference = null;

        public SingerPageHandler(Context context) {
            this.weakReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity context = (Activity) weakReference.get();
            switch (msg.what) {

                case 0:
                    //设置页码
                    int totalpage = totalPage();
                    Logger.info(TAG, "ksksksk" + totalpage + "  currentpage =" + currentPage);
                    // One-based display, e.g. currentPage 0 is shown as 1.
                    txt_currentpage.setText(""+(currentPage+1));
                    txt_totalpage.setText("/"+totalpage);
                    break;
            }
        }
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false; the returned view is left for the caller to attach.
        return inflater.inflate(R.layout.layout_singer_recyclerview, container, false);
    }

    private NoPreloadViewPager.PageChangeListener changeListener = new NoPreloadViewPager.PageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffetPixels) {
        }
        // Folds the virtual position onto a real page, e.g. position 12 with 5 pages gives page 2,
        // then moves the seek bar and posts a label redraw. With zero pages currentPage keeps its
        // value. While isLoading is set, the event is swallowed and the flag is cleared instead.
        @Override
        public void onPageSelected(int position) {
            Logger.info(TAG, "onPageSelected " +"="+position+"  total ="+totalPage());

            if (!isLoading){

                int pageCount = totalPage();
                if (pageCount > 0){
                    currentPage = position % pageCount;
                }

                songPageSeekBar.setProgress(currentPage);
                handler.sendMessage(handler.obtainMessage(0));
            }else {
                isLoading = false;
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Creates the handler, list and adapter map, binds the views and builds the loader.
     * setPagenumber reads totalCount as it stands at this moment, so a later setType call does not
     * refresh the labels or the seek bar range.
     */
    @Override
    protected void init(View view) {
        handler = new SingerPageHandler(getActivity());
        singerList = new ArrayList<Song>();
        mSingPageAdapter = new HashMap<Integer, SongTypePageAdapter>();


        songPageSeekBar = (SeekBar) view.findViewById(R.id.singerpage_seekbar);
        mSingerListViewPager = (NoPreloadViewPager) view.findViewById(R.id.singerviewpager);
        btn_back = (Button) view.findViewById(R.id.singer_reback);
        btn_next = (ImageButton) view.findViewById(R.id.singer_page_next);
        btn_pre = (ImageButton) view.findViewById(R.id.singer_page_previous);
        txt_currentpage = (TextView) view.findViewById(R.id.txt_page_current_number);
        txt_totalpage = (TextView) view.findViewById(R.id.txt_page_total_number);

        songTypePagePresenter = new SongListLoader(SongTypePageFragment.this);

        Logger.info(TAG,"singcount ="+totalCount);
        setPagenumber();
    }




    private void setFirstLayout() {
        try {
            // Reflection on ViewPager's mFirstLayout field. Lookup or access failures are only printed.
            Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
            mFirstLayout.setAccessible(true);
            mFirstLayout.set(mSingerListViewPager, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * 封装成PageTransformer
     */
    public ViewPager.PageTransformer getPageTransformer() {
        // Scales each page by its distance from the centre. Position 0 is full size, ±1 is 0.9
        // wide and 0.8 tall, e.g. 0.5 gives 0.95 by 0.9. Farther pages stay at 0.9 by 0.8.
        return new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position >= -1 && position <= 0) {
                    page.setScaleX(1 + position*0.1f);
                    page.setScaleY(1 + position*0.2f);
                } else if (position > 0 && position <= 1) {
                    page.setScaleX(1 - position*0.1f);
                    page.setScaleY(1 - position*0.2f);
                } else {
                    page.setScaleX(0.9f);
                    page.setScaleY(0.8f);
                }
            }
        };
    }

    /**
     * A very large virtual count lets the pager swipe on in both directions; getInstantiateItem
     * wraps each position back onto a real page.
     */
    @Override
    public int getCount() {
        return 1000000;
    }

    private int mRealPosition;
    /**
     * Builds a page on demand. The real page is the position modulo the page count, e.g. position
     * 9 with 4 pages gives page 1 and loads songs from offset 8; with no pages the raw position is
     * used. Songs are loaded on the calling thread, and a null or empty result yields an empty
     * grid. The new adapter is stored under the virtual position and also replaces pageAdapter and
     * recyclerView.
     */
    @Override
    public RecyclerView getInstantiateItem(ViewGroup container, int position) {
        int pageCount = totalPage();
        if (pageCount > 0){
           mRealPosition = position % pageCount;
        }else {
           mRealPosition = position;
        }

        List<Song> singleList = new ArrayList<Song>();
        List<Song> songs;
        if (!isSearch){
            songs = songTypePagePresenter.loadSongsByCategory(type,mRealPosition * PAGENUMBER);
        }else {
            songs = songTypePagePresenter.loadSongs(key,mRealPosition * PAGENUMBER,ispy);
        }

        if (songs != null && songs.size() > 0){
            singleList.clear();
            singleList.addAll(songs);
        }
        pageAdapter = new SongTypePageAdapter(getActivity(), singleList, this);
        mSingPageAdapter.put(position, pageAdapter);
        recyclerView = new RecyclerView(getActivity());
        int spanCount = 4;

        // The same spacing dimension sets the gaps of the four-column grid; the true flag is
        // passed to SingerSpaceItemDecoration as given.
        final int spacing = getActivity().getResources().getDimensionPixelOffset(R.dimen.ktv_singer_page_item_margin_left);
        recyclerView.addItemDecoration(new SingerSpaceItemDecoration(spanCount,
                spacing, true));
        recyclerView.setLayoutManager(new ComGridLayoutManager(getActivity(),spanCount,GridLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(pageAdapter);
        // The page view is attached to the pager container here, before it is returned to the
        // adapter.
        container.addView(recyclerView);
        return recyclerView;
    }



    /**
     * 设置页码
     */
    private void setPagenumber() {

        // The seek bar range is 0..totalpage-1, so progress equals the zero-based page. With
        // totalCount 0 the labels read 1/0.
        int totalpage = totalPage();

        txt_currentpage.setText(""+(currentPage+1));
        txt_totalpage.setText("/"+totalpage);
        songPageSeekBar.setMax(totalpage - 1);
    }

    /**
     * 设置页数
     */
    private int totalPage() {
        // Ceiling division, e.g. 17 songs give 2 remainder 1, so 3 pages; 16 songs give 2 pages; 0
        // songs give 0 pages.
        int totalpageremi = totalCount % PAGENUMBER;
        int totalpagenumber = totalCount / PAGENUMBER;
        if (totalpageremi != 0) {
            totalpagenumber += 1;
        }
        return totalpagenumber;
    }

    @Override
    protected void setListener() {
        // Returns to MainFragment only when a listener is set, but clears the application's singer
        // info in every case.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.replaceFragment(new MainFragment());
                }
                SingsKtvApplication.getmInstance().singerInfoclear();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Wraps from the last page to the first, e.g. with 3 pages 2 becomes 3 and then 0.
              // The pager is sent to the virtual item equal to the real page, so onPageSelected
              // works out the same currentPage.
              currentPage+=1;
                int totalpage = totalPage();
                if (currentPage == totalpage){
                    currentPage = 0;
                }
                songPageSeekBar.setProgress(currentPage);
                mSingerListViewPager.setCurrentItem(currentPage,false);
            }
        });

        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps below zero to the last page, e.g. with 3 pages 0 becomes -1 and then 2.
                currentPage-=1;
                if (currentPage < 0){
                    currentPage = totalPage()-1;
                }
                songPageSeekBar.setProgress(currentPage);
                mSingerListViewPager.setCurrentItem(currentPage,false);
            }
        });

        // onProgressChanged updates currentPage on every change, including setProgress calls made
        // in code. The pager moves only when a drag ends, in onStopTrackingTouch.
        songPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.info(TAG, "pageprogress =" + progress);
                currentPage = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                mSingerListViewPager.setCurrentItem(currentPage, false);
            }
        });
    }

    @Override
    protected void other() {
        // The adapter receives this fragment as its callback, so page counts and page views come
        // from getCount and getInstantiateItem.
        mSingerListViewPager.setOnPageChangeListener(changeListener);
        ComViewpagerAdapter comViewpagerAdapter = new ComViewpagerAdapter(getActivity(),SongTypePageFragment.this);
        mSingerListViewPager.setAdapter(comViewpagerAdapter);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only forgets the adapter stored for that virtual position.
        mSingPageAdapter.remove(position);
    }

    /**
     * obj[0] is the tapped Song; obj[1] and obj[2] are its progress TextView and item layout, used
     * only on the download path. If the song file is absent locally, the song is looked up on FTP
     * and downloaded. If it is present, the song is queued, or marked when it is already in the
     * play list.
     */
    @Override
    public void onClickListener(int p, Object... obj) {
        final Song song = (Song) obj[0];
        Integer.parseInt(song.getCloud());
        if (!isExistLocalFile(PicturePagerHelper.getSongPath(song.getSongCode(), song.getFileName()))){
            // This shared-preference counter is increased by one and saved on every tap whose file
            // is missing, before the database check below can end the click.
            int songdown =(int) Common.getShare(getActivity(), 1, "songnumber", "songnumkey");
            Logger.info(TAG,"songdownnumber ="+songdown);
            if (songdown ==0){
                songdown = 29900040;
            }
            Common.saveShare(getActivity(), 1, "songnumber", "songnumkey",songdown+1);

            try {
                // A row with this song code in the selected database's Song table ends the click
                // and posts message 12. A DbException is only printed, and the FTP search then
                // goes ahead.
                long count = SingsKtvApplication.getmInstance().getSelectedDbManager().selector(Song.class)
                        .where("SONGBM", "=", song.getSongCode()).count();
                if (count>0){
                    Logger.info(TAG,"this song is download");
                    handler.sendMessage(handler.obtainMessage(12));
                    return;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            // The FTP lookup runs on a worker thread because it is network I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FTP ftp = null;
                    try {
                        int israrsy = AppConfig.diskNames.length;
                        ftp = new FTP();
                        ftp.openConnect();
                        // Disks are tried in AppConfig.diskNames order, and the first one holding
                        // the file is used. Its connection is closed and ftp is nulled before the
                        // download starts, so the finally block does not close it again.
                        for (int i = 0; i < israrsy; i++) {
                            String mdistory = AppConfig.diskNames[i] + File.separator + song.getFileName();
                            Logger.info(TAG, "mdistory =" + mdistory);
                            boolean isexist = ftp.isExsitFile(mdistory);
                            Logger.info(TAG, "isexist =" + isexist);
                            if (isexist) {
                                ftp.closeConnect();
                                ftp = null;

                                DownCloudSongAsyncTask downCloudSongAsyncTask = new DownCloudSongAsyncTask();
                                downCloudSongAsyncTask.execute(mdistory, song.getSongCode());
                                // The running task is registered with the application under the
                                // song code. The song is then saved and count listeners are
                                // notified.
                                SingsKtvApplication.getmInstance().put(song.getSongCode(), downCloudSongAsyncTask);
                                SongDao.saveSong(song);

                                SingsKtvApplication.getmInstance().notifyCountChange();

                                TextView songprogress = (TextView) obj[1];
                                RelativeLayout relativeLayout = (RelativeLayout) obj[2];
                                // Called from the worker thread; changeUi posts the view changes
                                // to the UI thread.
                                changeUi(songprogress, relativeLayout);
                                return;
                            } else {
                                // When the last disk also lacks the file, the connection is closed
                                // here. The finally block covers an IOException thrown with the
                                // connection still open.
                                if (i == israrsy - 1) {
                                    ftp.closeConnect();
                                    ftp = null;
                                }
                            }
                        }
                    } catch (IOException e) {
                        Logger.error(TAG, "FTP listFiles() is error in the isExistServerFile() ");
                        e.printStackTrace();
                    } finally {
                        if (ftp != null) {
                            try {
                                ftp.closeConnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }else {
            // An empty pending list sets isDbnoSong, so the first song is started once the item
            // is saved.
            List<SelectedSong> noPlaySongs = SongDao.getPlayListByState(0);
            Logger.info(TAG,"song data is "+noPlaySongs);
            if (noPlaySongs == null || noPlaySongs.size() < 1){
                isDbnoSong = true;
            }
            //判断待播列表是否存在歌曲，有则更新数据库已唱状态
            if (SongDao.countPlayItemsBySongBm(song.getSongCode()) > 0) {
                SongDao.markSongPlayed(song.getSongCode());
            } else {
                // Builds a new play-list entry only when none exists yet for this song code, so
                // repeat taps mark the existing entry instead.
                SelectedSong playItem = songTypePagePresenter.buildPlayItem(song);
                Logger.info(TAG,playItem.toString());
                SongDao.savePlayItem(playItem);
            }
            SingsKtvApplication.getmInstance().setCheckSongsList(0);
            SingsKtvApplication.getmInstance().notifyCountChange();
            // Starts playback only if the list was empty before this song was added and a listener
            // is set. The flag is then cleared so the next tap does not restart playback.
            if (isDbnoSong && listener != null){
                listener.playFirstSong();
                isDbnoSong = false;
            }
        }
    }

    @Override
    public void onClickOtherLisener(Object... obj) {
        // obj[1] is the song code and obj[2] must be an Integer. Only the value 0 moves the song
        // to the top of the play list. Afterwards only the eight positions of the most recently
        // built page adapter are redrawn, one full page.
        String songbm = obj[1].toString();
        boolean isUT = (Integer) obj[2] == 0;
        if (isUT){
            SongDao.printPlayList();
            //置顶歌曲
            //先重置播放顺序
            SongDao.resetFirstPlayId();
            //更新指定歌曲的播放顺序
            SongDao.updatePlayId(songbm,0L);
            //重新排序剩余歌曲
            SongDao.reorderPlayList();
            SingsKtvApplication.getmInstance().setCheckSongsList(0);
            pageAdapter.notifyItemRangeChanged(0,8);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued handler messages so no label redraw runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void notifyGetAlternative(int p) {
    }

    @Override
    public void notifyCurrentPage(int currentpage, int totalpage) {
        Logger.info(TAG, "currentPage =" + currentpage+" totalpage ="+totalpage);
        // Shows the number exactly as given, unlike the handler, which adds one to currentPage.
        txt_currentpage.setText(currentpage+"");
        txt_totalpage.setText("/"+totalpage);
    }

    @Override
    public void onInterceptTouchEvent(MotionEvent event) {
        // A swipe is a horizontal move of more than 50 pixels between down and up. The page index,
        // seek bar and song list change here, while the pager is not moved.
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                Logger.info(TAG,"ACTION_DOWN");
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.info(TAG,"ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Logger.info(TAG,"ACTION_UP");

                // Positive means the finger moved left, e.g. down at 400 and up at 300 gives 100,
                // which goes to the next page.
                float v = downX - event.getX();

                Thread thread;
                if (v >50){
                    // On a left swipe the page index is advanced on the touch thread before the
                    // worker starts.
                    currentPage+=1;
                    int totalpage = totalPage();
                    if (currentPage == totalpage){
                        currentPage = 0;
                    }
                    songPageSeekBar.setProgress(currentPage);
                    // The worker loads the page captured here. The backward branch instead reads
                    // currentPage when its worker runs.
                    final int page = currentPage;
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<Song> songs;
                            if (!isSearch){
                                songs = songTypePagePresenter.loadSongsByCategory(type, page * PAGENUMBER);
                            }else {
                                songs = songTypePagePresenter.loadSongs(key,page * PAGENUMBER,ispy);
                            }
                            // An empty or null result leaves singerList and the labels unchanged.
                            if (songs != null && songs.size() >0){
                                singerList.clear();
                                singerList.addAll(songs);
                                handler.sendMessage(handler.obtainMessage(0));
                            }
                        }
                    });
                }else if(v<-50){

                    currentPage-=1;
                    if (currentPage < 0){
                        currentPage = totalPage()-1;
                    }
                    songPageSeekBar.setProgress(currentPage);

                     thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<Song> songs;
                            if (!isSearch){
                                // Reads the currentPage field at the time the worker runs.
                                songs = songTypePagePresenter.loadSongsByCategory(type, currentPage * PAGENUMBER);
                            }else {
                                songs = songTypePagePresenter.loadSongs(key,currentPage * PAGENUMBER,ispy);
                            }
                            if (songs != null && songs.size() >0){
                                singerList.clear();
                                singerList.addAll(songs);
                                handler.sendMessage(handler.obtainMessage(0));
                            }
                        }
                    });
                }else {
                    // A move within 50 pixels either way starts no thread.
                    return;
                }
                thread.start();
                break;
        }
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * 设置歌曲种类
     */
    public void setType(int type,String keyword,boolean isPingyin,boolean isSearch) {
        // Stores the mode and sets totalCount through SongDao. In category mode, types 0 to 7 each
        // pass a fixed pair of arguments to countSongsByTypeAndLang. In search mode the count
        // comes from countSongsBySearch with the keyword and pinyin flag.
        Logger.info(TAG,"setType="+type);
        this.type = type;
        this.key = keyword;
        this.ispy = isPingyin;
        this.isSearch = isSearch;

        long countSongsByTypeAndLang = 0;
        if (!isSearch){
            switch (type) {
                case 0:
                    countSongsByTypeAndLang = SongDao.countSongsByTypeAndLang("4", "4");
                    break;
                case 1:
                    countSongsByTypeAndLang = SongDao.countSongsByTypeAndLang("7", "7");
                    break;
                case 2:countSongsByTypeAndLang = SongDao.countSongsByTypeAndLang("10", "10");
                    break;
                case 3:countSongsByTypeAndLang = SongDao.countSongsByTypeAndLang("6", "6");
                    break;
                case 4:countSongsByTypeAndLang = SongDao.countSongsByTypeAndLang("14", "");
                    break;
                case 5:countSongsByTypeAndLang = SongDao.countSongsByTypeAndLang("2", "");
                    break;
                case 6:countSongsByTypeAndLang = SongDao.countSongsByTypeAndLang("12", "");
                    break;
                case 7:countSongsByTypeAndLang = SongDao.countSongsByTypeAndLang("11", "");
                    break;
                default:
                    // Any other type sets 1000 and returns early, so the assignment at the end
                    // does not overwrite it.
                    this.totalCount = 1000;
                    return;
            }
        }else {
            countSongsByTypeAndLang = SongDao.countSongsBySearch(keyword,isPingyin);//搜索结果
        }


        this.totalCount = (int) countSongsByTypeAndLang;
    }

    /**
     * 判断本地是否存在该歌曲文件
     */
    private boolean isExistLocalFile(String localPath){

        // Only existence is checked, so a directory at that path also counts as present.
        File file = new File(localPath);
        if (file.exists()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 加载当前页的歌曲数据
     */
    private void loadSingerInfo() {
        // Loads the currentPage's songs into singerList on a worker thread and posts a label
        // redraw. An empty or null result leaves everything unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Song> songs;
                if (!isSearch){
                    songs  = songTypePagePresenter.loadSongsByCategory(type, currentPage * PAGENUMBER);
                }else {
                    songs = songTypePagePresenter.loadSongs(key, currentPage * PAGENUMBER, ispy);
                }
                if (songs == null || songs.size() <= 0) return;
                singerList.clear();
                singerList.addAll(songs);
                handler.sendMessage(handler.obtainMessage(0));
            }
        }).start();
    }


    /**
     * Resets to page 0 while isLoading is set, so the pager's resulting page-selected event does
     * not overwrite currentPage. A null list with an empty key returns to category 0, with its
     * count from countSongsByTypeAndLang using empty arguments. Otherwise the given songs are
     * shown, the count comes from countSongsBySearch, and key and ispy are kept for later page
     * loads.
     */
    public void searchResult(List<Song> songs, String key, boolean ispy) {
        isLoading = true;
        if (songs == null && "".equals(key)){
            this.totalCount = (int) SongDao.countSongsByTypeAndLang("", "");
            songPageSeekBar.setMax(totalPage()-1);
            songPageSeekBar.setProgress(0);
            mSingerListViewPager.setCurrentItem(0,false);

            // Loaded on the calling thread, unlike the swipe and loadSingerInfo loads.
            List<Song> songs1 = songTypePagePresenter.loadSongsByCategory(0, 0);
            singerList.clear();
            singerList.addAll(songs1);
            currentPage =0;
            isSearch = false;
            // Removing queued label redraws first leaves exactly one redraw pending, and it reads
            // the reset currentPage.
            handler.removeMessages(0);
            handler.sendMessage(handler.obtainMessage(0));
        }else {
            this.totalCount = (int) SongDao.countSongsBySearch(key, ispy);
            songPageSeekBar.setMax(totalPage()-1);
            songPageSeekBar.setProgress(0);
            mSingerListViewPager.setCurrentItem(0,false);
            btn_next.setEnabled(true);
            btn_pre.setEnabled(true);
            this.key = key;
            this.ispy = ispy;
            singerList.clear();
            singerList.addAll(songs);
            currentPage =0;
            handler.removeMessages(0);
            handler.sendMessage(handler.obtainMessage(0));
            // Set after the redraw is posted; this does not matter, because the handler reads only
            // currentPage and totalCount.
            isSearch = true;
        }
        isLoading = false;
    }

    private void changeUi(final TextView songprogress, final RelativeLayout relativeLayout) {
        // Called from the FTP worker; a fragment no longer attached to an activity skips the UI
        // change.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the progress label with the downloading text and switches the item to its
                // selected background.
                songprogress.setVisibility(View.VISIBLE);
                relativeLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
                songprogress.setText("下载中");
            }
        });
    }
}
