/*
 * Streams a plain-text list over HTTP line by line and looks up each non-empty line as a SONGBM in
 * the catalogue database. Each match's fields are copied into a NewSong, which is saved through
 * the selected database manager. A line with no match, or any line read while the catalogue
 * manager is null, is skipped quietly, and a DbException skips only its own line. When the stream
 * ends, onSuccess(1) is sent however many songs were saved. An exception escaping the loop sends
 * onFailed instead.
 */
package com.calvilix.ktv.view.manager;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.NewSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;

import org.xutils.ex.DbException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a list of song codes (one SONGBM a line) from url and saves each song found in the
 * catalogue as a NewSong in the selected database. onSuccess(1) reports the new-song list loaded.
 */
public class DownloadNewsongRunnable implements Runnable{
    private static final String TAG = DownloadNewsongRunnable.class.getSimpleName();
    private String url;
    private IDownLoadResult loadResult;
    public DownloadNewsongRunnable(String url,IDownLoadResult result) {
        this.url = url;
        loadResult = result;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try{
            URL download_url = new URL(url);
            // openConnection does not connect yet. getInputStream performs the request and throws
            // IOException for HTTP error statuses, which ends in onFailed.
            conn = (HttpURLConnection) download_url.openConnection();
            InputStream inputStream = conn.getInputStream();
            // InputStreamReader decodes the codes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while((line = reader.readLine())!=null){
                Logger.log(TAG,"line  ="+line);
                // Only exactly empty lines are skipped. Lines are not trimmed, so a line of spaces
                // or a code with trailing spaces goes to the lookup unchanged.
                if(!"".equals(line)){
                    try {
                        NewSong newsong = new NewSong();
                        // The lookup reads through getDbManager, while the copy is saved through
                        // getSelectedDbManager.
                        if(SingsKtvApplication.getmInstance().getDbManager()!=null){
                            Song song = SingsKtvApplication.getmInstance().getDbManager()
                                    .selector(Song.class)
                                    .where("SONGBM", "=", line)
                                    .findFirst();
                            if(song!=null){
                                // Only the fields set below are copied; any other NewSong field
                                // keeps its default.
                                newsong.setSongBm(song.getSongCode());
                                newsong.setBrightness(song.getBrightness());
                                newsong.setChours(song.getChorus());
                                newsong.setCloud(song.getCloud());
                                newsong.setCloudDown(song.getCloudDown());
                                newsong.setCloudPlay(song.getCloudPlay());
                                newsong.setExist(song.getExist());
                                newsong.setSongName(song.getSongName());
                                newsong.setFileName(song.getFileName());
                                newsong.setContrast(song.getContrast());
                                newsong.setLang(song.getLanguage());
                                newsong.setHd(song.getHd());
                                newsong.setMaxVol(song.getMaxVolume());
                                newsong.setMinVol(song.getMinVolume());
                                newsong.setMediaArray(song.getMediaArray());
                                newsong.setMediaInfo(song.getMediaInfo());
                                newsong.setMovie(song.getMovie());
                                newsong.setMusicTrack(song.getMusicTrack());
                                newsong.setPath(song.getPath());
                                newsong.setNewSong(song.getNewSong());
                                newsong.setSaturation(song.getSaturation());
                                newsong.setSinger(song.getSinger());
                                newsong.setSongType(song.getSongType());
                                newsong.setZs(song.getZs());
                                newsong.setVolume(song.getVolume());
                                newsong.setStroke(song.getStroke());
                                newsong.setSpell(song.getSpell());
                                // The loop does not check whether a code was already saved, so a
                                // repeated line is passed to save again.
                                SingsKtvApplication.getmInstance().getSelectedDbManager()
                                        .save(newsong);
                                // Pauses 100 ms after each saved song, so 50 matching lines take
                                // at least five seconds. Unmatched lines add no delay.
                                Thread.sleep(100);
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The reader is closed again in finally; closing a BufferedReader twice has no further
            // effect.
            reader.close();
            inputStream.close();
            if(loadResult!=null){
                // This is reached even when no line matched, so type 1 does not mean a song was
                // saved.
                loadResult.onSuccess(1);
            }
        }catch (IOException e){
            e.printStackTrace();
            if(loadResult==null){
                return;
            }
            loadResult.onFailed();
        }catch (Exception e){
            e.printStackTrace();
            if(loadResult==null){
                return;
            }
            loadResult.onFailed();
        }finally {
            // The finally block releases the reader and the connection on every path, including
            // the early returns from the catch blocks.
            if(reader!=null){
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if(conn!=null){
                conn.disconnect();
            }
        }
    }

    public interface IDownLoadResult {
        /**
         * This runnable always passes type 1, for the loaded new-song list.
         */
        void onSuccess(int type);

        void onFailed();
    }
}
