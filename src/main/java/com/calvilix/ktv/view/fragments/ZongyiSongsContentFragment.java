/*
 * Shows a song catalogue as pages of six inside a view pager that wraps around, and lets the user
 * queue, move to the top, collect, download or open a singer's songs from it. Values stored by
 * setType are read when init calls getAllCount, which fills totalCount; totalPage turns that count
 * into the page label and the seek bar range. The pager asks this fragment for each page, and
 * getInstantiateItem folds the virtual pager position onto a real page and loads its rows.
 * Database and FTP work runs on executors, and the handler's message codes carry label refreshes
 * and user notices back to its own thread.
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
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.ComGridLayoutManager;
import com.calvilix.ktv.defaultview.MyRecyclerView;
import com.calvilix.ktv.defaultview.NoPreloadViewPager;
import com.calvilix.ktv.defaultview.dialog.QrCodeDialog;
import com.calvilix.ktv.model.CollectAction;
import com.calvilix.ktv.model.SelectSong;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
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
import com.googlecode.brinerel.legacy.WnnWord;
import com.tw.chan.ktv.R;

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
 * ComViewpagerAdapter receives this fragment as its callback in other(), so the pager's item count
 * and page views come from getCount and getInstantiateItem below.
 */
public class ZongyiSongsContentFragment extends BaseFragment implements
		ISingerPageable, IOnclickCallback,
		MyRecyclerView.TouchListener,
		ComViewpagerAdapter.IViewpagerCallback {
	private static final String TAG = ZongyiSongsContentFragment.class
			.getSimpleName();
	/** 每页显示6条 */
	public static final int PAGENUMBER = 6;

	private float _x;
	/**
	 * Holds only the page view built most recently; destroyItem clears it.
	 */
	private RecyclerView recyclerView_songs = null;
	private NoPreloadViewPager mZyViewpager = null;
	private ImageButton image_pre = null, image_next = null;
	private TextView txt_currentPage = null, txt_totalPage = null;
	/**
	 * Shared list written by loadFirstRunnable, LoadPageRunnable, getInstantiateItem and
	 * searchResult, on worker threads and on the handler's thread. notifyGetAlternative reads it
	 * to build keyboard candidates.
	 */
	private List<Song> songList = null;
	/**
	 * Replaced each time getInstantiateItem builds a page, so it points at the most recently built
	 * page's adapter, which need not be the visible one.
	 */
	private SongsPageAdapter pageAdapter = null;
	private GridLayoutManager layoutManager = null;
	private SongCatalog contentPresenter = null;
	private IFragmentListener listener = null;

	/**
	 * Index chosen through setType and mapped to a category code inside getAllCount.
	 */
	private int type = 0;
	private int flag = -1;
	/**
	 * Number of rows matching the current query. totalPage, setPage, the page buttons and the
	 * pager's modulo folding all derive from it.
	 */
	private int totalCount = 0;
	/**
	 * Zero-based page index shared by the buttons, the seek bar and the pager listener; the label
	 * shows it plus one.
	 */
	private int currentPage = 0;
	/**
	 * When non-empty, loadFirstRunnable sets totalCount to the size of the first page, which caps
	 * the catalogue at one page.
	 */
	private String singername = "";
	private boolean isCloud = false;
	private boolean isSearch = false;
	private boolean ispy = true;
	private String key;
	private SeekBar songPageSeekBar = null;
	private LinearLayout linearLayout = null;
	private boolean isDbnoSong = false;
	/**
	 * Category code passed to the count and page queries. getAllCount overwrites it for types 0 to
	 * 19 and 21 and keeps the value given to setType for the others.
	 */
	private String songType = "";

	private SoftKeyBoardView boardView;
	private CheckBox mAbcBox;
	/**
	 * Read only in search mode by getAllCount: negative counts by key, zero counts by category
	 * only, and a positive value is passed as text with mode 3.
	 */
	private int mzs = 0;
	private Map<Integer, SongsPageAdapter> mSongAdapterMap;
	/**
	 * Cached pool for click handling and page loads, created in init, so database and FTP calls
	 * stay off the handler's thread.
	 */
	private ExecutorService mExecutorService;
	/**
	 * Static single-thread executor, so collect adds and removes from every instance of this
	 * fragment run one at a time in the order they were submitted.
	 */
	private static final ExecutorService COLLECT_WRITER = Executors.newSingleThreadExecutor();
	/**
	 * Real page index of the last page built, after folding the virtual pager position.
	 */
	private int mRealPosition;
	/**
	 * Default 8; copied to the application's mBackSingertoQuerySongs when the singer page is
	 * opened.
	 */
	private int backType = 8;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages sent from worker threads are handled there. Codes without a case, such as 12, 114
	 * and 144, reach default and do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cases that fall out of the switch leave a toast here for the single show() call at
			// the end; cases that return show nothing.
			Toast toast;
			switch (msg.what) {
			// 10 follows a new total from getAllCount or searchResult, and 11 follows a page
			// change or a page load; both only redraw the label and seek bar range.
			case 10:
			case 11:
				setPage();
				return;
			case 13:
				toast = Toast.makeText(getActivity(), getActivity()
						.getString(R.string.download_tip_nosong),
						Toast.LENGTH_LONG);
				break;
			case 14:
				toast = Toast.makeText(getActivity(), getActivity()
						.getString(R.string.download_tip_noconnect),
						Toast.LENGTH_LONG);
				break;
			case 16:
				// Sent when onClickListener finds no permission for a server download.
				new QrCodeDialog(getActivity()).show();
				return;
			case 17:
				toast = Toast.makeText(getActivity(),
						getString(R.string.localsongnotexists),
						Toast.LENGTH_LONG);
				// Only the missing local file notice is centred on screen.
				toast.setGravity(Gravity.CENTER, 0, 0);
				break;
			default:
				return;
			}
			toast.show();
		}
	};

	@Override
	protected View getContentView(LayoutInflater inflater,
			ViewGroup container) {
		return inflater.inflate(R.layout.layout_songs_recyclerview_other,
				container, false);
	}

	/**
	 * Runs getAllCount synchronously on the calling thread, so the fields from setType must
	 * already be stored. The receiver registered here is paired with unregisterReceiver in
	 * onDestroy.
	 */
	@Override
	protected void init(View content) {
		mExecutorService = Executors.newCachedThreadPool();
		songList = new ArrayList<Song>();
		mSongAdapterMap = new HashMap<>();
		// The presenter gets this fragment as its page callback, which is how notifyCurrentPage
		// can be called back.
		contentPresenter = new SongCatalog(this);
		int swpan = 4;
		layoutManager = new GridLayoutManager(getActivity(), swpan,
				RecyclerView.VERTICAL, false);
		findviewByid(content);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.page.into.ACTION");
		getActivity().registerReceiver(receiver, filter);
		getAllCount();
	}

	/**
	 * Looks up the pager, seek bar, page label, buttons and loading panel. The checkbox starts
	 * from the application-wide isAbcd flag, which its listener in setListener writes back.
	 */
	private void findviewByid(View v) {
		mZyViewpager = (NoPreloadViewPager) v.findViewById(R.id.songviewpager);
		songPageSeekBar = (SeekBar) v.findViewById(R.id.songpage_seekbar);
		txt_currentPage = (TextView) v
				.findViewById(R.id.txt_songs_page_current_number);
		txt_totalPage = (TextView) v.findViewById(R.id.txt_songs_page_total_number);
		image_next = (ImageButton) v.findViewById(R.id.songs_page_next);
		image_pre = (ImageButton) v.findViewById(R.id.songs_page_previous);
		linearLayout = (LinearLayout) v.findViewById(R.id.loading_s);
		mAbcBox = (CheckBox) v.findViewById(R.id.songs_abcd);
		boolean isAbcd = SingsKtvApplication.getmInstance().isAbcd;
		mAbcBox.setChecked(isAbcd);
	}

	/**
	 * The first pageAdapter wraps songList itself. The change listener is attached before the
	 * adapter so the first selection is already seen.
	 */
	@Override
	protected void other() {
		pageAdapter = new SongsPageAdapter(getActivity(), songList, this);
		mZyViewpager.setOnPageChangeListener(changeListener);
		mZyViewpager.setAdapter(new ComViewpagerAdapter(getActivity(), this));
	}

	@Override
	public void onInterceptTouchEvent(MotionEvent event) {
	}

	/**
	 * Copies the presenter's list into songList in place, so holders of the same list object see
	 * the rows; a null result leaves the previous rows.
	 */
	private void searchInfo() {
		List<Song> list = contentPresenter.getSongList(type, false, flag,
				singername, 0);
		if (list != null) {
			songList.clear();
			songList.addAll(list);
		}
	}

	/**
	 * Uses reflection to set ViewPager's private mFirstLayout field to true on the pager. Lookup
	 * and access failures are printed and otherwise ignored.
	 */
	private void setFirstLayout() {
		try {
			Field f = ViewPager.class.getDeclaredField("mFirstLayout");
			f.setAccessible(true);
			boolean b = true;
			f.set(mZyViewpager, b);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finds how many rows the current query has, stores it in totalCount and queues message 10 so
	 * the label and seek bar range follow. Any exception is printed, leaving totalCount and the
	 * label as they were.
	 */
	private void getAllCount() {
		try {
			long new_time = System.currentTimeMillis();
			int ldatacount = 0;
			// Category mode: every call below uses mode 5 with only the category code set, for
			// example type 3 sets songType to "25" and counts with ("25", 5, "", 0, "").
			if (!isSearch) {
				switch (type) {
				case 0:
					songType = "17";
					ldatacount = DbSqlManager.Search("17", 5, "", 0, "");
					break;
				case 1:
					songType = "30";
					ldatacount = DbSqlManager.Search("30", 5, "", 0, "");
					break;
				case 2:
					songType = "27";
					ldatacount = DbSqlManager.Search("27", 5, "", 0, "");
					break;
				case 3:
					songType = "25";
					ldatacount = DbSqlManager.Search("25", 5, "", 0, "");
					break;
				case 4:
					songType = "26";
					ldatacount = DbSqlManager.Search("26", 5, "", 0, "");
					break;
				case 5:
					songType = "18";
					ldatacount = DbSqlManager.Search("18", 5, "", 0, "");
					break;
				case 6:
					songType = "24";
					ldatacount = DbSqlManager.Search("24", 5, "", 0, "");
					break;
				case 7:
					songType = "28";
					ldatacount = DbSqlManager.Search("28", 5, "", 0, "");
					break;
				case 8:
					songType = "22";
					ldatacount = DbSqlManager.Search("22", 5, "", 0, "");
					break;
				case 9:
					songType = "31";
					ldatacount = DbSqlManager.Search("31", 5, "", 0, "");
					break;
				case 10:
					songType = "32";
					ldatacount = DbSqlManager.Search("32", 5, "", 0, "");
					break;
				case 11:
					songType = "33";
					ldatacount = DbSqlManager.Search("33", 5, "", 0, "");
					break;
				case 12:
					songType = "4";
					ldatacount = DbSqlManager.Search("4", 5, "", 0, "");
					break;
				case 13:
					songType = "7";
					ldatacount = DbSqlManager.Search("7", 5, "", 0, "");
					break;
				case 14:
					songType = "10";
					ldatacount = DbSqlManager.Search("10", 5, "", 0, "");
					break;
				case 15:
					songType = "6";
					ldatacount = DbSqlManager.Search("6", 5, "", 0, "");
					break;
				case 16:
					songType = "14";
					ldatacount = DbSqlManager.Search("14", 5, "", 0, "");
					break;
				case 17:
					songType = "2";
					ldatacount = DbSqlManager.Search("2", 5, "", 0, "");
					break;
				case 18:
					songType = "12";
					ldatacount = DbSqlManager.Search("12", 5, "", 0, "");
					break;
				case 19:
					songType = "1";
					ldatacount = DbSqlManager.Search("1", 5, "", 0, "");
					break;
				// Type 20 and types 22 to 28 count with the songType supplied by setType rather
				// than a fixed code.
				case 20:
					ldatacount = DbSqlManager.Search(songType, 5, "", 0, "");
					break;
				case 21:
					songType = "3";
					ldatacount = DbSqlManager.Search("3", 5, "", 0, "");
					break;
				case 22:
					ldatacount = DbSqlManager.Search(songType, 5, "", 0, "");
					break;
				case 23:
					ldatacount = DbSqlManager.Search(songType, 5, "", 0, "");
					break;
				case 24:
					ldatacount = DbSqlManager.Search(songType, 5, "", 0, "");
					break;
				case 25:
					ldatacount = DbSqlManager.Search(songType, 5, "", 0, "");
					break;
				case 26:
					ldatacount = DbSqlManager.Search(songType, 5, "", 0, "");
					break;
				case 27:
					ldatacount = DbSqlManager.Search(songType, 5, "", 0, "");
					break;
				case 28:
					ldatacount = DbSqlManager.Search(songType, 5, "", 0, "");
					break;
				default:
					// 未知类型保留原有总数
					ldatacount = totalCount;
					break;
				}
			} else {
				// Keyword search: the mode comes from KtvHelper.lastStatus, where 1 gives 18, 2
				// gives 2, 3 gives 10, and any other value keeps 0.
				if (mzs < 0) {
					int searchType = 0;
					switch (KtvHelper.lastStatus) {
					case 1:
						searchType = 18;
						break;
					case 2:
						searchType = 2;
						break;
					case 3:
						searchType = 10;
						break;
					}
					ldatacount = DbSqlManager.Search(key, searchType,
							songType, 5, "");
				} else {
					// Non-negative mzs searches within the category; zero adds no further filter,
					// and a positive mzs is sent as text with mode 3.
					if (mzs == 0)
						ldatacount = DbSqlManager.Search(songType, 5, "", 0,
								"");
					else
						ldatacount = DbSqlManager.Search(songType, 5,
								String.valueOf(mzs), 3, "");
				}
			}
			totalCount = ldatacount;
			Logger.debug(TAG, "datacount =0 time ="
					+ (System.currentTimeMillis() - new_time));
			// The label redraw is queued on the handler and not done here, since setPage touches
			// views.
			handler.sendMessage(handler.obtainMessage(10));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库加载首页
	 */
	private Runnable loadFirstRunnable = new Runnable() {
		long oldtime;

		@Override
		public void run() {
			oldtime = System.currentTimeMillis();
			// Offset 0 and PAGENUMBER rows, filtered only by songType; this does not consult
			// isSearch or key.
			List<Song> list = SongDao.querySongsByType(PAGENUMBER, 0,
					songType);
			long newtime = System.currentTimeMillis() - oldtime;
			Logger.debug(TAG, "newtime =" + newtime + "  list =" + list);
			if (list != null) {
				songList.clear();
				songList.addAll(list);
				// Example: with a singer name set and six rows returned, totalCount becomes 6 and
				// totalPage gives one page.
				if (!"".equals(singername))
					totalCount = songList.size();

				// shown as page 1 before message 11 redraws the page label
				final List<Song> first = list;
				handler.post(new Runnable() {
					@Override
					public void run() {
						currentPage = 0;
						pageAdapter.setSongList(first);
						pageAdapter.notifyDataSetChanged();
					}
				});
				// Queued after the posted runnable on the same handler, so the label redraw runs
				// after the adapter update.
				handler.sendMessage(handler.obtainMessage(11));
			}

		}
	};

	/**
	 * Ceiling division by PAGENUMBER: 13 rows give 2 remainder 1, so 3 pages; 12 give exactly 2; 0
	 * give 0.
	 */
	private int totalPage(int total) {
		int yu = total % PAGENUMBER;
		int number = total / PAGENUMBER;
		return yu != 0 ? number + 1 : number;
	}

	/**
	 * Clears pending messages and nulls the handler so worker-thread paths that test it for null
	 * send nothing afterwards. The receiver registered in init is removed here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = null;
		listener = null;
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Example: 13 rows and page 0 show "1" and "/3" with a seek bar maximum of 2; 0 rows show "0"
	 * and "/0".
	 */
	private void setPage() {
		int total = totalPage(totalCount);
		songPageSeekBar.setMax(total - 1);
		Logger.debug(TAG, "totalpage =" + total + "  currentpage =" + currentPage);
		int current = totalCount != 0 ? currentPage + 1 : 0;
		txt_currentPage.setText(current + "");
		txt_totalPage.setText("/" + total);

	}

	/**
	 * Turns the pager's virtual position into a real page index and keeps currentPage, the seek
	 * bar and the label in step with it.
	 */
	private NoPreloadViewPager.OnPageChangeListener changeListener = new NoPreloadViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Logger.debug(TAG, "onPageSelected =" + arg0);
			int ar = totalPage(totalCount);
			// The modulo is skipped when there are no pages, which avoids dividing by zero; the
			// raw position is kept. Example: position 7 with 3 pages gives page 1, shown as "2".
			if (ar > 0)
				arg0 = arg0 % totalPage(totalCount);
			currentPage = arg0;
			// setProgress also fires onProgressChanged, which stores the same value in currentPage
			// again.
			songPageSeekBar.setProgress(currentPage);
			handler.sendMessage(handler.obtainMessage(11));

		}
	};

	/**
	 * Loads one page starting at a row offset; search mode asks the presenter by key and ispy,
	 * otherwise the DAO by songType. It updates songList and queues the label redraw, but does not
	 * touch any adapter.
	 */
	private class LoadPageRunnable implements Runnable {
		long oldtime;
		private int start = 0;

		public LoadPageRunnable(int start) {
			this.start = start;
		}

		@Override
		public void run() {
			oldtime = System.currentTimeMillis();
			Logger.debug(TAG, "start =" + start + "  songType =" + songType);
			List<Song> list = null;
			if (!isSearch)
				list = SongDao.querySongsByType(PAGENUMBER, start, songType);
			else
				list = contentPresenter.searchByName(key, start, ispy);
			long newtime = System.currentTimeMillis() - oldtime;
			Logger.debug(TAG, "newtime =" + newtime);
			if (list != null) {
				songList.clear();
				songList.addAll(list);
				handler.sendMessage(handler.obtainMessage(11));
			}
		}
	}

	/**
	 * A fixed large count lets the pager keep moving forward while getInstantiateItem and
	 * onPageSelected fold each position onto the real pages with a modulo.
	 */
	@Override
	public int getCount() {
		return 1000000;
	}

	@Override
	protected void setListener() {
		image_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps forward: with 3 pages, page 2 becomes 3, equals the page count, and
				// returns to 0.
				currentPage++;
				if (currentPage == totalPage(totalCount))
					currentPage = 0;
				songPageSeekBar.setProgress(currentPage);
				// Jumps to the small position equal to currentPage without animation;
				// onPageSelected then folds it to the same value.
				mZyViewpager.setCurrentItem(currentPage, false);
			}
		});

		image_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage--;
				// Wraps backward: with 3 pages, page 0 becomes -1 and is set to 2.
				if (currentPage < 0)
					currentPage = (totalPage(totalCount) - 1);
				songPageSeekBar.setProgress(currentPage);
				mZyViewpager.setCurrentItem(currentPage, false);
			}
		});
		mAbcBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The flag lives on the application object, so it outlives this fragment; only the
				// most recently built page's adapter is redrawn.
				SingsKtvApplication.getmInstance().isAbcd = isChecked;
				if (null != pageAdapter) {
					pageAdapter.notifyDataSetChanged();
				}
			}
		});
		songPageSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						mZyViewpager.setCurrentItem(currentPage, false);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						Logger.debug(TAG, "pageprogress =" + progress);
						// Fires for programmatic setProgress calls too, not only user drags.
						currentPage = progress;
					}
				});
	}

	/**
	 * Builds one pager page synchronously on the calling thread. The position is folded onto a
	 * real page and the start row is that page times six, for example position 8 with 3 pages
	 * gives page 2 and start row 12. Each call creates a new RecyclerView with a two-column grid
	 * and spacing decoration, adds it to the container and returns it as the page's key.
	 */
	@Override
	public RecyclerView getInstantiateItem(ViewGroup container, int position) {
		int realcount = totalPage(totalCount);
		mRealPosition = realcount > 0 ? position % realcount : position;
		int startcount = mRealPosition * 6;
		List<Song> list = new ArrayList<>();
		List<Song> newlist = new ArrayList<>();
		newlist = DbSqlManager.getSongDetailList(PAGENUMBER, startcount,
				totalCount);
		// An empty or null result leaves songList with its previous rows, while the new page gets
		// an empty list.
		if (newlist != null && newlist.size() > 0) {
			list.addAll(newlist);
			songList.clear();
			songList.addAll(list);
		}
		// Each page gets its own adapter; the field now points at this one, so later field-based
		// refreshes reach this page only.
		pageAdapter = new SongsPageAdapter(getActivity(), list, this);

		recyclerView_songs = new RecyclerView(getActivity());
		SpaceItemSongDecoration decoration = new SpaceItemSongDecoration(2,
				getActivity().getResources().getDimensionPixelOffset(
						R.dimen.ktv_songs_page_item_margin), true);
		recyclerView_songs.addItemDecoration(decoration);
		recyclerView_songs.setLayoutManager(new ComGridLayoutManager(
				getActivity(), 2, GridLayoutManager.VERTICAL, false));
		recyclerView_songs.setAdapter(pageAdapter);

		container.addView(recyclerView_songs);
		return recyclerView_songs;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (recyclerView_songs != null)
			recyclerView_songs = null;
	}

	@Override
	public void onClickListener(int position, Object... obj) {
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				final Song song = (Song) obj[0];
				if (TextUtils.isEmpty(song.getSongCode())) {
					return;
				}
				try {
					// A query failure stops the click after printing the error, so nothing is
					// queued.
					if (SingsKtvApplication.getmInstance().getSelectedDbManager().selector(Song.class).where("SONGBM", "=", song.getSongCode()).count() > 0) {
						// Copied to a local so onDestroy nulling the field between the check and
						// the send cannot cause a null dereference.
						Handler h = handler;
						if (h != null)
							h.sendMessage(h.obtainMessage(12));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				SongCatalog.parseIntOrDefault(SongDao
						.getSongBySongBm(song.getSongCode()).getCloud());

				// The local path is derived from the song code and file name; its existence
				// chooses between queuing and downloading.
				String hpath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getFileName());
				if (isExistLocalFile(hpath)) {
					if (!isExistLocalFile(hpath)) {
						if (handler != null)
							handler.sendMessage(handler.obtainMessage(17));
						return;
					}
					boolean isMove = (Boolean) obj[2];
					// The stored copy of the song, when present, supplies the current exist flag
					// before the record is built.
					Song chSong = SongDao.getSongBySongBm(song
							.getSongCode());
					Logger.info(TAG, "EXIST SONGKK =" + chSong);
					if (chSong != null) {
						Logger.info(TAG, "OLD EXIST =" + song.getExist()
								+ "  NEW EXIST =" + chSong.getExist());
						song.setExist(chSong.getExist());
					}
					SelectedSong record = contentPresenter.toRecord(song);
					long count = SongDao.countPlayItemsBySongBm(song.getSongCode());
					// A song with play items already is only marked as played, so one song code
					// gets at most one new play item from this path.
					if (count > 0)
						SongDao.markSongPlayed(song.getSongCode());
					else
						SongDao.savePlayItem(record);

					// Adds the record to the application's chosen list and notifies count
					// listeners, which other screens may observe.
					SingsKtvApplication.getmInstance().addChooseSong(record);
					SingsKtvApplication.getmInstance().notifyCountChange();
					if (isMove)
						onClickOtherLisener(position, song.getSongCode(), 0);
					if (SingsKtvApplication.getmInstance().mIsPublicPlaying && listener != null)
						listener.playFirstSong();
				} else {
					String serverName = song.getFileName();
					boolean checkThremeSetVisble = false;
					// Permission is cached on the application; the server date check runs only
					// while the cached value is false, and its result is stored back.
					checkThremeSetVisble = SingsKtvApplication
							.getmInstance().isHavepermission;
					if (!checkThremeSetVisble) {
						checkThremeSetVisble = ServerDateChecker
								.isServerVersionValid();
						Logger.debug(TAG, "db url =" + hpath + "  isExist ="
								+ checkThremeSetVisble);
						SingsKtvApplication.getmInstance().isHavepermission = checkThremeSetVisble;
					}
					if (!checkThremeSetVisble) {
						if (handler != null)
							handler.sendMessage(handler
									.obtainMessage(16));
						return;
					}
					// One FTP connection is opened and reused while the disk names are tried in
					// order; the first disk holding the file wins.
					FTP ftp = null;
					try {
						String[] names = AppConfig.diskNames;
						int total = names.length;
						String updateString = "";
						String mdistory = "";
						ftp = new FTP();
						ftp.openConnect();
						for (int i = 0; i < total; i++) {
							String disk = names[i];
							mdistory = disk + File.separator
									+ serverName;
							Logger.debug(TAG, "mdistory =" + mdistory);
							boolean isexist = ftp.isExsitFile(mdistory);
							Logger.debug(TAG, "isexist =" + isexist);
							if (isexist) {
								SingsKtvApplication.getmInstance()
										.addDownSong(song.getSongCode());
								// The download is registered under the song code before the task
								// starts, and the task is stored on the application under the same
								// code.
								updateString = SongCatalog.buildUpdateString(
										song, 0);
								// The search connection is closed before the download task is
								// started.
								ftp.closeConnect();
								DownCloudSongAsyncTask task = new DownCloudSongAsyncTask();
								task.execute(mdistory, song.getSongCode(),
										updateString, 0,
										song.getFileName());
								SingsKtvApplication.getmInstance().put(song.getSongCode(),
										task);
								song.setServerName(mdistory);
								// The song is saved with the server path it was found at.
								SongDao.saveSong(song);
								SingsKtvApplication.getmInstance()
										.notifyCountChange();
								final TextView downProgressTextView = (TextView) obj[1];
								final RelativeLayout relativeMenu = (RelativeLayout) obj[2];
								changeUi(downProgressTextView, relativeMenu);
								break;
							} else {
								// Only after the last disk has been tried and missed does the user
								// get the no-song notice.
								if (i == names.length - 1) {
									ftp.closeConnect();
									if (handler != null)
										handler.sendMessage(handler
												.obtainMessage(13));
								}
								continue;
							}
						}
					} catch (IOException e) {
						Logger.error(TAG,
								"FTP listFiles() is error in the isExistServerFile() ");
						e.printStackTrace();
						// Errors while closing are printed and ignored so that the connection
						// error notice (14) is still sent.
						if (ftp != null) {
							try {
								ftp.closeConnect();
							} catch (Exception ce) {
								ce.printStackTrace();
							}
						}
						if (handler != null)
							handler.sendMessage(handler
									.obtainMessage(14));
					}
				}
			}
		});
	}

	/** 在主线程中将条目背景设为选中状态 */
	private void changeUi(final TextView downProgressTextView,
			final RelativeLayout relativeMenu) {
		// When the fragment has no activity there is no UI thread to post to, so the background is
		// left unchanged.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				relativeMenu
						.setBackgroundResource(R.drawable.icon_songs_background_selected);
			}
		});

	}

	private boolean isExistLocalFile(String path) {
		// Plain File.exists check, so a directory at that path also counts as present.
		File f = new File(path);
		if (f.exists())
			return true;
		else
			return false;
	}

	/**
	 * Builds keyboard candidates from the rows currently in songList through the presenter and
	 * passes them to the keyboard set by setSoftListener; nothing happens when either is missing.
	 */
	@Override
	public void notifyGetAlternative(int list) {
		Logger.debug(TAG, "songlist =" + songList);
		if (songList != null) {
			List<WnnWord> wnnwordlist = contentPresenter
					.distinctCandidates(songList, list);
			Logger.debug(TAG, "wnnwordlist =" + wnnwordlist);
			if (null != boardView && null != wnnwordlist)
				boardView.nextSelectedAlternative(wnnwordlist);
		}
	}

	@Override
	public void setFragmentListener(IFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClickOtherLisener(Object... obj) {
		// obj[1] holds the song code and obj[2] selects the action: 0 moves the song to the top, 1
		// adds or removes a collect entry, and 3 opens the singer page. Other values do nothing.
		final String songfilecode = obj[1].toString();
		int temp = (Integer) obj[2];
		if (temp == 0)
			mExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					// The new play id is one below the value returned by getPlayTime; for example,
					// 50 gives 49. The song code is then sent to KtvHelper.selectSong with
					// "topSong" and the current language code.
					long count = SongDao.getPlayTime();
					count--;
					SongDao.updatePlayId(songfilecode, count);
					KtvHelper.selectSong("topSong", songfilecode, "" + KtvHelper.languageCode);
				}
			});
		else if (temp == 1) {
			// obj[4] is the song and obj[3] the checked state; removal uses the application's
			// collectNumber account.
			final Song chSong = (Song) obj[4];
			final boolean ischeck = (Boolean) obj[3];
			COLLECT_WRITER.execute(new Runnable() {
				@Override
				public void run() {
					if (ischeck) {
						SongDao.addCollectSongIfAbsent(chSong);
					} else {
						String account = SingsKtvApplication.getmInstance().collectNumber;
						SongDao.removeCollectSong(chSong.getSongCode(), account);
					}
				}
			});
		} else if (temp == 3) {
			Logger.debug(TAG, "ks =" + songfilecode);
			if (null != listener) {
				String singerid = 0 + "";
				// The singer id defaults to "0" when obj[3] is null; the new fragment gets type 2,
				// the code from obj[1] and that id.
				if (obj[3] != null)
					singerid = obj[3].toString();
				BaseFragment fg = new SingerToSongsFragment();
				((SingerToSongsFragment) fg).setType(
						2, songfilecode,
						singerid);
				listener.replaceFragment(fg);
				// Records which screen the singer page should return to.
				SingsKtvApplication.getmInstance().mBackSingertoQuerySongs = backType;
			}
		}
	}

	public void setSoftListener(SoftKeyBoardView boardView) {
		this.boardView = boardView;
	}

	/**
	 * 设置参数
	 */
	public void setType(int type, int flag, String singername,
			boolean isSearch, String key, String songType, boolean ispy,
			int mzs, int backType) {
		// Only stores values; they take effect when init runs getAllCount and when pages are
		// loaded afterwards.
		this.type = type;
		this.flag = flag;
		this.singername = singername;
		this.isSearch = isSearch;
		this.key = key;
		this.songType = songType;
		this.ispy = ispy;
		this.mzs = mzs;
		this.backType = backType;
		Logger.debug(TAG, "songType =" + songType + "  type =" + type
				+ "  isSearch =" + isSearch + "  key =" + key);
	}

	@Override
	public void notifyCurrentPage(int current, int total) {
		// Writes the label from the caller's numbers directly, without totalPage or currentPage.
		txt_currentPage.setText(current + "");
		txt_totalPage.setText("/" + total);
	}

	/**
	 * 查询结果
	 */
	public void searchResult(List<Song> resultList, String key, boolean ispy) {
		// A non-empty key switches to search mode: the total comes from a name count, the page
		// resets to 0, and the given results are shown at once. Example: 20 matches give 4 pages,
		// shown as "1" and "/4".
		if (!"".equals(key)) {
			totalCount = (int) SongDao.countSongsByName(key, ispy);
			this.key = key;
			this.ispy = ispy;
			currentPage = 0;
			songList.clear();
			songList.addAll(resultList);
			setPage();
			pageAdapter.setSongList(resultList);
			pageAdapter.setCurrentpage(0);
			pageAdapter.notifyDataSetChanged();
			// Set last, so LoadPageRunnable uses the key for page loads that start from here on.
			isSearch = true;
		} else {
			try {
				// An empty key counts every Song row in the default database, queues the label
				// redraw and reloads the first page by songType on the pool; isSearch is left
				// unchanged.
				totalCount = (int) SingsKtvApplication.getmInstance().getDbManager().selector(Song.class).count();
				handler.sendMessage(handler.obtainMessage(10));
				mExecutorService.execute(loadFirstRunnable);
			} catch (org.xutils.ex.DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each "com.page.into.ACTION" broadcast redraws the most recently built page's adapter.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (pageAdapter != null) {
				pageAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Parses server responses: code 114 starts the first song once while isDbnoSong is set, and
	 * code 144 with a positive action forwards the collect act as arg1 of message 144. The handler
	 * has no case for 114 or 144, so those messages end at its default branch.
	 */
	private IReceiverDataChange dataChange = new IReceiverDataChange() {

		@Override
		public void onSuccess(int requestCode, int action, String json) {
			switch (requestCode) {
			case 114:
				SelectSong song = (SelectSong) new JsonManager().jsonToObject(json,
						SelectSong.class);
				if (isDbnoSong) {
					listener.playFirstSong();
					isDbnoSong = false;
				}
				handler.sendMessage(handler
						.obtainMessage(114));
				break;
			case 144:
				if (action > 0) {
					CollectAction collect = (CollectAction) new JsonManager()
							.jsonToObject(json, CollectAction.class);
					if (collect != null) {
						final int type = collect.getAct();
						handler.sendMessage(handler.obtainMessage(
								144, type, 0));
					}
				}
				break;
			}
		}

		@Override
		public void onFailed() {
		}

	};

}
