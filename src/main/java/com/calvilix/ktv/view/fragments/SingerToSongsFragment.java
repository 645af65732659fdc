/*
 * Shows a song list that can be narrowed by language, by a singer name and by text from an
 * on-screen keyboard or the system input method, swapping child fragments into
 * R.id.id_songs_content. Each language radio button records a language code in mLang and a list
 * type in type. It then loads a plain list through setSongFragment or, when the search box holds
 * text, a search through intoSearchsongFragment. The SoftKeyBoardView reports input through the
 * ISoftKeyboardListener callbacks, which write the text box and start the same searches. Callers
 * supply the singer with setType or singerQuery and the listener with setFragmentListener; init
 * reads the singer name once to build the title.
 */
package com.calvilix.ktv.view.fragments;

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
import com.calvilix.ktv.util.SoftKeyboardPopup;
import com.calvilix.ktv.util.LocaleManager;
import app.convert.ScriptConverter;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.SoftKeyBoardView;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.io.IOException;

/**
 * Implements ISoftKeyboardListener so the SoftKeyBoardView bound in init can push its input here;
 * every content change creates a new child fragment instead of updating the one already shown.
 */
public class SingerToSongsFragment extends BaseFragment implements ISoftKeyboardListener {
    /**
     * Stays null until setFragmentListener runs; its current value is handed to each child
     * fragment at creation, so setting it later does not reach children already shown.
     */
    private IFragmentListener listener = null;
    private static final String TAG= SingerToSongsFragment.class.getSimpleName();
    private SoftKeyBoardView mSoftkeyBoardView;
    private EditText editText;
    InputMethodManager inputMethodManager;
    private RadioGroup mradioGroup = null;
    private SongCatalog presenter = null;
    /**
     * True when the latest search text came from the pinyin or Taiwen keyboards, false after
     * handwriting, the general board or system input; onNumberboardResult reuses it when the
     * search box is empty.
     */
    private boolean ispy = true;
    private SongsSearchFragment searchFragment;
    private ImageView mBackDelView,mClearView;

    private RadioButton radio_all,radio_chinese,radio_yueyu,radio_english,radio_han,radio_jepan,radio_minnan,radio_other,
    radio_malai,radio_taiwan,radio_india
            ,radio_eluos ,radio_frace, radio_yuenan,radio_jianp, radio_miand, radio_laowo,radio_mo,radio_tai
            ,radio_indu,radio_filub;
    /**
     * Empty means no singer filter; a non-empty name hides the language navigation and makes a
     * cleared search fall back to list type 0 instead of the selected language.
     */
    private String maybeSingername="";

    private TextView mTitles;
    private TextView mMore_song;
    /**
     * Number value last received from the number board; passed as zs to searches and reset to 0
     * whenever the search text becomes empty.
     */
    private int mZs=0;
    /**
     * List type of the selected language button, from 0 for all languages up to 20; only
     * onNumberboardResult reads it, for a search with no text.
     */
    private int type=0;
    /**
     * Static, so the chosen code is shared by all instances and outlives this one; setAfterChecked
     * maps it back to a list type.
     */
    private static String mLang= "全部";
    private SoftKeyboardPopup boardUtils ;

