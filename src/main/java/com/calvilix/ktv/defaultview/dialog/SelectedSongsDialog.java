/*
 * Shows the queue of selected songs six per page, with counts and tabs that open related dialogs.
 * init loads page 0 and the download count, and other builds the RecyclerView over the shared
 * songs list. The paging buttons refill that list in place with querySelectSong(6, page * 6).
 * Moving a song to the top or deleting it through setCollected runs on a worker thread, which
 * hands the reloaded first page to pageHandler to refresh the list and counts on the dialog's
 * thread. Dismissal clears pageHandler and the listeners, so late worker results are dropped.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.adapter.SelectedAdapter;
import com.calvilix.ktv.view.adapter.SpaceItemDecoration;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.fentaria.bases.IFragmentListener;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedSongsDialog extends BaseDialog implements SelectedAdapter.ISelectedListener, IOnclickCallback {
    private static final String TAG = SelectedSongsDialog.class.getSimpleName();
    /**
     * Optional; onClickListener notifies it only when it is not null.
     */
    private IFragmentListener mListener;
    // 已点歌曲标签按钮
    private  TextView downText = null;
    private  ImageView close = null;
    private RecyclerView recy;
    private LinearLayoutManager layoutManager;
    private SelectedAdapter adapter;
    // 已点歌曲总数
    private int total = 0;
    /**
     * Zero-based page index. It is shown as currentpage + 1 and used as the query offset
     * currentpage * 6.
     */
    private int currentpage = 0;

    /**
     * 已点歌曲总数
     */
    private TextView collectCount;

    private TextView recordedTab;
    private TextView errorTab;
    private TextView collectTab;

    /**
     * Passed in by the creator and nulled on dismissal. parentListener receives every setCollected
     * call, errorListener goes to RecordedSongsDialog2 and RecordedSongsDialog, and
     * recordedListener goes to RecordedSongsDialog3.
     */
    private SelectedAdapter.ISelectedListener parentListener = null,
            errorListener = null, recordedListener = null;
    private TextView txt_current_songs_page;
    /**
     * One list instance shared with the adapter. Every reload clears and refills it in place
     * instead of replacing it, so the adapter always sees the current page.
     */
    private List<SelectedSong> songs = new ArrayList<SelectedSong>();

    public SelectedSongsDialog(Context context, IFragmentListener listener,
                               SelectedAdapter.ISelectedListener parentListener,
                               SelectedAdapter.ISelectedListener errorListener,
                               SelectedAdapter.ISelectedListener recordedListener) {
        super(context);
        this.mListener = listener;
        this.parentListener = parentListener;
        this.errorListener = errorListener;
        this.recordedListener = recordedListener;
    }

    private ImageButton nextbtn;
    private ImageButton prevbtn;

    // 分页机制
    private void refreshCounts() {
        // total is refreshed only here, from the application's full checked list; computePageCount
        // and the paging buttons read this stored value.
        total = SingsKtvApplication.getmInstance().getCheckSongsList().size();
        showCollectCount(total + "");
        // 总页数
        int pagecount = computePageCount();
        txt_current_songs_page.setText((currentpage + 1) + "/" + pagecount);
    }

    // 输出下载数量
    private void showDownloadCount(int count) {
        // The resource string is a format pattern, and the count is passed to it as text.
        String str = String.format(getContext().getResources().getString(
                R.string.dialog_download_into), String.valueOf(count));
        downText.setText(str);
    }

    private void bindKeyListener(){
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME ? true : false;
                if(keyCode == KeyEvent.KEYCODE_HOME){
                    dismiss();
                }
                return false;
            }
        });
    }

    // 输出歌曲数量
    private void showCollectCount(String s) {
        String str2 = String.format(getContext().getResources().getString(
                R.string.dialog_collect_songs), s);
        collectCount.setText(str2);
    }

    /**
     * 根据总数和分页数，获取总页数。
     *
     * @return 总页数
     */
    private int computePageCount() {
        // Ceiling division by the page size: total 13 gives 13 / 6 + 1 = 3 pages, total 12 gives
        // 2, and total 0 gives 0.
        int pageSize = 6;
        int pageCount;
        if (total % pageSize != 0) {
            pageCount = total / pageSize + 1;
        } else {
            pageCount = total / pageSize;
        }
        return pageCount;
    }

    /**
     * Jumps back to page 0 and reloads it. The page count comes from the total set by the last
     * refreshCounts, which this method does not update.
     */
    public void reloadSongs() {
        int pagecount= computePageCount();
        List<SelectedSong> songs2 = SingsKtvApplication.getmInstance().querySelectSong(6, 0);
        // A null query result leaves the current list as it was.
        if (songs2 != null) {
            songs.clear();
            songs.addAll(songs2);
        }
        currentpage = 0;
        adapter.setCurrentpage(currentpage);
        adapter.notifyDataSetChanged();
        txt_current_songs_page.setText((currentpage + 1) + "/" + pagecount);
    }

    /**
     * Uses recy, so it relies on init having run first. The adapter gets the songs list and this
     * dialog as both its selection listener and its click callback.
     */
    @Override
    protected void other() {
        // recycle配置适配器
        adapter = new SelectedAdapter(getContext(), songs, this,this);
        layoutManager = new LinearLayoutManager(getContext());
        // 添加间隔
        recy.addItemDecoration(new SpaceItemDecoration(0, 0, false));
        // 设置layoutManager
        recy.setLayoutManager(layoutManager);
        //设置动画
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(adapter);
    }

    @Override
    public void setCollected(Object... obj) {
        // Every call is forwarded first. Only type 1 (move to top) and type 2 (delete) get further
        // work here; obj[0] is the song and obj[1] the type, boxed as an int.
        parentListener.setCollected(obj);
        Logger.log(TAG, "top is finish");
        final int type = (int) obj[1];
        if (type == 2 || type == 1) {
            // The database and helper calls run off the calling thread; only the reloaded first
            // page comes back, as message 1 to pageHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SelectedSong song = (SelectedSong) obj[0];
                    if (type == 1) {
                        // 置顶逻辑
                        if (song != null) {
                            // Giving the song a play id one below the current play time sorts it
                            // ahead in the local play table; topSong puts it first on the server
                            // queue, which fills page one.
                            long playId = SongDao.getPlayTime() - 1l;
                            SongDao.updatePlayId(song.getSongCode(), playId);
                            // 更新歌曲总单元。
                            KtvHelper.selectSong("topSong", song.getSongCode(), "" + KtvHelper.languageCode);
                        }
                    } else {
                        if (song != null) {
                            // Type 2 removes the song through the same helper call, using the
                            // current language code.
                            KtvHelper.selectSong("deleteSong", song.getSongCode(), "" + KtvHelper.languageCode);
                        }
                    }
                    // 查询数据库，更新列表，发送到UI重新刷新布局
                    List<SelectedSong> songs2 = SingsKtvApplication.getmInstance().querySelectSong(6, 0);
                    if (songs2 != null) {
                        // The field is read into a local once, because dismissal may null it
                        // meanwhile. A null handler or a null query result drops the refresh.
                        Handler handler = pageHandler;
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(1, songs2));
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * dialog. The message object carries the reloaded first page.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            List<SelectedSong> songs2 = (List<SelectedSong>) msg.obj;
            // Same reset as reloadSongs, but refreshCounts then recounts total, so the page label
            // reflects the new queue size.
            songs.clear();
            songs.addAll(songs2);
            currentpage = 0;
            adapter.setCurrentpage(currentpage);
            adapter.notifyDataSetChanged();
            refreshCounts();
        }
    };

    @Override
    protected void init() {
        setContentView(R.layout.layout_dialog_yidian);
        // Registered here so every way of closing runs the cleanup in dismissListener.
        setOnDismissListener(dismissListener);
        bindKeyListener();
        txt_current_songs_page = (TextView) findViewById(R.id.txt_current_yidian_page);
        nextbtn = (ImageButton) findViewById(R.id.btnyidiannext);
        prevbtn = (ImageButton) findViewById(R.id.btnyidianpre);
        collectCount = (TextView) findViewById(R.id.selectNumtext);
        // Shows a zero count until the data is loaded.
        showCollectCount("0");
        downText = (TextView) findViewById(R.id.txt_selected_download);
        recy = (RecyclerView) findViewById(R.id.yidian_recyclerview);
        close = (ImageView) findViewById(R.id.yidian_dialog_closes);
        recordedTab = (TextView) findViewById(R.id.txt_selected_recorded);
        errorTab = (TextView) findViewById(R.id.txt_selected_yichang);
        collectTab = (TextView) findViewById(R.id.txt_selected_collect);
        downText.setSelected(true);
        // currentpage is still 0 here, so this loads the first page at offset 0.
        List<SelectedSong> songs2 = SingsKtvApplication.getmInstance().querySelectSong(6, currentpage * 6);
        if (songs2 != null) {
            songs.clear();
            songs.addAll(songs2);
        }
        // The download label counts songs in cloud state 1; a null result counts as 0.
        List<Song> saveSongs = SongDao.getSongsByCloudState(1);
        if(saveSongs != null){
            showDownloadCount(saveSongs.size());
        }else{
            showDownloadCount(0);
        }
        // 判断歌曲单元是否总数为0.
        if (songs != null && songs.size() > 0) {
            refreshCounts();
        }  else{
            nextbtn.setEnabled(false);
            prevbtn.setEnabled(false);
            txt_current_songs_page.setText("0/0");
        }
    }

    @Override
    public void onClickListener(int type, Object... obj) {
        // The type and arguments are ignored; every call shows the same toast.
        Toast.makeText(getContext(),getContext().getString(R.string.setpulbicsuccess),Toast.LENGTH_LONG).show();
        if (mListener != null) {
            mListener.notifyPublicPlay();
        }
    }

    @Override
    public void onClickOtherLisener(Object... obj) {
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Pending page messages are removed, and nulling these fields drops the dialog's
            // references to the handler and listeners once it closes.
            pageHandler.removeCallbacksAndMessages(null);
            pageHandler = null;
            errorListener = null;
            recordedListener = null;
            parentListener = null;
        }
    };

    @Override
    protected void setListener() {
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Wraps from the last page to the first: with 3 pages, index 2 becomes 3, which is
                // above 2, so it resets to 0.
                currentpage++;
                int countpage = computePageCount();
                if (currentpage > countpage - 1) {
                    currentpage = 0;
                }
                List<SelectedSong> songs2 = SingsKtvApplication.getmInstance().querySelectSong(6, currentpage * 6);
                if (songs2 != null) {
                    songs.clear();
                    songs.addAll(songs2);
                }
                adapter.setCurrentpage(currentpage);
                adapter.notifyDataSetChanged();
                txt_current_songs_page.setText((currentpage + 1) + "/" + countpage);
            }
        });

        prevbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Wraps from the first page to the last: with 3 pages, index 0 becomes -1, which
                // resets to 2.
                currentpage--;
                int countpage = computePageCount();
                if (currentpage < 0) {
                    currentpage = countpage - 1;
                }
                List<SelectedSong> songs2 = SingsKtvApplication.getmInstance().querySelectSong(6, currentpage * 6);
                if (songs2 != null) {
                    songs.clear();
                    songs.addAll(songs2);
                }
                adapter.setCurrentpage(currentpage);
                adapter.notifyDataSetChanged();
                txt_current_songs_page.setText((currentpage + 1) + "/" + countpage);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        errorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built before dismiss because dismissal nulls errorListener; if built afterwards,
                // it would receive null.
                Dialog dialog = new RecordedSongsDialog2(getContext(), errorListener);
                dismiss();
                dialog.show();
            }
        });

        recordedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on top of this dialog, which stays open.
                new RecordedSongsDialog3(getContext(), recordedListener).show();
            }
        });

        collectTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog dialog = null;
                // A non-empty collectNumber opens the collected list with errorListener; a null or
                // empty one opens CollectPwdDialog instead.
                String str=SingsKtvApplication.getmInstance().collectNumber;
                boolean b=str==null||"".equals(str)?false:true;
                if (b) {
                    dialog = new RecordedSongsDialog(getContext(), errorListener);
                } else {
                    dialog = new CollectPwdDialog(getContext());
                }
                dialog.show();
            }
        });
    }

}
