/*
 * Hosts the song-selection page: a row of language radio buttons, a search field, a custom soft
 * keyboard and a child container that is swapped between a browsing SongsContentFragment and a
 * SongsSearchFragment. Keyboard results arrive through the ISoftKeyboardListener callbacks. Each
 * callback writes the text into the field on the UI thread, then either opens a search fragment
 * for non-empty input or falls back to the list for the selected language or singer. The fields
 * mLang, type, mZs, ispy and maybeSingername carry the current selection between these callbacks.
 * The values stored by setType are read again each time a child fragment is built.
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

public class SongsFragment extends BaseFragment implements ISoftKeyboardListener {

    private static final String TAG = SongsFragment.class.getSimpleName();
    private TextView mMore_song;
    private IFragmentListener listener = null;
    private SoftKeyBoardView mSoftkeyBoardView;
    private ImageView mBackDelView;
    private ImageView mClearView;
    /**
     * Static, so it is shared by every instance of this fragment; it holds either the "全部"
     * sentinel or a numeric category code string set by the radio listener, which setAfterChecked
     * maps back to a content index and intoSearchsongFragment passes to the search fragment.
     */
    private static String mLang = "全部";
    private SongCatalog presenter;
    /**
     * Not used here except to be forwarded unchanged to each new content fragment through
     * setSongFragment.
     */
    private int flag;
    private RadioGroup mradioGroup = null;
    /**
     * Set to true after pinyin or Taiwen keyboard results and to false after typed text or
     * back-keyboard results; onNumberboardResult reuses the last value for its search.
     */
    private boolean ispy = true;
    private EditText editText;
    /**
     * When non-empty, clearing the search returns to setSongFragment(0) instead of the list for
     * the selected language.
     */
    private String maybeSingername = "";
    /**
     * Last value from the number keyboard; every path that clears the search resets it to 0.
     */
    private int mZs = 0;
    private RadioButton radio_all;

    private RadioButton radio_chinese;
    private RadioButton radio_yueyu;
    private RadioButton radio_english;
    private RadioButton radio_han;
    private RadioButton radio_jepan;
    private RadioButton radio_minnan;
    private RadioButton radio_other;
    private RadioButton radio_eluos;
    private RadioButton radio_frace;
    private RadioButton radio_yuenan;
    private RadioButton radio_jianp;
    private RadioButton radio_malai;
    private RadioButton radio_india;
    private RadioButton radio_miand;
    private RadioButton radio_laowo;
    private RadioButton radio_mo;
    private RadioButton radio_tai;
    private RadioButton radio_filub;
    private RadioButton radio_indu;
    private RadioButton radio_taiwan;

    private TextView mzsTiptxt;
    /**
     * Content index of the last checked radio button, reused by onNumberboardResult as the search
     * type when the field is empty.
     */
    private int type = 0;
    private int source;
    private SongsContentFragment contentFragment;
    private SongsSearchFragment searchFragment;
    /**
     * Click counter for the more button; its parity selects which page of radio buttons is shown.
     */
    private int page = 0;
    InputMethodManager inputMethodManager;
    private ImageView btn_search_pop_asop;
    private TextView mTitles;

    /**
     * Sized from AppConfig.categoryIdsB so that slot i lines up with categoryIdsB[i] in
     * CompairNaviIsGone; setSongsRadio fills the slots in that order.
     */
    private RadioButton[] mArraySong = new RadioButton[AppConfig.categoryIdsB.length];

    /**
     * Adds each radio whose category passes isShowNavi to mFirstRadio, in category order. It reads
     * mArraySong and mNaviMap, so it must run after setSongsRadio and readToShowNavi, which init
     * does. sum is compared with 8, but the more button is set to GONE afterwards in every case.
     */
    private void CompairNaviIsGone() {
        int sum = 0;
        for (int i = 0; i < AppConfig.categoryIdsB.length; i++) {
            if (isShowNavi(AppConfig.categoryIdsB[i])) {
                sum++;
                mFirstRadio.add(mArraySong[i]);
            }

        }
        if (sum <= 8) {
            mMore_song.setVisibility(View.GONE);
        }
        mMore_song.setVisibility(View.GONE);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // presenter is created here with the view and cleared again in onDestroy.
        View mRootView = inflater.inflate(R.layout.layout_song_page, container, false);
        presenter = new SongCatalog();
        return mRootView;
    }

    /**
     * INVISIBLE rather than GONE, so the navigation row keeps its space in the layout while
     * hidden.
     */
    private void hideNavi() {
        mradioGroup.setVisibility(View.INVISIBLE);
        mzsTiptxt.setVisibility(View.INVISIBLE);
        mMore_song.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideInputSoftKeyBoard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                    0);
            btn_search_pop_asop.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init(View view) {

        mradioGroup = (RadioGroup) view.findViewById(R.id.songs_type);
        radio_all = (RadioButton) view.findViewById(R.id.total_songs);
        radio_chinese = (RadioButton) view.findViewById(R.id.chinses_songs);
        radio_yueyu = (RadioButton) view.findViewById(R.id.yueyu_songs);
        radio_english = (RadioButton) view.findViewById(R.id.english_songs);
        radio_han = (RadioButton) view.findViewById(R.id.hanyu_songs);
        radio_jepan = (RadioButton) view.findViewById(R.id.riyu_songs);
        radio_minnan = (RadioButton) view.findViewById(R.id.minnan_songs);
        radio_other = (RadioButton) view.findViewById(R.id.other_songs);
        radio_eluos = (RadioButton) view.findViewById(R.id.eluos_songs);
        radio_frace = (RadioButton) view.findViewById(R.id.frace_songs);
        radio_yuenan = (RadioButton) view.findViewById(R.id.yuenan_songs);
        radio_jianp = (RadioButton) view.findViewById(R.id.jianp_songs);
        radio_malai = (RadioButton) view.findViewById(R.id.malai_songs);
        radio_india = (RadioButton) view.findViewById(R.id.india_songs);
        radio_miand = (RadioButton) view.findViewById(R.id.miand_songs);
        radio_laowo = (RadioButton) view.findViewById(R.id.laowo_songs);
        radio_mo = (RadioButton) view.findViewById(R.id.mo_songs);
        radio_tai = (RadioButton) view.findViewById(R.id.tai_songs);
        mMore_song = (TextView) view.findViewById(R.id.navi_song_more);
        radio_filub = (RadioButton) view.findViewById(R.id.filub_songs);
        radio_indu = (RadioButton) view.findViewById(R.id.indu_songs);
        radio_taiwan = (RadioButton) view.findViewById(R.id.taiwan_songs);

        mTitles = (TextView) view.findViewById(R.id.hotrank_title);
        mTitles.setVisibility(View.GONE);

        editText = (EditText) view.findViewById(R.id.song_searcher_key);
        mSoftkeyBoardView = (SoftKeyBoardView)view.findViewById(R.id.SongsSoftKeyboards);
        mBackDelView =(ImageView) view.findViewById(R.id.back_delete_key);
        mClearView = (ImageView) view.findViewById(R.id.back_clear_key);

        // Registers this fragment so the keyboard's pinyin, Taiwen, back, number and clear
        // callbacks below reach it.
        mSoftkeyBoardView.setKeyboardListener(this);


        // Must precede CompairNaviIsGone, because isShowNavi answers from the map filled here.
        readToShowNavi();
        // Queued instead of called directly, so the first all-songs content fragment is built on a
        // later pass of the message loop; handleMessage ignores the message's what value.
        handler.sendMessage(handler.obtainMessage(1));
        // Resets the static field, which may still hold the choice made in an earlier instance.
        mLang = "全部";
        LocaleManager.getLocale(getActivity());
        mSoftkeyBoardView.changeKeyBoard();
        // Order matters: fill mArraySong, build mFirstRadio from it, then show page one;
        // mSecondRadio is empty at this point, so the GONE argument touches nothing.
        setSongsRadio();
        CompairNaviIsGone();
        pageNextOne(View.VISIBLE, View.GONE);
        // radio_all is not in mArraySong, so its selected colour is set separately here and in the
        // radio listener.
        radio_all.setTextColor(getResources().getColor(R.color.nav_title_color));
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        btn_search_pop_asop = (ImageView) view.findViewById(R.id.btn_search__song_pop_asop);
        // Toggles focus. If the field has focus, the button takes it, which runs the focus-loss
        // branch below; otherwise the field takes focus and the system keyboard is forced up.
        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isEditText) {
                    btn_search_pop_asop.requestFocus();
                } else {
                    editText.requestFocus();
                }
            }
        });


        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter moves focus off the field, which runs the focus-loss handling. Returning
                // false lets the key event continue to other handlers.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    btn_search_pop_asop.requestFocus();
                }
                return false;
            }
        });

        // KtvHelper.isKeyLocked follows the field's focus in both branches, so it is true exactly
        // while the system keyboard is in use.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // isEditText is cleared before setText(""), so the TextWatcher ignores this
                    // clear and no search or list rebuild is triggered by it.
                    isEditText = false;
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    mBackDelView.setVisibility(View.VISIBLE);
                    editText.setText("");

                } else {
                    inputMethodManager.showSoftInput(editText,
                            InputMethodManager.SHOW_FORCED);
                    // Clears any pending input on the custom keyboard so that the two input paths
                    // do not mix.
                    mSoftkeyBoardView.clearCurrentInput(true);
                    isEditText = true;
                    mBackDelView.setVisibility(View.INVISIBLE);

                }
                KtvHelper.isKeyLocked = hasFocus;
            }
        });

        // 设置输入信息变化的监听。
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // 在文本改变前执行。
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // 在文本改变后执行。
            public void afterTextChanged(Editable s) {
                // Only edits made while the field has focus start a search here; text written by
                // setEdittext or onClearCurrentKey while the field is unfocused passes through
                // without a second search.
                if (isEditText) {
                    ispy = false;
                    // Non-empty text searches with ispy false and zs and type 0; empty text resets
                    // mZs and goes back to the singer list if a singer is set, otherwise to the
                    // list for mLang.
                    if (!"".equals(s.toString())) {
                        intoSearchsongFragment(s.toString(), false, 0, 0);
                    } else {
                        mZs = 0;
                        if (TextUtils.isEmpty(maybeSingername)) {
                            setAfterChecked();
                        } else {
                            setSongFragment(0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void notifykeyBoardswitch(boolean isUpOrDown) {
    }

    @Override
    public void onPinyinboardResult(String result) {
        Logger.log(TAG, "Pinyinresult =" + result);
        String temp = result.toUpperCase();
        ispy = true;
        if (!"".equals(result)) {
            setEdittext(temp);
            intoSearchsongFragment(temp, true, 0, 0);
        } else {
            setEdittext("");
            mZs = 0;
            if (TextUtils.isEmpty(maybeSingername)) {
                setAfterChecked();
            } else {
                setSongFragment(0);
            }
        }

    }

    @Override
    public void onTaiwenBoardResult(String result) {
        Logger.log(TAG, "result =" + result);
        ispy = true;
        if (!"".equals(result)) {
            setEdittext(result);
            intoSearchsongFragment(result, ispy, 0, 0);
        } else {
            setEdittext("");
            mZs = 0;
            if (TextUtils.isEmpty(maybeSingername)) {
                setAfterChecked();
            } else {
                setSongFragment(0);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        presenter = null;
        listener = null;
        handler = null;
        SingsKtvApplication.getmInstance().sendBroad("com.locel.language.ACTION");
        SingsKtvApplication.getmInstance().isAbcd = false;
    }



    /**
     * Maps the stored category code back to the content index used by the radio listener, so
     * clearing a search returns to the list for the checked language. For example, mLang "16"
     * gives index 9 and "7" gives 8. A code not listed here leaves the container unchanged.
     */
    private void setAfterChecked() {
        if ("全部".equals(mLang)) {
            setSongFragment(0);
        } else if ("1".equals(mLang)) {
            setSongFragment(1);
        } else if ("2".equals(mLang)) {
            setSongFragment(2);
        } else if ("4".equals(mLang)) {
            setSongFragment(3);
        } else if ("6".equals(mLang)) {
            setSongFragment(4);
        } else if ("5".equals(mLang)) {
            setSongFragment(5);
        } else if ("19".equals(mLang)) {
            setSongFragment(6);
        } else if ("18".equals(mLang)) {
            setSongFragment(7);
        } else if ("7".equals(mLang)) {
            setSongFragment(8);
        } else if ("16".equals(mLang)) {
            setSongFragment(9);
        } else if ("17".equals(mLang)) {
            setSongFragment(10);
        } else if ("8".equals(mLang)) {
            setSongFragment(11);
        } else if ("9".equals(mLang)) {
            setSongFragment(12);
        } else if ("13".equals(mLang)) {
            setSongFragment(13);
        } else if ("14".equals(mLang)) {
            setSongFragment(14);
        } else if ("10".equals(mLang)) {
            setSongFragment(15);
        } else if ("11".equals(mLang)) {
            setSongFragment(16);
        } else if ("21".equals(mLang)) {
            setSongFragment(17);
        } else if ("15".equals(mLang)) {
            setSongFragment(18);
        } else if ("12".equals(mLang)) {
            setSongFragment(19);
        } else if ("3".equals(mLang)) {
            setSongFragment(20);
        }

    }

    /**
     * Does nothing until setFragmentListener has stored a listener.
     */
    private void tohelp() {
        if (listener != null) {
            listener.intoHelp();
        }
    }

    @Override
    protected void other() {
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyGetAlternative(int pos) {
    }

    @Override
    protected void setListener() {

        // Every check first resets all button colours, then sets mLang and type, rebuilds the
        // content, sets the application's mLangType, switches the keyboard and highlights the
        // button. The highlighted mArraySong slot is the one assigned in setSongsRadio, not the
        // type: English uses type 3 and slot 3, but Korean uses type 4 and slot 10.
        mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ini_nav_text_color();
                // radio_all is outside mArraySong, so ini_nav_text_color does not reset it.
                radio_all.setTextColor(getResources().getColor(R.color.white));
                switch (checkedId) {
                    case R.id.total_songs:
                        LocaleManager.getLocale(getActivity());
                        mSoftkeyBoardView.changeKeyBoard();
                        // The all-songs case updates the keyboard's foreign-radio label, but it
                        // leaves mLangType at whatever the last language set.
                        mSoftkeyBoardView.setmForgeinRadioText(getString(R.string.songs_title_english));
                        mLang = "全部";
                        type = 0;
                        setSongFragment(0);
                        radio_all.setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.chinses_songs:
                        mLang = "1";
                        type = 1;
                        setSongFragment(1);
                        SingsKtvApplication.getmInstance(). mLangType = 1;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[0].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.yueyu_songs:
                        mLang = "2";
                        type = 2;
                        setSongFragment(2);
                        SingsKtvApplication.getmInstance(). mLangType = 1;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[1].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.english_songs:
                        mLang = "4";
                        type = 3;
                        setSongFragment(3);
                        SingsKtvApplication.getmInstance(). mLangType = 2;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[3].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.hanyu_songs:
                        mLang = "6";
                        type = 4;
                        setSongFragment(4);
                        SingsKtvApplication.getmInstance(). mLangType = 5;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[10].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.riyu_songs:
                        mLang = "5";
                        type = 5;
                        setSongFragment(5);
                        SingsKtvApplication.getmInstance(). mLangType = 6;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[9].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    // The minnan button has no mArraySong slot, so nothing is highlighted for it.
                    case R.id.minnan_songs:
                        mLang = "19";
                        type = 6;
                        setSongFragment(6);
                        SingsKtvApplication.getmInstance(). mLangType = 1;
                        mSoftkeyBoardView.changeKeyBoard();
                        break;
                    // No mLangType or changeKeyBoard call in this case, so the keyboard stays on
                    // the previous language's layout.
                    case R.id.other_songs:
                        mLang = "18";
                        type = 7;
                        setSongFragment(7);
                        mArraySong[17].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.eluos_songs:
                        mLang = "16";
                        // Codes "16" and "17" use content indexes 9 and 10; index 8 belongs to the
                        // tai case below, matching setAfterChecked.
                        type = 9;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 2;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[14].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.frace_songs:
                        mLang = "17";
                        type = 10;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 2;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[13].setTextColor(getResources().getColor(R.color.nav_title_color));

                        break;
                    case R.id.yuenan_songs:
                        mLang = "8";
                        type = 11;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 8;
                        // Set before changeKeyBoard so the keyboard switch can take it into
                        // account.
                        mSoftkeyBoardView.isVietname = true;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[5].setTextColor(getResources().getColor(R.color.nav_title_color));

                        break;
                    case R.id.jianp_songs:
                        mLang = "9";
                        type = 12;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 9;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[4].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.malai_songs:

                        mLang = "13";
                        type = 13;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 3;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[7].setTextColor(getResources().getColor(R.color.nav_title_color));

                        break;
                    case R.id.india_songs:
                        mLang = "14";
                        type = 14;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 4;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[8].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.miand_songs:
                        mLang = "10";
                        type = 15;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 14;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[11].setTextColor(getResources().getColor(R.color.nav_title_color));

                        break;
                    case R.id.laowo_songs:
                        mLang = "11";
                        type = 16;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 15;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[12].setTextColor(getResources().getColor(R.color.nav_title_color));

                        break;

                    // Like minnan, this button has no mArraySong slot and gets no highlight.
                    case R.id.mo_songs:
                        mLang = "21";
                        type = 17;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 13;
                        mSoftkeyBoardView.changeKeyBoard();
                        break;

                    case R.id.tai_songs:
                        mLang = "7";
                        type = 8;
                        setSongFragment(8);
                        SingsKtvApplication.getmInstance(). mLangType = 7;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[6].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.filub_songs:
                        mLang = "15";
                        type = 18;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 2;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[15].setTextColor(getResources().getColor(R.color.nav_title_color));

                        break;
                    case R.id.indu_songs:
                        mLang = "12";
                        type = 19;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 2;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[16].setTextColor(getResources().getColor(R.color.nav_title_color));

                        break;
                    case R.id.taiwan_songs:
                        mLang = "3";
                        type = 20;
                        setSongFragment(type);
                        SingsKtvApplication.getmInstance(). mLangType = 1;
                        mSoftkeyBoardView.changeKeyBoard();
                        mArraySong[2].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                }
            }
        });

        mBackDelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is handled inside the custom keyboard; the field is not edited here
                // directly.
                mSoftkeyBoardView.delBack();
            }
        });

        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the keyboard's pending input and the visible field are cleared; the field
                // clear only reaches the TextWatcher's search logic while the field has focus.
                mSoftkeyBoardView.clearCurrentInput(true);
                editText.setText("");
            }
        });
        mMore_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click makes page 1, which hides radio_all and shows the second page;
                // the second click makes page 2, which restores the first page. After overflow,
                // MIN_VALUE is even, and negative odd values give -1, not 0, so the pages keep
                // alternating.
                page++;
                if (page % 2 == 0) {
                    radio_all.setVisibility(View.VISIBLE);
                    pageNextOne(View.VISIBLE, View.GONE);
                } else {
                    radio_all.setVisibility(View.GONE);
                    pageNextOne(View.GONE, View.VISIBLE);
                }


            }
        });


    }

    /**
     * Filled only by CompairNaviIsGone with the visible category buttons, in categoryIdsB order.
     */
    private List<RadioButton> mFirstRadio = new ArrayList<RadioButton>();
    private List<RadioButton> mSecondRadio = new ArrayList<RadioButton>();

    /**
     * Applies one visibility to every button on each page; the callers pass VISIBLE for one list
     * and GONE for the other.
     */
    private void pageNextOne(int fristPage, int nextPage) {

        for (int i = 0; i < mFirstRadio.size(); i++) {
            mFirstRadio.get(i).setVisibility(fristPage);
        }
        for (int i = 0; i < mSecondRadio.size(); i++) {
            mSecondRadio.get(i).setVisibility(nextPage);
        }
    }

    private void ini_nav_text_color() {
        // Touches only the mArraySong slots; radio_all is reset by its caller.
        for (int i = 0; i < mArraySong.length; i++) {
            mArraySong[i].setTextColor(getResources().getColor(R.color.white));
        }


    }

    /**
     * Replaces whatever child occupies layoutId, and commit schedules the change rather than
     * running it at once. The backStack argument is not read, so no transaction is added to the
     * back stack.
     */
    protected void setFragment(FragmentManager fragmentManager,
                               Fragment fragment, int layoutId, boolean backStack) {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(layoutId, fragment);
        fragmentTransaction.commit();
    }

    public void setType(int flag, String singername, int source) {
        // These values are only read when setSongFragment or intoSearchsongFragment next builds a
        // child, so they take effect on the next rebuild.
        this.flag = flag;
        this.maybeSingername = singername;
        this.source = source;
    }

    /**
     * True while editText holds focus; the focus listener sets it.
     */
    private boolean isEditText = false;

    private void intoSearchsongFragment(String result, boolean ispy, int zs,
                                        int type) {
        searchFragment = new SongsSearchFragment();
        searchFragment.setType(type, result, mLang, ispy, maybeSingername, zs);
        searchFragment.setFragmentListener(listener);
        setFragment(getChildFragmentManager(), searchFragment,
                R.id.id_songs_content, true);
        searchFragment.setSoftListener(mSoftkeyBoardView);
        mSoftkeyBoardView.setFragment(searchFragment);

    }

    private void setSongFragment(int type) {
        // Creates a fresh content fragment for the given index and passes this fragment as both
        // keyboard listener and host; the type parameter shadows the field, which is left
        // unchanged.
        contentFragment = new SongsContentFragment();
        contentFragment.setFragmentListener(listener);
        contentFragment.setSoftKeyboardListener(this);
        contentFragment.setSongsFragment(this);
        contentFragment.setType(type, flag, maybeSingername, source);
        setFragment(getChildFragmentManager(), contentFragment,
                R.id.id_songs_content, false);
    }

    private void setZsFragment(String result, int zs) {
        // Searches only when all songs is selected, with letters-only text treated as pinyin:
        // "abc" gives ispy true, "abc1" gives false. Otherwise it checks radio_all, which makes
        // the group listener rebuild the all-songs list, and no search is opened on that call.
        if (radio_all.isChecked()) {
            if (result.matches("[a-zA-Z]+")) {
                intoSearchsongFragment(result, true, zs, 0);
            } else {
                intoSearchsongFragment(result, false, zs, 0);
            }
        } else {
            radio_all.setChecked(true);
        }

    }

    private boolean isCount(String songlang) {
        // Answer comes from the application's own count check for the given language code.
        return SingsKtvApplication.getmInstance().getSongsCountIs(songlang);
    }

    /**
     * Keys are the category codes read from the navigation file; only true is ever stored, so
     * presence alone decides visibility.
     */
    private  Map<String ,Boolean > mNaviMap = new  HashMap<String, Boolean>();

    /**
     * Absent codes are hidden. For languageCode 0 to 5 or 8, a listed code is shown; for any other
     * languageCode, codes "2" and "3" are hidden even when listed. For example, languageCode 6
     * with "2" in the file gives false.
     */
    private boolean isShowNavi(String pisition) {
        int langId = KtvHelper.languageCode;
        if (langId == 0 || langId == 1 || langId == 2 || langId == 3 ||
                langId == 4 ||langId == 5 || langId == 8) {
            if (!mNaviMap.containsKey(pisition)) {
                return false;
            }

        } else {
            if (!mNaviMap.containsKey(pisition)) {
                return false;
            }
            switch (pisition) {
                case "2":
                case "3":
                    return false;
            }
        }
        return mNaviMap.get(pisition);

    }

    private void readToShowNavi() {


      SingsKtvApplication.getmInstance();
      // The file is read from the U-disk path and expected to hold comma-separated category codes.
      String readTxt = FileUtils.ReadTxtFile(SingsKtvApplication.UDISKPATH + "KTV_VOD/profile/songnavigation.txt");

      String[]  showArray  = readTxt.split(",");
      // Starts at 1, so the first comma-separated field is never used as a code. For example,
      // "x,1,4,6" yields keys "1", "4" and "6". Fields are not trimmed, so " 4" would not match
      // "4".
      for(int i=1;i<showArray.length;i++){


          mNaviMap.put(showArray[i],true);
      }
    }

    @Override
    public void onSearchListener(View v, boolean hasFocus) {

        // The trimmed text is computed and not stored, so this callback has no effect on the
        // fragment's state.
        editText.getText().toString().trim();

    }

    private void setSongsRadio() {

        // The slot order here sets the highlight indexes used in the radio listener and the order
        // of mFirstRadio; radio_all, minnan and mo are not placed in any slot.
        mArraySong[0] = radio_chinese;
        mArraySong[1] = radio_yueyu;
        mArraySong[2] = radio_taiwan;

        mArraySong[3] = radio_english;
        mArraySong[4] = radio_jianp;
        mArraySong[5] = radio_yuenan;

        mArraySong[6] = radio_tai;
        mArraySong[7] = radio_malai;
        mArraySong[8] = radio_india;

        mArraySong[9] = radio_jepan;
        mArraySong[10] = radio_han;
        mArraySong[11] = radio_miand;

        mArraySong[12] = radio_laowo;
        mArraySong[13] = radio_frace;
        mArraySong[14] = radio_eluos;

        mArraySong[15] = radio_filub;
        mArraySong[16] = radio_indu;
        mArraySong[17] = radio_other;

    }


    /**
     * Any message, whatever its what value, rebuilds the all-songs list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setSongFragment(0);
        }
    };

    /**
     * 按歌手名查询歌曲并隐藏导航
     *
     * @param songername
     */
    public void singerQuery(String songername) {
        // With the name stored, later empty searches return to setSongFragment(0) instead of the
        // language list, and the name is passed to each new content and search fragment.
        this.maybeSingername = songername;
        setSongFragment(0);
        hideNavi();
    }

    @Override
   public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            String mCurrentStart = editText.getText().toString().trim();
            if (TextUtils.isEmpty(mCurrentStart)) {
                onBackKeyboardResult("");

            } else {
                mSoftkeyBoardView.clearCurrentInput(true);
            }
        }
    }

    @Override
    public void onBackKeyboardResult(String result) {
        Logger.log(TAG, "Handwriteresult =" + result);
        ispy = false;
        if (!"".equals(result)) {
            setEdittext(result);
            intoSearchsongFragment(result, ispy, 0, 0);
        } else {
            setEdittext("");
            mZs = 0;
            if (TextUtils.isEmpty(maybeSingername)) {
                setAfterChecked();
            } else {
                setSongFragment(0);
            }
        }
    }

    @Override
    public void onNumberboardResult(int result) {
        String editStart = editText.getText().toString().trim();
        mZs = result;
        if (TextUtils.isEmpty(editStart)) {
            Logger.log(TAG, "no search key");
            intoSearchsongFragment(editStart, ispy, mZs, type);
        } else {
            setZsFragment(editStart, mZs);
        }
    }

    @Override
    public void onBackKeyboardResult_Ex(String result) {
        ispy = false;
        if (!"".equals(result)) {
            setEdittext(result);
            intoSearchsongFragment(result, ispy, 0, 0);
        } else {
            setEdittext("");
            mZs = 0;
            if (TextUtils.isEmpty(maybeSingername)) {
                setAfterChecked();
            } else {
                setSongFragment(0);
            }
        }
    }

    @Override
    public void onClearCurrentKey() {

        // runOnUiThread runs the clear at once on the UI thread, or posts it from any other
        // thread; the TextWatcher only acts on it while the field has focus.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                editText.setText("");
            }
        });
    }

    private void setEdittext(final String result) {
        // The parameter is final so the Runnable can capture it; the resulting text change also
        // reaches the TextWatcher, which only searches while the field has focus.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                editText.setText(result);
            }
        });
    }
}
