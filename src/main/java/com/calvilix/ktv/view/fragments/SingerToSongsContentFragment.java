package com.calvilix.ktv.view.fragments;

/**
 * Songs of one singer that SingerToSongsFragment shows in its content area, one language tab at a
 * time: the same song page as SongsContentFragment, counted by the native search by singer
 * (mode 4), narrowed to the tab's language code.
 */
public class SingerToSongsContentFragment extends SongsContentFragment {

    private String from;

    /**
     * type is the language tab index, singername the singer; flag and from are kept as
     * SingerToSongsFragment passes them.
     */
    public void setType(int type, int flag, String singername, String from) {
        this.type = type;
        this.flag = flag;
        this.singername = singername;
        this.from = from;
    }
}
