/*
 * Shows a row of category radio buttons and swaps a SongTypePageFragment child into the content
 * area for the checked category, starting on category 7. Each radio ID maps to a fixed number 0 to
 * 7, which becomes the child page's type along with the stored singer name. getContentView creates
 * the song loader and keyboard helper that the search and keyboard-resize paths use, so it must
 * run before them. A search runs the loader on a worker thread and hands non-empty results to the
 * current child page on the UI thread.
 */
package com.calvilix.ktv.view.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongListLoader;
import com.calvilix.ktv.util.SoftKeyboardPopup;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.ISoftKeyboardListener;
import com.tw.chan.ktv.R;

import java.util.List;

public class WuquFragment extends BaseFragment implements ISoftKeyboardListener {
    private static final String TAG = WuquFragment.class.getSimpleName();

    //每个fragment都一个接口，用来与activity数据交互以及传送fragment调用
    private IFragmentListener listener = null;

    private RadioGroup mradioGroup = null;

    private RadioButton radio_hechang;

    private RadioButton radio_mingge;

    private RadioButton radio_geming;

    private RadioButton radio_children;

    private RadioButton radio_xiqing;

    private RadioButton radio_xiqu;

    private RadioButton radio_disco;

    private RadioButton radio_wuqu;

    private TextView titleText = null;

    private ImageView songLogoImage = null;

    private int flag;

    private SongTypePageFragment contentFragment;

    private SongListLoader presenter;

    private SoftKeyboardPopup boardUtils;

    //单独传入歌手名
    private String maybeSingername = "";

    private EditText editText;

    private TextView txt_wifi = null;

    private TextView txt_tools = null;

    private TextView txt_android = null;

    private int source;

    /**
     * Latest search result; written on the worker thread in querySearchSong, then read in the
     * UI-thread runnable that follows.
     */
    private List<Song> songList = null;

    /**
     * 搜索歌曲
     */
    private void querySearchSong(final String piny, final boolean ispiny) {
        // Loading runs off the UI thread so the query does not block the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 搜索输入的文本信息（可以是拼音）
                songList = presenter.loadSongs(piny, 0, ispiny);
                // Results are delivered on the UI thread because the child page updates views.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        //有搜索出来的内容的话就显示在列表中
                        if(songList != null && songList.size() > 0 ){
                            contentFragment.searchResult(songList,piny, ispiny);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * 设置歌曲列表fragment
     */
    private void setSongFragment(int flag) {
        // A fresh child is built on every call and replaces the previous one in the container;
        // contentFragment always points at the newest, so search results go to the visible page.
        contentFragment = new SongTypePageFragment();
        // The listener is handed over as it stands; if setFragmentListener has not been called
        // yet, the child receives null.
        contentFragment.setFragmentListener(listener);
        //根据点击radio的展示不同的分类歌曲页面
        contentFragment.setType(flag, maybeSingername, false, false);
        setFragment(getChildFragmentManager(), contentFragment, R.id.id_feilei_songs_content);
    }

    /*
   * 设置显示歌曲信息文本
   * */
    private void setTitleText(String content) {
        // content fills the format argument of the search_hotsongname string resource.
        String info = String.format(getResources().getString(R.string.search_hotsongname), content);
        titleText.setText(info);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_wuqu_page, container, false);
        // Kept for notifykeyBoardswitch, which resizes this popup.
        boardUtils = new SoftKeyboardPopup();
        presenter = new SongListLoader();
        return view;
    }


    @Override
    protected void init(View view) {
        mradioGroup = (RadioGroup) view.findViewById(R.id. hot_songs_type);
        radio_hechang = (RadioButton) view.findViewById(R.id.hot_hechang);
        radio_mingge = (RadioButton) view.findViewById(R.id.hot_mingge);
        radio_geming = (RadioButton) view.findViewById(R.id.hot_geming);
        radio_children = (RadioButton) view.findViewById(R.id.hot_children);
        radio_xiqing = (RadioButton) view.findViewById(R.id.hot_xiqing);
        radio_xiqu = (RadioButton) view.findViewById(R.id.hot_xiqu);
        radio_disco = (RadioButton) view.findViewById(R.id. hot_disco);
        radio_wuqu = (RadioButton) view.findViewById(R.id.hot_wuqu);
        // Opens on category 7, the same number the hot_wuqu button selects.
        setSongFragment(7);
    }

    @Override
    protected void other() {

    }

    @Override
    protected void setListener() {
        //RadioGroup设置选中状态改变监听器
        mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                //设置fragment
                switch (checkedId) {
                    case R.id.hot_hechang:
                        setSongFragment(0);
                        break;
                    case R.id.hot_mingge:
                        setSongFragment(1);
                        break;
                    case R.id.hot_geming:
                        setSongFragment(2);
                        break;
                    case R.id.hot_children:
                        setSongFragment(3);
                        break;
                    case R.id.hot_xiqing:
                        setSongFragment(4);
                        break;
                    case R.id.hot_xiqu:
                        setSongFragment(5);
                        break;
                    case R.id.hot_disco:
                        setSongFragment(6);
                        break;
                    case R.id.hot_wuqu:
                        setSongFragment(7);
                        break;
                }
            }
        });
    }


    @Override
    public void notifyGetAlternative(int alternative) {

    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the references to the loader and the activity listener once the fragment is
        // destroyed.
        presenter = null;
        listener = null;
    }


    /**
     * maybeSingername is read by setSongFragment, so it must be set before init builds the first
     * page for that page to get it.
     */
    public void setType(int flag, String maybeSingername, int source) {

        this.flag = flag;
        this.maybeSingername = maybeSingername;
        this.source = source;
    }

    @Override
    public void onSearchListener(View view, boolean ispinyin) {

    }

    @Override
    public void onPinyinboardResult(String context) {

    }

    @Override
    public void onNumberboardResult(int number) {

    }

    @Override
    public void onBackKeyboardResult(String context) {

    }

    @Override
    public void onBackKeyboardResult_Ex(String context) {

    }

    @Override
    public void onClearCurrentKey() {

    }

    @Override
    public void onTaiwenBoardResult(String word) {

    }

    @Override
    public void notifykeyBoardswitch(final boolean isLandscape) {
        // The width change is posted to the UI thread so the popup is resized on the thread that
        // owns the views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boardUtils.setKeyboardWidth(isLandscape);
            }
        });
    }

    @Override
    public void hideInputSoftKeyBoard() {
    }
}
