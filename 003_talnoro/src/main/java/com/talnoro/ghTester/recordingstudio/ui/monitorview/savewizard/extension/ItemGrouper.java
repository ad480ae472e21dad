/*
 * Contract for splitting items into ordered groups, using the resolver to get each item's recorded
 * event.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.google.common.base.Function;

import java.util.Collection;
import java.util.List;

public interface ItemGrouper {
	<T> List<List<T>> group(Collection<T> items, Function<T, RecordingStudioEvent> resolver);
}
