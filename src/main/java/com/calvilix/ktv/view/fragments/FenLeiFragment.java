/*
 * Shows a song category page in which a radio group of eight genre buttons swaps a child
 * SongTypePageFragment into the content container. Each child gets a type index from 0 to 7 and
 * the stored singer name. init builds the type-0 page and highlights its button, and the listener
 * from setListener does the same for the button the user checks. Of the keyboard callbacks, only
 * the width switch does anything, and it is run on the UI thread. A background name search loads
 * songs through the loader and hands a non-empty result to the current child page.
 */
package com.calvilix.ktv.view.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongListLoader;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.SoftKeyboardPopup;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.util.List;

/************************
 * 通用音乐类Fragment，
 * 
 */
public class FenLeiFragment extends BaseFragment implements ISoftKeyboardListener {
	private static final String TAG = FenLeiFragment.class.getSimpleName();
	private IFragmentListener listener = null;
	private EditText editText;
	private SoftKeyboardPopup boardUtils;
	private RadioGroup mradioGroup = null;

	private SongTypePageFragment contentFragment;
	private TextView titleText = null;
	private ImageView songLogoImage = null;
	private SongListLoader presenter;
	/**
	 * Passed to every child page that setSongFragment builds, so setType must run before init for
	 * the first page to see the new name.
	 */
	private String maybeSingername = "";

	private RadioButton radio_hechang, radio_mingge, radio_geming, radio_children, radio_xiqing, radio_xiqu, radio_disco,
			radio_wuqu;

	private TextView txt_wifi = null;
	private TextView txt_tools = null;
	private TextView txt_android = null;
	/**
	 * Written by the search worker thread and read in the task it posts to the UI thread.
	 */
	private List<Song> songList = null;
	private int flag, source;

