/*
 * Shows rows of the DouySong table as a paged two-column grid of six songs per page inside a view
 * pager, and turns a tap on a song into either a download or an entry in the play list. The pager
 * adapter calls back into getCount, getInstantiateItem and destroyItem; each built page runs its
 * own database query and copies its songs into the shared songList that notifyGetAlternative
 * reads. Background threads do database and FTP work and report back through the handler, which
 * only refreshes page labels or shows toasts. setType must be called before init, because init
 * reads the search settings to count the rows that set the page total.
 */
package com.calvilix.ktv.view.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.CollectAction;
import com.calvilix.ktv.model.DouySong;
import com.calvilix.ktv.model.SelectSong;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.defaultview.ComGridLayoutManager;
import com.calvilix.ktv.defaultview.MyRecyclerView;
import com.calvilix.ktv.defaultview.NoPreloadViewPager;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PicturePagerHelper;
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

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DouSongsContentFragment extends BaseFragment implements
		ISingerPageable, IOnclickCallback, MyRecyclerView.TouchListener,
		ComViewpagerAdapter.IViewpagerCallback {
	/**
	 * A single static worker shared by every instance, so add and remove favourite writes run one
	 * at a time in the order they were submitted.
	 */
	private static final ExecutorService COLLECT_WRITER = Executors.newSingleThreadExecutor();
	/**
	 * Page index, from 0, of the page most recently built by getInstantiateItem.
	 */
	private int mRealPosition;
	private RecyclerView recyclerView_songs = null;
	/**
	 * Songs per page; it sets both the query limit and the offset step.
	 */
	public static final int PAGENUMBER = 6;
	private NoPreloadViewPager mNewViewpager = null;
	private ImageButton image_pre = null;
	private ImageButton image_next = null;
	private TextView txt_currentPage = null;
	private TextView txt_totalPage = null;
	private CheckBox mAbcBox = null;
	/**
	 * Holds the songs of the most recently built or loaded page; it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<Song> songList = null;
	private SongsPageAdapter pageAdapter = null;
	private static final String TAG = DouSongsContentFragment.class
			.getSimpleName();
	private GridLayoutManager layoutManager = null;
	private SongCatalog contentPresenter = null;
	private IFragmentListener listener = null;
	private int type = 0;
	/**
	 * Row count for the active filter; the page total is derived from it.
	 */
	private int totalCount = 0;
	/**
	 * Index from 0 of the page being shown; the labels show it plus one.
	 */
	private int currentPage = 0;
	private String key;
	/**
	 * When true a search matches the key as a prefix of SPELL, otherwise as a prefix of SONGNAME.
	 */
	private boolean ispy = true;
	private boolean isSearch;
	private SeekBar songPageSeekBar = null;
	/**
	 * When set, the next play-state update in dataChange starts the first song and clears the
	 * flag.
	 */
	private boolean isDbnoSong = false;
	private SoftKeyBoardView boardView;
	/**
	 * Filter used when isSearch is set: below zero means a name or spell prefix search, zero means
	 * all rows, above zero means rows whose ZS equals this value.
	 */
	private int mZs = 0;
	private LinearLayout linearLayout;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {

		return inflater.inflate(R.layout.layout_songs_recyclerview_other,
				container, false);
	}

	@Override
	public RecyclerView getInstantiateItem(ViewGroup container, int position) {
		// Maps the pager position to a real page by modulo, so the very large getCount wraps
		// around; e.g. position 7 with 3 pages gives page 1 and start offset 6. With zero pages
		// the raw position is used instead.
		int page = totalPage(totalCount);
		if (page > 0) {
			mRealPosition = position % page;
		} else {
			mRealPosition = position;
		}
		int start = mRealPosition * PAGENUMBER;
		List<DouySong> list = new ArrayList<DouySong>();
		List<Song> songs = new ArrayList<Song>();
		try {
			DbManager db = SingsKtvApplication.getmInstance()
					.getSelectedDbManager();
			if (db != null) {
				// The row selection here must match the one in init, or the page count will not
				// fit the pages built.
				if (!isSearch) {
					list = db.selector(DouySong.class).orderBy("CLOUD", false)
							.limit(PAGENUMBER).offset(start).findAll();
				} else {
					if (mZs < 0) {
						if (ispy) {
							list = db.selector(DouySong.class).where("SPELL", "like", key + "%")
									.orderBy("CLOUD", false).limit(PAGENUMBER).offset(start).findAll();
						} else {
							list = db.selector(DouySong.class).where("SONGNAME", "like", key + "%")
									.orderBy("CLOUD", false).limit(PAGENUMBER).offset(start).findAll();
						}
					} else if (mZs == 0) {
						list = db.selector(DouySong.class).orderBy("CLOUD", false)
								.limit(PAGENUMBER).offset(start).findAll();
					} else {
						list = db.selector(DouySong.class)
								.where("ZS", "=", String.valueOf(mZs)).orderBy("CLOUD", false).limit(PAGENUMBER).offset(start).findAll();
					}
				}
				// Only a non-null result replaces songList; after a DbException the page is built
				// with an empty list.
				if (list != null) {
					setList(list, songs);
					songList.clear();
					songList.addAll(songs);
				}
			}
		} catch (DbException e) {
			Logger.debug(TAG,
					"select data is error in the getInstantiateItem");
		}
		// The adapter field is replaced on each call, so notifications go to the most recently
		// built page.
		pageAdapter = null;
		pageAdapter = new SongsPageAdapter(getActivity(), songs, this);
		recyclerView_songs = new RecyclerView(getActivity());
		recyclerView_songs.addItemDecoration(new SpaceItemSongDecoration(2, getActivity()
				.getResources().getDimensionPixelOffset(
						R.dimen.ktv_songs_page_item_margin), true));
		recyclerView_songs.setLayoutManager(new ComGridLayoutManager(
				getActivity(), 2, GridLayoutManager.VERTICAL, false));
		recyclerView_songs.setAdapter(pageAdapter);
		container.addView(recyclerView_songs);
		return recyclerView_songs;
	}

	private float _x;

	private boolean isExistLocalFile(String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Registers the receiver that onDestroy unregisters, then counts the rows for the current
	 * filter and posts a message so the page labels are drawn on the handler's thread.
	 */
	@Override
	protected void init(View view) {
		songList = new ArrayList<Song>();
		contentPresenter = new SongCatalog(this);
		findviewByid(view);
		IntentFilter filter = new IntentFilter("com.page.into.ACTION");
		getActivity().registerReceiver(receiver, filter);
		try {
			DbManager db = SingsKtvApplication.getmInstance()
					.getSelectedDbManager();
			if (db != null) {
				if (!isSearch) {
					totalCount = (int) db.selector(DouySong.class).count();
				} else {
					if (mZs < 0) {
						if (ispy) {
							totalCount = (int) db.selector(DouySong.class).where("SPELL", "like", key + "%").count();
						} else {
							totalCount = (int) db
									.selector(DouySong.class).where("SONGNAME", "like", key + "%")
									.count();
						}
					} else if (mZs == 0) {
						totalCount = (int) db.selector(DouySong.class).count();
					} else {
						totalCount = (int) db
								.selector(DouySong.class)
								.where("ZS", "=", String.valueOf(mZs))
								.count();
					}
				}
				handler.sendMessage(handler.obtainMessage(REFRESHPAGE_ACTION));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forces ViewPager's private mFirstLayout flag to true on the pager by reflection; a missing
	 * or inaccessible field is only printed.
	 */
	private void setFirstLayout() {
		try {
			Field declaredField = ViewPager.class.getDeclaredField("mFirstLayout");
			declaredField.setAccessible(true);
			declaredField.set(mNewViewpager, true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void findviewByid(View view) {
		songPageSeekBar = (SeekBar) view.findViewById(R.id.songpage_seekbar);
		mNewViewpager = (NoPreloadViewPager) view.findViewById(R.id.songviewpager);
		txt_currentPage = (TextView) view
				.findViewById(R.id.txt_songs_page_current_number);
		txt_totalPage = (TextView) view
				.findViewById(R.id.txt_songs_page_total_number);
		image_next = (ImageButton) view.findViewById(R.id.songs_page_next);
		image_pre = (ImageButton) view.findViewById(R.id.songs_page_previous);
		mAbcBox = (CheckBox) view.findViewById(R.id.songs_abcd);
		linearLayout = (LinearLayout) view.findViewById(R.id.loading_s);
		// The checkbox starts from the application-wide flag, and its listener writes changes back
		// to that same flag.
		boolean isAbcd = SingsKtvApplication.getmInstance().isAbcd;
		mAbcBox.setChecked(isAbcd);
	}

	@Override
	protected void setListener() {
		// Next wraps past the last page to 0; e.g. on page 2 of 3 the count becomes 3, which
		// equals the total, so it resets to 0.
		image_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage++;
				if (currentPage == totalPage(totalCount))
					currentPage = 0;
				// setProgress also fires onProgressChanged, which writes the same value back to
				// currentPage.
				songPageSeekBar.setProgress(currentPage);
				mNewViewpager.setCurrentItem(currentPage, false);
			}
		});
		image_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Previous wraps from 0 to the last page, totalPage minus one.
				currentPage--;
				if (currentPage < 0) {
					currentPage = totalPage(totalCount) - 1;
				}
				songPageSeekBar.setProgress(currentPage);
				mNewViewpager.setCurrentItem(currentPage, false);
				Logger.debug(TAG, "currentpage =" + currentPage);
			}
		});
		mAbcBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SingsKtvApplication.getmInstance().isAbcd = isChecked;
				if (pageAdapter != null)
					pageAdapter.notifyDataSetChanged();
			}
		});
		// Dragging only updates currentPage; the pager moves once, when the touch is released.
		songPageSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						mNewViewpager.setCurrentItem(currentPage, false);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						Logger.debug(TAG, "pageprogress =" + progress);
						currentPage = progress;
					}
				});
	}

	/**
	 * Handles JSON results by message code: a play-state update may start the first song once and
	 * then posts a refresh, and a collect result with a positive flag forwards its action value as
	 * arg1.
	 */
	private IReceiverDataChange dataChange = new IReceiverDataChange() {

		@Override
		public void onSuccess(int what, int flag, String json) {
			switch (what) {
			case REFRESHPLAYSTATE: {
				SelectSong selectSong = (SelectSong) new JsonManager()
						.jsonToObject(json, SelectSong.class);
				if (isDbnoSong) {
					listener.playFirstSong();
					isDbnoSong = false;
				}
				handler.sendMessage(handler.obtainMessage(REFRESHPLAYSTATE));
			}
				break;
			case REFRESHCHECK_ACTION:
				if (flag > 0) {
					CollectAction collectAction = (CollectAction) new JsonManager()
							.jsonToObject(json, CollectAction.class);
					if (collectAction != null) {
						handler.sendMessage(handler.obtainMessage(
								REFRESHCHECK_ACTION, collectAction.getAct(), 0));
					}
				}
				break;
			}
		}

		@Override
		public void onFailed() {
		}
	};

	/**
	 * obj[0] is the tapped Song, and obj[1] and obj[2] are its TextView and RelativeLayout. All
	 * work runs on a new thread, and results reach the UI through the handler or runOnUiThread.
	 */
	@Override
	public void onClickListener(int windowId, final Object... obj) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Song msong = (Song) obj[0];
				String songBm = msong.getSongCode();
				if (TextUtils.isEmpty(songBm)) {
					// 没有对应的数据
					return;
				}
				try {
					DbManager db = SingsKtvApplication.getmInstance()
							.getSelectedDbManager();
					// A row in the Song table with the same code means the song is treated as
					// already downloaded, so the user only gets a toast.
					if (db.selector(Song.class).where("SONGBM", "=", msong.getSongCode()).count() > 0) {
						Logger.debug(TAG,
								"this song is download");
						// handler is set to null in onDestroy, so background threads check it
						// before posting.
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(ALREADY_DOWNLOAD));
						}
						return;
					}
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}

				Song song = SongDao.getSongBySongBm(msong.getSongCode());
				// With no stored song, a page broadcast goes out that this fragment's own receiver
				// turns into an adapter refresh.
				if (song == null) {
					Context context = getActivity();
					if (context != null)
						context.sendBroadcast(new Intent("com.page.into.ACTION"));
					return;
				}
				int cloud = SongCatalog.parseIntOrDefault(song.getCloud());
				String filePath = PicturePagerHelper.getSongPath(
						msong.getSongCode(), msong.getFileName());
				// No local file: each configured disk folder on the FTP server is searched in
				// order, and the first folder that has the file is the one used.
				if (!isExistLocalFile(filePath)) {
					FTP ftp = null;
					try {
						int length = AppConfig.diskNames.length;
						ftp = new FTP();
						ftp.openConnect();
						String mdistory;
						for (int i = 0; i < length; i++) {
							mdistory = AppConfig.diskNames[i]
									+ File.separator + msong.getFileName();
							Logger.debug(TAG,
									"mdistory =" + mdistory);
							boolean isexist = ftp.isExsitFile(mdistory);
							Logger.debug(TAG,
									"isexist =" + isexist);
							if (isexist) {
								// The FTP connection is closed before the download task starts;
								// the task is then stored in the application under the song code,
								// and the song is saved with its server path.
								SingsKtvApplication.getmInstance().addDownSong(msong.getSongCode());
								ftp.closeConnect();
								DownCloudSongAsyncTask task = new DownCloudSongAsyncTask();
								task.execute(mdistory, msong.getSongCode(), "", 2, msong.getFileName());
								SingsKtvApplication.getmInstance().put(msong.getSongCode(), task);
								msong.setServerName(mdistory);
								SongDao.saveSong(msong);
								SingsKtvApplication.getmInstance().notifyCountChange();
								TextView textView = (TextView) obj[1];
								RelativeLayout relativeLayout = (RelativeLayout) obj[2];
								changeUi(textView, relativeLayout);
								break;
							} else {
								// Only after the last folder misses is the connection closed and
								// the no-song toast posted.
								if (i == length - 1) {
									ftp.closeConnect();
									if (handler != null) {
										handler.sendMessage(handler.obtainMessage(NO_SONG));
									}
								}
							}
						}
					} catch (IOException e) {
						Logger.error(TAG,
								"FTP listFiles() is error in the isExistServerFile() ");
						e.printStackTrace();
						// On an IO error the connection is closed if it was opened, and a failure
						// while closing is only printed, so the connection-error toast still goes
						// out.
						if (ftp != null) {
							try {
								ftp.closeConnect();
							} catch (Exception ce) {
								ce.printStackTrace();
							}
						}
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(FTP_ERROR));
						}
					}
				} else {
					// The local file exists, so the song is queued: its exist flag is refreshed
					// from the stored song, then a song already in the play items is marked
					// played, otherwise a new SelectedSong record is saved.
					Song newSong = SongDao.getSongBySongBm(msong.getSongCode());
					if (newSong != null) {
						Logger.info(TAG,
								"OLD EXIST ="
										+ msong.getExist() + "  NEW EXIST =" + newSong.getExist());
						msong.setExist(newSong.getExist());
					}
					long readyCount = SongDao.countPlayItemsBySongBm(msong
							.getSongCode());
					if (readyCount > 0) {
						SongDao.markSongPlayed(msong.getSongCode());
					} else {
						SelectedSong record = contentPresenter.toRecord(msong);
						Logger.debug(TAG,
								record.toString());
						SongDao.savePlayItem(record);
					}
					SingsKtvApplication.getmInstance().setCheckSongsList(
							0);
					SingsKtvApplication.getmInstance().notifyCountChange();
					// The first song starts only while public playback is on and a listener is
					// attached.
					if (SingsKtvApplication.getmInstance().mIsPublicPlaying && listener != null)
						listener.playFirstSong();
				}
			}

		}).start();

	}


	/**
	 * Runs on the UI thread because onClickListener calls it from a worker thread; it does nothing
	 * once the fragment is detached.
	 */
	private void changeUi(final TextView textView, final RelativeLayout relativeLayout) {
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				relativeLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
			}
		});
	}

	@Override
	public void onClickOtherLisener(final Object... obj) {

		final String songBm = obj[1].toString();
		int action = (int) obj[2];
		if (action == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The new play id is one less than the value returned by getPlayTime, so the
					// song gets an id below that value.
					long oldPlayId = SongDao.getPlayTime();
                    long playId = oldPlayId - 1;
                    SongDao.updatePlayId(songBm, playId);
                    SingsKtvApplication.getmInstance().setCheckSongsList(
                            0);
				}
			}).start();
			// Runs on the calling thread right away, without waiting for the database update
			// thread.
			pageAdapter.notifyItemRangeChanged(0, PAGENUMBER);
		} else if (action == 1) {
			final Song chSong = (Song) obj[4];
			final boolean isCollect = (boolean) obj[3];
			COLLECT_WRITER.execute(new Runnable() {
				@Override
				public void run() {
					if (isCollect) {
						// 收藏
						SongDao.addCollectSongIfAbsent(chSong);
					} else {
						// 取消收藏
						String collectNumber = SingsKtvApplication.getmInstance().collectNumber;
						SongDao.removeCollectSong(chSong.getSongCode(), collectNumber);
					}
				}
			});
		} else if (action == 3) {
			// 点击歌手查询所有歌曲
			Logger.debug(TAG, "ks =" + songBm);
			if (listener != null) {
				// Replaces this fragment with a SingerToSongsFragment of type 2 for the given code
				// and records 5 in the application's back-navigation field.
				SingerToSongsFragment fragment = new SingerToSongsFragment();
				fragment.setType(2, songBm, String.valueOf(0));
				listener.replaceFragment(fragment);
				SingsKtvApplication.getmInstance().mBackSingertoQuerySongs = 5;

			}
		}
	}

	@Override
	public void setFragmentListener(IFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Converts each DouySong to a Song and replaces the contents of songs in place; a null list
	 * leaves songs unchanged.
	 */
	private void setList(List<DouySong> list, List<Song> songs) {
		if (list == null)
			return;
		List<Song> songList = new ArrayList<Song>();
		for (DouySong dous : list) {
			Song song = new Song();
			song.setSongCode(dous.getSongBm());
			song.setSongName(dous.getSongName());
			song.setCloud(dous.getCloud());
			song.setSinger(dous.getSinger());
			song.setSongType(dous.getSongType());
			song.setCloudDown(dous.getCloudDown());
			song.setFileName(dous.getFileName());
			song.setLanguage(dous.getLang());
			songList.add(song);
		}
		songs.clear();
		songs.addAll(songList);
	}

	private static final int REFRESHPAGE = 10;
	private static final int REFRESHPAGE_ACTION = 11;
	private static final int ALREADY_DOWNLOAD = 12;
	private static final int NO_SONG = 13;
	private static final int FTP_ERROR = 14;
	private static final int REFRESHPLAYSTATE = 114;
	private static final int REFRESHCHECK_ACTION = 144;
	private static final int HOTTOTALCOUNT = 500;
	/**
	 * Runs on the thread that created the fragment and turns worker-thread messages into page
	 * label updates or toasts; the play-state and collect codes are accepted but do nothing here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHPLAYSTATE:
			case REFRESHCHECK_ACTION:
				break;
			case REFRESHPAGE_ACTION:
			case REFRESHPAGE:
				setPage();
				break;
			case ALREADY_DOWNLOAD:
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.ktv_download), Toast.LENGTH_LONG)
						.show();
				break;
			case NO_SONG:
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.download_tip_nosong), Toast.LENGTH_LONG)
						.show();
				break;
			case FTP_ERROR:
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.download_tip_noconnect), Toast.LENGTH_LONG)
						.show();
				break;
			}

		}
	};

	/**
	 * Loads one page on a worker thread; in search mode it fills songList from the presenter's
	 * name search and posts a label refresh.
	 */
	private class LoadPageRunnable implements Runnable {
		private int start = 0;
		long oldtime;

		public LoadPageRunnable(int start) {
			super();
			this.start = start;
		}

		@Override
		public void run() {
			List<Song> list = new ArrayList<Song>();
			oldtime = System.currentTimeMillis();
			if (!isSearch) {
				try {
					DbManager db = SingsKtvApplication.getmInstance()
							.getSelectedDbManager();
					List<DouySong> listsd = db.selector(DouySong.class)
							.limit(PAGENUMBER).offset(start).findAll();
					Logger.debug(TAG, "start =" + start + "  listsd ="
							+ listsd);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				list = contentPresenter.searchByName(key, start,
						ispy);
				if (list != null) {
					songList.clear();
					songList.addAll(list);
					handler.sendMessage(handler.obtainMessage(REFRESHPAGE_ACTION));
				}
			}
			long newtime = System.currentTimeMillis() - oldtime;
			Logger.debug(TAG,
					"newtime =" + newtime);
		}

	}

	/**
	 * e.g. 13 rows give 3 pages: the seek bar max becomes 2, the labels read "1" and "/3" on the
	 * first page, and with zero rows the current label shows 0.
	 */
	private void setPage() {
		int totalp = totalPage(totalCount);
		songPageSeekBar.setMax(totalp - 1);
		Logger.debug(TAG, "totalpage =" + totalp + "  currentpage ="
				+ (currentPage));
		txt_currentPage.setText((totalCount != 0 ? ((currentPage ) + 1)
				: 0)
				+ "");
		txt_totalPage.setText("/" + totalp);

	}

	@Override
	public void onInterceptTouchEvent(MotionEvent ev) {
	}

	/**
	 * Stores the filter that init and getInstantiateItem read; call it before the view is created.
	 */
	public void setType(int type, boolean isSearch, String key, boolean ispy, int mZs) {
		this.type = type;
		this.key = key;
		this.ispy = ispy;
		this.isSearch = isSearch;
		this.mZs = mZs;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	/**
	 * Writes the given numbers to the labels as they are, with no offset added.
	 */
	@Override
	public void notifyCurrentPage(int current, int total) {
		txt_currentPage.setText("" + current);
		txt_totalPage.setText("/" + total);
	}

	/**
	 * Refreshes the current page's adapter on each page broadcast, including the one
	 * onClickListener sends when a song is not found.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(TAG,
					"action =" + action + " pageAdapter ="
							+ pageAdapter);
			if (pageAdapter != null) {
				pageAdapter.notifyDataSetChanged();
			}
		}
	};

	public void setSoftListener(SoftKeyBoardView softboardView) {
		this.boardView = softboardView;
	}

	/**
	 * Pending messages are dropped and handler is set to null, so background threads that check it
	 * stop posting; the receiver registered in init is released here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(handler!=null)
		handler.removeCallbacksAndMessages(null);
		handler = null;
		listener = null;
		pageAdapter = null;
		((Activity) getActivity()).unregisterReceiver(receiver);
	}

	/**
	 * Ceiling division by PAGENUMBER: 13 rows give 13 / 6 = 2 with remainder 1, so 3 pages; 12
	 * rows give exactly 2 pages, and 0 rows give 0.
	 */
	private int totalPage(int totalCountT) {
		int pageTotal = 0;
		int yCount = totalCountT % PAGENUMBER;
		pageTotal = totalCountT / PAGENUMBER;
		if (yCount != 0) {
			pageTotal++;
		}
		return pageTotal;
	}

	/**
	 * A null list is ignored. A non-empty name switches to search mode, with the count taken from
	 * SongDao and the given songs shown as page 1. An empty name counts all DouySong rows, leaves
	 * search mode and reloads the first page in the background.
	 */
	public void searchResult(List<Song> song, String name, boolean argIsPy) {
		if (song == null)
			return;
		if (!"".equals(name)) {
			totalCount = (int) SongDao
					.countSongsByName(name, argIsPy);
			key = name;
			ispy = argIsPy;
			currentPage = 0;
			songList.clear();
			songList.addAll(song);
			setPage();
			pageAdapter.setSongList(song);
			pageAdapter.setCurrentpage(0);
			pageAdapter.notifyDataSetChanged();
			isSearch = true;
		} else {
			try {
				DbManager db = SingsKtvApplication.getmInstance()
						.getSelectedDbManager();
				totalCount = (int) db.selector(DouySong.class).count();
			} catch (DbException e) {
				e.printStackTrace();
			}
			isSearch = false;
			new Thread(loadFirstRunnable).start();
		}
	}

	@Override
	public int getCount() {
		// Very large so the pager can keep scrolling; getInstantiateItem and onPageSelected reduce
		// positions to real pages by modulo.
		return 500000;
	}

	/**
	 * Reads the first six rows off the main thread, then posts the list update to the handler so
	 * the adapter and labels change on its thread.
	 */
	private Runnable loadFirstRunnable = new Runnable() {
		long oldtime;

		@Override
		public void run() {
			oldtime = System.currentTimeMillis();
			try {
				DbManager db = SingsKtvApplication.getmInstance()
						.getSelectedDbManager();
				List<DouySong> list = db.selector(DouySong.class).limit(PAGENUMBER).offset(0).findAll();
				long newtime = System.currentTimeMillis() - oldtime;
				Logger.debug(TAG, "newtime =" + newtime + "  list ="
						+ list);
				// shown as page 1 of the whole list
				final List<Song> songs = new ArrayList<Song>();
				setList(list, songs);
				// A local copy is checked, so a handler cleared by onDestroy in the meantime is
				// not used.
				Handler h = handler;
				if (h != null) h.post(new Runnable() {
					@Override
					public void run() {
						currentPage = 0;
						songList.clear();
						songList.addAll(songs);
						pageAdapter.setSongList(songs);
						pageAdapter.notifyDataSetChanged();
						setPage();
					}
				});
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Builds keyboard candidate words from the songs in songList for the given window and passes
	 * them to the keyboard view if one is set.
	 */
	@Override
	public void notifyGetAlternative(int windowNumber) {
		Logger.debug(TAG, "songlist =" + songList);
		List<WnnWord> wnnwordlist = null;
		if (songList != null) {
			wnnwordlist = contentPresenter.distinctCandidates(songList, windowNumber);
			Logger.debug(TAG,
					"wnnwordlist =" + wnnwordlist);
			if (boardView != null && wnnwordlist != null) {
				boardView.nextSelectedAlternative(wnnwordlist);
			}
		}
	}

	private NoPreloadViewPager.OnPageChangeListener changeListener = new NoPreloadViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			Logger.debug(TAG, "onPageSelected =" + position);
			// e.g. position 250001 with 3 pages gives 250001 % 3 = 2, so the third page is shown.
			int page = totalPage(totalCount);
			if (page > 0) {
				currentPage = position % page;
			} else {
				currentPage = position;
			}
			songPageSeekBar.setProgress(currentPage);
			handler.sendMessage(handler.obtainMessage(REFRESHPAGE_ACTION));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Attaches the page-change listener before the adapter, and the adapter calls back into this
	 * fragment for page count and page views.
	 */
	@Override
	protected void other() {
		mNewViewpager.setOnPageChangeListener(changeListener);
		mNewViewpager.setAdapter(new ComViewpagerAdapter(getActivity(), this));
	}

}
