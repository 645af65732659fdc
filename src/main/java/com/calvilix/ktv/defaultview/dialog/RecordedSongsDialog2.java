/*
 * Lists the songs held in the application's singed-song map, six per page, with previous and next
 * buttons and a "page/total" counter. The list is copied from the map once in init, and again
 * after each removal. Removals arrive through setCollected from the adapter and are forwarded to
 * the outer listener. The song is then dropped from the map, and a worker thread reloads the list.
 * The handler swaps the reloaded songs into the shared list the adapter draws from and resets to
 * the first page. Dismissing the dialog nulls the handler and the listener, so callbacks that
 * arrive later do nothing.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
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
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.adapter.RecordedtAdapter;
import com.calvilix.ktv.view.adapter.SelectedAdapter;
import com.calvilix.ktv.view.adapter.SpaceItemDecoration;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordedSongsDialog2 extends BaseDialog implements SelectedAdapter.ISelectedListener, DialogInterface.OnDismissListener {

    private static final String tag = RecordedSongsDialog2.class.getSimpleName();
    private TextView recordCount;
    private TextView tvPage;
    private TextView loginPageView;
    private ImageButton btnNext, btnPre;
    /**
     * Cached size of songs, which countPages reads. It has to be updated every time songs is
     * refilled.
     */
    private int songCount = 0;
    /**
     * Zero-based page index handed to the adapter. The counter shows it as currentPage + 1.
     */
    private int currentPage = 0;
    private RecordedtAdapter adapter;
    private LinearLayoutManager layout;
    private RecyclerView recyclerView;
    private ImageView dialogClose;
    private Map<String, SelectedSong> collectSongContainer;
    private SelectedAdapter.ISelectedListener listener;
    /**
     * The adapter is built over this same list instance, so the list is cleared and refilled in
     * place rather than replaced.
     */
    private List<SelectedSong> songs = new ArrayList<>();
    private ExecutorService executor;

    /**
     * Receives the reloaded list from the removal thread. A message whose obj is not a List keeps
     * the old songs but still resets the view to page one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj instanceof List) {
                songs.clear();
                songs.addAll((List<SelectedSong>) msg.obj);
                songCount = songs.size();
            }
            // Jumps back to the first page, because a removal can shrink the page count below the
            // current page.
            currentPage = 0;
            adapter.setCurrentpage(currentPage);
            adapter.notifyDataSetChanged();
            showCollectCount("" + songCount);
            int totalPage = countPages();
            // Example: 7 songs give 2 pages, so next is enabled, while 6 songs give 1 page and
            // next is disabled. With 0 songs totalPage is 0 and the counter reads 1/0.
            if (totalPage <= 1) {
                btnNext.setEnabled(false);
            } else {
                btnNext.setEnabled(true);
            }
            btnPre.setEnabled(false);
            tvPage.setText((currentPage + 1)+"/" +totalPage);

        }

        ;
    };

    public RecordedSongsDialog2(Context context, SelectedAdapter.ISelectedListener ls) {
        super(context);
        this.listener = ls;

    }

    private void bindBackKey() {

        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
                if (keyCode == KeyEvent.KEYCODE_HOME)
                    dismiss();
                return false;
            }
        });

    }

    private void showCollectCount(String count) {
        // Fills the count into the dialog_collect_songs format string.
        String countStr = String.format(getContext().getResources().getString(R.string.dialog_collect_songs), count);
        recordCount.setText(countStr);

    }

    // six songs per page
    private int countPages() {
        // Ceiling division by 6. For 13 songs, tmp is 2 and mod is 1, giving 3 pages. 12 songs
        // give exactly 2 pages, and 0 songs give 0.
        int size = songCount;
        int mod = size % 6;
        int tmp = size / 6;
        return mod != 0 ? tmp + 1 : tmp;
    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_dialog_recorded);
        executor = Executors.newCachedThreadPool();
        collectSongContainer = new HashMap<>();
        // The dialog listens for its own dismissal so that onDismiss can drop the handler and the
        // outer listener.
        this.setOnDismissListener(this);
        bindBackKey();
        tvPage = (TextView) findViewById(R.id.txt_current_recorded_page);
        btnNext = (ImageButton) findViewById(R.id.btnrecordednext);
        btnPre = (ImageButton) findViewById(R.id.btnrecordedpre);
        recordCount = (TextView) findViewById(R.id.recordNumtext);
        loginPageView = (TextView) findViewById(R.id.loginOutview);
        loginPageView.setVisibility(View.GONE);
        showCollectCount("0");
        dialogClose = (ImageView) findViewById(R.id.recorded_dialog_closes);
        recyclerView = (RecyclerView) findViewById(R.id.recorded_recyclerview);
        // This first load reads the map on the calling thread. Only the reloads after a removal
        // use a worker thread.
        List<SelectedSong> songList = loadRecordedSongs();
        if (songList != null && songList.size() >= 1) {
            songs.addAll(songList);
            songCount = songs.size();
            showCollectCount("" + songCount);
            int totalPages = countPages();
            // Only exactly one page disables next here. With more pages, next is left as the
            // layout set it.
            if (totalPages == 1) {
                btnNext.setEnabled(false);
            }
            btnPre.setEnabled(false);
            tvPage.setText((currentPage + 1)+"/" +totalPages);
        } else {
            // With an empty list, both buttons are turned off and the page text is left as the
            // layout set it.
            btnNext.setEnabled(false);
            btnPre.setEnabled(false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The removal thread checks handler for null before posting, so a reload that finishes
        // after dismissal is dropped.
        handler = null;
        listener = null;
    }

    @Override
    public void setCollected(Object... objs) {
        // The outer listener is told first, whatever the flag is.
        if (null != listener) {
            listener.setCollected(objs);
        }
        // objs[0] is parsed as an int flag. Only a positive flag triggers removal, and then
        // objs[1] must be the SelectedSong. A non-numeric objs[0] throws NumberFormatException.
        int flag = Integer.parseInt(objs[0].toString());
        if (flag > 0) {

            final SelectedSong selectedSong = (SelectedSong) objs[1];
            // The song leaves the in-memory map on this thread before the reload thread starts, so
            // the reloaded list already lacks it.
            SingsKtvApplication.getmInstance().removeSingedSong(selectedSong.getSongCode());
            try {
                // Blocks the calling thread for 10 ms before the reload is started.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<SelectedSong> loadsongs = loadRecordedSongs();
                    // handler is read once into a local, so the null check and the post both use
                    // the same reference even if onDismiss clears the field in between.
                    Handler h = handler;
                    if (h != null) {
                        h.sendMessage(h.obtainMessage(1, loadsongs));
                    }
                    // The stored play item is deleted only after the reloaded list has been
                    // posted.
                    SongDao.deletePlayItemBySongBm(selectedSong.getSongCode());
                }
            });
            thread.start();

        }
    }

    @Override
    protected void other() {
        // The adapter gets the shared songs list and this dialog as its listener, so item actions
        // come back through setCollected.
        adapter = new RecordedtAdapter(getContext(), songs, this);
        layout = new LinearLayoutManager(getContext());
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, false));
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is enabled only while a later page exists, so the index stays below the
                // page count. With 3 pages, stepping from 0 to 1 keeps next on, and stepping from
                // 1 to 2 turns it off.
                currentPage++;
                int totalPage = countPages();
                if (currentPage == totalPage - 1) {
                    btnNext.setEnabled(false);
                } else {
                    btnNext.setEnabled(true);
                }
                btnPre.setEnabled(true);
                adapter.setCurrentpage(currentPage);
                adapter.notifyDataSetChanged();
                tvPage.setText((currentPage + 1)+"/" +totalPage);
            }
        });
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous is enabled only above page 0, so the index never goes negative. Any
                // step back leaves a page after the current one, so next is always re-enabled.
                currentPage--;
                if (currentPage == 0) {
                    btnNext.setEnabled(true);
                    btnPre.setEnabled(false);
                } else {
                    btnNext.setEnabled(true);
                    btnPre.setEnabled(true);
                }
                int totalPage = countPages();
                adapter.setCurrentpage(currentPage);
                adapter.notifyDataSetChanged();
                tvPage.setText((currentPage + 1) + "/" + totalPage);
            }
        });
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public List<SelectedSong> loadRecordedSongs() {

        // Copies the values of the application's singed-song map into a new list, in the map's
        // iteration order. An empty map yields an empty list, never null, and the elapsed time is
        // logged.
        List<SelectedSong> items = new ArrayList<>();
        Map<String, SelectedSong> singList = SingsKtvApplication.getmInstance().getmSingedSongMap();
        long startTime = System.currentTimeMillis();

        if (singList.size() > 0) {
            Iterator iter = singList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                SelectedSong val = (SelectedSong) entry.getValue();
                items.add(val);
            }
        }

        Logger.log(tag, "time =" + (System.currentTimeMillis() - startTime));
        return items;
    }
}
