/*
 * Shows a song list for one category at a time, with a row of category radio buttons, a search
 * field and a custom soft keyboard. Every category pick, typed edit and keyboard result ends in
 * setSongFragment, which builds a new ZongyiSongsContentFragment and swaps it into the content
 * area. The fields mCurretnType, mSongtype and backType keep the last selection, so later input
 * searches inside it. setType has to run before the message posted in init is handled, because the
 * handler reads isWuqu to pick the first list.
 */
package com.calvilix.ktv.view.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.InputFocusState;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.util.SoftKeyboardPopup;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.utils.FileUtils;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类歌曲页面 fragment
 */
public class CategorySongsFragment extends BaseFragment implements ISoftKeyboardListener {
	private static final String TAG = CategorySongsFragment.class.getSimpleName();
	private SoftKeyboardPopup boardUtils;
	private RadioButton radio_hechang, radio_minge, radio_gemin, radio_erge, radio_xiqing; // 合唱，民歌，戈曼，儿歌
	private RadioButton radio_liuxin, radio_xiqu, radio_wuqu, radio_hj, radio_zf;// 流行，戏曲，乐族曲，华语经典，综艺
	private RadioButton radio_srg, radio_wlgq;// 少儿/儿歌，新歌/网络热歌
	private TextView mMoreView,mTitles;
	private IFragmentListener listener = null;
	private RadioGroup mradioGroup = null;
	private SoftKeyBoardView mSoftKeyboardView;
	private ZongyiSongsContentFragment contentFragment;
	private EditText keyedittext;
	private ImageView mDelete;
	private ImageView mClear;
	private SongCatalog presenter;
	/**
	 * Set by setType and passed unchanged as the second argument to every content fragment's
	 * setType.
	 */
	private int flag;
	private String maybeSingername = "";
	/**
	 * Chooses the first list in the handler: 0, 1, 2 or 3 each load a set view, and any other
	 * value, including the default -1, loads nothing.
	 */
	private int isWuqu = -1;
	/**
	 * Song type string handed to each new content fragment; setTitleText and the handler overwrite
	 * it before a list is built.
	 */
	private String mSongtype = "4"; // 默认为合唱歌曲
	/**
	 * Last argument for each content fragment; only the handler changes it (4 to 7), so keyboard
	 * and text searches keep the entry mode picked at start.
	 */
	private int backType = 4;
	/**
	 * True only while keyedittext has focus; it gates TextWatch so setText calls made from
	 * keyboard callbacks or when focus leaves don't load the list a second time.
	 */
	private boolean isEditText = false;
	/**
	 * Click counter for the "more" view; even values show the first group of buttons, odd values
	 * the second.
	 */
	private int page = 0;
	// 搜索按钮
	private ImageView btn_search_pop_asop;
	InputMethodManager inputMethodManager;

	/**
	 * Content type code of the list built last; searches reuse it so they stay inside the open
	 * category.
	 */
	private int mCurretnType = 0;
	/**
	 * Index i holds the button for AppConfig.categoryIdsD[i]; setSongsRadio fills it in that
	 * order.
	 */
	private RadioButton[] mArraySong = new RadioButton[AppConfig.categoryIdsD.length];
	/**
	 * Buttons shown on the first page: the first 8 enabled categories in categoryIdsD order; the
	 * rest go to mSecondRadio.
	 */
	private List<RadioButton> mFirstRadio = new ArrayList<RadioButton>();
	private List<RadioButton> mSecondRadio = new ArrayList<RadioButton>();
	/**
	 * Category ids read from the navigation file; an id missing here counts as hidden.
	 */
	private Map<String, Boolean> mNaviMap = new HashMap<String, Boolean>();

