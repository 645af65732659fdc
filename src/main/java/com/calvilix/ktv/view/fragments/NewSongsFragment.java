/*
 * Shows the "new songs" page: a title, a search box, an in-app soft keyboard view and a child
 * content fragment hosted in id_songs_content_c. Keyboard callbacks, typing in the focused
 * EditText, a Handler message posted from init, and the page becoming visible again all lead to
 * setSongFragment. That method builds a fresh NewSongsContentFragment for the current query and
 * swaps it in. The isEditText flag follows the EditText's focus and decides whether typed text
 * starts a search. KtvHelper.isKeyLocked is kept equal to that focus.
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
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.SoftKeyboardPopup;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.util.List;

public class NewSongsFragment extends BaseFragment implements ISoftKeyboardListener {

    private static final String TAG = NewSongsFragment.class.getSimpleName();
    /**
     * Handed to every content fragment built by setSongFragment; stays null until
     * setFragmentListener is called.
     */
    private IFragmentListener listener = null;
    private SoftKeyBoardView mSoftkeyBoardview;
    private RadioGroup mradioGroup = null;
    private RadioButton radio_day, radio_week, radio_month, radio_session;
    /**
     * Filled together with maybeSingername by setType from the caller's arguments.
     */
    private int source, flag;
    private String maybeSingername = "";
    private SoftKeyboardPopup boardUtils;
    private EditText keyEdit;
    InputMethodManager inputMethodManager;
    private TextView mTitle;
    private ImageView mDelete, mClear;
    private SongCatalog presenter;
    private ImageView btn_search_pop_asop;
    /**
     * True only while keyEdit has focus; it gates searches from afterTextChanged and picks the
     * focus target of the search button.
     */
    private boolean isEditText = false;
    /**
     * Written on the worker thread in querySearchSong and read back on the UI thread.
     */
    private List<Song> songList = null;
    /**
     * Points to the latest fragment from setSongFragment; the soft keyboard view is re-pointed at
     * it on each rebuild.
     */
    private NewSongsContentFragment contentFragment;

    /**
     * Inflates the page layout and creates the popup helper and the song catalog used for
     * searches.
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        int resID = R.layout.layout_new_song_page;
        View rootView = inflater.inflate(resID, container, false);
        boardUtils = new SoftKeyboardPopup();
        presenter = new SongCatalog();
        return rootView;
    }

    @Override
    protected void init(View rootView) {
        mradioGroup = (RadioGroup) rootView.findViewById(R.id.songs_type);
        mSoftkeyBoardview = (SoftKeyBoardView) rootView.findViewById(R.id.SongsSoftKeyboards_c);
        keyEdit = (EditText) rootView.findViewById(R.id.song_searcher_key_com);
        mDelete = rootView.findViewById(R.id.back_delete_key_com);
        mClear = rootView.findViewById(R.id.back_clear_key_com);
        mTitle = (TextView) rootView.findViewById(R.id.hotrank_title);
        mSoftkeyBoardview.setKeyboardListener(this);
        mradioGroup.setVisibility(View.GONE);
        // Posted rather than called directly, so the default list fragment is built on a later
        // pass of the main loop, after init returns; the handler ignores the message's value.
        handler.sendMessage(handler.obtainMessage(1));
        setTitleText(this.getString(R.string.twk_ktv_main_newsong_txt));
        LocaleManager.getLocale(getActivity());
        mSoftkeyBoardview.changeKeyBoard();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        btn_search_pop_asop = rootView.findViewById(R.id.btn_search_pop_asop_com);
        // Toggles focus between the edit box and this button; focusing keyEdit opens the system
        // IME through the focus listener below.
        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(TAG, "search");
                if (isEditText) {
                    btn_search_pop_asop.requestFocus();
                } else {
                    keyEdit.requestFocus();
                }
            }
        });

        // Enter moves focus to the search button, which triggers keyEdit's focus-lost branch;
        // returning false in every case leaves the key to the EditText's own handling.
        keyEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Logger.debug(TAG, "endter");
                    btn_search_pop_asop.requestFocus();
                    return false;
                } else {
                    return false;
                }
            }
        });

        keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isEditText is cleared before setText(""), so the clearing does not reach the
                // search branch in afterTextChanged.
                if (!hasFocus) {
                    isEditText = false;
                    inputMethodManager.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
                    mDelete.setVisibility(View.VISIBLE);
                    keyEdit.setText("");
                } else {
                    // Gaining focus resets the in-app keyboard's pending input so the two input
                    // paths do not mix; the delete key is hidden while the system IME is in use.
                    inputMethodManager.showSoftInput(keyEdit, InputMethodManager.SHOW_FORCED);
                    mSoftkeyBoardview.clearCurrentInput(true);
                    isEditText = true;
                    mDelete.setVisibility(View.INVISIBLE);
                }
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

            // Searches only while the edit box has focus: non-empty text such as "love" rebuilds
            // the content with a non-pinyin name search, and empty text brings back the default
            // list.
            @Override
            public void afterTextChanged(Editable editable) {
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



    /**
     * Runs searchByName off the main thread, then hands the list to the current content fragment
     * on the UI thread; a null or empty result leaves the shown content unchanged.
     */
    private void querySearchSong(final String piny, final boolean ispiny) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                songList = presenter.searchByName(piny, 0, ispiny);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (songList != null && songList.size() > 0) {
                            contentFragment.searchResult(songList,piny,ispiny);
                        }

                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Every call replaces the content with a new fragment. setType is applied before the
     * transaction is committed. number is -1 except for number-keyboard searches, where name is
     * empty.
     */
    private void setSongFragment(int type, boolean issearch, String name, boolean ispiny, int number) {
        contentFragment = new NewSongsContentFragment();
        contentFragment.setFragmentListener(listener);
        contentFragment.setType(type, issearch, name, ispiny, number);
        setFragment(getChildFragmentManager(), contentFragment, R.id.id_songs_content_c, issearch);
        contentFragment.setSoftListener(mSoftkeyBoardview);
        mSoftkeyBoardview.setFragment(contentFragment);
    }

    /**
     * Replaces whatever occupies containID; commit() runs the transaction asynchronously, so the
     * new fragment's views exist only once it executes.
     */
    protected void setFragment(FragmentManager manager, Fragment fragment,
                               int containID, boolean isBack) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containID, fragment);
        transaction.commit();
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setListener() {
        mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });
        // Removes the last character from the in-app keyboard's input.
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoftkeyBoardview.delBack();
            }
        });

        // Clears the in-app keyboard input and the visible text together.
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoftkeyBoardview.clearCurrentInput(true);
                keyEdit.setText("");
            }
        });
    }

    /**
     * Moving focus to the button makes keyEdit lose focus, which also clears its text; any
     * exception is printed and swallowed.
     */
    @Override
    public void hideInputSoftKeyBoard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
            btn_search_pop_asop.requestFocus();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, an empty box reloads the default list through
        // onBackKeyboardResult(""); otherwise only the keyboard's pending input is reset and the
        // current results stay.
        if (!hidden) {
            if (TextUtils.isEmpty(keyEdit.getText().toString().trim()))
                onBackKeyboardResult("");
            else
                mSoftkeyBoardview.clearCurrentInput(true);
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment. Every
     * message, whatever its content, rebuilds the default list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setSongFragment(1, false, "", false, -1);
        }
    };


    public void setType(int type, String singername, int source) {
        this.flag = type;
        this.maybeSingername = singername;
        this.source = source;
    }


    @Override
    protected void other() {

    }

    /**
     * The query is upper-cased before use, e.g. "abc" becomes a pinyin search for "ABC"; an empty
     * result reloads the list with the pinyin flag still set.
     */
    @Override
    public void onPinyinboardResult(String result) {
        Logger.info(TAG, "Pinyinresult =" + result);
        String results = result.toUpperCase();
        keyEdit.setText(results);
        if (!"".equals(result)) {
            setSongFragment(1, true, results, true, -1);
        } else {
            setSongFragment(1, false, "", true, -1);
        }
    }

    /**
     * Handwriting result: non-empty text is searched as a plain name, and empty text restores the
     * default list.
     */
    @Override
    public void onBackKeyboardResult(String backKeyboardResult) {
        Logger.info(TAG, "Handwriteresult =" + backKeyboardResult);
        keyEdit.setText(backKeyboardResult);
        if (!"".equals(backKeyboardResult)) {
            setSongFragment(1, true, backKeyboardResult, false, -1);
        } else {
            setSongFragment(1, false, "", false, -1);
        }
    }

    /**
     * Behaves the same as onBackKeyboardResult.
     */
    @Override
    public void onBackKeyboardResult_Ex(String backKeyboardResult) {
        Logger.info(TAG, "Handwriteresult =" + backKeyboardResult);
        keyEdit.setText(backKeyboardResult);
        if (!"".equals(backKeyboardResult)) {
            setSongFragment(1, true, backKeyboardResult, false, -1);
        } else {
            setSongFragment(1, false, "", false, -1);
        }
    }

    /**
     * Non-empty results search with the pinyin flag set; an empty result resets without it.
     */
    @Override
    public void onTaiwenBoardResult(String result) {
        keyEdit.setText(result);
        if (!"".equals(result)) {
            setSongFragment(1, true, result, true, -1);
        } else {
            setSongFragment(1, false, "", false, -1);
        }
    }

    /**
     * The query is carried by number alone, with an empty name.
     */
    @Override
    public void onNumberboardResult(int number) {
        setSongFragment(1, true, "", true, number);
    }

    @Override
    public void onClearCurrentKey() {

    }

    @Override
    public void onSearchListener(View view, boolean display) {

    }


    /**
     * Inserts content into the search_hotsongname format string to build the title.
     */
    private void setTitleText(String content) {
        String titlestr = String.format(getResources().getString(R.string.search_hotsongname), content);
        mTitle.setText(titlestr);
    }

    @Override
    public void notifykeyBoardswitch(boolean isNumKeyboard) {

    }

    @Override
    public void notifyGetAlternative(int flag) {

    }

    /**
     * Releases the presenter, listener and handler references and resets the application's isAbcd
     * flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter = null;
        listener = null;
        SingsKtvApplication.getmInstance().isAbcd = false;
        handler = null;
    }
}
