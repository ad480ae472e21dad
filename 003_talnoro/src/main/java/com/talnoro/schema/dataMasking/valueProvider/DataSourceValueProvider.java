/*
 * Supplies masked values by reading rows from a data source and returning one column of each row.
 * The data set is opened lazily and shared, while each column-and-behaviour pair gets its own
 * cursor, created on first use. close saves each cursor's position and loop flag, then closes the
 * cursors and the data set. A later get reopens the data set and resumes each cursor from its
 * saved state. CursorHolder records whether a cursor has wrapped around, which decides when the
 * filtered get stops skipping used values.
 */
package com.talnoro.schema.dataMasking.valueProvider;

import com.talnoro.fieldactions.masking.DataMaskFieldAction;
import com.talnoro.fieldactions.masking.DataMaskValueProvider;
import com.talnoro.fieldactions.masking.DataSourceSubstitutionFieldAction;
import com.talnoro.fieldactions.masking.exceptions.EndOfDataException;
import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.CursorEvent;
import com.talnoro.ghTester.datasource.CursorListener;
import com.talnoro.ghTester.datasource.CursorLoopEvent;
import com.talnoro.ghTester.datasource.CursorState;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSourceValueProvider implements DataMaskValueProvider {

    private final DataSourceValueProviderHelper m_helper;
	private final Map<String, CursorHolder> m_cursors = new HashMap<String, CursorHolder>();
	/**
	 * Saved position and has-looped flag per cursor key, filled by close and removed again when
	 * that cursor is recreated.
	 */
	private final Map<String, PairValue<CursorState, Boolean>> m_cursorState = new HashMap<String, PairValue<CursorState, Boolean>>();
	private DataSource m_testDataSet;

	public DataSourceValueProvider(String sourceId, Project project) throws DataSourceException {
		m_helper = new DataSourceValueProviderHelper(sourceId, project);
	}

	@Override
	public String get(DataMaskFieldAction<?> fieldAction, String unmaskedValue) throws ValueProviderException {
		// getAndIncrement yields the current row and advances the cursor; a null row is reported
		// as EndOfDataException.
		Object[] row = getCursor((DataSourceSubstitutionFieldAction) fieldAction).getAndIncrement();
		if (row == null) {
			throw new EndOfDataException();
		}
		return (String) row[((DataSourceSubstitutionFieldAction) fieldAction).getColumn()];
	}

	@Override
	public String get(DataMaskFieldAction<?> fieldAction, final Collection<String> used) {
		final DataSourceSubstitutionFieldAction dsFieldAction = (DataSourceSubstitutionFieldAction) fieldAction;
		// A looping cursor skips used values only until it has wrapped once; after that a used
		// value is returned rather than cycling forever. A non-looping cursor skips every used
		// value, until get throws at the end of the rows.
		if (m_helper.isLooping(dsFieldAction)) {
			return getValueWhile(new Predicate<String>() {

				@Override
				public boolean apply(String s) {
					if (used.contains(s) && !getCursorHolder(dsFieldAction).hasLooped()) {
						return true;
					}
					return false;
				}
			}, dsFieldAction);
		}
		return getValueWhile(new Predicate<String>() {

			@Override
			public boolean apply(String s) {
				return used.contains(s);
			}
		}, dsFieldAction);
	}

	/**
	 * Draws values through the single-value get, which ignores its unmasked argument, for as long
	 * as the predicate says skip, so the result is the first value the predicate rejects.
	 */
	private String getValueWhile(Predicate<String> predicate, DataMaskFieldAction<?> fieldAction) {
		String value = null;
		do {
			value = get(fieldAction, "");
		} while (predicate.apply(value));
		return value;
	}

	@Override
	public void close() {
		// Removing each entry through the iterator empties m_cursors while its state is kept, so
		// the next getCursorHolder rebuilds that cursor from the saved state.
		Iterator<Map.Entry<String, CursorHolder>> it = m_cursors.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, CursorHolder> entry = it.next();
			m_cursorState.put(entry.getKey(), PairValue.of(entry.getValue().getCursor().saveState(), entry.getValue().hasLooped()));
			entry.getValue().getCursor().close();
			it.remove();
		}
		// getTestDataSet opens a data set if none is open, so this line always has one to close.
		getTestDataSet().close();
		m_testDataSet = null;
	}

	private Cursor getCursor(DataSourceSubstitutionFieldAction fieldAction) {
		return getCursorHolder(fieldAction).getCursor();
	}

	private CursorHolder getCursorHolder(DataSourceSubstitutionFieldAction fieldAction) {
		String cursorKey = getCursorKey(fieldAction);
		if (!m_cursors.containsKey(cursorKey)) {
			PairValue<CursorState, Boolean> pair = m_cursorState.remove(cursorKey);
			// A saved state resumes the cursor and restores its loop flag; without one, the helper
			// builds a fresh cursor from the action's behaviour and the flag starts false.
			m_cursors.put(cursorKey, new CursorHolder(m_helper.createCursor(getTestDataSet(), pair == null ? null : pair.getFirst(), fieldAction), pair == null ? false : pair.getSecond()));
		}
		return m_cursors.get(cursorKey);
	}

	private String getCursorKey(DataSourceSubstitutionFieldAction fieldAction) {
		// Column 3 with LOOP behaviour gives the key "3_LOOP", so actions sharing column and
		// behaviour read from one cursor.
		return new StringBuilder(String.valueOf(fieldAction.getColumn())).append("_").append(m_helper.getBehaviour(fieldAction).name()).toString();
	}


	private DataSource getTestDataSet() {
		if (m_testDataSet == null) {
			try {
                m_testDataSet = m_helper.createTestDataSet();
			} catch (DataSourceException e) {
				throw new ValueProviderException(GHMessages.DataSourceValueProvider_failedToCreateTestDataSet);
			}
		}
		return m_testDataSet;
	}

	/**
	 * Pairs a cursor with a flag set by its first CursorLoopEvent; the listener then detaches
	 * itself, since later loops change nothing.
	 */
	private class CursorHolder implements CursorListener {

		private final Cursor m_cursor;
		private boolean m_hasLooped = false;

		private CursorHolder(Cursor cursor, boolean hasLooped) {
			m_cursor = cursor;
			m_hasLooped = hasLooped;
			m_cursor.addCursorListener(this);
		}

		private Cursor getCursor() {
			return m_cursor;
		}

		private boolean hasLooped() {
			return m_hasLooped;
		}

		@Override
		public void onCursorEvent(CursorEvent event) {
			if (event instanceof CursorLoopEvent) {
				m_hasLooped = true;
				m_cursor.removeCursorListener(this);
			}
		}
	}
}
