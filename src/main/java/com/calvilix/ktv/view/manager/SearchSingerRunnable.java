/*
 * Runnable whose run method has an empty body and returns immediately.
 */
package com.calvilix.ktv.view.manager;

public class SearchSingerRunnable implements Runnable{

    @Override
    public void run() {
    }
}
