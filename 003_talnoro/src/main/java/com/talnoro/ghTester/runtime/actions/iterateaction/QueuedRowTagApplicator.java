/*
 * Keeps a first-in, first-out queue of value rows and writes each row to a fixed list of tag
 * names, one column per tag. addRow accepts only non-null rows whose length matches the tag count,
 * while applyNextValues and discardNextRow each take one row from the head. validate checks
 * beforehand that every tag name exists in the store.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies queued rows of values to a fixed set of tags.
 */
public class QueuedRowTagApplicator implements TagApplicator {

	private final String[] tagNames;
	private final Queue<List<? extends Object>> rows = new LinkedBlockingQueue<>();

	private QueuedRowTagApplicator(String[] tagNames) {
		this.tagNames = tagNames;
	}

	/**
	 * Returns null for a null or empty list, so callers must check for null.
	 */
	public static QueuedRowTagApplicator create(List<String> tagNames) {
		if (tagNames == null || tagNames.isEmpty()) {
			return null;
		} else {
			return new QueuedRowTagApplicator(tagNames.toArray
					(new String[tagNames.size()]));
		}
	}

	@Override
	public void validate(TagDataStore tagDataStore) {
		List<String> missing = new ArrayList<>(Arrays.asList(tagNames));
		missing.removeAll(tagDataStore.getNames());

		if (!missing.isEmpty()) {
			throw new TagNotFoundException(missing);
		}
	}

	public boolean addRow(List<? extends Object> row) {
		if (row != null && row.size() == tagNames.length) {
			this.rows.add(row);
			return true;
		} else {
			return false;
		}
	}

	public void discardNextRow(){
		// Queue.remove throws NoSuchElementException when no row is queued.
		this.rows.remove();
	}

	@Override
	public void applyNextValues(TagDataStore tagDataStore) {
		List<? extends Object> row = this.rows.remove();
		for (int i = 0; i < this.tagNames.length; ++i) {
			try {
				tagDataStore.setValue(this.tagNames[i], null);
				tagDataStore.setValue(this.tagNames[i],
						row.get(i));
			} catch (TagNotFoundException tnfe) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
						null, tnfe);
			}
		}
	}

	@Override
	public void close() {
		// nothing to close
	}
}
