/*
 * Binds the rows of one selected-songs page and turns each row's buttons into actions. The top and
 * delete buttons report to ISelectedListener. The public button copies the song into the record
 * table and then reports to IOnclickCallback. The collect box updates the application's in-memory
 * collection at once and queues the matching table write. Every handler captures the SelectedSong
 * bound to its row, so a recycled holder gets fresh listeners on each bind. Row numbers come from
 * currentPage, which the caller must set before refreshing, because the list holds only that
 * page's songs.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.dialog.CollectPwdDialog;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rows of the selected-songs dialog. The list holds one page (six songs) already sliced by the
 * caller; currentPage only numbers the rows. setCollected gets (song, type, ...): type 0 collect
 * box changed (with the checked flag), 1 move to top, 2 removed from the list.
 */
public class SelectedAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SelectedAdapter";
    /**
     * Must match the page size the caller slices by, or the row numbers drift from the real queue
     * positions.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * A single static thread shared by every instance runs the collect-table writes in click order
     * and off the UI thread. Quick toggles of one song therefore reach the table in the order they
     * were made.
     */
    private static final ExecutorService COLLECT_WRITER = Executors.newSingleThreadExecutor();
    private Context context;
    private List<SelectedSong> songList;
    private ISelectedListener listener;
    private IOnclickCallback callBack;
    /**
     * Zero-based page index, used only in the row-number formula in onBindViewHolder.
     */
    private int currentPage = 0;

    public interface ISelectedListener {
        public void setCollected(Object... args);
    }

    public SelectedAdapter(Context context, List<SelectedSong> songList, ISelectedListener listener, IOnclickCallback callBack) {
        this.context = context;
        this.songList = songList;
        this.listener = listener;
        this.callBack = callBack;
    }

    /**
     * Only stores the page used for the row numbers. The caller must refresh the adapter.
     */
    public void setCurrentpage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty page instead of failing.
        return songList != null ? songList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected_song, parent, false);
        return new SelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The list is already the current page, so position indexes it directly with no page
        // offset.
        final SelectedSong song = songList.get(position);
        if (song == null)
            return;
        final SelectedViewHolder viewHolder = (SelectedViewHolder) holder;
        // The number counts across pages. For example, page 2 with position 3 shows 2 * 6 + 3 + 1
        // = 16.
        viewHolder.txt_number.setText(String.valueOf(currentPage * PAGE_SIZE + position + 1));
        viewHolder.txt_songName.setText(song.getSongName());
        viewHolder.txt_singer.setText(song.getSinger());
        // The first row is the song playing next, so it cannot be moved to the top.
        viewHolder.img_top.setVisibility(currentPage == 0 && position == 0 ? View.INVISIBLE : View.VISIBLE);

        viewHolder.img_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Type 1 asks the listener to move this song to the top. No local table is
                    // touched here.
                    listener.setCollected(song, 1);
                }
            }
        });

        viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row leaves the local play table here; the listener takes the song off the
                // server queue and reloads the page.
                SongDao.deletePlayItemBySongBm(song.getSongCode());
                if (listener != null) {
                    listener.setCollected(song, 2);
                }
            }
        });

        viewHolder.img_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record-table copy runs on the UI thread. The callback below fires only when
                // copySongToRecord reports the row as saved.
                boolean isSaved = SongDao.copySongToRecord(toSong(song));
                Logger.d(TAG, "public song =" + song.getSongCode() + " saved =" + isSaved);
                if (isSaved && callBack != null) {
                    // Passes the position captured when the row was bound, not the holder's
                    // current position.
                    callBack.onClickListener(position, song);
                }
            }
        });

        // The listener is cleared before the state is set, so binding does not count as a change.
        viewHolder.chk_collect.setOnCheckedChangeListener(null);
        // The box reflects the application's in-memory collection, not the collect table, so it
        // stays correct while a queued write is still pending.
        viewHolder.chk_collect.setChecked(SingsKtvApplication.getmInstance().isContains(song.getSongCode()));
        viewHolder.chk_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                final String collectNumber = SingsKtvApplication.getmInstance().collectNumber;
                // Collecting needs a logged-in collection; otherwise the box is unchecked again
                // and the password dialog is shown.
                if (collectNumber == null || "".equals(collectNumber)) {
                    // Removing the listener before unchecking stops this callback from running
                    // again for its own reset. Reattaching this same instance keeps the row
                    // working for the next tap.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(false);
                    buttonView.setOnCheckedChangeListener(this);
                    new CollectPwdDialog(context).show();
                    return;
                }
                // The in-memory set changes first and synchronously, so a rebind during the
                // pending table write already shows the new state.
                if (isChecked) {
                    SingsKtvApplication.getmInstance().addCollectSong(song.getSongCode());
                } else {
                    SingsKtvApplication.getmInstance().removeCollectSong(song.getSongCode());
                }
                // The write goes to the single-thread queue, so add and remove writes for one song
                // never overtake each other.
                COLLECT_WRITER.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isChecked) {
                            SongDao.addCollectSongIfAbsent(toSong(song));
                        } else {
                            // Removal uses the collectNumber read at the start of this callback,
                            // not whatever value is current when the queued task runs.
                            SongDao.removeCollectSong(song.getSongCode(), collectNumber);
                        }
                    }
                });
                if (listener != null) {
                    // Type 0 carries the checked flag as a third argument, so the listener can
                    // tell a collect from an uncollect.
                    listener.setCollected(song, 0, isChecked);
                }
            }
        });
    }

    /**
     * Copies the fields the public-song and collect tables keep.
     */
    private Song toSong(SelectedSong selectedSong) {
        // Builds a new Song from the fields listed below. Any other Song field keeps its default
        // value.
        Song song = new Song();
        song.setSongCode(selectedSong.getSongCode());
        song.setSongName(selectedSong.getSongName());
        song.setSongType(selectedSong.getSongType());
        song.setFileName(selectedSong.getFileName());
        song.setCloud(selectedSong.getCloud());
        song.setSpell(selectedSong.getSpell());
        song.setSinger(selectedSong.getSinger());
        song.setLanguage(selectedSong.getLanguage());
        song.setMusicTrack(selectedSong.getMusicTrack());
        song.setOrderTimes(selectedSong.getOrderTimes());
        song.setZs(selectedSong.getZs());
        return song;
    }

    /**
     * Holds the row's views, looked up once per inflated layout so binds don't repeat
     * findViewById.
     */
    class SelectedViewHolder extends RecyclerView.ViewHolder {
        TextView txt_number, txt_songName, txt_singer;
        ImageView img_top, img_delete, img_public;
        CheckBox chk_collect;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            txt_number = itemView.findViewById(R.id.selected_item_number);
            txt_songName = itemView.findViewById(R.id.selected_item_songname);
            txt_singer = itemView.findViewById(R.id.selected_item_singer);
            img_top = itemView.findViewById(R.id.selected_item_top);
            img_delete = itemView.findViewById(R.id.selected_item_delete);
            img_public = itemView.findViewById(R.id.selected_item_public);
            chk_collect = itemView.findViewById(R.id.selected_item_collect);
        }
    }
}
