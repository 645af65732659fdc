/*
 * Shows singers from the song database as a grid of 12 per page, six columns wide, inside a
 * ViewPager whose adapter reports a huge virtual page count so swiping wraps around. Each virtual
 * position is reduced modulo the real page count. setType must be called before init, since init
 * reads the type, search flag, key and mZs to count matching singers into totalCount with
 * DbSqlManager.Search1. Seek bar range and page text are refreshed through SingerPageHandler
 * messages 1 then 0. Buttons, seek bar and pager listener all write the shared currentPage, and
 * opening a singer saves page, type and filter in the application object so other() can restore
 * them on return.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.defaultview.ComGridLayoutManager;
import com.calvilix.ktv.defaultview.MyRecyclerView;
import com.calvilix.ktv.defaultview.NoPreloadViewPager;
import com.calvilix.ktv.presenter.SongSearcher;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.calvilix.ktv.view.adapter.ComViewpagerAdapter;
import com.calvilix.ktv.view.adapter.SingerPageAdapter;
import com.calvilix.ktv.view.adapter.SingerSpaceItemDecoration;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.calvilix.ktv.view.impl.ISingerPageable;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.tw.chan.ktv.R;
import app.convert.ScriptConverter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 歌手分类查询界面
 */
public class SingerPageFragment extends BaseFragment implements IOnclickCallback, ISingerPageable,
        MyRecyclerView.TouchListener, ComViewpagerAdapter.IViewpagerCallback {
    private static final String TAG = SingerPageFragment.class.getSimpleName();
    /**
     * Horizontal position of the last ACTION_DOWN seen by onInterceptTouchEvent.
     */
    private float _x;
    /**
     * Indexed by type, 0 to 18; entry 0 is empty and means no category, and entries 1 to 18 equal
     * the nationality values getSingerCount assigns for the same type.
     */
    private String[] mSingerType = {"", "1", "3", "13", "6", "5", "12", "4", "15", "16", "7", "8", "9", "10", "19", "14", "11", "17", "2"};
    private Button btn_back = null;
    private Map<Integer, SingerPageAdapter> mSingPageAdapter = null;
    private NoPreloadViewPager mSingerListViewPager = null;
    private ImageButton btn_next = null;
    private ImageButton btn_pre = null;
    private TextView txt_currentpage = null;
    private TextView txt_totalpage = null;
    private RecyclerView recyclerView = null;
    private RadioGroup mRadioGroup = null;
    private RadioButton mallRadio;
    private RadioButton mnanRadio;
    private RadioButton mnvRadio;
    private RadioButton mzuHeRadio;
    private SoftKeyBoardView boardView = null;
    private SingerPageAdapter pageAdapter = null;
    private List<Singer> singerList = null;
    private SongSearcher singerPagePresenter = null;
    private SingerPageHandler handler = null;
    private IFragmentListener listener = null;
    private GridLayoutManager layoutManager = null;
    private SeekBar songPageSeekBar = null;
    /**
     * While true, onPageSelected swallows one selection and clears the flag instead of updating
     * the page.
     */
    private boolean isLoading = false;
    private int totalCount = 0; // 总数量
    private int type = 0;
    /**
     * Zero-based real page index shared by the buttons, seek bar and pager listener, each of which
     * wraps or clamps it against totalPage().
     */
    private int currentPage = 0; // 当前页
    public static final int PAGENUMBER = 12; // 每页显示数量
    private boolean ispy = false; // 是否拼音搜索
    private boolean isSearch = false; // 是否是搜索
    private String key; // 查询关键字
    private String nationality = ""; // 语种
    private long lastClickTime = 0L;
    /**
     * Sex/group filter code from the radio group: empty for all, otherwise 1, 2 or 3; saved to the
     * application as mSex when a singer is opened.
     */
    private String mQuerySelect = "";
    private int currentStartPosition = 0;
    /**
     * Extra filter value from setType; when above zero, requestSingSize adds it as a second
     * condition to the count.
     */
    private int mZs;
    /**
     * Minimum milliseconds between accepted next/previous clicks.
     */
    public static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Real page index of the page most recently built by getInstantiateItem; the radio listener
     * checks it for 0.
     */
    private int mRealPosition = 0;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only clears the references to the most recently built page, since these two fields
        // always point at whichever page getInstantiateItem created last.
        recyclerView = null;
        pageAdapter = null;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.layout_singer_recyclerview, viewGroup, false);
        return view;
    }

    @Override
    public int getCount() {
        // Virtual page count, large so swiping can continue in both directions; getInstantiateItem
        // and onPageSelected fold positions back with modulo totalPage().
        return 1000000;
    }

    @Override
    public RecyclerView getInstantiateItem(ViewGroup container, int position) {
        // Maps the virtual position to a real page: with 30 singers there are 3 pages, so position
        // 92 gives page 2 and a query offset of 24 rows. With no pages the raw position is used.
        int currentPage = totalPage();
        if (currentPage > 0) {
            mRealPosition = position % currentPage;
        } else {
            mRealPosition = position;
        }
        List<Singer> singerFromDb = DbSqlManager.getSongInfoList(PAGENUMBER, mRealPosition * PAGENUMBER, totalCount);
        // An empty or null query result leaves the page empty.
        singerList.clear();
        if (singerFromDb != null) {
            singerList.addAll(singerFromDb);
        }
        // Every page is built on the same singerList object, which each call clears and refills,
        // and pageAdapter and recyclerView are then reassigned to this newest page.
        pageAdapter = new SingerPageAdapter(getActivity(), singerList, this);
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        int topOffset = getActivity().getResources().getDimensionPixelOffset(R.dimen.ktv_singer_page_item_margin_left);
        // Decoration and layout manager both use six columns; the spacing comes from a dimension
        // resource.
        recyclerView.addItemDecoration(new SingerSpaceItemDecoration(6, topOffset, true));
        recyclerView.setLayoutManager(new ComGridLayoutManager(getActivity(), 6, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(pageAdapter);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    protected void init(View rootView) {
        // The handler and singerList must exist before getSingerCount, which posts to the handler;
        // the count itself depends on fields set earlier by setType.
        handler = new SingerPageHandler(getActivity());
        singerList = new ArrayList<Singer>();
        mSingPageAdapter = new HashMap<>();
        songPageSeekBar = (SeekBar) rootView.findViewById(R.id.singerpage_seekbar);
        mSingerListViewPager = (NoPreloadViewPager) rootView.findViewById(R.id.singerviewpager);
        btn_back = (Button) rootView.findViewById(R.id.singer_reback);
        btn_next = (ImageButton) rootView.findViewById(R.id.singer_page_next);
        btn_pre = (ImageButton) rootView.findViewById(R.id.singer_page_previous);
        txt_currentpage = (TextView) rootView.findViewById(R.id.txt_page_current_number);
        txt_totalpage = (TextView) rootView.findViewById(R.id.txt_page_total_number);
        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.query_typeRadio);
        mallRadio = (RadioButton) rootView.findViewById(R.id.all_singer);
        mnanRadio = (RadioButton) rootView.findViewById(R.id.man_singer);
        mnvRadio = (RadioButton) rootView.findViewById(R.id.weman_singer);
        mzuHeRadio = (RadioButton) rootView.findViewById(R.id.zu_singer);
        btn_back.setSelected(true);
        singerPagePresenter = new SongSearcher(this);
        getSingerCount();
    }

    /**
     * 查询歌手总数并通过Message刷新页数
     */
    private void requestSingSize(boolean isSinger) {
        Logger.info(TAG, "singer:" + isSinger + " mzs:" + mZs + "  nation:" + nationality + " type:" + type + " xxx:" + mSingerType[type]
                + " key:" + key);
        // Outside search the count uses nationality and mZs; in search mode it uses the key, with
        // type adding a category condition.
        if (!isSinger) {
            // A positive mZs is passed as a second condition to every count in this branch.
            if (mZs > 0) {
                // 查询分类数量
                if ("".equals(nationality)) {
                    totalCount = DbSqlManager.Search1(String.valueOf(mZs), 12, "", 0);
                } else {
                    /** 语种筛选 **/
                    if (KtvHelper.languageCode == 0 || KtvHelper.languageCode == 1 || KtvHelper.languageCode == 2 || KtvHelper.languageCode == 3
                            || KtvHelper.languageCode == 4 || KtvHelper.languageCode == 5 || KtvHelper.languageCode == 8) {
                        // For languageCode 0 to 5 or 8 the nationality is used as given; for any
                        // other languageCode, nationality values 1 and 2 are both counted as the
                        // single value 1 with a different selector.
                        totalCount = DbSqlManager.Search1(nationality, 6, String.valueOf(mZs), 12);
                    } else {
                        if (nationality.equals("1") || nationality.equals("2")) {
                            totalCount = DbSqlManager.Search1("1", 11, String.valueOf(mZs), 12);
                        } else {
                            totalCount = DbSqlManager.Search1(nationality, 6, String.valueOf(mZs), 12);
                        }
                    }
                }
            } else {
                // Same language split as above, without the mZs condition.
                if (KtvHelper.languageCode == 0 || KtvHelper.languageCode == 1 || KtvHelper.languageCode == 2 || KtvHelper.languageCode == 3
                        || KtvHelper.languageCode == 4 || KtvHelper.languageCode == 5 || KtvHelper.languageCode == 8) {
                    totalCount = DbSqlManager.Search1(nationality, 6, "", 0);
                    Logger.info(TAG, "f4 nation:" + nationality + " totalCount:" + totalCount + " Key:" + key + " ts:");
                } else {
                    if (nationality.equals("1") || nationality.equals("2")) {
                        totalCount = DbSqlManager.Search1("1", 11, "", 0);
                    } else {
                        totalCount = DbSqlManager.Search1(nationality, 6, "", 0);
                    }
                }
            }
        } else {
            // 查询搜索页显示的数量
            int searchType = ispy ? 9 : 2;
            // searchType is 9 for pinyin keys and 2 otherwise; with type 0 there is no category,
            // so only the key is counted.
            if (type == 0) {
                totalCount = DbSqlManager.Search1(key, searchType, "", 0);
            } else {
                if (KtvHelper.languageCode == 0 || KtvHelper.languageCode == 1 || KtvHelper.languageCode == 2 || KtvHelper.languageCode == 3
                        || KtvHelper.languageCode == 4 || KtvHelper.languageCode == 5 || KtvHelper.languageCode == 8) {
                    // The category comes from mSingerType[type] with the key as second condition;
                    // getSingerCount has set nationality to that same value in search mode, so the
                    // 1/2 test below looks at it too.
                    totalCount = DbSqlManager.Search1(mSingerType[type], 6, key, searchType);
                } else {
                    if (nationality.equals("1") || nationality.equals("2")) {
                        totalCount = DbSqlManager.Search1("1", 11, key, searchType);
                    } else {
                        totalCount = DbSqlManager.Search1(mSingerType[type], 6, key, searchType);
                    }
                }
            }
        }
        // Message 1 resets the seek bar maximum before message 0 redraws the page text; both run
        // later on the handler's looper, after totalCount is final.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1));
            handler.sendMessage(handler.obtainMessage(0));
        }

    }

    /**
     * 根据类型确定语种并查询歌手总数
     */
    private void getSingerCount() {
        // Types 1 to 18 get the same value as mSingerType[type]; any other type, including
        // out-of-range ones, falls back to empty, which the counts treat as no language condition.
        if (!isSearch) {
            switch (type) {
                case 1:
                    nationality = "1";
                    break;
                case 2:
                    nationality = "3";
                    break;
                case 3:
                    nationality = "13";
                    break;
                case 4:
                    nationality = "6";
                    break;
                case 5:
                    nationality = "5";
                    break;
                case 6:
                    nationality = "12";
                    break;
                case 7:
                    nationality = "4";
                    break;
                case 8:
                    nationality = "15";
                    break;
                case 9:
                    nationality = "16";
                    break;
                case 10:
                    nationality = "7";
                    break;
                case 11:
                    nationality = "8";
                    break;
                case 12:
                    nationality = "9";
                    break;
                case 13:
                    nationality = "10";
                    break;
                case 14:
                    nationality = "19";
                    break;
                case 15:
                    nationality = "14";
                    break;
                case 16:
                    nationality = "11";
                    break;
                case 17:
                    nationality = "17";
                    break;
                case 18:
                    nationality = "2";
                    break;
                default:
                    nationality = "";
                    break;
            }
        } else {
            // Search mode indexes the array directly, so type must lie in 0 to 18 here.
            nationality = mSingerType[type];
        }
        requestSingSize(isSearch);
    }

    /**
     * 查询当前page的详细信息
     */
    private void loadSingerInfo() {
        // Queries off the main thread at offset currentPage times 12, so page 2 starts at row 24;
        // the shared singerList is replaced only when the result is non-empty, and message 0 then
        // refreshes the page text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Singer> singerList = null;
                if (!isSearch) {
                    singerList = singerPagePresenter.getCategorySingers(type, currentPage * PAGENUMBER);
                } else {
                    singerList = singerPagePresenter.searchSongs(key, currentPage * PAGENUMBER, ispy, mSingerType[type]);
                }
                if (singerList != null && singerList.size() > 0) {
                    SingerPageFragment.this.singerList.clear();
                    SingerPageFragment.this.singerList.addAll(singerList);
                    handler.sendMessage(handler.obtainMessage(0));
                }
            }
        }).start();
    }


    /**
     * 总页数
     */
    private int totalPage() {
        // Ceiling division: 25 singers give 2 full pages plus a remainder of 1, so 3 pages; 24
        // give exactly 2; 0 gives 0.
        int yushu = totalCount % PAGENUMBER;
        int shang = totalCount / PAGENUMBER;
        if (yushu != 0) {
            return shang + 1;
        }
        return shang;
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this fragment with MainFragment if a listener is set, then calls
                // singerInfoclear on the application, as other() also does after restoring.
                if (listener != null) {
                    listener.replaceFragment(new MainFragment());
                }
                SingsKtvApplication.getmInstance().singerInfoclear();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks within MIN_CLICK_DELAY_TIME of the last accepted one are ignored; times
                // are in milliseconds from Calendar.
                long nowClickTime = Calendar.getInstance().getTimeInMillis();
                if ((nowClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = nowClickTime;
                    currentPage++;
                    // Wraps past the last page to the first: with 3 pages, index 2 becomes 3 and
                    // then 0.
                    if (currentPage == totalPage()) {
                        currentPage = 0;
                    }
                    songPageSeekBar.setProgress(currentPage);
                    // The pager is set to the small real index, not a far virtual one, and without
                    // animation.
                    mSingerListViewPager.setCurrentItem(currentPage, false);
                }

            }
        });
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long nowClickTime = Calendar.getInstance().getTimeInMillis();
                if ((nowClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = nowClickTime;
                    currentPage--;
                    // Wraps before the first page to the last: with 3 pages, index 0 becomes -1
                    // and then 2.
                    if (currentPage < 0) {
                        currentPage = totalPage() - 1;
                    }
                    songPageSeekBar.setProgress(currentPage);
                    mSingerListViewPager.setCurrentItem(currentPage, false);
                }

            }
        });

        songPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pager only jumps when the user lets go; while dragging, only currentPage
                // changes.
                mSingerListViewPager.setCurrentItem(currentPage, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.debug(TAG, "pageprogress =" + progress);
                // The seek bar maximum is totalPage() rather than one less, so the end value is
                // clamped: with 3 pages, progress 3 maps to page 2. Programmatic setProgress calls
                // also arrive here.
                currentPage = progress;
                if (currentPage == totalPage()) {
                    currentPage = currentPage - 1;
                }
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioid) {
                // Maps the checked button to the filter code; any other id keeps the previous
                // code.
                switch (radioid) {
                    case R.id.all_singer:
                        mQuerySelect = "";
                        break;
                    case R.id.man_singer:
                        mQuerySelect = "1";
                        break;
                    case R.id.weman_singer:
                        mQuerySelect = "2";
                        break;
                    case R.id.zu_singer:
                        mQuerySelect = "3";
                        break;
                }
                // In search mode the filter comes from mSingerType[type] rather than nationality.
                // A blank value counts the search key's singers by sex/group.
                if (!isSearch) {
                    // Outside search, a language value is combined with the filter; an empty
                    // language counts by the filter alone.
                    if (!"".equals(nationality)) {
                        totalCount = DbSqlManager.Search1(nationality, 6, mQuerySelect, 4);
                    } else {
                        totalCount = DbSqlManager.Search1(mQuerySelect, 4, "", 0);
                    }
                } else {
                    if (!"".equals(mSingerType[type])) {
                        totalCount = DbSqlManager.Search1(mSingerType[type], 6, mQuerySelect, 4);
                    } else {
                        totalCount = DbSqlManager.Search1(key, ispy ? 9 : 2, mQuerySelect, 4);
                    }
                }

                // Refreshes seek bar maximum then page text for the new count, as requestSingSize
                // does.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1));
                    handler.sendMessage(handler.obtainMessage(0));
                }
                // Both calls reset seek bar and pager; when the last built page was real page 0,
                // moving to item 1 first makes the final move to item 0 come from a different
                // item.
                if (mRealPosition == 0) {
                    setCurrentItems(1);
                }
                setCurrentItems(0);
            }
        });
    }


    @Override
    public void onClickListener(int currentItem, Object... objects) {
        // Expects the clicked Singer as the first argument; a null entry is ignored.
        Singer singer = (Singer) objects[0];
        if (singer != null) {
            // Saves the flag, type, filter and page in the application object; other() reads the
            // flag and page back on return, and sexType() reads the filter.
            SingsKtvApplication.getmInstance().isSingerTosong = true;
            SingsKtvApplication.getmInstance().titleType = type;
            SingsKtvApplication.getmInstance().mSex = mQuerySelect;
            SingsKtvApplication.getmInstance().singerCurrentPage = currentPage;
            SingerToSongsFragment toSongsFragment = new SingerToSongsFragment();
            // With languageCode 1 the name is converted by ScriptConverter first; if conversion
            // throws, setType is skipped and the songs fragment is still shown.
            if (KtvHelper.languageCode == 1) {
                try {
                    toSongsFragment.setType(2, ScriptConverter.getInstance().forwardString(singer.getName()), singer.getId());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                toSongsFragment.setType(2, singer.getName(), singer.getId());
            }
            listener.replaceFragment(toSongsFragment);
        }
    }


    @Override
    public void onClickOtherLisener(Object... objects) {

    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void other() {
        mSingerListViewPager.setOnPageChangeListener(changeListener);
        mSingerListViewPager.setAdapter(new ComViewpagerAdapter(getActivity(), this));
        int currentPage = 0;
        boolean isSingerTosong = SingsKtvApplication.getmInstance().isSingerTosong;
        int singerCurrentPage = SingsKtvApplication.getmInstance().singerCurrentPage;
        // Returning from a singer's songs restores the saved page, sets the seek bar range and
        // page text directly, and selects that small index.
        if (isSingerTosong) {
            this.currentPage = singerCurrentPage;
            currentPage = singerCurrentPage;
            int pages = totalPage();
            songPageSeekBar.setMax(pages);
            songPageSeekBar.setProgress(this.currentPage);
            setPagenumber();
        } else {
            // A fresh visit starts at a multiple of the page count far into the virtual range,
            // which is real page 0 but leaves room to swipe backwards: with 3 pages, item 90; with
            // no singers, item 0.
            currentPage = totalPage() * 30;
        }
        sexType();
        mSingerListViewPager.setCurrentItem(currentPage);
        SingsKtvApplication.getmInstance().singerInfoclear();
    }

    private void setCurrentItems(int position) {
        // Sets seek bar progress and pager item to the same index, the pager without animation.
        songPageSeekBar.setProgress(position);
        mSingerListViewPager.setCurrentItem(position, false);
    }

    /**
     * 通过反射把 ViewPager 的内部字段置为 true
     */
    private void setFirstLayout() {
        try {
            // Writes true into ViewPager's private mFirstLayout field by reflection; if the field
            // is missing or not accessible the error is printed and the pager is left as is.
            Field declaredField = ViewPager.class.getDeclaredField("mFirstLayout");
            declaredField.setAccessible(true);
            declaredField.set(mSingerListViewPager, Boolean.TRUE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void sexType() {
        String sex = SingsKtvApplication.getmInstance().mSex;
        // Checks the button for the saved code 1, 2 or 3; any other value leaves the current
        // check. Clearing the code afterwards makes it apply to one return only.
        if ("1".equals(sex)) {
            mnanRadio.setChecked(true);
        } else if ("2".equals(sex)) {
            mnvRadio.setChecked(true);
        } else if ("3".equals(sex)) {
            mzuHeRadio.setChecked(true);
        }

        SingsKtvApplication.getmInstance().mSex=("");

    }

    private void setPagenumber() {
        int singersize = totalPage();
        // Shows a one-based page number: index 0 of 3 pages reads 1 and /3; with no pages the
        // current number reads 0.
        txt_currentpage.setText((singersize > 0 ? (currentPage + 1) : 0) + "");
        txt_totalpage.setText("/" + singersize);
    }

    private class SingerPageHandler extends Handler {

        private WeakReference<Context> weakReference = null;

        public SingerPageHandler(Context context) {
            // The context is held weakly, so this field does not keep it reachable.
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message) {
            Activity activity = (Activity) weakReference.get();
            // Message 0 redraws the page text and message 1 sets the seek bar maximum to
            // totalPage(); the order of sending decides which runs first.
            switch (message.what) {
                case 0: // 更改页数
                    setPagenumber();
                    break;
                case 1: // 设置进度条最大值
                    Logger.debug(TAG, "setmax");
                    int pages = totalPage();
                    songPageSeekBar.setMax(pages);
                    break;
            }
        }
    }

    /**
     * 描述 推荐展示控件监听
     * @param pageSelectable
     */
    public void setSoftListener(SoftKeyBoardView pageSelectable) {
        // Keyboard view that notifyGetAlternative feeds; onDestroy clears it.
        boardView = pageSelectable;
    }

    /**
     * 描述 设置页面类型\关键字
     */
    public void setType(int type, String singerKey, boolean isPinYin, boolean isSearch, int mZs) {
        // Must run before init, which uses these values to count singers; with languageCode 1 the
        // key is converted by ScriptConverter, and on failure the raw key is kept.
        this.type = type;
        ispy = isPinYin;
        this.isSearch = isSearch;
        this.mZs = mZs;
        try {
            if (KtvHelper.languageCode == 1) {
                key = ScriptConverter.getInstance().forwardString(singerKey);
            } else {
                key = singerKey;
            }
        } catch (IOException e) {
            key = singerKey;
            e.printStackTrace();
        }

    }


    private NoPreloadViewPager.PageChangeListener changeListener = new NoPreloadViewPager.PageChangeListener() {

        @Override
        public void onPageSelected(int arrg0) {
            Logger.debug(TAG, "onPageSelected =" + arrg0+"  total ="+totalPage());
            // Folds the virtual index into a real page: with 3 pages, item 91 is page 1. With no
            // pages currentPage is left unchanged.
            if (!isLoading) {
                int total = totalPage();
                if (total > 0) {
                    currentPage = arrg0 % total;
                }
                songPageSeekBar.setProgress(currentPage);
                handler.sendMessage(handler.obtainMessage(0));
            } else {
                isLoading = false;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending page-text and seek-bar messages so none run after destruction; the null
        // checks in requestSingSize and the radio listener then skip posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        listener = null;
        boardView = null;
    }

    @Override
    public void notifyGetAlternative(int keyCode) {
        Logger.debug(TAG, "SingerList =" + singerList);
        // Asks the presenter for candidates from the singers on the current page and the pressed
        // key, and passes them to the keyboard view if one is set.
        if (singerList != null && singerPagePresenter != null) {
            List sngerList = singerPagePresenter.distinctCandidates(singerList, keyCode);
            Logger.debug(TAG, "wnnwordlist =" + sngerList);
            if (boardView != null && sngerList != null) {
                boardView.nextSelectedAlternative(sngerList);
            }
        }
    }

    @Override
    public void onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN stores data, its x position into _x; move and up are just logged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug(TAG, "ACTION_DOWN");
                _x = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.debug(TAG, "ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug(TAG, "ACTION_UP");
                break;
        }
    }

    @Override
    public void notifyCurrentPage(int currentPage, int totalPage) {
        Logger.debug(TAG, "currentPage =" + currentPage + " totalpage =" + totalPage);
        // Writes the numbers exactly as given, with no one-based adjustment as in setPagenumber.
        txt_currentpage.setText(currentPage + "");
        txt_totalpage.setText("/" + totalPage);
    }
}