	/**
	 * Only afterTextChanged acts: while the field has focus, non-empty text searches the current
	 * type, and empty text reloads its unfiltered list.
	 */
	private class TextWatch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(isEditText){
		        if (!"".equals(s.toString())){
		            setSongFragment(mCurretnType, true, s.toString(), false,-1,backType);
		        }else {
		            setSongFragment(mCurretnType, false, s.toString(), false,-1,backType);
		        }
			}
		}
		
	}
	/**
	 * init sends message 1, but the branch depends only on isWuqu. For example, isWuqu 1 hides the
	 * radio group, shows a title, sets type "12" and loads content type 18 with backType 6.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 原路返回处理的逻辑
			if (isWuqu == 0) {
				mradioGroup.setVisibility(View.VISIBLE);
				mSongtype = "1";// 查询number=1的歌曲
				setSongFragment(19, false, "", false,-1,4);
				backType = 4;
			} else if (isWuqu == 1) {
				mradioGroup.setVisibility(View.INVISIBLE);
				mTitles.setVisibility(View.VISIBLE);
				mTitles.setText(getString(R.string.ktv_songs_title)+getString(R.string.twk_ktv_main_wuqu_txt));
				mSongtype = "12";
				mMoreView.setVisibility(View.INVISIBLE);
				setSongFragment(18, false, "", false,-1,6);
				backType = 6;
			} else if (isWuqu == 2) {
				mradioGroup.setVisibility(View.INVISIBLE);
				mTitles.setVisibility(View.VISIBLE);
				mTitles.setText(getString(R.string.ktv_songs_title)+getString(R.string.twk_song_hd_txt));
				mMoreView.setVisibility(View.INVISIBLE);
				mSongtype = "3";
				setSongFragment(21, false, "", false,-1,7);
				backType = 7;
			} else if (isWuqu == 3) {
				mradioGroup.setVisibility(View.INVISIBLE);
				mTitles.setVisibility(View.VISIBLE);
				mTitles.setText(getString(R.string.ktv_songs_title)+getString(R.string.twk_song_douyin_txt));
				mMoreView.setVisibility(View.INVISIBLE);
				mSongtype = "5";
				setSongFragment(22, false, "", false,-1,5);
				backType = 5;
			}
		};
	};

	/**
	 * Creates the keyboard popup helper and the presenter along with the layout; init binds the
	 * views later.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater
				.inflate(R.layout.layout_category_page, parent, false);
		boardUtils = new SoftKeyboardPopup();
		presenter = new SongCatalog();
		return view;
	}

	/**
	 * Hides the system keyboard and moves focus to the search button; losing focus makes the edit
	 * field's focus listener clear its text. Any exception, for example when called before init
	 * has set the fields, is only printed.
	 */
	@Override
	public void hideInputSoftKeyBoard() {
		try {
			inputMethodManager.hideSoftInputFromWindow(
					keyedittext.getWindowToken(), 0);
			btn_search_pop_asop.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void init(View view) {
		mradioGroup = (RadioGroup) view.findViewById(R.id.category_type);
		radio_hechang = (RadioButton) view.findViewById(R.id.category_hechangsongs);
		radio_minge = (RadioButton) view.findViewById(R.id.category_minsongs);
		radio_gemin = (RadioButton) view.findViewById(R.id.category_gemingsongs);
		radio_erge = (RadioButton) view.findViewById(R.id.category_ergesongs);
		radio_xiqing = (RadioButton) view.findViewById(R.id.category_xiqingsongs);
		radio_xiqu = (RadioButton) view.findViewById(R.id.category_xiqusongs);
		radio_wuqu = (RadioButton) view.findViewById(R.id.category_discosongs);
		radio_hj = (RadioButton) view.findViewById(R.id.category_hjsongs);
		radio_zf = (RadioButton) view.findViewById(R.id.category_zfsongs);
		radio_srg = (RadioButton) view.findViewById(R.id.category_srsongs);
		radio_wlgq = (RadioButton) view.findViewById(R.id.category_netsongs);
		mMoreView = (TextView) view.findViewById(R.id.navi_catesong_more);
		keyedittext = (EditText) view.findViewById(R.id.song_searcher_key_com);
		mDelete = (ImageView) view.findViewById(R.id.back_delete_key_com);
		mClear = (ImageView) view.findViewById(R.id.back_clear_key_com);
		mTitles = (TextView) view.findViewById(R.id.titles);
		mSoftKeyboardView = (SoftKeyBoardView) view
				.findViewById(R.id.SongsSoftKeyboards_c);
		mSoftKeyboardView.setKeyboardListener(this);
		radio_liuxin = (RadioButton) view.findViewById(R.id.category_liuxingsongs);
		// The message is handled on the looper after init returns, so every view used in
		// handleMessage is bound by then.
		handler.sendMessage(handler.obtainMessage(1));
		LocaleManager.getLocale(getActivity());
		mSoftKeyboardView.changeKeyBoard();
		// Order matters: mNaviMap has to be filled before CompairNaviIsGone reads it, and
		// mArraySong before CompairNaviIsGone and page use it.
		readToShowNavi();
		setSongsRadio();
		CompairNaviIsGone();
		// 0 is View.VISIBLE and 8 is View.GONE, so the first group shows and the second is hidden.
		page(0, 8);
		mArraySong[0].setTextColor(getResources().getColor(R.color.nav_title_color));
		
		//鼠标点击，搜索
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		btn_search_pop_asop = (ImageView) view
				.findViewById(R.id.btn_search_pop_asop_com);
		// Each click moves focus between the search button and the edit field, so focus listeners
		// open or close text input.
		btn_search_pop_asop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.info(TAG, "search");
				if(isEditText)
					btn_search_pop_asop.requestFocus();
				else
					keyedittext.requestFocus();
			}
		});
		
		keyedittext.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter moves focus off the field, which hides the keyboard and clears the text
                // through the focus listener; returning false still lets the key go to default
                // handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                	Logger.info(TAG, "endter");
                	
                	btn_search_pop_asop.requestFocus();
                }
                return false;
            }
        });
		
		keyedittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange( View view, boolean isFocus) {
				
				// isEditText is cleared before setText("") so TextWatch ignores that change and
				// doesn't reload the list.
				if(!isFocus){
					isEditText = false;
					inputMethodManager.hideSoftInputFromWindow(keyedittext.getWindowToken(), 0);
					mDelete.setVisibility(View.VISIBLE);
					keyedittext.setText("");
				}else{
					// The custom keyboard input is cleared before isEditText turns true, so that
					// clearing can't start a text search.
					inputMethodManager.showSoftInput(keyedittext, InputMethodManager.SHOW_FORCED);
					mSoftKeyboardView.clearCurrentInput(true);
					isEditText = true;
					mDelete.setVisibility(View.INVISIBLE);
				}
				// Application-wide flag that reports whether the search field has focus.
				InputFocusState.editTextFocused = isFocus;
			}
		});
		//监听搜索文字
		keyedittext.addTextChangedListener(new TextWatch());

	}

	/**
	 * Asks the application whether the given category type has a count flag set.
	 */
	private boolean isCount(String type) {
		
		return SingsKtvApplication.getmInstance().getCateCountIs(type);
	}
	
	/**
	 * Goes through categoryIdsD in order and splits the enabled buttons into pages. For example,
	 * 10 enabled categories give 8 on the first page and 2 on the second, and "more" stays
	 * visible; with 8 or fewer, "more" is removed. Disabled buttons are in neither list, so page
	 * never changes them.
	 */
	private void CompairNaviIsGone(){
		
		int count = 0;
		for(int i = 0; i < AppConfig.categoryIdsD.length; i++){
			
			boolean isGone = isShowNavi(AppConfig.categoryIdsD[i]);
			if(isGone){
				
				count++;
				if(count <= 8)
					mFirstRadio.add(mArraySong[i]);
				else
					mSecondRadio.add(mArraySong[i]);
			}
		}
		if(count <= 8)
			mMoreView.setVisibility(View.GONE);
	}
	
	/**
	 * Missing ids return false, so a category that isn't in the file stays off the pages.
	 */
	private boolean isShowNavi(String type){
		if(mNaviMap.containsKey(type)){
			
			return mNaviMap.get(type);
		}else
			return false;
	}
	
	/**
	 * Both arguments are View visibility values, applied to the first and the second page of
	 * buttons.
	 */
	private void page(int first,int second){
		for(int i = 0; i < mFirstRadio.size(); i++){
			mFirstRadio.get(i).setVisibility(first);
		}
		for(int i = 0; i < mSecondRadio.size(); i++){
			mSecondRadio.get(i).setVisibility(second);
		}
		
	}
	
	/**
	 * Reads a comma-separated list of category ids from the profile file under the application's
	 * UDISKPATH. The loop starts at index 1, so the first field is skipped: "a,1,4" enables "1"
	 * and "4".
	 */
	private void readToShowNavi(){
		String path =SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/profile/categorynavigation.txt";
        String categoryNavi = FileUtils.ReadTxtFile(path);
        String[] collections = categoryNavi.split(",");
        
        for(int i = 1; i < collections.length; i++){
        	
        	mNaviMap.put(collections[i], true);
        }
		
	}
	
	/**
	 * Sets every category button back to white before the picked one is highlighted.
	 */
	private void ini_nav_text_color() {
		for (int i = 0; i < mArraySong.length; i++) {
			mArraySong[i].setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void setListener() {
		
		mMoreView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The counter never resets, so clicks alternate pages: 1 shows the second page, 2
				// the first again.
				page++;
				if(page%2==0)
					page(0, 8);
				else
					page(8, 0);
			}
		});
		
		mradioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						keyedittext.getText().toString().trim();
						ini_nav_text_color();
						mArraySong[0].setTextColor(getResources().getColor(R.color.white));
						boolean isSearch = false;
						// Each case clears the custom keyboard key, stores the song type string,
						// loads its content type code with backType 4 and highlights its button.
						// The backType field isn't changed here.
						switch (checkedId) {
						case R.id.category_xiqusongs: // 戏曲歌曲
							mSoftKeyboardView.clearKey();
							setTitleText("2");
							setSongFragment(17, isSearch, "", false,-1,4);
							radio_xiqu.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;

						// Only clears the song type; no list is loaded.
						case R.id.zongyitotal_songs:
							setTitleText("");
							break;
						case R.id.category_liuxingsongs:
							mSoftKeyboardView.clearKey();
							setTitleText("1");
							setSongFragment(19, isSearch, "", false,-1,4);
							radio_liuxin.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_hechangsongs: // 合唱歌曲
							mSoftKeyboardView.clearKey();
							setTitleText("4");
							setSongFragment(12, isSearch, "", false,-1,4);
							radio_hechang.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_minsongs:
							mSoftKeyboardView.clearKey();
							setTitleText("7");
							setSongFragment(13, isSearch, "", false,-1,4);
							radio_minge.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_gemingsongs: // 革命歌曲
							mSoftKeyboardView.clearKey();
							setTitleText("10");
							setSongFragment(14, isSearch, "", false,-1,4);
							radio_gemin.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_ergesongs: // 儿歌歌曲
							mSoftKeyboardView.clearKey();
							setTitleText("6");
							setSongFragment(15, isSearch, "", false,-1,4);
							radio_erge.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_xiqingsongs:
							mSoftKeyboardView.clearKey();
							setTitleText("14");
							setSongFragment(16, isSearch, "", false,-1,4);
							radio_xiqing.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_discosongs: // 舞曲歌曲
							mSoftKeyboardView.clearKey();
							setTitleText("11");
							setSongFragment(20, isSearch, "", false,-1,4);
							radio_wuqu.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_hjsongs: // 华语经典
							mSoftKeyboardView.clearKey();
							setTitleText("9");
							setSongFragment(25, isSearch, "", false,-1,4);
							radio_hj.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_zfsongs: // 综艺
							mSoftKeyboardView.clearKey();
							setTitleText("8");
							setSongFragment(26, isSearch, "", false,-1,4);
							radio_zf.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_srsongs: // 儿歌
							mSoftKeyboardView.clearKey();
							setTitleText("15");
							setSongFragment(27, isSearch, "", false,-1,4);
							radio_srg.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						case R.id.category_netsongs: // 网络热歌
							mSoftKeyboardView.clearKey();
							setTitleText("16");
							setSongFragment(28, isSearch, "", false,-1,4);
							radio_wlgq.setTextColor(getResources().getColor(R.color.nav_title_color));
							break;
						default:
							break;
						}
					}

				});
		
		// Deletes the last character from the custom keyboard's input; mClear below clears both
		// that input and the edit field.
		mDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					mSoftKeyboardView.delBack();
			}
		});
		mClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					mSoftKeyboardView.clearCurrentInput(true);
				keyedittext.setText("");
			}
		});
		
	}

	/**
	 * Replaces whatever sits in container id with f; commit is asynchronous, so the swap happens
	 * later on the main thread.
	 */
	protected void setFragment(FragmentManager fm, Fragment f, int id,
			boolean isresult) {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(id, f);
		transaction.commit();
	}
	/**
	 * Has to be called before the handler's message runs, since flag, maybeSingername and isWuqu
	 * are read when lists are built.
	 */
	public void setType(int type, String maybeSingername, int isWuqu) {
		this.flag = type;
		this.maybeSingername = maybeSingername;
		this.isWuqu = isWuqu;
	}

	@Override
	public void setFragmentListener(IFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * The order has to match AppConfig.categoryIdsD, because index i links a button to the
	 * navigation id at i.
	 */
	private void setSongsRadio() {
		this.mArraySong[0] = radio_liuxin;
		this.mArraySong[1] = radio_hechang;
		this.mArraySong[2] = radio_erge;
		this.mArraySong[3] = radio_xiqing;
		this.mArraySong[4] = radio_minge;
		this.mArraySong[5] = radio_gemin;
		this.mArraySong[6] = radio_xiqu;
		this.mArraySong[7] = radio_wuqu;
		this.mArraySong[8] = radio_hj;
		this.mArraySong[9] = radio_zf;
		this.mArraySong[10] = radio_srg;
		this.mArraySong[11] = radio_wlgq;
		
	}
	/**
	 * Only stores the type string that the next setSongFragment passes on; no view changes.
	 */
	private void setTitleText(String type) {
		mSongtype = type;
	}
	/**
	 * When the application's isSingerTosong flag is set, disables five category buttons.
	 */
	private void setChecked() {
		SingsKtvApplication projectApplication = SingsKtvApplication
				.getmInstance();
		if (projectApplication.isSingerTosong) {

			radio_xiqu.setEnabled(false);
			radio_erge.setEnabled(false);
			radio_xiqing.setEnabled(false);
			radio_gemin.setEnabled(false);
			radio_minge.setEnabled(false);

		}

	}
	/**
	 * Creates a new content fragment on each call, so state in the old list isn't carried over.
	 * All callers except onNumberboardResult pass number -1; iastrue is true for pinyin input and
	 * for non-empty Taiwanese input. The keyboard and the new fragment are linked both ways after
	 * the replace is queued.
	 */
	private void setSongFragment(int type, boolean iscontinue, String keyword,
			boolean iastrue,int number,int backType) {

		mCurretnType = type;
		contentFragment = new ZongyiSongsContentFragment();
		contentFragment.setFragmentListener(listener);
		contentFragment.setType(type, flag, maybeSingername, iscontinue,
				keyword, mSongtype, iastrue,number,backType);
		setFragment(getChildFragmentManager(), contentFragment,
				R.id.id_songs_content_c, iscontinue);
		contentFragment.setSoftListener(mSoftKeyboardView);
		mSoftKeyboardView.setFragment(contentFragment);

	}
	/**
	 * Text is set on the UI thread, since the keyboard may call this from another thread.
	 */
	@Override
	public void onClearCurrentKey() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				keyedittext.setText("");
			}
		});
	}
	/**
	 * Shows the keyboard words in the field and rebuilds the list; an empty string reloads the
	 * current type unfiltered.
	 */
	@Override
	public void onBackKeyboardResult_Ex(String words) {
		Logger.debug(TAG, "Handwriteresult =" + words);
		keyedittext.setText(words);
		boolean isSearch = "".equals(words) ? false : true;
		setSongFragment(mCurretnType, isSearch, words, false,-1,backType);
	}

	@Override
	public void onBackKeyboardResult(String words) {
		Logger.debug(TAG, "Handwriteresult =" + words);
		keyedittext.setText(words);
		boolean isSearch = "".equals(words) ? false : true;
		setSongFragment(mCurretnType, isSearch, words, false,-1,backType);
	}

	@Override
	public void onNumberboardResult(int number) {

		setSongFragment(mCurretnType, true, "", false, number,backType);
	}

	@Override
	public void onPinyinboardResult(String words) {
		Logger.debug(TAG, "Pinyinresult =" + words);
		String pinyin = words.toUpperCase();
		keyedittext.setText(pinyin);
		boolean isSearch = "".equals(words) ? false : true;
		setSongFragment(mCurretnType, isSearch, pinyin, true,-1,backType);
	}

	@Override
	public void onTaiwenBoardResult(String words) {
		keyedittext.setText(words);
		boolean isSearch = "".equals(words) ? false : true;
		setSongFragment(mCurretnType, isSearch, words, isSearch,-1,backType);
	}

	@Override
	protected void other() {

	}
	/**
	 * Drops references to the presenter, listener and handler, and resets the application's isAbcd
	 * flag.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter = null;
		listener = null;
		handler = null;
		SingsKtvApplication.getmInstance().isAbcd = false;
	}
	
	@Override
	public void notifykeyBoardswitch(boolean isABCD) {
	}
	@Override
	public void notifyGetAlternative(int size) {
	}
	/**
	 * On showing again, an empty field reloads the current type unfiltered through
	 * onBackKeyboardResult(""); otherwise only the keyboard input is cleared and the list stays as
	 * it was.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(TextUtils.isEmpty(keyedittext.getText().toString().trim())){
				onBackKeyboardResult("");
			}else {
				mSoftKeyboardView.clearCurrentInput(true);
			}
		}
	}

	@Override
	public void onSearchListener(View v, boolean isShow) {
		
	}

}
