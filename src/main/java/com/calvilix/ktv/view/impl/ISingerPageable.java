/*
 * Callback that takes the current page number and the total page count as ints.
 */
package com.calvilix.ktv.view.impl;

public interface ISingerPageable {
    public void notifyCurrentPage(int currentPage, int pageCount);
}
