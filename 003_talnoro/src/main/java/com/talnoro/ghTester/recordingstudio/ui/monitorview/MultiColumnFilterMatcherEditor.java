/*
 * Holds one ColumnFilter per column index, plus a flag that hides used events. After each change
 * it builds a new MatcherChain from the current filters and tells Glazed Lists whether the result
 * narrows (constrained), widens (relaxed) or alters (changed) the set of visible events, so the
 * filtered list only rechecks what it must. The mutating methods are synchronized on the editor.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Matcher editor combining per-column filters with an optional filter on used events.
 */
final class MultiColumnFilterMatcherEditor extends AbstractMatcherEditor<RecordingStudioEvent> {

	private static class MatcherChain implements Matcher<RecordingStudioEvent> {
		private final List<ColumnFilter> filters;
		
		private final boolean filterUsedEvents;
		private final TableFormat<RecordingStudioEvent> tableDataConverter;
		
		public MatcherChain(Collection<ColumnFilter> filters, boolean filterUsedEvents , TableFormat<RecordingStudioEvent> tableDataConverter) {
			// Copies the filters, so a matcher already handed out does not change when the map is
			// altered later.
			this.filters = new ArrayList<>(filters);
			this.filterUsedEvents = filterUsedEvents;
			this.tableDataConverter = tableDataConverter;
		}

		@Override
		public boolean matches(RecordingStudioEvent event) {
			// Used events are rejected first, then every column filter must accept the event; with
			// no filters and the flag off, every event matches.
			if (filterUsedEvents && event.isUsed()) {
				return false;
			}
			
			for (ColumnFilter filter : filters) {
				if (!filter.matches(event, tableDataConverter)) {
					return false;
				}
			}
			return true;
		}
	}

	private final Map<Integer, ColumnFilter> filters; 
	private final PromotableFieldTableFormat<RecordingStudioEvent> tableDataConverter;
	
	public MultiColumnFilterMatcherEditor(PromotableFieldTableFormat<RecordingStudioEvent> tableDataConverter) {
		this.tableDataConverter= tableDataConverter;
		this.filters = new HashMap<>();		
	}

	public boolean hasFilter() {
	    return !filters.isEmpty();
	}
    
    public synchronized boolean columnIsFiltered(int columnIndex) {
        return filters.containsKey(columnIndex);
    }
    
	public synchronized void addFilter(int columnIndex, Matcher<RecordingStudioEvent> matcher) {
	    // put returns the previous filter: null means the column had none, so the new filter can
	    // only narrow the result (constrained); replacing a filter may narrow or widen it, so
	    // changed is fired.
	    boolean isNewFilter = filters.put(columnIndex, new ColumnFilter(columnIndex, matcher)) == null;
	    
        MatcherChain newMatcher = new MatcherChain(filters.values(), filterUsedEvents, tableDataConverter);	    
	    if (isNewFilter) {
    	    fireConstrained(newMatcher);
	    } else {
	        fireChanged(newMatcher);
	    }
	}
    
    public synchronized Matcher getMatcher(int columnIndex) {
        ColumnFilter columnFilter  = filters.get(columnIndex);
        if (columnFilter != null) {
        	return columnFilter.getMatcher();
        } else {
        	return null;
        }
    }
	
	private boolean filterUsedEvents = false;
    public synchronized void setFilterUsedEvents(boolean b) {
        // Does nothing when the flag is unchanged; turning it on hides more events (constrained),
        // turning it off shows more (relaxed).
        if (b == filterUsedEvents) return;
        filterUsedEvents = b;
        MatcherChain newMatcher = new MatcherChain(filters.values(), filterUsedEvents, tableDataConverter);	        
        if (b) { 
            fireConstrained(newMatcher);
        } else {
            fireRelaxed(newMatcher);
        }
    }
	
	public synchronized void removeFilter(int columnIndex) {
	    MatcherChain newMatcher;
	    // Fires only when the column actually had a filter; removing a missing one sends no event.
	    if (filters.remove(Integer.valueOf(columnIndex)) != null) {
			newMatcher = new MatcherChain(filters.values(), filterUsedEvents, tableDataConverter);
			fireRelaxed(newMatcher);
	    }
	}

    /**
     * When a column is removed, its filter is dropped and filters on later columns shift down one
     * index; for example, with filters on 1 and 4 and column 2 removed, the filters end up on 1
     * and 3.
     */
    public synchronized void reIndexFilters(int removedColumnIndex) {
        boolean relaxed = filters.remove(Integer.valueOf(removedColumnIndex)) != null;
        
        List<Integer> filteredColumns = new ArrayList<>(filters.keySet());
        for (int columnIndex : filteredColumns) {
            if (columnIndex > removedColumnIndex) {
                ColumnFilter filter = filters.remove(Integer.valueOf(columnIndex));
                filters.put(columnIndex - 1, new ColumnFilter(columnIndex - 1, filter.getMatcher()));
            }
        }
        
        MatcherChain newMatcher = new MatcherChain(filters.values(), filterUsedEvents, tableDataConverter);
	    // Relaxed only if the removed column had a filter; otherwise the indices have still moved,
	    // so changed is fired.
	    if (relaxed) {
	        fireRelaxed(newMatcher);
	    } else {
	        fireChanged(newMatcher);
	    }
    }	
}
