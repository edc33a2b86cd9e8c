/*
 * Immutable value holding one bookmark: the stored verse text, its chapter, lesson and verse
 * numbers, and a time in milliseconds. BookmarkDBHelper.extractBookmark builds it with the time
 * read from the database. The four-argument constructor sets the time to 0, which does no harm
 * when saving, because setOrUpdateBookmark ignores this field and writes the current time instead.
 */
package com.altalor.booklibrary.bookmark;

public class BookmarkData {
    private final String bookMarkVerse;
    private final int chapterId;
    private final int lessonId;
    private final int verseId;
    private final long timeStamp;

    public BookmarkData(String bookMarkVerse, int chapterId, int lessonId,
                        int verseId) {
        this.bookMarkVerse = bookMarkVerse;
        this.chapterId = chapterId;
        this.lessonId = lessonId;
        this.verseId = verseId;
        this.timeStamp = 0;
    }

    public BookmarkData(String bookMarkVerse, int chapterId, int lessonId,
                        int verseId, long time) {
        this.bookMarkVerse = bookMarkVerse;
        this.chapterId = chapterId;
        this.lessonId = lessonId;
        this.verseId = verseId;
        this.timeStamp = time;
    }

    public String getVerse() {
        return this.bookMarkVerse;

    }

    public int getChapterId() {
        return this.chapterId;
    }

    public int getVerseId() {
        return this.verseId;
    }

    public int getLessonId() {
        return this.lessonId;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }
}
