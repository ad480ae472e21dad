/*
 * Lets callers select an event, or filter by sequence numbers.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import java.util.Set;

public interface SearchSourceGuiHelper {

	void selectEvent(int sequenceNumber);

	void addSequenceNumberFilter(Set<Integer> selectedValues);

}