    protected void setListener() {
        // Cases that end in break fall through to the keyboard refresh after the switch; cases
        // that return skip it, and the all-languages case refreshes its own keyboard after
        // LocaleManager.getLocale.
        mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int i) {

                // The search box decides the outcome of every case: empty text reloads the plain
                // list for the language, and any text restarts the search with that text.
                String key=editText.getText().toString().trim();
                Logger.info(TAG,"key="+key+" i:"+i);
                switch(i){
                    case R.id.total_songs://全部
                        setTitleText(getResources().getString(R.string.songs_title_total));
                        LocaleManager.getLocale(getActivity());
                        mSoftkeyBoardView.changeKeyBoard();
                        mLang= "全部";//全部
                        type = 0;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(0);
                        }else {

                            // Only this case forwards the stored number value mZs. The pinyin flag
                            // is true only for pure Latin letters, so "ABC" searches as pinyin
                            // while "AB1" or Chinese characters do not.
                            intoSearchsongFragment(key,key.matches("[a-zA-Z]+"),mZs,0);
                        }
                        return;
                    case R.id.chinses_songs://华语
                        setTitleText(getResources().getString(R.string.songs_title_chinese));

                        mLang= "1";//华语
                        type = 1;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                            // mLangType is assigned only in some cases, so choosing a language
                            // without its own assignment leaves the previous value in place.
                            SingsKtvApplication.getmInstance().mLangType= 1;
                        }else {
                            // Language cases search with number value 0 and type 0, so a number
                            // chosen earlier is not carried over when the language changes with
                            // text present.
                            intoSearchsongFragment(key, key.matches("[a-zA-Z]+"),0,0);
                            SingsKtvApplication.getmInstance().mLangType= 1;
                        }
                        break;
                    case R.id.yueyu_songs://粤语
                        setTitleText(getResources().getString(R.string.songs_title_yueyu));

