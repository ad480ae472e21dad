package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.matchers.Matcher;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

/**
 * Pairs a model column index with a matcher. The value tested is whatever the table format yields
 * for that column.
 */
final class ColumnFilter {

	private final int columnIndex;
	private final Matcher matcher;

	/**
     * Filter a column. 
     * 
	 * @param modelColumnIndex The <em>model</em> index of the column to filter. We use model index so that 
	 * filtering works even if the column is not displayed.
	 * @param matcher Used to filter the values of the column.
	 */
	public ColumnFilter(int modelColumnIndex, Matcher matcher) {
		this.columnIndex = modelColumnIndex;
		this.matcher = matcher;
	}

	/**
	 * @param event Check whether this event matches.
	 * @param converter Value provider.
	 * @return boolean Whether the supplied <tt>event</tt> matches.
	 */
	public boolean matches(RecordingStudioEvent event, TableFormat<RecordingStudioEvent> converter) {
		// The converter receives the model index, so this works even for a hidden column. The
		// matcher must accept that column's value type.
		return matcher.matches(converter.getColumnValue(event, columnIndex));
	}

	public Matcher getMatcher() {
		return matcher;
	}
}
