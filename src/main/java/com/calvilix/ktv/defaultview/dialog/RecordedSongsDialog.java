/*
 * Lists the songs collected under the application's current collectNumber, with next and previous
 * buttons, a count line, a close button and a logout link. Pages are counted six songs each.
 * init() loads the list from SongDao into the songs field, and other() builds the RecyclerView and
 * adapter over that list. setListener() wires the buttons, which page through currentPage and
 * getPageCount(). When the adapter reports a song through setCollected, the song is removed on a
 * worker thread and the reloaded list is posted back to handler, which rebuilds the view from the
 * first page.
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
import com.calvilix.ktv.defaultview.base.ConfirmCallback;
import com.calvilix.ktv.model.CollectSong;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.view.adapter.RecordedtAdapter;
import com.calvilix.ktv.view.adapter.SelectedAdapter;
import com.calvilix.ktv.view.adapter.SpaceItemDecoration;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class RecordedSongsDialog extends BaseDialog implements SelectedAdapter.ISelectedListener, DialogInterface.OnDismissListener {
    private static final String TAG = RecordedSongsDialog.class.getSimpleName();
    private ImageView closeButton;
    private RecyclerView recordedRecyclerView;
    private LinearLayoutManager layoutManager;
    private RecordedtAdapter adapter;
    private TextView currentPageText;
    private ImageButton nextButton;
    private ImageButton preButton;
    private TextView recordNumText;
    private TextView titleText;
    private TextView loginOutText;
    /**
     * Set to songs.size() each time songs is filled; getPageCount() reads this field rather than
     * the list.
     */
    private int songCount = 0;
    /**
     * Zero-based; shown to the user as currentPage + 1 and passed to the adapter through
     * setCurrentpage.
     */
    private int currentPage = 0;
    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that builds the dialog. It ignores msg.what, replaces songs with msg.obj (or empties
     * it when obj is null) and returns to page 0. Example: 7 songs give 2 pages, so next is
     * enabled, previous is disabled and the text reads 1/2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            songs.clear();
            if (msg.obj != null) {
                songs.addAll((List<SelectedSong>) msg.obj);
            }
            songCount = songs.size();
            currentPage = 0;
            adapter.setCurrentpage(currentPage);
            adapter.notifyDataSetChanged();
            updateCountText(songCount + "");
            int count = getPageCount();
            if (count <= 1) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
            preButton.setEnabled(false);
            currentPageText.setText(((currentPage + 1) + "/" + count));
        }
    };

    private List<SelectedSong> songs = new ArrayList<>();

    /**
     * Outer listener that setCollected forwards to; onDismiss sets it to null.
     */
    private SelectedAdapter.ISelectedListener listener;

    public RecordedSongsDialog(Context context, SelectedAdapter.ISelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Copies eight fields from a CollectSong into a new SelectedSong; no other SelectedSong field
     * is set here.
     */
    private SelectedSong convert(CollectSong song) {
        SelectedSong song1 = new SelectedSong();
        song1.setSongCode(song.getSongCode());
        song1.setSongName(song.getSongName());
        song1.setSongType(song.getSongType());
        song1.setLanguage(song.getLanguage());
        song1.setSinger(song.getSinger());
        song1.setSpell(song.getSpell());
        song1.setFileName(song.getFileName());
        song1.setCloud(song.getCloud());
        return song1;
    }

    private List<SelectedSong> convertList(List<CollectSong> songs) {
        List<SelectedSong> selectedSongs = new ArrayList<>();
        // Null entries are skipped, so the result can be shorter than the input.
        for (CollectSong song : songs) {
            if (song != null)
                selectedSongs.add(convert(song));
        }
        return selectedSongs;
    }

    private void setHomeKeyListener() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Written on every key event, so the flag is true only when the latest key this
                // listener saw was HOME. Returning false leaves every key, HOME included, to
                // normal dialog handling.
                SingsKtvApplication.getmInstance().isPressHome = (keyCode == KeyEvent.KEYCODE_HOME);
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    RecordedSongsDialog.this.dismiss();
                }
                return false;
            }
        });
    }

    private void updateCountText(String size) {
        // size is passed as the only format argument to the dialog_collect_songs string resource.
        String countStr = String.format(getContext().getResources().getString(R.string.dialog_collect_songs), size);
        recordNumText.setText(countStr);
    }

    /**
     * Rounds songCount / 6 upward. Example: 13 songs give 2 + 1 = 3 pages, 12 give exactly 2, and
     * 0 gives 0.
     */
    private int getPageCount() {
        int count;
        int allSongs = songCount, everyPageSong = 6;
        if (allSongs % everyPageSong != 0) {
            count = (allSongs / everyPageSong) + 1;
        } else {
            count = allSongs / everyPageSong;
        }
        return count;
    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_dialog_recorded);

        // The dialog registers itself here so that onDismiss can clear handler and listener.
        setOnDismissListener(this);

        setHomeKeyListener();

        currentPageText = findViewById(R.id.txt_current_recorded_page);
        nextButton = findViewById(R.id.btnrecordednext);
        preButton = findViewById(R.id.btnrecordedpre);
        recordNumText = findViewById(R.id.recordNumtext);
        titleText = findViewById(R.id.collect_title);
        loginOutText = findViewById(R.id.loginOutview);
        titleText.setText(getContext().getString(R.string.home_left_collect));
        // Shows a zero count until the songs below are loaded.
        updateCountText(0 + "");
        closeButton = findViewById(R.id.recorded_dialog_closes);
        recordedRecyclerView = findViewById(R.id.recorded_recyclerview);
        // Read directly inside init(), unlike the reload in setCollected, which runs on a worker
        // thread.
        List<CollectSong> collectSongs = SongDao.getCollectSongsByNumber(SingsKtvApplication.getmInstance().collectNumber);
        if (collectSongs != null && collectSongs.size() >= 1) {
            // This local songs hides the field, so the converted list is appended to this.songs,
            // the same list instance that other() passes to the adapter.
            List<SelectedSong> songs = convertList(collectSongs);
            this.songs.addAll(songs);
            this.songCount = this.songs.size();
            updateCountText(songCount + "");
            int count = getPageCount();
            // Only a single page disables next here; with more pages next keeps the state the
            // layout gives it. currentPageText is set only on this path.
            if (count == 1) {
                nextButton.setEnabled(false);
            }
            preButton.setEnabled(false);
            currentPageText.setText(((currentPage + 1) + "/" + count));
        } else {
            nextButton.setEnabled(false);
            preButton.setEnabled(false);
        }
    }

    @Override
    protected void other() {
        adapter = new RecordedtAdapter(getContext(), songs, this);
        layoutManager = new LinearLayoutManager(getContext());
        recordedRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, false));
        recordedRecyclerView.setLayoutManager(layoutManager);
        recordedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recordedRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {

        // Next is disabled once currentPage reaches count - 1. Example: with 3 pages the second
        // click moves to index 2 and disables it. Previous is always enabled after a forward step.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                int count = getPageCount();
                if (currentPage == (count - 1)) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
                preButton.setEnabled(true);
                adapter.setCurrentpage(currentPage);
                adapter.notifyDataSetChanged();
                currentPageText.setText(((currentPage + 1) + "/" + count));
            }
        });
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step back always leaves a later page, so next is enabled in both branches;
                // only page 0 disables previous.
                currentPage--;
                if (currentPage == 0) {
                    nextButton.setEnabled(true);
                    preButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                    preButton.setEnabled(true);
                }
                int count = getPageCount();
                adapter.setCurrentpage(currentPage);
                adapter.notifyDataSetChanged();
                currentPageText.setText(((currentPage + 1) + "/" + count));
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordedSongsDialog.this.dismiss();
            }
        });
        loginOutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog2 confirmDialog = new ConfirmDialog2(RecordedSongsDialog.this.getContext());
                confirmDialog.setTitle(RecordedSongsDialog.this.getContext().getString(R.string.loginout_tip_txt));
                confirmDialog.setMessage(RecordedSongsDialog.this.getContext().getString(R.string.loginout_tip_ok_txt));
                confirmDialog.setCallback(1, new ConfirmCallback() {
                    @Override
                    public void onClickConfirmListener(int code) {
                        // Confirming clears the stored collect number and closes this dialog;
                        // cancelling changes nothing.
                        SingsKtvApplication.getmInstance().collectNumber = "";
                        RecordedSongsDialog.this.dismiss();
                        //退出登录
                    }

                    @Override
                    public void onClickCancelListener(int code) {

                    }
                });
                confirmDialog.show();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After this, setCollected's worker thread finds handler null and drops its reload, and
        // later setCollected calls no longer reach the outer listener.
        handler = null;
        listener = null;
    }

    @Override
    public void setCollected(Object... args) {
        // The outer listener is called first, on the calling thread, before the removal thread
        // starts.
        if (listener != null) {
            listener.setCollected(args);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // args[0] is parsed as an int and args[1] is cast to SelectedSong; only an index
                // above 0 removes anything. Example: args of 0 and a song let the thread end with
                // no change.
                int index = Integer.parseInt(args[0].toString());
                SelectedSong song = (SelectedSong) args[1];
                if (index > 0) {
                    String collectNumber = SingsKtvApplication.getmInstance().collectNumber;
                    // The song is removed from the database for the current number, and through
                    // the application's removeCollectSong, before the list is read again, so the
                    // reload no longer contains it.
                    SongDao.removeCollectSong(song.getSongCode(), collectNumber);

                    SingsKtvApplication.getmInstance().removeCollectSong(song.getSongCode());
                    List<SelectedSong> newSongs = null;
                    List<CollectSong> songs = SongDao.getCollectSongsByNumber(collectNumber);
                    // An empty or null result leaves newSongs null, which handleMessage treats as
                    // an empty list.
                    if (songs != null && songs.size() > 0) {
                        newSongs = convertList(songs);
                    }
                    // The list is replaced and the view refreshed through handler because this
                    // code runs on the worker thread. A null newSongs leaves the list empty.
                    Handler h = handler;
                    // Copying the field into h once means the null check and the send use the same
                    // reference even if onDismiss clears the field between them. handleMessage
                    // never reads the what value 1.
                    if (h != null) {
                        h.sendMessage(h.obtainMessage(1, newSongs));
                    }
                }
            }
        }).start();
    }
}
