/*
 * Immutable record of one verse visit: chapter, lesson and verse ids plus the time in epoch
 * milliseconds.
 */
package com.altalor.booklibrary.history;

public class HistoryData {
    private final int cid, lid, vid;
    private final long timeStamp;

    /**
     * Stamps the current time at construction, whereas extractVerse passes the stored time through
     * the four-argument form.
     */
    public HistoryData(int cid, int lid, int vid) {
        this.cid = cid;
        this.lid = lid;
        this.vid = vid;
        this.timeStamp = System.currentTimeMillis();
    }

    public HistoryData(int cid, int lid, int vid, long timeStamp) {
        this.cid = cid;
        this.lid = lid;
        this.vid = vid;
        this.timeStamp = timeStamp;
    }

    public int getChapterId() {
        return cid;
    }

    public int getLessonId() {
        return lid;
    }

    public int getVerseId() {
        return vid;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
