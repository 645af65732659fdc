/*
 * Shows a song list for one of several modes, with category radio buttons, a search field and an
 * on-screen soft keyboard. Each category pick, keyboard result or typed text builds a new
 * ZongyiSongsContentFragment and swaps it into the content container. That fragment receives the
 * current type, the mode fields set through setType, mSongtype and backType. init posts a message
 * to the handler, which loads the first list for the mode chosen through setType once init has
 * returned. Category buttons that have songs are split into two pages, and the "more" view toggles
 * between them.
 */
package com.calvilix.ktv.view.fragments;

import android.app.Activity;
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

public class DouyinSongsFragment extends BaseFragment implements ISoftKeyboardListener {

    private static final String TAG = DouyinSongsFragment.class.getSimpleName();
    private ImageView mDelete;
    private ImageView mClear;
    private SoftKeyBoardView mSoftKeyboardView;

    private SongCatalog presenter;
    private ImageView btn_search_pop_asop;
    private SoftKeyboardPopup boardUtils;
    private IFragmentListener listener = null;
    private EditText keyedittext;
    private TextView mTitles;
    private ZongyiSongsContentFragment contentFragment;
    private RadioGroup mradioGroup = null;
    private String maybeSingername = "";
    private RadioButton radio_liuxin;
    private RadioButton radio_gemin;
    private RadioButton radio_xiqing;
    private RadioButton radio_zf;
    private RadioButton radio_hj;
    private RadioButton radio_xiqu;
    private RadioButton radio_hechang;
    private RadioButton radio_minge;
    private RadioButton radio_srg;
    private RadioButton radio_erge;
    private RadioButton radio_wuqu;
    private RadioButton radio_wlgq;
    /**
     * Passed unchanged to every content fragment; set only by setType.
     */
    private int flag;
    private TextView mMoreView;
    /**
     * Mode selector read by the handler: 0, 1, 2 or 3 pick the starting list, and the default -1
     * matches no branch, so no list is loaded.
     */
    private int isWuqu = -1;
    /**
     * Last list type loaded; keyboard and text searches reuse it so the search stays inside the
     * current category.
     */
    private int mCurretnType = 0;
    private String mSongtype = "4";
    /**
     * Stored so later searches pass the same value the mode's first load used: 4, 5, 6 or 7.
     */
    private int backType = 4;
    InputMethodManager inputMethodManager;
    /**
     * True only while the search field has focus; gates the TextWatcher so programmatic setText
     * calls do not rebuild the list.
     */
    private boolean isEditText = false;
    /**
     * Click counter for the "more" view; its parity picks the visible button page.
     */
    private int page = 0;
    /**
     * Sized from AppConfig.categoryIdsD, so that array must have at least 12 entries for
     * setSongsRadio's fixed indexes to fit.
     */
    private RadioButton[] mArraySong = new RadioButton[AppConfig.categoryIdsD.length];
    private List<RadioButton> mFirstRadio = new ArrayList<>();
    private List<RadioButton> mSecondRadio = new ArrayList<>();

    /**
     * Walks the categories in AppConfig order and keeps only buttons whose category has songs. The
     * first 8 such buttons go to page one and the rest to page two; with 10 matching categories,
     * entries 9 and 10 land on page two. Buttons for categories without songs join neither list,
     * so page() never changes them. Needs mArraySong filled first, and each call appends again.
     */
    private void CompairNaviIsGone() {
        int count = 0;
        for (int i = 0; i < AppConfig.categoryIdsD.length; i++) {
            boolean isCountb = isCount(AppConfig.categoryIdsD[i]);
            Logger.debug(TAG, "B =" + isCountb);
            if (isCountb) {
                count++;
                if (count <= 8) {
                    mFirstRadio.add(mArraySong[i]);
                } else {
                    mSecondRadio.add(mArraySong[i]);
                }
            }
        }
    }

    /**
     * Asks the application object whether the given category id has songs.
     */
    private boolean isCount(String str) {
        return SingsKtvApplication.getmInstance().getCateCountIs(str);
    }

