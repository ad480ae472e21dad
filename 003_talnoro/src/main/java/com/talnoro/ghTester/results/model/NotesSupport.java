/*
 * Lazily fetches notes through a ResultsReader by execution id, while a cached boolean answers
 * hasNotes.
 */
package com.talnoro.ghTester.results.model;

public class NotesSupport implements NotesProperty {

	private final ResultsReader source;
	private final Object executionId;
	
	// cached flag so hasNotes() needs no database lookup
	private boolean notes;

	NotesSupport(ResultsReader source, Object executionId, boolean hasNotes) {
		this.source = source;
		this.executionId = executionId;
		this.notes = hasNotes;
	}
	
	@Override
	public boolean hasNotes() {
		return notes;
	}
	
	@Override
	public String getNotes() {
		return source.getNotes(executionId);
	}
	
	@Override
	public void setNotes(String text) {
		// The flag becomes whatever the reader's setNotes returns for this id.
		this.notes = source.setNotes(executionId, text);
	}

}
