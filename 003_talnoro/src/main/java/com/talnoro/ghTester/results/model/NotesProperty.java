/*
 * Contract for reading, writing and testing a result's notes text.
 */
package com.talnoro.ghTester.results.model;

public interface NotesProperty {
	public String getNotes();

	public void setNotes(String text);
	
	public boolean hasNotes();
}
