/*
 * Counts the songs for a language tab, or for a singer with an optional language, with one native
 * search. It then shows them in an endless pager whose positions fold onto real pages, each page
 * being a two-column grid of six songs read from the search result by offset. The current page is
 * shared by the pager, the seek bar and the previous/next buttons, and handler message 11 redraws
 * the page labels from it. Ordering a song runs on a worker thread: a local file goes into the
 * play table and the application's chosen list, while a missing file is searched across the FTP
 * disks and downloaded. Background work reports back only through the handler, which onDestroy
 * clears and drops.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.ComGridLayoutManager;
import com.calvilix.ktv.defaultview.NoPreloadViewPager;
import com.calvilix.ktv.defaultview.dialog.QrCodeDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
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
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import org.xutils.ex.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Song list of one language tab (or of one singer) that SongsFragment shows in its content area.
 * Songs are counted with the native DbSqlManager.Search and paged six at a time from GetText, in
 * the same wrapping pager as the other content fragments; a click orders the song as they do.
 * SongsSearchFragment and SingerToSongsContentFragment reuse this page and only count differently.
 */
public class SongsContentFragment extends BaseFragment implements ISingerPageable, IOnclickCallback,
        ComViewpagerAdapter.IViewpagerCallback {

    private static final String TAG = SongsContentFragment.class.getSimpleName();

    /**
     * Songs per pager page. Used both for the page-count arithmetic and as the read size and
     * offset step of getSongDetailList.
     */
    public static final int PAGENUMBER = 6;
    /**
     * Language code of each tab index used by SongsFragment/SingerToSongsFragment.setAfterChecked:
     * 0 is every language, 1 is "1", 3 is "4", 8 is "7", 20 is "3" and so on.
     */
    protected static final String[] LANG_CODES = {"", "1", "2", "4", "6", "5", "19", "18", "7", "16",
            "17", "8", "9", "13", "14", "10", "11", "21", "15", "12", "3"};

    /**
     * Refers only to the page grid built last by getInstantiateItem.
     */
    private RecyclerView recyclerView_songs = null;
    private NoPreloadViewPager mSongViewpager = null;
    private ImageButton image_pre = null, image_next = null;
    private TextView txt_currentPage = null, txt_totalPage = null;
    /**
     * Copy of the page built last. notifyGetAlternative reads it for the keyboard's candidates.
     */
    private List<Song> songList = null;
    /**
     * Replaced on each page build. The broadcast receiver and the ABC box therefore refresh only
     * the adapter built last.
     */
    private SongsPageAdapter pageAdapter = null;
    private SongCatalog contentPresenter = null;
    private IFragmentListener listener = null;
    private SoftKeyBoardView boardView;
    private ISoftKeyboardListener softKeyboardListener;
    private SongsFragment songsFragment;
    private SeekBar songPageSeekBar = null;
    private CheckBox mAbcBox;
    /**
     * Pool for song ordering and move-to-top, so the table and FTP work stays off the UI thread.
     */
    private ExecutorService mExecutorService;
    /**
     * One static thread shared by every instance of this fragment runs collect-table writes one
     * after another in submit order.
     */
    private static final ExecutorService COLLECT_WRITER = Executors.newSingleThreadExecutor();
    /**
     * Number of songs from the last native search. It drives totalPage, the position folding and
     * the getSongDetailList limit.
     */
    private int totalCount = 0;
    /**
     * Zero-based real page, written by the pager, the seek bar and the buttons.
     */
    private int currentPage = 0;
    private int mRealPosition;

    /**
     * Protected so subclasses can set the tab, flag and singer that searchCount reads.
     */
    protected int type = 0;
    protected int flag;
    protected String singername = "";
    protected int source;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast toast = null;
            switch (msg.what) {
                // Both 10 and 11 only redraw the page labels and seek bar range from totalCount
                // and currentPage.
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
                    // Only this case centres its toast. The others keep the default position.
                    toast = Toast.makeText(getActivity(), getString(R.string.localsongnotexists), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    break;
            }
            if (toast != null) {
                toast.show();
            }
        }
    };

    /**
     * Listens for "com.page.into.ACTION", which onClickListener sends when a song is missing from
     * the song table, and redraws the page built last. Registered in init and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pageAdapter != null) {
                pageAdapter.notifyDataSetChanged();
            }
        }
    };

    private NoPreloadViewPager.OnPageChangeListener changeListener = new NoPreloadViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Logger.debug(TAG, "onPageSelected =" + position);
            int totalpage = totalPage(totalCount);
            // Folds the endless pager position onto a real page. For example, 20 songs make 4
            // pages, so pager position 9 becomes page 1.
            currentPage = totalpage > 0 ? position % totalpage : position;
            // Keeps the seek bar in step with the pager. Its progress callback also stores
            // currentPage.
            songPageSeekBar.setProgress(currentPage);
            handler.sendMessage(handler.obtainMessage(11));
        }
    };

    /**
     * type is the language tab index (see LANG_CODES); a non-empty singername lists that singer's
     * songs instead. flag and source are kept as SongsFragment passes them.
     */
    public void setType(int type, int flag, String singername, int source) {
        this.type = type;
        this.flag = flag;
        this.singername = singername;
        this.source = source;
    }

    public void setSoftListener(SoftKeyBoardView boardView) {
        this.boardView = boardView;
    }

    public void setSoftKeyboardListener(ISoftKeyboardListener softKeyboardListener) {
        this.softKeyboardListener = softKeyboardListener;
    }

    public void setSongsFragment(SongsFragment songsFragment) {
        this.songsFragment = songsFragment;
    }

    /**
     * Maps a tab index to its language code. Any index outside LANG_CODES gets the empty code,
     * which is the same as tab 0.
     */
    protected static String langCode(int type) {
        return type >= 0 && type < LANG_CODES.length ? LANG_CODES[type] : "";
    }

    /**
     * Runs the native search for this page and returns the number of songs it found; the rows
     * are then read with DbSqlManager.getSongDetailList.
     */
    protected int searchCount() {
        // The three calls below are chosen by the inputs: a singer with no language code, a singer
        // narrowed to a language, and no singer, where the language code is the search term.
        String lang = langCode(type);
        if (!TextUtils.isEmpty(singername)) {
            if ("".equals(lang)) {
                return DbSqlManager.Search(singername, 4, "", 0, "");
            }
            return DbSqlManager.Search(singername, 4, lang, 6, "");
        }
        // With no singer, tab 0 passes an empty search term.
        return DbSqlManager.Search(lang, 6, "", 0, "");
    }

    private void count() {
        try {
            // The native search runs on the calling thread, which is the UI thread when called
            // from init.
            totalCount = searchCount();
            Logger.debug(TAG, "type =" + type + "  singername =" + singername + "  totalCount =" + totalCount);
            // Posted rather than applied directly, so the labels are redrawn from the handler like
            // every other page change.
            handler.sendMessage(handler.obtainMessage(11));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findviewByid(View view) {
        songPageSeekBar = (SeekBar) view.findViewById(R.id.songpage_seekbar);
        mSongViewpager = (NoPreloadViewPager) view.findViewById(R.id.songviewpager);
        txt_currentPage = (TextView) view.findViewById(R.id.txt_songs_page_current_number);
        txt_totalPage = (TextView) view.findViewById(R.id.txt_songs_page_total_number);
        image_next = (ImageButton) view.findViewById(R.id.songs_page_next);
        image_pre = (ImageButton) view.findViewById(R.id.songs_page_previous);
        mAbcBox = (CheckBox) view.findViewById(R.id.songs_abcd);
        // The box starts from the application's shared isAbcd flag, which its listener writes
        // back.
        mAbcBox.setChecked(SingsKtvApplication.getmInstance().isAbcd);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_songs_recyclerview_other, container, false);
    }

    @Override
    protected void init(View view) {
        // A fresh pool for each view init, used by onClickListener and move-to-top.
        mExecutorService = Executors.newCachedThreadPool();
        songList = new ArrayList<Song>();
        contentPresenter = new SongCatalog(this);
        findviewByid(view);
        // Registered before count() so a refresh request is not missed while this page is shown.
        getActivity().registerReceiver(receiver, new IntentFilter("com.page.into.ACTION"));
        // Runs after findviewByid because the message 11 it posts makes setPage use the seek bar
        // and labels found there.
        count();
    }

    @Override
    protected void other() {
        // The change listener is attached before the adapter is set.
        mSongViewpager.setOnPageChangeListener(changeListener);
        mSongViewpager.setAdapter(new ComViewpagerAdapter(getActivity(), this));
    }

    @Override
    protected void setListener() {
        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                // Wraps from the last page to the first. For example, with 3 pages, page 2 plus
                // one becomes 0.
                if (currentPage == totalPage(totalCount)) currentPage = 0;
                songPageSeekBar.setProgress(currentPage);
                // The pager jumps straight to the real page index without animation.
                // onPageSelected then folds it to the same page and redraws the labels.
                mSongViewpager.setCurrentItem(currentPage, false);
            }
        });
        image_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                // Wraps from the first page to the last. For example, with 3 pages, page 0 minus
                // one becomes 2.
                if (currentPage < 0) currentPage = totalPage(totalCount) - 1;
                songPageSeekBar.setProgress(currentPage);
                mSongViewpager.setCurrentItem(currentPage, false);
            }
        });
        mAbcBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice in the application-wide flag, so other pages read it when they
                // bind, and then redraws the current page.
                SingsKtvApplication.getmInstance().isAbcd = isChecked;
                if (pageAdapter != null) {
                    pageAdapter.notifyDataSetChanged();
                }
            }
        });
        songPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls land here too, so currentPage always follows the
                // bar.
                currentPage = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pager moves only when the drag ends, not on every progress step.
                mSongViewpager.setCurrentItem(currentPage, false);
            }
        });
    }

    @Override
    public int getCount() {
        // Endless pager: every position is folded onto a real page with position % totalPage.
        return 500000;
    }

    @Override
    public RecyclerView getInstantiateItem(ViewGroup container, int position) {
        int totalpage = totalPage(totalCount);
        // Same folding as onPageSelected. With no songs, totalpage is 0 and the raw position is
        // used.
        mRealPosition = totalpage > 0 ? position % totalpage : position;
        // Reads six songs from the last search result, starting at realPage * 6. For example, page
        // 2 starts at offset 12.
        List<Song> pageList = DbSqlManager.getSongDetailList(PAGENUMBER, mRealPosition * PAGENUMBER, totalCount);
        // songList is replaced only when the read returns a list. On null it keeps the previous
        // page.
        if (pageList != null) {
            songList.clear();
            songList.addAll(pageList);
        }
        pageAdapter = new SongsPageAdapter(getActivity(), pageList, this);
        recyclerView_songs = new RecyclerView(getActivity());
        // Each page is a new two-column grid with spacing from the page item margin dimension.
        recyclerView_songs.addItemDecoration(new SpaceItemSongDecoration(2,
                getActivity().getResources().getDimensionPixelOffset(R.dimen.ktv_songs_page_item_margin), true));
        recyclerView_songs.setLayoutManager(new ComGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView_songs.setAdapter(pageAdapter);
        // The page grid is added to the pager's container here and returned as the pager's item.
        container.addView(recyclerView_songs);
        return recyclerView_songs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only drops this fragment's reference to the grid.
        recyclerView_songs = null;
    }

    /**
     * Orders a song as the other content fragments do: a local file is queued, a missing one is
     * looked up on the FTP disks and downloaded once the cloud permission check passes.
     */
    @Override
    public void onClickListener(final int position, final Object... obj) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // obj[0] is the Song. Later steps read obj[2] as well.
                final Song song = (Song) obj[0];
                if (TextUtils.isEmpty(song.getSongCode())) {
                    return;
                }
                try {
                    // A song already present in the selected database is not ordered again.
                    // Message 12 shows the ktv_download toast instead.
                    if (SingsKtvApplication.getmInstance().getSelectedDbManager().selector(Song.class)
                            .where("SONGBM", "=", song.getSongCode()).count() > 0) {
                        if (handler != null) handler.sendMessage(handler.obtainMessage(12));
                        return;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }
                // A song missing from the song table is not ordered. The broadcast asks this and
                // any other listening page to redraw.
                Song dbSong = SongDao.getSongBySongBm(song.getSongCode());
                if (dbSong == null) {
                    Context context = getActivity();
                    if (context != null) context.sendBroadcast(new Intent("com.page.into.ACTION"));
                    return;
                }
                // The expected local file path is built from the song code and file name. When no
                // file is there, the cloud download path takes over.
                String hpath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getFileName());
                if (!isExistLocalFile(hpath)) {
                    downloadCloudSong(song, hpath, obj);
                    return;
                }
                boolean isMove = (Boolean) obj[2];
                // The queued record takes its exist value from the song table, not from the
                // clicked page's copy.
                song.setExist(dbSong.getExist());
                SelectedSong record = contentPresenter.toRecord(song);
                // A song already in the play table is only marked as played again, so it is not
                // inserted twice.
                if (SongDao.countPlayItemsBySongBm(song.getSongCode()) > 0)
                    SongDao.markSongPlayed(song.getSongCode());
                else
                    SongDao.savePlayItem(record);
                // The application's chosen list and count listeners are updated after the table
                // write.
                SingsKtvApplication.getmInstance().addChooseSong(record);
                SingsKtvApplication.getmInstance().notifyCountChange();
                // Reuses the move-to-top branch with kind 0. The song code is passed as obj[1].
                if (isMove)
                    onClickOtherLisener(position, song.getSongCode(), 0);
                // Starts playback through the fragment listener only while mIsPublicPlaying is
                // set.
                if (SingsKtvApplication.getmInstance().mIsPublicPlaying && listener != null)
                    listener.playFirstSong();
            }
        });
    }

    private void downloadCloudSong(Song song, String hpath, Object... obj) {
        // A granted permission is cached in the application, so the server check runs only until
        // it first succeeds.
        boolean permission = SingsKtvApplication.getmInstance().isHavepermission;
        if (!permission) {
            permission = ServerDateChecker.isServerVersionValid();
            Logger.debug(TAG, "db url =" + hpath + "  isExist =" + permission);
            SingsKtvApplication.getmInstance().isHavepermission = permission;
        }
        if (!permission) {
            // Message 16 opens the QR code dialog when the permission check fails.
            if (handler != null) handler.sendMessage(handler.obtainMessage(16));
            return;
        }
        FTP ftp = null;
        try {
            String[] names = AppConfig.diskNames;
            ftp = new FTP();
            ftp.openConnect();
            for (int i = 0; i < names.length; i++) {
                // Tries each configured disk in order, looking for the file by name. The first
                // disk that has it wins.
                String mdistory = names[i] + File.separator + song.getFileName();
                boolean isexist = ftp.isExsitFile(mdistory);
                Logger.debug(TAG, "mdistory =" + mdistory + "  isexist =" + isexist);
                if (isexist) {
                    SingsKtvApplication.getmInstance().addDownSong(song.getSongCode());
                    String updateString = SongCatalog.buildUpdateString(song, 0);
                    // The FTP connection is closed before the download task starts.
                    ftp.closeConnect();
                    DownCloudSongAsyncTask task = new DownCloudSongAsyncTask();
                    task.execute(mdistory, song.getSongCode(), updateString, 0, song.getFileName());
                    // The running task is stored under the song code in the application.
                    SingsKtvApplication.getmInstance().put(song.getSongCode(), task);
                    // The song is saved with the FTP path it is being downloaded from.
                    song.setServerName(mdistory);
                    SongDao.saveSong(song);
                    SingsKtvApplication.getmInstance().notifyCountChange();
                    changeUi((RelativeLayout) obj[2]);
                    return;
                } else if (i == names.length - 1) {
                    ftp.closeConnect();
                    if (handler != null) handler.sendMessage(handler.obtainMessage(13));
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "FTP listFiles() is error in the isExistServerFile() ");
            // Closing is attempted again after a failure. Any error from that close is ignored, so
            // only message 14 reaches the user.
            if (ftp != null) {
                try {
                    ftp.closeConnect();
                } catch (Exception ignored) {
                }
            }
            e.printStackTrace();
            if (handler != null) handler.sendMessage(handler.obtainMessage(14));
        }
    }

    private void changeUi(final RelativeLayout relativeMenu) {
        // This is called from a worker thread. It does nothing once the fragment has no activity,
        // and otherwise posts the background change to the UI thread.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relativeMenu.setBackgroundResource(R.drawable.icon_songs_background_selected);
            }
        });
    }

    private boolean isExistLocalFile(String path) {
        return new File(path).exists();
    }

    @Override
    public void onClickOtherLisener(Object... obj) {
        // obj[2]: 0 moves the song to the top, 1 toggles the collection, 3 opens the singer.
        final String songCode = obj[1].toString();
        int kind = (Integer) obj[2];
        if (kind == 0) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Gives the play row an id one below SongDao.getPlayTime(), then sends the
                    // "topSong" request to KtvHelper with the current language code.
                    SongDao.updatePlayId(songCode, SongDao.getPlayTime() - 1);
                    KtvHelper.selectSong("topSong", songCode, "" + KtvHelper.languageCode);
                }
            });
        } else if (kind == 1) {
            final Song chSong = (Song) obj[4];
            // obj[3] is the new checked state and obj[4] the Song to write.
            final boolean ischeck = (Boolean) obj[3];
            // The write is queued on the shared single thread, so collect changes apply in the
            // order they were made.
            COLLECT_WRITER.execute(new Runnable() {
                @Override
                public void run() {
                    if (ischeck) {
                        SongDao.addCollectSongIfAbsent(chSong);
                    } else {
                        SongDao.removeCollectSong(chSong.getSongCode(), SingsKtvApplication.getmInstance().collectNumber);
                    }
                }
            });
        } else if (kind == 3) {
            if (listener != null) {
                // A null obj[3] falls back to singer id "0".
                String singerid = obj[3] != null ? obj[3].toString() : "0";
                SingerToSongsFragment singerToSong = new SingerToSongsFragment();
                // Opens the singer's song list with mode 2, the string from obj[1] and the singer
                // id.
                singerToSong.setType(2, songCode, singerid);
                listener.replaceFragment(singerToSong);
                // Back reopens the song search (1) when the list did not come from a singer.
                if (TextUtils.isEmpty(singername))
                    SingsKtvApplication.getmInstance().mBackSingertoQuerySongs = 1;
            }
        }
    }

    private void setPage() {
        int totalpage = totalPage(totalCount);
        // The seek bar spans pages 0 to totalpage - 1. With no songs its max is -1 and the current
        // label shows 0.
        songPageSeekBar.setMax(totalpage - 1);
        txt_currentPage.setText((totalCount == 0 ? 0 : currentPage + 1) + "");
        txt_totalPage.setText("/" + totalpage);
    }

    private int totalPage(int total) {
        // Rounds up. For example, 13 songs give 2 full pages plus one, which is 3, while 12 songs
        // give exactly 2.
        int pagenum = total / PAGENUMBER;
        return total % PAGENUMBER != 0 ? pagenum + 1 : pagenum;
    }

    @Override
    public void notifyCurrentPage(int current, int total) {
        // Shows the numbers exactly as given, without the zero-based shift setPage applies.
        txt_currentPage.setText(current + "");
        txt_totalPage.setText("/" + total);
    }

    @Override
    public void notifyGetAlternative(int id) {
        if (songList != null) {
            // Candidates are taken only from the page built last, then passed to the soft keyboard
            // when it is set.
            List list = contentPresenter.distinctCandidates(songList, id);
            if (boardView != null && list != null)
                boardView.nextSelectedAlternative(list);
        }
    }

    @Override
    public void setFragmentListener(IFragmentListener fragmentListener) {
        this.listener = fragmentListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages, then nulls the handler. Background tasks check for null before
        // posting, so they stop posting after this.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        listener = null;
        // Pairs with the registration in init.
        getActivity().unregisterReceiver(receiver);
    }
}
