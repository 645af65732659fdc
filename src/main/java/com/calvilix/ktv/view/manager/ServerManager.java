/*
 * Binder that wraps an AndServer Server and relays events to a single IServerListener. As a
 * ServerListener it forwards started, stopped and error events, and its notify methods pass
 * operation, pitch, volume and USB-disk notices on unchanged. Every forward is dropped silently
 * while no listener is set. Start and stop consult isRunning first.
 */
package com.calvilix.ktv.view.manager;

import android.content.Context;
import android.os.Binder;

import com.yanzhenjie.andserver.Server;

import com.calvilix.ktv.view.impl.IServerListener;

public class ServerManager extends Binder implements Server.ServerListener{
    private Server mServer;
    private IServerListener listener;
    private Context context;

    public ServerManager(Context context,Server server) {
        this.context = context;
        mServer = server;

    }

    @Override
    public void onStarted() {
        if(listener!=null){
            listener.onStarted();
        }
    }

    @Override
    public void onStopped() {
        if(listener!=null){
            listener.onStopped();
        }
    }

    @Override
    public void onError(Exception e) {
        if(listener!=null){
            listener.onError(e);
        }
    }

    /**
     * Does nothing when there is no server or it is already running.
     */
    public void startServer() {
        if(mServer!=null){
            if(!mServer.isRunning()){
                mServer.startup();
            }
        }
    }
    /**
     * Does nothing when there is no server or it is not running.
     */
    public void stopServer(){
        if(mServer!=null){
            if(mServer.isRunning()){
                mServer.shutdown();
            }
        }
    }
    public void notifyChange(int op) {
        if(listener!=null){
            listener.notifyOperation(op);
        }
    }

    public void notifySettingPitch(float pitch){
        if(listener!=null){
            listener.notifySettingPitch(pitch);
        }
    }

    public void notifyVolume(int min, int max) {
        if(listener!=null){
            listener.notifySettingVolume(min,max);
        }
    }

    public void notifyUSBdisk() {
        if(listener!=null){
            listener.notifyUSBdisk();
        }
    }

    /**
     * Replaces any earlier listener; events arriving before the first call are lost.
     */
    public void setServerListenr(IServerListener listener) {
        this.listener = listener;
    }
}
