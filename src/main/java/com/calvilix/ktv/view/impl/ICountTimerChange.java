/*
 * Callbacks for the end of a countdown and for a song stub whose use changed.
 */
package com.calvilix.ktv.view.impl;

import com.calvilix.ktv.model.SongStubC;

public interface ICountTimerChange {
    public void countTimerFinish(boolean isCounting);

    public void notifyUpdateUse(SongStubC songStub);
}