    // Sets the visibility of the first and second page of category buttons
    private void page(final int type, final int s) {
        // Only buttons collected by CompairNaviIsGone are affected.
        for (int i = 0; i < mFirstRadio.size(); i++) {
            mFirstRadio.get(i).setVisibility(type);
        }
        for (int i = 0; i < mSecondRadio.size(); i++) {
            mSecondRadio.get(i).setVisibility(s);
        }
    }

    /**
     * When the application flag isSingerTosong is set, five category buttons are disabled;
     * otherwise nothing changes.
     */
    private void setChecked() {
        if (SingsKtvApplication.getmInstance().isSingerTosong) {
            radio_xiqu.setEnabled(false);
            radio_erge.setEnabled(false);
            radio_xiqing.setEnabled(false);
            radio_gemin.setEnabled(false);
            radio_minge.setEnabled(false);
        }
    }

    /**
     * Creates a fresh content fragment on every call rather than updating the existing one, and
     * replaces the container's contents with it. It also points the soft keyboard at the new
     * fragment, so keyboard output reaches the list on screen. It relies on mSoftKeyboardView from
     * init, so it must not run before init.
     */
    private void setSongFragment(int type, boolean isKey, String key, boolean keyType, int number, int backType) {
        this.mCurretnType = type;
        contentFragment = new ZongyiSongsContentFragment();
        contentFragment.setFragmentListener(listener);
        contentFragment.setType(type, flag, maybeSingername, isKey, key, mSongtype, keyType, number, backType);
        setFragment(getChildFragmentManager(), contentFragment,
                R.id.id_songs_content_c, isKey);
        contentFragment.setSoftListener(mSoftKeyboardView);
        mSoftKeyboardView.setFragment(contentFragment);
    }

    /**
     * Index i here must match AppConfig.categoryIdsD[i], because CompairNaviIsGone pairs each id
     * with the button at the same index.
     */
    private void setSongsRadio() {
        mArraySong[0] = radio_liuxin;
        mArraySong[1] = radio_hechang;
        mArraySong[2] = radio_erge;
        mArraySong[3] = radio_xiqing;
        mArraySong[4] = radio_minge;
        mArraySong[5] = radio_gemin;
        mArraySong[6] = radio_xiqu;
        mArraySong[7] = radio_wuqu;
        mArraySong[8] = radio_hj;
        mArraySong[9] = radio_zf;
        mArraySong[10] = radio_srg;
        mArraySong[11] = radio_wlgq;
    }

    /**
     * Only stores the value in mSongtype; no title view is touched. The next setSongFragment call
     * passes it on.
     */
    private void setTitleText(String mSongtype) {
        this.mSongtype = mSongtype;
    }

    @Override
    protected View getContentView(LayoutInflater mInflater, ViewGroup mContainter) {
        // The presenter and popup helper are created here, once per view creation.
        View view = mInflater.inflate(R.layout.layout_category_page, mContainter, false);
        boardUtils = new SoftKeyboardPopup();
        presenter = new SongCatalog();
        return view;
    }

