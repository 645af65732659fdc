/*
 * Shows a song category page made of a category radio group or a fixed title, a search box fed by
 * the system IME or by the custom SoftKeyBoardView, and a child ZongyiSongsContentFragment holding
 * the list. Callers set the mode with setType before the view is built. init then posts a message
 * whose handler picks the starting content type, song-type code and back type from that mode.
 * Every category pick, typed text change and keyboard result goes through setSongFragment, which
 * builds a fresh content fragment from the shared fields and swaps it into the container. Focus on
 * the search box decides whether typed text or custom keyboard callbacks drive the search.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.SoftKeyboardPopup;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoSongsFragment extends BaseFragment implements ISoftKeyboardListener {
    private final static String TAG = DiscoSongsFragment.class.getSimpleName();
    private SoftKeyboardPopup boardUtils;
    private SongCatalog presenter;

    private IFragmentListener listener = null;
    private RadioGroup mradioGroup = null;
    /**
     * Set by setType and passed unchanged, along with maybeSingername, to every content fragment
     * that setSongFragment builds.
     */
    private int flag;
    private String maybeSingername = "";
    /**
     * Page mode set by setType. The handler has branches for 0 to 3; the default of -1 matches
     * none of them, so no content fragment is loaded at start.
     */
    private int isWuqu = -1;
    /**
     * Content type of the fragment built last. Searches reuse it, so a query stays within the
     * category currently shown.
     */
    private int mCurretnType = 0;
    InputMethodManager inputMethodManager;
    private TextView mTitles, mMoreView;

    private ImageView mDelete;
    private ImageView mClear;
    private EditText keyedittext;
    private ImageView btn_search_pop_asop;
    /**
     * Song-type code passed to each content fragment. Category clicks and the handler overwrite
     * this default.
     */
    private String mSongtype = "4";

    /**
     * Back type passed to each content fragment. Only the handler assigns it, choosing 4, 6, 7 or
     * 5 by mode.
     */
    private int backType = 4;
    /**
     * True while the search box has focus. It gates the TextWatcher, so text set in code while the
     * box is unfocused does not rebuild the list.
     */
    private boolean isEditText = false;



    private ZongyiSongsContentFragment contentFragment;

    /**
     * Click counter for the more button; whether it is odd or even decides which radio page is
     * visible.
     */
    private int page = 0;
    /**
     * Sized to categoryIdsD so that index i lines up with category id i in CompairNaviIsGone.
     */
    private RadioButton[] mArraySong = new RadioButton[AppConfig.categoryIdsD.length];
    private List<RadioButton> mFirstRadio = new ArrayList<>();
    private List<RadioButton> mSecondRadio = new ArrayList<>();

    /**
     * Runs the message posted from init after init returns and ignores msg.what, so only isWuqu
     * chooses the start screen. Mode 0 keeps the category group; the other modes hide it and show
     * a fixed title. Each branch sets mSongtype before setSongFragment reads it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isWuqu == 0) {
                mradioGroup.setVisibility(View.VISIBLE);
                mSongtype = "1";
                setSongFragment(19, false, "", false, -1, 4);
                backType = 4;

            } else if (isWuqu == 1) {
                mradioGroup.setVisibility(View.INVISIBLE);
                mTitles.setVisibility(View.VISIBLE);
                mTitles.setText(getString(R.string.ktv_songs_title) + getString(R.string.twk_ktv_main_wuqu_txt));
                mSongtype = "12";
                mMoreView.setVisibility(View.INVISIBLE);
                setSongFragment(18, false, "", false, -1, 6);
                backType = 6;
            } else if (isWuqu == 2) {
                mradioGroup.setVisibility(View.INVISIBLE);
                mTitles.setVisibility(View.VISIBLE);
                mTitles.setText(getString(R.string.ktv_songs_title) + getString(R.string.twk_song_hd_txt));
                mMoreView.setVisibility(View.INVISIBLE);
                mSongtype = "3";
                setSongFragment(21, false, "", false, -1, 7);
                backType = 7;
            } else if (isWuqu == 3) {
                mradioGroup.setVisibility(View.INVISIBLE);
                mTitles.setVisibility(View.VISIBLE);
                mTitles.setText(getString(R.string.ktv_songs_title) + getString(R.string.twk_song_douyin_txt));
                mMoreView.setVisibility(View.INVISIBLE);
                mSongtype = "5";
                setSongFragment(22, false, "", false, -1, 5);
                backType = 5;
            }
        }

    };

    /**
     * Walks categoryIdsD in order and keeps only the radios whose category the application reports
     * as having songs. The first eight kept go to the first page and any later ones to the second.
     * Example: if ten categories report true, a reaches 9 and 10 on the last two, so those two
     * land in mSecondRadio.
     */
    private void CompairNaviIsGone() {

        int a = 0;
        for (int i = 0; i < AppConfig.categoryIdsD.length; i++) {
            boolean b = isCount(AppConfig.categoryIdsD[i]);
            Logger.debug(TAG, "B =" + b);
            if (b) {
                a++;
                if (a <= 8) {

                    mFirstRadio.add(mArraySong[i]);
                } else {

                    mSecondRadio.add(mArraySong[i]);
                }
            }

        }

    }

    private boolean isCount(String id) {
        boolean b = SingsKtvApplication.getmInstance().getCateCountIs(id);
        return b;
    }

    /**
     * Applies v1 to every first-page radio and v2 to every second-page radio; passing VISIBLE and
     * GONE shows one page and collapses the other.
     */
    private void page(int v1, int v2) {
        for (int i = 0; i < mFirstRadio.size(); i++) {
            mFirstRadio.get(i).setVisibility(v1);

        }
        for (int i = 0; i < mSecondRadio.size(); i++) {
            mSecondRadio.get(i).setVisibility(v2);

        }
    }


    private void setChecked() {
        boolean isSingerTosong = SingsKtvApplication.getmInstance().isSingerTosong;
    }

    private void setSongsRadio() {
    }


    /**
     * Records type as the current type, then builds a new content fragment instead of updating the
     * old one, so each argument, including the current mSongtype, flag and singer name, is read
     * fresh. The new fragment replaces the container's content, and the soft keyboard is then
     * pointed at it so its input reaches the list on screen. mSoftKeyboardView is dereferenced
     * here, so init must have set it first.
     */
    private void setSongFragment(int type, boolean isSearch, String key, boolean isAbc, int number, int backType) {

        mCurretnType = type;
        contentFragment = new ZongyiSongsContentFragment();
        contentFragment.setFragmentListener(listener);
        contentFragment.setType(type, flag, maybeSingername, isSearch, key, mSongtype, isAbc, number, backType);
        setFragment(getChildFragmentManager(), contentFragment, R.id.id_songs_content_c, isSearch);
        contentFragment.setSoftListener(mSoftKeyboardView);
        mSoftKeyboardView.setFragment(contentFragment);

    }

    @Override
    protected void other() {

    }

    @Override
    protected View getContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the returned view is not yet added to viewGroup.
        View view = layoutInflater.inflate(R.layout.layout_category_page, viewGroup, false);
        boardUtils = new SoftKeyboardPopup();
        presenter = new SongCatalog();
        return view;
    }

    /**
     * Hides the system IME and moves focus to the search button. Losing focus then fires the
     * search box's focus listener, which empties the text. The catch absorbs failures such as a
     * call made before init has set inputMethodManager or the views.
     */
    @Override
    public void hideInputSoftKeyBoard() {
        try {
            // 隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(keyedittext.getWindowToken(), 0);

            btn_search_pop_asop.requestFocus();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SoftKeyBoardView mSoftKeyboardView;

    @Override
    protected void init(View view) {
        mradioGroup = (RadioGroup) view.findViewById(R.id.category_type);
        mMoreView = (TextView) view.findViewById(R.id.navi_catesong_more);
        keyedittext = (EditText) view.findViewById(R.id.song_searcher_key_com);

        mDelete = (ImageView) view.findViewById(R.id.back_delete_key_com);

        mClear = (ImageView) view.findViewById(R.id.back_clear_key_com);

        mTitles = view.findViewById(R.id.titles);


        mSoftKeyboardView = (SoftKeyBoardView) view.findViewById(R.id.SongsSoftKeyboards_c);
        mSoftKeyboardView.setKeyboardListener(this);
        // Posted instead of handled inline, so the starting content fragment is chosen after init
        // returns. setType must have set isWuqu before the message is handled.
        handler.sendMessage(handler.obtainMessage(1));
        LocaleManager.getLocale(getActivity());
        mSoftKeyboardView.changeKeyBoard();
        // Starts on the first radio page, matching the more button's toggle, where page 0 is even.
        page(View.VISIBLE, View.GONE);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        btn_search_pop_asop = view.findViewById(R.id.btn_search_pop_asop_com);

        // Toggles focus: while the box is being edited the button takes focus, which ends the
        // edit; otherwise the box takes focus and starts one.
        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.info(TAG, "search");
                if (isEditText) {
                    btn_search_pop_asop.requestFocus();
                } else {
                    keyedittext.requestFocus();
                }

            }
        });

        keyedittext.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter ends editing by moving focus to the button; returning false lets the key
                // event continue to its default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Logger.info(TAG, "endter");
                    btn_search_pop_asop.requestFocus();
                }
                return false;
            }
        });

        keyedittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // isEditText is cleared before the text is emptied, so the TextWatcher skips that
                // change and the list is not rebuilt. The delete button reappears for use with the
                // custom keyboard.
                if (!hasFocus) {

                    isEditText = false;
                    inputMethodManager.hideSoftInputFromWindow(keyedittext.getWindowToken(), 0);

                    mDelete.setVisibility(View.VISIBLE);
                    keyedittext.setText("");


                } else {
                    // Gaining focus forces the system IME on, drops any custom keyboard input so
                    // the two sources don't mix, and hides the delete button, which acts only on
                    // the custom keyboard.
                    inputMethodManager.showSoftInput(keyedittext, InputMethodManager.SHOW_FORCED);
                    mSoftKeyboardView.clearCurrentInput(true);

                    isEditText = true;
                    mDelete.setVisibility(View.INVISIBLE);

                }
                KtvHelper.isKeyLocked = hasFocus;
            }
        });

        keyedittext.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text typed while the box has focus rebuilds the list, once per change.
                // Non-empty text searches within the current type; empty text returns to the plain
                // listing. Example: typing "ab" rebuilds twice, first for "a" and then for "ab".
                if (isEditText) {
                    if (!"".equals(s.toString())) {
                        setSongFragment(mCurretnType, true, s.toString(), false, -1, backType);
                    } else {
                        setSongFragment(mCurretnType, false, s.toString(), false, -1, backType);
                    }
                }
            }
        });

    }

    @Override
    protected void setListener() {
        // The first click makes page 1, which is odd, and shows the second radio page; the next
        // click makes it 2 and shows the first page again.
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onCheckedChanged(RadioGroup arg0, int checkId) {
                DiscoSongsFragment.this.keyedittext.getText().toString().trim();
                // Each category case clears the custom keyboard key and sets mSongtype through
                // setTitleText before building the content fragment, which reads that new code.
                // The all-songs case only resets the code to an empty string and leaves the
                // current list in place.
                switch (checkId) {
                    case R.id.zongyitotal_songs://全部
                        setTitleText("");
                        break;

                    case R.id.category_liuxingsongs://流行

                        mSoftKeyboardView.clearKey();
                        setTitleText("1");
                        setSongFragment(19, false, "", false, -1, 4);
                        break;
                    case R.id.category_xiqusongs://戏曲
                        mSoftKeyboardView.clearKey();
                        setTitleText("2");
                        setSongFragment(17, false, "", false, -1, 4);
                        break;
                    case R.id.category_xiqingsongs://喜庆
                        mSoftKeyboardView.clearKey();
                        setTitleText("14");
                        setSongFragment(16, false, "", false, -1, 4);
                        break;
                    case R.id.category_gemingsongs://革命
                        mSoftKeyboardView.clearKey();
                        setTitleText("10");
                        setSongFragment(14, false, "", false, -1, 4);
                        break;
                    case R.id.category_hechangsongs://合唱
                        mSoftKeyboardView.clearKey();
                        setTitleText("4");
                        setSongFragment(12, false, "", false, -1, 4);
                        break;
                    case R.id.category_zfsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("8");
                        setSongFragment(26, false, "", false, -1, 4);
                        break;
                    case R.id.category_hjsongs://怀旧
                        mSoftKeyboardView.clearKey();
                        setTitleText("9");
                        setSongFragment(25, false, "", false, -1, 4);
                        break;
                    case R.id.category_ergesongs://儿歌
                        mSoftKeyboardView.clearKey();
                        setTitleText("6");
                        setSongFragment(15, false, "", false, -1, 4);
                        break;
                    case R.id.category_minsongs://民歌
                        mSoftKeyboardView.clearKey();
                        setTitleText("7");
                        setSongFragment(13, false, "", false, -1, 4);
                        break;
                    case R.id.category_discosongs://舞曲
                        mSoftKeyboardView.clearKey();
                        setTitleText("11");
                        setSongFragment(20, false, "", false, -1, 4);
                        break;
                    case R.id.category_netsongs://网络
                        mSoftKeyboardView.clearKey();
                        setTitleText("16");
                        setSongFragment(28, false, "", false, -1, 4);
                        break;
                    case R.id.category_srsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("15");
                        setSongFragment(27, false, "", false, -1, 4);
                        break;
                    default:
                        break;
                }
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mSoftKeyboardView.delBack();
            }
        });

        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the custom keyboard's input and the box's text.
                mSoftKeyboardView.clearCurrentInput(true);
                keyedittext.setText("");
            }
        });
    }


    @Override
    public void notifyGetAlternative(int index) {


    }

    @Override
    public void onClearCurrentKey() {

        // Posts the text change to the UI thread, because Android views may only be changed there,
        // so it works whichever thread the keyboard calls from.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String pinyin = "";

                keyedittext.setText(pinyin);
            }
        });


    }


    @Override
    public void onPinyinboardResult(String str) {
        Logger.debug(TAG, "Pinyinresult =" + str);
        // The result is uppercased before display and search, and it is the only keyboard result
        // passed with isAbc true. An empty result reloads the unfiltered listing of the current
        // type.
        str = str.toUpperCase();
        keyedittext.setText(str);
        boolean isSearch = !"".equals(str);
        setSongFragment(mCurretnType, isSearch, str, true, -1, backType);
    }

    @Override
    public void onTaiwenBoardResult(String str) {
        // Setting the text here does not reload the list through the TextWatcher while isEditText
        // is false, so this explicit setSongFragment call does the reload.
        keyedittext.setText(str);
        boolean isSearch = !"".equals(str);
        setSongFragment(mCurretnType, isSearch, str, false, -1, backType);
    }

    @Override
    public void onNumberboardResult(int result) {

        // Searches with an empty key and passes the number as a separate argument.
        setSongFragment(mCurretnType, true, "", false, result, backType);
    }

    @Override
    public void onBackKeyboardResult(String str) {
        Logger.debug(TAG, "Handwriteresult =" + str);
        // Same flow as onTaiwenBoardResult. onHiddenChanged also calls it with an empty string to
        // reload the current type's listing.
        keyedittext.setText(str);

        boolean isSearch = !"".equals(str);
        setSongFragment(mCurretnType, isSearch, str, false, -1, backType);
    }

    /**
     * Must run before the message posted in init is handled, because the handler reads isWuqu.
     * flag and singer are read again on every setSongFragment call.
     */
    public void setType(int flag, String singer, int isWuqu) {
        this.flag = flag;
        this.maybeSingername = singer;
        this.isWuqu = isWuqu;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, an empty box reloads the current type's list through
        // onBackKeyboardResult(""). Otherwise the typed text stays and only the custom keyboard's
        // input is cleared.
        if (!hidden) {
            String search = keyedittext.getText().toString().trim();
            if (TextUtils.isEmpty(search)) {
                onBackKeyboardResult("");
            } else {
                mSoftKeyboardView.clearCurrentInput(true);
            }
        }


    }

    /**
     * Replaces whatever frameId holds with fragment. commit is asynchronous, so the swap happens
     * on a later pass of the main loop.
     */
    protected void setFragment(FragmentManager fragmentManager, Fragment fragment, int frameId, boolean addStack) {
        FragmentManager fm = fragmentManager;
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(frameId, fragment);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        // Drops the held references and resets the application's isAbcd flag when the fragment is
        // destroyed.
        super.onDestroy();
        presenter = null;
        listener = null;
        handler = null;
        SingsKtvApplication.getmInstance().isAbcd = false;
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackKeyboardResult_Ex(String str) {
        Logger.debug(TAG, "Handwriteresult =" + str);
        keyedittext.setText(str);

        boolean isSearch = !"".equals(str);
        setSongFragment(mCurretnType, isSearch, str, false, -1, backType);

    }

    @Override
    public void notifykeyBoardswitch(boolean isShowalt) {
    }


    @Override
    public void onSearchListener(View v, boolean hasFocus) {

    }

    /**
     * Changes no title view; it only stores the song-type code that the next setSongFragment call
     * passes on.
     */
    private void setTitleText(String id) {
        mSongtype = id;
    }
}
