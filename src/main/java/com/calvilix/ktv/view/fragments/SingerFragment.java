/*
 * Runs a singer browsing screen: a bar of category radio buttons, a search field and a custom soft
 * keyboard all drive a child SingerPageFragment that is rebuilt for every query. Each input path
 * (category tap, typed text, keyboard callback, timer or restore) ends in setPageFragment with the
 * current type code, search text, the ispy flag and mZs. Those four fields plus isEditText are the
 * shared state the callbacks read and change. At init the category buttons shown are picked from a
 * profile text file and KtvHelper.languageCode. getContentView must run before init, because the
 * handler that restores category 0 is created there.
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
import com.calvilix.ktv.model.SongStubC;
import com.calvilix.ktv.presenter.SongSearcher;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.calvilix.ktv.view.impl.ICountTimerChange;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.utils.FileUtils;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingerFragment extends BaseFragment implements ISoftKeyboardListener, ICountTimerChange {
    public static final String TAG = SingerFragment.class.getSimpleName();

    /**
     * Created in getContentView and set to null in onDestroy.
     */
    private SongSearcher pagePresenter;

    /**
     * Set through setFragmentListener; may stay null, so every use checks for null or passes it on
     * as is.
     */
    private IFragmentListener listener = null;

    /**
     * Used to post the category 0 restore and the keyboard switch notification.
     */
    private SingerFrgmentHandler handler = null;

    private RadioGroup radioGroup = null;
    private RadioButton radioButton_hot = null;
    private RadioButton radioButton_huayu = null;
    private RadioButton radioButton_english = null;
    private RadioButton radioButton_india = null;
    private RadioButton radioButton_th = null;
    private RadioButton radioButton_malai = null;
    private RadioButton radioButton_ko = null;
    private RadioButton radioButton_jpan = null;
    private RadioButton radioButton_gt = null;
    private RadioButton radioButton_eguo = null;
    private RadioButton radioButton_frace = null;
    private RadioButton radioButton_yuenan = null;
    private RadioButton radioButton_jianp = null;
    private RadioButton radioButton_miand = null;
    private RadioButton radioButton_laowo = null;
    private RadioButton radioButton_mo = null;
    private RadioButton radioButton_indu = null;
    private RadioButton radioButton_filub = null;
    private RadioButton radioButton_other = null;
    private EditText editText = null;
    private ImageView mBackDelview, mClearView;
    /**
     * Pinyin flag passed on by intoFragment and the handler. Pinyin keyboard results set it to
     * true; typed text and the other keyboards set it to false.
     */
    private boolean ispy = true;
    /**
     * Value from the number keyboard. It is sent to every new page fragment and reset to 0 on each
     * category change.
     */
    private int mZs = 0;

    private SingerPageFragment pageFragment;

    private TextView more_textview;
    /**
     * Click counter for the more button; its parity picks which group of category buttons is
     * shown.
     */
    private int page = 0;
    private ImageView btn_search_pop_asop;
    /**
     * True only while the search field has focus; afterTextChanged searches only when it is true.
     */
    private boolean isEditText = false;
    private SoftKeyBoardView softKeyBoardView;
    /**
     * Current category code, 0 to 18, with 0 for radioButton_hot. setDelete, setAfterDelete and
     * onCheckedChanged all use the same code for each button.
     */
    private int type = 0;
    /**
     * Filled by setSingerRadio in the same index order as AppConfig.categoryIdsA, so index i is
     * both a button and that category's id. It holds neither radioButton_hot nor radioButton_mo.
     */
    private RadioButton[] mArrayRadio = new RadioButton[17];
    /**
     * Buttons whose category passed isShowNavi, filled in by CompairNaviIsGone.
     */
    private List<RadioButton> mFirstRadio = new ArrayList<>();
    private List<RadioButton> mSecondRadio = new ArrayList<>();

    /**
     * Category ids read from singernavigation.txt. Every value stored is true, so a lookup only
     * tells whether the id was listed.
     */
    private Map<String, Boolean> mNaviMap = new HashMap<String, Boolean>();

    InputMethodManager inputMethodManager;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_data_page, container, false);
        pagePresenter = new SongSearcher();

        // Handler() with no looper binds to the looper of the calling thread, which is the thread
        // building the view, so handleMessage runs there.
        handler = new SingerFrgmentHandler(getActivity());
        return view;
    }

    /**
     * Loops over AppConfig.categoryIdsA by index and adds mArrayRadio[i] to mFirstRadio when
     * isShowNavi allows category i. It needs mNaviMap and mArrayRadio filled first and
     * categoryIdsA no longer than the 17-slot array. The isCount result is not used to choose.
     */
    private void CompairNaviIsGone() {
        for (int i = 0; i < AppConfig.categoryIdsA.length; i++) {
            isCount(AppConfig.categoryIdsA[i]);
            if (isShowNavi(AppConfig.categoryIdsA[i])) {
                mFirstRadio.add(mArrayRadio[i]);
            }
        }
        more_textview.setVisibility(View.GONE);
    }

    @Override
    protected void init(View view) {
        // Each category button is looked up inside the group and stored in its own field;
        // setAfterDelete, setDelete and onCheckedChanged refer to these fields.
        radioGroup = (RadioGroup) view.findViewById(R.id.singer_type);
        radioButton_hot = (RadioButton) radioGroup.findViewById(R.id.hot_singer);
        radioButton_huayu = (RadioButton) radioGroup.findViewById(R.id.huayu_man_singer);
        radioButton_english = (RadioButton) radioGroup.findViewById(R.id.huayu_girl_singer);
        radioButton_india = (RadioButton) radioGroup.findViewById(R.id.gangt_man_singer);
        radioButton_malai = (RadioButton) radioGroup.findViewById(R.id.oumei_singer);
        radioButton_ko = (RadioButton) radioGroup.findViewById(R.id.yuedui_singer);
        radioButton_th = (RadioButton) radioGroup.findViewById(R.id.gangt_girl_singer);
        radioButton_jpan = (RadioButton) radioGroup.findViewById(R.id.jpan_singer);
        radioButton_eguo = (RadioButton) radioGroup.findViewById(R.id.eguo_singer);
        radioButton_frace = (RadioButton) radioGroup.findViewById(R.id.frace_singer);
        radioButton_jianp = (RadioButton) radioGroup.findViewById(R.id.jianp_singer);
        radioButton_yuenan = (RadioButton) radioGroup.findViewById(R.id.yuenan_singer);
        radioButton_miand = (RadioButton) radioGroup.findViewById(R.id.miand_singer);
        radioButton_laowo = (RadioButton) radioGroup.findViewById(R.id.laowo_singer);
        radioButton_mo = (RadioButton) radioGroup.findViewById(R.id.mo_singer);
        radioButton_indu = (RadioButton) radioGroup.findViewById(R.id.indu_singer);
        radioButton_filub = (RadioButton) radioGroup.findViewById(R.id.filb_singer);
        radioButton_other = (RadioButton) radioGroup.findViewById(R.id.other_singer);
        radioButton_gt = (RadioButton) radioGroup.findViewById(R.id.gt_singer);

        editText = (EditText) view.findViewById(R.id.searcher_edittext);

        softKeyBoardView = (SoftKeyBoardView) view.findViewById(R.id.singSoftkeyboardView);

        mBackDelview = (ImageView) view.findViewById(R.id.singer_back_delete_key);

        mClearView = (ImageView) view.findViewById(R.id.singer_back_clear_key);

        more_textview = (TextView) view.findViewById(R.id.navi_more);

        readToShowNavi();

        setSingerRadio();

        softKeyBoardView.setKeyboardListener(this);

        setselect();

        LocaleManager.getLocale(getActivity());
        softKeyBoardView.changeKeyBoard();

        CompairNaviIsGone();

        pageOnestate(View.VISIBLE);

        // Starts with the same pendingCount value that the hot category sets in onCheckedChanged.
        KtvHelper.pendingCount = 1;

        // Highlights the hot button at start, matching the category 0 page that other() loads.
        radioButton_hot.setTextColor(getResources().getColor(R.color.nav_title_color));

        // Kept so the focus listener and hideInputSoftKeyBoard can show and hide the system input
        // method.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        btn_search_pop_asop = (ImageView) view.findViewById(R.id.btn_search_pop_asop);

        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.info(TAG, "search");
                // Swaps focus between the field and this button, so each click moves the screen
                // into or out of typed search by way of the focus listener below.
                if (isEditText)
                    btn_search_pop_asop.requestFocus();
                else
                    editText.requestFocus();
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only reads the key code and returns false, so every key event still reaches the
                // field's default handling.
                keyCode = event.getKeyCode();
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the system keyboard is forced open and the custom keyboard
                // input is cleared, so only one input source feeds the field. The delete key hides
                // while typing.
                if (hasFocus) {
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    softKeyBoardView.clearCurrentInput(true);
                    isEditText = true;
                    mBackDelview.setVisibility(View.INVISIBLE);
                } else {
                    // isEditText is set to false before the text is cleared. Otherwise setText("")
                    // would fire afterTextChanged with an empty string and call setDelete,
                    // reloading the category.
                    isEditText = false;
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.setText("");
                    mBackDelview.setVisibility(View.VISIBLE);
                }

                // Tracks focus in a global flag that other code in the program reads.
                KtvHelper.isKeyLocked = hasFocus;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Handles only text typed while the field has focus. Text set by the keyboard
                // callbacks arrives while isEditText is false, so those callbacks start their own
                // search.
                if (isEditText) {
                    ispy = false;
                    // Any non-empty text starts a search with the pinyin flag false. Emptying the
                    // field goes back to the unfiltered list of the current category through
                    // setDelete.
                    if (!"".equals(s.toString()))
                        setPageFragment(type, s.toString(), false, true);
                    else
                        setDelete(type);
                }
            }
        });
    }

    /**
     * Returns the application's getCountIs answer for the category id.
     */
    private boolean isCount(String categoryId) {
        return SingsKtvApplication.getmInstance().getCountIs(categoryId);
    }

    /**
     * 导航栏显示管理
     */
    private boolean isShowNavi(String categoryId) {
        // In both branches an id missing from mNaviMap is hidden. For languageCode 0 to 5 and 8 a
        // listed id is shown. For any other code the id "2" is also hidden even when listed. For
        // example, languageCode 9 with "2" in the file still returns false.
        switch (KtvHelper.languageCode) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
                if (mNaviMap.containsKey(categoryId) == false) {
                    return false;
                }
                break;
            default:
                if (mNaviMap.containsKey(categoryId) == false) {
                    return false;
                }
                if (categoryId.equals("2")) {
                    return false;
                }
                break;
        }
        return mNaviMap.get(categoryId);
    }


    /**
     * 导航栏动态设置
     */
    private void readToShowNavi() {
        // The path is built from the application's UDISKPATH plus a fixed relative path under
        // KTV_VOD.
        String url = SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/profile/singernavigation.txt";
        String strNavi = FileUtils.ReadTxtFile(url);
        String[] singAry = strNavi.split(",");
        // The loop starts at index 1, so the first comma-separated token is never added. With
        // "a,1,2" only "1" and "2" become keys.
        for (int i = 1; i < singAry.length; i++) {
            mNaviMap.put(singAry[i], true);
        }
    }

    /**
     * 第一页数据
     */
    private void pageOnestate(int state) {
        // Sets the same visibility on every button in mFirstRadio.
        for (int i = 0; i < mFirstRadio.size(); i++) {
            mFirstRadio.get(i).setVisibility(state);
        }
    }

    /**
     * 第二页数据
     */
    private void pageTwostate(int state) {
        // Same as pageOnestate, for the buttons in mSecondRadio.
        for (int i = 0; i < mSecondRadio.size(); i++) {
            mSecondRadio.get(i).setVisibility(state);
        }
    }

    /**
     * Resets every button in mArrayRadio to white before the chosen one is highlighted.
     * radioButton_hot is not in the array, so onCheckedChanged resets it on its own.
     */
    private void ini_nav_text_color() {
        for (int i = 0; i < mArrayRadio.length; i++) {
            mArrayRadio[i].setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setSingerRadio() {
        // Index order must follow AppConfig.categoryIdsA, because CompairNaviIsGone pairs
        // mArrayRadio[i] with categoryIdsA[i].
        mArrayRadio[0] = radioButton_huayu;
        mArrayRadio[1] = radioButton_gt;
        mArrayRadio[2] = radioButton_english;
        mArrayRadio[3] = radioButton_jianp;
        mArrayRadio[4] = radioButton_yuenan;
        mArrayRadio[5] = radioButton_th;
        mArrayRadio[6] = radioButton_malai;
        mArrayRadio[7] = radioButton_india;
        mArrayRadio[8] = radioButton_jpan;
        mArrayRadio[9] = radioButton_ko;
        mArrayRadio[10] = radioButton_miand;
        mArrayRadio[11] = radioButton_laowo;
        mArrayRadio[12] = radioButton_frace;
        mArrayRadio[13] = radioButton_eguo;
        mArrayRadio[14] = radioButton_filub;
        mArrayRadio[15] = radioButton_indu;
        mArrayRadio[16] = radioButton_other;
    }

    private void setselect() {
        // Sets the selected state, not the checked state, on every category button, radioButton_gt
        // excepted. Checking is done only through setChecked in setAfterDelete and setDelete.
        radioButton_hot.setSelected(true);
        radioButton_huayu.setSelected(true);
        radioButton_english.setSelected(true);
        radioButton_th.setSelected(true);
        radioButton_ko.setSelected(true);
        radioButton_india.setSelected(true);
        radioButton_malai.setSelected(true);
        radioButton_jpan.setSelected(true);
        radioButton_eguo.setSelected(true);
        radioButton_frace.setSelected(true);
        radioButton_jianp.setSelected(true);
        radioButton_yuenan.setSelected(true);
        radioButton_miand.setSelected(true);
        radioButton_laowo.setSelected(true);
        radioButton_mo.setSelected(true);
        radioButton_filub.setSelected(true);
        radioButton_indu.setSelected(true);
        radioButton_other.setSelected(true);

    }

    /**
     * Stores the category and rebuilds the page. An empty trimmed field loads the plain list with
     * the pinyin flag false and isEnterIn false. Otherwise the text goes with the current ispy
     * value and isEnterIn true. For example, type 3 with "  AB " becomes setPageFragment(3, "AB",
     * ispy, true).
     */
    private void intoFragment(int type) {
        String content = editText.getText().toString().trim();
        this.type = type;
        if ("".equals(content))
            setPageFragment(type, "", false, false);
        else
            setPageFragment(type, content, ispy, true);
    }

    @Override
    public void countTimerFinish(boolean isCounting) {
        // Runs only when the countdown has stopped. It goes back to MainFragment when a listener
        // is set, and clears the singer info in the application even when there is no listener.
        if (!isCounting) {
            if (null != listener) {
                listener.replaceFragment(new MainFragment());
            }

            SingsKtvApplication.getmInstance().singerInfoclear();
        }
    }

    @Override
    protected void other() {
        // When the application flag isSingerTosong is set, the saved titleType category is
        // restored; otherwise category 0 is loaded.
        if (SingsKtvApplication.getmInstance().isSingerTosong) {
            setAfterDelete(SingsKtvApplication.getmInstance().titleType);
        } else
            intoFragment(0);
    }

    private void setAfterDelete(int type) {

        // Checks the button for the given type code, and onCheckedChanged then loads that
        // category. Type 0 is instead posted as handler message 1 with arg1 0, which loads
        // category 0 on a later loop pass without changing which button is checked. Codes outside
        // 0 to 18 do nothing.
        switch (type) {
            case 0:
                handler.sendMessage(handler.obtainMessage(1, 0, 0));
                break;
            case 1:
                radioButton_huayu.setChecked(true);
                break;
            case 2:
                radioButton_english.setChecked(true);
                break;
            case 3:
                radioButton_india.setChecked(true);
                break;
            case 4:
                radioButton_th.setChecked(true);
                break;
            case 5:
                radioButton_ko.setChecked(true);
                break;
            case 6:
                radioButton_malai.setChecked(true);
                break;
            case 7:
                radioButton_jpan.setChecked(true);
                break;
            case 8:
                radioButton_eguo.setChecked(true);
                break;
            case 9:
                radioButton_frace.setChecked(true);
                break;
            case 10:
                radioButton_yuenan.setChecked(true);
                break;
            case 11:
                radioButton_jianp.setChecked(true);
                break;
            case 12:
                radioButton_miand.setChecked(true);
                break;
            case 13:
                radioButton_laowo.setChecked(true);
                break;
            case 14:
                radioButton_mo.setChecked(true);
                break;
            case 15:
                radioButton_filub.setChecked(true);
                break;
            case 16:
                radioButton_indu.setChecked(true);
                break;
            case 17:
                radioButton_other.setChecked(true);
                break;
            case 18:
                radioButton_gt.setChecked(true);
                break;

        }
    }

    private void setDelete(final int type) {
        // Reloads the unfiltered list of a category. If its button is already checked,
        // setChecked(true) would not fire the group's change listener, so intoFragment is called
        // directly. Otherwise checking the button fires onCheckedChanged, which calls
        // intoFragment. Codes outside 0 to 18 do nothing.
        switch (type) {
            case 0:
                if (radioButton_hot.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_hot.setChecked(true);
                break;
            case 1:
                if (radioButton_huayu.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_huayu.setChecked(true);
                break;
            case 2:
                if (radioButton_english.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_english.setChecked(true);
                break;
            case 3:
                if (radioButton_india.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_india.setChecked(true);
                break;
            case 4:
                if (radioButton_th.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_th.setChecked(true);
                break;
            case 5:
                if (radioButton_ko.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_ko.setChecked(true);
                break;
            case 6:
                if (radioButton_malai.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_malai.setChecked(true);
                break;
            case 7:
                if (radioButton_jpan.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_jpan.setChecked(true);

                break;
            case 8:
                if (radioButton_eguo.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_eguo.setChecked(true);

                break;
            case 9:
                if (radioButton_frace.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_frace.setChecked(true);

                break;
            case 10:
                if (radioButton_yuenan.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_yuenan.setChecked(true);

                break;
            case 11:
                if (radioButton_jianp.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_jianp.setChecked(true);

                break;
            case 12:
                if (radioButton_miand.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_miand.setChecked(true);

                break;
            case 13:
                if (radioButton_laowo.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_laowo.setChecked(true);

                break;
            case 14:
                if (radioButton_mo.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_mo.setChecked(true);

                break;
            case 15:
                if (radioButton_filub.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_filub.setChecked(true);

                break;
            case 16:
                if (radioButton_indu.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_indu.setChecked(true);

                break;
            case 17:
                if (radioButton_other.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_other.setChecked(true);

                break;
            case 18:
                if (radioButton_gt.isChecked()) {
                    intoFragment(type);
                } else
                    radioButton_gt.setChecked(true);

                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing listener means a later countTimerFinish will not try to replace fragments.
        super.onDestroy();
        pagePresenter = null;
        listener = null;
    }

    private class SingerFrgmentHandler extends Handler {
        /**
         * Holds the context passed in from getContentView through a weak reference.
         */
        private WeakReference<Context> weakReference = null;


        public SingerFrgmentHandler(Context context) {
            this.weakReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 does the same as intoFragment, using the category code in arg1. Message 2
            // carries the boxed boolean sent by notifykeyBoardswitch.
            switch (msg.what) {
                case 1:
                    // Reads the field at handling time, not at posting time, so text typed in
                    // between is included in the search.
                    String words = editText.getText().toString().trim();
                    type = msg.arg1;
                    if ("".equals(words)) {
                        setPageFragment(msg.arg1, "", false, false);
                    } else {
                        setPageFragment(msg.arg1, words, ispy, true);
                    }
                    break;

                case 2:
                    boolean keystate = (boolean) msg.obj;

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onPinyinboardResult(final String result) {
        // Sets ispy before searching, so later intoFragment calls also treat the text as pinyin.
        ispy = true;
        // The result is upper-cased before it is shown and searched, so "ab" becomes "AB". The
        // emptiness check below uses the raw result, which gives the same answer.
        final String piny = result.toUpperCase();
        // The field is updated on the UI thread, while the search below starts at once on the
        // calling thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                editText.setText(piny);
            }
        });

        if (!"".equals(result))
            setPageFragment(type, piny, true, true);
        else {
            setDelete(type);
        }

    }

    @Override
    public void onNumberboardResult(final int result) {
        // Saves the number for later page fragments and rebuilds the current category with the
        // field's text and flags.
        mZs = result;
        intoFragment(type);
    }

    @Override
    public void onTaiwenBoardResult(final String result) {
        // The field is updated on the UI thread; the search runs right away on the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText.setText(result);
            }
        });
        // The search below is sent with the pinyin flag true, but ispy is left false, so a later
        // intoFragment for this text passes false.
        ispy = false;
        if (!"".equals(result))
            setPageFragment(type, result, true, true);
        else {
            setDelete(type);
        }
    }

    @Override
    public void onBackKeyboardResult(final String result) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                editText.setText(result);
            }
        });
        // ispy is set to false before it is passed, so backspace results always search without
        // pinyin. An empty result reloads the category through setDelete.
        ispy = false;
        if (!"".equals(result))
            setPageFragment(type, result, ispy, true);
        else {
            setDelete(type);
        }
    }

    @Override
    public void notifyUpdateUse(SongStubC songStub) {

    }

    @Override
    public void notifyGetAlternative(int name) {

    }

    @Override
    public void onClearCurrentKey() {

        // Clears only the field on the UI thread. The field has no focus at this point in the
        // normal flow, so the watcher does not start a search.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText.setText("");
            }
        });
    }

    /**
     * 设置分页fragment内容
     *
     * @param ispy    true为拼音检索
     */
    private void setPageFragment(int type, String content, boolean ispy, boolean isEnterIn) {
        // A new page fragment is made for every query instead of updating the old one.
        // pageFragment always points to the latest one.
        pageFragment = new SingerPageFragment();
        // mZs is read from the field here, so the value from the last number keyboard result goes
        // with every query until a category change resets it.
        pageFragment.setType(type, content, ispy, isEnterIn, mZs);
        pageFragment.setFragmentListener(listener);
        // The new page replaces whatever is in id_content. Because commit only schedules the
        // transaction, the two keyboard links set next are already in place when the page
        // attaches.
        setFragment(getChildFragmentManager(), pageFragment, R.id.id_content, isEnterIn);
        pageFragment.setSoftListener(softKeyBoardView);
        // Links the keyboard and the page both ways so keyboard input reaches the current page.
        softKeyBoardView.setFragment(pageFragment);

    }

    protected void setFragment(FragmentManager fragmentManager, Fragment fragment, int id, boolean isEnter) {
        // Replaces whatever fragment is in the container with the given one.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, fragment);
        transaction.commit();

    }

    @Override
    protected void setListener() {
        // Runs only when the checked button changes, whether from a tap or from setChecked in
        // setAfterDelete or setDelete.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Makes every button white, then highlights the chosen one after loading.
                // mArrayRadio[0] is radioButton_huayu, [1] radioButton_gt, [7] radioButton_india,
                // and so on, as in setSingerRadio.
                ini_nav_text_color();
                radioButton_hot.setTextColor(getResources().getColor(R.color.white));
                switch (checkedId) {
                    // The hot category refreshes the locale and sets the keyboard's foreign-radio
                    // text, which no other case does.
                    case R.id.hot_singer:
                        KtvHelper.pendingCount = 1;
                        LocaleManager.getLocale(getActivity());
                        softKeyBoardView.changeKeyBoard();
                        softKeyBoardView.setmForgeinRadioText(getString(R.string.songs_title_english));
                        mZs = 0;
                        radioButton_hot.setTextColor(getResources().getColor(R.color.nav_title_color));
                        intoFragment(0);
                        break;
                    // Every later case follows the same steps: reset mZs, set mLangType and
                    // KtvHelper.pendingCount to the same number, rebuild the keyboard, load the
                    // type code, then highlight the button. For example, gangt_man_singer sets 4,
                    // loads type 3 and highlights mArrayRadio[7].
                    case R.id.huayu_man_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 1;
                        KtvHelper.pendingCount = 1;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(1);
                        mArrayRadio[0].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.huayu_girl_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 2;
                        KtvHelper.pendingCount = 2;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(2);
                        mArrayRadio[2].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.gt_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 1;
                        KtvHelper.pendingCount = 1;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(18);
                        mArrayRadio[1].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.gangt_man_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 4;
                        KtvHelper.pendingCount = 4;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(3);
                        mArrayRadio[7].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.gangt_girl_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 7;
                        KtvHelper.pendingCount = 7;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(4);
                        mArrayRadio[5].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.oumei_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 3;
                        KtvHelper.pendingCount = 3;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(6);
                        mArrayRadio[6].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.yuedui_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 5;
                        KtvHelper.pendingCount = 5;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(5);
                        mArrayRadio[9].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.jpan_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 6;
                        KtvHelper.pendingCount = 6;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(7);
                        mArrayRadio[8].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.eguo_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 2;
                        KtvHelper.pendingCount = 2;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(8);
                        mArrayRadio[13].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.frace_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 2;
                        KtvHelper.pendingCount = 2;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(9);
                        mArrayRadio[12].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.yuenan_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 8;
                        KtvHelper.pendingCount = 8;
                        // Sets the keyboard's isVietname flag before changeKeyBoard rebuilds the
                        // keyboard.
                        softKeyBoardView.isVietname = true;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(10);
                        mArrayRadio[4].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.jianp_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 9;
                        KtvHelper.pendingCount = 9;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(11);
                        mArrayRadio[3].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.miand_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 14;
                        KtvHelper.pendingCount = 14;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(12);
                        mArrayRadio[10].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.laowo_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 15;
                        KtvHelper.pendingCount = 15;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(13);
                        mArrayRadio[11].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.mo_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 13;
                        KtvHelper.pendingCount = 13;
                        softKeyBoardView.changeKeyBoard();
                        // radioButton_mo is not in mArrayRadio, so this case has no text colour
                        // change.
                        intoFragment(14);

                        break;
                    case R.id.indu_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 2;
                        KtvHelper.pendingCount = 2;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(16);
                        mArrayRadio[15].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.filb_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 2;
                        KtvHelper.pendingCount = 2;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(15);
                        mArrayRadio[14].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                    case R.id.other_singer:
                        mZs = 0;
                        SingsKtvApplication.getmInstance().mLangType = 1;
                        KtvHelper.pendingCount = 1;
                        softKeyBoardView.changeKeyBoard();
                        intoFragment(17);
                        mArrayRadio[16].setTextColor(getResources().getColor(R.color.nav_title_color));
                        break;
                }

            }
        });

        more_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Odd counts show the second group and hide radioButton_hot and the first group;
                // even counts show them again. The first click sets page to 1, which shows the
                // second group.
                page++;
                if (page % 2 == 0) {
                    radioButton_hot.setVisibility(View.VISIBLE);
                    pageOnestate(View.VISIBLE);
                    pageTwostate(View.GONE);
                } else {
                    radioButton_hot.setVisibility(View.GONE);
                    pageOnestate(View.GONE);
                    pageTwostate(View.VISIBLE);
                }
            }
        });

        mBackDelview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes one character on the soft keyboard, whose result comes back through
                // onBackKeyboardResult.
                softKeyBoardView.delBack();
            }
        });

        mClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears both the keyboard's own input buffer and the visible field.
                softKeyBoardView.clearCurrentInput(true);
                editText.setText("");
            }
        });
    }

    @Override
    public void notifykeyBoardswitch(boolean key) {
        // The boolean is boxed into Message.obj and unboxed again in handleMessage case 2.
        handler.sendMessage(handler.obtainMessage(2, key));
    }

    @Override
    public void onBackKeyboardResult_Ex(final String result) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                editText.setText(result);
            }
        });
        // Does the same as onBackKeyboardResult: the field is updated on the UI thread, and a
        // non-pinyin search or a category reload runs right away.
        ispy = false;
        if (!"".equals(result))
            setPageFragment(type, result, ispy, true);
        else {
            setDelete(type);
        }
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSearchListener(View v, boolean hasFocus) {

    }

    @Override
    public void hideInputSoftKeyBoard() {
        // Hides the system keyboard and moves focus to the search button. The field then loses
        // focus, so its listener clears the text and sets isEditText to false.
        try {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏键盘
            btn_search_pop_asop.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(TAG, "onHiddenChanged " + hidden);
        // When the fragment is shown again, an empty field reloads the current category through
        // setDelete. Otherwise the text and page stay, and only the keyboard's own input is
        // cleared.
        if (!hidden) {
            if (TextUtils.isEmpty(editText.getText().toString().trim()))
                onBackKeyboardResult("");
            else
                softKeyBoardView.clearCurrentInput(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG, "setUserVisibleHint isVisibleToUser " + isVisibleToUser);
    }

}
