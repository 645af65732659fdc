package com.calvilix.ktv.view.impl;

/**
 * Click callback of the list adapters: a row click, and the row's other buttons (top, collect,
 * singer, ...) whose arguments start with the position and a type.
 */
public interface IOnclickCallback {
    public void onClickListener(int position, Object... args);

    public void onClickOtherLisener(Object... args);
}
