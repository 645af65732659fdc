/*
 * Serves as the home menu of the song-selection screen: each image button either opens a sub-page
 * through the IFragmentListener host or asks the host for a dialog or action. Sub-page fragments
 * are created on first tap and kept in fields, so later taps hand the same instance back to
 * replaceFragment. Every tap is ignored until setFragmentListener has supplied a listener. The
 * external-app button and showAPKUpdate share one ApkUpdateDialog field, opening it in modes 0 and
 * 1.
 */
package com.calvilix.ktv.view.fragments;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvilix.imi.ktv.attrs.ApkUpdateDialog;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.keyboary.BaseApplication;
import com.tw.chan.ktv.R;

/**
 * 在线点歌主界面
 */
public class MainFragment extends BaseFragment {

    public static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Cached sub-pages, each created by its click handler on first use and reused on every later
     * tap.
     */
    private SingerFragment singerFragment;
    private NewSongsFragment newSongsFragment;
    private HotSongsFragment hotSongsFragment;
    private SongsFragment songsFragment;
    private ZongyiSongsFragment zongyiSongsFragment;
    private DiscoSongsFragment discoSongsFragment;
    private HdSongsFragment hdSongsFragment;
    private CategorySongsFragment categorySongsFragment;
    private DouyinSongsFragment douyinSongsFragment;

    private AppCompatImageView msingerImagebtn = null;//歌手
    private AppCompatImageView msongImagebtn = null; //金区
    private AppCompatImageView mNewSongImagebtn = null;//新歌
    private AppCompatImageView mzongYiImagebtn = null;//综艺
    private AppCompatImageView mSearcherImageBtn = null;//点歌开启键盘页面
    private AppCompatImageView mCloudImage = null;//云端下载
    private AppCompatImageView mUpanImage = null;//U盘
    private AppCompatImageView mFenleiImage = null;//分类
    private AppCompatImageView mWuquImage = null;//舞曲
    private AppCompatImageView mdouyinImage = null;//抖音
    private AppCompatImageView mHdimage = null;//高清

