/*
 * Serves paged singer lists from SongDao, either by a fixed category keyword or by a search
 * string. It also builds pick-by-character candidates from singer names. Category and search
 * queries both pass 10 as the leading argument. Candidate building takes the character at one
 * position of each name and then drops repeats.
 */
package com.calvilix.ktv.presenter;

import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.view.impl.ISingerPageable;
import com.googlecode.brinerel.legacy.WnnWord;

import java.util.ArrayList;
import java.util.List;

public class SongSearcher {

    private ISingerPageable pageable = null;

    public SongSearcher() {
    }

    public SongSearcher(ISingerPageable pageable) {
        this.pageable = pageable;
    }

    /**
     * Takes the character at index strokeNum of each non-null singer name that is long enough. A
     * null or empty list returns null, and a null name throws NullPointerException.
     */
    private List<WnnWord> buildCandidates(List<Singer> singers, int strokeNum) {
        if (singers == null || singers.size() == 0)
            return null;
        List<WnnWord> candidates = new ArrayList<>();
        for (int i = 0, size = singers.size(); i < size; i++) {
            Singer o = singers.get(i);
            if (o == null) {
                continue;
            }
            String name = o.getName();
            if (strokeNum < name.length()) {
                WnnWord candidate = new WnnWord();
                candidate.candidate = name.substring(strokeNum, strokeNum + 1);
                candidates.add(candidate);
            }

        }
        return candidates;
    }

    /**
     * sType 1 to 6 each select a fixed category keyword, and any other value, such as 0, queries
     * with an empty keyword. Both paths call loadSongs with 10 and an empty language.
     */
    public List<Singer> getCategorySingers(int sType, int pageIndex) {
        String singerKeyWord;
        switch (sType) {
            case 1:
                singerKeyWord = "大陆男歌星";
                break;
            case 2:
                singerKeyWord = "大陆女歌星";
                break;
            case 3:
                singerKeyWord = "港台男歌星";
                break;
            case 4:
                singerKeyWord = "港台女歌星";
                break;
            case 5:
                singerKeyWord = "中外组合";
                break;
            case 6:
                singerKeyWord = "外国歌星";
                break;
            default:
                singerKeyWord = "";
                return loadSongs(10, pageIndex, singerKeyWord, "");
        }
        return loadSongs(10, pageIndex, singerKeyWord, "");
    }

    public List<Singer> searchSongs(String searchNum, int pageIndex, boolean strick,
                                    String mLanguage) {
        ArrayList<Singer> ss = new ArrayList<>();
        // Copying into a new list gives the caller its own ArrayList, and addAll throws
        // NullPointerException if SongDao returns null.
        ss.addAll(SongDao.querySingersBySearch(10, pageIndex, searchNum, "", strick, mLanguage, 0));
        return ss;
    }

    public List<WnnWord> distinctCandidates(List<Singer> singers, int strokeNum) {
        if (singers == null)
            return null;
        List<WnnWord> candidates = buildCandidates(singers, strokeNum);
        if (candidates == null)
            return null;
        List<WnnWord> distinctCandidates = new ArrayList<>();
        for (int i = 0, size = candidates.size(); i < size; i++) {
            WnnWord candidate = candidates.get(i);
            // Repeats are judged by WnnWord.equals, and the first occurrence is kept in input
            // order.
            if (distinctCandidates.contains(candidate))
                continue;
            distinctCandidates.add(candidate);
        }
        return distinctCandidates;
    }

    /**
     * Forwards psize, pno and spySinger to SongDao.querySingersByType and returns that list as is.
     */
    public List<Singer> loadSongs(int psize, int pno, String spySinger, String sLang) {
        return SongDao.querySingersByType(psize, pno, spySinger);
    }
}
