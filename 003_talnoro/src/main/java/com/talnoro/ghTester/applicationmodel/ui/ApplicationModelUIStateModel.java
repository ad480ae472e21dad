/*
 * Holds the tree view state of an application model: expanded and collapsed node IDs, selected
 * IDs, and one visible ID used for scroll position. Setters update this state and notify
 * registered listeners of visibility and selection changes. saveState and restoreState write the
 * state to and read it from a Config as comma-joined strings, and restoring drops IDs the model no
 * longer contains. apply replays the state through an Expander, expanding first and then
 * collapsing the deepest nodes first.
 */
package com.talnoro.ghTester.applicationmodel.ui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Captures the UI state for the application model. This includes expanded
 * elements in the application model as well as scroll position.
 */
public class ApplicationModelUIStateModel {
	
    /**
     * Callback that expands or collapses a whole batch of node IDs, depending on the flag.
     */
    public interface Expander<T> {
        void apply(Collection<T> items, boolean expand);
    }

	/**
	 * Prefixes of virtual node IDs; getDepth strips one of them to find the real item underneath.
	 */
	private static final Set<String> VIRTUAL_PREFIXES;
	static {
	    Set<String> temp = new HashSet<String>();
	    temp.add(ComponentEditableResourceConstants.PERFORMANCE_VIRTUAL_TEMPLATE_NAME);
	    temp.add(ComponentEditableResourceConstants.REQUIREMENTS_VIRTUAL_TEMPLATE_NAME);
	    temp.add(ComponentEditableResourceConstants.STUB_VIRTUAL_TEMPLATE_NAME);
	    temp.add(ComponentEditableResourceConstants.SUITE_VIRTUAL_TEMPLATE_NAME);
	    temp.add(ComponentEditableResourceConstants.TEMPLATE_VIRTUAL_TEMPLATE_NAME);
	    temp.add(ComponentEditableResourceConstants.TEST_VIRTUAL_TEMPLATE_NAME);
	    temp.add(ComponentEditableResourceConstants.TRIGGER_VIRTUAL_TEMPLATE_NAME);
	    temp.add(ComponentEditableResourceConstants.TEST_DATA_VIRTUAL_TEMPLATE_NAME);
	    VIRTUAL_PREFIXES = Collections.unmodifiableSet(temp);
	}
	
	private final IApplicationModel m_model;
	
	public ApplicationModelUIStateModel(final IApplicationModel model) { 
		m_model = model;
	}
	
	public static final String CONFIG_FILE = "sharedTreeState";
	private static final String EXPANDED = "expanded";
	private static final String COLLAPSED = "collapsed";
	private static final String SELECTED = "selected";
	private static final String SCROLL = "scroll";	
	
	/**
	 * setExpandedID moves an ID from one set to the other, so changes made through it never leave
	 * an ID in both sets.
	 */
	private final Set<String> m_expansionIDs = new java.util.HashSet<String>();
	private final Set<String> m_collapsedIDs = new java.util.HashSet<String>();
	private final List<String> m_selectionIDs = new ArrayList<String>();
	private String m_visibleID = null;

	private final List<ApplicationModelUIStateModelListener> m_listeners = new ArrayList<ApplicationModelUIStateModelListener>();
	
	public void addApplicationModelUIStateModelListener(final ApplicationModelUIStateModelListener listener) {
		m_listeners.add(listener);
	}
	
	public void removeApplicationModelUIStateModelListener(final ApplicationModelUIStateModelListener listener) {
		m_listeners.remove(listener);
	}
	
	public void setVisibleID(final String visibleID) {
		String oldVisibleID = m_visibleID;
		m_visibleID = visibleID;
		
		// Fires only on a real change: A to B and null to A notify, and A to null notifies with
		// null, while A to A and null to null stay silent.
		if (oldVisibleID != null && oldVisibleID.equals(visibleID) == false || oldVisibleID == null && visibleID != null) {
			fireVisibleIDUpdated(visibleID);
		}
	}
	
	public String getVisibleID() {
		return m_visibleID;	
	}
	
	public void setSelectedIDs(final List<String> selectionPathIDs) {
		m_selectionIDs.clear();
		m_selectionIDs.addAll(selectionPathIDs);
		// Fires on every call, even for an unchanged list, and hands listeners the internal list
		// itself.
		fireSelectedIDsUpdated(m_selectionIDs);
	}
	
	public Iterable<String> getSelectionIDs() {
		return m_selectionIDs;
	}
	
	public void saveState(final Config config) {
		if (config != null) {
			config.set(EXPANDED, serialiseNodes(m_expansionIDs));
			config.set(COLLAPSED, serialiseNodes(m_collapsedIDs));
			config.set(SELECTED, serialiseNodes(m_selectionIDs));
	    
			// When no ID is visible the scroll key is not written, so a value saved earlier stays
			// in the config.
			if (m_visibleID != null) {
				config.set(SCROLL, m_visibleID);
			} 
		}
	}
	