    /**
     * Host supplied through setFragmentListener; while it is null, every button tap does nothing.
     */
    private IFragmentListener listener = null;
    private TextView txt_newsong, txt_ranksong, txt_themesong, txt_singer, txt_upan, txt_cloud, txt_fenlei, txt_wuqu, txt_songname, txt_bianh, txt_hd;
    private Button help_btn=null;
    private ImageView logoImage=null;
    /**
     * Marks each label selected, the state a TextView needs before it runs a marquee when its
     * layout sets ellipsize to marquee.
     */
    private void setMainView(View root){
        txt_newsong = root.findViewById(R.id.newsongtxtview);
        txt_ranksong = root.findViewById(R.id.ranktxtview);
        txt_themesong = root.findViewById(R.id.yuzhongtxtview);
        txt_singer = root.findViewById(R.id.singertxtview);
        txt_songname = root.findViewById(R.id.songnametxtview);
        txt_fenlei = root.findViewById(R.id.fenleitxtview);
        txt_wuqu = root.findViewById(R.id.wuqutxtview);
        txt_upan = root.findViewById(R.id.upantxtview);
        txt_cloud = root.findViewById(R.id.cloudtxtview);
        txt_bianh = root.findViewById(R.id.douyintxtview);
        txt_hd = root.findViewById(R.id.hdtxtview);
        txt_newsong.setSelected(true);
        txt_ranksong.setSelected(true);
        txt_themesong.setSelected(true);
        txt_singer.setSelected(true);
        txt_songname.setSelected(true);
        txt_fenlei.setSelected(true);
        txt_wuqu.setSelected(true);
        txt_upan.setSelected(true);
        txt_cloud.setSelected(true);
        txt_bianh.setSelected(true);
        txt_hd.setSelected(true);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_mains, container, false);
    }

    @Override
    protected void init(View root) {
        msingerImagebtn = (AppCompatImageView) root.findViewById(R.id.singerimageview);
        msongImagebtn = (AppCompatImageView) root.findViewById(R.id.rank_imageview);
        mNewSongImagebtn=(AppCompatImageView) root.findViewById(R.id.newsongimageview);

        setMainView(root);
        mzongYiImagebtn=(AppCompatImageView) root.findViewById(R.id.yuzhong_imageview);
        mSearcherImageBtn =(AppCompatImageView) root.findViewById(R.id.songnameImageview);
        mCloudImage=(AppCompatImageView) root.findViewById(R.id.cloudImageview);
        mFenleiImage=(AppCompatImageView) root.findViewById(R.id.fenleiImageview);
        mWuquImage=(AppCompatImageView) root.findViewById(R.id.wuquImageview);
        mUpanImage=(AppCompatImageView) root.findViewById(R.id.upanImageview);
        mdouyinImage =(AppCompatImageView) root.findViewById(R.id.douyinImageview);
        mHdimage= (AppCompatImageView) root.findViewById(R.id.hdImageview);
    }

    /**
     * Each background must be an AnimationDrawable or the cast throws; frames fade in over 2500 ms
     * and out over 5000 ms, and the three animations are started together.
     */
    private void startAnmi(){
        AnimationDrawable ad =(AnimationDrawable)msingerImagebtn.getBackground();
        AnimationDrawable ad_song =(AnimationDrawable)msongImagebtn.getBackground();
        AnimationDrawable ad_zongyi =(AnimationDrawable)mzongYiImagebtn.getBackground();
        ad.setEnterFadeDuration(2500);
        ad.setExitFadeDuration(5000);
        ad_song.setEnterFadeDuration(2500);
        ad_song.setExitFadeDuration(5000);
        ad_zongyi.setEnterFadeDuration(2500);
        ad_zongyi.setExitFadeDuration(5000);
        ad.start();
        ad_song.start();
        ad_zongyi.start();
    }

    @Override
    protected void setListener() {

        msingerImagebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {

                    if(singerFragment ==null){
                        singerFragment=new SingerFragment();
                    }
                    listener.replaceFragment(singerFragment);
                }
            }
        });

        msongImagebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if(hotSongsFragment==null){
                        hotSongsFragment=new HotSongsFragment();
                    }
                    // Unlike the new-song, category, dance and HD pages, no setType call precedes
                    // replaceFragment here, so the cached instance is passed on as it is.
                    listener.replaceFragment(hotSongsFragment);
                }
            }
        });

        mNewSongImagebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if(newSongsFragment==null){
                        newSongsFragment=new NewSongsFragment();
                    }
                    // The type is applied on every tap, not only at creation, so a reused instance
                    // is reset to (1, "", 0) before it is shown again.
                    newSongsFragment.setType(1,"",0);
                    listener.replaceFragment(newSongsFragment);
                    Logger.debug("","");
                }
            }
        });

         mzongYiImagebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if(zongyiSongsFragment==null){
                        zongyiSongsFragment=new ZongyiSongsFragment();
                    }
                    listener.replaceFragment(zongyiSongsFragment);
                }
            }
        });

        mSearcherImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if(songsFragment==null){
                        songsFragment=new SongsFragment();
                    }
                    listener.replaceFragment(songsFragment);
                }
            }
        });

        mCloudImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Cloud download is delegated entirely to the host listener.
                    listener.startCloudDownloadDialog();

                }
            }
        });
        mFenleiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if(categorySongsFragment==null){
                        categorySongsFragment=new CategorySongsFragment();
                    }
                    // Category, dance and HD pages use the same setType pattern, differing only in
                    // the last argument: 0, 1 and 2 respectively, re-applied on each tap.
                    categorySongsFragment.setType(0,"",0);
                    listener.replaceFragment(categorySongsFragment);

                }
            }
        });

        mWuquImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if(discoSongsFragment==null){
                        discoSongsFragment=new DiscoSongsFragment();
                    }
                    discoSongsFragment.setType(0,"",1);
                    listener.replaceFragment(discoSongsFragment);

                }
            }
        });


        mUpanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The host is notified with a null argument; this page does no U-disk work
                    // itself.
                    listener.notifyUdiskSong(null);
                }
            }
        });

         mHdimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if(hdSongsFragment==null){
                        hdSongsFragment=new HdSongsFragment();
                    }
                    hdSongsFragment.setType(0,"",2);
                    listener.replaceFragment(hdSongsFragment);

                }
            }
        });

        mdouyinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    //如果没安装抖音 跳转到本地下载抖音界面
                    if (!KtvHelper.isAppInstalled(BaseApplication.getContext(),KtvHelper.youtubePackage)) {
                        try {
                            mtSetupotherapkActivity = new ApkUpdateDialog(getActivity(), 0);
                            mtSetupotherapkActivity.setFragmentListener(listener);
                            mtSetupotherapkActivity.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With the package installed, the host's presentation is shut down first,
                        // then the package's launch intent is started from the application
                        // context.
                        listener.shutDownDismissPresentation();
                        Intent intent = SingsKtvApplication.getmInstance().getPackageManager().getLaunchIntentForPackage(KtvHelper.youtubePackage);
                        BaseApplication.getContext().startActivity(intent);
                    }

                }
            }
        });
    }

    @Override
    protected void other() {

    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;

    }

    @Override
    public void notifyGetAlternative(int location) {

    }

    /**
     * Shared by the external-app button (mode 0) and showAPKUpdate (mode 1); each use replaces the
     * previous dialog reference.
     */
    private ApkUpdateDialog mtSetupotherapkActivity;

    /**
     * Stores the message in KtvHelper.lastMessage before the mode-1 dialog is created and shown,
     * then gives the dialog the current listener.
     */
    public void showAPKUpdate(String msg) {

        KtvHelper.lastMessage = msg;
        mtSetupotherapkActivity = new ApkUpdateDialog(getActivity(), 1);
        mtSetupotherapkActivity.setFragmentListener(listener);
        mtSetupotherapkActivity.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
