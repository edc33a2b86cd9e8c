package com.altalor.booklibrary.search.history;

/**
 * One search that found something: when it ran (epoch milliseconds) and the Unicode word searched.
 */
public class SearchHistoryData {

    private final long time;
    private final String word;

    public SearchHistoryData(long time, String word) {
        this.time = time;
        this.word = word;
    }

    public long getTime() {
        return time;
    }

    public String getWord() {
        return word;
    }
}