    /**
     * Moving focus to the search button triggers the field's focus listener, which hides the IME
     * and clears the text. Any exception is printed and ignored.
     */
    @Override
    public void hideInputSoftKeyBoard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(keyedittext.getWindowToken(), 0);
            btn_search_pop_asop.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init(View view) {
        // Buttons must be found before setSongsRadio and CompairNaviIsGone run below, or the
        // arrays would hold nulls.
        this.mradioGroup = (RadioGroup) view
                .findViewById(R.id.category_type);
        radio_hechang = (RadioButton) view
                .findViewById(R.id.category_hechangsongs);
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
        radio_liuxin = (RadioButton) view
                .findViewById(R.id.category_liuxingsongs);
        // handleMessage runs later on the handler's looper, after init returns, so the views
        // looked up here are ready. isWuqu is read then, not now.
        handler.sendMessage(handler.obtainMessage(1));
        LocaleManager.getLocale(getActivity());
        mSoftKeyboardView.changeKeyBoard();
        setSongsRadio();
        // Runs after setSongsRadio so that each index has its button; page one is then shown and
        // page two hidden.
        CompairNaviIsGone();
        page(View.VISIBLE, View.GONE);
        Activity activity = getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        btn_search_pop_asop =   (ImageView) view.findViewById(R.id.btn_search_pop_asop_com);
        // Toggles focus: while typing, focus goes back to the button, which ends editing through
        // the focus listener; otherwise focus goes to the field, which starts editing.
        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info(TAG, "search");
                if (isEditText) {
                    btn_search_pop_asop.requestFocus();
                } else {
                    keyedittext.requestFocus();
                }
            }
        });
        // Enter ends editing by moving focus away. Returning false lets the key event continue to
        // other handlers.
        keyedittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Logger.info(TAG, "endter");
                    btn_search_pop_asop.requestFocus();
                }
                return false;
            }
        });
        // Keeps editing state, the system IME, the delete button and KtvHelper.isKeyLocked in step
        // with the field's focus.
        keyedittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // Cleared before setText("") below so the TextWatcher skips the rebuild for
                    // that clear.
                    isEditText = false;
                    inputMethodManager.hideSoftInputFromWindow(keyedittext.getWindowToken(), 0);
                    mDelete.setVisibility(View.VISIBLE);
                    keyedittext.setText("");
                } else {
                    // Typing in the field and the soft keyboard are not used together: gaining
                    // focus wipes any pending soft-keyboard input.
                    inputMethodManager.showSoftInput(keyedittext, InputMethodManager.SHOW_FORCED);
                    mSoftKeyboardView.clearCurrentInput(true);
                    isEditText = true;
                    mDelete.setVisibility(View.INVISIBLE);
                }
                KtvHelper.isKeyLocked = b;
            }
        });
        keyedittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds the list on every edit while typing, so each character typed loads a
                // new content fragment.
                if (isEditText) {
                    // Non-empty text makes a keyword search within mCurretnType; empty text
                    // reloads the plain category list.
                    if(!"".equals(editable.toString())) {
                        setSongFragment(mCurretnType, true, editable.toString(), false, -1, backType);
                    } else {
                        setSongFragment(mCurretnType, false, editable.toString(), false, -1, backType);
                    }
                }
            }
        });
    }

    @Override
    public void notifyGetAlternative(int num) {

    }

    @Override
    public void notifykeyBoardswitch(boolean isFold) {
    }

    /**
     * Mirrors the keyboard result into the field, and an empty result reloads the unfiltered list.
     * If the field has focus, setText also fires the TextWatcher, which loads one more fragment.
     */
    @Override
    public void onBackKeyboardResult(String result) {
        Logger.debug(TAG, "Handwriteresult =" + result);
        keyedittext.setText(result);
        boolean isKey = !"".equals(result);
        setSongFragment(mCurretnType, isKey, result, false, -1, backType);
    }

    @Override
    public void onBackKeyboardResult_Ex(String result) {
        Logger.debug(TAG, "Handwriteresult =" + result);
        keyedittext.setText(result);
        boolean isKey = !"".equals(result);
        setSongFragment(mCurretnType, isKey, result, false, -1, backType);
    }

    @Override
    public void onClearCurrentKey() {
        // Clears the field on the UI thread; runOnUiThread runs at once when already on it.
        // getActivity() must be non-null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                keyedittext.setText("");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Handler is nulled after super.onDestroy; isAbcd is reset on the application object.
        super.onDestroy();
        presenter = null;
        listener = null;
        handler = null;
        SingsKtvApplication.getmInstance().isAbcd = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, an empty field reloads the unfiltered list through
        // onBackKeyboardResult(""). Text in the field is kept, and only the soft keyboard's
        // pending input is cleared.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (TextUtils.isEmpty(keyedittext.getText().toString().trim())) {
                onBackKeyboardResult("");
            } else {
                mSoftKeyboardView.clearCurrentInput(true);
            }
        }
    }

    @Override
    public void onNumberboardResult(int number) {
        // Number search: key is empty but isKey is true, and the number goes through as its own
        // argument. Other callbacks pass -1.
        setSongFragment(mCurretnType, true, "", false, number, backType);
    }

    @Override
    public void onPinyinboardResult(String result) {
        Logger.debug(TAG, "Pinyinresult =" + result);
        // Pinyin input is shown upper-cased and sent with keyType true. isKey is tested on the raw
        // result, which is empty exactly when str is.
        String str = result.toUpperCase();
        keyedittext.setText(str);
        boolean isKey = !"".equals(result);
        setSongFragment(mCurretnType, isKey, str, true, -1, backType);
    }

    @Override
    public void onSearchListener(View v, boolean isDown) {
    }

    @Override
    public void onTaiwenBoardResult(String s) {
        keyedittext.setText(s);
        boolean isKey = !"".equals(s);
        // keyType is set only when the Taiwen result is non-empty.
        setSongFragment(mCurretnType, isKey, s, isKey, -1, backType);
    }

    @Override
    protected void other() {

    }

    /**
     * 切换替换 Fragment
     */
    protected void setFragment(FragmentManager fragmentManager,
                               Fragment fragment, int id, boolean isVisible) {
        // commit() is asynchronous, so the new fragment attaches after this returns; the isVisible
        // argument is not used here.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, fragment);
        transaction.commit();
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setListener() {
        // Each click advances the counter, and even values show page one. For example, the first
        // click makes page 1, which shows page two; a second click makes 2, which shows page one
        // again.
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page ++;
                if (page % 2 == 0) {
                    page(View.VISIBLE, View.GONE);
                } else {
                    page(View.GONE, View.VISIBLE);
                }
            }
        });
        mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                keyedittext.getText().toString().trim();
                // Each category clears the soft keyboard's key and sets its mSongtype, then loads
                // its list type with backType 4. For example, the liuxing button gives mSongtype
                // "1" and type 19, the same list the isWuqu 0 mode loads first. backType itself is
                // not changed here.
                switch (i) {
                    case R.id.category_liuxingsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("1");
                        setSongFragment(19, false, "", false, -1, 4);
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
                    case R.id.category_xiqingsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("14");
                        setSongFragment(16, false, "", false, -1, 4);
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
                    case R.id.category_xiqusongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("2");
                        setSongFragment(17, false, "", false, -1, 4);
                        break;
                    case R.id.category_discosongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("11");
                        setSongFragment(20, false, "", false, -1, 4);
                        break;
                    case R.id.category_hjsongs:
                        mSoftKeyboardView.clearKey();
                        setTitleText("9");
                        setSongFragment(25, false, "", false, -1, 4);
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
                    // Only resets mSongtype to empty; no list is loaded, so the current one stays.
                    case R.id.zongyitotal_songs:
                        setTitleText("");
                        break;
                }
            }
        });

        // Deletes one step back in the soft keyboard's input.
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSoftKeyboardView.delBack();
            }
        });
        // Clears both the soft keyboard's input and the field. The field clear fires the
        // TextWatcher only while typing.
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSoftKeyboardView.clearCurrentInput(true);
                keyedittext.setText("");
            }
        });
    }

    /**
     * Must be called before the handler's message from init is handled, since the handler reads
     * isWuqu and the first load reads flag and singerName.
     */
    public void setType(int flag, String singerName, int isWuqu) {
        this.flag = flag;
        this.maybeSingername = singerName;
        this.isWuqu = isWuqu;
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates this fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sets up the page for the mode given through setType
            if (isWuqu == 0) {
                mradioGroup.setVisibility(View.VISIBLE);
                mSongtype = "1";
                setSongFragment(19, false, "", false, -1, 4);
                // Set after the load, which passes the literal 4 itself; the field only matters
                // for later searches.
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

}