	@Override
	protected void init(View baseView) {
		mradioGroup = (RadioGroup) baseView.findViewById(R.id.hot_songs_type);
		radio_hechang = (RadioButton) baseView.findViewById(R.id.hot_hechang);
		radio_mingge = (RadioButton) baseView.findViewById(R.id.hot_mingge);
		radio_geming = (RadioButton) baseView.findViewById(R.id.hot_geming);
		radio_children = (RadioButton) baseView.findViewById(R.id.hot_children);
		radio_xiqing = (RadioButton) baseView.findViewById(R.id.hot_xiqing);
		radio_xiqu = (RadioButton) baseView.findViewById(R.id.hot_xiqu);
		radio_disco = (RadioButton) baseView.findViewById(R.id.hot_disco);
		radio_wuqu = (RadioButton) baseView.findViewById(R.id.hot_wuqu);
		// Builds the type-0 page directly instead of through the checked-change listener, so the
		// matching button is highlighted by hand on the next line.
		setSongFragment(0);
		radio_hechang.setTextColor(getResources().getColor(R.color.nav_title_color));
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.layout_fenlei_page, container, false);
		// Built here during view inflation so it exists before any keyboard-switch callback uses
		// it.
		boardUtils = new SoftKeyboardPopup();
		presenter = new SongListLoader();
		return contentView;
	}

	/**
	 * Each call builds a fresh child page and replaces the one in the container. The listener and
	 * type are set before attaching, and the listener is whatever setFragmentListener last stored,
	 * possibly null. contentFragment always points at the newest page, which is where
	 * querySearchSong sends its results.
	 */
	private void setSongFragment(int type) {
		contentFragment = new SongTypePageFragment();
		contentFragment.setFragmentListener(listener);
		contentFragment.setType(type, maybeSingername, false, false);
		setFragment(getChildFragmentManager(), contentFragment, R.id.id_feilei_songs_content);
	}

	@Override
	protected void other() {

	}

	@Override
	protected void setListener() {
		mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// All eight buttons go back to white first, so only the chosen button is left
				// highlighted.
				radio_hechang.setTextColor(getResources().getColor(R.color.white));
				radio_mingge.setTextColor(getResources().getColor(R.color.white));
				radio_geming.setTextColor(getResources().getColor(R.color.white));
				radio_children.setTextColor(getResources().getColor(R.color.white));
				radio_xiqing.setTextColor(getResources().getColor(R.color.white));
				radio_xiqu.setTextColor(getResources().getColor(R.color.white));
				radio_disco.setTextColor(getResources().getColor(R.color.white));
				radio_wuqu.setTextColor(getResources().getColor(R.color.white));
				Logger.debug(TAG, "ID:" + group.getId());
				// Button-to-type mapping: hot_hechang gives 0 and so on down to hot_wuqu, which
				// gives 7. For example, checking hot_xiqu builds a type-5 page. An unknown id
				// leaves the old page in place with every button white.
				switch (checkedId) {
				case R.id.hot_hechang:
					setSongFragment(0);
					radio_hechang.setTextColor(getResources().getColor(R.color.nav_title_color));
					break;
				case R.id.hot_mingge:
					setSongFragment(1);
					radio_mingge.setTextColor(getResources().getColor(R.color.nav_title_color));
					break;
				case R.id.hot_geming:
					setSongFragment(2);
					radio_geming.setTextColor(getResources().getColor(R.color.nav_title_color));
					break;
				case R.id.hot_children:
					setSongFragment(3);
					radio_children.setTextColor(getResources().getColor(R.color.nav_title_color));
					break;
				case R.id.hot_xiqing:
					setSongFragment(4);
					radio_xiqing.setTextColor(getResources().getColor(R.color.nav_title_color));
					break;
				case R.id.hot_xiqu:
					setSongFragment(5);
					radio_xiqu.setTextColor(getResources().getColor(R.color.nav_title_color));
					break;
				case R.id.hot_disco:
					setSongFragment(6);
					radio_disco.setTextColor(getResources().getColor(R.color.nav_title_color));
					break;
				case R.id.hot_wuqu:
					setSongFragment(7);
					radio_wuqu.setTextColor(getResources().getColor(R.color.nav_title_color));
					break;

				default:
					break;
				}

			}
		});

	}

	@Override
	public void onPinyinboardResult(String result) {

	}

	@Override
	public void onTaiwenBoardResult(String result) {

	}

	@Override
	public void onNumberboardResult(int result) {

	}

	@Override
	public void onBackKeyboardResult(String inputText) {

	}

	@Override
	public void onBackKeyboardResult_Ex(String inputText) {

	}

	@Override
	public void setFragmentListener(IFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the singer name reaches child pages, and only at the next setSongFragment call.
	 */
	public void setType(int type, String singername, int position) {
		this.flag = type;
		this.maybeSingername = singername;
		this.source = position;
	}

	@Override
	public void notifyGetAlternative(int listsize) {
		
	}

	@Override
	public void notifykeyBoardswitch(final boolean isswit) {
		// Posted to the UI thread because the keyboard width changes views and the callback's
		// thread is not fixed.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boardUtils.setKeyboardWidth(isswit);
			}
		});
	}

	@Override
	public void onClearCurrentKey() {
		
	}

	@Override
	public void onSearchListener(View v, boolean isfirst) {
		
	}

	@Override
	public void hideInputSoftKeyBoard() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the loader and the listener when the fragment is destroyed.
		presenter = null;
		listener = null;
		
	}

	/*****************
	 * 通过名字搜索歌曲
	 * 
	 * @param name
	 */
	private void querySearchSong(final String name, final boolean ispiny) {

		// Loading runs on a new thread so the UI thread is not blocked, and the result is handed
		// back through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				songList = presenter.loadSongs(name, 0, ispiny);
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A null or empty result leaves the current page unchanged.
						if (songList != null && songList.size() > 0) {
							contentFragment.searchResult(songList, name, ispiny);
						}
					}
				});
			}
		}).start();

	}

	private void setTitleText(String text) {
		String sname = getResources().getString(R.string.search_hotsongname);
		// Inserts text into the placeholder of the search_hotsongname format string.
		sname = String.format(sname, text);
		titleText.setText(sname);
	}

}
