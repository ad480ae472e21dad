/*
 * Backs a Swing table with one row per URSuiteScenarioDetails item, showing fields of its result.
 * setSuiteScenarioDetails swaps the row list and tells listeners to reread every cell. getValueAt
 * maps each COL_ constant to a field, and the static compareItems orders two items by the same
 * columns. Tags are shown as one comma-joined string; getTags turns such a string back into a list
 * when the label cell is edited. setValueAt writes back only the result-name and label columns.
 */
package com.talnoro.ghTester.unifiedreporting.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class URSuiteScenarioDetailsModel extends AbstractTableModel {
    /**
     * Entries are indexed by the COL_ constants below, so this array and COLUMN_TYPES must keep
     * the same order; the publish-warning column has an empty header.
     */
    private static final String[] COLUMN_NAMES= new String[] {
        "", //$NON-NLS-1$
        GHMessages.SuiteRunsTableModel_suite,
        GHMessages.SuiteRunsTableModel_executionDate,
        GHMessages.SuiteRunsTableModel_status,
        GHMessages.URSuiteRunsTableModel_ResultName,  
        GHMessages.URSuiteRunsTableMode_Labels
    };

    private static final Class<?>[] COLUMN_TYPES = new Class<?>[] {
        ImageIcon.class,
        String.class,
        Long.class,
        String.class,
        String.class,
        String.class
    };

    public static final int COL_ALREADY_PUBLISHED = 0;
    public static final int COL_SUITE = 1;
    public static final int COL_EXECUTED = 2;
    public static final int COL_STATUS= 3;
    public static final int COL_RESULTNAME = 4;
    public static final int COL_LABEL = 5;
    
    private List<URSuiteScenarioDetails> m_data = null;
	public static String TAGS_SEPARATOR =",";

    /**
     * Passing null empties the table. Otherwise the caller's list is wrapped in a synchronized
     * view, not copied, so the table reads later changes the caller makes to that list.
     */
    public void setSuiteScenarioDetails(List<URSuiteScenarioDetails> items) {
        if (items == null) {
            m_data = null;
        }
        else {
            m_data = Collections.synchronizedList(items);
        }
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // With no data the table reports zero rows, so Swing never asks getValueAt for a cell
        // while m_data is null.
        return m_data == null ? 0 : m_data.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return COLUMN_TYPES[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        URSuiteScenarioDetails item = m_data.get(rowIndex);

        switch (columnIndex) {
        case COL_ALREADY_PUBLISHED:
            // The warning icon shows only for results already published; null leaves the cell
            // blank.
            return (item.getResult().isAlreadyPublished()) ? ImageRegistry.getImage(SharedImages.WARNING) : null;
        case COL_SUITE:
            return item.getResult().getName();
        case COL_EXECUTED:
            return item.getResult().getStartDate();
        case COL_STATUS:
            return item.getResult().getVerdict();
        case COL_RESULTNAME:
            return item.getResultName(); 
        case COL_LABEL:
            return getDisplayedValueForTags(item.getResult().getTags()); 
        }

        return ""; //$NON-NLS-1$
    }
    
    public URSuiteScenarioDetails[] getValues() {
        if (m_data == null) {
            return new URSuiteScenarioDetails[0];
        }

        // Returns a new array, so callers can keep it while the model's list changes.
        return m_data.toArray(new URSuiteScenarioDetails[m_data.size()]);
    }
    
    public URSuiteScenarioDetails getItemAt(int row) {
        if (m_data == null) {
            return null;
        }
        else {
            return m_data.get(row);
        }
    }

    /**
     * Both items are read from the same column. A missing value sorts first: a null name against
     * "A" gives -1. The first column and unknown columns give 0, so they leave the order as it is.
     */
    public static int compareItems(URSuiteScenarioDetails i1, URSuiteScenarioDetails i2, int column) {
        Long v1 = null;
        Long v2 = null;
        String s1 = null;
        String s2 = null;
        Object o1 = null;
        Object o2 = null;

        switch (column) {
        case COL_SUITE:
            o1 = s1 = i1.getResult().getName();
            o2 = s2 = i2.getResult().getName();
            break;
        case COL_EXECUTED:
            o1 = v1 = i1.getResult().getStartDate().getTime();
            o2 = v2 = i2.getResult().getStartDate().getTime();
            break;            
        case COL_STATUS:
            o1 = s1 = i1.getResult().getVerdict().toString();
            o2 = s2 = i2.getResult().getVerdict().toString();
            break;            
        case COL_RESULTNAME:
            o1 = s1 = i1.getResultName();
            o2 = s2 = i2.getResultName();
            break; 
        case COL_LABEL:
            o1 = s1 = getDisplayedValueForTags(i1.getResult().getTags());
            o2 = s2 = getDisplayedValueForTags(i2.getResult().getTags());
            break; 
        default:
            return 0;
        }

        if (o1 == null && o2 == null) {
            return 0;
        }
        else if (o1 == null && o2 != null) {
            return -1;
        }
        else if (o1 != null && o2 == null) {
            return 1;
        }
        else {
            // v1 is set only for the executed column, so only dates are compared as numbers and
            // every other column is compared as text.
            return (v1 == null ? s1.compareTo(s2) : v1.compareTo(v2));
        }
    }

    public Long getExecutionIdAt(int row) {
        // A row of -1, or one past the end, gives null instead of an exception.
        if (row <= -1 || row >= m_data.size()) {
            return null;
        }
        else {
            return m_data.get(row).getExecutionId();
        }
    }           
    
    
    public static  List<String> getTags( String tags ){
    	
    	// The separator is used as a regular expression. For example, " a,b ,,c" is trimmed and
    	// split into "a", "b ", "" and "c"; the empty piece is dropped and the rest are trimmed,
    	// which gives a, b and c.
    	List<String> tagsList = Arrays.asList(tags.trim().split(TAGS_SEPARATOR)).stream()
    			.filter( i -> i.length() > 0 )
    			.map( item -> { return item.trim();})
    			.collect(Collectors.toList());
		
		return tagsList;
    	
    }
    
    
    public static String getDisplayedValueForTags( List<String> tags ) {
    	
    	if( tags == null) return "";
		// Joins with no spaces, so the list a, b is shown as "a,b", which getTags reads back as
		// the same two tags.
		return String.join(TAGS_SEPARATOR, tags);
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
    	
    	super.setValueAt(aValue, rowIndex, columnIndex);
    	URSuiteScenarioDetails item = getItemAt( rowIndex);
    	switch (columnIndex) {
    	case COL_RESULTNAME:    		
    	    item.setResultName((String) aValue);
    		break;
    	case COL_LABEL:
    		// Text from a cell editor is parsed into tags, while a List is stored as it is.
    		if( aValue instanceof String) {
    			item.getResult().setTags( getTags( (String) aValue));
    		}
    		else if( aValue instanceof List) {
    			item.getResult().setTags( (List<String>) aValue);
    		}
    		break;
    	default:
    		// Only the result-name and label columns can be written; any other column throws.
    		throw new IllegalArgumentException("column index is not a modfiable column");
    	}
    }
  
}
