package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.ItemGrouper;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ways in which recorded events can be grouped.
 */
public enum Grouper implements ItemGrouper {

	/** Group events by the ID of the source they came from */
	BY_EVENT_SOURCE_ID {
		
		@Override
		public <T> List<List<T>> group(Collection<T> itemsToGroup, Function<T, RecordingStudioEvent> resolver) {

			// Collate the event item by their event source ID
			Map<String, List<T>> groups = new HashMap<String, List<T>>(itemsToGroup.size()/2);
			for (T item : itemsToGroup) {
				RecordingStudioEvent event = resolver.apply(item);
				final String monitorId = event.getMonitorId();
				
				List<T> group = groups.get(monitorId);
				if (group == null) {
					group = new ArrayList<T>();
					groups.put(monitorId, group);
				}
				
				group.add(item);
			}
			
			return new ArrayList<List<T>>(groups.values());
		}
	},
	
	/** Put each event in a group of its own */
	INDIVIDUAL_GROUPS {
		@Override
		public <T> List<List<T>> group(Collection<T> itemsToGroup, Function<T, RecordingStudioEvent> resolver) {

			// Gives one mutable single-item list per item, in input order. Empty input gives an
			// empty list.
			List<List<T>> items = new ArrayList<List<T>>();
			for (T item : itemsToGroup) {
				items.add(new ArrayList<T>(Collections.singleton(item)));
			}
			
			return items;
		}
	};
	
}
