package com.calvilix.ktv.view.impl;

/**
 * A view whose text follows the application language.
 */
public interface ILanguageChangableView {
    public void reLoadLanguage();

    public void setTextByArrayAndIndex(int arrayid, int index);

    public void setTextById(int id);

    public void setTextWithString(String text);
}
