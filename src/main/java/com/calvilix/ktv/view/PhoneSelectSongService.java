/*
 * Runs the phone song-selection web server as an Android service. onCreate builds an AndServer
 * server on the local IP at port 8989 with a 10-second timeout. It serves the assets "web" folder
 * plus one handler per path and wraps the server in a ServerManager. onStartCommand starts it,
 * onDestroy stops it, and onBind returns the ServerManager as the binder. Lifecycle events and the
 * playback, volume and pitch notices are forwarded to that ServerManager.
 */
package com.calvilix.ktv.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.filter.HttpCacheFilter;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.handler.CollectHandler;
import com.calvilix.ktv.handler.DemoDataHandler;
import com.calvilix.ktv.handler.InstalledAppsHandler;
import com.calvilix.ktv.handler.LocalSongHandler;
import com.calvilix.ktv.handler.ResourceHandler;
import com.calvilix.ktv.handler.SearchHandler;
import com.calvilix.ktv.handler.SettingHandler;
import com.calvilix.ktv.handler.SettingsStateHandler;
import com.calvilix.ktv.handler.SingedSongHandler;
import com.calvilix.ktv.handler.SingerHandler;
import com.calvilix.ktv.handler.SingerListHandler;
import com.calvilix.ktv.handler.SingerSongHandler;
import com.calvilix.ktv.handler.SongBySingerHandler;
import com.calvilix.ktv.handler.SongExistHandler;
import com.calvilix.ktv.handler.SongListHandler;
import com.calvilix.ktv.handler.SongListHandler2;
import com.calvilix.ktv.handler.SongListHandler3;
import com.calvilix.ktv.handler.SongSearchHandler;
import com.calvilix.ktv.handler.SongSearchHandler2;
import com.calvilix.ktv.handler.SongTypeHandler;
import com.calvilix.ktv.handler.StatusHandler;
import com.calvilix.ktv.handler.VolumeHandler;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.NetUtils;
import com.calvilix.ktv.view.manager.ServerManager;

import java.util.concurrent.TimeUnit;

/**
 * 手机点歌Web服务，注册各接口并管理服务器的启停
 */
public class PhoneSelectSongService extends Service implements SettingHandler.OperationListener {
    private static final String TAG = PhoneSelectSongService.class.getSimpleName();
    private ServerManager serverManager;
    private Server mServer;

    @Override//启动服务
    public void onCreate() {
        // The language is read only for the log line.
        int lang = SingsKtvApplication.getmInstance().currentLanguage;
        Logger.debug(TAG, "onCreate  lang =" + lang);
        // Each route maps a URL path to one handler instance that serves all its requests.
        // SettingHandler receives this service as its OperationListener, and VolumeHandler also
        // gets a reference to it. HttpCacheFilter wraps every request, and mListener receives
        // start, stop and error events.
        mServer = com.yanzhenjie.andserver.AndServer.serverBuilder()
                .inetAddress(NetUtils.getLocalIpAddress())
                .port(8989)
                .timeout(10, TimeUnit.SECONDS)
                .website(new com.yanzhenjie.andserver.website.AssetsWebsite(getAssets(), "web"))
                .registerHandler("/song", new SongListHandler2())
                .registerHandler("/singer", new SingerHandler())
                .registerHandler("/collect", new SingerSongHandler())
                .registerHandler("/songtype", new SongTypeHandler())
                .registerHandler("/search", new SearchHandler())
                .registerHandler("/select", new SongListHandler())
                .registerHandler("/operation", new StatusHandler())
                .registerHandler("/play", new SettingHandler(this))
                .registerHandler("/songby", new SongBySingerHandler())
                .registerHandler("/settings", new VolumeHandler(this))
                .registerHandler("/record", new DemoDataHandler())
                .registerHandler("/mysetpara", new SettingsStateHandler())
                .registerHandler("/applist", new InstalledAppsHandler())
                .registerHandler("/photo", new ResourceHandler())
                .registerHandler("/mysongs", new SongSearchHandler())
                .registerHandler("/mysingers", new SingerListHandler())
                .registerHandler("/mysingertosongs",new SongSearchHandler2())
                .registerHandler("/yidian",new SongExistHandler())
                .registerHandler("/mycollect",new CollectHandler())
                .registerHandler("/mycloud", new SongListHandler3())
                .registerHandler("/myUSB", new LocalSongHandler())
                .registerHandler("/mysung",new SingedSongHandler())//已唱列表
                .filter(new HttpCacheFilter())
                .listener(mListener)
                .build();
        // serverManager is set only here, after build, so every other method relies on onCreate
        // having run.
        serverManager = new ServerManager(this, mServer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serverManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        serverManager.startServer();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and restarts the server.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serverManager.stopServer();
    }

    /**
     * Initialized at construction, before onCreate, so it is already set when passed to the
     * builder. The null checks cover events that arrive before serverManager is assigned.
     */
    private Server.ServerListener mListener = new Server.ServerListener() {
        @Override
        public void onStarted() {
            Logger.debug(TAG, "onStarted");
            if(serverManager!= null)serverManager.onStarted();
        }

        @Override
        public void onStopped() {
            Logger.debug(TAG, "onStopped");
            if(serverManager!= null)serverManager.onStopped();
        }

        @Override
        public void onError(Exception e) {
            Logger.debug(TAG, "onError");
            if(serverManager!= null)serverManager.onError(e);
        }
    };

    @Override
    public void notifyOperation(int msg) {
        serverManager.notifyChange(msg);
    }

    /**
     * Not part of OperationListener; code holding the service calls it to push a USB-disk change
     * through the ServerManager.
     */
    public void notifyUSBdisk() { serverManager.notifyUSBdisk(); }

    @Override
    public void notifySettingVolume(int volume, int code) {
        serverManager.notifyVolume(volume,code);
    }

    @Override
    public void notifySettingPitch(float pitch) {
        serverManager.notifySettingPitch(pitch);
    }
}