	public void restoreState(final Config config) {
		if (config != null) {
			String expandedIDs = config.getString(EXPANDED);
			// A missing key leaves the current set untouched rather than clearing it; restoring
			// fires no listener events.
			if (expandedIDs != null) {
				m_expansionIDs.clear();
				m_expansionIDs.addAll(deserialseNodes(expandedIDs));
			}
			
      String collapsedIDs = config.getString(COLLAPSED);
      if(collapsedIDs != null) {
        m_collapsedIDs.clear();
        m_collapsedIDs.addAll(deserialseNodes(collapsedIDs));
      }
			
			String selectionIDs = config.getString(SELECTED);
			if (selectionIDs != null) {
				m_selectionIDs.clear();
				m_selectionIDs.addAll(deserialseNodes(selectionIDs));
			}
		
			m_visibleID = config.getString(SCROLL);
			// An ID the model does not contain is discarded, so the scroll target cannot refer to
			// a missing item.
			if (!m_model.containsItem(m_visibleID)) {
				m_visibleID = null;
			}
		}
	}
	
  private void fireVisibleIDUpdated(final String id) {
    for(ApplicationModelUIStateModelListener listener : m_listeners) {
      listener.visibleIDUpdated(id);
    }
  }
  
  private void fireSelectedIDsUpdated(final List<String> selectedItems) {
    for(ApplicationModelUIStateModelListener listener : m_listeners) {
      listener.selectedIDsUpdated(selectedItems);
    }
  }
    
	
	private static String serialiseNodes(final java.util.Collection<String> ids) {
		StringBuilder b = new StringBuilder();
		for(String id : ids) {
			b.append(',').append(id);
		}
		
		// Each ID gets a leading comma, which substring(1) removes: a and b give a,b, while an
		// empty collection gives null.
		return ids.isEmpty() ? null : b.substring(1);
	}

	private List<String> deserialseNodes(final String ids) {
	    // Splits on every comma and keeps, in order, only the IDs the model contains.
	    String[] split = ids.split(",");
		List<String> ids_ = new ArrayList<String>(split.length);
		for(String id : split) {
			if (m_model.containsItem(id)) {
				ids_.add(id);
			}
		}
		return ids_;
	}
	
	public void apply(Expander<String> expander) {
	    expander.apply(m_expansionIDs, true);
	    
	    List<PairValue<String, Integer>> collapseIdsWithDepth = new ArrayList<PairValue<String, Integer>>();
	    for (Iterator<String> collapse = m_collapsedIDs.iterator(); collapse.hasNext();) {
	        String id = collapse.next();
	        Integer depth = getDepth(id);
	        if (depth == null) {
	        	// IDs whose depth cannot be found are removed from the collapsed set for good, not
	        	// just skipped for this call.
	        	collapse.remove();
	        } else {
	        	collapseIdsWithDepth.add(PairValue.of(id, depth));
	        }
	    }
	    
	    // Collapse deepest nodes first
        Collections.sort(collapseIdsWithDepth, Collections.reverseOrder(PairValue.<String, Integer>compareSecond()));
	    
	    // After the descending sort by depth, a node at depth 3 is collapsed before one at depth
	    // 1.
	    expander.apply(PairValue.getFirst(collapseIdsWithDepth), false);
	}
	
    private Integer getDepth(String id) {
        // If no item has this ID, try it without a virtual prefix
        IApplicationItem item = m_model.getItem(id);
        // An ID made of a virtual prefix followed by an item ID resolves to that item and is
        // counted one level deeper.
        if (item == null) {
            id = getIdWithStrippedVirtualPrefix(id);
            if (id != null) {
                item = m_model.getItem(id);
                if (item != null) {
                    return getDepth(item, 1);
                }
                // Not found; fall through
            }
        } else {
            return getDepth(item, 0);
        }
        return null;
    }

    /**
     * Counts the item and each of its ancestors on top of the start value: a root item started
     * from 0 gives 1, and its virtual child started from 1 gives 2.
     */
    private static int getDepth(IApplicationItem item, int depth) {
        while(item != null) {
            ++depth;
            item = item.getParent();
        }
        return depth;
    }

    private static String getIdWithStrippedVirtualPrefix(String id) {
        for (String prefix : VIRTUAL_PREFIXES) {
            // Set iteration order is unspecified, so if two prefixes both match, either one may be
            // stripped; when none matches the result is null.
            if (id.startsWith(prefix, 0)) {
                return id.substring(prefix.length());
            }
        }
        return null;
    }

	public void setExpandedID(String id, boolean expand) {
		if (expand) {
			m_expansionIDs.add(id);
			m_collapsedIDs.remove(id);
		} else {
			m_collapsedIDs.add(id);
			m_expansionIDs.remove(id);
		}
	}
}