                        mLang= "2";//粤语
                        type = 2;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                            SingsKtvApplication.getmInstance().mLangType= 1;
                        }else {
                            intoSearchsongFragment(key, key.matches("[a-zA-Z]+"),0,0);
                            SingsKtvApplication.getmInstance().mLangType= 1;
                        }
                        break;
                    case R.id.english_songs://英文
                        setTitleText(getResources().getString(R.string.songs_title_english));

                        mLang= "4";//英文
                        type = 3;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                            SingsKtvApplication.getmInstance().mLangType= 1;
                        }else {
                            intoSearchsongFragment(key, key.matches("[a-zA-Z]+"),0,0);
                            SingsKtvApplication.getmInstance().mLangType= 1;
                        }
                        break;
                    case R.id.hanyu_songs://韩语
                        setTitleText(getResources().getString(R.string.songs_title_hanyu));

                        mLang= "6";//韩语
                        type = 4;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key, key.matches("[a-zA-Z]+"),0,0);
                        }
                        SingsKtvApplication.getmInstance().mLangType= 5;
                        break;
                    case R.id.riyu_songs://日语
                        setTitleText(getResources().getString(R.string.songs_title_japanses));

                        mLang= "5";//日语
                        type = 5;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        }
                        SingsKtvApplication.getmInstance().mLangType= 6;
                        break;

                    case R.id.minnan_songs://闽南
                        setTitleText(getResources().getString(R.string.songs_title_minnan));

                        mLang= "19";//闽南
                        type = 6;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                            SingsKtvApplication.getmInstance().mLangType= 1;
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                            SingsKtvApplication.getmInstance().mLangType= 1;
                        }
                        break;
                    case R.id.tai_songs://泰语
                        mLang= "7";//泰语
                        type = 8;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        }

                        SingsKtvApplication.getmInstance().mLangType= 7;
                        break;
                    case R.id.other_songs://其他
                        mLang= "18";//其他
                        type = 7;
                        if(TextUtils.isEmpty(key))
                            setSongFragment(type);
                        else
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        return;
                    case R.id.eluos_songs://俄罗斯
                        mLang= "16";//俄罗斯
                        type = 9;
                        if(TextUtils.isEmpty(key))
                            setSongFragment(type);
                        else
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        return;
                    case R.id.frace_songs://法国
                        mLang= "17";//法国
                        type = 10;
                        if(TextUtils.isEmpty(key))
                            setSongFragment(type);
                        else
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        return;
                    case R.id.yuenan_songs://越南
                        mLang= "8";//越南
                        type = 11;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        }

                        SingsKtvApplication.getmInstance().mLangType= 8;
                        mSoftkeyBoardView.isVietname = true;
                        break;
                    case R.id.jianp_songs://柬埔寨
                        mLang= "9";//柬埔寨
                        type = 12;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        }

                        SingsKtvApplication.getmInstance().mLangType= 9;
                        break;
                    case R.id.malai_songs://马来西亚
                        mLang= "13";//马来西亚
                        type = 13;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        }

                        SingsKtvApplication.getmInstance().mLangType= 3;
                        break;
                    case R.id.miand_songs://缅甸
                        mLang= "10";//缅甸
                        type = 15;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        }

                        SingsKtvApplication.getmInstance().mLangType= 14;
                        break;
                    case R.id.laowo_songs://老挝
                        mLang= "11";//老挝
                        type = 16;
                        if(TextUtils.isEmpty(key))
                            setSongFragment(type);
                        else
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        return;
                    case R.id.mo_songs://蒙古
                        mLang= "21";//蒙古
                        type = 17;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        }
                        SingsKtvApplication.getmInstance().mLangType= 13;
                        break;
                    case  R.id.india_songs://印度
                        mLang= "14";//印度
                        type = 14;
                        if(TextUtils.isEmpty(key)) {
                            setSongFragment(type);
                        }else {
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        }
                        SingsKtvApplication.getmInstance().mLangType= 4;
                        break;
                    case  R.id.filub_songs://菲律宾
                        mLang= "15";//菲律宾
                        type = 18;
                        if(TextUtils.isEmpty(key))
                            setSongFragment(type);
                        else
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        return;

                    case  R.id.indu_songs://印尼
                        mLang= "12";//印尼
                        type = 19;
                        if(TextUtils.isEmpty(key))
                            setSongFragment(type);
                        else
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        return;
                    case  R.id.taiwan_songs://台湾
                        mLang= "3";//台湾
                        type = 20;
                        if(TextUtils.isEmpty(key))
                            setSongFragment(type);
                        else
                            intoSearchsongFragment(key,  key.matches("[a-zA-Z]+"),0,0);
                        return;
                    default:
                        return;
                }

                // Reached only by the cases ending in break, so the keyboard is rebuilt for those
                // languages but not for the ones that return early.
                mSoftkeyBoardView.changeKeyBoard();
            }
        });


        // Backspace is delegated to the on-screen keyboard's own input rather than editing the
        // text box directly.
        mBackDelView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mSoftkeyBoardView.delBack();
            }
        });

        // Both the keyboard's pending input and the text box are cleared; the emptied text reaches
        // the text watcher, which acts only while the box has focus.
        mClearView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mSoftkeyBoardView.clearCurrentInput(true);
                editText.setText("");
            }
        });

        // page starts at 0, so the first tap makes it 1 and shows the second group of language
        // buttons; the second tap makes it 2 and restores the first group, alternating from then
        // on.
        mMore_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                if(page%2==0){
                    pageNextOne(View.VISIBLE,View.GONE);
                }
                else{
                    pageNextOne(View.GONE,View.VISIBLE);
                }
            }
        });


    }

    //语种按钮翻页
    private   void pageNextOne(int isOne,int isTwo){
            // isOne is applied to the first group and isTwo to the second; radio_minnan,
            // radio_frace and radio_mo are set GONE on both pages, so they stay hidden whichever
            // page is active.
            radio_all .setVisibility(isOne);
            radio_chinese .setVisibility(isOne);
            radio_yueyu .setVisibility(isOne);
            radio_english . setVisibility(isOne);
            radio_han . setVisibility(isOne);
            radio_jepan . setVisibility(isOne);
            radio_minnan . setVisibility(View.GONE);
            radio_tai . setVisibility(isOne);
            radio_eluos . setVisibility(isOne);
            radio_yuenan . setVisibility(isOne);
            radio_india . setVisibility(isTwo);

            radio_frace . setVisibility(View.GONE);
            radio_jianp . setVisibility(isTwo);
            radio_malai . setVisibility(isTwo);
            radio_miand . setVisibility(isTwo);
            radio_laowo . setVisibility(isTwo);
            radio_mo . setVisibility(View.GONE);
            radio_filub . setVisibility(isTwo);
            radio_indu . setVisibility(isTwo);
            radio_taiwan . setVisibility(isTwo);
            radio_other . setVisibility(isTwo);
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the language bar and the more button in the
     * layout while hiding them once a singer is chosen.
     */
    private void hideNavi(){
        mradioGroup.setVisibility(View.INVISIBLE);
        mMore_song.setVisibility(View.INVISIBLE);
    }
    /**
     * Text longer than 8 characters is cut to its first 8, so "ABCDEFGHIJ" searches as "ABCDEFGH".
     * A new SongsSearchFragment gets the list type, text, language code, pinyin flag, singer and
     * number value before setFragment places it in the content area. The keyboard and that
     * fragment are then linked both ways so keyboard actions reach the current search.
     */
    private void intoSearchsongFragment( String songname, boolean isPinyin,int zs,int types ){
        if(songname.length() > 8){
            songname = songname.substring(0,8);
        }

         searchFragment=new SongsSearchFragment();
        searchFragment.setType(types,songname,mLang,isPinyin,maybeSingername,zs);
        searchFragment.setFragmentListener(listener);
        setFragment(getChildFragmentManager(), searchFragment, R.id.id_songs_content);
        searchFragment.setSoftListener(mSoftkeyBoardView);
        mSoftkeyBoardView.setFragment(searchFragment);
    }

    /**
     * Replaces the singer filter on an existing instance: the list reloads with type 0 and the
     * language bar is hidden, but the title built in init is not updated.
     */
    public void singerQuery(String name) {
        Logger.debug(TAG, "singername =" + name);
        maybeSingername = name;
        setSongFragment(0);
        hideNavi();
    }


    @Override
    public void hideInputSoftKeyBoard(){
        // Moving focus to the search button makes the text box lose focus, which runs its focus
        // listener and clears the typed text; an exception, for example when init has not run yet,
        // is only printed.
        try{
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            btn_search_pop_asop.requestFocus();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private ImageView btn_search_pop_asop;
    /**
     * Binds every view, then uses maybeSingername as it stands at this moment for the title and
     * for hiding the navigation, so a singer set through setType has to arrive before this runs.
     */
    protected void init(View view) {
         mradioGroup        = view.findViewById(R.id.songs_type);
           radio_all=view.findViewById        (R.id.total_songs);//全部
        radio_chinese=view.findViewById        (R.id.chinses_songs);//华语
        radio_yueyu=view.findViewById        (R.id.yueyu_songs);//粤语
        radio_english=view.findViewById        (R.id.english_songs);//英文
        radio_han=view.findViewById        (R.id.hanyu_songs);//韩语
        radio_jepan=view.findViewById        (R.id.riyu_songs);//日语
        radio_minnan=view.findViewById        (R.id.minnan_songs);//闽南
        radio_other = view.findViewById      (R.id.other_songs);//其他

        radio_eluos = view.findViewById      (R.id.eluos_songs);// 俄罗斯
        radio_frace = view.findViewById      (R.id.frace_songs);// 法国
        radio_yuenan = view.findViewById      (R.id.yuenan_songs);// 越南
        radio_jianp = view.findViewById      (R.id.jianp_songs);//柬埔寨
        radio_malai = view.findViewById      (R.id.malai_songs);//马来西亚
        radio_india = view.findViewById      (R.id.india_songs);// 印度
        radio_miand = view.findViewById      (R.id.miand_songs);//缅甸
        radio_laowo = view.findViewById      (R.id.laowo_songs);//老挝
        radio_mo = view.findViewById      (R.id.mo_songs);// 蒙古
        radio_tai = view.findViewById      (R.id.tai_songs);//泰语
        mMore_song = view.findViewById(R.id.navi_song_more);
        radio_filub = view.findViewById      (R.id.filub_songs);//菲律宾
        radio_indu = view.findViewById      (R.id.indu_songs);//印尼
        radio_taiwan = view.findViewById      (R.id.taiwan_songs);//台湾

        editText=view.findViewById(R.id.song_searcher_key);
        mSoftkeyBoardView=view.findViewById(R.id.SongsSoftKeyboards);
        mBackDelView=view.findViewById(R.id.back_delete_key);
        mClearView=view.findViewById(R.id.back_clear_key);
        mTitles=view.findViewById(R.id.hotrank_title);
        mTitles.setVisibility(View.VISIBLE);
        mSoftkeyBoardView.setKeyboardListener(this);
        setTitleText(maybeSingername);
        // The message is only a trigger: handleMessage ignores its contents and calls
        // setSongFragment(0) when the handler's looper reaches it, after this method has returned.
        handler.sendMessage(handler.obtainMessage(1));
        if(!"".equals(maybeSingername)){
            hideNavi();
        }
        LocaleManager.getLocale(getActivity());
        mSoftkeyBoardView.changeKeyBoard();
        // Needed by the focus listener and hideInputSoftKeyBoard to show and hide the system input
        // method.
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        btn_search_pop_asop= (ImageView) view.findViewById(R.id.btn_search__song_pop_asop);
        btn_search_pop_asop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Logger.info(TAG,  "search");
                // isEditText tracks whether the text box holds focus, so this one button toggles
                // focus between the text box and itself.
                if(isEditText){
                    btn_search_pop_asop.requestFocus();
                }else {
                    editText.requestFocus();
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hands focus to the search button, which runs the focus-lost path below;
                // returning false leaves the key event unconsumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Logger.info(TAG,  "endter");
                    btn_search_pop_asop.requestFocus();
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // isEditText is cleared before setText("") so the text watcher ignores the
                // clearing and no empty-text reload is started.
                if (!hasFocus) {
                    isEditText = false;
                    inputMethodManager.restartInput(editText);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    mBackDelView.setVisibility(View.VISIBLE);
                    editText.setText("");
                } else {
                    // On gaining focus the system input method is forced open and the on-screen
                    // keyboard's pending input is dropped, so the two input paths do not mix; the
                    // backspace view stays hidden while the system method is in use.
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                    mSoftkeyBoardView.clearCurrentInput(true);
                    isEditText = true;
                    mBackDelView.setVisibility(View.INVISIBLE);
                }
                // Mirrors focus into the shared KtvHelper.isKeyLocked flag on both paths.
                KtvHelper.isKeyLocked=hasFocus;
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
                // Only text typed while the box has focus starts a search here; text written by
                // setEdittext or by the focus-lost clear is skipped whenever isEditText is false.
                if(isEditText) {

                    ispy = false;

                    if(!"".equals(s.toString())){
                        // Typed text is searched with the pinyin flag false, whatever letters it
                        // contains.
                        intoSearchsongFragment(s.toString(),false,0,0);
                    } else {
                        mZs=0;
                        // With no singer the list for the remembered language is reloaded; with a
                        // singer the list falls back to type 0.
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

    /**
     * Created while the fragment is constructed, so it uses that thread's looper; every message,
     * whatever its contents, loads the type 0 list.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            setSongFragment(0);
        }
    };

    /**
     * flag and source are only read to pass them to each new SingerToSongsContentFragment.
     */
    private int flag;
    private String source;
    /**
     * Stores values that init and setSongFragment read later; nothing reloads here, so a call
     * after init affects only the title-free parts, namely content fragments created afterwards.
     */
    public void setType(int flag,String singername ,String from) {
        this.flag = flag;
        this.maybeSingername=singername;
        this.source=from;

    }

    private SingerToSongsContentFragment contentFragment;
    /**
     * Each call creates a new content fragment with the given list type plus the stored flag,
     * singer and source, and setFragment places it in the same content area that searches use.
     */
    private void setSongFragment(int Songtype ){
        contentFragment = new SingerToSongsContentFragment();
        contentFragment.setFragmentListener(listener);
        contentFragment.setSoftKeyboardListener(this);
        contentFragment.setType(Songtype,flag,maybeSingername,source);
        setFragment(getChildFragmentManager(), contentFragment, R.id.id_songs_content);
    }

    /**
     * name fills the search_singname format string. If languageCode is 1 the text goes through
     * ScriptConverter; on IOException the unconverted text is shown.
     */
    private void setTitleText(String name){

        String mText = String.format( getResources().getString(R.string.search_singname),name);
        if(KtvHelper.languageCode ==1){

            try {
                mText=ScriptConverter.getInstance().reverseString(mText);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mTitles.setText(mText);
    }
    /**
     * Language page counter for the more button; even values show the first group of buttons, odd
     * values the second.
     */
    private int page=0;
    @Override
    protected void other() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(TextUtils.isEmpty(editText.getText().toString().trim())){
                onBackKeyboardResult("");
            }else{
                mSoftkeyBoardView.clearCurrentInput(true);
            }
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // presenter and boardUtils are created alongside the view and released in onDestroy.
        View view = inflater.inflate(R.layout.layout_song_page, container, false);
        boardUtils = new SoftKeyboardPopup();
        presenter = new SongCatalog();
        return view;
    }
    /**
     * True while the text box holds focus; decides whether text changes start searches and which
     * way the search button moves focus.
     */
    private boolean isEditText =false;
    @Override
    public void onSearchListener(View view, boolean is) {
        editText.getText().toString().trim();
    }

    @Override
    public void onPinyinboardResult(String input) {
        Logger.debug(TAG, "Pinyinresult =" + input);
        // Pinyin input is uppercased before use, so "abc" becomes "ABC" in both the text box and
        // the search.
        input=input.toUpperCase();
        ispy = true;
        if(!"".equals(input)){
            // setEdittext posts the text change; the text watcher searches again only if
            // isEditText is true at that moment.
            setEdittext(input);
            intoSearchsongFragment(input,true,0,0);
        } else {
            setEdittext("");
            mZs=0;
            // Same empty-input fallback as the text watcher: the remembered language without a
            // singer, type 0 with one.
            if (TextUtils.isEmpty(maybeSingername)) {
                setAfterChecked();
            } else {
                setSongFragment(0);
            }
        }


    }

    @Override
    public void onBackKeyboardResult(String input) {
        // Unlike the pinyin path, input is used as received and searched with the pinyin flag
        // false.
        Logger.debug(TAG, "Handwriteresult =" + input);
        ispy = false;
        if(!"".equals(input)){
            setEdittext(input);
            intoSearchsongFragment(input,false,0,0);
        }else{
            setEdittext("");
            mZs=0;
            if (TextUtils.isEmpty(maybeSingername)) {
                setAfterChecked();
            } else {
                setSongFragment(0);
            }
        }


    }
    @Override
    public void onBackKeyboardResult_Ex(String input) {
        Logger.debug(TAG, "Input String =" + input);
        ispy = false;

        if(!"".equals(input)){
            setEdittext(input);
            intoSearchsongFragment(input,false,0,0);
        }else{
            setEdittext("");
            mZs=0;
            if (TextUtils.isEmpty(maybeSingername)) {
                setAfterChecked();
            } else {
                setSongFragment(0);
            }
        }
    }

    @Override
    public void onNumberboardResult(int zs) {
        String songname=editText.getText().toString().trim();
        mZs = zs;
        if(TextUtils.isEmpty(songname)){
            Logger.debug(TAG,"no search key");
            // With no text the search runs on an empty name with the last pinyin flag and the
            // current language type instead of type 0.
            intoSearchsongFragment(songname,ispy,mZs,type);
        }else{
            setZsFragment(songname,zs);
        }

    }

    @Override
    public void onTaiwenBoardResult(String input) {
        Logger.debug(TAG, "result =" + input);
        ispy = true;

        if(!"".equals(input)){
            setEdittext(input);
            intoSearchsongFragment(input,ispy,0,0);
        }else {
            setEdittext("");
            mZs=0;
            if (TextUtils.isEmpty(maybeSingername)) {
                setAfterChecked();
            } else {
                setSongFragment(0);
            }
        }

    }


    @Override
    public void onClearCurrentKey() {
        // Posted with runOnUiThread so the view is touched only on the UI thread whichever thread
        // calls this; the clear passes through the text watcher, which acts only while the box has
        // focus.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                editText.setText("");
            }
        });

    }

    /**
     * Searches directly only when all languages is already selected; otherwise checking that
     * button makes its change listener run the search, which reads the text box and mZs rather
     * than these arguments.
     */
    private void setZsFragment(String songname,int zs){
        if(radio_all.isChecked()){
            intoSearchsongFragment(songname,songname.matches("[a-zA-Z]+"),zs,0);
        } else {
            radio_all.setChecked(true);
        }
    }

    /**
     * Rebuilds the list type from the static mLang using the same pairs as the radio listener, for
     * example "4" gives 3 and "19" gives 6; an unknown code returns without loading anything.
     */
    private void setAfterChecked(){
        int id = 0;
        if("全部".equals(mLang)){
            id = 0;
        }else if("1".equals(mLang)){
            id = 1;
        }else if("2".equals(mLang)){
            id = 2;
        }else if("4".equals(mLang)){
            id = 3;
        }else if("6".equals(mLang)){
            id = 4;
        }else if("5".equals(mLang)){
            id = 5;
        }else if("19".equals(mLang)){
            id = 6;
        }else if("18".equals(mLang)){
            id = 7;
        }else if("7".equals(mLang)){
            id = 8;
        }else if("16".equals(mLang)){
            id = 9;
        }else if("17".equals(mLang)){
            id = 10;
        }else if("8".equals(mLang)){
            id = 11;
        }else if("9".equals(mLang)){
            id = 12;
        }else if("13".equals(mLang)){
            id = 13;
        }else if("14".equals(mLang)){
            id = 14;
        }else if("10".equals(mLang)){
            id = 15;
        }else if("11".equals(mLang)){
            id = 16;
        }else if("21".equals(mLang)){
            id = 17;
        }else if("15".equals(mLang)){
            id = 18;
        }else if("12".equals(mLang)){
            id = 19;
        }else if("3".equals(mLang)){
            id = 20;
        }else {
            return;
        }
        setSongFragment(id);
    }

    /**
     * When the application flag isSingerTosong is set, radio_chinese, radio_yueyu, radio_english,
     * radio_han and radio_jepan are disabled; nothing re-enables them when the flag is false.
     */
    private void setChecked(){
        if(SingsKtvApplication.getmInstance().isSingerTosong){
            radio_jepan.setEnabled(false);
            radio_english.setEnabled(false);
            radio_han.setEnabled(false);
            radio_yueyu.setEnabled(false);
            radio_chinese.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        presenter =null;
        this.listener = null;
        boardUtils=null;
        SingsKtvApplication.getmInstance().sendBroad("com.locel.language.ACTION");
        SingsKtvApplication.getmInstance().isAbcd =false;

    }

    @Override
    public void notifykeyBoardswitch(boolean keyBoardswitch) {

    }

    @Override
    public void setFragmentListener(IFragmentListener fragmentListener){
        listener = fragmentListener;
    }

    private void tohelp(){
        // Does nothing while no listener has been set.
        if(listener != null){
            listener.intoHelp();
        }
    }
    @Override
    public void notifyGetAlternative(int pinyin_count_max) {

    }

    /**
     * Activity.runOnUiThread runs the change at once on the UI thread and posts it from any other
     * thread, so in the posted case the text is updated only after this method returns.
     */
    private void setEdittext(final String result){
        getActivity().runOnUiThread(new Runnable() {

        @Override
        public void run() {
            editText.setText(result);
        }
        });
    }
}
