package com.fentaria.bases;

/** fragment中的监听* */
public interface IFragmentListener {
    /** 云端歌曲下载 */
    void startCloudDownloadDialog();
    /** 播放第一首歌曲 */
    void playFirstSong();
    /** 通知下载歌曲 */
    void notifyDownSongs(String songId,String path);
    /** 通知管理员点击 */
    void notifyShowAdmin();
    /** 通知变声状态 */
    void notifyVoiceState(boolean isChecked);
    /** 通知开关二维码 */
    void notifyOpenorCloseQr(boolean ischeck);
    /** 替换Fragment */
    void replaceFragment(BaseFragment fragment);
    /** 关闭二维码界面 */
    void shutDownDismissPresentation();
    /** 通知音量改变 */
    void notifyChangeVolume(int vol);
    /** 通知音调改变 */
    void notifyChangePich(float pitch,int seekBarPitch);
    /** 通知速度改变 */
    void notifyChangeSpeed(float speed,int seekBarSpeed);
    /** u盘歌曲 */
    void notifyUdiskSong(String url);
    /** 使用帮助界面 */
    void intoHelp();
    /** 通知公播暂停 */
    void notifyPause(String state);
    /**  通知缓冲 */
    void notifyInCaching(int value);
    /** 通知换音切换 */
    void notifyHuanyinTimeChange(int state);
    /** 通知公播播放 */
    void notifyPublicPlay();
}
