/*
 * Shows a song catalogue as a swipeable pager of two-column grids, six songs per page, with page
 * arrows, a seek bar and page labels that all share currentPage. count() asks DbSqlManager for the
 * total number of songs, caps it at 1000, and posts message 11 so the labels refresh. The pager
 * reports an almost endless item count, and getInstantiateItem folds each position onto a real
 * page and loads that page's songs. Tapping a song is handled on a worker thread: it queues a
 * local file, or it checks the server permission and starts an FTP download. Results come back as
 * handler messages that show a toast or a dialog.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.ComGridLayoutManager;
import com.calvilix.ktv.defaultview.NoPreloadViewPager;
import com.calvilix.ktv.defaultview.dialog.QrCodeDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.HotSong;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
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
import com.calvilix.ktv.view.impl.ISingerPageable;
import com.calvilix.ktv.view.manager.DownCloudSongAsyncTask;
import com.calvilix.ktv.view.manager.FTP;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.googlecode.brinerel.legacy.WnnWord;
import com.tw.chan.ktv.R;

import org.xutils.ex.DbException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotSongsContentFragment extends BaseFragment implements ISingerPageable,IOnclickCallback, ComViewpagerAdapter.IViewpagerCallback {
    private static final String TAG = HotSongsContentFragment.class.getSimpleName();

    /**
     * Page size. totalPage uses it to count pages, and getInstantiateItem uses it as the row count
     * and the offset step, so page 3 starts at 6*3 = 18.
     */
    public static final int PAGENUMBER=6;
    private RecyclerView recyclerView_songs = null;
    private NoPreloadViewPager mHotSongViewPager = null;
    private ImageButton image_pre = null, image_next = null;
    private TextView txt_currentPage = null, txt_totalPage = null;
    private List<Song> songList = null;

    private SongsPageAdapter pageAdapter = null;
    private SongCatalog contentPresenter = null;
    private IFragmentListener listener = null;
    private int type=0;
    /**
     * totalCount is 1000 until count() replaces it with a value of at most 1000. currentPage is a
     * zero-based page index written by the pager, the seek bar and both arrow buttons.
     */
    private int totalCount=1000,currentPage=0;
    private String singername="";
    private boolean ispy=true;
    private SeekBar songPageSeekBar=null;
    private SoftKeyBoardView boardView;
    private boolean isSearch=false;
    private int  mZs=0;
    /**
     * Created in init. The song click work runs on it so that database, file and FTP calls stay
     * off the UI thread.
     */
    private ExecutorService mExecutorService;
    /**
     * A static single thread shared by every instance, so collect add and remove writes run one at
     * a time in the order they were submitted; a quick check then uncheck is applied in that
     * order.
     */
    private static final ExecutorService COLLECT_WRITER = Executors.newSingleThreadExecutor();
    private String key;
    private CheckBox mAbcBox ;
    private int mRealPosition;
    /**
     * Called from a worker thread after a download has started, so the change is posted to the UI
     * thread. It does nothing once the fragment is detached and getActivity() is null.
     */
    private void changeUi(final TextView button, final RelativeLayout relativeLayout){
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relativeLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
            }
        });
    }


    /**
     * Picks the Search arguments from isSearch, mZs, ispy and key, all set by setType. On any
     * exception the stack trace is printed and totalCount keeps its previous value. It runs
     * synchronously on the caller's thread.
     */
    private void count(){
        try {
            int count=0;
            if(isSearch) {
                // A negative mZs searches by key with mode 10 when ispy is set, otherwise with
                // mode 2; the last argument stays empty.
                if (mZs < 0) {
                    if (ispy) {
                        count = DbSqlManager.Search(key, 10, "" ,0, "");
                    } else {
                        count = DbSqlManager.Search(key, 2, "" ,0, "");
                    }
                } else if (mZs != 0) {
                    // A positive mZs is passed as text in the last argument; zero passes an empty
                    // string.
                    count = DbSqlManager.Search("", 6, ""  ,0, String.valueOf(mZs));
                } else {
                    count = DbSqlManager.Search("", 6, ""  ,0,  "");
                }
            }else {
                count = DbSqlManager.Search("",6,"",0, "");
            }
            // Caps the result, so 37 stays 37 (7 pages) and 2400 becomes 1000 (167 pages).
            if(count<1000){
                totalCount=count;
            }else{
                totalCount=1000;
            }
            handler.sendMessage(this.handler.obtainMessage(11));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Must run before setListener and other, because both use these fields. The A-B-C box starts
     * from the application-wide isAbcd flag.
     */
    private void findviewByid(View view){
        songPageSeekBar=(SeekBar)view.findViewById(R.id.songpage_seekbar);
        this.mHotSongViewPager=(NoPreloadViewPager)view.findViewById(R.id.songviewpager);
        this.txt_currentPage=(TextView)view.findViewById(R.id.txt_songs_page_current_number);
        this.txt_totalPage=(TextView)view.findViewById(R.id.txt_songs_page_total_number);
        this.image_next=(ImageButton)view.findViewById(R.id.songs_page_next);
        this.image_pre=(ImageButton)view.findViewById(R.id.songs_page_previous);
        this.mAbcBox=(CheckBox)view.findViewById(R.id.songs_abcd);
        boolean isAbcd = SingsKtvApplication.getmInstance().isAbcd;
        mAbcBox.setChecked(isAbcd);

    }
    /** 判断本地文件是否存在
     * @param url 本地文件地址
     * @return  是否存在
     */
    private boolean isExistLocalFile(String url){
        // Returns true for any existing path, whether it is a file or a directory.
        File file=new File(url);
        if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * Forces ViewPager's private mFirstLayout flag to true through reflection. If the field is
     * missing or access is refused, only the stack trace is printed.
     */
    private void setFirstLayout() {
        try {
            Field field = ViewPager.class.getDeclaredField("mFirstLayout");
            field.setAccessible(true);
            field.set(mHotSongViewPager, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each HotSong into a new Song, with songBm becoming the song code and lang the
     * language. The new list is built first and then replaces the contents of list. A null data
     * leaves list untouched; an empty data clears it.
     */
    private void setList(List<HotSong> data,List<Song> list){
        if(data==null){
            return;
        }
        List<Song> songs=new ArrayList<>();
        for (HotSong hotSong : data) {
            Song song = new Song();
            song.setSongCode(hotSong.getSongBm());
            song.setSongName(hotSong.getSongName());
            song.setCloud(hotSong.getCloud());
            song.setSinger(hotSong.getSinger());
            song.setSongType(hotSong.getSongType());
            song.setCloudDown(hotSong.getCloudDown());
            song.setFileName(hotSong.getFileName());
            song.setLanguage(hotSong.getLang());
            songs.add(song);
        }
        list.clear();
        list.addAll(songs);
    }
    /** 设置当前页码和总页码
     */
    private void setPage(){
        // The seek bar maximum is pages - 1, so its progress matches the zero-based currentPage.
        // With 1000 songs there are 167 pages: the maximum is 166, and page 0 shows "1" and
        // "/167". A totalCount of 0 shows "0".
        int totalPage = totalPage(totalCount);
        songPageSeekBar.setMax(totalPage-1);
        Logger.debug(TAG,"totalpage ="+totalPage+"  currentpage ="+currentPage);
        this.txt_currentPage.setText((""+((totalCount!=0)?(currentPage+1):0)));
        this.txt_totalPage.setText(("/" + totalPage));
    }

    /**
     * 计算总页数
     */
    private int totalPage(int TotalCount){
        // Ceiling division: 13 songs gives 13/6 = 2 plus one for the remainder of 1, so 3 pages;
        // 12 songs gives exactly 2.
        int pageNum = TotalCount % PAGENUMBER;
        int totalIpag = TotalCount / PAGENUMBER;
        if(pageNum!=0)totalIpag +=1;
        return totalIpag ;
    }

    /**
     * 滑动监听
     */
    private NoPreloadViewPager.OnPageChangeListener changeListener = new NoPreloadViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Logger.debug(TAG,"onPageSelected ="+position);
            // Maps the endless pager position to a real page, so position 170 with 167 pages
            // becomes page 3. With no pages the raw position is kept. The seek bar and labels are
            // then brought in line.
            int i = totalPage(totalCount);
            if (i > 0) {
                currentPage = position % i;
            } else{
                currentPage = position;
            }
            songPageSeekBar.setProgress(currentPage);
            handler.sendMessage(handler.obtainMessage(11));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Message codes, by where they are sent: 16 for a failed server permission check, 10 and 11
     * for a page label refresh, 12 for a song already in the selected database, 13 for a file
     * found on no disk, 14 for an FTP error and 17 for a missing local file.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    QrCodeDialog codeDialog = new QrCodeDialog(getActivity());
                    codeDialog.show();
                    break;
                case 10:
                case 11:
                    setPage();
                    break;
                case 12:
                    Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ktv_download), Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 14:
                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.download_tip_noconnect), Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 13:
                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.download_tip_nosong), Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 17:
                    toast= Toast.makeText(getActivity(),getString(R.string.localsongnotexists),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    break;
            }
        }
    };

    /**
     * count() reads these values, and only init calls count(). Values set after init therefore do
     * not change totalCount.
     */
    public void setType(int type,boolean issearch,String key,boolean ispy,int mzn) {
        this.type = type;
        this.isSearch=issearch;
        this.mZs=mzn;
        this.key=key;
        this.ispy=ispy;
    }

    /**
     * Redraws the latest page adapter whenever "com.page.into.ACTION" arrives. onClickListener
     * sends that broadcast when SongDao cannot find a tapped song.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pageAdapter != null) {
                pageAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_songs_recyclerview_other, container, false);
    }

    @Override
    protected void init(View view) {
        // The executor and songList must exist before count() and the pager callbacks use them.
        // The receiver registered here is unregistered in onDestroy.
        mExecutorService = Executors.newCachedThreadPool();
        songList = new ArrayList<>();
        contentPresenter = new SongCatalog(this);
        findviewByid(view);

        IntentFilter intentFilter = new IntentFilter("com.page.into.ACTION");
        getActivity().registerReceiver(receiver, intentFilter);
        count();
    }

    @Override
    protected void other() {
        // The pager's adapter is ComViewpagerAdapter, which calls back into getInstantiateItem,
        // destroyItem and getCount here. The pageAdapter made here is replaced each time a page is
        // built.
        pageAdapter = new SongsPageAdapter(getActivity(), songList, this);
        mHotSongViewPager.setOnPageChangeListener(changeListener);

        mHotSongViewPager.setAdapter(new ComViewpagerAdapter(getActivity(), this));
    }

    @Override
    public void notifyCurrentPage(int current, int total) {
        txt_currentPage.setText("" + current);
        txt_totalPage.setText("/" + total);
    }

    @Override
    protected void setListener() {
        this.image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps past the last page: with 167 pages, page 166 becomes 167, which equals the
                // total, so it resets to 0. The pager then jumps to that real index without smooth
                // scrolling.
                currentPage += 1 ;
                if(currentPage == totalPage(totalCount)){
                    currentPage = 0;
                }

                songPageSeekBar.setProgress(currentPage);
                mHotSongViewPager.setCurrentItem(currentPage,false);

            }
        });

        this.image_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 --currentPage;
                // Stepping back from page 0 wraps to the last page, for example 166 when there are
                // 167 pages.
                if (currentPage < 0){
                    currentPage=(totalPage(totalCount)-1);
                }
                mHotSongViewPager.setCurrentItem(currentPage,false);
                songPageSeekBar.setProgress(currentPage);
            }
        });

        mAbcBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the application-wide flag and redraws only the adapter of the most
                // recently built page.
                SingsKtvApplication.getmInstance().isAbcd = isChecked;
                if(pageAdapter!=null){
                    pageAdapter.notifyDataSetChanged();
                }
            }
        });


        songPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.debug(TAG, "pageprogress =" + progress);
                // Runs for every progress change, including the ones made by setProgress in code,
                // but the pager only moves when the user releases the thumb in
                // onStopTrackingTouch.
                currentPage=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHotSongViewPager.setCurrentItem(currentPage,false);
            }
        });
    }

    @Override
    public void setFragmentListener(IFragmentListener l) {
        this.listener = l;
    }

    @Override
    public void notifyGetAlternative(int index) {
        if (songList != null) {
            // Takes candidate words at index from the songs of the most recently loaded page. They
            // go to the keyboard view only when one was set through setSoftListener and the list
            // is not null.
            List<WnnWord> wordList = contentPresenter.distinctCandidates(songList,index);
            Logger.debug(TAG,"wnnwordlist ="+wordList);
            if(boardView!=null&&wordList!=null)
                boardView.nextSelectedAlternative(wordList);
        }
    }

    @Override
    public void onClickListener(final int position, final Object... obj) {
        // obj[0] is the tapped Song. In order: an empty code stops; a row already in the selected
        // database gives message 12; a song SongDao does not know triggers a refresh broadcast; an
        // existing local file is queued; anything else goes down the server download path.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final Song song = (Song) obj[0];
                if (TextUtils.isEmpty(song.getSongCode())) {
                    return;
                }
                try {
                    // Counts rows in the selected database whose SONGBM column equals the song
                    // code. A DbException prints its trace and stops handling the tap.
                    long b = SingsKtvApplication.getmInstance().getSelectedDbManager().selector(Song.class).where("SONGBM", "=",song.getSongCode()).count();
                    // selector中查询歌曲是否存在
                    if (b > 0) {
                        Logger.debug(TAG, "this song is download");
                        Handler h = handler;
                        if (h != null) {
                            h.sendMessage(h.obtainMessage(12));
                        }
                        return;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }

                Song song1 = SongDao.getSongBySongBm(song.getSongCode());
                if (song1 == null) {
                    Context context = getActivity();
                    if (context != null) {
                        context.sendBroadcast(new Intent("com.page.into.ACTION"));
                    }
                    return;
                }
                String filePath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getFileName());
                boolean isExist=isExistLocalFile(filePath);
                if (isExist) {
                        if (!isExistLocalFile(filePath)) {
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(17));
                            }
                            return;
                        }

                        // The third argument is read as the autoPlay flag for the queued song.
                        boolean autoPlay = (Boolean) obj[2];
                        Song songs = SongDao.getSongBySongBm(song.getSongCode());
                        if (songs != null)
                            song.setExist(songs.getExist());
                        SelectedSong finalSettingSong = contentPresenter.toRecord(song);
                        //也要判断数据库中是否存在
                        if (SongDao.countPlayItemsBySongBm(song.getSongCode()) > 0) {
                            SongDao.markSongPlayed(song.getSongCode());
                        } else {
                            SongDao.savePlayItem(finalSettingSong);
                        }
                        // The song is added to the application's chosen list before the count
                        // listeners are told. autoPlay reuses onClickOtherLisener with payType 0
                        // to move the song to the top.
                        SingsKtvApplication.getmInstance().addChooseSong(finalSettingSong);
                        SingsKtvApplication.getmInstance().notifyCountChange();
                        if (autoPlay) {
                            onClickOtherLisener(position, song.getSongCode(), 0);
                        }
                        if (SingsKtvApplication.getmInstance().mIsPublicPlaying && listener != null)
                            listener.playFirstSong();
                }else{
                    SingsKtvApplication.getmInstance();
                    // The permission result is cached in the application's isHavepermission.
                    // ServerDateChecker is asked only while the cached value is false, so once a
                    // check returns true later taps skip it.
                    boolean isExistServer =SingsKtvApplication.isHavepermission;
                    if (!isExistServer) {
                        isExistServer = ServerDateChecker.isServerVersionValid();
                        Logger.debug(TAG, "db url =" + filePath+"  isExist ="+isExistServer);
                        SingsKtvApplication.getmInstance().isHavepermission=isExistServer;
                    }
                    if (isExistServer) {
                        FTP ftp = null;
                        try {
                            // Tries each disk name in order, and the first disk holding the file
                            // wins. With three disks and a hit on the second, the download uses
                            // that disk's path and the third disk is never checked.
                            int length = AppConfig.diskNames.length;//获取磁盘种数
                            ftp = new FTP();
                            ftp.openConnect();
                            for (int i = 0; i < length; i++) {
                                String serverName = AppConfig.diskNames[i] + File.separator + song.getFileName();
                                boolean isexist = ftp.isExsitFile(serverName);
                                Logger.debug(TAG, "isexist =" + isexist);
                                if (isexist) {
                                    SingsKtvApplication.getmInstance().addDownSong(song.getSongCode());
                                    // The connection is closed before the download task starts.
                                    // The task is stored in the application under the song code,
                                    // and the song is saved with its server path.
                                    ftp.closeConnect();
                                    DownCloudSongAsyncTask downCloudSongAsyncTask = new DownCloudSongAsyncTask();
                                    downCloudSongAsyncTask.execute(serverName, song.getSongCode(), "", 0, song.getFileName());
                                    SingsKtvApplication.getmInstance().put(song.getSongCode(), downCloudSongAsyncTask);
                                    song.setServerName(serverName);
                                    SongDao.saveSong(song);
                                    SingsKtvApplication.getmInstance().notifyCountChange();

                                    TextView t = (TextView) obj[1];
                                    RelativeLayout v = (RelativeLayout) obj[2];
                                    changeUi(t, v);
                                    break;
                                } else {
                                    // Only a miss on the last disk closes the connection and
                                    // reports message 13.
                                    if (i == length - 1) {
                                        ftp.closeConnect();
                                        if (handler != null) {
                                            handler.sendMessage(handler.obtainMessage(13));
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // Closing the connection is best effort here, and its own failure is
                            // ignored. The user sees message 14.
                            if (ftp != null) {
                                try {
                                    ftp.closeConnect();
                                } catch (Exception ignored) {
                                }
                            }
                            Logger.error(TAG, "FTP listFiles() is error in the isExistServerFile() ");
                            e.printStackTrace();
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(14));
                            }
                        }
                    }else{
                        if (handler != null) {
                            // A failed permission check shows the QR code dialog through message
                            // 16.
                            handler.sendMessage(handler.obtainMessage(16));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClickOtherLisener(Object... obj) {
        // obj[1] is a song code or singer name and obj[2] is payType: 0 puts the song on top, 1
        // toggles a collect with obj[3] as the checked state and obj[4] as the song, and 3 opens
        // the singer's songs.
        final String songCode = obj[1].toString();
        int payType = (int) obj[2];
        if (payType == 0) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The song's play id is set to one less than the value getPlayTime returns, so
                    // a value of 50 gives 49.
                    long count = SongDao.getPlayTime() - 1;
                    SongDao.updatePlayId(songCode, count);
                    // The queue that plays is the server's: topSong puts the song first there, and
                    // selectSong reloads it.
                    KtvHelper.selectSong("topSong", songCode, "" + KtvHelper.languageCode);
                }
            });

        } else if (payType == 1) {
            //收藏
            final Song songs = (Song) obj[4];
            // When unchecked, the collect entry is removed using both the song code and the
            // application's collectNumber.
            final boolean isChecked = (boolean) obj[3];

            COLLECT_WRITER.execute(new Runnable() {
                @Override
                public void run() {
                    if (isChecked) {
                        SongDao.addCollectSongIfAbsent(songs);
                    } else {
                        String collectNumber = SingsKtvApplication.getmInstance().collectNumber;
                        SongDao.removeCollectSong(songs.getSongCode(), collectNumber);
                    }
                }
            });
        } else if(payType==3){
            //歌手
            String ks=obj[1].toString();
            Logger.debug(TAG,"ks ="+ks);
            if (listener != null) {
                // Tones default to "0" when obj[3] is null. Nothing happens for payType 3 when no
                // listener is set.
                String tones="0";
                if(obj[3]!=null){
                    tones=obj[3].toString();
                }
                SingerToSongsFragment singerToSongsFragment = new SingerToSongsFragment();
                singerToSongsFragment.setType(2,ks,tones);
                listener.replaceFragment(singerToSongsFragment);
                // Records value 2 in the application's mBackSingertoQuerySongs after the singer
                // fragment replaces this one.
                SingsKtvApplication.getmInstance().mBackSingertoQuerySongs=2;
            }
        }
    }

    public void searchResult(List<Song> data, String searchKey, boolean isRepeat) {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the fragment's reference to the last built grid.
        recyclerView_songs = null;
    }

    @Override
    public RecyclerView getInstantiateItem(ViewGroup view, int position) {
        // Folds the position onto a real page, so position 500 with 167 pages gives 500 % 167 =
        // 166 and starts at row 996. The fetched songs replace songList and refresh the labels.
        int realCount = totalPage(totalCount);
        mRealPosition = realCount > 0 ? (position % realCount) : position;
        int  start=PAGENUMBER*mRealPosition;
        List<HotSong> hotSongs=new ArrayList<>();
        List<HotSong> requestList = new ArrayList<>();
        List<Song> songs = DbSqlManager.getSongDetailList(PAGENUMBER,start,totalCount);
        if (songs != null) {
            songList.clear();
            songList.addAll(songs);
            handler.sendMessage(handler.obtainMessage(11));
        }
        // Each page gets its own adapter, and the field keeps only the newest one, so the receiver
        // and the A-B-C box redraw that page alone.
        pageAdapter = new SongsPageAdapter(getActivity(), songs, HotSongsContentFragment.this);
        recyclerView_songs = new RecyclerView(getActivity());
        // A vertical grid of two columns, with spacing taken from the ktv_songs_page_item_margin
        // dimension.
        recyclerView_songs.addItemDecoration(new SpaceItemSongDecoration(2,
                getActivity().getResources().getDimensionPixelOffset(R.dimen.ktv_songs_page_item_margin),
                true));
        recyclerView_songs.setLayoutManager(new ComGridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL,false));
        recyclerView_songs.setAdapter(pageAdapter);
        view.addView(recyclerView_songs);
        return recyclerView_songs;
    }

    @Override
    public int getCount() {
        // A fixed large count lets the user keep swiping in either direction, and page code folds
        // each position onto a real page.
        return 500000;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing pending messages and nulling the handler makes the worker paths that check it
        // skip their sends. The receiver registered in init is released here.
        listener = null;
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        handler=null;
        getActivity().unregisterReceiver(receiver);
    }

    public void setSoftListener(SoftKeyBoardView softListener) {
        // The keyboard view that notifyGetAlternative fills with candidate words.
        this.boardView=softListener;
    }
}
