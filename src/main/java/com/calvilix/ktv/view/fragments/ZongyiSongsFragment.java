/*
 * Shows a variety-show song browser: a row of category radio buttons, a search box and an
 * on-screen keyboard view that together drive a child content fragment listing songs. Every reload
 * goes through setSongFragment, which builds a fresh ZongyiSongsContentFragment from the current
 * type index, the category code string set by setTitleText, and the flag and singer name from
 * setType, then wires the keyboard view and the new fragment to each other. init must fill
 * mNaviMap from a text file and fill mArraySong before CompairNaviIsGone picks the visible
 * buttons. Keyboard callbacks and edits made in the focused box re-query within the last chosen
 * type through mCurretnType.
 */
package com.calvilix.ktv.view.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.SoftKeyboardPopup;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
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

public class ZongyiSongsFragment extends BaseFragment implements ISoftKeyboardListener {
    private static final String TAG = ZongyiSongsFragment.class.getSimpleName();
    private IFragmentListener listener = null;

    private RadioGroup mradioGroup = null;

    /**
     * Stored by setType and passed unchanged to every new content fragment, so setType must run
     * before the load it is meant to affect.
     */
    private int flag;
    private String maybeSingername = "";

    private SoftKeyBoardView mSoftKeyboardView;
    /**
     * Type index of the most recent setSongFragment call; every keyboard, text-box and re-show
     * reload reuses it, so a search stays inside the category last picked.
     */
    private int mCurretnType = 0;
    private ZongyiSongsContentFragment contentFragment;

    /**
     * Category code sent with each load; the default equals the code set for haoshengyin_songs,
     * which is type 0, the one loaded at startup.
     */
    private String mSongtype = "17";

    //search EditText
    private EditText keyEdit;
    private ImageView btn_search_pop_asop;
    private ImageView mDelete, mClear;

    private SoftKeyboardPopup boardUtils;
    /**
     * True only while keyEdit holds focus; it gates both the TextWatcher reloads and the search
     * button's focus toggle.
     */
    private boolean isEditText = false;

    InputMethodManager inputMethodManager;
    private TextView mMoreText;

    private int scrollOffset;

    private RadioButton radio_all;
    private RadioButton radio_haoshengy;
    private RadioButton radio_imsinger;
    private RadioButton radio_mmsinger;
    private RadioButton radio_kuajie;
    private RadioButton radio_tianlazz;
    private RadioButton radio_haogequ;
    private RadioButton radio_mengxiang;

    private RadioButton radio_gekuang;
    private RadioButton radio_withSinger;

    private RadioButton radio_jinlao;
    private RadioButton radio_luwei;
    private RadioButton radio_besthesheng;
    private RadioButton radio_super;
    private RadioButton radio_caoyuan;
    private SongCatalog presenter;
    /**
     * Click counter for the "more" text; only its parity matters, even for the first page and odd
     * for the second.
     */
    private int page = 0;
    /**
     * Written by the worker thread in querySearchSong and read back inside the runnable it posts
     * to the UI thread.
     */
    private List<Song> songList = null;
    /**
     * Slot i pairs a button with AppConfig.categoryIdsC[i] in CompairNaviIsGone; setSongsRadio
     * fills slots 0 to 13, and ini_nav_text_color touches every slot, so categoryIdsC needs
     * exactly 14 entries.
     */
    private RadioButton[] mArraySong = new RadioButton[AppConfig.categoryIdsC.length];

    private List<RadioButton> mFirstRadio = new ArrayList<RadioButton>();//第一页可显示集合
    /**
     * Nothing in this class adds to this list, so page() only changes the visibility of buttons in
     * mFirstRadio.
     */
    private List<RadioButton> mSecondRadio = new ArrayList<RadioButton>();//第二页可显示集合

    /**
     * Keys are category id strings read by readToShowNavi, and every stored value is true; a
     * missing key means the button is not put on the first page.
     */
    private Map<String, Boolean> mNaviMap = new HashMap<String, Boolean>();//原航导条 是否显示 Map

