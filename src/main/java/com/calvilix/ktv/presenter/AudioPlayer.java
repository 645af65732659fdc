/*
 * Plays one audio file at a time through a single MediaPlayer kept in a field, and each play call
 * replaces any earlier player. It also maps the application-wide language setting to an icon
 * drawable. dispatch reads its arguments by position and converts a queued SelectedSong into a
 * Song. The host and receiver given to the constructor are stored for the object's lifetime.
 */
package com.calvilix.ktv.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.playback.LanguageListener;
import com.calvilix.ktv.view.impl.IReceiverDataChange;
import com.tw.chan.ktv.R;

public class AudioPlayer {
    /**
     * The one player owned by this object; play releases and replaces it, so at most one instance
     * is held here at a time.
     */
    private MediaPlayer player;
    private LanguageListener host;
    private IReceiverDataChange receiver;

    public AudioPlayer(LanguageListener host, IReceiverDataChange receiver) {
        this.host = host;
        this.receiver = receiver;
    }

    /**
     * Copies only eight fields (code, name, type, file name, cloud, spell, singer, language) into
     * a new Song, and every other Song field stays at its default; null input gives null.
     */
    private Song toSong(SelectedSong song) {
        if (song == null)
            return null;
        Song result = new Song();
        result.setSongCode(song.getSongCode());
        result.setSongName(song.getSongName());
        result.setSongType(song.getSongType());
        result.setFileName(song.getFileName());
        result.setCloud(song.getCloud());
        result.setSpell(song.getSpell());
        result.setSinger(song.getSinger());
        result.setLanguage(song.getLanguage());
        return result;
    }

    /**
     * params must have at least three elements. params[0] must be a SelectedSong or null, and
     * params[2] must be a non-null Boolean: unboxing null throws NullPointerException and a wrong
     * type throws ClassCastException.
     */
    public void dispatch(Object... params) {
        final SelectedSong selSong = (SelectedSong) params[0];
        final Song sSong = toSong(selSong);
        final boolean isOrderedTone = (Boolean) params[2];
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Chooses the icon from the static SingsKtvApplication.mLangType. Values 1 to 15 each select
     * their own drawable, and any other value keeps the lan_guoyu default loaded first. So 0 or 16
     * give the same icon as 1, while 2 gives lan_en.
     */
    public Drawable getLanguageIcon(Context context) {
        SingsKtvApplication.getmInstance();
        int lang = SingsKtvApplication.mLangType;
        Drawable langDrawable = context.getResources().getDrawable(R.drawable.lan_guoyu);
        switch (lang) {
            case 1:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_guoyu);
                break;
            case 2:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_en);
                break;
            case 3:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_malaixiya);
                break;
            case 4:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_yindunixiya);
                break;
            case 5:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_hanyu);
                break;
            case 6:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_riyu);
                break;
            case 7:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_taiguo);
                break;
            case 8:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_yuenan);
                break;
            case 9:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_jianpuzai);
                break;
            case 10:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_eyu);
                break;
            case 11:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_fayu);
                break;
            case 12:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_yindu);
                break;
            case 13:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_taiwan);
                break;
            case 14:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_miandian);
                break;
            case 15:
                langDrawable = context.getResources().getDrawable(R.drawable.lan_laowo);
                break;
        }
        return langDrawable;
    }

    /**
     * Any previous player is reset and released before the new one is built, so two native players
     * are never held at once. The completion listener is attached before start so that it applies
     * to this file.
     */
    public void play(String filePath, MediaPlayer.OnCompletionListener listener) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(listener);
        if (player != null && !player.isPlaying()) {
            try {
                player.reset();
                player.setDataSource(filePath);
                // prepare is synchronous, so this call blocks the calling thread until the data
                // source is ready to play.
                player.prepare();
                player.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
    }
}
