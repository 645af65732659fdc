/*
 * Shows a hot-song ranking page. A radio group picks the ranking period, and either an on-screen
 * SoftKeyBoardView or the system input method supplies a search string. A child
 * HotSongsContentFragment shows the resulting list. Every change goes through setSongFragment,
 * which builds a new content fragment and replaces the previous one in the content container; this
 * covers a period tap, a keyboard result, typed text and the first handler message. mCurretnType
 * carries the chosen period into later keyboard searches, and isEditText records whether the text
 * field has focus, which decides whether text changes rebuild the list.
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
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

public class HotSongsFragment extends BaseFragment implements ISoftKeyboardListener {
    private static final String TAG = HotSongsFragment.class.getSimpleName();

    private SongCatalog presenter;
    private IFragmentListener listener = null;
    private int source;

    private RadioGroup mradioGroup = null;
    private RadioButton radio_day = null, radio_week = null, radio_month = null, radio_session = null, radio_year = null;
    private SoftKeyBoardView mSoftKeyboardView;
    private EditText keyEdit;
    private ImageView btn_search_pop_asop, mDelete, mClear;

    private String maybeSingername = "";
    /**
     * Ranking period last chosen, 1 (day) to 5 (year) as set by the radio group; keyboard
     * callbacks reuse it so their search runs inside that period.
     */
    private int mCurretnType = 0;
    private TextView mRankTitle;
    private int flag, zs;
    private HotSongsContentFragment contentFragment;

    /**
     * Created on the thread that builds the fragment, so the message sent from init is handled on
     * a later pass of that looper; any message, whatever its what value, loads the day ranking
     * (type 1) with no search.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            setSongFragment(1, false, "", false, -1);
        }
    };

    public void setType(int type, String singer, int source) {
        this.flag = type;
        this.maybeSingername = singer;
        this.source = source;

    }

    /**
     * Each call makes a fresh content fragment rather than updating the shown one, hands it the
     * listener and query parameters, then replaces the container. The soft keyboard is pointed at
     * the new instance afterwards so it addresses the list now on screen rather than the replaced
     * one; mSoftKeyboardView must already be set, which holds because the first call comes from
     * the handler message sent at the end of init.
     */
    private void setSongFragment(int type, boolean isContentSearch, String strValue, boolean isTypeKeyboard, int selectNum) {
        mCurretnType = type;
        contentFragment = new HotSongsContentFragment();
        contentFragment.setFragmentListener(listener);
        contentFragment.setType(type, isContentSearch, strValue, isTypeKeyboard, selectNum);
        setFragment(getChildFragmentManager(), contentFragment, R.id.id_songs_content_c, isContentSearch);
        //只是contclear虚拟键盘用
        contentFragment.setSoftListener(mSoftKeyboardView);
        mSoftKeyboardView.setFragment(contentFragment);
    }

    private void setTitleText(final String title){
        // The resource string is a format pattern whose placeholder receives the title, for
        // example the label from hot_songrank_day.
        String radio_title = String.format(getResources().getString(R.string.search_hotsongname), title);
        mRankTitle.setText(radio_title);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_hot_song_page, container, false);
        // The presenter is created together with the view and dropped again in onDestroy.
        presenter = new SongCatalog();
        return view;
    }

    @Override
    protected void init(View root) {
        mradioGroup = (RadioGroup) root.findViewById(R.id.hot_songs_type);
        radio_day = (RadioButton) root.findViewById(R.id.hot_rank_day);
        radio_week = (RadioButton) root.findViewById(R.id.hot_rank_week);
        radio_month = (RadioButton) root.findViewById(R.id.hot_rank_month);
        radio_session = (RadioButton) root.findViewById(R.id.hot_rank_session);
        radio_year = (RadioButton) root.findViewById(R.id.hot_rank_year);
        keyEdit = (EditText) root.findViewById(R.id.song_searcher_key_com);
        mDelete = (ImageView) root.findViewById(R.id.back_delete_key_com);
        mClear = (ImageView) root.findViewById(R.id.back_clear_key_com);
        mRankTitle = (TextView) root.findViewById(R.id.hotrank_title);

        mSoftKeyboardView = (SoftKeyBoardView) root.findViewById(R.id.SongsSoftKeyboards_c);
        // This fragment receives every keyboard result through the ISoftKeyboardListener callbacks
        // further down.
        mSoftKeyboardView.setKeyboardListener(this);

        setTitleText(getResources().getString(R.string.twk_ktv_main_rank_txt));
        // Sent instead of calling setSongFragment directly, so the first list loads on a later
        // pass of the message loop.
        handler.sendMessage(handler.obtainMessage(1));
        LocaleManager.getLocale(getActivity());

        mSoftKeyboardView.changeKeyBoard();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        btn_search_pop_asop = (ImageView) root.findViewById(R.id.btn_search_pop_asop_com);
        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "search");
                // The button toggles focus: while the field is being edited the button takes focus
                // itself, which runs the field's focus-loss branch and hides the input method;
                // otherwise it focuses the field.
                if (isEditText) {
                    btn_search_pop_asop.requestFocus();
                } else {
                    keyEdit.requestFocus();
                }
            }
        });

        keyEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter moves focus away to end editing; returning false still lets the default
                // key handling run.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Logger.info(TAG, "endter");
                    btn_search_pop_asop.requestFocus();
                }
                return false;
            }
        });

        keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the system input method is forced up and the soft keyboard's pending
                // input is cleared so the two input paths do not mix; the delete button is hidden
                // while the field is active.
                if (hasFocus) {
                    inputMethodManager.showSoftInput(keyEdit, InputMethodManager.SHOW_FORCED);//强制显示输入法
                    mSoftKeyboardView.clearCurrentInput(true);
                    isEditText = true;
                    mDelete.setVisibility(View.INVISIBLE);
                } else {
                    // isEditText is cleared before setText("") so the text watcher ignores that
                    // clearing and does not rebuild the list.
                    isEditText = false;
                    inputMethodManager.hideSoftInputFromWindow(keyEdit.getWindowToken(),0);//隐藏键盘
                    mDelete.setVisibility(View.VISIBLE);
                    keyEdit.setText("");
                }
                // Shared static flag mirrors the field's focus for code that reads
                // KtvHelper.isKeyLocked.
                KtvHelper.isKeyLocked = hasFocus;
            }
        });
        keyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only typing in the focused field rebuilds here; text set by keyboard callbacks
                // or focus loss while isEditText is false is ignored. Non-empty text searches type
                // 1, not mCurretnType, and empty text reloads type 1 without a search.
                if (isEditText) {
                    if (!"".equals(editable.toString())) {
                        setSongFragment(1, true, editable.toString(), false, -1);
                    } else {
                        setSongFragment(1, false, "", false, -1);
                    }
                }
            }
        });
    }

    @Override
    protected void setListener() {

        mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids map to types 1 to 5 in the order day, week, month, session, year; the title
                // changes first, then the list is rebuilt with no search string.
                switch (checkedId) {
                    case R.id.hot_rank_day:
                        setTitleText(getResources().getString(R.string.hot_songrank_day));
                        setSongFragment(1, false, "", false, -1);
                        break;
                    case R.id.hot_rank_week:
                        setTitleText(getResources().getString(R.string.hot_songrank_week));
                        setSongFragment(2, false, "", false, -1);
                        break;
                    case R.id.hot_rank_month:
                        setTitleText(getResources().getString(R.string.hot_songrank_month));
                        setSongFragment(3, false, "", false, -1);
                        break;
                    case R.id.hot_rank_session:
                        setTitleText(getResources().getString(R.string.hot_songrank_session));
                        setSongFragment(4, false, "", false, -1);
                        break;
                    case R.id.hot_rank_year:
                        setTitleText(getResources().getString(R.string.hot_songrank_year));
                        setSongFragment(5, false, "", false, -1);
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
                // Clearing resets both the soft keyboard's input and the text field.
                mSoftKeyboardView.clearCurrentInput(true);
                keyEdit.setText("");
            }
        });
    }


    @Override
    protected void other() {

    }

    /**
     * 添加fragmentd ,使用replace
     */
    protected void setFragment(FragmentManager fm, Fragment fragment, int layoutId, boolean isContentSearch) {
        // The committed replace runs asynchronously, so the new child is attached on a later pass
        // of the main loop and the fragment previously in layoutId is removed.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(layoutId, fragment);
        ft.commit();
    }


    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Obtained in init and used by the focus listener and hideInputSoftKeyBoard.
     */
    InputMethodManager inputMethodManager;
    //选择键盘和输入框点击
    private boolean isEditText = false;

    /**
     * 多字节手写监听回调.
     */
    @Override
    public void onBackKeyboardResult(String str) {
        // Mirrors the keyboard string into the field and re-queries the current period: non-empty
        // text becomes a content search, empty text reloads the plain ranking. onHiddenChanged
        // also calls this with an empty string to reset the list.
        Logger.debug(TAG, "Handwriteresult =" + str);
        keyEdit.setText(str);
        if (!"".equals(str)) {
            setSongFragment(mCurretnType, true, str, false, -1);
        } else {
            setSongFragment(mCurretnType, false, str, false, -1);
        }
    }

    /**
     * Same flow as the handwriting result, except a non-empty string is passed with isTypeKeyboard
     * set to true.
     */
    @Override
    public void onTaiwenBoardResult(String str) {
        keyEdit.setText(str);
        if (!"".equals(str)) {
            setSongFragment(mCurretnType, true, str, true, -1);
        } else {
            setSongFragment(mCurretnType, false, str, false, -1);
        }
    }

    @Override
    public void onBackKeyboardResult_Ex(String str) {
        Logger.debug(TAG, "Handwriteresult =" + str);
        keyEdit.setText(str);
        if (!"".equals(str)) {
            setSongFragment(mCurretnType, true, str, false, -1);
        } else {
            setSongFragment(mCurretnType, false, str, false, -1);
        }
    }

    @Override
    public void onPinyinboardResult(String str) {
        Logger.debug(TAG, "Pinyinresult =" + str);
        // Input is uppercased for both display and search, for example "abc" becomes "ABC"; an
        // empty result still passes isTypeKeyboard as true.
        String upperStr = str.toUpperCase();

        keyEdit.setText(upperStr);
        if (!"".equals(str)) {
            setSongFragment(mCurretnType, true, upperStr, true, -1);
        } else {
            setSongFragment(mCurretnType, false, "", true, -1);
        }
    }

    @Override
    public void notifykeyBoardswitch(boolean isNumKB) {

    }

    /**
     * A number key selects by index: the search flag is set with an empty string and num passed as
     * selectNum, so key 3 gives setSongFragment(mCurretnType, true, "", false, 3).
     */
    @Override
    public void onNumberboardResult(int num) {
        setSongFragment(mCurretnType, true, "", false, num);
    }

    @Override
    public void onClearCurrentKey() {

    }


    @Override
    public void onDestroy() {
        // Releases the held references and resets the application's isAbcd flag when this page is
        // destroyed.
        super.onDestroy();
        presenter = null;
        listener = null;
        handler = null;
        SingsKtvApplication.getmInstance().isAbcd = false;
    }

    //隐藏文字键盘方法
    @Override
    public void hideInputSoftKeyBoard() {
        // Hides the input method from the field and parks focus on the search button; any
        // exception is only printed.
        try {
            inputMethodManager.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);//隐藏键盘 输入框
            btn_search_pop_asop.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchListener(View view, boolean Success) {

    }

    @Override
    public void notifyGetAlternative(int locaton) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, an empty field resets the list to the current period with
        // no search; otherwise only the soft keyboard's pending input is cleared and the shown
        // list stays.
        if (!hidden) {
            //显示隐藏fragment
            if(TextUtils.isEmpty(keyEdit.getText().toString().trim())){
                onBackKeyboardResult("");
            } else {
                mSoftKeyboardView.clearCurrentInput(true);
            }
        }
    }
}
