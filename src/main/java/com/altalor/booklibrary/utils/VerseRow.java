/*
 * One list row: a verse number and its text, plus bookmark and note flags that start false and are
 * set after construction. TeluguVerseArrayAdapter reads all four to draw the row and choose which
 * icons appear.
 */
package com.altalor.booklibrary.utils;

public class VerseRow {

	private int verseId;
	private String verse;
	private boolean isBookmarked;
	private boolean isNoted;
	
	public VerseRow(int verseId, String verse)
	{
		this.verseId = verseId;
		this.verse = verse;
		this.isBookmarked = false;
		this.isNoted = false;
	}
	
	public int getVerseId() {
		return verseId;
	}
	
	public String getVerse() {
		return verse;
	}
	
	public boolean isBookmarked()
	{
		return isBookmarked;
	}

	public boolean isNoted()
	{
		return isNoted;
	}

	public void setBookmarked(boolean isBookmarked)
	{
		this.isBookmarked = isBookmarked;
	}
	
	public void setNoted(boolean isNoted)
	{
		this.isNoted = isNoted;
	}
}