    /**
     * Bound to the looper of the thread that creates the fragment; the message sent from init is
     * handled on a later pass of that loop, after init returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is ignored: any message loads type 0 with no search text and no number
            // index.
            setSongFragment(0, false, "", false, -1);
        }
    };

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.layout_zongyisong_page, container, false);
        boardUtils = new SoftKeyboardPopup();
        presenter = new SongCatalog();
        return contentView;
    }

    @Override
    public void hideInputSoftKeyBoard() {
        // Any exception is swallowed, including the NullPointerException raised when this runs
        // before init has set inputMethodManager or keyEdit.
        try {
            inputMethodManager.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
            // Moving focus off keyEdit runs its focus-loss branch, which also empties the box.
            btn_search_pop_asop.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init(View rootView) {
        mMoreText = (TextView) rootView.findViewById(R.id.navi_zongysong_more);
        mradioGroup = (RadioGroup) rootView.findViewById(R.id.zongyisongs_type);
        radio_all = (RadioButton) rootView.findViewById(R.id.zongyitotal_songs);

        radio_haoshengy = (RadioButton) rootView.findViewById(R.id.haoshengyin_songs);
        radio_imsinger = (RadioButton) rootView.findViewById(R.id.imsinger_songs);
        radio_mmsinger = (RadioButton) rootView.findViewById(R.id.mmsingger_songs);
        radio_kuajie = (RadioButton) rootView.findViewById(R.id.kuajie_singer);
        radio_tianlazz = (RadioButton) rootView.findViewById(R.id.tianla_singer);
        radio_haogequ = (RadioButton) rootView.findViewById(R.id.meibest_songs);
        radio_mengxiang = (RadioButton) rootView.findViewById(R.id.mengxsy_songs);

        radio_withSinger = (RadioButton) rootView.findViewById(R.id.ithink_songs);
        radio_gekuang = (RadioButton) rootView.findViewById(R.id.iwithsong_songs);

        radio_jinlao = (RadioButton) rootView.findViewById(R.id.jinqu_songs);
        radio_luwei = (RadioButton) rootView.findViewById(R.id.luweimusic_songs);
        radio_besthesheng = (RadioButton) rootView.findViewById(R.id.besthes_songs);
        radio_super = (RadioButton) rootView.findViewById(R.id.supper_songs);
        radio_caoyuan = (RadioButton) rootView.findViewById(R.id.caoyuan_songs);


        keyEdit = (EditText) rootView.findViewById(R.id.song_searcher_key_com);
        mDelete = (ImageView) rootView.findViewById(R.id.back_delete_key_com);
        mClear = (ImageView) rootView.findViewById(R.id.back_clear_key_com);

        mSoftKeyboardView = (SoftKeyBoardView) rootView.findViewById(R.id.SongsSoftKeyboards_c);
        mSoftKeyboardView.setKeyboardListener(this);

        // Queues the first list load instead of running it inline, so the steps below finish
        // before the content fragment is created.
        handler.sendMessage(handler.obtainMessage(1));
        LocaleManager.getLocale(getActivity());
        mSoftKeyboardView.changeKeyBoard();
        // mNaviMap has to be filled here before CompairNaviIsGone reads it, and setSongsRadio has
        // to fill mArraySong before that loop and before mArraySong[0] is used below.
        readToShowNavi();//地址是硬编码
        setSongsRadio();
        CompairNaviIsGone();
        page(View.VISIBLE, View.GONE);//默认显示第一页

        // Highlights slot 0 to match the type 0 list that the queued message loads.
        mArraySong[0].setTextColor(getResources().getColor(R.color.nav_title_color));
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        btn_search_pop_asop = (ImageView) rootView.findViewById(R.id.btn_search_pop_asop_com);
        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "search");
                // Toggles focus: a click while editing hands focus to the button (closing the
                // keyboard and clearing text), otherwise it starts editing.
                if (isEditText) {
                    btn_search_pop_asop.requestFocus();
                } else {
                    keyEdit.requestFocus();
                }
            }
        });

        //add key listener
        keyEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matches both the down and the up Enter event; returning false lets the EditText
                // still handle the key itself.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Logger.debug(TAG, "endter");
                    btn_search_pop_asop.requestFocus();
                }
                return false;
            }
        });

        keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isEditText is cleared before setText(""), so the TextWatcher skips that change
                // and the list is not reloaded unfiltered when focus leaves.
                if (!hasFocus) {
                    isEditText = false;
                    inputMethodManager.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
                    mDelete.setVisibility(View.VISIBLE);
                    keyEdit.setText("");
                } else {
                    // Flag value 2 is InputMethodManager.SHOW_FORCED, asking for the system
                    // keyboard even without an explicit user request.
                    inputMethodManager.showSoftInput(keyEdit, 2);
                    mSoftKeyboardView.clearCurrentInput(true);
                    isEditText = true;
                    mDelete.setVisibility(View.INVISIBLE);
                }
                // Keeps KtvHelper.isKeyLocked equal to whether keyEdit currently holds focus.
                KtvHelper.isKeyLocked = hasFocus;
            }
        });

        keyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while keyEdit has focus reload the list. Those reloads use
                // mCurretnType. An empty box reloads the current type unfiltered.
                if (isEditText) {
                    if (!"".equals(s.toString())) {
                        setSongFragment(mCurretnType, true, s.toString(), false, -1);
                    } else {
                        setSongFragment(mCurretnType, false, "", false, -1);
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, an empty box reloads the current type unfiltered through
        // onBackKeyboardResult(""); non-empty text keeps its list and only the keyboard view's
        // input is cleared.
        if (!hidden) {
            if (TextUtils.isEmpty(keyEdit.getText().toString().trim())) {
                onBackKeyboardResult("");
            } else {
                mSoftKeyboardView.clearCurrentInput(true);
            }
        }
    }

    /**
     * Replaces whatever is in resId; commit() is asynchronous, so the new fragment is attached on
     * a later frame, not when this returns.
     */
    protected void setFragment(FragmentManager fragmentManager, Fragment fragment, int resId, boolean isAdd) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(resId, fragment);
        transaction.commit();
    }

    @Override
    protected void setListener() {
        mMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: page 0 becomes 1 and the second page shows; the next click makes 2 and
                // the first page shows again.
                page++;
                if (page % 2 == 0) {
                    page(View.VISIBLE, View.GONE);
                } else {
                    page(View.GONE, View.VISIBLE);
                }
            }
        });

        mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                keyEdit.getText().toString().trim();
                // Resets every button to white before the matching case highlights one slot; the
                // "all" case highlights nothing.
                ini_nav_text_color();
                mArraySong[0].setTextColor(getResources().getColor(R.color.white));
                switch (checkedId) {
                    case R.id.zongyitotal_songs:
                        // Only the category code changes here; the list is not reloaded, so it
                        // keeps the previous type until a keyboard or text event reloads it.
                        setTitleText("");
                        break;
                    case R.id.haoshengyin_songs:
                        // Each category case clears the keyboard view, sets the code before
                        // setSongFragment reads it, loads the type index unfiltered, then
                        // highlights the button's slot.
                        mSoftKeyboardView.clearKey();
                        setTitleText("17");
                        setSongFragment(0, false, "", false, -1);
                        mArraySong[0].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.imsinger_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("30");
                        setSongFragment(1, false, "", false, -1);
                        mArraySong[1].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.mmsingger_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("27");
                        setSongFragment(2, false, "", false, -1);
                        mArraySong[2].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.kuajie_singer:
                        mSoftKeyboardView.clearKey();
                        setTitleText("25");
                        setSongFragment(3, false, "", false, -1);
                        mArraySong[3].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.tianla_singer:
                        mSoftKeyboardView.clearKey();
                        setTitleText("26");
                        setSongFragment(4, false, "", false, -1);
                        mArraySong[4].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.meibest_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("18");
                        setSongFragment(5, false, "", false, -1);
                        mArraySong[5].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.supper_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("24");
                        // Type index and array slot differ from here on: supper_songs loads type 6
                        // but lights mArraySong[12], and mengxsy_songs loads type 7 with slot 6,
                        // matching the order in setSongsRadio.
                        setSongFragment(6, false, "", false, -1);
                        mArraySong[12].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.mengxsy_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("28");
                        setSongFragment(7, false, "", false, -1);
                        mArraySong[6].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;

                    case R.id.iwithsong_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("31");
                        setSongFragment(9, false, "", false, -1);
                        mArraySong[8].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.ithink_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("22");
                        setSongFragment(8, false, "", false, -1);
                        mArraySong[7].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.jinqu_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("32");
                        setSongFragment(10, false, "", false, -1);
                        mArraySong[9].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.luweimusic_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("33");
                        setSongFragment(11, false, "", false, -1);
                        mArraySong[10].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.besthes_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("29");
                        // The last two categories use type indices 23 and 24 rather than
                        // continuing after 11.
                        setSongFragment(23, false, "", false, -1);
                        mArraySong[11].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.caoyuan_songs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("23");
                        setSongFragment(24, false, "", false, -1);
                        mArraySong[13].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    default:
                        break;
                }
            }
        });

        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Backspace is forwarded to the keyboard view, which reports the shortened input
                // back through the result callbacks.
                mSoftKeyboardView.delBack();
            }
        });

        mClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the keyboard view's input and the box; the box change only triggers a
                // reload if keyEdit has focus.
                mSoftKeyboardView.clearCurrentInput(true);
                keyEdit.setText("");
            }
        });
    }

    @Override
    protected void other() {

    }

    /**
     * Walks categoryIdsC in array order and adds each button whose id is marked in mNaviMap to the
     * first page. Example: ids at slots 0 and 3 marked gives mFirstRadio of the slot 0 and slot 3
     * buttons.
     */
    private void CompairNaviIsGone() {
        for (int i = 0; i < AppConfig.categoryIdsC.length; i++) {
            boolean isShow = isShowNavi(AppConfig.categoryIdsC[i]);
            if (isShow) {
                mFirstRadio.add(mArraySong[i]);
            }
        }
        // With the more text hidden, its click listener cannot be reached, so page stays at its
        // starting value.
        mMoreText.setVisibility(View.GONE);
    }

    /**
     * Returns the stored flag for navi, or false when the config file did not list it.
     */
    private boolean isShowNavi(String navi) {
        boolean goSide = false;
        if (mNaviMap.containsKey(navi)) {
            goSide = mNaviMap.get(navi).booleanValue();
        }
        return goSide;
    }

    /**
     * 分页
     */
    private void page(int firstGone, int secondGone) {
        for (int i = 0; i < mFirstRadio.size(); i++) {
            mFirstRadio.get(i).setVisibility(firstGone);
        }
        for (int i = 0; i < mSecondRadio.size(); i++) {
            mSecondRadio.get(i).setVisibility(secondGone);
        }
    }

    /**
     * Resets every slot to white, so each slot must already hold a button.
     */
    private void ini_nav_text_color() {
        for (int i = 0; i < mArraySong.length; i++) {
            mArraySong[i].setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Only stores the values; they take effect on the next setSongFragment call.
     */
    public void setType(int flag, String singerName) {
        this.flag = flag;
        maybeSingername = singerName;
    }

    /**
     * <p>Title : setSongFragment</p>
     * <p>Description : set songs type fragment</p>
     */
    private void setSongFragment(int type, boolean haveText, String key, boolean isPinyin, int index) {
        mCurretnType = type;
        contentFragment = new ZongyiSongsContentFragment();
        contentFragment.setFragmentListener(listener);
        contentFragment.setType(type, flag, maybeSingername, haveText, key, mSongtype, isPinyin, index, 8);
        setFragment(getChildFragmentManager(), contentFragment, R.id.id_songs_content_c, haveText);
        // The keyboard view and the new fragment are linked both ways after the replace is queued,
        // so keyboard input goes to the latest list.
        contentFragment.setSoftListener(mSoftKeyboardView);
        mSoftKeyboardView.setFragment(contentFragment);
    }

    @Override
    public void onPinyinboardResult(String pinyin) {
        Logger.info(TAG, "Pinyinresult =" + pinyin);
        // Upper-cased before display and query, so pinyin results always reload in capitals.
        pinyin = pinyin.toUpperCase();
        keyEdit.setText(pinyin);

        // An empty result still reloads the current type, marked as pinyin, with no text filter.
        if (!"".equals(pinyin)) {
            setSongFragment(mCurretnType, true, pinyin, true, -1);
        } else {
            setSongFragment(mCurretnType, false, pinyin, true, -1);
        }
    }

    @Override
    public void onBackKeyboardResult(String words) {
        Logger.info(TAG, "Handwriteresult =" + words);

        // If keyEdit has focus, this setText also fires the TextWatcher, which reloads with
        // isPinyin false before the reload below replaces it.
        keyEdit.setText(words);
        if (!"".equals(words)) {
            setSongFragment(mCurretnType, true, words, false, -1);
        } else {
            setSongFragment(mCurretnType, false, words, false, -1);
        }

    }

    @Override
    public void onTaiwenBoardResult(String words) {
        keyEdit.setText(words);
        if (!"".equals(words)) {
            setSongFragment(mCurretnType, true, words, true, -1);
        } else {
            // Unlike the pinyin callback, an empty result here reloads with isPinyin false.
            setSongFragment(mCurretnType, false, words, false, -1);
        }
    }

    @Override
    public void onClearCurrentKey() {
        // Posted to the UI thread so the EditText is only changed there, whatever thread the
        // keyboard calls from.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                keyEdit.setText("");
            }
        });
    }

    @Override
    public void onNumberboardResult(int number) {
        // A number key reloads the current type with an empty key and the digit passed as the
        // index.
        setSongFragment(mCurretnType, true, "", false, number);
    }

    @Override
    public void onBackKeyboardResult_Ex(String word) {
        Logger.info(TAG, "Handwriteresult =" + word);

        // Same handling as onBackKeyboardResult: show the text, then reload filtered or, if empty,
        // unfiltered.
        keyEdit.setText(word);
        if (!"".equals(word)) {
            setSongFragment(mCurretnType, true, word, false, -1);
        } else {
            setSongFragment(mCurretnType, false, word, false, -1);
        }
    }

    @Override
    public void notifyGetAlternative(int text) {

    }

    @Override
    public void notifykeyBoardswitch(boolean show) {
    }

    /**
     * <p>Title : setSongsRadio</p>
     * <p>Description : add radiobutton in array</p>
     */
    private void setSongsRadio() {
        mArraySong[0] = radio_haoshengy;
        mArraySong[1] = radio_imsinger;
        mArraySong[2] = radio_mmsinger;
        mArraySong[3] = radio_kuajie;
        mArraySong[4] = radio_tianlazz;
        mArraySong[5] = radio_haogequ;
        mArraySong[6] = radio_mengxiang;

        mArraySong[7] = radio_withSinger;
        mArraySong[8] = radio_gekuang;


        mArraySong[9] = radio_jinlao;
        mArraySong[10] = radio_luwei;
        mArraySong[11] = radio_besthesheng;
        mArraySong[12] = radio_super;
        mArraySong[13] = radio_caoyuan;
    }

    @Override
    public void onSearchListener(View v, boolean search) {

    }

    /**
     * Runs presenter.searchByName off the UI thread, then posts back; the result goes to whichever
     * content fragment is current when the posted runnable runs.
     */
    private void querySearchSong(final String str, final boolean isSearchShowText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                songList = presenter.searchByName(str, 0, isSearchShowText);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty or null results are dropped, so the shown list stays as it was.
                        if (songList != null && songList.size() > 0) {
                            contentFragment.searchResult(songList, str, isSearchShowText);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 读取导航显示配置，地址硬编码
     */
    private void readToShowNavi() {
        SingsKtvApplication.getmInstance();

        // The file is one comma-separated line of category ids; the first field is skipped.
        // Example: "x,17,30" marks ids 17 and 30 as shown.
        String texts = FileUtils.ReadTxtFile(SingsKtvApplication.UDISKPATH + "KTV_VOD/profile/varietynavigation.txt");
        String[] textarray = texts.split(",");
        for (int i = 1; i < textarray.length; i++) {
            mNaviMap.put(textarray[i], true);
        }
    }

    /**
     * set current song type
     */
    private void setTitleText(String songtype) {
        String.format(getResources().getString(R.string.search_zongyiname), songtype);
        // The code is only stored; the next setSongFragment call picks it up, which is why every
        // category case calls this first.
        mSongtype = songtype;
    }

    /**
     * Delegates to the application object's per-category check for the given key.
     */
    private boolean isCount(String map) {
        return SingsKtvApplication.getmInstance().getzySongsCountIs(map);
    }

    @Override
    public void onDestroy() {
        // Drops the presenter, listener and handler references and resets
        // SingsKtvApplication.isAbcd to false when the fragment is destroyed.
        super.onDestroy();
        presenter = null;
        listener = null;
        handler = null;
        SingsKtvApplication.getmInstance();
        SingsKtvApplication.isAbcd = false;
    }
}
