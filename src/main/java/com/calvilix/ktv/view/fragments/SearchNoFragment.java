/*
 * Lists the songs that match name on a paged grid, with a button that sends the user on to the
 * singer page. init runs the search synchronously through SongCatalog and feeds the list to
 * SongsPageAdapter, ten songs per page in a two-row horizontal grid. The previous and next buttons
 * step currentPage, tell the adapter which page to draw and refresh the "n" and "/total" labels.
 * setType has to be called before init, because init searches with whatever name holds at that
 * moment. Fragment swaps go through the IFragmentListener set by setFragmentListener.
 */
package com.calvilix.ktv.view.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.view.adapter.SongsPageAdapter;
import com.calvilix.ktv.view.impl.ISingerPageable;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class SearchNoFragment extends BaseFragment implements ISingerPageable {
    private static final String TAG = SearchNoFragment.class.getSimpleName();
    private RecyclerView recyclerView_songs = null;
    private Button btn_back = null;
    private ImageButton image_pre = null;
    private ImageButton image_next = null;
    private TextView txt_currentPage = null;
    private TextView txt_totalPage = null;
    private CheckBox checkBox = null;
    private ViewStub songsViewstub = null;
    private List<Song> songList = null;
    private SongsPageAdapter pageAdapter = null;
    private StaggeredGridLayoutManager layoutManager = null;
    private SongCatalog contentPresenter = null;
    /**
     * Songs per page; it also sets the grid's row count, 10 / 5 = 2.
     */
    public final static int PAGENUMBER = 10;
    private IFragmentListener listener = null;
    private int type = 0;
    private int currentPosition = 0;
    private int totalCount = 0;
    /**
     * Zero-based page index; the label shows it plus one.
     */
    private int currentPage = 0;
    /**
     * Search text; stays "" unless setType runs before init.
     */
    private String name = "";
    private Button search_no;
    private LinearLayout linearLayout;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        int resId = R.layout.layout_search_no;
        View rootView = inflater.inflate(resId, container, false);
        return rootView;
    }

    @Override
    protected void init(View rootView) {
        search_no = rootView.findViewById(R.id.search_again);
        songsViewstub = (ViewStub) rootView.findViewById(R.id.songssearch_viewstub);
        // Adds the stub's layout to the view tree before the lookups in findviewByid run.
        songsViewstub.inflate();

        songList = new ArrayList<>();
        contentPresenter = new SongCatalog(this);
        layoutManager = new StaggeredGridLayoutManager(PAGENUMBER / 5, StaggeredGridLayoutManager.HORIZONTAL);

        findviewByid(rootView);

        recyclerView_songs.setNestedScrollingEnabled(false);
        // Blocking search on the calling thread, starting at offset 0 with the pinyin flag off.
        this.songList = contentPresenter.searchByName(name, 0, false);
        pageAdapter = new SongsPageAdapter(getActivity(), songList, null);
        recyclerView_songs.setLayoutManager(layoutManager);
        recyclerView_songs.setAdapter(pageAdapter);
        // A null result leaves the labels and paging buttons in their layout defaults.
        if (this.songList != null) {
            totalCount = songList.size();
            // With 23 songs there are 3 pages. One page or fewer disables next; with 0 songs the
            // labels read "1" and "/0".
            int totalPage = totalPage();
            if (totalPage <= 1) {
                image_next.setEnabled(false);
            }

            image_pre.setEnabled(false);
            txt_currentPage.setText("" + (currentPage + 1));
            txt_totalPage.setText("/" + totalPage);
        }


    }

    private void findviewByid(View rootView) {
        recyclerView_songs = (RecyclerView) rootView.findViewById(R.id.songs_show_recyclerview);
        txt_currentPage = (TextView) rootView.findViewById(R.id.txt_songs_page_current_number);
        txt_totalPage = (TextView) rootView.findViewById(R.id.txt_songs_page_total_number);
        image_next = (ImageButton) rootView.findViewById(R.id.songs_page_next);
        image_pre = (ImageButton) rootView.findViewById(R.id.songs_page_previous);
        checkBox = (CheckBox) rootView.findViewById(R.id.songs_cloud);
        linearLayout = rootView.findViewById(R.id.model_nosearch);
        checkBox.setVisibility(View.GONE);

    }

    @Override
    protected void other() {

    }


    public void setType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setListener() {
        search_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.replaceFragment(new SingerFragment());
                }
            }
        });
        // btn_back is wired only when it is non-null; it returns to MainFragment.
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.replaceFragment(new MainFragment());
                    }
                }
            });
        }

        // Stepping stays in range only because next is disabled on the last page. With 3 pages,
        // page 0 moves to 1 and next stays enabled; page 1 moves to 2, which equals totalPage - 1,
        // so next is disabled.
        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage++;
                int totalPage = totalPage();
                if (currentPage == totalPage - 1) {
                    image_next.setEnabled(false);
                } else {
                    image_next.setEnabled(true);
                }
                image_pre.setEnabled(true);
                pageAdapter.setCurrentpage(currentPage);
                pageAdapter.notifyDataSetChanged();
                txt_currentPage.setText(currentPage + 1 + "");
                txt_totalPage.setText("/" + totalPage);
            }
        });

        // Reaching page 0 disables previous. A single page disables both buttons, overriding the
        // branch above.
        image_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage--;
                if (currentPage == 0) {
                    image_next.setEnabled(true);
                    image_pre.setEnabled(false);
                } else {
                    image_next.setEnabled(true);
                    image_pre.setEnabled(true);
                }
                int totalPage = totalPage();
                if (totalPage == 1) {
                    image_next.setEnabled(false);
                    image_pre.setEnabled(false);
                }
                pageAdapter.setCurrentpage(currentPage);
                pageAdapter.notifyDataSetChanged();
                txt_currentPage.setText(currentPage + 1 + "");
                txt_totalPage.setText("/" + totalPage);
            }
        });
    }

    @Override
    public void notifyCurrentPage(int currentPage, int totalPage) {
    }

    /**
     * Ceiling division of totalCount by PAGENUMBER: 23 gives 2 with remainder 3, so 3; 20 gives
     * exactly 2; 0 gives 0.
     */
    private int totalPage() {
        int _res = totalCount / PAGENUMBER;
        int mode = totalCount % PAGENUMBER;
        if (mode != 0) {
            _res += 1;
        }

        return _res;
    }

    @Override
    public void notifyGetAlternative(int flag) {

    }
}
