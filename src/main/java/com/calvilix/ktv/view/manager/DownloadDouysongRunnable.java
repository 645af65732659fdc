/*
 * Reads a text list of song codes over HTTP, one per line. Each code is looked up as SONGBM in the
 * main song database, its fields are copied into a DouySong, and that record is saved through the
 * selected database manager. Afterwards the IDownLoadResult receives onSuccess(2) or onFailed.
 * Network and database work both block, so run belongs on a worker thread.
 */
package com.calvilix.ktv.view.manager;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.DouySong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDouysongRunnable implements Runnable{
    private static final String TAG = DownloadDouysongRunnable.class.getSimpleName();
    /**
     * Fixed source of the code list that run reads.
     */
    private static final String HTTPNEWSONGURL = "http://203.0.113.10:8088/newhotsong/douyin.txt";
    private String url;
    /**
     * May be null; every callback below checks it first.
     */
    private DownloadNewsongRunnable.IDownLoadResult loadResult;
    public DownloadDouysongRunnable(String url,DownloadNewsongRunnable.IDownLoadResult result) {
        this.url = url;
        loadResult = result;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try{
            URL download_url = new URL(HTTPNEWSONGURL);
            conn = (HttpURLConnection) download_url.openConnection();
            inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while((line = reader.readLine())!=null){
                Logger.log(TAG,"line  ="+line);
                // Blank lines are skipped, and other lines are used untrimmed as the key, so a
                // stray space stops a match.
                if(!"".equals(line)){
                    try {
                        DouySong douysong = new DouySong();
                        // When no main database manager is available, the line is skipped
                        // silently.
                        if(SingsKtvApplication.getmInstance().getDbManager()!=null){
                            Song song = SingsKtvApplication.getmInstance().getDbManager()
                                    .selector(Song.class)
                                    .where("SONGBM", "=", line)
                                    .findFirst();
                            // Codes with no matching song produce no record.
                            if(song!=null){
                                douysong.setSongBm(song.getSongCode());
                                douysong.setBrightness(song.getBrightness());
                                douysong.setChours(song.getChorus());
                                douysong.setCloud(song.getCloud());
                                douysong.setCloudDown(song.getCloudDown());
                                douysong.setCloudPlay(song.getCloudPlay());
                                douysong.setExist(song.getExist());
                                douysong.setSongName(song.getSongName());
                                douysong.setFileName(song.getFileName());
                                douysong.setContrast(song.getContrast());
                                douysong.setLang(song.getLanguage());
                                douysong.setHd(song.getHd());
                                douysong.setMaxVol(song.getMaxVolume());
                                douysong.setMinVol(song.getMinVolume());
                                douysong.setMediaArray(song.getMediaArray());
                                douysong.setMediaInfo(song.getMediaInfo());
                                douysong.setMovie(song.getMovie());
                                douysong.setMusicTrack(song.getMusicTrack());
                                douysong.setPath(song.getPath());
                                douysong.setNewSong(song.getNewSong());
                                douysong.setSaturation(song.getSaturation());
                                douysong.setSinger(song.getSinger());
                                douysong.setSongType(song.getSongType());
                                douysong.setZs(song.getZs());
                                douysong.setVolume(song.getVolume());
                                douysong.setStroke(song.getStroke());
                                douysong.setSpell(song.getSpell());
                                SingsKtvApplication.getmInstance().getSelectedDbManager()
                                        .save(douysong);
                                // Pauses 100 ms after each saved song, so a list of 50 matched
                                // codes takes at least 5 seconds.
                                Thread.sleep(100);
                            }
                        }
                    } catch (org.xutils.ex.DbException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            reader.close();
            inputStream.close();
            if(loadResult!=null){
                // Success is reported once the whole list has been read, even if no line matched.
                loadResult.onSuccess(2);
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
            try {
                // Closing the reader also closes the wrapped stream, so the stream is closed
                // directly only when the reader was never created.
                if(reader!=null){
                    reader.close();
                }else if(inputStream!=null){
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(conn!=null){
                conn.disconnect();
            }
        }
    }
}
