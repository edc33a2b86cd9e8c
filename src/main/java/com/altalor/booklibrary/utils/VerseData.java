package com.altalor.booklibrary.utils;

/**
 * One verse found by a search or named by a reference: chapter index, lesson number, verse index
 * and the verse text.
 */
public class VerseData {

    private final int chapterId;
    private final int lessonId;
    private final int verseId;
    private final String verseContent;

    public VerseData(int chapterId, int lessonId, int verseId, String verseContent) {
        this.chapterId = chapterId;
        this.lessonId = lessonId;
        this.verseId = verseId;
        this.verseContent = verseContent;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public int getVerseId() {
        return verseId;
    }

    public String getVerseContent() {
        return verseContent;
    }
}
