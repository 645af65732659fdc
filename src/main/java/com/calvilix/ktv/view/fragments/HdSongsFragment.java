/*
 * Shows a song list for one catalog type, with category radio buttons, a search field and a custom
 * on-screen keyboard, and swaps in a new ZongyiSongsContentFragment on every category choice or
 * keyboard result. setType must run before init, because the handler message queued in init reads
 * isWuqu to pick the starting mode, title, catalog type and backType. After that, each keyboard
 * callback and text change calls setSongFragment with mCurretnType, so a search stays inside the
 * catalog type that was last loaded. The mode fields (mCurretnType, mSongtype, backType) are
 * shared by the radio listener, the keyboard callbacks and the handler, and setSongFragment hands
 * them to each new content fragment.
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
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.util.SoftKeyboardPopup;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class HdSongsFragment extends BaseFragment implements
        ISoftKeyboardListener {
    private static final String TAG = HdSongsFragment.class.getSimpleName();
    /**
     * Stored by setType and passed unchanged to every content fragment created in setSongFragment.
     */
    private int flag;
    private String maybeSingername = "";

    private SongCatalog presenter;
    private IFragmentListener listener = null;
    private RadioGroup mradioGroup = null;
    private TextView mMoreView = null;
    private EditText keyedittext;
    private ImageView btn_search_pop_asop;
    private ImageView mDelete;
    private ImageView mClear;
    private TextView mTitles;
    /**
     * Mode chosen by setType: 0 shows the category radio group, and 1, 2 and 3 hide it and load a
     * fixed catalog type; the default of -1 matches no branch in the handler, so nothing is loaded
     * at start.
     */
    private int isWuqu = -1;//非五曲
    /**
     * Catalog type of the last setSongFragment call; keyboard callbacks reuse it so that a search
     * filters the type already on screen.
     */
    private int mCurretnType = 0;// 当前曲目类型
    /**
     * Category code handed to each content fragment; it is set by the handler and by setTitleText
     * before a reload.
     */
    private String mSongtype = "4";
    private SoftKeyboardPopup boardUtils;
    InputMethodManager inputMethodManager;
    /**
     * Last argument reused by keyboard searches; the handler sets it to 4, 6, 7 or 5 according to
     * the mode.
     */
    private int backType = 4;

    /**
     * True only while the search field has focus; the TextWatcher checks it so that clearing the
     * text on focus loss does not start a reload.
     */
    private boolean isEditText = false;
    private ZongyiSongsContentFragment contentFragment;
    private SoftKeyBoardView mSoftKeyboardView;

    /**
     * Click counter for the more view: an even value shows the first row of categories and an odd
     * value shows the second.
     */
    private int page = 0;
    private RadioButton[] mArraySong = new RadioButton[AppConfig.categoryIdsD.length];

    /**
     * The first eight categories that have songs go here and the rest go to mSecondRadio, so the
     * two rows can be swapped by page().
     */
    private List<RadioButton> mFirstRadio = new ArrayList<>();
    private List<RadioButton> mSecondRadio = new ArrayList<>();

    /**
     * index counts only categories with songs, so gaps do not use up slots: if ten categories all
     * have songs, the 1st to 8th join the first row and the 9th and 10th join the second.
     */
    private void CompairNaviIsGone() {
        for (int i = 0, index = 0; i < AppConfig.categoryIdsD.length; i++) {
            boolean B = isCount(AppConfig.categoryIdsD[i]);

            Logger.d(TAG, "B =" + B);
            if (B) {
                if (++index <= 8) {
                    mFirstRadio.add(mArraySong[i]);
                } else {
                    mSecondRadio.add(mArraySong[i]);
                }
            }
        }
    }


    /**
     * Delegates to the application object, which decides whether the category id has songs.
     */
    private boolean isCount(String categoryIds) {
        return SingsKtvApplication.getmInstance().getCateCountIs(categoryIds);
    }


    /**
     * vis applies to every button in the first row and vis2 to every button in the second row.
     */
    private void page(int vis, int vis2) {
        for (int i = 0; i < mFirstRadio.size(); i++) {
            mFirstRadio.get(i).setVisibility(vis);
        }

        for (int i = 0; i < mSecondRadio.size(); i++) {
            mSecondRadio.get(i).setVisibility(vis2);
        }

    }

    private void setChecked() {
        boolean isSingerTosong = SingsKtvApplication.getmInstance().isSingerTosong;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Creates the keyboard popup helper and the presenter together with the view, before init
        // runs.
        View v = inflater.inflate(R.layout.layout_category_page, container, false);
        boardUtils = new SoftKeyboardPopup();
        presenter = new SongCatalog();
        return v;
    }

    /*******
     * 隐藏软键盘
     */
    @Override
    public void hideInputSoftKeyBoard() {
        try {
            // Moving focus to the search button afterwards takes focus from the field, so its
            // focus listener clears the text and sets isEditText to false. If this runs before
            // init has set inputMethodManager, the exception is caught and printed.
            inputMethodManager.hideSoftInputFromWindow(keyedittext.getWindowToken(), 0);
            btn_search_pop_asop.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init(View v) {
        mradioGroup = (RadioGroup) v.findViewById(R.id.category_type);
        mMoreView = v.findViewById(R.id.navi_catesong_more);
        keyedittext = (EditText) v.findViewById(R.id.song_searcher_key_com);
        mDelete = (ImageView) v.findViewById(R.id.back_delete_key_com);
        mClear = (ImageView) v.findViewById(R.id.back_clear_key_com);
        mTitles = (TextView) v.findViewById(R.id.titles);
        mSoftKeyboardView = (SoftKeyBoardView) v.findViewById(R.id.SongsSoftKeyboards_c);
        mSoftKeyboardView.setKeyboardListener(this);
        // The message is posted, not handled inline, so the first content load runs after init
        // returns; the handler ignores the message's what value.
        handler.sendMessage(handler.obtainMessage(1));
        LocaleManager.getLocale(getActivity());
        mSoftKeyboardView.changeKeyBoard();
        // Starts with the first row visible, which matches page being 0.
        page(View.VISIBLE, View.GONE);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        btn_search_pop_asop = (ImageView) v.findViewById(R.id.btn_search_pop_asop_com);
        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "search");
                // Toggles focus: while editing, focus moves to the button, which ends editing and
                // clears the text; otherwise the field gets focus and editing starts.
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
                // Fires for both the down and the up Enter events; returning false lets the field
                // still handle the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Logger.i(TAG, "endter");
                    btn_search_pop_asop.requestFocus();
                }
                return false;
            }
        });
        keyedittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // isEditText must be cleared before setText("") below, or the TextWatcher
                    // would reload the list with an empty keyword.
                    isEditText = false;
                    inputMethodManager.hideSoftInputFromWindow(keyedittext.getWindowToken(), 0);
                    mDelete.setVisibility(View.VISIBLE);
                    keyedittext.setText("");

                } else {
                    // Flag 2 is InputMethodManager.SHOW_FORCED. The custom keyboard's pending
                    // input is reset so that typing starts fresh.
                    inputMethodManager.showSoftInput(keyedittext, 2);
                    mSoftKeyboardView.clearCurrentInput(true);
                    isEditText = true;
                    mDelete.setVisibility(View.INVISIBLE);
                }
                // The static lock flag mirrors the focus state of the search field.
                if (hasFocus)
                    KtvHelper.isKeyLocked = true;
                else
                    KtvHelper.isKeyLocked = false;
            }
        });
        keyedittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isEditText) {
                    // Non-empty text loads a keyword search in the current type; empty text
                    // reloads that type without a keyword.
                    if (!"".equals(s.toString())) {
                        setSongFragment(mCurretnType, true, s.toString(), false, -1, backType);
                    } else {
                        setSongFragment(mCurretnType, false, s.toString(), false, -1, backType);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    public void notifyGetAlternative(int arg0) {
    }

    @Override
    public void notifykeyBoardswitch(boolean isShowNumKeyBoard) {

    }

    @Override
    public void onBackKeyboardResult(String str) {
        Logger.d(TAG, "Handwriteresult =" + str);
        // Writes the keyboard text into the field, then reloads, with isKeyword true only for a
        // non-empty string.
        keyedittext.setText(str);
        setSongFragment(mCurretnType, !("".equals(str)), str, false, -1, backType);
    }

    @Override
    public void onBackKeyboardResult_Ex(String str) {
        Logger.d(TAG, "Handwriteresult =" + str);
        keyedittext.setText(str);
        setSongFragment(mCurretnType, !("".equals(str)), str, false, -1, backType);
    }

    @Override
    public void onClearCurrentKey() {
        // Posted to the UI thread so the keyboard may call this from another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                keyedittext.setText("");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops references when destroyed and resets the application's isAbcd flag.
        presenter = null;
        listener = null;
        handler = null;
        SingsKtvApplication.getmInstance().isAbcd = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When shown again, an empty field reloads the current type unfiltered through
            // onBackKeyboardResult(""); otherwise only the keyboard's pending input is cleared and
            // the typed text stays.
            if (TextUtils.isEmpty(keyedittext.getText().toString().trim())) {
                onBackKeyboardResult("");
            } else {
                mSoftKeyboardView.clearCurrentInput(true);
            }

        }
    }

    @Override
    public void onNumberboardResult(int number) {
        // A number key becomes the group argument with an empty keyword, e.g. key 3 loads the
        // current type with group 3.
        setSongFragment(mCurretnType, true, "", false, number, backType);
    }

    @Override
    public void onPinyinboardResult(String str) {
        Logger.d(TAG, "Pinyinresult =" + str);
        // Pinyin input is upper-cased for both the field and the query, and hasSpelling is set to
        // true; isKeyword follows whether the input is empty.
        String result = str.toUpperCase();
        keyedittext.setText(result);
        setSongFragment(mCurretnType, !("".equals(str)), result, true, -1, backType);
    }

    @Override
    public void onSearchListener(View v, boolean hasFoucs) {

    }

    @Override
    public void onTaiwenBoardResult(String str) {
        keyedittext.setText(str);
        // Unlike the pinyin path, hasSpelling here is true only when the string is non-empty.
        setSongFragment(mCurretnType, !("".equals(str)), str, !("".equals(str)), -1, backType);
    }


    @Override
    protected void other() {
    }

    protected void setFragment(FragmentManager fm, Fragment fragment, int layoutId, boolean isResume) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace removes whatever content fragment the container held, so only the newest search
        // result stays attached; commit applies the change later on the main thread.
        fragmentTransaction.replace(layoutId, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setListener() {
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips between the two category rows, e.g. the first click makes page
                // 1 and shows the second row.
                page += 1;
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
                String content = keyedittext.getText().toString().trim();
                // Each category clears the keyboard, stores its category code and loads a fixed
                // catalog type with back type 4; for example, category_liuxingsongs sets mSongtype
                // to "1" and loads type 19.
                switch (checkedId) {
                    case R.id.category_liuxingsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("1");
                        setSongFragment(19, false, "", false, -1, 4);
                        break;
                    case R.id.category_xiqusongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("2");
                        setSongFragment(17, false, "", false, -1, 4);
                        break;
                    case R.id.category_hechangsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("4");
                        setSongFragment(12, false, "", false, -1, 4);
                        break;
                    case R.id.category_ergesongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("6");
                        setSongFragment(15, false, "", false, -1, 4);
                        break;
                    case R.id.category_minsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("7");
                        setSongFragment(13, false, "", false, -1, 4);
                        break;

                    case R.id.category_gemingsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("10");
                        setSongFragment(14, false, "", false, -1, 4);
                        break;

                    case R.id.category_xiqingsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("14");
                        setSongFragment(16, false, "", false, -1, 4);
                        break;

                    case R.id.category_hjsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("9");
                        setSongFragment(25, false, "", false, -1, 4);
                        break;
                    case R.id.category_discosongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("11");
                        setSongFragment(20, false, "", false, -1, 4);
                        break;
                    case R.id.category_zfsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("8");
                        setSongFragment(26, false, "", false, -1, 4);
                        break;
                    case R.id.category_srsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("15");
                        setSongFragment(27, false, "", false, -1, 4);
                        break;
                    case R.id.category_netsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("16");
                        setSongFragment(28, false, "", false, -1, 4);
                        break;
                    case R.id.zongyitotal_songs:
                        // The total entry only clears the category code and loads nothing new.
                        setTitleText("");
                        break;
                }
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character through the keyboard view, which reports the new text
                // back through a keyboard callback.
                mSoftKeyboardView.delBack();
            }
        });
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the keyboard's pending input and the field, so neither one keeps
                // text the other has lost.
                mSoftKeyboardView.clearCurrentInput(true);
                keyedittext.setText("");
            }
        });
    }

    /**
     * Must be called before the handler processes the message queued in init, because that message
     * reads isWuqu.
     */
    public void setType(int f, String maybeSingername, int isWuqu) {
        this.flag = f;
        this.maybeSingername = maybeSingername;
        this.isWuqu = isWuqu;
    }

    private void setSongsRadio() {
    }

    /**
     * Sets up the starting mode. For example, isWuqu 2 hides the category group and the more view,
     * shows the HD title, sets mSongtype to "3" and loads type 21 with back type 7.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isWuqu == 0) {
                mradioGroup.setVisibility(View.VISIBLE);
                mSongtype = "1";
                setSongFragment(19, false, "", false, -1, 4);
                backType = 4;
            } else if (isWuqu == 1) {//五曲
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
            } else if (isWuqu == 3) {//抖音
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
     * Records the type, builds a new content fragment and replaces the old one, then links the
     * keyboard view and the new fragment both ways so key input reaches the current list.
     */
    private void setSongFragment(int type, boolean isKeyword, String str, boolean hasSpelling, int group, int backtype) {
        mCurretnType = type;
        contentFragment = new ZongyiSongsContentFragment();
        contentFragment.setFragmentListener(listener);
        contentFragment.setType(type, flag, maybeSingername, isKeyword, str, mSongtype, hasSpelling, group, backtype);
        setFragment(getChildFragmentManager(), contentFragment, R.id.id_songs_content_c, isKeyword);
        contentFragment.setSoftListener(mSoftKeyboardView);
        mSoftKeyboardView.setFragment(contentFragment);
    }

    /**
     * Only stores the code in mSongtype for the next setSongFragment call; no view text changes
     * here.
     */
    private void setTitleText(String type) {
        mSongtype = type;
    }

}
