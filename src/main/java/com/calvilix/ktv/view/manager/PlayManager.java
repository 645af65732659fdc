/*
 * Binder subclass that keeps the Context passed to its constructor. It exposes init, next (which
 * returns a SurfaceView) and setIMedialistener (which takes a TouchAware) for holders of the
 * binder to call.
 */
package com.calvilix.ktv.view.manager;

import android.content.Context;
import android.os.Binder;
import android.view.SurfaceView;

import com.calvilix.ktv.defaultview.TouchAware;
import com.calvilix.ktv.util.Marker;

public class PlayManager extends Binder {

    private Context context;
    private Marker manager;


    public PlayManager(Context context,Marker manager) {
        this.context = context;
    }

    public void init(){
        throw null;
    }

    public SurfaceView next() {
        throw null;
    }
    public void setIMedialistener(TouchAware viewManager) {
        throw null;
    }
}
